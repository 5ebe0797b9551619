package com.garletro.redstoneinspector.mixin;

import com.garletro.redstoneinspector.client.RedstoneInspectorClient;
import com.garletro.redstoneinspector.client.ReplayClientStore;
import com.garletro.redstoneinspector.replay.ChangeEntry;
import com.garletro.redstoneinspector.store.BlockChangeFlashServerState;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side observer of {@link Level#setBlock(BlockPos, BlockState, int, int)}.
 *
 * Captures the old state + old BE NBT on HEAD, lets the vanilla call run,
 * captures the new state + new BE NBT on RETURN, and — if the call
 * returned true and the state changed — appends a {@link ChangeEntry} to
 * every replay region containing the position.
 *
 * Only client levels are recorded, and HEAD early-outs when no replay
 * region contains the position. A change on a server level goes to
 * {@link BlockChangeFlashServerState#broadcast} for the block-change flashes; a change on a client
 * level makes the next client tick compute the X-ray peel again.
 */
@Mixin(Level.class)
public abstract class LevelSetBlockReplayMixin {

    /**
     * Held in a {@link ThreadLocal} so the RETURN inject can match it back
     * to the HEAD inject. This assumes setBlock does not reenter on the
     * same thread before RETURN fires.
     */
    private static final ThreadLocal<CaptureFrame> redstoneInspector$frame = new ThreadLocal<>();

    private record CaptureFrame(
        BlockState oldState, CompoundTag oldBe, List<UUID> regions) {}

    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
            at = @At("HEAD"))
    private void redstoneInspector$replayCaptureHead(BlockPos pos, BlockState newState, int flags, int recursion,
                                                     CallbackInfoReturnable<Boolean> cir) {
        Level self = (Level) (Object) this;
        // Server levels also pass through here; only the client copy is observed.
        if (!(self instanceof ClientLevel cl)) return;
        List<UUID> regions = ReplayClientStore.allRegionsContaining(pos);
        // No region covers the position: no frame is set, and RETURN sees null and returns.
        if (regions.isEmpty()) return;
        // Read before vanilla replaces it; by RETURN the old state is gone.
        BlockState oldState = cl.getBlockState(pos);
        CompoundTag oldBe = null;
        var be = cl.getBlockEntity(pos);
        if (be != null) {
            // Stays null with no block entity, so old and new NBT can each be null independently.
            oldBe = be.saveCustomOnly(cl.registryAccess());
        }
        // Overwrites any earlier frame on this thread.
        redstoneInspector$frame.set(new CaptureFrame(oldState, oldBe, regions));
    }

    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z",
            at = @At("RETURN"))
    private void redstoneInspector$replayCaptureReturn(BlockPos pos, BlockState newState, int flags, int recursion,
                                                       CallbackInfoReturnable<Boolean> cir) {
        if (Boolean.TRUE.equals(cir.getReturnValue()) && (Object) this instanceof ServerLevel sl) {
            BlockChangeFlashServerState.broadcast(sl, pos);
        } else if (Boolean.TRUE.equals(cir.getReturnValue()) && (Object) this instanceof ClientLevel) {
            RedstoneInspectorClient.invalidatePeelCache();
        }
        CaptureFrame frame = redstoneInspector$frame.get();
        if (frame == null) return;
        // Cleared before the result checks, so a failed or no-op set leaves no stale frame for the
        // next call.
        redstoneInspector$frame.remove();
        if (!Boolean.TRUE.equals(cir.getReturnValue())) return;
        Level self = (Level) (Object) this;
        if (!(self instanceof ClientLevel cl)) return;
        // Reference comparison on shared state instances; an unchanged state is not recorded even
        // if its block entity data changed.
        if (frame.oldState() == newState) return;
        CompoundTag newBe = null;
        var be = cl.getBlockEntity(pos);
        if (be != null) {
            newBe = be.saveCustomOnly(cl.registryAccess());
        }
        // Entries are stamped with game time, not wall time.
        long tick = cl.getGameTime();
        // immutable() because the caller's position may be a mutable one reused after the call.
        ChangeEntry entry = new ChangeEntry(tick, pos.immutable(),
            frame.oldState(), newState, frame.oldBe(), newBe);
        // The same entry instance is shared by every matching region.
        for (UUID regionId : frame.regions()) {
            ReplayClientStore.record(regionId, entry);
        }
    }
}
