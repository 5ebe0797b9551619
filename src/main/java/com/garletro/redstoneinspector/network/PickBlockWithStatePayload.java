/*
 * Defines a payload that carries one block position, encoded with the standard block-position
 * stream codec.
 */
package com.garletro.redstoneinspector.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PickBlockWithStatePayload(BlockPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<PickBlockWithStatePayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "pick_block_with_state"));

    /**
     * Decoding builds the record directly from the decoded position. No range check happens here,
     * so any position read from the buffer is accepted.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PickBlockWithStatePayload> CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            PickBlockWithStatePayload::pos,
            PickBlockWithStatePayload::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
