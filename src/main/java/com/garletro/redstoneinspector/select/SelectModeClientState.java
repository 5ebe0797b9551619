package com.garletro.redstoneinspector.select;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * Client-side state for Select Mode. The {@link #SELECTED} set is
 * synchronized; bulk operations and copies lock on it.
 */
public final class SelectModeClientState {
    private SelectModeClientState() {}

    /** Whole subsystem on/off. */
    public static volatile boolean modeActive = false;
    /** True during a grab of the current selection. */
    public static volatile boolean grabbing = false;
    /** Cumulative offset applied to SELECTED while grabbing. */
    public static volatile BlockPos grabOffset = BlockPos.ZERO;
    /** Pivot cell used to rotate each selected cell during a grab. */
    public static volatile BlockPos grabAnchor = null;

    /** Arrow-key translation applied on top of {@code grabOffset}. */
    public static volatile BlockPos arrowNudge = BlockPos.ZERO;
    /** Net 90° clockwise steps applied during the current grab. */
    public static volatile int rotationSteps = 0;
    /** Selected cells, in world BlockPos. */
    private static final Set<BlockPos> SELECTED = Collections.synchronizedSet(new LinkedHashSet<>());

    /** Cuboid tool: first held-corner, in world BlockPos.
     *  null when the cuboid tool is inactive. */
    public static volatile BlockPos pendingCuboidCorner = null;
    /** True when the cuboid tool is active in remove mode. */
    public static volatile boolean pendingCuboidRemove = false;

    public static Set<BlockPos> snapshot() {
        // Copying iterates the set, and a synchronized set doesn't lock iteration on its own, so
        // the lock is held for the whole copy. LinkedHashSet keeps selection order.
        synchronized (SELECTED) {
            return new LinkedHashSet<>(SELECTED);
        }
    }

    public static int size() {
        return SELECTED.size();
    }

    public static boolean contains(BlockPos pos) {
        return SELECTED.contains(pos);
    }

    public static void add(BlockPos pos) {
        // Stored immutable so that a mutable BlockPos changed later by the caller can't alter a
        // member or its hash.
        SELECTED.add(pos.immutable());
    }

    public static void addAll(Iterable<BlockPos> positions) {
        // One lock for the whole batch, so readers that take the lock see all of it or none of it.
        synchronized (SELECTED) {
            for (BlockPos p : positions) SELECTED.add(p.immutable());
        }
    }

    public static void remove(BlockPos pos) {
        SELECTED.remove(pos);
    }

    public static void removeAll(Iterable<BlockPos> positions) {
        synchronized (SELECTED) {
            for (BlockPos p : positions) SELECTED.remove(p);
        }
    }

    public static void clear() {
        // Clearing the selection also cancels any half-made cuboid.
        SELECTED.clear();
        pendingCuboidCorner = null;
        pendingCuboidRemove = false;
    }

    /** Replace the selection wholesale. */
    public static void replace(Iterable<BlockPos> positions) {
        synchronized (SELECTED) {
            // Clear and refill happen under one lock, so a locking reader never sees the empty
            // selection in between.
            SELECTED.clear();
            for (BlockPos p : positions) SELECTED.add(p.immutable());
        }
    }

    /** Returns a defensive copy of the current selection. */
    public static Set<BlockPos> view() {
        synchronized (SELECTED) {
            // Unlike snapshot(), this copy is a HashSet and drops selection order.
            return new HashSet<>(SELECTED);
        }
    }

    /** Rotate a cell coord by the given number of quarter turns around the
     *  vertical axis through {@code pivot}, then translate by {@code offset}.
     *  The cell rotates as an integer-grid passenger (no block-rotation
     *  transform on states/nbt).
     *
     *  <p>Clockwise from above, 1 step per quarter. */
    public static BlockPos transformCell(BlockPos cell, BlockPos pivot, int steps, BlockPos offset) {
        // Without a pivot, or with zero steps, this is a plain translation. A multiple of 4
        // reaches the same result through the loop.
        if (pivot == null || steps == 0) return cell.offset(offset);
        int rx = cell.getX() - pivot.getX();
        int rz = cell.getZ() - pivot.getZ();
        // Normalizes into 0..3, so -1 is treated as 3 quarter turns.
        int s = ((steps % 4) + 4) % 4;
        for (int i = 0; i < s; i++) {
            // (x, z) to (-z, x) is one clockwise quarter turn seen from above, with x east and z
            // south. For example, (1, 0) becomes (0, 1).
            int nx = -rz;
            int nz = rx;
            rx = nx;
            rz = nz;
        }
        // Y is only translated, since the rotation is around a vertical axis.
        return new BlockPos(pivot.getX() + rx + offset.getX(),
            cell.getY() + offset.getY(),
            pivot.getZ() + rz + offset.getZ());
    }
}
