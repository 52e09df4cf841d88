/*
 * Runs each job of the mod against a host in a process of its own, through Host, with a game
 * folder named per test so that no two tests share a config file. A test sends input lines and
 * compares the lines the host printed with the expected ones, or reads the mod's config back from
 * mysticchat.json on disk. Clicks use screen coordinates, such as the panel rows in the class
 * comment or the rows and fields of the config screen that M opens. Only the config test starts a
 * second host on the folder the first one left.
 */
package dev.cryo.mysticchat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * One test for each job of the mod, through the stand-in host's start and input lines. On the 640 x 360
 * chat screen the panel spans x 507 to 627: its handle at y 129, world 141, target 155, DM 171, then the
 * buttons Welcome 185, RTP 201, GG 217; the recent-player list opens upward from the target row.
 */
class JobsTest {
    /**
     * A game message that the default welcome pattern reads as Steve joining, so Steve becomes the
     * target that the Welcome button fills in.
     */
    static final String WELCOME_STEVE = "server game Welcome Steve to MysticMC!";
    /**
     * The text the Welcome button is expected to send, with %s filled by the target, for example
     * "Welcome to Mystic, Steve! Feel free to ask if you need help :)".
     */
    static final String WELCOME_TEXT = "Welcome to Mystic, %s! Feel free to ask if you need help :)";
    /**
     * A single argument holding 120 lines, because send writes each argument followed by a
     * newline; it erases up to 120 characters of the focused field before new text is typed.
     */
    static final String BACKSPACES = "key BACKSPACE\n".repeat(120);

    /**
     * Collects one string field from each object of a JSON array, in array order; an entry without
     * the field makes Gson's get return null and the call throw.
     */
    static List<String> values(JsonArray entries, String field) {
        List<String> out = new ArrayList<>();
        entries.forEach(e -> out.add(e.getAsJsonObject().get(field).getAsString()));
        return out;
    }

    @Test
    void startRegistersTheModAndWritesTheDefaults() throws Exception {
        // A fresh folder has no config file, so the file read here was written from the defaults
        // after the first tick.
        try (Host host = new Host("start", true)) {
            assertEquals(List.of(), host.send("tick", "bind key.mysticchat.open_config M",
                    "bind key.mysticchat.toggle_panel N", "bind key.mysticchat.toggle_dm G"));
            JsonObject cfg = host.config();
            assertEquals(List.of("Welcome", "RTP", "GG"), values(cfg.getAsJsonArray("buttons"), "label"));
            assertEquals(6, cfg.getAsJsonArray("worlds").size());
        }
    }

    @Test
    void configSurvivesARestartAndReloadReadsTheFile() throws Exception {
        // Closing the host closes its input and waits for the process to end, so the panel state
        // saved by N is on disk before the second host starts.
        try (Host host = new Host("config", true)) {
            host.send("key N", "tick");
        }
        try (Host host = new Host("config", false)) {
            // With fresh false the folder is kept, and N now reports "enabled" where a fresh start
            // reports "disabled", so the setting saved by the first run was loaded.
            assertEquals(List.of("[action bar] [MysticChat] Panel enabled"), host.send("key N", "tick"));
            host.edit(cfg -> cfg.addProperty("dmMode", true));
            assertEquals(List.of("[chat] [MysticChat] Config reloaded."), host.say("/mysticchat reload"));
            // The fresh default gives "DM ON" on the first toggle, so "DM OFF" here shows that
            // reload read the dmMode the edit wrote.
            assertEquals(List.of("[chat] [MysticChat] DM OFF"), host.say("/mysticchat dm"));
        }
    }

    @Test
    void welcomeAndDmPatternsPickTheTarget() throws Exception {
        try (Host host = new Host("detect", true)) {
            host.send(WELCOME_STEVE);
            // Welcome is the button at y 185 on the panel, which spans x 507 to 627.
            assertEquals(List.of("[to server] chat: " + WELCOME_TEXT.formatted("Steve")), host.chat("click 560 185"));
            host.say("/mysticchat dm");
            // A DM arriving as signed chat names Alex as the partner, because the other side of
            // the arrow is the player.
            host.send("server chat [MESSAGE Player ✈ Alex] hey");
            assertEquals(List.of("[to server] command: /msg Alex yo"), host.say("yo"));

            // An invalid regex as welcome pattern; the rest of the test checks that DM detection
            // from a game message still works after the reload.
            host.edit(cfg -> cfg.addProperty("welcomePattern", "("));
            host.say("/mysticchat reload");
            host.send("server game [MESSAGE Bob ✈ Player] hi");
            assertEquals(List.of("[to server] command: /msg Bob yo"), host.say("yo"));
        }
    }

    @Test
    void gameMessageWithAPrefixedNameGetsTheRealnameButton() throws Exception {
        try (Host host = new Host("realname", true)) {
            // Only the message with a name before a colon gets the "[?]" part running /realname
            // with that name; the other message is printed unchanged.
            assertEquals(List.of("[chat] Global: Steve: hi [?] {click: /realname Steve}", "[chat] Server restarts soon"),
                    host.send("server game Global: Steve: hi", "server game Server restarts soon"));
        }
    }

    @Test
    void repeatedGameMessagesAreCondensed() throws Exception {
        try (Host host = new Host("condense", true)) {
            // The three "Hello there" lines are printed with counts 1, 2x and 3x, while "gg!" sent
            // twice is expected unchanged both times.
            assertEquals(List.of("[chat] Hello there", "[chat] [2x] Hello there", "[chat] [3x] Hello there",
                            "[chat] gg!", "[chat] gg!"),
                    host.send("server game Hello there\n".repeat(3), "server game gg!\n".repeat(2)));
        }
    }

    @Test
    void dmModeWrapsPlainChatForTheTarget() throws Exception {
        try (Host host = new Host("dm", true)) {
            // DM mode is on with no partner yet, so the next plain line still goes out as public
            // chat.
            host.say("/mysticchat dm");
            assertEquals(List.of("[to server] chat: hi all"), host.say("hi all"));
            // A /msg the player sends passes through unchanged and makes Bob the partner, so the
            // plain "hi" after it is wrapped as /msg Bob; other commands such as /spawn are never
            // wrapped.
            assertEquals(List.of("[to server] command: /msg Bob hey there"), host.say("/msg Bob hey there"));
            assertEquals(List.of("[to server] command: /msg Bob hi"), host.say("hi"));
            assertEquals(List.of("[to server] command: /spawn"), host.say("/spawn"));
        }
    }

    @Test
    void keysTogglePanelOpenConfigAndToggleDm() throws Exception {
        try (Host host = new Host("keys", true)) {
            // A key press takes effect on the following tick, which is why each press here is
            // followed by "tick".
            assertEquals(List.of("[action bar] [MysticChat] Panel disabled"), host.send("key N", "tick"));
            assertEquals(List.of("[screen] MysticConfigScreen", "[screen] none"), host.send("key M", "tick", "key ESCAPE"));
            host.send("server game [MESSAGE Alex ✈ Player]");
            // Toggling DM on after the incoming DM names Alex as its partner; the binding is sent
            // in the same batch, before the press.
            assertEquals(List.of("[action bar] [MysticChat] DM ON → Alex"),
                    host.send("bind key.mysticchat.toggle_dm G", "key G", "tick"));
            // A press queued before the chat opens does nothing while it is open.
            assertEquals(List.of("[screen] class_408"), host.send("key N", "key T", "tick"));
        }
    }

    @Test
    void macroKeysFireWithNameAndWorldFilledIn() throws Exception {
        try (Host host = new Host("macrokeys", true)) {
            // In the config screen, row 67 (RTP) gets key R and row 49 (Welcome) gets key W
            // through the key field at 400,128, and the click at 540,344 saves and closes.
            host.send(WELCOME_STEVE, "key M", "tick", "click 100 67", "click 400 128", "key R",
                    "click 100 49", "click 400 128", "key W", "click 540 344");
            // R sends RTP with the default selected world, and W sends the Welcome text for Steve,
            // the target set by the first message.
            assertEquals(List.of("[to server] command: /rtp world RESOURCE_WORLD",
                            "[to server] chat: " + WELCOME_TEXT.formatted("Steve")),
                    host.send("key R", "tick", "key W", "tick"));
        }
    }

    @Test
    void chatPanelCyclesWorldPicksPlayerTogglesDmAndFillsInput() throws Exception {
        try (Host host = new Host("panel", true)) {
            host.send(WELCOME_STEVE);
            // Panel clicks: 141 cycles the world from RESOURCE_WORLD to RESOURCE_WORLD_NETHER, 155
            // opens the recent list, 140 now picks the list's row (Steve), 171 turns DM on, and
            // 201 presses RTP. The RTP command is not wrapped by DM mode.
            assertEquals(List.of("[to server] command: /rtp world RESOURCE_WORLD_NETHER"),
                    host.chat("click 560 141\nclick 560 155\nclick 560 140\nclick 560 171\nclick 560 201"));
            assertEquals(List.of("[to server] command: /msg Steve hi"), host.say("hi"));

            // The list closes when another screen opens, so the click then lands on the world row.
            host.send("key T", "click 560 155", "key ESCAPE", "key M", "tick", "key ESCAPE");
            // The world cycles once more, from NETHER to END.
            assertEquals(List.of("[to server] command: /rtp world RESOURCE_WORLD_END"), host.chat("click 560 140\nclick 560 201"));
        }
    }

    @Test
    void panelHandlesResizeAndMoveItSavedOnRelease() throws Exception {
        try (Host host = new Host("drag", true)) {
            // The click at x 630 is on the panel's right edge, just past 627; dragging it to 600
            // narrows the panel by 30.
            host.send("key T", "click 630 230", "drag 600 230");
            // The file still holds the default width of 120 mid-drag, because the width is only
            // saved on release.
            assertEquals(120, host.config().get("buttonWidth").getAsInt());
            host.send("release 600 230", "click 580 129", "drag 400 100", "release 400 100");
            JsonObject cfg = host.config();
            // The saved width is 120 - 30 = 90.
            assertEquals(90, cfg.get("buttonWidth").getAsInt());
            // The handle moved from 580,129 to 400,100, that is 180 left and 29 up, and the
            // position is stored as fractions of the 640 x 360 screen.
            assertEquals(447.2 / 640, cfg.get("panelX").getAsDouble(), 0.001);
            // Moving up 29 of 360 rows lowers panelY from 0.5 by 29/360.
            assertEquals(0.5 - 29 / 360.0, cfg.get("panelY").getAsDouble(), 0.001);
        }
    }

    @Test
    void commandsOpenConfigToggleAndReload() throws Exception {
        try (Host host = new Host("commands", true)) {
            // The defaults have the panel on and DM off, so each command reports the flipped
            // state; without a partner, "DM ON" shows no arrow.
            assertEquals(List.of("[chat] [MysticChat] Panel disabled"), host.say("/mysticchat toggle"));
            assertEquals(List.of("[chat] [MysticChat] DM ON"), host.say("/mysticchat dm"));
            assertEquals(List.of("[chat] [MysticChat] Config reloaded."), host.say("/mysticchat reload"));
            // send is used instead of chat so that the screen lines stay: the chat screen opens,
            // Enter closes it, and the command then opens the config screen.
            assertEquals(List.of("[screen] class_408", "[screen] none", "[screen] MysticConfigScreen"),
                    host.send("key T", "type /mysticchat config", "key ENTER"));
        }
    }

    @Test
    void macrosTabEditsTheButtons() throws Exception {
        try (Host host = new Host("macros", true)) {
            host.send("key M", "tick",
                    "click 10 85",                                               // GG disabled by its mark
                    "click 100 67", "click 15 314",                              // RTP moved up
                    "click 100 67", "click 400 128", "key W", "click 400 128", "key ESCAPE", // Welcome keeps W
                    "click 100 85", "click 400 128", "key G", "click 400 147",   // GG's key cleared
                    "click 35 344\n".repeat(9),                                  // 12 buttons, the list scrolled
                    "scroll 100 100 2", "click 100 49", "click 100 344",         // top row deleted after scrolling back
                    "click 540 344");
            JsonArray buttons = host.config().getAsJsonArray("buttons");
            // Eleven labels result: three default buttons plus nine added make twelve, and
            // deleting the RTP row, moved to the top earlier, leaves eleven.
            assertEquals(List.of("Welcome", "GG", "New", "New", "New", "New", "New", "New", "New", "New", "New"),
                    values(buttons, "label"));
            // 87 is the GLFW key code of W, and -1 marks the cleared key.
            assertEquals(List.of("87", "-1"), values(buttons, "keybind").subList(0, 2));
            assertEquals(List.of("true", "false"), values(buttons, "enabled").subList(0, 2));

            // Row 67 is now GG; its label is retyped, its key set, and it is moved down one row,
            // before its command is retyped and the tab switched before saving.
            host.send("key M", "tick", "click 100 67", "click 400 58", BACKSPACES, "type Good game",
                    "click 400 128", "key G", "click 37 314",                    // typed label kept through setting a key
                    "click 400 98", BACKSPACES, "type /gg", "click 170 28", "click 540 344"); // and command through a tab change
            buttons = host.config().getAsJsonArray("buttons");
            // GG, now named "Good game", has moved below the first new button.
            assertEquals(List.of("Welcome", "New", "Good game"), values(buttons, "label").subList(0, 3));
            assertEquals("/gg", values(buttons, "command").get(2));
        }
    }

    @Test
    void detectionTabPatternsDriveDetection() throws Exception {
        try (Host host = new Host("detection", true)) {
            // On the detection tab, the field at y 68 takes the welcome pattern and the one at y
            // 118 takes the DM pattern; each pattern's first group is the name.
            host.send("key M", "tick", "click 100 28", "click 300 68", BACKSPACES, "type HELLO (\\w+)",
                    "click 300 118", BACKSPACES, "type \\[PM (\\w+)\\]", "click 170 28", "click 540 344"); // saved from Worlds
            host.send("server game HELLO Zed");
            assertEquals(List.of("[to server] chat: " + WELCOME_TEXT.formatted("Zed")), host.chat("click 560 185"));
            host.say("/mysticchat dm");
            host.send("server game [PM Dave]");
            assertEquals(List.of("[to server] command: /msg Dave hi"), host.say("hi"));
        }
    }

    @Test
    void worldsTabAddsDeletesSelectsAndCancelDropsEdits() throws Exception {
        try (Host host = new Host("worlds", true)) {
            host.send("key M", "tick", "click 170 28",
                    "click 100 315", "type Only", "click 630 315",              // no world name: nothing added
                    "click 400 315", "type MINE_WORLD", "click 630 315",
                    "click 100 90", "click 620 60", "click 540 344");            // RW End selected, then a row above it deleted
            JsonObject cfg = host.config();
            assertEquals(List.of("RW Nether", "RW End", "World", "Nether", "End", "Only"),
                    values(cfg.getAsJsonArray("worlds"), "label"));
            // RW End was the third row when selected; deleting the first row moves it to index 1,
            // so the selection follows its row.
            assertEquals(1, cfg.get("selectedWorldIndex").getAsInt());

            host.send("key M", "tick", "click 170 28", "click 620 60", "click 600 344");
            // The toggle saves the config, so if Cancel had left the deletion in memory, the file
            // would now show five worlds.
            host.say("/mysticchat toggle");
            assertEquals(6, host.config().getAsJsonArray("worlds").size());
        }
    }
}
