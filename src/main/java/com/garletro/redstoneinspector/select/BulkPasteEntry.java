package com.garletro.redstoneinspector.select;

import com.garletro.redstoneinspector.edit.BlockEditHistory;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * History entry recording one bulk paste.
 *
 * <p>Unlike {@link BulkEditEntry}, no Air-clear is recorded at sources. Undo
 * restores each dest to its recorded pre-state (or Air if the dest was
 * vacant); redo places {@link #placementStates} at each dest.
 */
public record BulkPasteEntry(
    List<BlockPos> dests,
    BlockState[] placementStates,
    @Nullable CompoundTag[] placementNbts,
    BlockState[] destPrevStates,
    @Nullable CompoundTag[] destPrevNbts
) implements BlockEditHistory.HistoryEntry {

    private static final int FLAGS = 2 | 16 | 32 | 256;

    @Override
    public void undo(ServerLevel level) {
        // Restore each dest: pre-existing block reverts to its old state;
        // vacant cells revert to Air.
        for (int i = 0; i < dests.size(); i++) {
            BlockPos d = dests.get(i);
            BlockState prev = destPrevStates[i];
            // A null previous state means the dest was vacant. The block entity is removed first
            // so pasted block-entity data doesn't survive the switch to Air.
            if (prev == null) {
                level.removeBlockEntity(d);
                level.setBlock(d, Blocks.AIR.defaultBlockState(), FLAGS);
            } else {
                level.setBlock(d, prev, FLAGS);
                if (destPrevNbts[i] != null) {
                    BlockEntity be = level.getBlockEntity(d);
                    if (be != null) BlockEditHistory.loadBlockEntity(level, d, be, destPrevNbts[i]);
                }
            }
        }
        // Neighbor updates run only after every dest is written, so redstone reacts to the full
        // restored layout rather than a half-undone one.
        for (BlockPos d : dests) {
            level.updateNeighborsAt(d, level.getBlockState(d).getBlock(), null);
        }
    }

    @Override
    public void redo(ServerLevel level) {
        // All arrays are indexed in step with dests and must match its length.
        for (int i = 0; i < dests.size(); i++) {
            BlockPos d = dests.get(i);
            level.setBlock(d, placementStates[i], FLAGS);
            if (placementNbts[i] != null) {
                // Looked up after setBlock so the block entity matches the placed state.
                BlockEntity be = level.getBlockEntity(d);
                if (be != null) BlockEditHistory.loadBlockEntity(level, d, be, placementNbts[i]);
            }
        }
        for (BlockPos d : dests) {
            level.updateNeighborsAt(d, level.getBlockState(d).getBlock(), null);
        }
    }
}
