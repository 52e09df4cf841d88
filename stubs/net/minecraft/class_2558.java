// Stand-in for Minecraft's ClickEvent, with its run-a-command form.
package net.minecraft;

public interface class_2558 {
    record class_10609(String command) implements class_2558 {}
}
