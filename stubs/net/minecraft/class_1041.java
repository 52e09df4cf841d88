// Stand-in for Minecraft's Window: a handle and a scaled size of 640 x 360.
package net.minecraft;

public class class_1041 {
    public long method_4490() {
        return 1L;
    }

    public int method_4486() {
        return 640;
    }

    public int method_4502() {
        return 360;
    }
}
