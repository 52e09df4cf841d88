package dev.cryo.mysticchat.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class MacroButton {
    public String label;
    public String command;
    public boolean enabled;
    /**
     * Default -1 means unbound; the tick poller skips it.
     */
    public int keybind; // GLFW key code, or -1 for no binding

    public MacroButton(String label, String command, boolean enabled) {
        this.label = label;
        this.command = command;
        this.enabled = enabled;
        this.keybind = -1;
    }

    /**
     * No-arg constructor supplies defaults for entries Gson builds without their fields.
     */
    public MacroButton() {
        this.label = "Button";
        this.command = "Hello {name}!";
        this.enabled = true;
        this.keybind = -1;
    }

    /**
     * Resolves {name} and {world} in the command template before dispatching.
     * {name} = resolved player name; {world} = target world string (e.g. RESOURCE_WORLD).
     */
    public String resolve(String playerName, String world) {
        String result = command;
        // Null inputs become empty strings, so a missing name leaves e.g. "Hello !" rather than
        // "null".
        result = result.replace("{name}", playerName != null ? playerName : "");
        result = result.replace("{world}", world != null ? world : "");
        return result;
    }
}
