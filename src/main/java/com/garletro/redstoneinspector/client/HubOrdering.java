package com.garletro.redstoneinspector.client;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Section ordering / permission tagging for {@link RedstoneInspectorHubScreen}.
 *
 * <p>This class enumerates hub-reachable keybinds, tags each with a section,
 * a within-section order, a permission bucket and the side it acts on.
 * {@link #tagFor(String)} returns the tag for a keybind mapping name.
 */
public final class HubOrdering {

    private HubOrdering() {}

    /** Which permission a hub item requires. */
    public enum Audience {
        /** Always shown. */
        PLAYER,
        /** Administrative entries. */
        ADMIN
    }

    /** Where a feature actually happens: client only, server, or both. */
    public enum Side {
        CLIENT,
        SERVER,
        BOTH
    }

    /** Top-level grouping, in header order. */
    public enum Section {
        /**
         * Declaration order is the header order; moving a constant moves its section.
         */
        VISION("redstone_inspector.hub.section.vision"),
        REDSTONE("redstone_inspector.hub.section.redstone"),
        BUILD("redstone_inspector.hub.section.build"),
        MISC("redstone_inspector.hub.section.misc");

        private final String headerKey;
        Section(String headerKey) { this.headerKey = headerKey; }

        /** Translation key for the section's header label. */
        public String headerKey() { return headerKey; }
    }

    /** Tag attached to a keybind — drives grouping, permission and side labelling. */
    public record Tag(Section section, int order, Audience audience, Side side) {}

    /**
     * Tag table — keyed by the {@code <id>} part of {@code key.redstone_inspector.<id>}.
     */
    private static final Map<String, Tag> TAGS = new LinkedHashMap<>();
    static {
        // ── Vision ─────────────────────────────────────────────────────────
        put("xray_toggle",            Section.VISION, 10,   Side.BOTH);
        // Every entry repeats its suffix exactly as in the mapping name; a typo silently falls
        // through to FALLBACK.
        put("xray_mode_cycle",        Section.VISION, 20,   Side.CLIENT);
        put("xray_ghost",             Section.VISION, 30,   Side.CLIENT);
        put("xray_interact",          Section.VISION, 40,   Side.SERVER);
        put("global_ghost",           Section.VISION, 50,   Side.CLIENT);
        put("global_ghost_regions",   Section.VISION, 60,   Side.CLIENT);
        put("flux_particles",         Section.VISION, 70,   Side.CLIENT);
        put("filter_open",            Section.VISION, 80,   Side.CLIENT);
        put("region_stats_toggle",    Section.VISION, 90,   Side.SERVER);

        // ── Redstone ──────────────────────────────────────────────────────
        put("linked_network",         Section.REDSTONE, 10,  Side.SERVER);
        put("linked_network_mode",    Section.REDSTONE, 12,  Side.CLIENT);
        put("dust_decay",             Section.REDSTONE, 15,  Side.CLIENT);
        put("block_flash",            Section.REDSTONE, 20,  Side.SERVER);
        put("signal_tag_edit",        Section.REDSTONE, 30,  Side.SERVER);
        put("probe_mark_a",           Section.REDSTONE, 40,  Side.SERVER);
        put("probe_mark_b",           Section.REDSTONE, 41,  Side.SERVER);
        put("probe_clear",            Section.REDSTONE, 42,  Side.SERVER);
        put("replay_open",            Section.REDSTONE, 50,  Side.SERVER);
        put("replay_step_back",       Section.REDSTONE, 51,  Side.CLIENT);
        put("replay_step_forward",    Section.REDSTONE, 52,  Side.CLIENT);
        put("replay_toggle_play",     Section.REDSTONE, 53,  Side.CLIENT);
        put("replay_cycle_speed",     Section.REDSTONE, 54,  Side.CLIENT);
        put("replay_scrub_close",     Section.REDSTONE, 55,  Side.CLIENT);
        put("tick_freeze",            Section.REDSTONE, 60,  Side.SERVER);

        // ── Build ─────────────────────────────────────────────────────────
        put("select_mode",            Section.BUILD, 10,  Side.SERVER);
        put("select_grab",            Section.BUILD, 20,  Side.SERVER);
        put("select_clear",           Section.BUILD, 30,  Side.CLIENT);
        put("select_copy",            Section.BUILD, 32,  Side.SERVER);
        put("select_paste",           Section.BUILD, 34,  Side.SERVER);
        put("rotate_mode",            Section.BUILD, 40,  Side.SERVER);
        put("replace_mode",           Section.BUILD, 50,  Side.SERVER);
        put("air_placement",          Section.BUILD, 55,  Side.SERVER);
        put("undo",                   Section.BUILD, 60,  Side.SERVER);
        put("redo",                   Section.BUILD, 70,  Side.SERVER);
        put("regions_toggle",         Section.BUILD, 80,  Side.CLIENT);
        put("regions_list",           Section.BUILD, 90,  Side.CLIENT);
        // Table position is not the sort key: these 85 and 87 values fall between regions_toggle
        // (80) and regions_list (90), and state_copy (75) comes before regions_toggle.
        put("region_corner_a",        Section.BUILD, 85,  Side.SERVER);
        put("region_corner_b",        Section.BUILD, 87,  Side.SERVER);
        put("state_copy",             Section.BUILD, 75,  Side.SERVER);
        put("state_paste",            Section.BUILD, 76,  Side.SERVER);
        put("inv_row_cycle",          Section.BUILD, 100, Side.SERVER);
        put("inv_row_swap",           Section.BUILD, 110, Side.SERVER);
        put("long_reach",             Section.BUILD, 120, Side.SERVER);

        // ── Misc ──────────────────────────────────────────────────────────
        put("hub_open",               Section.MISC, 10,  Side.CLIENT);
        put("settings_open",          Section.MISC, 11,  Side.CLIENT);
        put("budget_templates_open",  Section.MISC, 12,  Side.CLIENT);
        // The only ADMIN entry; putAdmin also fixes its side to SERVER.
        putAdmin("region_locks_open", Section.MISC, 14);
        put("macros_open",            Section.MISC, 15,  Side.CLIENT);
        put("coords_hud",             Section.MISC, 20,  Side.CLIENT);
        put("bookmarks_open",         Section.MISC, 30,  Side.CLIENT);
        put("cmdhist_open",           Section.MISC, 40,  Side.CLIENT);
        put("no_fall_sneak",          Section.MISC, 50,  Side.CLIENT);
        put("water_walk",             Section.MISC, 55,  Side.CLIENT);
        put("no_water_push",          Section.MISC, 56,  Side.CLIENT);
    }

    /**
     * Defaults to PLAYER audience and BOTH sides.
     */
    private static void put(String suffix, Section section, int order) {
        // A repeated suffix replaces the earlier tag, so the last put wins.
        TAGS.put(suffix, new Tag(section, order, Audience.PLAYER, Side.BOTH));
    }

    private static void put(String suffix, Section section, int order, Side side) {
        TAGS.put(suffix, new Tag(section, order, Audience.PLAYER, side));
    }

    private static void putAdmin(String suffix, Section section, int order) {
        TAGS.put(suffix, new Tag(section, order, Audience.ADMIN, Side.SERVER));
    }

    /**
     * Fallback applied when a keybind has no explicit {@link #TAGS} entry — keeps
     * it visible under Misc at a high order so it shows up at the bottom of that section.
     */
    private static final Tag FALLBACK = new Tag(Section.MISC, 1000, Audience.PLAYER, Side.BOTH);

    /**
     * Return the tag for a keybind mapping name.
     * Normalizes the {@code key.redstone_inspector.} prefix — either form works.
     * Never returns {@code null}; unknown entries fall back to {@link #FALLBACK}.
     */
    public static Tag tagFor(String mappingName) {
        // "key.redstone_inspector.global_ghost" becomes "global_ghost"; a bare "global_ghost" is
        // used as is. Any other prefix is kept and gets FALLBACK. A null name throws.
        String suffix = mappingName.startsWith("key.redstone_inspector.")
                ? mappingName.substring("key.redstone_inspector.".length())
                : mappingName;
        // Suffixes missing from the table fall back instead of returning null.
        Tag t = TAGS.get(suffix);
        return t != null ? t : FALLBACK;
    }
}
