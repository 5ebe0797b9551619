package com.garletro.redstoneinspector;

import com.garletro.redstoneinspector.store.LabelData;
import com.garletro.redstoneinspector.store.RegionData;
import com.garletro.redstoneinspector.store.RegionLabelStore;
import com.garletro.redstoneinspector.store.SignalTagStore;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Entry point for other mods to consume Redstone Inspector state without
 * touching internal {@code store.*} types. Methods are intentionally thin —
 * they delegate to the per-level stores.
 *
 * <p>Mutations performed here are NOT auth-checked: the caller is expected to
 * be server-side trusted code.
 */
public final class RedstoneInspectorApi {
    /**
     * Only static methods; the class is never instantiated.
     */
    private RedstoneInspectorApi() {}

    /**
     * Move a label from {@code from} to {@code to}.
     *
     * @return true if the move succeeded.
     */
    public static boolean tryMoveLabel(ServerLevel level, BlockPos from, BlockPos to) {
        // The result is whatever the level's SignalTagStore reports; this method adds no checks of
        // its own.
        return SignalTagStore.get(level).tryMove(level, from, to);
    }

    public static void removeLabel(ServerLevel level, BlockPos pos) {
        SignalTagStore.get(level).remove(level, pos);
    }

    public static void setLabel(ServerLevel level, BlockPos pos, LabelData label) {
        SignalTagStore.get(level).set(level, pos, label);
    }

    /**
     * Each call resolves the store for the given level, so labels and regions are kept separately
     * per dimension.
     */
    public static Optional<LabelData> getLabel(ServerLevel level, BlockPos pos) {
        return SignalTagStore.get(level).get(pos);
    }

    public static Collection<RegionData> getRegions(ServerLevel level) {
        // Returns the region store's values collection as the store hands it over, with no
        // filtering.
        return RegionLabelStore.get(level).entries().values();
    }

    public static Optional<RegionData> getRegion(ServerLevel level, UUID id) {
        return RegionLabelStore.get(level).get(id);
    }
}
