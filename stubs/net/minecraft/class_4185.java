// Stand-in for Minecraft's ButtonWidget: a labelled box whose click calls its onPress; made through
// its builder.
package net.minecraft;

/**
 * This stub paints a flat filled box and its onClick runs onPress with no active check, while the
 * game's button draws textures and ignores clicks when inactive.
 */
public class class_4185 extends Widget {
    private final class_2561 message;
    private final class_4241 onPress;

    private class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height);
        this.message = message;
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    void onClick() {
        onPress.onPress(this);
    }

    @Override
    void render(class_332 ctx, class_327 renderer) {
        ctx.method_25294(x, y, x + width, y + height, 0xFF555566);
        ctx.method_27534(renderer, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width, height;

        private class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Position and size. */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** The button. */
        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
