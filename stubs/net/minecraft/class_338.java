// Stand-in for Minecraft's ChatHud: each line added is printed.
package net.minecraft;

public class class_338 {
    /** Adds one line; the signature and indicator are not used by this stand-in. */
    public void method_44811(class_2561 message, Object signature, Object indicator) {
        System.out.println("[chat] " + ((class_5250) message).printed());
    }
}
