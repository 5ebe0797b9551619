package com.garletro.redstoneinspector.select;

import com.garletro.redstoneinspector.edit.BlockEditHistory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * History entry recording one bulk cut + paste. Source states/NBT and the
 * previous dest states/NBT are stored in the entry, so undo can fully reverse
 * overwrites without depending on later state. Undo/redo only touches blocks.
 */
public record BulkEditEntry(
    List<BlockPos> sources,
    List<BlockPos> dests,
    BlockState[] srcStates,
    @Nullable CompoundTag[] srcNbts,
    BlockState[] destPrevStates,
    @Nullable CompoundTag[] destPrevNbts,
    int rotationSteps
) implements BlockEditHistory.HistoryEntry {

    /**
     * Bit 1 is left out, so setBlock alone doesn't notify neighbors. Each method calls
     * updateNeighborsAt itself once every cell is written.
     */
    private static final int FLAGS = 2 | 16 | 32 | 256;

    @Override
    public void undo(ServerLevel level) {
        // Phase 1: remove BEs at dests, set Air.
        for (BlockPos dest : dests) {
            // Dests are cleared before sources are restored, so a cell that is both a source and a
            // dest ends up holding its source state.
            level.removeBlockEntity(dest);
            level.setBlock(dest, Blocks.AIR.defaultBlockState(), FLAGS);
        }
        // Phase 2: restore source blocks + BE data.
        for (int i = 0; i < sources.size(); i++) {
            BlockPos src = sources.get(i);
            level.setBlock(src, srcStates[i], FLAGS);
            if (srcNbts[i] != null) {
                // Looked up after setBlock so the block entity belongs to the restored state.
                // Skipped when that state has none.
                BlockEntity be = level.getBlockEntity(src);
                if (be != null) BlockEditHistory.loadBlockEntity(level, src, be, srcNbts[i]);
            }
        }
        // Phase 3: restore overwritten destinations that aren't also source
        // cells (those were just restored in Phase 2).
        Set<BlockPos> srcSet = new HashSet<>(sources);
        for (int i = 0; i < dests.size(); i++) {
            BlockPos dest = dests.get(i);
            // A null previous state leaves the dest as the Air set in Phase 1.
            if (!srcSet.contains(dest) && destPrevStates[i] != null) {
                level.setBlock(dest, destPrevStates[i], FLAGS);
                if (destPrevNbts[i] != null) {
                    BlockEntity be = level.getBlockEntity(dest);
                    if (be != null) BlockEditHistory.loadBlockEntity(level, dest, be, destPrevNbts[i]);
                }
            }
        }
        // Phase 4: updateNeighborsAt at all touched positions so redstone settles.
        for (int i = 0; i < sources.size(); i++) {
            BlockPos s = sources.get(i);
            level.updateNeighborsAt(s, level.getBlockState(s).getBlock(), null);
            BlockPos d = dests.get(i);
            if (!srcSet.contains(d)) level.updateNeighborsAt(d, level.getBlockState(d).getBlock(), null);
        }
    }

    @Override
    public void redo(ServerLevel level) {
        Rotation rot = rotationFromSteps(rotationSteps);
        // Phase 1: clear sources, set Air.
        for (BlockPos src : sources) {
            level.removeBlockEntity(src);
            level.setBlock(src, Blocks.AIR.defaultBlockState(), FLAGS);
        }
        // Phase 2: place rotated source-states + BE data at dests.
        for (int i = 0; i < sources.size(); i++) {
            BlockPos dest = dests.get(i);
            // Skips rotate() for NONE. Otherwise each stored state is turned by rotationSteps
            // quarter turns.
            BlockState placement = (rot == Rotation.NONE)
                ? srcStates[i] : srcStates[i].rotate(rot);
            level.setBlock(dest, placement, FLAGS);
            if (srcNbts[i] != null) {
                BlockEntity be = level.getBlockEntity(dest);
                if (be != null) BlockEditHistory.loadBlockEntity(level, dest, be, srcNbts[i]);
            }
        }
        // Phase 3: updateNeighborsAt at all touched positions.
        Set<BlockPos> destSet = new HashSet<>(dests);
        for (int i = 0; i < dests.size(); i++) {
            BlockPos d = dests.get(i);
            level.updateNeighborsAt(d, level.getBlockState(d).getBlock(), null);
            BlockPos s = sources.get(i);
            // Sources that aren't also dests are now Air, so neighbors are told an Air block
            // changed.
            if (!destSet.contains(s)) level.updateNeighborsAt(s, Blocks.AIR, null);
        }
    }

    /** Map a "number of 90° clockwise rotations seen from above" to MC's
     *  Rotation enum. */
    public static Rotation rotationFromSteps(int steps) {
        // Normalizes any int into 0..3. For example, -1 becomes 3 (COUNTERCLOCKWISE_90) and 5
        // becomes 1.
        int s = ((steps % 4) + 4) % 4;
        return switch (s) {
            case 0 -> Rotation.NONE;
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }
}
