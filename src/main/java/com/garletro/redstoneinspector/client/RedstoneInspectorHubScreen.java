package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.permissions.Permissions;
import org.lwjgl.glfw.GLFW;

/**
 * Hub screen listing every {@value MOD_KEY_PREFIX} {@link KeyMapping}. Section
 * ordering, audience and side tags come from {@link HubOrdering}; this screen
 * renders the rows and handles rebinding, toggles, tabs and scrolling.
 */
public class RedstoneInspectorHubScreen extends Screen {
    /**
     * Same value as MAPPING_PREFIX; rows kept by this filter rely on it for their label and icon
     * suffix.
     */
    private static final String MOD_KEY_PREFIX = "key.redstone_inspector.";

    private static final int ROW_TOP = 48;
    private static final int TAB_STRIP_Y = 26;
    private static final int TAB_W = 70;
    private static final int TAB_H = 18;
    private static final int TAB_GAP = 4;
    private static final int ROW_H = 22;
    private static final int ICON_SIZE = 16;
    private static final int PANEL_W = 320;
    private static final int KEY_BTN_W = 80;
    private static final int TOGGLE_BTN_W = 44;
    /** Actionable mapping prefix stripped to get the per-row key. */
    private static final String MAPPING_PREFIX = "key.redstone_inspector.";

    /** Resolves the per-row icon name. Defaults to the per-row key; some mappings alias
     *  to a shared icon file (e.g. inv_row_cycle and inv_row_swap both use the
     *  inv_row icon). */
    private static String iconFor(String mappingName) {
        String suffix = stripPrefix(mappingName);
        if (suffix == null) return null;
        String alias = ICON_ALIAS.get(suffix);
        return alias != null ? alias : suffix;
    }

    /** Per-row icon-name aliases. Keys and values are mapping-name suffixes. Rows
     *  without an entry use their own suffix as the icon name. */
    private static final Map<String, String> ICON_ALIAS = Map.of(
        "inv_row_cycle",     "inv_row",
        "inv_row_swap",      "inv_row",
        "signal_tag_edit",   "signal_tag",
        "xray_mode_cycle",   "xray_mode_cycle",
        "hub_open",          "hub_open"
    );

    /** Per-row label = mapping-name suffix -> localized via
     *  {@code redstone_inspector.hub.label.<suffix>}. Most rows use the same suffix
     *  they're keyed by; overrides map a suffix to a shorter label key. */
    private static String hubLabelKey(String mappingName) {
        String suffix = stripPrefix(mappingName);
        // A name without the prefix is used as the translation key itself.
        if (suffix == null) return mappingName;
        String alias = LABEL_ALIAS.get(suffix);
        return "redstone_inspector.hub.label." + (alias != null ? alias : suffix);
    }

    private static final Map<String, String> LABEL_ALIAS = Map.of(
        "xray_toggle",   "xray",
        "xray_ghost",    "ghost",
        "xray_mode_cycle","mode",
        "xray_interact", "interact",
        "regions_toggle","regions_toggle",
        "regions_list",  "regions_list",
        "hub_open",      "hub"
    );

    private static String stripPrefix(String mappingName) {
        // Names outside the mod prefix give null, which callers treat as "no icon" or "use the raw
        // name".
        if (!mappingName.startsWith(MAPPING_PREFIX)) return null;
        return mappingName.substring(MAPPING_PREFIX.length());
    }

    /** Cache of which hub row icons exist in the loaded resources, so the per-frame
     *  render loop only touches a HashMap instead of querying the resource manager. */
    private static final Map<Identifier, Boolean> ICON_EXISTS_CACHE =
        new HashMap<>();
    private static final int COL_GAP = 20;

    private static boolean iconExists(Identifier id) {
        Boolean cached = ICON_EXISTS_CACHE.get(id);
        if (cached != null) return cached;
        // Both present and absent results are cached, so a missing icon costs one resource lookup.
        boolean exists = Minecraft.getInstance().getResourceManager()
            .getResource(id).isPresent();
        ICON_EXISTS_CACHE.put(id, exists);
        return exists;
    }

    /**
     * Holds only the active tab's mappings, in sorted order.
     */
    private final List<KeyMapping> mappings = new ArrayList<>();
    /** Active tab. Persists across hub open/close for the session; falls back to
     *  PLAYER in {@link #init()} when the player is not op. */
    private static HubOrdering.Audience activeTab = HubOrdering.Audience.PLAYER;
    /**
     * When non-null, the next key press or mouse click rebinds this mapping.
     */
    private KeyMapping listeningFor = null;
    /** Two-column flag: set in {@link #layoutWidgets()}. */
    private boolean twoCol = false;
    /** Per-mapping {x, y} of each row in the current layout. Rebuilt on every
     *  {@link #layoutWidgets()} so the tooltip + icon blit can draw at the correct spot. */
    private final Map<KeyMapping, int[]> rowOrigins =
        new HashMap<>();
    /** Section header positions: {x, y, section ordinal}. */
    private final List<int[]> sectionHeaders = new ArrayList<>();
    /** Scroll offset (px) into the row list. 0 = top. Reset on tab switch. */
    private int scrollY = 0;
    /** Maximum legal scrollY; recomputed in {@link #layoutWidgets()}. */
    private int maxScroll = 0;
    /** Top / bottom of the scrollable viewport (between header chrome and footer row). */
    private int viewportTop = ROW_TOP;
    private int viewportBottom = 0;
    /** Scrollbar dimensions. */
    private static final int SCROLLBAR_W = 6;
    private static final int SCROLLBAR_GUTTER = 2;
    /** Drag-state for the right-edge thumb. */
    private boolean draggingScrollbar = false;
    private int dragThumbGrabOffset = 0;

    public RedstoneInspectorHubScreen() {
        super(Component.translatable("redstone_inspector.hub.title"));
    }

    @Override
    protected void init() {
        // Non-ops can't stay on the admin tab.
        if (activeTab == HubOrdering.Audience.ADMIN && !isOp()) {
            activeTab = HubOrdering.Audience.PLAYER;
        }
        mappings.clear();
        // Options can be null very early in client bootstrap (before key mappings are
        // registered); guard so a hub open during that window doesn't NPE.
        Options opts = Minecraft.getInstance().options;
        if (opts != null && opts.keyMappings != null) {
            for (KeyMapping km : opts.keyMappings) {
                if (km == null) continue;
                String name = km.getName();
                if (!name.startsWith(MOD_KEY_PREFIX)) continue;
                // Macro slot and select-grab mappings are not listed in the hub.
                if (name.startsWith(MOD_KEY_PREFIX + "macro_slot_")
                    || name.startsWith(MOD_KEY_PREFIX + "select_grab_")) continue;
                // Only mappings tagged for the active tab's audience are listed, so each tab
                // rebuilds the list in init.
                if (HubOrdering.tagFor(name).audience() != activeTab) continue;
                mappings.add(km);
            }
        }
        // Sort: section first, then order, then name. Drives both the section header
        // anchors and the per-row y-position.
        mappings.sort((a, b) -> {
            HubOrdering.Tag ta = HubOrdering.tagFor(a.getName());
            HubOrdering.Tag tb = HubOrdering.tagFor(b.getName());
            int cs = Integer.compare(ta.section().ordinal(), tb.section().ordinal());
            if (cs != 0) return cs;
            int co = Integer.compare(ta.order(), tb.order());
            if (co != 0) return co;
            // Name as the last tie-break gives a stable order when two mappings share section and
            // order.
            return a.getName().compareTo(b.getName());
        });
        layoutWidgets();
    }

    /** Re-emit the per-row Set-key / Toggle / Section-header layout. Called from
     *  {@link #init()} on first open or tab switch, and from handlers that need
     *  to re-render rows (after a rebind, a toggle flip or a scroll). */
    private void layoutWidgets() {
        clearWidgets();
        rowOrigins.clear();
        sectionHeaders.clear();
        addTabButtons();
        // 684 is two 320px panels plus the 20px gap (660) with 12px to spare on each side.
        final int twoColMinWidth = 684;
        twoCol = width >= twoColMinWidth;
        final int colGap = COL_GAP;
        final int twoColTotalW = PANEL_W * 2 + colGap;
        int leftRowX, rightRowX;
        if (twoCol) {
            // At width 800 the columns start at x 70 and 410.
            leftRowX = (width - twoColTotalW) / 2;
            rightRowX = leftRowX + PANEL_W + colGap;
        } else {
            leftRowX = width / 2 - PANEL_W / 2;
            rightRowX = leftRowX;
        }
        // Build flat slot list of section headers + rows so the per-column math is
        // uniform (headers occupy a row height too).
        List<Object> slots = new ArrayList<>();
        HubOrdering.Section curSection = null;
        for (KeyMapping km : mappings) {
            HubOrdering.Section s = HubOrdering.tagFor(km.getName()).section();
            // A header is emitted whenever the section changes. This needs the sort in init to
            // keep each section contiguous, or a section would get repeated headers.
            if (s != curSection) {
                slots.add(s);
                curSection = s;
            }
            slots.add(km);
        }
        int cols = twoCol ? 2 : 1;
        // Ceiling division, so the left column takes the extra slot. For example, 7 slots in 2
        // columns gives 4 and 3.
        int rowsPerCol = (slots.size() + cols - 1) / cols;
        // Footer row sits 28px above the bottom edge; the viewport ends 4px above it.
        int closeBtnY = height - 28;
        viewportTop = ROW_TOP;
        viewportBottom = closeBtnY - 4;
        int viewportH = Math.max(0, viewportBottom - viewportTop);
        // Height of the tallest column only; the second column never holds more than rowsPerCol
        // slots.
        int contentH = rowsPerCol * ROW_H;
        // With 15 slots per column (330px) and a 250px viewport, maxScroll is 80.
        maxScroll = Math.max(0, contentH - viewportH);
        // Re-clamp because a resize or a shorter tab can shrink maxScroll below the kept offset.
        if (scrollY < 0) scrollY = 0;
        if (scrollY > maxScroll) scrollY = maxScroll;
        for (int i = 0; i < slots.size(); i++) {
            Object slot = slots.get(i);
            // Slots fill column-major: the first rowsPerCol slots go left, the rest go right.
            int col = (cols == 2) ? (i / rowsPerCol) : 0;
            int rowInCol = (cols == 2) ? (i % rowsPerCol) : i;
            int rowX = (col == 0) ? leftRowX : rightRowX;
            // Rows scroll by shifting y; anything pushed outside the viewport is clipped by the
            // scissor in render.
            int y = viewportTop + rowInCol * ROW_H - scrollY;
            if (slot instanceof HubOrdering.Section sec) {
                sectionHeaders.add(new int[] {rowX, y, sec.ordinal()});
                continue;
            }
            KeyMapping mapping = (KeyMapping) slot;
            rowOrigins.put(mapping, new int[] {rowX, y});
            // Skip widget creation for rows whose Y is fully outside the visible viewport, or that
            // run past its bottom; off-screen buttons would still register clicks via vanilla's
            // hit-test, and the footer buttons below would lose theirs.
            if (y + ROW_H <= viewportTop || y + ROW_H > viewportBottom) continue;
            int keyBtnX = rowX + PANEL_W - KEY_BTN_W;
            int toggleBtnX = keyBtnX - TOGGLE_BTN_W - 4;
            Button keyBtn = Button.builder(keyButtonLabel(mapping), b -> {
                    // The rebuild swaps this button's label to the listening prompt; input then
                    // goes to keyPressed or mouseClicked.
                    listeningFor = mapping;
                    layoutWidgets();
                })
                .bounds(keyBtnX, y + 1, KEY_BTN_W, 20)
                .build();
            addRenderableWidget(keyBtn);
            HubToggleRegistry.Spec spec = HubToggleRegistry.get(mapping.getName());
            if (spec != null) {
                // The label reflects the toggle state at layout time, hence the rebuild after each
                // click.
                Component lbl = spec.isOn().getAsBoolean()
                    ? Component.translatable("redstone_inspector.hub.toggle_on")
                    : Component.translatable("redstone_inspector.hub.toggle_off");
                Button toggleBtn = Button.builder(lbl, b -> {
                        spec.click().run();
                        layoutWidgets();
                    })
                    .bounds(toggleBtnX, y + 1, TOGGLE_BTN_W, 20)
                    .build();
                toggleBtn.active = spec.canClick().getAsBoolean();
                addRenderableWidget(toggleBtn);
            }
        }
        // Footer row: each button opens a dedicated full-screen panel, plus Close.
        // Centred at the bottom of the screen.
        int btnW = 76, gap = 6;
        int btnCount = 5;
        // Five 76px buttons and four 6px gaps make a 404px footer.
        int rowW = btnW * btnCount + gap * (btnCount - 1);
        int rowX = width / 2 - rowW / 2;
        int col = 0;
        addRenderableWidget(Button.builder(Component.translatable("redstone_inspector.hub.open_settings"),
                b -> { if (minecraft != null) minecraft.setScreen(new ClientSettingsScreen()); })
            .bounds(rowX + (btnW + gap) * col++, closeBtnY, btnW, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("redstone_inspector.hub.open_macros"),
                b -> { if (minecraft != null) minecraft.setScreen(new MacrosScreen()); })
            .bounds(rowX + (btnW + gap) * col++, closeBtnY, btnW, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("redstone_inspector.hub.open_bookmarks"),
                b -> { if (minecraft != null) minecraft.setScreen(new BookmarksScreen()); })
            .bounds(rowX + (btnW + gap) * col++, closeBtnY, btnW, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("redstone_inspector.hub.open_cmdhist"),
                b -> { if (minecraft != null) minecraft.setScreen(new CommandHistoryScreen()); })
            .bounds(rowX + (btnW + gap) * col++, closeBtnY, btnW, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("redstone_inspector.hub.close"),
                b -> onClose())
            .bounds(rowX + (btnW + gap) * col, closeBtnY, btnW, 20).build());
    }

    /** True iff the local player has gamemaster command permission. */
    private static boolean isOp() {
        Minecraft mc = Minecraft.getInstance();
        // With no player loaded this is false, so the admin tab shows as locked.
        return mc.player != null && mc.player.permissions().hasPermission(
            Permissions.COMMANDS_GAMEMASTER);
    }

    /** Switch active tab, reset scroll, and rebuild rows. */
    private void selectTab(HubOrdering.Audience tab) {
        // Re-selecting the current tab keeps the scroll position and skips the rebuild.
        if (activeTab == tab) return;
        activeTab = tab;
        scrollY = 0;
        // init rather than layoutWidgets, because the mapping list depends on activeTab.
        init();
    }

    /** Place the Player + Admin tab buttons just under the title. Active tab is disabled
     *  (greyed). Admin tab is disabled for non-ops. */
    private void addTabButtons() {
        final int tabW = TAB_W, tabH = TAB_H, gap = TAB_GAP;
        int totalW = tabW * 2 + gap;
        int startX = width / 2 - totalW / 2;
        Button playerTab = Button.builder(
            Component.translatable("redstone_inspector.hub.tab.player"),
            b -> selectTab(HubOrdering.Audience.PLAYER))
            .bounds(startX, TAB_STRIP_Y, tabW, tabH)
            .build();
        // The active tab's button is disabled, so clicking it never reaches selectTab.
        playerTab.active = activeTab != HubOrdering.Audience.PLAYER;
        addRenderableWidget(playerTab);
        boolean adminAllowed = isOp();
        Component adminLabel = adminAllowed
            ? Component.translatable("redstone_inspector.hub.tab.admin")
            : Component.translatable("redstone_inspector.hub.tab.admin_locked");
        Button adminTab = Button.builder(
            adminLabel,
            b -> selectTab(HubOrdering.Audience.ADMIN))
            .bounds(startX + tabW + gap, TAB_STRIP_Y, tabW, tabH)
            .build();
        adminTab.active = adminAllowed && activeTab != HubOrdering.Audience.ADMIN;
        addRenderableWidget(adminTab);
    }

    /** Button label: shows currently-bound key, or "Press a key..." while listening. The
     *  bound-key portion uses the KeyMapping's own translated name (matches Minecraft's
     *  keybind picker); modifiers are prepended because Minecraft's getTranslatedKeyMessage
     *  drops them but we already persist them as a separate bitmask. */
    private Component keyButtonLabel(KeyMapping km) {
        // Identity compare: only the row being rebound shows the prompt.
        if (listeningFor == km) {
            return Component.translatable("redstone_inspector.hub.listening")
                .copy().withStyle(ChatFormatting.YELLOW);
        }
        if (km.isUnbound()) {
            return Component.translatable("redstone_inspector.hub.unbound")
                .copy().withStyle(ChatFormatting.GRAY);
        }
        int mask = ModifierKeybinds.get(km.getName());
        MutableComponent base = km.getTranslatedKeyMessage().copy();
        // A mask of 0 means no modifiers are stored, so the vanilla key name is shown unchanged.
        if (mask == 0) return base;
        return Component.literal(ModifierKeybinds.describeMask(mask)).copy().append(base);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        int scanCode = event.scancode();
        if (listeningFor != null) {
            // While listening, Escape cancels instead of closing the screen, so Escape itself can
            // never be bound here.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                listeningFor = null;
                layoutWidgets();
                return true;
            }
            // Keys GLFW reports as unknown are bound by scancode, so keys without a keysym can
            // still be used.
            InputConstants.Key candidate = keyCode == GLFW.GLFW_KEY_UNKNOWN
                ? InputConstants.Type.SCANCODE.getOrCreate(scanCode)
                : InputConstants.Type.KEYSYM.getOrCreate(keyCode);
            // Modifier keys themselves can't be the bound key -- someone walking
            // into the menu mid-hold would set the bind to bare Ctrl. Treat a
            // modifier press while listening as a no-op so the player can hit
            // the real target key.
            if (isModifierKey(candidate)) return true;
            applyRebind(candidate);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // With nothing to scroll the event goes to the default handling.
        if (maxScroll <= 0) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // Negative scrollY = wheel down = scroll content down. 22px per notch matches the
        // row height so one notch advances one row.
        int step = ROW_H;
        // A wheel notch of -1.0 moves 22px down. Trackpad deltas under about 0.023 round to 0 and
        // fall through to super.
        int delta = (int) Math.round(-scrollY * step);
        if (delta == 0) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // The parameter scrollY shadows the field, hence this.scrollY. The result is clamped to
        // 0..maxScroll.
        int newScroll = Math.max(0, Math.min(this.scrollY + delta, maxScroll));
        if (newScroll != this.scrollY) {
            this.scrollY = newScroll;
            layoutWidgets();
        }
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (listeningFor != null) {
            // Mouse buttons can be bound like keys.
            applyRebind(InputConstants.Type.MOUSE.getOrCreate(event.button()));
            return true;
        }
        // Right-edge scrollbar: LMB on the track jumps + grabs the thumb for follow-up drag.
        // Only respond when there's actually content to scroll.
        if (event.button() == 0 && maxScroll > 0) {
            int trackX = width - SCROLLBAR_W - SCROLLBAR_GUTTER;
            int trackY = viewportTop;
            int trackH = viewportBottom - viewportTop;
            if (event.x() >= trackX && event.x() < trackX + SCROLLBAR_W
                && event.y() >= trackY && event.y() < trackY + trackH) {
                int viewportH = trackH;
                // contentH is rebuilt as viewportH + maxScroll. That equals the laid-out height
                // whenever maxScroll > 0, which this branch requires.
                int contentH = viewportH + maxScroll;
                // Thumb height is proportional to the visible fraction, at least 16px. With
                // viewportH 200 and maxScroll 300, contentH is 500 and the thumb is 200*200/500 =
                // 80px. The long cast keeps the square from overflowing int.
                int thumbH = Math.max(16, (int) ((long) viewportH * viewportH / contentH));
                // Maps scrollY 0..maxScroll onto trackY..trackY+trackH-thumbH. The divide is only
                // reached when maxScroll > 0. With trackH 200, thumbH 80 and scrollY 150 of 300,
                // the thumb starts 60px down.
                int thumbY = trackY + (int) ((long) (trackH - thumbH) * scrollY / maxScroll);
                draggingScrollbar = true;
                if (event.y() >= thumbY && event.y() < thumbY + thumbH) {
                    // Grabbing inside the thumb keeps the grabbed point under the cursor during
                    // the drag.
                    dragThumbGrabOffset = (int) event.y() - thumbY;
                } else {
                    // Click on an empty trough jumps the thumb so its centre lands under the
                    // cursor (classic scrollbar UX).
                    dragThumbGrabOffset = thumbH / 2;
                    updateScrollFromDrag(event.y(), trackY, trackH, thumbH);
                }
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Drag geometry must match mouseClicked and render, or the thumb would jump when the drag
        // starts.
        if (draggingScrollbar && maxScroll > 0) {
            int trackY = viewportTop;
            int trackH = viewportBottom - viewportTop;
            int viewportH = trackH;
            int contentH = viewportH + maxScroll;
            int thumbH = Math.max(16, (int) ((long) viewportH * viewportH / contentH));
            updateScrollFromDrag(event.y(), trackY, trackH, thumbH);
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Only a left release ends a drag, matching the left-click start.
        if (draggingScrollbar && event.button() == 0) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    /** Translate the cursor's Y into a clamped scrollY, accounting for the grab offset so
     *  the thumb's grabbed point stays pinned to the cursor. */
    private void updateScrollFromDrag(double mouseY, int trackY, int trackH, int thumbH) {
        int targetThumbY = (int) mouseY - dragThumbGrabOffset;
        // Floor of 1 avoids a divide by zero when the 16px minimum makes the thumb as tall as the
        // track.
        int trackInner = Math.max(1, trackH - thumbH);
        int clampedThumbY = Math.max(trackY, Math.min(targetThumbY, trackY + trackInner));
        // Inverse of the thumbY formula in mouseClicked and render. With trackInner 120, maxScroll
        // 300 and the thumb 60px down, scrollY becomes 150.
        long newScroll = (long) (clampedThumbY - trackY) * maxScroll / trackInner;
        int clamped = (int) Math.max(0L, Math.min(maxScroll, newScroll));
        if (clamped != scrollY) {
            scrollY = clamped;
            layoutWidgets();
        }
    }

    private void applyRebind(InputConstants.Key key) {
        KeyMapping target = listeningFor;
        // Cleared before the rebuild so the button shows the new key rather than the prompt.
        listeningFor = null;
        if (target == null) return;
        // Store the currently held modifier mask alongside the new key.
        int mask = isModifierKey(key) ? 0 : ModifierKeybinds.currentModifierMask();
        ModifierKeybinds.set(target.getName(), mask);
        // setKey, then rebuild the key lookup and persist options.
        target.setKey(key);
        // Rebuilds vanilla's key-to-mapping lookup so the new key triggers this mapping right
        // away.
        KeyMapping.resetMapping();
        Minecraft mc = Minecraft.getInstance();
        // Persists the binding to the options file; the modifier mask was stored above.
        if (mc.options != null) mc.options.save();
        layoutWidgets();
    }

    /** True for the actual modifier keys (Ctrl/Shift/Alt on either side). Used to
     *  refuse modifier-only rebinds. */
    private static boolean isModifierKey(InputConstants.Key key) {
        // Only keysym-typed keys count; a modifier reaching here as a scancode is not matched.
        if (key.getType() != InputConstants.Type.KEYSYM) return false;
        int v = key.getValue();
        return v == GLFW.GLFW_KEY_LEFT_CONTROL
            || v == GLFW.GLFW_KEY_RIGHT_CONTROL
            || v == GLFW.GLFW_KEY_LEFT_SHIFT
            || v == GLFW.GLFW_KEY_RIGHT_SHIFT
            || v == GLFW.GLFW_KEY_LEFT_ALT
            || v == GLFW.GLFW_KEY_RIGHT_ALT;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // The dim backdrop is filled before super so widgets draw over it.
        g.fill(0, 0, width, height, 0x90000000);
        super.extractRenderState(g, mouseX, mouseY, delta);
        g.centeredText(font, this.title, width / 2, 6, 0xFFFFFFFF);
        String version = FabricLoader.getInstance()
            .getModContainer("redstone_inspector")
            .map(c -> c.getMetadata().getVersion().getFriendlyString())
            .orElse("");
        Component brand = Component.translatable("redstone_inspector.hub.brand");
        if (!version.isEmpty()) {
            brand = brand.copy().append(Component.literal("  ·  v" + version));
        }
        // While listening, the hint takes the brand line's place rather than overlapping it.
        if (listeningFor != null) {
            g.centeredText(font, Component.translatable("redstone_inspector.hub.listening_hint"),
                width / 2, 18, 0xFFFFCC55);
        } else {
            g.centeredText(font, brand, width / 2, 18, 0xFFC8A050);
        }
        // Clip the scrolling content area so partially-visible rows don't bleed past the
        // viewport edges (and into the tab strip / footer).
        g.enableScissor(0, viewportTop, width, viewportBottom);
        HubOrdering.Section[] sections = HubOrdering.Section.values();
        for (int[] h : sectionHeaders) {
            int rowX = h[0], y = h[1];
            // h[2] stores an ordinal, so this depends on the Section constants keeping their order
            // between layout and render.
            HubOrdering.Section sec = sections[h[2]];
            g.text(font, Component.translatable(sec.headerKey()), rowX + 2, y + 6, 0xFFFFD080, false);
            g.fill(rowX, y + 18, rowX + PANEL_W, y + 19, 0xFF555555);
        }
        // Track hovered mapping; we render the tooltip OUTSIDE the scissor so it can
        // overflow the viewport rect (window-wide tooltips are the convention).
        KeyMapping hoveredMapping = null;
        for (KeyMapping km : mappings) {
            int[] origin = rowOrigins.get(km);
            // A mapping with no origin has no row to paint in this layout.
            if (origin == null) continue;
            int rowX = origin[0], y = origin[1];
            // Hit-test uses the same bounds as the row paint (ROW_H - 2).
            boolean hovered = mouseX >= rowX && mouseX < rowX + PANEL_W
                && mouseY >= y && mouseY < y + ROW_H - 2;
            g.fill(rowX, y, rowX + PANEL_W, y + ROW_H - 2,
                hovered ? 0x60FFFFFF : 0x40FFFFFF);
            String icon = iconFor(km.getName());
            if (icon != null) {
                Identifier tex = Identifier.fromNamespaceAndPath(
                    "redstone_inspector", "textures/gui/hub/" + icon + ".png");
                if (iconExists(tex)) {
                    g.blit(RenderPipelines.GUI_TEXTURED, tex, rowX + 4, y + 3,
                           0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
                }
            }
            // Side letter column: shows at a glance which keybinds run on the client,
            // the server, or both.
            HubOrdering.Side side = HubOrdering.tagFor(km.getName()).side();
            String badge = switch (side) {
                case CLIENT -> "C";   // green
                case SERVER -> "S";   // orange
                case BOTH   -> "B";   // yellow
            };
            int badgeColor = switch (side) {
                case CLIENT -> 0xFF8FE39A;
                case SERVER -> 0xFFE39A6F;
                case BOTH   -> 0xFFE3D86F;
            };
            g.text(font, Component.literal(badge), rowX + 24, y + 7, badgeColor, false);
            // Per-row label resolved from the mapping -> translation key.
            g.text(font, Component.translatable(hubLabelKey(km.getName())),
                rowX + 34, y + 7, 0xFFFFFFFF, false);
            if (hovered) hoveredMapping = km;
        }
        // Empty-state placeholder for any tab that has zero rows, so the list
        // doesn't silently render nothing.
        if (mappings.isEmpty()) {
            String emptyKey = activeTab == HubOrdering.Audience.ADMIN
                ? "redstone_inspector.hub.tab.admin.empty"
                : "redstone_inspector.hub.tab.empty";
            g.centeredText(font, Component.translatable(emptyKey),
                width / 2, viewportTop + 24, 0xFFAAAAAA);
        }
        g.disableScissor();

        // Right-edge scrollbar (drawn over the rows but under the tooltip pass below).
        if (maxScroll > 0) {
            // Same track geometry as mouseClicked and mouseDragged; all three must change
            // together.
            int trackX = width - SCROLLBAR_W - SCROLLBAR_GUTTER;
            int trackY = viewportTop;
            int trackH = viewportBottom - viewportTop;
            int viewportH = trackH;
            int contentH = viewportH + maxScroll;
            int thumbH = Math.max(16, (int) ((long) viewportH * viewportH / contentH));
            int thumbY = trackY + (int) ((long) (trackH - thumbH) * scrollY / maxScroll);
            boolean hoverThumb = mouseX >= trackX && mouseX < trackX + SCROLLBAR_W
                && mouseY >= thumbY && mouseY < thumbY + thumbH;
            int thumbColor = (draggingScrollbar || hoverThumb) ? 0xFFE0E0E0 : 0xFFAAAAAA;
            g.fill(trackX, trackY, trackX + SCROLLBAR_W, trackY + trackH, 0x40FFFFFF);
            g.fill(trackX, thumbY, trackX + SCROLLBAR_W, thumbY + thumbH, thumbColor);
        }

        // Tooltip on hovered row (action / discovery hints).
        if (hoveredMapping != null && listeningFor == null) {
            String suffix = stripPrefix(hoveredMapping.getName());
            if (suffix != null) {
                Component title = Component.translatable(hubLabelKey(hoveredMapping.getName())).copy()
                    .withStyle(ChatFormatting.WHITE);
                // Tooltip body keys use the raw suffix, not the label alias.
                Component body = Component.translatable("redstone_inspector.hub.tip." + suffix).copy()
                    .withStyle(ChatFormatting.GRAY);
                HubOrdering.Side side = HubOrdering.tagFor(hoveredMapping.getName()).side();
                String sideKey = switch (side) {
                    case CLIENT -> "redstone_inspector.hub.side.client";
                    case SERVER -> "redstone_inspector.hub.side.server";
                    case BOTH   -> "redstone_inspector.hub.side.both";
                };
                ChatFormatting sideColor = switch (side) {
                    case CLIENT -> ChatFormatting.GREEN;
                    case SERVER -> ChatFormatting.GOLD;
                    case BOTH   -> ChatFormatting.YELLOW;
                };
                Component sideLine = Component.translatable(sideKey).copy().withStyle(sideColor);
                // Queued for the next frame, so it draws above everything painted here.
                g.setComponentTooltipForNextFrame(font, List.of(title, body, sideLine), mouseX, mouseY);
            }
        }
    }
}
