// Stand-in for Minecraft's client start: makes the client, starts the mods that fabric.mod.json names,
// joins, then takes one input line at a time from standard input (the lines are listed in README.md).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_746;
import org.lwjgl.glfw.GLFW;

/**
 * Unlike the game's launcher, which opens a window and runs a frame loop, this stub reads only
 * --username and --gameDir and drives the client from standard input, one line at a time.
 */
public final class Main {
    private final class_310 client;
    private double mouseX, mouseY;
    private class_332 frame;

    private Main(class_310 client) {
        this.client = client;
        this.frame = newFrame();
    }

    /** A blank image the size of the client's window. */
    private class_332 newFrame() {
        return new class_332(client.method_22683().method_4486(), client.method_22683().method_4502());
    }

    public static void main(String[] args) throws Exception {
        String username = "Player";
        Path gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--username")) username = args[i + 1];
            else if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        }
        System.setOut(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        FabricLoader.start(gameDir);
        class_310 client = new class_310();
        FabricLoader.getInstance().initializeClientMods();
        client.field_1724 = new class_746(username);
        for (ClientCommandRegistrationCallback l : ClientCommandRegistrationCallback.EVENT.listeners()) {
            // The registry access argument is null here, where Fabric passes a real one.
            l.register(client.field_1724.field_3944.dispatcher, null);
        }

        Main host = new Main(client);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                host.handle(line);
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                System.out.println("unknown input: " + line);
            }
            client.runTasks();
            host.render();
        }
    }

    private void handle(String line) throws Exception {
        String[] w = line.split(" +");
        class_437 screen = client.field_1755;
        switch (w[0]) {
            case "server" -> {
                String text = line.split(" +", 3)[2];
                if (w[1].equals("game")) receiveGame(class_2561.method_43470(text));
                else if (w[1].equals("chat")) receiveChat(class_2561.method_43470(text));
                else System.out.println("unknown input: " + line);
            }
            case "key" -> key(keyCode(w[1]));
            case "type" -> {
                if (screen != null) for (char c : line.substring(5).toCharArray()) screen.charTyped(c);
            }
            case "click", "drag", "release", "scroll" -> {
                double x = Double.parseDouble(w[1]), y = Double.parseDouble(w[2]);
                double dx = x - mouseX, dy = y - mouseY;
                mouseX = x;
                mouseY = y;
                if (screen == null) return;
                switch (w[0]) {
                    case "click" -> {
                        if (screen.allowMouseClick.allows(l -> l.allowMouseClick(screen, x, y, 0))) screen.method_25402(x, y, 0);
                    }
                    // Only the drag and release listeners run here, while the game would then call
                    // the screen's own drag and release handlers.
                    case "drag" -> screen.allowMouseDrag.allows(l -> l.allowMouseDrag(screen, x, y, 0, dx, dy));
                    case "release" -> screen.allowMouseRelease.allows(l -> l.allowMouseRelease(screen, x, y, 0));
                    // Scroll goes straight to the screen, with no Fabric scroll events.
                    default -> screen.method_25401(x, y, 0, Double.parseDouble(w[3]));
                }
            }
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    for (ClientTickEvents.EndTick l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(client);
                    // Held keys are cleared after each tick, so a key counts as held for one tick,
                    // unlike GLFW, which reports a key as held until release.
                    client.heldKeys.clear();
                }
            }
            case "bind" -> {
                class_304 binding = client.keyBindings.stream()
                        .filter(k -> k.translationKey.equals(w[1])).findFirst().orElse(null);
                if (binding != null) binding.code = keyCode(w[2]);
                else System.out.println("unknown key binding: " + w[1]);
            }
            case "shot" -> ImageIO.write(frame.image, "png", new File(w[1]));
            default -> System.out.println("unknown input: " + line);
        }
    }

    /** A GLFW key code, a letter or digit, or ENTER, ESCAPE, BACKSPACE. */
    private static int keyCode(String name) {
        return switch (name) {
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            default -> name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : Integer.parseInt(name);
        };
    }

    /** With a screen open the key goes to it; otherwise T opens the chat and the key's bindings get a press. */
    private void key(int code) {
        if (client.field_1755 != null) {
            client.field_1755.method_25404(code, 0, 0);
            return;
        }
        // T is fixed here, while the game opens chat through its rebindable chat key.
        if (code == GLFW.GLFW_KEY_T) client.method_1507(new class_408(""));
        for (class_304 k : client.keyBindings) if (k.code == code) k.press();
        client.heldKeys.add(code);
    }

    private void receiveGame(class_2561 message) {
        if (!ClientReceiveMessageEvents.ALLOW_GAME.allows(l -> l.allowReceiveGameMessage(message, false))) return;
        class_2561 shown = message;
        for (ClientReceiveMessageEvents.ModifyGame l : ClientReceiveMessageEvents.MODIFY_GAME.listeners()) {
            shown = l.modifyReceivedGameMessage(shown, false);
        }
        client.field_1705.method_1743().method_44811(shown, null, null);
    }

    private void receiveChat(class_2561 message) {
        if (ClientReceiveMessageEvents.ALLOW_CHAT.allows(l -> l.allowReceiveChatMessage(message, null, null, null, Instant.now()))) {
            client.field_1705.method_1743().method_44811(message, null, null);
        }
    }

    /** One frame of the open screen, then its afterRender listeners, at the last pointer position. */
    private void render() {
        class_437 screen = client.field_1755;
        if (screen == null) return;
        frame = newFrame();
        screen.method_25394(frame, (int) mouseX, (int) mouseY, 0);
        for (ScreenEvents.AfterRender l : screen.afterRender.listeners()) l.afterRender(screen, frame, (int) mouseX, (int) mouseY, 0);
    }
}
