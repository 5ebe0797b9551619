package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.network.SelectMovePayload;

import java.util.ArrayList;
import java.util.Collection;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;

/**
 * Send site for {@link SelectMovePayload}. Used by {@link SelectModeGrabHotkey} when a grab
 * is committed; callers supply the sources, offset, pivot and rotation.
 */
public final class SelectModeMoveDispatcher {

    private SelectModeMoveDispatcher() {}

    /**
     * Sends a move request. No-ops if the selection is empty, or if both offset and
     * rotationSteps are zero.
     *
     * @param sources       snapshot of the selection (typically {@code SelectModeClientState.snapshot()})
     * @param offset        BlockPos translation to apply after rotation
     * @param pivot         rotation pivot; when null, {@link BlockPos#ZERO} is sent and rotation is dropped
     * @param rotationSteps full 90° turns at the pivot (0..3)
     */
    public static void send(LocalPlayer player, Collection<BlockPos> sources,
                            BlockPos offset, BlockPos pivot, int rotationSteps) {
        // An empty selection, or a zero offset with no rotation, would request a move that changes
        // nothing, so nothing is sent.
        if (sources.isEmpty()) return;
        if (offset.equals(BlockPos.ZERO) && rotationSteps == 0) return;
        ClientPlayNetworking.send(new SelectMovePayload(
                new ArrayList<>(sources), offset,
                pivot == null ? BlockPos.ZERO : pivot,
                pivot == null ? 0 : rotationSteps));
    }
}
