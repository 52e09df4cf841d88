// Stand-in for Minecraft's ChatScreen: its input along the bottom, focused from the start; Enter sends
// the input as a command (leading slash) or as chat, then the chat closes.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_408 extends class_437 {
    private final String originalText;
    private class_342 input;

    public class_408(String originalText) {
        super(class_2561.method_43470("Chat screen"));
        this.originalText = originalText;
    }

    @Override
    protected void method_25426() {
        input = method_37063(new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43473()));
        input.method_1880(256);
        input.method_1852(originalText);
        setFocused(input);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode != GLFW.GLFW_KEY_ENTER) return super.method_25404(keyCode, scanCode, modifiers);
        // Unlike Minecraft's chat, nothing goes into the sent-message history.
        String text = input.method_1882().trim();
        class_634 network = field_22787.field_1724.field_3944;
        if (text.startsWith("/")) network.method_45730(text.substring(1));
        else if (!text.isEmpty()) network.method_45729(text);
        field_22787.method_1507(null);
        return true;
    }
}
