package com.garletro.redstoneinspector.select;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Same-type contiguous-block flood fill for the circuit grab. BFS from a seed,
 * 6 directions, same {@link Block} only (block level — never properties/
 * orientation). Capped so a single click selects a bounded number of cells.
 *
 * Returns the visited positions in no particular order.
 */
public final class SelectionFloodFiller {

    /** Max cells a single flood-fill click can select. */
    public static final int MAX_FLOOD = 1024;

    private SelectionFloodFiller() {}

    /**
     * BFS from {@code seed}, adding every contiguous same-{@link Block} cell.
     * Returns {@code List.of()} if the seed is air. Caps at {@link #MAX_FLOOD}.
     */
    public static List<BlockPos> flood(BlockGetter level, BlockPos seed) {
        BlockState seedState = level.getBlockState(seed);
        // An air seed yields an empty list, so clicking air selects nothing.
        if (seedState.isAir()) return List.of();
        Block target = seedState.getBlock();
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        BlockPos seedI = seed.immutable();
        queue.add(seedI);
        // The seed counts toward the cap.
        visited.add(seedI);
        // This stops at exactly MAX_FLOOD visited cells. Cells still queued are dropped, so a
        // capped result is a partial region grown outward from the seed.
        while (!queue.isEmpty() && visited.size() < MAX_FLOOD) {
            BlockPos cur = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos n = cur.relative(d);
                // Checking visited first avoids re-reading and re-queuing cells.
                if (visited.contains(n)) continue;
                // Block identity only, so a repeater facing north joins one facing east.
                if (level.getBlockState(n).getBlock() == target) {
                    BlockPos nI = n.immutable();
                    visited.add(nI);
                    queue.add(nI);
                    // Leaves the direction loop at the cap; the while condition then ends the
                    // search.
                    if (visited.size() >= MAX_FLOOD) break;
                }
            }
        }
        // The order is HashSet iteration order, not BFS distance.
        return new ArrayList<>(visited);
    }
}
