package com.garletro.redstoneinspector.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.Identifier;

/**
 * Client-side cache of the region stats sent by the server.
 *
 * <p>Two pieces of state:
 *   <ul>
 *     <li>{@code enabled} — the user's toggle. Flipped by
 *         {@link RegionStatsHotkey}; kept in memory only (per-session).
 *         Sent to the server via
 *         {@link com.garletro.redstoneinspector.network.RegionStatsEnablePayload}.</li>
 *     <li>The latest stats fields. Cleared when the toggle goes off so an
 *         old value can't re-render after toggling off and back on.</li>
 *   </ul>
 */

public final class RegionStatsClientState {

    private RegionStatsClientState() {}

    /** Per-session toggle, kept in memory only. */
    public static volatile boolean enabled = false;

    private static Optional<UUID> regionId = Optional.empty();
    private static long volume = 0L;
    private static int nonAirCount = 0;
    private static Map<Identifier, Integer> components = new LinkedHashMap<>();

    public static synchronized void apply(
        Optional<UUID> rid,
        long vol,
        int nonAir,
        Map<Identifier, Integer> comps
    ) {
        regionId = rid;
        volume = vol;
        nonAirCount = nonAir;
        // Copies the map, so later changes to the caller's map don't alter the cache.
        components = new LinkedHashMap<>(comps);
    }

    public static synchronized void clear() {
        // Resets to the same values the fields start with.
        regionId = Optional.empty();
        volume = 0L;
        nonAirCount = 0;
        components = new LinkedHashMap<>();
    }

    public static Optional<UUID> regionId() { return regionId; }
    public static long volume()      { return volume; }
    public static int nonAirCount()  { return nonAirCount; }
    /** The cached map itself. Caller must not mutate it. */
    public static Map<Identifier, Integer> components() {
        // The apply and clear methods replace this map rather than mutate it, so a reference held
        // by a caller stays the snapshot it was taken from.
        return components;
    }
}
