/*
 * Immutable record pairing a player name with the time ChatState recorded it.
 */
package dev.cryo.mysticchat.listener;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class JoinEntry {
    public final String name;
    /**
     * Epoch milliseconds; ChatState drops entries older than the configured joinWindowMs.
     */
    public final long timestamp;

    public JoinEntry(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }
}
