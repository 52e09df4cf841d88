package dev.cryo.mysticchat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

/** The stand-in host's start in a process of its own, fed input lines as a user types them. */
final class Host implements AutoCloseable {
    final Path config;
    private final Process process;
    private final Writer in;
    private final BufferedReader out;

    /** Starts on target/games/GAME, emptied first when fresh. */
    Host(String game, boolean fresh) throws IOException {
        Path dir = Path.of("target", "games", game);
        // Deepest paths come first, so each folder is already empty when it is deleted;
        // Files.delete fails on a folder that still holds files.
        if (fresh && Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
        config = dir.resolve("config").resolve("mysticchat.json");
        // Uses the same Java and class path as the test, so the child process loads both the host
        // and the mod.
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main",
                "--username", "Player", "--gameDir", dir.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    }

    /** Sends the lines (one may hold several) and answers what the host printed for them. */
    List<String> send(String... lines) throws IOException {
        for (String line : lines) in.write(line + "\n");
        // The host answers this unknown word with "unknown input: sync". That line marks the end
        // of what it printed for the lines before.
        in.write("sync\n");
        in.flush();
        List<String> printed = new ArrayList<>();
        // Also stops if the host exits, and then answers what came before.
        for (String line; (line = out.readLine()) != null && !line.equals("unknown input: sync"); ) printed.add(line);
        return printed;
    }

    /** Opens the chat, does the action (one line or several) and presses Enter; answers what was printed besides screen changes. */
    List<String> chat(String action) throws IOException {
        List<String> printed = send("key T", action, "key ENTER");
        printed.removeIf(line -> line.startsWith("[screen]"));
        return printed;
    }

    List<String> say(String text) throws IOException {
        return chat("type " + text);
    }

    JsonObject config() throws IOException {
        return JsonParser.parseString(Files.readString(config)).getAsJsonObject();
    }

    /** Edits the config file on disk, as a user would. */
    void edit(Consumer<JsonObject> change) throws IOException {
        JsonObject cfg = config();
        change.accept(cfg);
        Files.writeString(config, cfg.toString());
    }

    @Override
    public void close() throws Exception {
        // Closing its input ends the host's lines, and waitFor then blocks until the process has
        // exited.
        in.close();
        process.waitFor();
    }
}
