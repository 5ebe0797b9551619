package com.garletro.redstoneinspector.client;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Client-side cache of the server's region-locks map, keyed by region id
 * with the owner's id as value. Replaced wholesale by {@link #apply}.
 *
 * <p>Read by the locks hub screen.
 */

public final class RegionLockClientStore {

    private RegionLockClientStore() {}

    private static Map<UUID, UUID> locks = new LinkedHashMap<>();

    /** Replace the whole map. */
    public static synchronized void apply(Map<UUID, UUID> snapshot) {
        // Copies the snapshot, so later changes to the caller's map don't reach the cache. The
        // LinkedHashMap keeps the snapshot's iteration order.
        locks = new LinkedHashMap<>(snapshot);
    }

    /** Clear the whole map. */
    public static synchronized void clear() {
        locks = new LinkedHashMap<>();
    }

    /** Read-only view. */
    public static Map<UUID, UUID> entries() {
        // The view wraps the map held at call time. After apply or clear swap the field, an old
        // view keeps showing the previous map.
        return Collections.unmodifiableMap(locks);
    }

    public static boolean isLocked(UUID regionId) {
        return locks.containsKey(regionId);
    }

    public static Optional<UUID> ownerOf(UUID regionId) {
        UUID u = locks.get(regionId);
        // Empty when the region has no lock entry.
        return u == null ? Optional.empty() : Optional.of(u);
    }
}
