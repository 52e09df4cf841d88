package dev.cryo.mysticchat.listener;

import dev.cryo.mysticchat.config.MysticConfig;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public class MessageListener {

    /**
     * Duplicates older than this are forgotten and their count starts again at 1.
     */
    private static final long CONDENSE_WINDOW_MS = 60_000L;

    @Environment(EnvType.CLIENT)
    private record CondenserEntry(String plainText, long timestamp, int count) {}

    private static final LinkedList<CondenserEntry> condenserHistory = new LinkedList<>();

    // Pattern to find a likely player name in a chat line after a "prefix:" part ("Name:", "Name >>" etc.)
    private static final Pattern NAME_IN_CHAT = Pattern.compile(
            "(?:[^:]+: *)([A-Za-z0-9_]{3,16}) *(?:>>|:)");

    public static void register() {
        // ModifyGame: update ChatState and append the [?] realname button to game messages
        // (overlay=true = actionbar, left alone; our own replacement messages are skipped).
        ClientReceiveMessageEvents.MODIFY_GAME.register((message, overlay) -> {
            // Skipping while addingReplacement is set keeps the badged replacement, which already
            // has a button, from getting a second one or updating state again.
            if (overlay || addingReplacement) return message;
            processForState(message);
            return appendRealnameButton(message);
        });

        // AllowGame: return false to cancel + create replacement when a message should be condensed.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Letting our own replacement through prevents it from being counted as yet another
            // duplicate and cancelled.
            if (overlay || addingReplacement) return true;
            return handleCondenser(message);
        });

        // AllowChat: update ChatState but pass through.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            processForState(message);
            return true;
        });
    }

    /** Updates ChatState from welcome/DM inbound patterns. Called for both chat and system messages. */
    private static void processForState(class_2561 message) {
        String raw = message.getString();
        MysticConfig cfg = MysticConfig.getInstance();

        // welcomePattern: detects joining players (group 1 = name)
        if (cfg.welcomePattern != null && !cfg.welcomePattern.isEmpty()) {
            try {
                // The pattern is compiled again on every message, so config edits apply at once;
                // an invalid pattern is skipped silently.
                Matcher m = Pattern.compile(cfg.welcomePattern).matcher(raw);
                if (m.find() && m.groupCount() >= 1) {
                    String name = m.group(1).trim();
                    if (!name.isEmpty()) {
                        ChatState.addRecentPlayer(name);
                        ChatState.setCurrentTarget(name);
                    }
                }
            } catch (PatternSyntaxException ignored) {}
        }

        // dmInboundPattern: auto-detects DM partner from inbound DMs
        if (cfg.dmInboundPattern != null && !cfg.dmInboundPattern.isEmpty()) {
            try {
                Matcher m = Pattern.compile(cfg.dmInboundPattern).matcher(raw);
                if (m.find()) {
                    // Groups that exist but did not take part in the match are null and count as
                    // absent.
                    String g1 = m.groupCount() >= 1 ? m.group(1) : null;
                    String g2 = m.groupCount() >= 2 ? m.group(2) : null;
                    // Determine self name for direction check
                    String self = cfg.selfName.isEmpty()
                            ? (class_310.method_1551().field_1724 != null
                               ? class_310.method_1551().field_1724.method_5477().getString() : "")
                            : cfg.selfName;
                    // Partner = whichever group is NOT self (and not "Me")
                    String partner = null;
                    if (g1 != null && g2 != null) {
                        // With two groups, g2 becomes the partner whenever g1 is "Me" or our own
                        // name, without checking g2.
                        partner = (!g1.equalsIgnoreCase("Me") && !g1.equalsIgnoreCase(self)) ? g1 : g2;
                    } else if (g1 != null) {
                        // With one group, a message naming only ourselves or "Me" sets no partner.
                        if (!g1.equalsIgnoreCase("Me") && !g1.equalsIgnoreCase(self)) partner = g1;
                    }
                    if (partner != null && !partner.isEmpty()) {
                        ChatState.addRecentPlayer(partner);
                        ChatState.setCurrentTarget(partner);
                        ChatState.setDmTarget(partner);
                    }
                }
            } catch (PatternSyntaxException ignored) {}
        }
    }

    /** Appends a clickable [?] button to any message where a player name can be found. */
    private static class_2561 appendRealnameButton(class_2561 message) {
        String raw = message.getString();
        Matcher m = NAME_IN_CHAT.matcher(raw);
        if (!m.find()) return message;
        String playerName = m.group(1);
        if (playerName == null || playerName.isEmpty()) return message;

        class_5250 button = class_2561.method_43470(" §8[§b?§8]")
                .method_10862(
                        class_2583.field_24360
                                .method_36139(0x5555FF)
                                .method_10958(new class_2558.class_10609(
                                        "/realname " + playerName))
                                .method_10949(new class_2568.class_10613(
                                        class_2561.method_43470("§7Run §e/realname " + playerName))));

        // Wrapped in a new empty component so the original message is left unchanged.
        return class_2561.method_43473()
                .method_10852(message)
                .method_10852(button);
    }

    /** Set while our own condensed replacement is being added to the chat. */
    private static boolean addingReplacement = false;

    /**
     * Condenses duplicate messages within a 60-second window.
     * Returns false to cancel (and creates a replacement), true to pass.
     */
    private static boolean handleCondenser(class_2561 message) {
        pruneCondenser();
        String plain = message.getString().trim();
        // Lines shorter than 4 characters are never condensed or recorded.
        if (plain.isEmpty() || plain.length() < 4) return true;

        for (int i = 0; i < condenserHistory.size(); i++) {
            CondenserEntry e = condenserHistory.get(i);
            // Comparison uses the exact trimmed plain text, so colour or click differences are
            // ignored but case matters.
            if (e.plainText().equals(plain)) {
                int newCount = e.count() + 1;
                condenserHistory.remove(i);
                // The timestamp is refreshed, so a message repeated at least once a minute keeps
                // its count going indefinitely.
                condenserHistory.addFirst(new CondenserEntry(plain, System.currentTimeMillis(), newCount));
                // The cancelled copy never reaches MODIFY_GAME, so its welcome or DM is read here.
                processForState(message);
                // Build the replacement: badge + original message
                class_2561 badged = buildBadged(appendRealnameButton(message), newCount);
                class_310 mc = class_310.method_1551();
                // Schedule the replacement add on the client thread and block the original
                mc.execute(() -> {
                    // Bypass our own listeners for the injected message by temporarily flagging
                    addingReplacement = true;
                    // This runs later on the client thread, after the original has already been
                    // cancelled.
                    mc.field_1705.method_1743().method_44811(badged, null, null);
                    // The flag is cleared right after the add, so only the listeners fired by this
                    // add are bypassed.
                    addingReplacement = false;
                });
                return false; // cancel the original
            }
        }

        // New text goes first; the list is bounded only by the 60-second prune.
        condenserHistory.addFirst(new CondenserEntry(plain, System.currentTimeMillis(), 1));
        return true;
    }

    private static void pruneCondenser() {
        long cutoff = System.currentTimeMillis() - CONDENSE_WINDOW_MS;
        condenserHistory.removeIf(e -> e.timestamp() < cutoff);
    }

    /** Prepends a bold gold [Nx] badge to the message. */
    private static class_2561 buildBadged(class_2561 original, int count) {
        // For example, the third identical line within the window shows as "[3x] " followed by the
        // message.
        class_5250 badge = class_2561.method_43470("[" + count + "x] ")
                .method_10862(class_2583.field_24360
                        .method_36139(0xFFAA00)
                        .method_10982(true));
        return class_2561.method_43473()
                .method_10852(badge)
                .method_10852(original);
    }
}
