package com.garletro.redstoneinspector.store;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-dimension saved data of region labels, keyed by region id.
 */
public class RegionLabelStore extends SavedData {

    public static final String ID = "region_labels";

    private final Map<UUID, RegionData> regions;

    /**
     * Custom Codec: serialize as List<RegionData> using RegionData.CODEC, but reconstruct as a Map.
     * We use xmap for clean list↔map conversion.
     */
    public static final Codec<RegionLabelStore> CODEC =
            RegionData.CODEC.listOf().xmap(
                    list -> {
                        // LinkedHashMap keeps the saved list order, which decides which region
                        // gets which backfilled id. A duplicate id in the list keeps its last
                        // entry.
                        RegionLabelStore s = new RegionLabelStore(new LinkedHashMap<>());
                        for (RegionData r : list) s.regions.put(r.id(), r);
                        // Runs before the store is returned, so callers never see unassigned ids
                        // from a loaded save.
                        s.backfillShortIds();
                        return s;
                    },
                    store -> new ArrayList<>(store.regions.values())
            );

    /**
     * Assign shortIds to any region still on the {@link RegionData#UNASSIGNED_SHORT_ID}
     * sentinel. Runs once after deserialization so older saves get stable ids in
     * iteration order.
     */
    private void backfillShortIds() {
        // Existing ids are collected first so backfilled ids never collide with them. With {1, 3}
        // present, two unassigned regions get 2 and 4.
        Set<Integer> taken = new HashSet<>();
        for (RegionData r : regions.values()) {
            if (r.shortId() != RegionData.UNASSIGNED_SHORT_ID) taken.add(r.shortId());
        }
        int next = 1;
        for (Map.Entry<UUID, RegionData> e : regions.entrySet()) {
            RegionData r = e.getValue();
            if (r.shortId() != RegionData.UNASSIGNED_SHORT_ID) continue;
            while (taken.contains(next)) next++;
            // setValue replaces the value without changing iteration order.
            e.setValue(r.withShortId(next));
            taken.add(next);
            next++;
        }
    }

    public static final SavedDataType<RegionLabelStore> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("redstone_inspector", ID),
            RegionLabelStore::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    public RegionLabelStore() {
        this(new LinkedHashMap<>());
    }

    private RegionLabelStore(Map<UUID, RegionData> regions) {
        this.regions = regions;
    }

    public static RegionLabelStore get(ServerLevel level) {
        // Returns the level's shared instance, or an empty store if nothing is saved yet.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public Optional<RegionData> get(UUID id) {
        RegionData v = regions.get(id);
        return v == null ? Optional.empty() : Optional.of(v);
    }

    public void add(RegionData r) {
        // Assign the smallest free shortId if caller didn't. Regions that have one keep theirs.
        if (r.shortId() == RegionData.UNASSIGNED_SHORT_ID) {
            r = r.withShortId(nextShortId());
        }
        regions.put(r.id(), r);
        // Without setDirty the change is not written to disk.
        setDirty();
    }

    /** Smallest ≥ 1 unused shortId in the current map. */
    private int nextShortId() {
        // Ids of removed regions become free again: with {1, 2, 4} taken, the result is 3.
        Set<Integer> taken = new HashSet<>();
        for (RegionData r : regions.values()) taken.add(r.shortId());
        int next = 1;
        while (taken.contains(next)) next++;
        return next;
    }

    /** Replace an existing entry in place (keeps the id); does nothing if the id is unknown. */
    public void update(UUID id, RegionData r) {
        RegionData prev = regions.get(id);
        if (prev == null) return;
        // Preserve shortId so an edit never renumbers the region.
        if (r.shortId() != prev.shortId()) r = r.withShortId(prev.shortId());
        regions.put(id, r);
        setDirty();
    }

    public void remove(UUID id) {
        if (regions.remove(id) != null) setDirty();
    }

    public Map<UUID, RegionData> entries() {
        // Read-only view; it reflects later changes to the store.
        return Collections.unmodifiableMap(regions);
    }
}
