/*
 * Holds the client's copy of the latest linked-network result in volatile static fields: the walk
 * mode used for requests, the highlighted positions, per-position dust power and the seed block.
 * set replaces positions and power together, clear resets all three result fields, and isActive
 * only looks at the position set.
 */
package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.redstone.LinkedNetworkMode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * Client-side mirror of the most recent linked-network result.
 *
 * <p>Empty position set = inactive.
 */
public final class LinkedNetworkClientState {
    private LinkedNetworkClientState() {}

    public static volatile LinkedNetworkMode walkMode = LinkedNetworkMode.ADJACENCY;
    public static volatile Set<BlockPos> positions = Set.of();
    /** Per-position dust power; positions with a negative power value are left out. */
    public static volatile Map<BlockPos, Integer> dustPower = Map.of();
    public static volatile BlockPos seedPos = null;

    /**
     * Entry i of the power list belongs to position i; a null or shorter power list leaves the
     * extra positions without power. walkMode and seedPos are left unchanged here.
     */
    public static synchronized void set(List<BlockPos> list, List<Byte> power) {
        Set<BlockPos> s = new HashSet<>(list.size() * 2);
        Map<BlockPos, Integer> pm = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            BlockPos p = list.get(i).immutable();
            s.add(p);
            if (power != null && i < power.size()) {
                byte v = power.get(i);
                if (v >= 0) pm.put(p, (int) v);
            }
        }
        // Each field is swapped for a fully built collection rather than filled in place.
        positions = s;
        dustPower = pm;
    }

    public static synchronized void clear() {
        positions = Set.of();
        dustPower = Map.of();
        seedPos = null;
    }

    public static boolean isActive() {
        return !positions.isEmpty();
    }
}
