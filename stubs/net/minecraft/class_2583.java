// Stand-in for Minecraft's Style: colour, click and hover events, bold; each change gives a new Style.
package net.minecraft;

public record class_2583(Integer color, class_2558 click, class_2568 hover, Boolean bold) {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null);

    public class_2583 method_36139(int color) {
        return new class_2583(color, click, hover, bold);
    }

    public class_2583 method_10958(class_2558 click) {
        return new class_2583(color, click, hover, bold);
    }

    public class_2583 method_10949(class_2568 hover) {
        return new class_2583(color, click, hover, bold);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, click, hover, bold);
    }
}
