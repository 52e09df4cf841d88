/*
 * Holds the mod's settings as one lazily created shared instance, stored as pretty-printed JSON in
 * mysticchat.json under the loader's config directory. getInstance loads the file on first use.
 * load replaces null lists and names left by Gson, and fills in defaults when the file is absent,
 * unreadable or has no buttons. Callers change the public fields directly and then call save to
 * persist them. reload swaps in a fresh instance, so references taken before it keep the old
 * values.
 */
package dev.cryo.mysticchat.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public class MysticConfig {

    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("mysticchat.json");
    private static MysticConfig instance;

    public List<MacroButton> buttons = new ArrayList<>();
    public String welcomePattern = "(?i)WELCOME ([A-Za-z0-9_]{3,16}) TO MYSTICMC";
    public String dmInboundPattern = "\\[MESSAGE ([A-Za-z0-9_]{3,16})(?:[^A-Za-z0-9_][^✈]*✈[^A-Za-z0-9_]*([A-Za-z0-9_]{3,16}))?[^\\]]*\\]";
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    public long joinWindowMs = 5 * 60 * 1000L;
    public boolean panelVisible = true;
    public boolean dmMode = false;
    public float panelX = 0.98f;
    public float panelY = 0.5f;
    public int buttonWidth = 120;
    public int buttonHeight = 14;
    public int buttonSpacing = 2;
    public List<MysticWorld> worlds = new ArrayList<>();
    /**
     * Index into worlds; any value is tolerated because getSelectedWorld falls back when it is out
     * of range.
     */
    public int selectedWorldIndex = 0;

    public String selfName = "";


    private MysticConfig() {}

    public static MysticConfig getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static MysticConfig load() {
        // A missing file is built from defaults and written at once, so the next start reads it
        // back.
        if (!Files.exists(CONFIG_PATH)) {
            MysticConfig cfg = new MysticConfig();
            cfg.addDefaults();
            cfg.save();
            return cfg;
        }
        try (Reader r = new FileReader(CONFIG_PATH.toFile())) {
            MysticConfig cfg = new Gson().fromJson(r, MysticConfig.class);
            // Gson returns null for an empty file, so a blank instance is used; the checks below
            // cover explicit nulls in the JSON.
            if (cfg == null) cfg = new MysticConfig();
            if (cfg.buttons == null) cfg.buttons = new ArrayList<>();
            if (cfg.worlds == null) cfg.worlds = new ArrayList<>();
            if (cfg.selfName == null) cfg.selfName = "";
            // Strip any nulls Gson may have added for malformed entries
            cfg.buttons.removeIf(b -> b == null);
            cfg.worlds.removeIf(w -> w == null);
            // An empty button list is refilled with defaults; the default worlds go only into an
            // empty world list.
            if (cfg.buttons.isEmpty()) cfg.addDefaults();
            return cfg;
        } catch (Exception e) {
            // Any read or parse failure gives defaults without saving, so the bad file stays on
            // disk until the next save overwrites it.
            MysticConfig cfg = new MysticConfig();
            cfg.addDefaults();
            return cfg;
        }
    }

    /**
     * Failures are only printed; the in-memory values stay in effect either way.
     */
    public void save() {
        try (Writer w = new FileWriter(CONFIG_PATH.toFile())) {
            new GsonBuilder().setPrettyPrinting().create().toJson(this, w);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rereads the file, so unsaved changes to the old instance are dropped.
     */
    public static void reload() {
        instance = load();
    }

    public MysticWorld getSelectedWorld() {
        if (worlds.isEmpty()) return new MysticWorld("", "");
        // With an empty list, a fresh blank world is returned rather than null; with six worlds
        // and index 7, worlds.get(0) is returned.
        if (selectedWorldIndex < 0 || selectedWorldIndex >= worlds.size()) return worlds.get(0);
        return worlds.get(selectedWorldIndex);
    }

    private void addDefaults() {
        buttons.add(new MacroButton("Welcome", "Welcome to Mystic, {name}! Feel free to ask if you need help :)", true));
        buttons.add(new MacroButton("RTP", "/rtp world {world}", true));
        buttons.add(new MacroButton("GG", "gg!", true));

        if (!worlds.isEmpty()) return;
        worlds.add(new MysticWorld("RW World", "RESOURCE_WORLD"));
        worlds.add(new MysticWorld("RW Nether", "RESOURCE_WORLD_NETHER"));
        worlds.add(new MysticWorld("RW End", "RESOURCE_WORLD_END"));
        worlds.add(new MysticWorld("World", "WORLD"));
        worlds.add(new MysticWorld("Nether", "WORLD_NETHER"));
        worlds.add(new MysticWorld("End", "WORLD_THE_END"));
    }
}
