package com.garletro.redstoneinspector.replay;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Pure resolver — given a buffer and "now" tick, returns each affected
 *  position's displayed block state. Stateless. */
public final class ReplayDisplayResolver {

    private ReplayDisplayResolver() {}

    /**
     * For each pos with at least one entry in the buffer:
     *   - Pre-start: displayedTick &lt; firstTick → oldState of the first entry.
     *   - Otherwise: newState of the last entry at or before displayedTick.
     *
     * Returned map is keyed by change position.
     */
    public static Map<BlockPos, BlockState> displayedStates(ReplayBuffer buf, long displayedTick) {
        // Pass 1: per-pos earliest entry (for pre-start display) and
        // last entry with tick ≤ displayedTick (for the mid-stack display).
        Map<BlockPos, ChangeEntry> earliestPerPos = new HashMap<>();
        Map<BlockPos, ChangeEntry> latestAtOrBeforePerPos = new HashMap<>();
        for (ChangeEntry e : buf.entries()) {
            // Entries iterate oldest first, so putIfAbsent keeps each position's earliest entry
            // and put keeps its latest entry at or before displayedTick.
            earliestPerPos.putIfAbsent(e.pos(), e);
            if (e.tick() <= displayedTick) {
                latestAtOrBeforePerPos.put(e.pos(), e);
            }
        }
        // Pass 2: choose state per pos.
        Map<BlockPos, BlockState> out = new HashMap<>();
        for (Map.Entry<BlockPos, ChangeEntry> me : earliestPerPos.entrySet()) {
            ChangeEntry latest = latestAtOrBeforePerPos.get(me.getKey());
            if (latest != null) {
                out.put(me.getKey(), latest.newState());
            } else {
                // No entry yet at displayedTick, so the position shows the block as it was before
                // its first recorded change.
                out.put(me.getKey(), me.getValue().oldState());
            }
        }
        return out;
    }
}
