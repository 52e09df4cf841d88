// Stand-in for Minecraft's DrawContext: paints fills and text on an image the size of the scaled window.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_332 {
    public final BufferedImage image;
    private final Graphics2D g;

    public class_332(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
    }

    /** Fills the rectangle between two corners. */
    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * The shadow flag is ignored; Minecraft draws a shadow when it is true.
     */
    public void method_51433(class_327 renderer, String text, int x, int y, int argb, boolean shadow) {
        g.setColor(new Color(argb, true));
        g.drawString(class_327.visible(text), x, y + renderer.field_2000 - 1);
    }

    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int argb, boolean shadow) {
        method_51433(renderer, text.getString(), x, y, argb, shadow);
    }

    /** Text centred on x. */
    public void method_27534(class_327 renderer, class_2561 text, int x, int y, int argb) {
        method_51439(renderer, text, x - renderer.method_27525(text) / 2, y, argb, false);
    }
}
