// Stand-in for Fabric API's ClientSendMessageEvents: asked before chat or a command is sent.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>();
    public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>();

    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }

    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }
}
