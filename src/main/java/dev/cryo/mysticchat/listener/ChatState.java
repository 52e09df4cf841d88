package dev.cryo.mysticchat.listener;

import dev.cryo.mysticchat.config.MysticConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Shared client-side chat state: current target, DM target,
 * recently seen players and the recent-player dropdown flag.
 */
@Environment(EnvType.CLIENT)
public class ChatState {

    /** Current target player. */
    private static String currentTarget = "";

    /** Recent players detected via welcome/DM patterns. */
    private static final List<JoinEntry> recentPlayers = new ArrayList<>();

    /** DM target when in DM mode. */
    private static String dmTarget = "";

    /** Whether the recent-player dropdown, opened from the target row, is open. */
    public static boolean dropdownOpen = false;

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    public static String getCurrentTarget()      { return currentTarget; }
    /**
     * A null name is stored as an empty string, so getCurrentTarget never returns null.
     */
    public static void setCurrentTarget(String name) { currentTarget = name != null ? name : ""; }

    public static String getDmTarget()           { return dmTarget; }
    /**
     * Null is stored as an empty string, so getDmTarget never returns null.
     */
    public static void setDmTarget(String name)  { dmTarget = name != null ? name : ""; }

    /**
     * Expired entries are pruned before the view is built, so callers only see entries inside the
     * join window; the view is read-only but still reflects later changes.
     */
    public static List<JoinEntry> getRecentJoins() {
        pruneOld();
        return Collections.unmodifiableList(recentPlayers);
    }

    // -------------------------------------------------------------------------
    // Recent player detection (called from MessageListener)
    // -------------------------------------------------------------------------

    /**
     * Adds a player to the recent list, moving an existing entry to the front.
     * Called when:
     *  - a welcome message is detected (player just joined)
     *  - an inbound DM arrives (player sent us a DM)
     *
     * Caps at 20 entries (LRU). Entries expire after config.joinWindowMs.
     */
    public static void addRecentPlayer(String name) {
        // Pruning first keeps expired entries from counting toward the 20-entry cap.
        pruneOld();
        // Matching ignores case, so "Steve" and "steve" share one slot and the newest spelling
        // wins.
        recentPlayers.removeIf(e -> e.name.equalsIgnoreCase(name));
        recentPlayers.add(0, new JoinEntry(name, System.currentTimeMillis()));
        // Hard cap: 20 entries max (LRU)
        while (recentPlayers.size() > 20) {
            // Index 0 is the newest entry, so trimming from the end drops the least recently seen
            // players.
            recentPlayers.remove(recentPlayers.size() - 1);
        }
    }

    // Alias for addRecentPlayer
    public static void addJoin(String name) { addRecentPlayer(name); }

    private static void pruneOld() {
        // A joinWindowMs of zero or less makes every earlier timestamp fall before the cutoff,
        // emptying the list on each call.
        long cutoff = System.currentTimeMillis() - MysticConfig.getInstance().joinWindowMs;
        recentPlayers.removeIf(e -> e.timestamp < cutoff);
    }
}
