/*
 * Wraps a single block position in a custom payload with a one-field composite codec.
 */
package com.garletro.redstoneinspector.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> server request for block state copy information.
 */
public record StateCopyRequestPayload(BlockPos pos) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<StateCopyRequestPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("redstone_inspector", "state_copy_request"));

    /**
     * BlockPos.STREAM_CODEC writes the position as one eight-byte long, so every request body has
     * the same fixed size.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StateCopyRequestPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC.cast(), StateCopyRequestPayload::pos,
            StateCopyRequestPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
