package dev.cryo.mysticchat;

import dev.cryo.mysticchat.config.MacroButton;
import dev.cryo.mysticchat.config.MysticConfig;
import dev.cryo.mysticchat.hud.MysticHud;
import dev.cryo.mysticchat.listener.ChatState;
import dev.cryo.mysticchat.listener.MessageListener;
import dev.cryo.mysticchat.screen.MysticConfigScreen;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_408;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class MysticChatMod implements ClientModInitializer {

    private static class_304 openConfigKey;
    private static class_304 togglePanelKey;
    private static class_304 toggleDmKey;
    /** Macro keys that were down at the last tick with no screen open. */
    private static Set<Integer> heldMacroKeys = new HashSet<>();

    @Override
    public void onInitializeClient() {

        // Start listening for chat messages
        MessageListener.register();

        openConfigKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mysticchat.open_config",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_M,
                "category.mysticchat"
        ));

        togglePanelKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mysticchat.toggle_panel",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_N,
                "category.mysticchat"
        ));

        toggleDmKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mysticchat.toggle_dm",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_UNKNOWN,
                "category.mysticchat"
        ));

        // DM mode: intercept outgoing chat before it is sent to the server.
        // - DM on  → wrap message into /msg target message and cancel normal send
        // Outgoing /msg commands record their target as the current conversation.
        ClientSendMessageEvents.ALLOW_CHAT.register((message) -> {
            // Returning true lets the message go out unchanged; DM wrapping only applies when
            // dmMode is on, the text is not a command and a target exists.
            MysticConfig cfg = MysticConfig.getInstance();
            if (!cfg.dmMode) return true;
            // Don't hijack slash commands
            if (message.startsWith("/")) return true;

            String target = ChatState.getDmTarget();
            // With DM mode on but no target yet, plain chat is sent publicly instead of being
            // dropped.
            if (target.isEmpty()) return true;

            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                // The text is sent as a command without the leading slash; if no player exists the
                // message is still cancelled and silently lost.
                mc.field_1724.field_3944.method_45730("msg " + target + " " + message);
            }
            return false; // cancel the normal chat send
        });

        ClientSendMessageEvents.ALLOW_COMMAND.register((command) -> {
            // /msg <target> <message> — record target and let it go through normally
            if (command.startsWith("msg ")) {
                // Splits into at most three pieces, so the message body keeps its spaces; "msg bob
                // hi there" gives ["msg", "bob", "hi there"].
                String[] parts = command.split(" ", 3);
                if (parts.length >= 2) {
                    String target = parts[1].trim();
                    // Only names of 3 to 16 word characters are recorded, so a malformed target
                    // never becomes the DM target, though the command is still sent.
                    if (target.matches("[A-Za-z0-9_]{3,16}")) {
                        ChatState.addRecentPlayer(target);
                        ChatState.setCurrentTarget(target);
                        ChatState.setDmTarget(target);
                    }
                }
            }
            // Always true: /msg is observed here, never blocked.
            return true;
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Key handling only happens while no screen is open
            if (client.field_1755 != null) return;

            // Draining with while consumes every queued press in one tick; a press left queued
            // would fire again on the next tick.
            while (openConfigKey.method_1436()) {
                // Deferred with execute so the screen change happens outside the tick callback.
                client.execute(() -> client.method_1507(new MysticConfigScreen(null)));
            }

            while (togglePanelKey.method_1436()) {
                MysticConfig cfg = MysticConfig.getInstance();
                cfg.panelVisible = !cfg.panelVisible;
                cfg.save();
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                            class_2561.method_43470("§7[MysticChat] Panel " + (cfg.panelVisible ? "§aenabled" : "§cdisabled")),
                            true);
                }
            }

            while (toggleDmKey.method_1436()) {
                MysticConfig cfg = MysticConfig.getInstance();
                cfg.dmMode = !cfg.dmMode;
                cfg.save();
                if (client.field_1724 != null) {
                    // Shows the current DM target even if it is empty, since the toggle does not
                    // check for one.
                    String label = cfg.dmMode ? "§aON → §e" + ChatState.getDmTarget() : "§cOFF";
                    client.field_1724.method_7353(
                            class_2561.method_43470("§7[MysticChat] DM " + label),
                            true);
                }
            }

            // Poll each button's configured keybind.
            // Only fires when no game screen is open (top of each tick already
            // returns early if a screen is open). Skips unbound (-1).
            MysticConfig cfg = MysticConfig.getInstance();
            // Raw key state is polled each tick; a macro fires only on the tick its key goes down,
            // so one press sends it once however many ticks the key stays held.
            long window = class_310.method_1551().method_22683().method_4490();
            Set<Integer> down = new HashSet<>();
            for (MacroButton btn : cfg.buttons) {
                if (btn == null || !btn.enabled) continue;
                // -1 marks an unbound button; passing it to the key query would be meaningless.
                if (btn.keybind == -1) continue;
                if (class_3675.method_15987(window, btn.keybind)) {
                    down.add(btn.keybind);
                    if (!heldMacroKeys.contains(btn.keybind)) MysticHud.fireMacroByConfig(btn);
                }
            }
            heldMacroKeys = down;
        });

        // Inject the draggable panel into the chat screen using Fabric's ScreenEvents API
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Only the chat screen gets the panel; the render and mouse hooks below are registered
            // per screen instance, so they go away with it.
            if (!(screen instanceof class_408)) return;

            // Invalidate width cache so the panel recalculates on each open
            MysticHud.invalidate();
            // Closing the chat to the game fires no AFTER_INIT, so the player list closes at the
            // next open.
            ChatState.dropdownOpen = false;

            // Inject panel board every frame
            // field_22789/790 are the GUI-scaled width/height of the screen, always correct
            ScreenEvents.afterRender(screen).register((s, context, mouseX, mouseY, tickDelta) -> {
                MysticHud.render(context, s.field_22789, s.field_22790, mouseX, mouseY);
            });

            // Mouse click
            ScreenMouseEvents.allowMouseClick(screen).register((s, mouseX, mouseY, button) -> {
                // A left click the panel consumes returns false so the chat screen does not also
                // handle it.
                if (button == 0 && MysticHud.onClick(mouseX, mouseY)) return false;
                return true;
            });

            // Mouse drag
            ScreenMouseEvents.allowMouseDrag(screen).register((s, mouseX, mouseY, button, deltaX, deltaY) -> {
                // Drag and release always return true, leaving the screen's own handling intact.
                if (button == 0) MysticHud.onDrag(mouseX, mouseY);
                return true;
            });

            // Mouse release
            ScreenMouseEvents.allowMouseRelease(screen).register((s, mouseX, mouseY, button) -> {
                if (button == 0) MysticHud.onRelease();
                return true;
            });
        });

        // Close dropdown when chat closes — AFTER_INIT fires for every screen open
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Any non-chat screen opening counts as chat closing, so the dropdown state resets
            // there.
            if (!(screen instanceof class_408)) {
                ChatState.dropdownOpen = false;
            }
        });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(
                        ClientCommandManager.literal("mysticchat")
                                .then(ClientCommandManager.literal("config")
                                        .executes(ctx -> {
                                            // The screen opens on the client thread after command
                                            // handling finishes; opening it directly would be
                                            // replaced by chat closing.
                                            class_310.method_1551().execute(() ->
                                                    class_310.method_1551().method_1507(new MysticConfigScreen(null))
                                            );
                                            return 1;
                                        })
                                )
                                .then(ClientCommandManager.literal("toggle")
                                        .executes(ctx -> {
                                            MysticConfig cfg = MysticConfig.getInstance();
                                            cfg.panelVisible = !cfg.panelVisible;
                                            cfg.save();
                                            ctx.getSource().sendFeedback(
                                                    class_2561.method_43470("§7[MysticChat] Panel " + (cfg.panelVisible ? "§aenabled" : "§cdisabled"))
                                            );
                                            return 1;
                                        })
                                )
                                .then(ClientCommandManager.literal("dm")
                                        .executes(ctx -> {
                                            MysticConfig cfg = MysticConfig.getInstance();
                                            // Unlike the key toggle, this feedback omits the DM
                                            // target.
                                            cfg.dmMode = !cfg.dmMode;
                                            cfg.save();
                                            ctx.getSource().sendFeedback(
                                                    class_2561.method_43470("§7[MysticChat] DM " + (cfg.dmMode ? "§aON" : "§cOFF"))
                                            );
                                            return 1;
                                        })
                                )
                                .then(ClientCommandManager.literal("reload")
                                        .executes(ctx -> {
                                            // Replaces the singleton with a fresh read from disk;
                                            // unsaved in-memory changes are discarded.
                                            MysticConfig.reload();
                                            ctx.getSource().sendFeedback(class_2561.method_43470("§7[MysticChat] §aConfig reloaded."));
                                            return 1;
                                        })
                                )
                )
        );
    }
}
