// Stand-in for Minecraft's Text: a piece of chat text.
package net.minecraft;

public interface class_2561 {
    String getString();

    /** A literal text. */
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** An empty text. */
    static class_5250 method_43473() {
        return new class_5250("");
    }
}
