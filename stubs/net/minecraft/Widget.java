// Stand-in's own common base of its two widgets (class_342, class_4185): a box on a screen that
// draws itself and takes clicks, keys and typed characters.
package net.minecraft;

public abstract class Widget {
    protected final int x, y, width, height;

    protected Widget(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    abstract void render(class_332 ctx, class_327 renderer);

    void onClick() {}

    void keyPressed(int keyCode) {}

    void charTyped(char c) {}
}
