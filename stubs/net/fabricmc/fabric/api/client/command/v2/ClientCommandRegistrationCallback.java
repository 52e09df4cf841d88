// Stand-in for Fabric API's ClientCommandRegistrationCallback: fired on joining, with a new dispatcher.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;

public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>();

    /** The registry access is passed as null by this stand-in. */
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);
}
