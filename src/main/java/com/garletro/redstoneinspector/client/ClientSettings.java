/*
 * Holds every client-side tunable as a public mutable static field that starts at a matching
 * default, and resetAll puts each one back. toJson saves the fields under keys named after them:
 * numbers are written as they are and colors as "0x"-prefixed eight-digit hex strings. fromJson
 * reads those same keys back. It assigns only the keys that are present, clamps each number to a
 * fixed range and falls back to a field's default when its color text won't parse. A new setting
 * therefore needs a field, a line in resetAll, a line in toJson and a line in fromJson, or it will
 * not reset or persist.
 */
package com.garletro.redstoneinspector.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Client-only settings: ghost alpha, x-ray, selection, HUD layout, etc.
 */
public final class ClientSettings {

    // Defaults — also the values restored by "reset to defaults".
    public static final int DEFAULT_GHOST_ALPHA = 0x20;
    /**
     * Each numeric default sits inside the range fromJson clamps to, so saving and reloading
     * unchanged defaults gives back the same values.
     */
    public static final int DEFAULT_FLUX_SCAN_RADIUS = 10;
    public static final int DEFAULT_FLUX_SCAN_INTERVAL = 8;
    public static final double DEFAULT_SIGNAL_GOGGLES_RADIUS = 10.0;
    public static final double DEFAULT_SIGNAL_LOOK_RADIUS = 4.0;
    public static final double DEFAULT_SIGNAL_CULL_RADIUS = 24.0;
    public static final double DEFAULT_REGION_LABEL_FADE_NEAR = 32.0;
    public static final double DEFAULT_REGION_LABEL_FADE_FAR = 64.0;
    public static final double DEFAULT_REGION_LABEL_NAME_RADIUS = 48.0;
    public static final long DEFAULT_BLOCK_ROTATE_COOLDOWN_MS = 220L;
    public static final int DEFAULT_CUBOID_MAX_VOLUME = 262_144;
    public static final int DEFAULT_MACRO_MAX_COMMANDS = 24;
    public static final float DEFAULT_XRAY_OUTLINE_THICKNESS = 5f;
    /**
     * These bounds are used only when loading, in fromJson's clamp; a direct write to
     * xrayOutlineThickness is not checked against them.
     */
    public static final float MIN_XRAY_OUTLINE_THICKNESS = 0.5f;
    public static final float MAX_XRAY_OUTLINE_THICKNESS = 16f;

    public static final int DEFAULT_SELECTION_COLOR = 0xD900BFFF;
    public static final int DEFAULT_SELECTION_CORNER_COLOR = 0xFFFFD700;
    public static final int DEFAULT_SELECTION_GHOST_COLOR = 0x6600BFFF;
    /**
     * This value has only six hex digits, so its top byte is zero and hex() writes it as
     * "0x00FFD24A".
     */
    public static final int DEFAULT_BLOCK_FLASH_RGB = 0xFFD24A;
    public static final int DEFAULT_AIR_PLACE_OK_ARGB = 0xCC7EE39A;
    public static final int DEFAULT_AIR_PLACE_FAIL_ARGB = 0xCCE36F7E;
    public static final int DEFAULT_XRAY_SELECTED_ARGB = 0xFFFFD040;

    /**
     * All state is static, so the class is never instantiated.
     */
    private ClientSettings() {}

    /**
     * The class has no setters, so range limits apply only to values loaded through fromJson; code
     * that assigns these fields directly can store any value.
     */
    public static int ghostAlpha = DEFAULT_GHOST_ALPHA;
    public static int fluxScanRadius = DEFAULT_FLUX_SCAN_RADIUS;
    public static int fluxScanInterval = DEFAULT_FLUX_SCAN_INTERVAL;
    public static double signalGogglesRadius = DEFAULT_SIGNAL_GOGGLES_RADIUS;
    public static double signalLookRadius = DEFAULT_SIGNAL_LOOK_RADIUS;
    public static double signalCullRadius = DEFAULT_SIGNAL_CULL_RADIUS;
    public static double regionLabelFadeNear = DEFAULT_REGION_LABEL_FADE_NEAR;
    public static double regionLabelFadeFar = DEFAULT_REGION_LABEL_FADE_FAR;
    public static double regionLabelNameRadius = DEFAULT_REGION_LABEL_NAME_RADIUS;

    /** Cooldown between block-rotate actions, in milliseconds. */
    public static long blockRotateCooldownMs = DEFAULT_BLOCK_ROTATE_COOLDOWN_MS;

    /** Cap on selection volume. */
    public static int cuboidMaxVolume = DEFAULT_CUBOID_MAX_VOLUME;

    /** Cap on macro command lines. */
    public static int macroMaxCommands = DEFAULT_MACRO_MAX_COMMANDS;

    /** X-ray outline width. */
    public static float xrayOutlineThickness = DEFAULT_XRAY_OUTLINE_THICKNESS;

    public static int selectionColor = DEFAULT_SELECTION_COLOR;
    public static int selectionCornerColor = DEFAULT_SELECTION_CORNER_COLOR;
    public static int selectionGhostColor = DEFAULT_SELECTION_GHOST_COLOR;
    public static int blockFlashRgb = DEFAULT_BLOCK_FLASH_RGB;
    public static int airPlaceOkArgb = DEFAULT_AIR_PLACE_OK_ARGB;
    public static int airPlaceFailArgb = DEFAULT_AIR_PLACE_FAIL_ARGB;
    /** Selected x-ray outline color. */
    public static int xraySelectedArgb = DEFAULT_XRAY_SELECTED_ARGB;
    /** Region-labeler title text color. */
    public static final int DEFAULT_REGION_LABELER_TITLE = 0xFFFFD080;
    /**
     * The default is a compile-time constant and is inlined, so declaring it beside the field
     * rather than with the other defaults does not affect initialization.
     */
    public static int regionLabelerTitle = DEFAULT_REGION_LABELER_TITLE;

    // HUD position offsets.
    public static int hudXrayX = 0, hudXrayY = 0;
    /**
     * Offsets start at zero and have no named default; resetAll writes zero back with literals.
     */
    public static int hudCoordsX = 0, hudCoordsY = 0;
    public static int hudSelectModeX = 0, hudSelectModeY = 0;
    public static int hudActiveModesX = 0, hudActiveModesY = 0;
    public static int hudBudgetX = 0, hudBudgetY = 0;
    public static int hudRegionLabelX = 0, hudRegionLabelY = 0;
    public static int hudRegionStatsX = 0, hudRegionStatsY = 0;
    public static int hudProbeX = 0, hudProbeY = 0;
    public static int hudRegionLabelerX = 0, hudRegionLabelerY = 0;
    public static int hudInventoryRowX = 0, hudInventoryRowY = 0;

    /**
     * The order of assignments has no effect here, since no field is derived from another.
     */
    public static void resetAll() {
        ghostAlpha = DEFAULT_GHOST_ALPHA;
        fluxScanRadius = DEFAULT_FLUX_SCAN_RADIUS;
        fluxScanInterval = DEFAULT_FLUX_SCAN_INTERVAL;
        signalGogglesRadius = DEFAULT_SIGNAL_GOGGLES_RADIUS;
        signalLookRadius = DEFAULT_SIGNAL_LOOK_RADIUS;
        signalCullRadius = DEFAULT_SIGNAL_CULL_RADIUS;
        regionLabelFadeNear = DEFAULT_REGION_LABEL_FADE_NEAR;
        regionLabelFadeFar = DEFAULT_REGION_LABEL_FADE_FAR;
        regionLabelNameRadius = DEFAULT_REGION_LABEL_NAME_RADIUS;
        blockRotateCooldownMs = DEFAULT_BLOCK_ROTATE_COOLDOWN_MS;
        cuboidMaxVolume = DEFAULT_CUBOID_MAX_VOLUME;
        macroMaxCommands = DEFAULT_MACRO_MAX_COMMANDS;
        xrayOutlineThickness = DEFAULT_XRAY_OUTLINE_THICKNESS;
        selectionColor = DEFAULT_SELECTION_COLOR;
        selectionCornerColor = DEFAULT_SELECTION_CORNER_COLOR;
        selectionGhostColor = DEFAULT_SELECTION_GHOST_COLOR;
        blockFlashRgb = DEFAULT_BLOCK_FLASH_RGB;
        airPlaceOkArgb = DEFAULT_AIR_PLACE_OK_ARGB;
        airPlaceFailArgb = DEFAULT_AIR_PLACE_FAIL_ARGB;
        xraySelectedArgb = DEFAULT_XRAY_SELECTED_ARGB;
        regionLabelerTitle = DEFAULT_REGION_LABELER_TITLE;
        // HUD offsets go back to zero, the same as their initializers.
        hudXrayX = 0; hudXrayY = 0;
        hudCoordsX = 0; hudCoordsY = 0;
        hudSelectModeX = 0; hudSelectModeY = 0;
        hudActiveModesX = 0; hudActiveModesY = 0;
        hudBudgetX = 0; hudBudgetY = 0;
        hudRegionLabelX = 0; hudRegionLabelY = 0;
        hudRegionStatsX = 0; hudRegionStatsY = 0;
        hudProbeX = 0; hudProbeY = 0;
        hudRegionLabelerX = 0; hudRegionLabelerY = 0;
        hudInventoryRowX = 0; hudInventoryRowY = 0;
    }

    /**
     * Builds a new object on each call, so the caller may change it without touching the settings.
     */
    public static JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("ghostAlpha", ghostAlpha);
        o.addProperty("fluxScanRadius", fluxScanRadius);
        o.addProperty("fluxScanInterval", fluxScanInterval);
        o.addProperty("signalGogglesRadius", signalGogglesRadius);
        o.addProperty("signalLookRadius", signalLookRadius);
        o.addProperty("signalCullRadius", signalCullRadius);
        o.addProperty("regionLabelFadeNear", regionLabelFadeNear);
        o.addProperty("regionLabelFadeFar", regionLabelFadeFar);
        o.addProperty("regionLabelNameRadius", regionLabelNameRadius);
        // The cooldown is written as a long, which fromJson reads back with getAsLong.
        o.addProperty("blockRotateCooldownMs", blockRotateCooldownMs);
        o.addProperty("cuboidMaxVolume", cuboidMaxVolume);
        o.addProperty("macroMaxCommands", macroMaxCommands);
        o.addProperty("xrayOutlineThickness", xrayOutlineThickness);
        // Colors are stored as hex text rather than signed ints, so a value with its top bit set
        // reads as "0xD900BFFF" instead of a negative number.
        o.add("selectionColor", hex(selectionColor));
        o.add("selectionCornerColor", hex(selectionCornerColor));
        o.add("selectionGhostColor", hex(selectionGhostColor));
        o.add("blockFlashRgb", hex(blockFlashRgb));
        o.add("airPlaceOkArgb", hex(airPlaceOkArgb));
        o.add("airPlaceFailArgb", hex(airPlaceFailArgb));
        o.add("xraySelectedArgb", hex(xraySelectedArgb));
        o.add("regionLabelerTitle", hex(regionLabelerTitle));
        o.addProperty("hudXrayX", hudXrayX);
        o.addProperty("hudXrayY", hudXrayY);
        o.addProperty("hudCoordsX", hudCoordsX);
        o.addProperty("hudCoordsY", hudCoordsY);
        o.addProperty("hudSelectModeX", hudSelectModeX);
        o.addProperty("hudSelectModeY", hudSelectModeY);
        o.addProperty("hudActiveModesX", hudActiveModesX);
        o.addProperty("hudActiveModesY", hudActiveModesY);
        o.addProperty("hudBudgetX", hudBudgetX);
        o.addProperty("hudBudgetY", hudBudgetY);
        o.addProperty("hudRegionLabelX", hudRegionLabelX);
        o.addProperty("hudRegionLabelY", hudRegionLabelY);
        o.addProperty("hudRegionStatsX", hudRegionStatsX);
        o.addProperty("hudRegionStatsY", hudRegionStatsY);
        o.addProperty("hudProbeX", hudProbeX);
        o.addProperty("hudProbeY", hudProbeY);
        o.addProperty("hudRegionLabelerX", hudRegionLabelerX);
        o.addProperty("hudRegionLabelerY", hudRegionLabelerY);
        o.addProperty("hudInventoryRowX", hudInventoryRowX);
        o.addProperty("hudInventoryRowY", hudInventoryRowY);
        return o;
    }

    /**
     * Keys that are missing keep their current value instead of being reset. A present value that
     * Gson can't read as the expected type throws, and by then the fields before it have already
     * been assigned.
     */
    public static void fromJson(JsonObject o) {
        // A null object leaves every setting unchanged.
        if (o == null) return;
        // Each clamp keeps the value between lo and hi; for example, a saved fluxScanRadius of 50
        // becomes min(32, 50) = 32 and then max(1, 32) = 32.
        if (o.has("ghostAlpha")) ghostAlpha = clampInt(o.get("ghostAlpha").getAsInt(), 0, 255);
        if (o.has("fluxScanRadius")) fluxScanRadius = clampInt(o.get("fluxScanRadius").getAsInt(), 1, 32);
        if (o.has("fluxScanInterval")) fluxScanInterval = clampInt(o.get("fluxScanInterval").getAsInt(), 1, 40);
        if (o.has("signalGogglesRadius")) signalGogglesRadius = clampDouble(o.get("signalGogglesRadius").getAsDouble(), 1.0, 32.0);
        if (o.has("signalLookRadius")) signalLookRadius = clampDouble(o.get("signalLookRadius").getAsDouble(), 1.0, 16.0);
        if (o.has("signalCullRadius")) signalCullRadius = clampDouble(o.get("signalCullRadius").getAsDouble(), 4.0, 64.0);
        if (o.has("regionLabelFadeNear")) regionLabelFadeNear = clampDouble(o.get("regionLabelFadeNear").getAsDouble(), 4.0, 256.0);
        if (o.has("regionLabelFadeFar")) regionLabelFadeFar = clampDouble(o.get("regionLabelFadeFar").getAsDouble(), 8.0, 512.0);
        if (o.has("regionLabelNameRadius")) regionLabelNameRadius = clampDouble(o.get("regionLabelNameRadius").getAsDouble(), 4.0, 256.0);
        // Read as a long so that large saved values are clamped into 50 to 1000 ms rather than cut
        // down to an int first.
        if (o.has("blockRotateCooldownMs")) blockRotateCooldownMs = clampLong(o.get("blockRotateCooldownMs").getAsLong(), 50L, 1_000L);
        if (o.has("cuboidMaxVolume")) cuboidMaxVolume = clampInt(o.get("cuboidMaxVolume").getAsInt(), 4_096, 1_048_576);
        if (o.has("macroMaxCommands")) macroMaxCommands = clampInt(o.get("macroMaxCommands").getAsInt(), 4, 96);
        // Read as a double and clamped against the float bounds widened to double, then narrowed
        // back to float.
        if (o.has("xrayOutlineThickness"))
            xrayOutlineThickness = (float) clampDouble(o.get("xrayOutlineThickness").getAsDouble(),
                    MIN_XRAY_OUTLINE_THICKNESS, MAX_XRAY_OUTLINE_THICKNESS);
        // An unparsable color string falls back to that field's default, not to its current value.
        if (o.has("selectionColor")) selectionColor = parseHex(o.get("selectionColor").getAsString(), DEFAULT_SELECTION_COLOR);
        if (o.has("selectionCornerColor")) selectionCornerColor = parseHex(o.get("selectionCornerColor").getAsString(), DEFAULT_SELECTION_CORNER_COLOR);
        if (o.has("selectionGhostColor")) selectionGhostColor = parseHex(o.get("selectionGhostColor").getAsString(), DEFAULT_SELECTION_GHOST_COLOR);
        if (o.has("blockFlashRgb")) blockFlashRgb = parseHex(o.get("blockFlashRgb").getAsString(), DEFAULT_BLOCK_FLASH_RGB);
        if (o.has("airPlaceOkArgb")) airPlaceOkArgb = parseHex(o.get("airPlaceOkArgb").getAsString(), DEFAULT_AIR_PLACE_OK_ARGB);
        if (o.has("airPlaceFailArgb")) airPlaceFailArgb = parseHex(o.get("airPlaceFailArgb").getAsString(), DEFAULT_AIR_PLACE_FAIL_ARGB);
        if (o.has("xraySelectedArgb")) xraySelectedArgb = parseHex(o.get("xraySelectedArgb").getAsString(), DEFAULT_XRAY_SELECTED_ARGB);
        if (o.has("regionLabelerTitle")) regionLabelerTitle = parseHex(o.get("regionLabelerTitle").getAsString(), DEFAULT_REGION_LABELER_TITLE);
        // Each HUD field is always assigned, but clampHud returns the current value when the key
        // is absent, so the field only changes when the key exists.
        hudXrayX = clampHud(o, "hudXrayX", hudXrayX);
        hudXrayY = clampHud(o, "hudXrayY", hudXrayY);
        hudCoordsX = clampHud(o, "hudCoordsX", hudCoordsX);
        hudCoordsY = clampHud(o, "hudCoordsY", hudCoordsY);
        hudSelectModeX = clampHud(o, "hudSelectModeX", hudSelectModeX);
        hudSelectModeY = clampHud(o, "hudSelectModeY", hudSelectModeY);
        hudActiveModesX = clampHud(o, "hudActiveModesX", hudActiveModesX);
        hudActiveModesY = clampHud(o, "hudActiveModesY", hudActiveModesY);
        hudBudgetX = clampHud(o, "hudBudgetX", hudBudgetX);
        hudBudgetY = clampHud(o, "hudBudgetY", hudBudgetY);
        hudRegionLabelX = clampHud(o, "hudRegionLabelX", hudRegionLabelX);
        hudRegionLabelY = clampHud(o, "hudRegionLabelY", hudRegionLabelY);
        hudRegionStatsX = clampHud(o, "hudRegionStatsX", hudRegionStatsX);
        hudRegionStatsY = clampHud(o, "hudRegionStatsY", hudRegionStatsY);
        hudProbeX = clampHud(o, "hudProbeX", hudProbeX);
        hudProbeY = clampHud(o, "hudProbeY", hudProbeY);
        hudRegionLabelerX = clampHud(o, "hudRegionLabelerX", hudRegionLabelerX);
        hudRegionLabelerY = clampHud(o, "hudRegionLabelerY", hudRegionLabelerY);
        hudInventoryRowX = clampHud(o, "hudInventoryRowX", hudInventoryRowX);
        hudInventoryRowY = clampHud(o, "hudInventoryRowY", hudInventoryRowY);
    }

    /**
     * Shared by all twenty HUD offset keys so that each one gets the same presence check and the
     * same bounds.
     */
    private static int clampHud(JsonObject o, String key, int current) {
        // An absent key returns the current value, so the assignment in fromJson changes nothing.
        if (!o.has(key)) return current;
        // Clamp to a generous ±2000 range.
        return clampInt(o.get(key).getAsInt(), -2_000, 2_000);
    }

    /**
     * %08X prints an int as its unsigned 32-bit hex form padded to eight digits, so -1 becomes
     * "0xFFFFFFFF" and 0xFFD24A becomes "0x00FFD24A".
     */
    private static JsonPrimitive hex(int v) {
        return new JsonPrimitive(String.format("0x%08X", v));
    }

    /**
     * A NaN passed to clampDouble stays NaN, because Math.min and Math.max return NaN when either
     * argument is NaN.
     */
    private static int clampInt(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }
    private static long clampLong(long v, long lo, long hi) { return Math.max(lo, Math.min(hi, v)); }
    private static double clampDouble(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }

    /**
     * Accepts "0x", "0X" or "#" prefixes and surrounding whitespace, so "0xFFD700", "#FFD700" and
     * "FFD700" all give the same value.
     */
    private static int parseHex(String s, int fallback) {
        if (s == null) return fallback;
        String t = s.trim();
        // The "0x" prefix is stripped before "#", so a string starting "0x#" loses both prefixes.
        if (t.startsWith("0x") || t.startsWith("0X")) t = t.substring(2);
        if (t.startsWith("#")) t = t.substring(1);
        try {
            // Parses as a long so that eight-digit values above 0x7FFFFFFF don't overflow, then
            // the cast keeps the low 32 bits. For example, "D900BFFF" parses to 3640705023 and
            // becomes the int with the same bits. Longer input keeps only its last eight digits,
            // and a leading "-" is accepted by parseLong.
            return (int) Long.parseLong(t, 16);
        } catch (NumberFormatException e) {
            // Empty, non-hex or too-long text lands here, and the caller's default is used.
            return fallback;
        }
    }
}
