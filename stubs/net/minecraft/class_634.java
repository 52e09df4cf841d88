// Stand-in for Minecraft's ClientPlayNetworkHandler: sends chat and commands, and keeps the client's
// command dispatcher; what reaches the server is printed.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

public class class_634 {
    public final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();

    /** Sends a chat message. */
    public void method_45729(String message) {
        if (!ClientSendMessageEvents.ALLOW_CHAT.allows(l -> l.allowSendChatMessage(message))) return;
        System.out.println("[to server] chat: " + message);
    }

    /** Sends a command, given without its leading slash. */
    public void method_45730(String command) {
        if (!ClientSendMessageEvents.ALLOW_COMMAND.allows(l -> l.allowSendCommandMessage(command))) return;
        FabricClientCommandSource source = text -> class_310.method_1551().field_1705.method_1743().method_44811(text, null, null);
        try {
            if (dispatcher.execute(command, source)) return;
        } catch (IllegalArgumentException e) {
            source.sendFeedback(class_2561.method_43470(e.getMessage()));
            return;
        }
        System.out.println("[to server] command: /" + command);
    }
}
