// Stand-in for Fabric API's ClientReceiveMessageEvents: asked when a game or chat message arrives.
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
    public static final Event<AllowGame> ALLOW_GAME = new Event<>();
    public static final Event<ModifyGame> MODIFY_GAME = new Event<>();
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>();

    public interface AllowGame {
        boolean allowReceiveGameMessage(class_2561 message, boolean overlay);
    }

    public interface ModifyGame {
        class_2561 modifyReceivedGameMessage(class_2561 message, boolean overlay);
    }

    /** The signed message, sender and parameters are passed as null by this stand-in. */
    public interface AllowChat {
        boolean allowReceiveChatMessage(class_2561 message, Object signedMessage, Object sender,
                                        Object params, Instant receptionTimestamp);
    }
}
