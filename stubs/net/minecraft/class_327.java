// Stand-in for Minecraft's TextRenderer: 9 px high, 6 px a visible character.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    /** The text without its § codes. */
    public static String visible(String text) {
        return text.replaceAll("§.", "");
    }

    public int method_27525(class_2561 text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits the width. */
    public String method_27523(String text, int width) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= width) end++;
        return text.substring(0, end);
    }

    private int width(String text) {
        // Unlike Minecraft, every character is 6 px.
        return visible(text).length() * 6;
    }
}
