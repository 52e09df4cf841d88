/*
 * Draws a client-side chat helper panel and turns mouse input on it into chat actions. render lays
 * out a drag strip, world selector, target box, DM toggle and one row per enabled macro button
 * from top to bottom, storing each rectangle in static fields. onClick, onDrag and onRelease then
 * hit-test against the rectangles from the most recent render, so a render must run before clicks
 * can land. Panel position, width, DM mode and selected world live in the shared MysticConfig
 * instance. Target, DM target, recent joins and the dropdown flag live in ChatState.
 */
package dev.cryo.mysticchat.hud;

import dev.cryo.mysticchat.config.MacroButton;
import dev.cryo.mysticchat.config.MysticConfig;
import dev.cryo.mysticchat.config.MysticWorld;
import dev.cryo.mysticchat.listener.ChatState;
import dev.cryo.mysticchat.listener.JoinEntry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;

/**
 * All state is static, so every caller shares one set of rectangles and one drag or resize in
 * progress.
 */
@Environment(EnvType.CLIENT)
public class MysticHud {

    // ── Colours ───────────────────────────────────────────────────────────
    private static final int COL_BG       = 0xCC1A1A2E;
    /**
     * Colours are packed as 0xAARRGGBB, so the 0xCC prefix gives a partly transparent fill.
     */
    private static final int COL_BG_HOVER = 0xCC2A2A4E;
    private static final int COL_BORDER   = 0xFF444466;
    private static final int COL_BORDER_HI= 0xFF8888FF;
    private static final int COL_TEXT     = 0xFFEEEEFF;
    private static final int COL_DIM      = 0xFFAAAAAA;
    private static final int COL_TARGET_BG= 0xCC0D1B2A;
    private static final int COL_DROPDOWN = 0xEE111128;
    private static final int COL_RESIZE   = 0xFF6666AA;

    // ── Button rects ──────────────────────────────────────────────────────
    private static final List<ButtonRect> macroRects = new ArrayList<>();
    /**
     * Rebuilt on each dropdown render; each rectangle's id is a joined player's name, which
     * onClick copies into ChatState.
     */
    private static final List<ButtonRect> dropdownRects = new ArrayList<>();
    /**
     * Replaced on every render and null until the first one, which is why onClick null-checks each
     * before testing.
     */
    private static ButtonRect dmToggleRect = null;
    private static ButtonRect targetRect   = null;
    private static ButtonRect worldRect    = null;
    private static ButtonRect resizeHandle = null;
    private static ButtonRect dragHandle = null;

    // ── Panel interaction state ───────────────────────────────────────────
    private static boolean dragging  = false;
    private static boolean resizing  = false;
    /**
     * Cursor position minus the stored anchor point at drag start, in pixels, so the anchor keeps
     * the same offset from the cursor while moving.
     */
    private static double dragOffX, dragOffY;
    /**
     * Cursor X and panel width captured when a resize starts; onDrag adds the horizontal movement
     * since then to this width.
     */
    private static double resizeStartX;
    private static int    resizeStartW;

    // Flash state
    private static final long[] flashUntil = new long[64];

    // ── Heights ───────────────────────────────────────────────────────────
    private static final int TARGET_H = 14;
    private static final int DM_H     = 12;
    private static final int WORLD_H  = 12;
    private static final int DRAG_H   = 8;
    private static final int RESIZE_W = 8;
    private static final int GAP      = 2;
    /**
     * Height of one dropdown row and also the vertical step between rows.
     */
    private static final int DROP_ROW = 13;

    // ── Render ────────────────────────────────────────────────────────────
    public static void render(class_332 ctx, int sw, int sh, int mx, int my) {
        // Draws rows top to bottom by advancing curY past each one, and records each row's
        // rectangle for the input handlers. Nothing is drawn or recorded while the panel is
        // hidden.
        MysticConfig cfg = MysticConfig.getInstance();
        if (!cfg.panelVisible) return;

        int bw = cfg.buttonWidth;
        int bh = cfg.buttonHeight;
        int gap = cfg.buttonSpacing;

        // Filtered fresh every frame. fireMacro repeats the same filter, so index i in macroRects
        // maps to the same button as long as the config list is unchanged between frame and click.
        List<MacroButton> enabled = enabledButtons(cfg);

        // Compute panel height
        // drag(10) + world(14) + target(16) + dm(14) + buttons + resize(8)
        int panelH = DRAG_H + GAP + WORLD_H + GAP + TARGET_H + GAP + DM_H + GAP
                + (enabled.size() * (bh + gap)) + RESIZE_W;

        // Top-right anchor, clamped to screen
        int px = (int)(cfg.panelX * sw) - bw; // X is anchored right
        // The header rows take 54 pixels in total; three buttons of height 16 with spacing 2 add
        // 54 and the resize strip 8, giving panelH 116. The stored X is the right edge as a screen
        // fraction: panelX 0.9, screen width 400 and width 100 give px 260. panelY 0.5 on a
        // 300-high screen centres the panel at py 150 - 58 = 92.
        int py = (int)(cfg.panelY * sh) - panelH / 2; // Y is centered
        // The upper bound keeps RESIZE_W pixels free on the right, because the resize handle is
        // drawn just outside the panel at px + bw.
        px = Math.max(0, Math.min(sw - bw - RESIZE_W, px));
        // If the panel is taller than the screen, max(0, ...) wins and the top stays at 0.
        py = Math.max(0, Math.min(sh - panelH, py));

        int curY = py;

        // ── Drag handle ───────────────────────────────────────────────
        dragHandle = new ButtonRect(px, curY, bw, DRAG_H, "drag");
        // An active drag takes colour priority over hover.
        boolean dragHov = hovered(mx, my, dragHandle);
        ctx.method_25294(px, curY, px + bw, curY + DRAG_H,
            dragging ? 0xCC4444AA : dragHov ? 0xCC333366 : 0xCC22224A);
        // Grip dots
        for (int i = 0; i < 5; i++) {
            // Five 2x2 dots spaced 4 pixels apart, covering bw/2 - 8 to bw/2 + 10.
            ctx.method_25294(px + bw/2 - 8 + i*4, curY + 3, px + bw/2 - 6 + i*4, curY + 5, 0xFF666688);
        }
        curY += DRAG_H + GAP;

        // ── World selector ────────────────────────────────────────────
        worldRect = new ButtonRect(px, curY, bw, WORLD_H, "world");
        boolean worldHov = hovered(mx, my, worldRect);
        fillRect(ctx, worldRect, worldHov ? COL_BG_HOVER : COL_BG,
            worldHov ? COL_BORDER_HI : COL_BORDER);
        MysticWorld selWorld = cfg.getSelectedWorld();
        drawTextCentered(ctx, "⟳ " + selWorld.label, worldRect, COL_DIM);
        curY += WORLD_H + GAP;

        // ── Target ────────────────────────────────────────────────────
        targetRect = new ButtonRect(px, curY, bw, TARGET_H, "target");
        boolean targetHov = hovered(mx, my, targetRect);
        fillRect(ctx, targetRect, COL_TARGET_BG,
            targetHov ? COL_BORDER_HI : COL_BORDER);
        // An empty target string is what marks the no-target state. The § codes are Minecraft
        // formatting codes that colour parts of the label.
        String targetLabel = ChatState.getCurrentTarget().isEmpty()
            ? "§7No target"
            : "§f⊙ §e" + ChatState.getCurrentTarget();
        drawTextCentered(ctx, targetLabel, targetRect, COL_TEXT);
        curY += TARGET_H + GAP;

        // ── DM Toggle ─────────────────────────────────────────────────
        dmToggleRect = new ButtonRect(px, curY, bw, DM_H, "dm");
        boolean dmHov = hovered(mx, my, dmToggleRect);
        // A green-tinted background marks DM mode as on.
        int dmBg = cfg.dmMode ? 0xCC0D2D1A : COL_BG;
        fillRect(ctx, dmToggleRect, dmBg, dmHov ? COL_BORDER_HI : COL_BORDER);
        String dmLabel = cfg.dmMode
            ? "§aDM: " + (ChatState.getDmTarget().isEmpty() ? "§7none" : "§f" + ChatState.getDmTarget())
            : "§cDM off";
        drawTextCentered(ctx, dmLabel, dmToggleRect, COL_TEXT);
        curY += DM_H + GAP;

        // ── Macro buttons ─────────────────────────────────────────────
        macroRects.clear();
        for (int i = 0; i < enabled.size(); i++) {
            MacroButton btn = enabled.get(i);
            ButtonRect r = new ButtonRect(px, curY, bw, bh, btn.label);
            macroRects.add(r);
            // A green fill shows for 200 ms after fireMacro stamps this index.
            boolean flash = System.currentTimeMillis() < safeFlash(i);
            boolean hov   = hovered(mx, my, r);
            fillRect(ctx, r, flash ? 0xCC226622 : hov ? COL_BG_HOVER : COL_BG,
                hov ? COL_BORDER_HI : COL_BORDER);
            drawTextCentered(ctx, btn.label, r, COL_TEXT);
            curY += bh + gap;
        }

        // ── Resize handle ─────────────────────────────────────────────
        resizeHandle = new ButtonRect(px + bw, py + panelH - RESIZE_W, RESIZE_W, RESIZE_W, "resize");
        // Stays highlighted during a resize even after the cursor leaves the handle.
        boolean resHov = hovered(mx, my, resizeHandle) || resizing;
        ctx.method_25294(resizeHandle.x, resizeHandle.y,
            resizeHandle.x + RESIZE_W, resizeHandle.y + RESIZE_W,
            resHov ? COL_BORDER_HI : COL_RESIZE);
        ctx.method_51433(class_310.method_1551().field_1772, "↔", resizeHandle.x, resizeHandle.y, 0xFFFFFFFF, false);

        // ── DM indicator (above hotbar) ───────────────────────────────
        if (cfg.dmMode && !ChatState.getDmTarget().isEmpty()) {
            // The indicator sits at a fixed 26 pixels above the screen bottom, independent of the
            // panel position, and appears only when DM mode has a DM target.
            class_310 mc = class_310.method_1551();
            class_2561 ind = class_2561.method_43470("§a⟶ DM: §e" + ChatState.getDmTarget());
            int iw = mc.field_1772.method_27525(ind);
            int iy = sh - 26;
            ctx.method_25294(1, iy - 1, iw + 4, iy + mc.field_1772.field_2000 + 1, 0xAA000000);
            ctx.method_51439(mc.field_1772, ind, 2, iy, 0xFFFFFFFF, false);
        }

        // ── Dropdown ──────────────────────────────────────────────────
        if (ChatState.dropdownOpen) {
            // Drawn last so it paints over the panel, using the target box's rectangle from this
            // frame as its anchor.
            renderDropdown(ctx, targetRect, mx, my);
        }
    }

    /**
     * Stacks rows upward, ending just above the anchor. With 3 joins and anchor.y 80, dy is 80 -
     * 39 - 2 = 39, so the rows start at 39, 52 and 65, and the backing rectangle spans 38 to 78.
     * An empty list still reserves one row.
     */
    private static void renderDropdown(class_332 ctx, ButtonRect anchor, int mx, int my) {
        List<JoinEntry> joins = ChatState.getRecentJoins();
        dropdownRects.clear();

        int dy = anchor.y - Math.max(1, joins.size()) * DROP_ROW - 2;
        ctx.method_25294(anchor.x - 1, dy - 1, anchor.x + anchor.w + 1, anchor.y - 2, 0xFF222240);

        // The placeholder row is not added to dropdownRects, so clicking it only closes the
        // dropdown.
        if (joins.isEmpty()) {
            ctx.method_25294(anchor.x, dy, anchor.x + anchor.w, dy + DROP_ROW, COL_DROPDOWN);
            drawTextCentered(ctx, "§7No recent players",
                new ButtonRect(anchor.x, dy, anchor.w, DROP_ROW, ""), COL_DIM);
            return;
        }

        for (int i = 0; i < joins.size(); i++) {
            JoinEntry je = joins.get(i);
            int rowY = dy + i * DROP_ROW;
            ButtonRect r = new ButtonRect(anchor.x, rowY, anchor.w, DROP_ROW, je.name);
            dropdownRects.add(r);
            boolean hov = hovered(mx, my, r);
            // The name comparison ignores case.
            boolean cur = je.name.equalsIgnoreCase(ChatState.getCurrentTarget());

            ctx.method_25294(r.x, r.y, r.x + r.w, r.y + r.h,
                cur ? 0xCC1A3A1A : hov ? 0xCC2A2A50 : COL_DROPDOWN);

            // 45 seconds shows as "45s" and 125 seconds as "2m", since integer division truncates.
            long secs = (System.currentTimeMillis() - je.timestamp) / 1000;
            String time = secs < 60 ? secs + "s" : (secs/60) + "m";
            ctx.method_51433(class_310.method_1551().field_1772,
                (cur ? "§a✔ " : "  ") + "§f" + je.name + " §7(" + time + ")",
                r.x + 3, r.y + 2, COL_TEXT, false);
        }
    }

    // ── Input handling ────────────────────────────────────────────────────

    public static boolean onClick(double mx, double my) {
        // Checks controls in a fixed priority: an open dropdown, then resize, drag, target, DM
        // toggle, world and macros. The first hit handles the click, and true means the click was
        // consumed.
        MysticConfig cfg = MysticConfig.getInstance();

        // An open dropdown takes every click. A row hit sets that player as both current and DM
        // target, and any other click just closes it and returns false.
        if (ChatState.dropdownOpen) {
            for (ButtonRect r : dropdownRects) {
                if (hit(mx, my, r)) {
                    ChatState.setCurrentTarget(r.id);
                    ChatState.setDmTarget(r.id);
                    ChatState.dropdownOpen = false;
                    return true;
                }
            }
            ChatState.dropdownOpen = false;
            return false;
        }

        // Resize handle drag
        if (resizeHandle != null && hit(mx, my, resizeHandle)) {
            // Only records the start point; the width changes in onDrag and is saved in onRelease.
            resizing      = true;
            resizeStartX  = mx;
            resizeStartW  = cfg.buttonWidth;
            return true;
        }

        // Drag handle
        if (dragHandle != null && hit(mx, my, dragHandle)) {
            dragging   = true;
            // Offsets are taken from the stored anchor (right edge, vertical centre) scaled to the
            // current screen size.
            int sw = class_310.method_1551().method_22683().method_4486();
            int sh = class_310.method_1551().method_22683().method_4502();
            dragOffX   = mx - cfg.panelX * sw;
            dragOffY   = my - cfg.panelY * sh;
            return true;
        }

        if (targetRect != null && hit(mx, my, targetRect)) {
            ChatState.dropdownOpen = !ChatState.dropdownOpen;
            return true;
        }

        if (dmToggleRect != null && hit(mx, my, dmToggleRect)) {
            // Saved immediately, unlike drag and resize, which save on release.
            cfg.dmMode = !cfg.dmMode;
            cfg.save();
            return true;
        }

        if (worldRect != null && hit(mx, my, worldRect) && !cfg.worlds.isEmpty()) {
            // Cycles through the worlds and wraps around, so with 2 worlds index 1 becomes 0. The
            // isEmpty check above prevents a modulo by zero.
            cfg.selectedWorldIndex = (cfg.selectedWorldIndex + 1) % cfg.worlds.size();
            cfg.save();
            return true;
        }

        for (int i = 0; i < macroRects.size(); i++) {
            if (hit(mx, my, macroRects.get(i))) {
                // The index i matches the position in the enabled list that render used to build
                // macroRects.
                fireMacro(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Applies movement to whichever gesture onClick started and returns false when neither is
     * active. Changes go straight into the config but are not saved here.
     */
    public static boolean onDrag(double mx, double my) {
        MysticConfig cfg = MysticConfig.getInstance();
        if (dragging) {
            int sw = class_310.method_1551().method_22683().method_4486();
            int sh = class_310.method_1551().method_22683().method_4502();
            // Inverts the offset stored in onClick, turning the cursor position back into a
            // fraction of the screen.
            cfg.panelX = (float)((mx - dragOffX) / sw);
            cfg.panelY = (float)((my - dragOffY) / sh);
            // Clamp to stay on screen
            cfg.panelX = Math.max(0.01f, Math.min(0.99f, cfg.panelX));
            cfg.panelY = Math.max(0.01f, Math.min(0.99f, cfg.panelY));
            return true;
        }
        if (resizing) {
            // Handle is on right edge; dragging right increases width
            int delta = (int)(mx - resizeStartX);
            // A start width of 100 dragged 30 pixels right gives 130. The result is always kept
            // within 60 to 300.
            cfg.buttonWidth = Math.max(60, Math.min(300, resizeStartW + delta));
            return true;
        }
        return false;
    }

    /**
     * Saves once per gesture, and only if a drag or resize was active, then clears both flags.
     */
    public static void onRelease() {
        if (dragging || resizing) {
            MysticConfig.getInstance().save();
        }
        dragging  = false;
        resizing  = false;
    }

    /**
     * Rebuilds the enabled list so the clicked index is looked up against current config, and an
     * index that no longer exists does nothing.
     */
    private static void fireMacro(int index) {
        MysticConfig cfg = MysticConfig.getInstance();
        List<MacroButton> enabled = enabledButtons(cfg);
        if (index >= enabled.size()) return;

        MacroButton btn = enabled.get(index);
        String resolved = btn.resolve(ChatState.getCurrentTarget(), cfg.getSelectedWorld().world);
        // Only the first 64 buttons can flash, because flashUntil has 64 slots.
        if (index < flashUntil.length) {
            flashUntil[index] = System.currentTimeMillis() + 200L;
        }
        sendOrFill(resolved);
    }

    /**
     * Resolves and sends a given button without any flash or index lookup.
     */
    public static void fireMacroByConfig(MacroButton btn) {
        MysticConfig cfg = MysticConfig.getInstance();
        String resolved = btn.resolve(ChatState.getCurrentTarget(), cfg.getSelectedWorld().world);
        sendOrFill(resolved);
    }

    /**
     * Text starting with "/" goes to method_45730 with the slash removed; anything else goes to
     * method_45729.
     */
    private static void sendOrFill(String text) {
        class_310 mc = class_310.method_1551();
        // With a chat screen open, the text is placed in its input field rather than sent.
        if (mc.field_1755 instanceof class_408 chatScreen) {
            fillChatInput(chatScreen, text);
        } else {
            // Without a player, the text is dropped silently.
            if (mc.field_1724 == null) return;
            if (text.startsWith("/")) {
                mc.field_1724.field_3944.method_45730(text.substring(1));
            } else {
                mc.field_1724.field_3944.method_45729(text);
            }
        }
    }

    /**
     * Uses reflection to find the first declared field of a class_342 type on the screen's runtime
     * class, sets its text and calls method_1872(false).
     */
    public static void fillChatInput(class_408 screen, String text) {
        try {
            for (Field f : screen.getClass().getDeclaredFields()) {
                if (class_342.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    class_342 w = (class_342) f.get(screen);
                    w.method_1852(text);
                    w.method_1872(false);
                    return;
                }
            }
            // Searches only one superclass level if the runtime class itself has no such field.
            for (Field f : screen.getClass().getSuperclass().getDeclaredFields()) {
                if (class_342.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    class_342 w = (class_342) f.get(screen);
                    w.method_1852(text);
                    w.method_1872(false);
                    return;
                }
            }
        } catch (Exception ignored) {}
        // Reached when no matching field exists or reflection throws; the text is then sent the
        // same way sendOrFill does.
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        if (text.startsWith("/")) {
            mc.field_1724.field_3944.method_45730(text.substring(1));
        } else {
            mc.field_1724.field_3944.method_45729(text);
        }
    }

    /**
     * Clears the macro and dropdown hit lists and ends any drag or resize without saving. The
     * fixed control rectangles stay until the next render.
     */
    public static void invalidate() {
        macroRects.clear();
        dropdownRects.clear();
        dragging = false;
        resizing = false;
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private static List<MacroButton> enabledButtons(MysticConfig cfg) {
        // A null list gives an empty result. Null or disabled entries are skipped and config order
        // is kept.
        List<MacroButton> out = new ArrayList<>();
        if (cfg.buttons == null) return out;
        for (MacroButton b : cfg.buttons) {
            if (b != null && b.enabled) out.add(b);
        }
        return out;
    }

    /**
     * Draws a one-pixel border over the filled background, in the order top, bottom, left, right.
     */
    private static void fillRect(class_332 ctx, ButtonRect r, int bg, int border) {
        ctx.method_25294(r.x, r.y, r.x + r.w, r.y + r.h, bg);
        ctx.method_25294(r.x, r.y,             r.x + r.w, r.y + 1,     border);
        ctx.method_25294(r.x, r.y + r.h - 1,   r.x + r.w, r.y + r.h,   border);
        ctx.method_25294(r.x, r.y,             r.x + 1,   r.y + r.h,   border);
        ctx.method_25294(r.x + r.w - 1,  r.y,  r.x + r.w, r.y + r.h,   border);
    }

    private static void drawTextCentered(class_332 ctx, String text, ButtonRect r, int colour) {
        class_310 mc = class_310.method_1551();
        class_2561 t = class_2561.method_43470(text);
        int tw = mc.field_1772.method_27525(t);
        // A width of 100 with text width 40 places the text at r.x + 30. Vertical centring uses
        // the font's field_2000 value plus one pixel.
        int tx = r.x + (r.w - tw) / 2;
        int ty = r.y + (r.h - mc.field_1772.field_2000) / 2 + 1;
        ctx.method_51439(mc.field_1772, t, tx, ty, colour, false);
    }

    /**
     * Edges are inclusive on all four sides, so a rectangle at x 10 with width 100 matches x from
     * 10 to 110.
     */
    private static boolean hovered(int mx, int my, ButtonRect r) {
        return mx >= r.x && mx <= r.x + r.w && my >= r.y && my <= r.y + r.h;
    }

    /**
     * The same test as hovered, but with the double coordinates that mouse events supply.
     */
    private static boolean hit(double mx, double my, ButtonRect r) {
        return mx >= r.x && mx <= r.x + r.w && my >= r.y && my <= r.y + r.h;
    }

    /**
     * Indexes beyond the array report 0, so those buttons never flash.
     */
    private static long safeFlash(int i) {
        return i < flashUntil.length ? flashUntil[i] : 0L;
    }

    /**
     * id holds a role name for fixed controls, a label for macros or a player name for dropdown
     * rows. Only dropdown ids are read back.
     */
    @Environment(EnvType.CLIENT)
    public record ButtonRect(int x, int y, int w, int h, String id) {}
}
