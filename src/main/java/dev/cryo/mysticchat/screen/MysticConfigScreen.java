/*
 * Provides an in-game settings screen with three tabs for editing chat macro buttons, the two
 * chat-detection regular expressions and a list of named worlds. Buttons and worlds are edited as
 * copies in workingButtons and workingWorlds, which replace the shared MysticConfig lists only
 * when Save is pressed; the active world choice is the exception and is written to the config
 * object at once. Every tab switch, selection change or keybind capture rebuilds all widgets
 * through rebuildScreen, so flushFields must copy the text fields into the selected button first
 * and refreshFields loads the selection back afterwards. Clicks on the drawn lists are hit-tested
 * by hand against the same coordinates the render methods draw at.
 */
package dev.cryo.mysticchat.screen;

import dev.cryo.mysticchat.config.MacroButton;
import dev.cryo.mysticchat.config.MysticConfig;
import dev.cryo.mysticchat.config.MysticWorld;
import dev.cryo.mysticchat.hud.MysticHud;
import dev.cryo.mysticchat.listener.ChatState;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Client-only screen; it keeps a reference to the screen it was opened from so closing can return
 * there.
 */
@Environment(EnvType.CLIENT)
public class MysticConfigScreen extends class_437 {

    private final class_437 parent;
    private final MysticConfig cfg;

    /**
     * Working copies edited by this screen; they are only copied into the config by save().
     */
    private final List<MacroButton> workingButtons = new ArrayList<>();
    private final List<MysticWorld> workingWorlds  = new ArrayList<>();
    /**
     * Index into workingButtons of the macro shown in the edit fields; tab is 0 for Macros, 1 for
     * Detection, and any other value builds and draws the Worlds tab.
     */
    private int selectedIndex = 0;
    private int tab = 0;

    private class_342 labelField;
    private class_342 commandField;
    private class_342 patternField;
    private class_342 dmPatternField;
    private class_342 worldLabelField;
    private class_342 worldNameField;

    /**
     * True between clicking the keybind button and the next key press, which is then captured
     * instead of handled normally.
     */
    private boolean awaitingKeybind = false;
    /**
     * Index of the first macro drawn in the list; scrolling keeps it between 0 and size minus
     * VISIBLE.
     */
    private int scrollOffset = 0;
    /**
     * Row height and visible row count are shared by rendering, click hit-testing and scrolling:
     * 10 rows of 18 px make a list 180 px tall starting at y 40.
     */
    private static final int ROW_H   = 18;
    private static final int VISIBLE = 10;

    public MysticConfigScreen(final class_437 parent) {
        super(class_2561.method_43470("MysticChat Config"));
        this.parent = parent;
        this.cfg    = MysticConfig.getInstance();

        // edit copies of the configured buttons; they are written back on save
        for (MacroButton b : cfg.buttons) {
            // Null entries are dropped and a missing label or command is replaced, so later code
            // can use these fields without null checks.
            if (b == null) continue;
            MacroButton copy = new MacroButton(
                    b.label   != null ? b.label   : "Button",
                    b.command != null ? b.command : "",
                    b.enabled
            );
            // The constructor takes no keybind, so it is copied separately; without this every
            // button would lose its key on save.
            copy.keybind = b.keybind;
            workingButtons.add(copy);
        }

        // A null world list leaves workingWorlds empty.
        if (cfg.worlds != null) {
            for (MysticWorld w : cfg.worlds) {
                if (w != null) {
                    workingWorlds.add(new MysticWorld(
                            w.label != null ? w.label : "",
                            w.world != null ? w.world : ""
                    ));
                }
            }
        }
    }

    /**
     * Runs when the screen opens and again on every rebuild, so the widgets always match the
     * current tab and selection.
     */
    @Override
    protected void method_25426() {
        // tab bar
        method_37063(class_4185.method_46430(class_2561.method_43470("Macros"), b -> {
            // Flushing before changing tab matters because flushFields only acts while tab is
            // still 0.
            flushFields();
            tab = 0;
            rebuildScreen();
        }).method_46434(5, 20, 60, 16).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Detection"), b -> {
            flushFields();
            tab = 1;
            rebuildScreen();
        }).method_46434(68, 20, 70, 16).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Worlds"), b -> {
            flushFields();
            tab = 2;
            rebuildScreen();
        }).method_46434(141, 20, 60, 16).method_46431());

        // bottom button row, 26px above screen bottom
        final int btnY = this.field_22790 - 26;

        // Save / Cancel — always shown
        method_37063(class_4185.method_46430(class_2561.method_43470("Save"), b -> save())
                .method_46434(this.field_22789 - 130, btnY, 60, 20).method_46431());
        // Cancel closes without copying the working lists back, discarding macro and world edits.
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
                .method_46434(this.field_22789 - 65, btnY, 60, 20).method_46431());

        // Each tab adds its own widgets after the shared tab bar and Save/Cancel buttons.
        if (tab == 0) initMacrosTab();
        else if (tab == 1) initDetectionTab();
        else initWorldsTab();
    }

    /**
     * Removes every widget and re-adds them; the text fields become new objects, so any text not
     * flushed first is lost.
     */
    private void rebuildScreen() { method_37067(); method_25426(); }

    // macros tab

    private void initMacrosTab() {
        // The edit controls use the right half of the screen; at width 400 they start at x 205 and
        // are 190 px wide.
        final int rx = this.field_22789 / 2 + 5;
        final int rw = this.field_22789 / 2 - 10;
        // At height 240 the Add/Delete row sits at y 214 and the arrow buttons at y 184.
        final int btnY  = this.field_22790 - 26;  // bottom row for +Add / Delete
        final int upY   = btnY - 30;              // ▲▼ a full row above

        // up / down — placed above the +Add / Delete row
        method_37063(class_4185.method_46430(class_2561.method_43470("▲"), b -> moveSelected(-1))
                .method_46434(5, upY, 20, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("▼"), b -> moveSelected(1))
                .method_46434(27, upY, 20, 20).method_46431());

        // add / delete
        method_37063(class_4185.method_46430(class_2561.method_43470("+ Add"), b -> addButton())
                .method_46434(5, btnY, 60, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Delete"), b -> deleteSelected())
                .method_46434(70, btnY, 60, 20).method_46431());

        // label field
        labelField = new class_342(field_22793, rx, 50, rw, 16, class_2561.method_43473());
        // The label is capped at 32 characters and the command at 256.
        labelField.method_1880(32);
        labelField.method_47404(class_2561.method_43470("Button label"));
        method_37063(labelField);

        // command field
        commandField = new class_342(field_22793, rx, 90, rw, 16, class_2561.method_43473());
        commandField.method_1880(256);
        commandField.method_47404(class_2561.method_43470("Message or /command — use {name}, {world}"));
        method_37063(commandField);

        // keybind
        method_37063(class_4185.method_46430(
                class_2561.method_43470(awaitingKeybind ? "Press a key..." : keybindLabel()), b -> {
                    // Edits are flushed before the rebuild, which relabels this button "Press a
                    // key..." until a key is captured.
                    flushFields();
                    awaitingKeybind = true;
                    rebuildScreen();
                }).method_46434(rx, 120, rw, 16).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Clear keybind"), b -> {
            flushFields();
            // The bounds check lets Clear keybind do nothing when no macro exists; -1 is the value
            // meaning no key.
            if (!workingButtons.isEmpty() && selectedIndex < workingButtons.size()) {
                workingButtons.get(selectedIndex).keybind = -1;
            }
            rebuildScreen();
        }).method_46434(rx, 139, rw, 16).method_46431());

        // Loads the selected macro into the text fields that were just created.
        refreshFields();
    }

    // detection tab

    private void initDetectionTab() {
        // The pattern fields span the full width with 10 px margins and are filled from the stored
        // config values each time this tab is built.
        final int x = 10, w = this.field_22789 - 20;

        patternField = new class_342(field_22793, x, 60, w, 16, class_2561.method_43473());
        patternField.method_1880(200);
        patternField.method_1852(cfg.welcomePattern != null ? cfg.welcomePattern : "");
        method_37063(patternField);

        dmPatternField = new class_342(field_22793, x, 110, w, 16, class_2561.method_43473());
        dmPatternField.method_1880(200);
        dmPatternField.method_1852(cfg.dmInboundPattern != null ? cfg.dmInboundPattern : "");
        method_37063(dmPatternField);
    }

    // worlds tab

    private void initWorldsTab() {
        final int x     = 10;
        // Two equal fields side by side; at width 400 each is 185 px wide and the second starts at
        // x 200.
        final int w     = (this.field_22789 - 20) / 2 - 5;
        // one row above the Save / Cancel row
        final int inputY = this.field_22790 - 52;

        worldLabelField = new class_342(field_22793, x, inputY, w, 16, class_2561.method_43473());
        worldLabelField.method_47404(class_2561.method_43470("Display label (e.g. RW World)"));
        worldLabelField.method_1880(32);
        method_37063(worldLabelField);

        worldNameField = new class_342(field_22793, x + w + 5, inputY, w, 16, class_2561.method_43473());
        worldNameField.method_47404(class_2561.method_43470("World name (e.g. RESOURCE_WORLD)"));
        worldNameField.method_1880(64);
        method_37063(worldNameField);

        method_37063(class_4185.method_46430(class_2561.method_43470("Add"), b -> {
            String lbl = worldLabelField.method_1882().trim();
            String wn  = worldNameField.method_1882().trim();
            // Both trimmed values must be non-empty for a world to be added; the inputs are
            // cleared only after a successful add.
            if (!lbl.isEmpty() && !wn.isEmpty()) {
                workingWorlds.add(new MysticWorld(lbl, wn));
                worldLabelField.method_1852("");
                worldNameField.method_1852("");
            }
        }).method_46434(this.field_22789 - 65, inputY, 60, 16).method_46431());
    }

    // keyboard

    @Override
    public boolean method_25404(final int keyCode, final int scanCode, final int modifiers) {
        // In capture mode every key press is consumed by returning true, so it never reaches the
        // focused text field or the default handling.
        if (awaitingKeybind) {
            // Escape ends capture without changing the keybind, and returning true keeps the
            // screen from closing.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                awaitingKeybind = false;
                rebuildScreen();
                return true;
            }
            flushFields();
            if (!workingButtons.isEmpty() && selectedIndex < workingButtons.size()) {
                // The raw GLFW key code is stored as the button's keybind.
                workingButtons.get(selectedIndex).keybind = keyCode;
            }
            awaitingKeybind = false;
            rebuildScreen();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    // rendering

    @Override
    public void method_25394(final class_332 ctx, final int mx, final int my, final float delta) {
        // The background is drawn first, then the widgets, then this screen's text on top of them.
        method_25420(ctx, mx, my, 0.0F);
        super.method_25394(ctx, mx, my, delta);

        ctx.method_27534(field_22793, field_22785, this.field_22789 / 2, 6, 0xFFFFFFFF);

        final int[] tabX = {5, 68, 141};
        // A one-pixel underline at y 36, just below the 16 px tall tab buttons at y 20; the x
        // positions and widths match those buttons, e.g. tab 1 spans 68 to 138.
        ctx.method_25294(tabX[tab], 36, tabX[tab] + (tab == 0 ? 60 : tab == 1 ? 70 : 60), 37, 0xFF8888FF);

        if      (tab == 0) renderMacrosTab(ctx, mx, my);
        else if (tab == 1) renderDetectionTab(ctx);
        else               renderWorldsTab(ctx, mx, my);
    }

    private void renderMacrosTab(final class_332 ctx, final int mx, final int my) {
        final int lx = 5, ly = 40, lw = this.field_22789 / 2 - 10;
        ctx.method_25294(lx, ly, lx + lw, ly + VISIBLE * ROW_H, 0x88000000);

        // Only VISIBLE rows from scrollOffset on are drawn, stopping early when the list runs out.
        for (int i = 0; i < VISIBLE; i++) {
            final int idx = i + scrollOffset;
            if (idx >= workingButtons.size()) break;
            final MacroButton b  = workingButtons.get(idx);
            final int ry = ly + i * ROW_H;
            final boolean sel = idx == selectedIndex;
            ctx.method_25294(lx, ry, lx + lw, ry + ROW_H,
                    sel ? 0xFF1A3A6A : (i % 2 == 0 ? 0x331A1A2E : 0x22111120));
            // The enabled marker occupies the left 18 px of the row, the same strip a click uses
            // to toggle it.
            ctx.method_51433(field_22793,
                    b.enabled ? "§a✔" : "§c✘", lx + 3, ry + 5, 0xFFFFFFFF, false);
            // A keybind of -1 means none is set, so no key name is shown; a key without a printable
            // name shows its code, as on the keybind button.
            String kb = b.keybind != -1
                    ? " §7[" + Objects.requireNonNullElse(GLFW.glfwGetKeyName(b.keybind, 0), "Key " + b.keybind) + "]" : "";
            // The row text is trimmed to the list width minus the marker column so it never
            // overflows the panel.
            String display = field_22793.method_27523(
                    "§f" + b.label + " §8→ §7" + b.command + kb, lw - 20);
            ctx.method_51433(field_22793, display, lx + 18, ry + 5,
                    sel ? 0xFFFFFFFF : 0xFFBBBBCC, false);
        }

        final int rx = this.field_22789 / 2 + 5;
        ctx.method_51433(field_22793, "§7Label:",             rx,  40, 0xFFAAAAAA, false);
        ctx.method_51433(field_22793, "§7Command / message:", rx,  80, 0xFFAAAAAA, false);
        ctx.method_51433(field_22793, "§7Keybind:",           rx, 110, 0xFFAAAAAA, false);
        ctx.method_51433(field_22793,
                "§7Variables: §e{name} §7and §e{world}",      rx, 160, 0xFFAAAAAA, false);
    }

    private void renderDetectionTab(final class_332 ctx) {
        ctx.method_51433(field_22793,
                "§7Welcome regex (group 1 = player name):", 10,  40, 0xFFAAAAAA, false);
        ctx.method_51433(field_22793,
                "§7Example: §e(?i)WELCOME ([A-Za-z0-9_]+) TO MYSTICMC",
                10, 50, 0xFF666688, false);
        ctx.method_51433(field_22793,
                "§7DM message regex (group 1 = sender, group 2 = target):", 10, 90, 0xFFAAAAAA, false);
        ctx.method_51433(field_22793,
                "§7Last detected target: §e" + ChatState.getCurrentTarget(), 10, 135, 0xFFAAAAAA, false);
    }

    private void renderWorldsTab(final class_332 ctx, final int mx, final int my) {
        ctx.method_51433(field_22793,
                "§7Worlds (label shown on button, world used in commands):", 10, 40, 0xFFAAAAAA, false);
        final int ly = 52;
        for (int i = 0; i < workingWorlds.size(); i++) {
            final MysticWorld w = workingWorlds.get(i);
            // The highlight comes from the config's selected index, not from a working copy.
            final boolean sel = i == cfg.selectedWorldIndex;
            ctx.method_25294(10, ly + i * 16, this.field_22789 - 10, ly + i * 16 + 14,
                    sel ? 0xFF1A3A1A : 0x33FFFFFF);
            ctx.method_51433(field_22793,
                    (sel ? "§a▶ " : "   ") + "§f" + w.label + " §7(" + w.world + ")",
                    14, ly + i * 16 + 3, 0xFFEEEEFF, false);
            // The hover zone is the same 20 px strip at the right edge that method_25402 treats as
            // the delete button.
            final boolean delHov = mx >= this.field_22789 - 30 && mx <= this.field_22789 - 10
                    && my >= ly + i * 16 && my <= ly + i * 16 + 14;
            ctx.method_51433(field_22793,
                    delHov ? "§c✖" : "§7✖", this.field_22789 - 24, ly + i * 16 + 3, 0xFFFF4444, false);
        }
        // labels for the two input fields — sit directly above them
        ctx.method_51433(field_22793, "§7Label:",      10,                        this.field_22790 - 65, 0xFFAAAAAA, false);
        ctx.method_51433(field_22793, "§7World name:", this.field_22789 / 2 + 5,  this.field_22790 - 65, 0xFFAAAAAA, false);
    }

    // mouse

    @Override
    public boolean method_25402(final double mx, final double my, final int button) {
        // Hit-tests the macro list using the same geometry as renderMacrosTab.
        if (tab == 0) {
            final int lx = 5, ly = 40, lw = this.field_22789 / 2 - 10;
            if (mx >= lx && mx <= lx + lw && my >= ly && my <= ly + VISIBLE * ROW_H) {
                // For example, a click at y 75 gives (75 - 40) / 18 = 1, so row 1, which with
                // scrollOffset 3 selects index 4.
                final int row = (int) ((my - ly) / ROW_H);
                final int idx = row + scrollOffset;
                if (idx < workingButtons.size()) {
                    // A click on the marker column toggles enabled without rebuilding, so the edit
                    // fields and selection stay as they are.
                    if (mx <= lx + 18) {
                        workingButtons.get(idx).enabled = !workingButtons.get(idx).enabled;
                    } else {
                        flushFields();
                        selectedIndex = idx;
                        rebuildScreen();
                    }
                    return true;
                }
            }
        } else if (tab == 2) {
            final int ly = 52;
            for (int i = 0; i < workingWorlds.size(); i++) {
                // The delete strip is checked before the row body for each row, so a click there
                // removes the world rather than selecting it.
                if (mx >= this.field_22789 - 30 && mx <= this.field_22789 - 10
                        && my >= ly + i * 16 && my <= ly + i * 16 + 14) {
                    workingWorlds.remove(i);
                    // Removing a world above the selected one keeps the same world selected.
                    if (i < cfg.selectedWorldIndex) cfg.selectedWorldIndex--;
                    return true;
                }
                // click row to select as active world
                if (mx >= 10 && mx < this.field_22789 - 30
                        && my >= ly + i * 16 && my <= ly + i * 16 + 14) {
                    // The active world index is set on the config directly, so it changes even if
                    // the screen is later cancelled.
                    cfg.selectedWorldIndex = i;
                    return true;
                }
            }
        }
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25401(final double mx, final double my, final double h, final double v) {
        // Scrolling is handled only over the left half, where the macro list is drawn.
        if (tab == 0 && mx >= 5 && mx <= this.field_22789 / 2 - 5) {
            // The offset moves against the wheel and is clamped; with 14 macros the maximum is 4,
            // so offset 3 scrolled down twice stops at 4.
            scrollOffset = Math.max(0, Math.min(
                    scrollOffset - (int) v,
                    Math.max(0, workingButtons.size() - VISIBLE)
            ));
            return true;
        }
        return super.method_25401(mx, my, h, v);
    }

    // data helpers

    private void refreshFields() {
        // Does nothing outside the Macros tab or with no macros, and pulls an out-of-range
        // selection back to the last macro before reading it.
        if (tab != 0 || workingButtons.isEmpty()) return;
        if (selectedIndex >= workingButtons.size()) selectedIndex = workingButtons.size() - 1;
        final MacroButton sel = workingButtons.get(selectedIndex);
        if (labelField   != null) labelField.method_1852(sel.label);
        if (commandField != null) commandField.method_1852(sel.command);
    }

    private void flushFields() {
        // Writes the trimmed field text into the selected macro; the guards stop it touching a
        // missing macro or running on another tab.
        if (tab != 0 || workingButtons.isEmpty() || selectedIndex >= workingButtons.size()) return;
        final MacroButton sel = workingButtons.get(selectedIndex);
        if (labelField   != null) sel.label   = labelField.method_1882().trim();
        if (commandField != null) sel.command = commandField.method_1882().trim();
    }

    private void addButton() {
        flushFields();
        // A new macro gets a default label and message, is selected, and the list scrolls to its
        // end so it is visible; with 12 macros the offset becomes 2.
        workingButtons.add(new MacroButton("New", "Hello {name}!", true));
        selectedIndex = workingButtons.size() - 1;
        scrollOffset  = Math.max(0, workingButtons.size() - VISIBLE);
        rebuildScreen();
    }

    private void deleteSelected() {
        if (workingButtons.isEmpty()) return;
        // No flush is needed because the edited macro is the one removed; deleting index 2 of 3
        // leaves selection at index 1.
        workingButtons.remove(selectedIndex);
        if (selectedIndex >= workingButtons.size()) {
            selectedIndex = Math.max(0, workingButtons.size() - 1);
        }
        rebuildScreen();
    }

    private void moveSelected(final int dir) {
        flushFields();
        // Swaps the selected macro with its neighbour; a move past either end is ignored.
        final int t = selectedIndex + dir;
        if (t < 0 || t >= workingButtons.size()) return;
        final MacroButton tmp = workingButtons.get(selectedIndex);
        workingButtons.set(selectedIndex, workingButtons.get(t));
        workingButtons.set(t, tmp);
        // No rebuild is needed since the fields still show the same macro, which the selection now
        // follows.
        selectedIndex = t;
    }

    private String keybindLabel() {
        // Shows "Set keybind" when no macro is selected or its keybind is -1.
        if (workingButtons.isEmpty() || selectedIndex >= workingButtons.size()) return "Set keybind";
        final int kc = workingButtons.get(selectedIndex).keybind;
        if (kc == -1) return "Set keybind";
        final String name = GLFW.glfwGetKeyName(kc, 0);
        // GLFW returns no name for keys without a printable character, so those fall back to "Key
        // " plus the code.
        return "Keybind: " + (name != null ? name.toUpperCase() : "Key " + kc);
    }

    private void save() {
        flushFields();
        // The config lists are cleared and refilled in place rather than replaced, so the same
        // list objects stay in the config.
        cfg.buttons.clear();
        cfg.buttons.addAll(workingButtons);
        cfg.worlds.clear();
        cfg.worlds.addAll(workingWorlds);
        // The pattern fields exist once the Detection tab has been shown and keep their text when
        // another tab is, so pattern edits are saved from any tab.
        if (patternField   != null) cfg.welcomePattern   = patternField.method_1882().trim();
        if (dmPatternField != null) cfg.dmInboundPattern = dmPatternField.method_1882().trim();
        // Persists the config, then invalidates the HUD, then returns to the parent screen.
        cfg.save();
        MysticHud.invalidate();
        method_25419();
    }

    @Override
    public void method_25419() {
        assert this.field_22787 != null;
        // Both Cancel and the Save path end here, handing control back to the screen this one was
        // opened from.
        this.field_22787.method_1507(parent);
    }
}
