/*
 * Builds a scrollable settings screen whose rows each read and write one static field of
 * ClientSettings through getter and setter lambdas. buildRows fills the row list, and
 * layoutWidgets walks it to create each row's widgets at a y shifted by scrollY, recording
 * contentHeight as it goes. extractRenderState walks the same list with the same geometry to draw
 * labels, header rules, colour swatches and the scrollbar. Sliders and text fields write to
 * ClientSettings as soon as they change. A row reset writes the default and then re-lays out or
 * refreshes its own field, and mouseScrolled clamps scrollY against contentHeight before laying
 * out again.
 */
package com.garletro.redstoneinspector.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Scrollable settings screen for Redstone Inspector.
 * Each knob row is a slider (or text field for ARGB colours) plus a
 * right-aligned per-row reset button. The top of the screen has a
 * global "Reset All" + close. Right edge shows a thin scrollbar when
 * the content overflows.
 */
public class ClientSettingsScreen extends Screen {

    // -- layout constants --
    private static final int PANEL_W = 380;
    /**
     * Each row advances y by its height plus ROW_GAP, so a control row takes 22 + 2 = 24 px and a
     * header takes 18 + 2 = 20 px.
     */
    private static final int ROW_H = 22;
    private static final int ROW_GAP = 2;
    private static final int HDR_H = 18;
    /**
     * This is where the first row sits when scrollY is 0, and it is also the top of the scrollbar
     * track; TOP_PAD and BOTTOM_PAD together are subtracted from the screen height to get the
     * viewport.
     */
    private static final int TOP_PAD = 32;
    private static final int BOTTOM_PAD = 32;
    /**
     * Controls start LABEL_W px from the column's left edge, and reset buttons start at LABEL_W +
     * CONTROL_W + 4 = 312 px, so they end at 356 px.
     */
    private static final int LABEL_W = 168;
    private static final int CONTROL_W = 140;
    private static final int RESET_W = 44;

    /** One row in the scrollable list. Either a section header, an int slider, a double slider, or a colour field. */
    private interface Row {
        /**
         * Layout and render both use this value to advance y, so it must match the vertical space
         * the row's widgets actually take.
         */
        int height();
        /** Build child widgets and add them via {@code addRenderableWidget}. Called from {@code layoutWidgets}. */
        void layout(ClientSettingsScreen scr, int x, int y, int w);
        /** Custom render — labels and any non-widget chrome. Widgets render themselves. */
        void render(GuiGraphicsExtractor g, ClientSettingsScreen scr, int x, int y, int w);
    }

    /**
     * A section title with no widgets; it draws the translated title and a one-pixel rule along
     * its bottom edge.
     */
    private static final class Header implements Row {
        final String key;
        Header(String key) { this.key = key; }
        @Override public int height() { return HDR_H; }
        @Override public void layout(ClientSettingsScreen scr, int x, int y, int w) { /* no widgets */ }
        @Override public void render(GuiGraphicsExtractor g, ClientSettingsScreen scr, int x, int y, int w) {
            // The fill runs from y + HDR_H - 1 to y + HDR_H, which gives a one-pixel-high line as
            // wide as the panel.
            g.fill(x, y + HDR_H - 1, x + w, y + HDR_H, 0xFF606060);
            g.text(scr.font, Component.translatable(key), x + 2, y + 5, 0xFFFFE08A, false);
        }
    }

    /**
     * Binds an integer setting to an IntSlider, with a reset button that restores def.
     */
    private static final class IntSliderRow implements Row {
        final String labelKey;
        final int min, max, def;
        final IntSupplier getter;
        final IntConsumer setter;

        IntSliderRow(String k, int min, int max, IntSupplier g, IntConsumer s, int def) {
            this.labelKey = k; this.min = min; this.max = max; this.getter = g; this.setter = s; this.def = def;
        }

        @Override public int height() { return ROW_H; }
        @Override public void layout(ClientSettingsScreen scr, int x, int y, int w) {
            int sliderX = x + LABEL_W;
            // The slider's starting position comes from getter at layout time, so every relayout
            // shows whatever value the setting currently holds.
            scr.addRenderableWidget(new IntSlider(sliderX, y, CONTROL_W, 20, min, max, getter.getAsInt(), setter));
            scr.addRenderableWidget(Button.builder(Component.translatable("redstone_inspector.settings.reset"), b -> {
                // The relayout is needed because the existing slider keeps its own position;
                // rebuilding creates a new slider that reads def back through the getter.
                setter.accept(def); scr.layoutWidgets();
            }).bounds(sliderX + CONTROL_W + 4, y, RESET_W, 20).build());
        }
        @Override public void render(GuiGraphicsExtractor g, ClientSettingsScreen scr, int x, int y, int w) {
            g.text(scr.font, Component.translatable(labelKey), x + 2, y + 6, 0xFFE8E8E8, false);
        }
    }

    /**
     * Same as IntSliderRow, but for a double setting shown on a DoubleSlider.
     */
    private static final class DoubleSliderRow implements Row {
        final String labelKey;
        final double min, max, def;
        final DoubleSupplier getter;
        final DoubleConsumer setter;

        DoubleSliderRow(String k, double min, double max, DoubleSupplier g, DoubleConsumer s, double def) {
            this.labelKey = k; this.min = min; this.max = max; this.getter = g; this.setter = s; this.def = def;
        }

        @Override public int height() { return ROW_H; }
        @Override public void layout(ClientSettingsScreen scr, int x, int y, int w) {
            int sliderX = x + LABEL_W;
            scr.addRenderableWidget(new DoubleSlider(sliderX, y, CONTROL_W, 20, min, max, getter.getAsDouble(), setter));
            scr.addRenderableWidget(Button.builder(Component.translatable("redstone_inspector.settings.reset"), b -> {
                // Writes def and then rebuilds every widget, so the new DoubleSlider starts at the
                // default position.
                setter.accept(def); scr.layoutWidgets();
            }).bounds(sliderX + CONTROL_W + 4, y, RESET_W, 20).build());
        }
        @Override public void render(GuiGraphicsExtractor g, ClientSettingsScreen scr, int x, int y, int w) {
            g.text(scr.font, Component.translatable(labelKey), x + 2, y + 6, 0xFFE8E8E8, false);
        }
    }

    /** ARGB int colour row — text field that parses 0xAARRGGBB hex, plus a small swatch. */
    private static final class ColorRow implements Row {
        final String labelKey;
        final IntSupplier getter;
        final IntConsumer setter;
        final int def;
        /**
         * This field is replaced on each layout call, and the reset lambda reads it when clicked,
         * so reset always updates the most recently created box.
         */
        EditBox field;

        ColorRow(String k, IntSupplier g, IntConsumer s, int def) {
            this.labelKey = k; this.getter = g; this.setter = s; this.def = def;
        }

        @Override public int height() { return ROW_H; }
        @Override public void layout(ClientSettingsScreen scr, int x, int y, int w) {
            // The box is shifted 14 px to leave room for the 12 px swatch drawn at LABEL_W;
            // because 14 + 126 = 140 = CONTROL_W, it ends where a slider would.
            int fieldX = x + LABEL_W + 14;
            field = new EditBox(scr.font, fieldX, y + 2, 126, 16, Component.empty());
            field.setMaxLength(10);
            // "0x" followed by eight uppercase hex digits is exactly 10 characters, which matches
            // the max length set just above.
            field.setValue(String.format("0x%08X", getter.getAsInt()));
            // Runs on every edit and stores the result at once. Typing the partial "0xFF00" stores
            // 0x0000FF00, while text that can't be parsed keeps the current value.
            field.setResponder(s -> {
                int parsed = parse(s, getter.getAsInt());
                setter.accept(parsed);
            });
            scr.addRenderableWidget(field);
            scr.addRenderableWidget(Button.builder(Component.translatable("redstone_inspector.settings.reset"), b -> {
                // Instead of rebuilding the screen, this updates the text of the existing box so
                // the field shows the default.
                setter.accept(def); field.setValue(String.format("0x%08X", def));
            }).bounds(x + LABEL_W + CONTROL_W + 4, y, RESET_W, 20).build());
        }
        @Override public void render(GuiGraphicsExtractor g, ClientSettingsScreen scr, int x, int y, int w) {
            g.text(scr.font, Component.translatable(labelKey), x + 2, y + 6, 0xFFE8E8E8, false);
            // 12x12 swatch at LABEL_W over a checkerboard so alpha stays visible.
            int sx = x + LABEL_W;
            int sy = y + 4;
            int sw = 12;
            // These four fills draw 6x6 quadrants, dark at top-left and bottom-right and light at
            // the other two.
            g.fill(sx, sy, sx + sw / 2, sy + sw / 2, 0xFF808080);
            g.fill(sx + sw / 2, sy + sw / 2, sx + sw, sy + sw, 0xFF808080);
            g.fill(sx + sw / 2, sy, sx + sw, sy + sw / 2, 0xFFD0D0D0);
            g.fill(sx, sy + sw / 2, sx + sw / 2, sy + sw, 0xFFD0D0D0);
            // The colour is drawn over the checkerboard, and getter is read every frame, so the
            // swatch follows typed values live.
            g.fill(sx, sy, sx + sw, sy + sw, getter.getAsInt());
        }

        /**
         * Strips an optional 0x or 0X and then an optional #, and parses the rest as hex. Null,
         * empty or non-hex text returns fallback.
         */
        private static int parse(String s, int fallback) {
            if (s == null) return fallback;
            String t = s.trim();
            if (t.startsWith("0x") || t.startsWith("0X")) t = t.substring(2);
            if (t.startsWith("#")) t = t.substring(1);
            try {
                // Parsing as a long accepts values above 0x7FFFFFFF; the cast then keeps the low
                // 32 bits, so "FF112233" becomes a negative int with the same bits, and an input
                // of up to nine digits loses its top digit.
                return (int) Long.parseLong(t, 16);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    // -- Slider widgets --

    private static final class IntSlider extends AbstractSliderButton {
        /**
         * AbstractSliderButton holds the position as a fraction from 0 to 1 in value, and this
         * class maps that fraction onto the range from min to max.
         */
        final int min, max;
        final IntConsumer onApply;
        IntSlider(int x, int y, int w, int h, int min, int max, int initial, IntConsumer onApply) {
            // normalize is static because it must run inside the super call, before min and max
            // are assigned.
            super(x, y, w, h, Component.empty(), normalize(initial, min, max));
            this.min = min; this.max = max; this.onApply = onApply;
            // This is called again after the fields are set, because current() needs min and max
            // to produce the label.
            updateMessage();
        }
        @Override protected void updateMessage() { setMessage(Component.literal(String.valueOf(current()))); }
        @Override protected void applyValue() { onApply.accept(current()); }
        /**
         * The value is rounded to the nearest int; for example, with a range of 0 to 255 and value
         * 0.5, 127.5 becomes 128.
         */
        private int current() { return (int) Math.round(min + (max - min) * this.value); }
        private static double normalize(int v, int min, int max) {
            // An empty or reversed range pins the slider at 0 instead of dividing by zero or a
            // negative span.
            if (max <= min) return 0.0;
            // Out-of-range starting values are clamped for display only; the setting itself
            // changes only when applyValue runs.
            return Math.max(0.0, Math.min(1.0, (v - min) / (double) (max - min)));
        }
    }

    private static final class DoubleSlider extends AbstractSliderButton {
        final double min, max;
        final DoubleConsumer onApply;
        DoubleSlider(int x, int y, int w, int h, double min, double max, double initial, DoubleConsumer onApply) {
            super(x, y, w, h, Component.empty(), normalize(initial, min, max));
            this.min = min; this.max = max; this.onApply = onApply;
            updateMessage();
        }
        @Override protected void updateMessage() {
            // The label shows two decimals, but the value stored through onApply is not rounded.
            setMessage(Component.literal(String.format("%.2f", current())));
        }
        @Override protected void applyValue() { onApply.accept(current()); }
        /**
         * The mapping is linear with no rounding; for example, with a range of 4 to 64 and value
         * 0.25, this gives 19.0.
         */
        private double current() { return min + (max - min) * this.value; }
        private static double normalize(double v, double min, double max) {
            if (max <= min) return 0.0;
            return Math.max(0.0, Math.min(1.0, (v - min) / (max - min)));
        }
    }

    // -- Screen state --

    private final List<Row> rows = new ArrayList<>();
    /**
     * Pixels scrolled down, kept between 0 and contentHeight minus the viewport.
     */
    private int scrollY = 0;
    /**
     * The total height of all rows including their trailing gaps, set by layoutWidgets and read
     * for scroll limits and the scrollbar.
     */
    private int contentHeight = 0;

    public ClientSettingsScreen() {
        super(Component.translatable("redstone_inspector.settings.title"));
    }

    /**
     * Rebuilds both the rows and the widgets; the Reset All button calls this too so every control
     * picks up the reset values.
     */
    @Override protected void init() {
        buildRows();
        layoutWidgets();
    }

    private void buildRows() {
        // Clearing first keeps repeated init calls from adding every row a second time.
        rows.clear();
        rows.add(new Header("redstone_inspector.settings.section.visibility"));
        // Each setter lambda assigns the ClientSettings field directly, so moving a slider takes
        // effect without any save step on this screen.
        rows.add(intSlider("ghost_alpha", 0, 255, () -> ClientSettings.ghostAlpha, v -> ClientSettings.ghostAlpha = v, ClientSettings.DEFAULT_GHOST_ALPHA));
        rows.add(intSlider("flux_scan_radius", 1, 32, () -> ClientSettings.fluxScanRadius, v -> ClientSettings.fluxScanRadius = v, ClientSettings.DEFAULT_FLUX_SCAN_RADIUS));
        rows.add(intSlider("flux_scan_interval", 1, 40, () -> ClientSettings.fluxScanInterval, v -> ClientSettings.fluxScanInterval = v, ClientSettings.DEFAULT_FLUX_SCAN_INTERVAL));
        rows.add(doubleSlider("signal_goggles_radius", 1.0, 32.0, () -> ClientSettings.signalGogglesRadius, v -> ClientSettings.signalGogglesRadius = v, ClientSettings.DEFAULT_SIGNAL_GOGGLES_RADIUS));
        rows.add(doubleSlider("signal_look_radius", 1.0, 16.0, () -> ClientSettings.signalLookRadius, v -> ClientSettings.signalLookRadius = v, ClientSettings.DEFAULT_SIGNAL_LOOK_RADIUS));
        rows.add(doubleSlider("signal_cull_radius", 4.0, 64.0, () -> ClientSettings.signalCullRadius, v -> ClientSettings.signalCullRadius = v, ClientSettings.DEFAULT_SIGNAL_CULL_RADIUS));
        rows.add(doubleSlider("region_label_fade_near", 4.0, 256.0, () -> ClientSettings.regionLabelFadeNear, v -> ClientSettings.regionLabelFadeNear = v, ClientSettings.DEFAULT_REGION_LABEL_FADE_NEAR));
        rows.add(doubleSlider("region_label_fade_far", 8.0, 512.0, () -> ClientSettings.regionLabelFadeFar, v -> ClientSettings.regionLabelFadeFar = v, ClientSettings.DEFAULT_REGION_LABEL_FADE_FAR));
        rows.add(doubleSlider("region_label_name_radius", 4.0, 256.0, () -> ClientSettings.regionLabelNameRadius, v -> ClientSettings.regionLabelNameRadius = v, ClientSettings.DEFAULT_REGION_LABEL_NAME_RADIUS));

        rows.add(new Header("redstone_inspector.settings.section.limits"));
        // The cooldown is read through an (int) cast, as is its default, so it fits the int
        // slider.
        rows.add(intSlider("block_rotate_cooldown_ms", 50, 1000, () -> (int) ClientSettings.blockRotateCooldownMs, v -> ClientSettings.blockRotateCooldownMs = v, (int) ClientSettings.DEFAULT_BLOCK_ROTATE_COOLDOWN_MS));
        // The range spans 1044480 values, so each slider position can skip many integers.
        rows.add(intSlider("cuboid_max_volume", 4096, 1048576, () -> ClientSettings.cuboidMaxVolume, v -> ClientSettings.cuboidMaxVolume = v, ClientSettings.DEFAULT_CUBOID_MAX_VOLUME));
        rows.add(intSlider("macro_max_commands", 4, 96, () -> ClientSettings.macroMaxCommands, v -> ClientSettings.macroMaxCommands = v, ClientSettings.DEFAULT_MACRO_MAX_COMMANDS));

        rows.add(new Header("redstone_inspector.settings.section.colors"));
        rows.add(colorRow("selection_color", () -> ClientSettings.selectionColor, v -> ClientSettings.selectionColor = v, ClientSettings.DEFAULT_SELECTION_COLOR));
        rows.add(colorRow("selection_corner_color", () -> ClientSettings.selectionCornerColor, v -> ClientSettings.selectionCornerColor = v, ClientSettings.DEFAULT_SELECTION_CORNER_COLOR));
        rows.add(colorRow("selection_ghost_color", () -> ClientSettings.selectionGhostColor, v -> ClientSettings.selectionGhostColor = v, ClientSettings.DEFAULT_SELECTION_GHOST_COLOR));
        rows.add(colorRow("block_flash_rgb", () -> ClientSettings.blockFlashRgb, v -> ClientSettings.blockFlashRgb = v, ClientSettings.DEFAULT_BLOCK_FLASH_RGB));
        rows.add(colorRow("air_place_ok_argb", () -> ClientSettings.airPlaceOkArgb, v -> ClientSettings.airPlaceOkArgb = v, ClientSettings.DEFAULT_AIR_PLACE_OK_ARGB));
        rows.add(colorRow("air_place_fail_argb", () -> ClientSettings.airPlaceFailArgb, v -> ClientSettings.airPlaceFailArgb = v, ClientSettings.DEFAULT_AIR_PLACE_FAIL_ARGB));
        rows.add(colorRow("xray_selected_argb", () -> ClientSettings.xraySelectedArgb, v -> ClientSettings.xraySelectedArgb = v, ClientSettings.DEFAULT_XRAY_SELECTED_ARGB));
        // This setting is edited as an ARGB hex value with a swatch, like the other colour rows.
        rows.add(colorRow("region_labeler_title", () -> ClientSettings.regionLabelerTitle, v -> ClientSettings.regionLabelerTitle = v, ClientSettings.DEFAULT_REGION_LABELER_TITLE));

        rows.add(new Header("redstone_inspector.settings.section.hud"));
        // Each pair of intSliders for offsets
        hudPair("hud_xray", () -> ClientSettings.hudXrayX, v -> ClientSettings.hudXrayX = v, () -> ClientSettings.hudXrayY, v -> ClientSettings.hudXrayY = v);
        hudPair("hud_coords", () -> ClientSettings.hudCoordsX, v -> ClientSettings.hudCoordsX = v, () -> ClientSettings.hudCoordsY, v -> ClientSettings.hudCoordsY = v);
        hudPair("hud_select_mode", () -> ClientSettings.hudSelectModeX, v -> ClientSettings.hudSelectModeX = v, () -> ClientSettings.hudSelectModeY, v -> ClientSettings.hudSelectModeY = v);
        hudPair("hud_active_modes", () -> ClientSettings.hudActiveModesX, v -> ClientSettings.hudActiveModesX = v, () -> ClientSettings.hudActiveModesY, v -> ClientSettings.hudActiveModesY = v);
        hudPair("hud_budget", () -> ClientSettings.hudBudgetX, v -> ClientSettings.hudBudgetX = v, () -> ClientSettings.hudBudgetY, v -> ClientSettings.hudBudgetY = v);
        hudPair("hud_region_label", () -> ClientSettings.hudRegionLabelX, v -> ClientSettings.hudRegionLabelX = v, () -> ClientSettings.hudRegionLabelY, v -> ClientSettings.hudRegionLabelY = v);
        hudPair("hud_region_stats", () -> ClientSettings.hudRegionStatsX, v -> ClientSettings.hudRegionStatsX = v, () -> ClientSettings.hudRegionStatsY, v -> ClientSettings.hudRegionStatsY = v);
        hudPair("hud_probe", () -> ClientSettings.hudProbeX, v -> ClientSettings.hudProbeX = v, () -> ClientSettings.hudProbeY, v -> ClientSettings.hudProbeY = v);
        hudPair("hud_region_labeler", () -> ClientSettings.hudRegionLabelerX, v -> ClientSettings.hudRegionLabelerX = v, () -> ClientSettings.hudRegionLabelerY, v -> ClientSettings.hudRegionLabelerY = v);
        // With these ten pairs, the HUD section adds 20 rows, for 40 control rows and 4 headers in
        // total.
        hudPair("hud_inventory_row", () -> ClientSettings.hudInventoryRowX, v -> ClientSettings.hudInventoryRowX = v, () -> ClientSettings.hudInventoryRowY, v -> ClientSettings.hudInventoryRowY = v);
    }

    /**
     * Each field key is prefixed here, so buildRows passes only the short suffix.
     */
    private Row intSlider(String key, int min, int max, IntSupplier g, IntConsumer s, int def) {
        return new IntSliderRow("redstone_inspector.settings.field." + key, min, max, g, s, def);
    }

    private Row doubleSlider(String key, double min, double max, DoubleSupplier g, DoubleConsumer s, double def) {
        return new DoubleSliderRow("redstone_inspector.settings.field." + key, min, max, g, s, def);
    }

    private Row colorRow(String key, IntSupplier g, IntConsumer s, int def) {
        return new ColorRow("redstone_inspector.settings.field." + key, g, s, def);
    }

    /**
     * Adds an X row and then a Y row for one HUD element, both ranging from -300 to 300 with a
     * default of 0, with keys suffixed _x and _y.
     */
    private void hudPair(String keyBase, IntSupplier xg, IntConsumer xs,
                         IntSupplier yg, IntConsumer ys) {
        rows.add(intSlider(keyBase + "_x", -300, 300, xg, xs, 0));
        rows.add(intSlider(keyBase + "_y", -300, 300, yg, ys, 0));
    }

    // -- widget layout --

    private void layoutWidgets() {
        // All widgets are removed first, including the top buttons, so repeated layouts don't
        // stack copies of them.
        clearWidgets();
        // The screen width minus 24 is held between 280 and 380; for example, a width of 300 gives
        // 276, which becomes 280, and a width of 1000 gives 380.
        int panelW = Math.max(280, Math.min(PANEL_W, this.width - 24));
        int colX = this.width / 2 - panelW / 2;

        // Top bar: reset-all + close buttons
        addRenderableWidget(Button.builder(Component.translatable("redstone_inspector.hub.close"), b -> onClose())
                .bounds(colX + panelW - 60, 8, 60, 20).build());
        // Reset All restores every default and then runs init to rebuild all rows; scrollY stays
        // where it was.
        addRenderableWidget(Button.builder(Component.translatable("redstone_inspector.settings.reset_all"), b -> {
            ClientSettings.resetAll();
            // Rebuild rows so sliders pick up the new values.
            init();
        }).bounds(colX, 8, 110, 20).build());

        // Body rows
        int y = TOP_PAD - scrollY;
        for (Row r : rows) {
            r.layout(this, colX, y, panelW);
            y += r.height() + ROW_GAP;
        }
        // This removes the scroll offset and the top padding. With 40 control rows and 4 headers,
        // it comes to 40 * 24 + 4 * 20 = 1040.
        contentHeight = y + scrollY - TOP_PAD;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // A screen 480 px high gives a viewport of 416, so with 1040 px of content the maximum
        // scroll is 624.
        int viewport = this.height - TOP_PAD - BOTTOM_PAD;
        int max = Math.max(0, contentHeight - viewport);
        // Each unit of vertical scroll moves 18 px, with positive sy scrolling toward the top, and
        // the result is clamped between 0 and the maximum.
        int next = (int) Math.max(0, Math.min(max, scrollY - sy * 18));
        // The screen re-lays out only when the offset actually changes; at either end, the event
        // goes to the superclass instead.
        if (next != scrollY) { scrollY = next; layoutWidgets(); return true; }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // The dim fill is drawn first, then the widgets via super, then the title on top.
        g.fill(0, 0, this.width, this.height, 0x90000000);
        super.extractRenderState(g, mouseX, mouseY, delta);
        g.centeredText(this.font, this.title, this.width / 2, 12, 0xFFFFFFFF);

        // This repeats layoutWidgets' geometry so labels line up with their widgets, and the two
        // must be changed together.
        int panelW = Math.max(280, Math.min(PANEL_W, this.width - 24));
        int colX = this.width / 2 - panelW / 2;
        int y = TOP_PAD - scrollY;
        for (Row r : rows) {
            r.render(g, this, colX, y, panelW);
            y += r.height() + ROW_GAP;
        }

        // Right-edge scrollbar
        int viewport = this.height - TOP_PAD - BOTTOM_PAD;
        // The scrollbar appears only when the content is taller than the viewport.
        if (contentHeight > viewport) {
            int trackX = colX + panelW + 4;
            int trackY = TOP_PAD;
            int trackH = viewport;
            g.fill(trackX, trackY, trackX + 4, trackY + trackH, 0x40FFFFFF);
            // The thumb size is the track height times the fraction of content visible, at least
            // 20 px; for example, 416 * 416 / 1040 = 166. The long arithmetic keeps the product
            // from overflowing.
            int thumbH = Math.max(20, (int) ((long) trackH * trackH / contentHeight));
            int maxScroll = contentHeight - viewport;
            // At half scroll (312 of 624), the thumb sits (416 - 166) * 312 / 624 = 125 px below
            // the top of the track.
            int thumbY = trackY + (maxScroll == 0 ? 0 : (int) ((long) (trackH - thumbH) * scrollY / maxScroll));
            g.fill(trackX, thumbY, trackX + 4, thumbY + thumbH, 0xC0FFFFFF);
        }
    }
}
