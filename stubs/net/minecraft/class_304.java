// Stand-in for Minecraft's KeyBinding: a named key with the presses queued on it.
package net.minecraft;

public class class_304 {
    public final String translationKey;
    public int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
    }

    /** True once for each queued press, using it up. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** The host's part: queues one press. */
    public void press() {
        timesPressed++;
    }
}
