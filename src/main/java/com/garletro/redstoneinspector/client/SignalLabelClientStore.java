package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.store.LabelData;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Client-side cache of every loaded {@link LabelData}, keyed by block pos.
 */
public final class SignalLabelClientStore {

    private SignalLabelClientStore() {}

    private static final Map<BlockPos, LabelData> LABELS = new ConcurrentHashMap<>();

    /** Bulk-sync accumulator. Bulk updates arrive in chunks; stale entries
     *  are forgotten only on the terminal chunk so labels aren't briefly
     *  wiped mid-stream. */
    private static final Set<BlockPos> PENDING = ConcurrentHashMap.newKeySet();

    public static void apply(BlockPos pos, LabelData label, boolean removed) {
        if (removed) {
            LABELS.remove(pos);
        } else {
            // immutable() stops a caller's mutable pos from changing the key after insertion. A
            // null label is stored as empty, so the map never holds null values.
            LABELS.put(pos.immutable(), label == null ? LabelData.empty() : label);
        }
        // RADIUS X-ray keeps labelled blocks, so the peel is computed again.
        RedstoneInspectorClient.invalidatePeelCache();
    }

    public static void applyBulk(List<BlockPos> positions, List<LabelData> labels, boolean last) {
        for (int i = 0; i < positions.size(); i++) {
            BlockPos pos = positions.get(i).immutable();
            PENDING.add(pos);
            // Rule: labels must be at least as long as positions, matched by index.
            LABELS.put(pos, labels.get(i));
        }
        if (last) {
            // Drops every position not seen in any chunk of this stream, including entries put by
            // apply() while the stream was running.
            LABELS.keySet().retainAll(PENDING);
            PENDING.clear();
        }
        RedstoneInspectorClient.invalidatePeelCache();
    }

    public static void clear() {
        LABELS.clear();
        PENDING.clear();
    }

    public static Map<BlockPos, LabelData> snapshot() {
        // This is a live read-only view, not a copy, so iteration sees later updates.
        return Collections.unmodifiableMap(LABELS);
    }

    public static Optional<LabelData> get(BlockPos pos) {
        LabelData v = LABELS.get(pos);
        return v == null ? Optional.empty() : Optional.of(v);
    }
}
