/*
 * Pairs a display label with a world identifier string; the no-argument constructor fills in
 * placeholder values, as for entries Gson builds from JSON.
 */
package dev.cryo.mysticchat.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class MysticWorld {
    public String label;
    public String world;

    public MysticWorld(String label, String world) {
        this.label = label;
        this.world = world;
    }

    public MysticWorld() {
        this.label = "World";
        this.world = "world";
    }
}
