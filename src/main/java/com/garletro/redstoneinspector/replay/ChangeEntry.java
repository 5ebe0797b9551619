/*
 * Snapshot of one position's block state and optional block-entity NBT before and after a change,
 * stamped with the tick that the replay buffer uses for eviction and display resolution.
 */
package com.garletro.redstoneinspector.replay;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** One recorded single-position change, with both pre- and post-mutation snapshots. */
public record ChangeEntry(long tick, BlockPos pos, BlockState oldState, BlockState newState,
                          @Nullable CompoundTag oldBeNbt, @Nullable CompoundTag newBeNbt) {
    /**
     * Redeclared so the nullable annotation sits on the returned value; callers must handle null
     * before reading the tag.
     */
    public @Nullable CompoundTag oldBeNbt() { return oldBeNbt; }
    /**
     * Same nullable contract, for the post-change snapshot.
     */
    public @Nullable CompoundTag newBeNbt() { return newBeNbt; }
}
