// Stand-in for Fabric Loader: the config folder, and the start of the client entrypoints that each
// fabric.mod.json on the class path names.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path configDir;

    private FabricLoader(Path configDir) {
        this.configDir = configDir;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        return configDir;
    }

    /** The host's start: the loader for this game folder, with its config folder made if missing. */
    public static void start(Path gameDir) throws IOException {
        instance = new FabricLoader(Files.createDirectories(gameDir.resolve("config")));
    }

    /** Creates each class named under entrypoints.client and calls its onInitializeClient(). */
    public void initializeClientMods() throws Exception {
        ClassLoader loader = FabricLoader.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has("client")) continue;
                for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                    // Fabric also accepts an entry as an object with adapter and value;
                    // getAsString throws on that here.
                    Class<?> type = Class.forName(name.getAsString(), true, loader);
                    ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
                }
            }
        }
    }
}
