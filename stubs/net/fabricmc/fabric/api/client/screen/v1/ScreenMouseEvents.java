// Stand-in for Fabric API's ScreenMouseEvents: one screen's mouse events, asked before its own handler.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return screen.allowMouseClick;
    }

    public static Event<AllowMouseDrag> allowMouseDrag(class_437 screen) {
        return screen.allowMouseDrag;
    }

    public static Event<AllowMouseRelease> allowMouseRelease(class_437 screen) {
        return screen.allowMouseRelease;
    }

    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, double mouseX, double mouseY, int button);
    }

    public interface AllowMouseDrag {
        boolean allowMouseDrag(class_437 screen, double mouseX, double mouseY, int button, double deltaX, double deltaY);
    }

    public interface AllowMouseRelease {
        boolean allowMouseRelease(class_437 screen, double mouseX, double mouseY, int button);
    }
}
