package com.garletro.redstoneinspector.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Clipboard of copied selection cells. Stores an ordered list of source
 * absolute positions — the list index is the pattern flat index — plus the
 * minimal corner of their bounding box as the origin.
 */
public final class SelectClipboardClientState {
    private SelectClipboardClientState() {}

    /**
     * Source absolute positions in pattern-iteration order. List index ==
     * flat index. Empty when nothing has been copied yet.
     */
    private static volatile List<BlockPos> sources = Collections.emptyList();
    /** Minimal corner of the copied cells' bounding box, or null when empty. */
    private static volatile BlockPos origin = null;

    /**
     * Snapshot the supplied selection cells as the new clipboard. Iteration
     * order of {@code positions} becomes the pattern flat-index order; the
     * origin is the minimal x/y/z corner of the cells.
     *
     * @param positions the selection cells (iterated immediately — a copy
     *                  is taken)
     */
    public static void set(Iterable<BlockPos> positions) {
        // The snapshot is built in a local list and published only after iteration finishes.
        List<BlockPos> snap = new ArrayList<>();
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        for (BlockPos p : positions) {
            // immutable() stores a fixed position even when the iterator reuses a mutable one.
            BlockPos imm = p.immutable();
            snap.add(imm);
            if (imm.getX() < minX) minX = imm.getX();
            if (imm.getY() < minY) minY = imm.getY();
            if (imm.getZ() < minZ) minZ = imm.getZ();
        }
        // Empty input clears the clipboard rather than keeping the old copy. The mins are still
        // MAX_VALUE here and must not become an origin.
        if (snap.isEmpty()) {
            sources = Collections.emptyList();
            origin = null;
            return;
        }
        sources = Collections.unmodifiableList(snap);
        // Example: cells (3,5,1) and (1,7,4) give origin (1,5,1), which need not be one of the
        // cells.
        origin = new BlockPos(minX, minY, minZ);
    }

    /** Ordered source absolute positions; index = pattern flat index. */
    public static List<BlockPos> sources() { return sources; }

    /** Selection bbox min corner the clipboard was anchored to, or null. */
    public static BlockPos origin() { return origin; }

    /** True when there is a usable clipboard (≥ 1 cell + an origin). */
    public static boolean hasData() { return !sources.isEmpty() && origin != null; }

    /** Number of cells in the clipboard. */
    public static int size() { return sources.size(); }
}
