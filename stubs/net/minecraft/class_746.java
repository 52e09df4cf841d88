// Stand-in for Minecraft's ClientPlayerEntity: a name, a network handler, and messages shown to it.
package net.minecraft;

public class class_746 {
    public final class_634 field_3944 = new class_634();
    private final String name;

    public class_746(String name) {
        this.name = name;
    }

    /** Shows a message on the action bar when overlay is true, else in the chat. */
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) System.out.println("[action bar] " + ((class_5250) message).printed());
        else class_310.method_1551().field_1705.method_1743().method_44811(message, null, null);
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }
}
