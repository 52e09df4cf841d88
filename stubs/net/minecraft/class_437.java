// Stand-in for Minecraft's Screen: a title, its children, the focused one, and this screen's own
// Fabric API events; keys, typing and clicks go to its children.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import org.lwjgl.glfw.GLFW;

public abstract class class_437 {
    public final class_2561 field_22785;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    private final List<Widget> children = new ArrayList<>();
    private Widget focused;

    public final Event<ScreenEvents.AfterRender> afterRender = new Event<>();
    public final Event<ScreenMouseEvents.AllowMouseClick> allowMouseClick = new Event<>();
    public final Event<ScreenMouseEvents.AllowMouseDrag> allowMouseDrag = new Event<>();
    public final Event<ScreenMouseEvents.AllowMouseRelease> allowMouseRelease = new Event<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** The host's part of setScreen: client, size and text renderer, children cleared, then init. */
    void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        field_22793 = client.field_1772;
        method_37067();
        method_25426();
    }

    protected void method_25426() {}

    /** Adds a child and returns it. */
    protected <T extends Widget> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    /** Removes all children. */
    protected void method_37067() {
        children.clear();
        focused = null;
    }

    protected void setFocused(Widget widget) {
        focused = widget;
    }

    /** Draws the children. */
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        for (Widget w : children) w.render(ctx, field_22793);
    }

    /** Background. */
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    /** Key press: Escape closes, other keys go to the focused child. */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes without asking shouldCloseOnEsc, unlike Minecraft.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
        } else if (focused != null) {
            focused.keyPressed(keyCode);
        }
        // Always true, unlike Minecraft, which returns false for a key nothing handled.
        return true;
    }

    /** The host's part: a typed character goes to the focused child. */
    public void charTyped(char c) {
        if (focused != null) focused.charTyped(c);
    }

    /** Click: the child under the pointer takes focus and the click. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (Widget w : children) {
            if (w.isMouseOver(mouseX, mouseY)) {
                focused = w;
                w.onClick();
                return true;
            }
        }
        return false;
    }

    /** Scroll. */
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }

    /** Close. */
    public void method_25419() {
        field_22787.method_1507(null);
    }
}
