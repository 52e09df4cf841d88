/*
 * Checks the rules beneath the jobs in two ways. A host started once in this JVM keeps the mod's
 * static state, ChatState's recent joins and the MysticConfig instance, readable after its
 * scripted input. Rules that only show through output use Host processes, as JobsTest does. The
 * in-process tests share that one state, and the world test changes it by clearing the worlds.
 */
package dev.cryo.mysticchat;

import dev.cryo.mysticchat.config.MacroButton;
import dev.cryo.mysticchat.config.MysticConfig;
import dev.cryo.mysticchat.listener.ChatState;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** The rules the jobs rest on. */
class RulesTest {

    /** Starts the host in this process, so that the state the mod keeps can be read after its input. */
    @BeforeAll
    static void startHostInProcess() throws Exception {
        // Removing any config left from an earlier run makes the in-process host start from the
        // defaults.
        Files.deleteIfExists(Path.of("target", "games", "inprocess", "config", "mysticchat.json"));
        StringBuilder lines = new StringBuilder();
        // Twenty-one joiners, then joiner5 in lower case, feed the recent list more names than it
        // keeps.
        for (int i = 1; i <= 21; i++) lines.append("server game Welcome Joiner").append(i).append(" to MysticMC\n");
        lines.append("server game Welcome joiner5 to MysticMC\n");
        InputStream stdin = System.in;
        // The host reads its input lines from System.in, so the prepared lines are put there for
        // the run and the real stream is restored in finally.
        System.setIn(new ByteArrayInputStream(lines.toString().getBytes(StandardCharsets.UTF_8)));
        try {
            Main.main(new String[] {"--gameDir", "target/games/inprocess"});
        } finally {
            System.setIn(stdin);
        }
    }

    @Test
    void recentPlayersAreNewestFirstCaseInsensitiveAndAtMostTwenty() {
        List<String> names = ChatState.getRecentJoins().stream().map(e -> e.name).toList();
        assertEquals(20, names.size());
        // joiner5 replaces Joiner5, case-insensitively, and moves to the front. Joiner21 down to
        // Joiner2 (without Joiner5) fill the other 19 places, and Joiner1, the oldest, is dropped.
        assertEquals(List.of("joiner5", "Joiner21", "Joiner20"), names.subList(0, 3));
        assertEquals("Joiner2", names.get(19));
        assertFalse(names.contains("Joiner5"));
    }

    @Test
    void selectedWorldFallsBackToTheFirstThenToABlankWorld() {
        MysticConfig cfg = MysticConfig.getInstance();
        // Index 6 is past the six default worlds, so the first world is returned.
        cfg.selectedWorldIndex = 6;
        assertEquals("RESOURCE_WORLD", cfg.getSelectedWorld().world);
        cfg.worlds.clear();
        assertEquals("", cfg.getSelectedWorld().world);
    }

    @Test
    void macroWithoutANameLeavesItEmpty() {
        // A null name leaves {name} empty, which gives the two spaces in "Hi  in END".
        assertEquals("Hi  in END", new MacroButton("Hi", "Hi {name} in {world}", true).resolve(null, "END"));
    }

    @Test
    void msgRecordsOnlyNamesOfThreeToSixteenWordCharacters() throws Exception {
        try (Host host = new Host("msgrule", true)) {
            host.say("/mysticchat dm");
            // "ab" has only two characters, so the /msg is sent but not recorded; 17 characters
            // and a hyphen are refused as well, so "still public" is not wrapped.
            assertEquals(List.of("[to server] command: /msg ab hi"), host.say("/msg ab hi"));
            host.say("/msg Abcdefghijklmnopq hi");
            host.say("/msg bad-name hi");
            assertEquals(List.of("[to server] chat: still public"), host.say("still public"));
            host.say("/msg Abcdefghijklmnop hi");
            assertEquals(List.of("[to server] command: /msg Abcdefghijklmnop now"), host.say("now"));
        }
    }

    @Test
    void dmPartnerIsNeverThePlayerMeOrSelfName() throws Exception {
        try (Host host = new Host("dmdirection", true)) {
            // The tick makes the config file exist, since edit reads it before writing it back.
            host.send("tick");
            host.edit(cfg -> {
                cfg.addProperty("selfName", "Bob");
                cfg.addProperty("dmMode", true);
            });
            host.say("/mysticchat reload");
            host.send("server game [MESSAGE Bob ✈ Carl]");
            // With selfName Bob, the other side of the message, Carl, becomes the partner.
            assertEquals(List.of("[to server] command: /msg Carl hi"), host.say("hi"));

            host.edit(cfg -> {
                cfg.addProperty("selfName", "");
                cfg.addProperty("dmInboundPattern", "\\[DM (\\w+)\\]");
            });
            host.say("/mysticchat reload");
            host.send("server game [DM Me]", "server game [DM Player]");
            // Neither "Me" nor the player's own name replaces the partner, so Carl is kept.
            assertEquals(List.of("[to server] command: /msg Carl hi"), host.say("hi"));
        }
    }

    @Test
    void emptyOrBrokenConfigFileGivesTheDefaults() throws Exception {
        for (String content : List.of("", "{ broken")) {
            try (Host host = new Host("badconfig", true)) {
                // The fresh host has removed the folder, so the config folder may not exist yet
                // when the bad content is written.
                Files.createDirectories(host.config.getParent());
                Files.writeString(host.config, content);
                // "Panel disabled" shows that the panel started enabled, as in the defaults, and
                // the file then holds the default buttons again.
                assertEquals(List.of("[chat] [MysticChat] Panel disabled"), host.say("/mysticchat toggle"));
                assertEquals(List.of("Welcome", "RTP", "GG"), JobsTest.values(host.config().getAsJsonArray("buttons"), "label"));
            }
        }
    }
}
