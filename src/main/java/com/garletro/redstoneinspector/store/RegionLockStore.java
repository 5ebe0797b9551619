/*
 * Keeps, for each dimension, a saved map from region id to the UUID of the player who holds that
 * region's lock, loaded and written through the level's data storage. Block-edit checks read
 * entries() to find the locked regions, while lock and unlock change the map and mark it dirty so
 * the change is saved.
 */
package com.garletro.redstoneinspector.store;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-dimension saved data tracking which regions are locked, and who owns the lock.
 *
 * <p>Stored as a Map<regionId, ownerUuid> separate from {@link RegionData}.
 */
public class RegionLockStore extends SavedData {

    public static final String ID = "region_locks";

    /**
     * LinkedHashMap keeps locks in insertion order, so saves and entries() iterate in a stable
     * order; each region has at most one owner.
     */
    private final Map<UUID, UUID> locks = new LinkedHashMap<>();

    /**
     * Saved as a "locks" object that maps region-id strings to owner-id strings; decoding copies
     * that map into a new store.
     */
    public static final Codec<RegionLockStore> CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.unboundedMap(UUIDUtil.STRING_CODEC, UUIDUtil.STRING_CODEC)
                            .fieldOf("locks").forGetter(s -> s.locks)
            ).apply(instance, m -> {
                RegionLockStore s = new RegionLockStore();
                s.locks.putAll(m);
                return s;
            }));

    public static final SavedDataType<RegionLockStore> TYPE =
            new SavedDataType<>(
                    Identifier.fromNamespaceAndPath("redstone_inspector", ID),
                    RegionLockStore::new,
                    CODEC,
                    DataFixTypes.LEVEL
            );

    /**
     * Returns the level's cached store, loading it from disk or creating an empty one through the
     * no-argument constructor.
     */
    public static RegionLockStore get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public Map<UUID, UUID> entries() {
        return Collections.unmodifiableMap(locks);
    }

    public Optional<UUID> ownerOf(UUID regionId) {
        UUID u = locks.get(regionId);
        return u == null ? Optional.empty() : Optional.of(u);
    }

    public boolean isLocked(UUID regionId) {
        return locks.containsKey(regionId);
    }

    /**
     * Locking a region that is already locked replaces its owner.
     */
    public void lock(UUID regionId, UUID ownerUuid) {
        locks.put(regionId, ownerUuid);
        setDirty();
    }

    /**
     * @return true if a previous lock existed and was removed
     */
    public boolean unlock(UUID regionId) {
        // The store is marked dirty only when a lock was removed, so unlocking an unlocked region
        // triggers no save.
        if (locks.remove(regionId) == null) return false;
        setDirty();
        return true;
    }
}
