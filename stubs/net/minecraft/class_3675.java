// Stand-in for Minecraft's InputUtil: key types, and whether a key is held down.
package net.minecraft;

public final class class_3675 {
    public enum class_307 { field_1668 }

    public static boolean method_15987(long window, int key) {
        // The window is ignored, unlike Minecraft.
        return class_310.method_1551().heldKeys.contains(key);
    }
}
