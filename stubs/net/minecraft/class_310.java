// Stand-in for Minecraft's MinecraftClient: the player, the open screen, the HUD, the text renderer,
// the window, the key bindings and the tasks queued for after the current input.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_437 field_1755;
    public final class_329 field_1705 = new class_329();
    public final class_327 field_1772 = new class_327();
    private final class_1041 window = new class_1041();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    /** The host's key bindings, and the keys held down until the end of the next tick. */
    public final List<class_304> keyBindings = new ArrayList<>();
    public final Set<Integer> heldKeys = new HashSet<>();

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Queues a task, run after the current input is handled. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** The host's part: runs the queued tasks, in order. */
    public void runTasks() {
        while (!tasks.isEmpty()) tasks.poll().run();
    }

    /** setScreen. */
    public void method_1507(class_437 screen) {
        // The old screen's removed() is never called, unlike Minecraft.
        field_1755 = screen;
        System.out.println("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen == null) return;
        int w = window.method_4486(), h = window.method_4502();
        // No BEFORE_INIT event fires first, unlike Fabric API.
        screen.init(this, w, h);
        for (ScreenEvents.AfterInit l : ScreenEvents.AFTER_INIT.listeners()) l.afterInit(this, screen, w, h);
    }
}
