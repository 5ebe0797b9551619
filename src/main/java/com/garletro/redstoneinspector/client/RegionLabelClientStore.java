package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.store.RegionData;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side mirror of the flux-region store, keyed by region id. Filled by
 * single-region updates and by chunked bulk snapshots.
 */
public final class RegionLabelClientStore {
    private RegionLabelClientStore() {}

    /**
     * ConcurrentHashMap iterators never throw ConcurrentModificationException, so the views from
     * all() and entries() stay iterable while updates land.
     */
    private static final ConcurrentHashMap<UUID, RegionData> REGIONS = new ConcurrentHashMap<>();
    private static volatile boolean bulkInProgress = false;

    /** Apply a single-region update. {@code data.isEmpty()} → remove. */
    public static void apply(UUID id, Optional<RegionData> data) {
        if (data.isPresent()) {
            REGIONS.put(id, data.get());
        } else {
            REGIONS.remove(id);
        }
        // Every single-region update rebuilds the block-filter boxes, and global ghost, which keeps
        // regions, computes its peel again.
        BlockFilterClientState.rebuildRegionBoxes();
        RedstoneInspectorClient.invalidatePeelCache();
    }

    /**
     * Apply a chunk of a bulk snapshot. The first chunk clears the store;
     * {@code last} signals completion and triggers a block-filter rebuild.
     */
    public static void applyBulk(List<RegionData> entries, boolean last) {
        // The first chunk after a finished or cleared snapshot wipes the store, and later chunks
        // only add. A lone chunk marked last clears and refills in one call.
        if (!bulkInProgress) {
            REGIONS.clear();
            bulkInProgress = true;
        }
        for (RegionData r : entries) REGIONS.put(r.id(), r);
        // The rebuild waits for the last chunk so the filter never sees a half-loaded snapshot.
        if (last) {
            bulkInProgress = false;
            BlockFilterClientState.rebuildRegionBoxes();
            RedstoneInspectorClient.invalidatePeelCache();
        }
    }

    public static Optional<RegionData> get(UUID id) {
        return Optional.ofNullable(REGIONS.get(id));
    }

    /** Read-only view of currently-loaded regions. */
    public static Collection<RegionData> all() {
        // This is a live view, so later puts and removes show through it.
        return Collections.unmodifiableCollection(REGIONS.values());
    }

    /** Read-only map view for callers that prefer id-keyed iteration. */
    public static Map<UUID, RegionData> entries() {
        return Collections.unmodifiableMap(REGIONS);
    }

    public static void clear() {
        REGIONS.clear();
        // Resetting the flag makes the next bulk chunk start a fresh snapshot. No block-filter
        // rebuild happens here.
        bulkInProgress = false;
    }
}
