// Stand-in for Minecraft's TextFieldWidget: one line of text; when focused, typed characters append up
// to the max length and Backspace deletes the last one.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_342 extends Widget {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder = class_2561.method_43473();

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height);
    }

    /** Max length. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    /** Sets the text. */
    public void method_1852(String text) {
        this.text = text;
    }

    /** The text. */
    public String method_1882() {
        return text;
    }

    /** Placeholder, shown while the text is empty. */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    /** Cursor to the end; this stand-in's cursor is always there. */
    public void method_1872(boolean shiftKeyPressed) {}

    @Override
    void keyPressed(int keyCode) {
        // Only Backspace is handled; Minecraft's field also moves the cursor and deletes forward.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !text.isEmpty()) text = text.substring(0, text.length() - 1);
    }

    @Override
    void charTyped(char c) {
        if (text.length() < maxLength) text += c;
    }

    @Override
    void render(class_332 ctx, class_327 renderer) {
        ctx.method_25294(x, y, x + width, y + height, 0xFF000000);
        String shown = text.isEmpty() ? placeholder.getString() : text;
        ctx.method_51433(renderer, renderer.method_27523(shown, width - 8), x + 4, y + (height - 8) / 2,
                text.isEmpty() ? 0xFF707070 : 0xFFE0E0E0, false);
    }
}
