/*
 * Sends a list of source positions together with an offset, a pivot and a rotation step count as
 * one custom payload. The codec writes the list first and then the three remaining fields, and
 * decoding rebuilds the record in that same order.
 */
package com.garletro.redstoneinspector.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payload for moving or rotating block positions: a translation offset plus
 * a number of rotation steps around the pivot.
 */
public record SelectMovePayload(List<BlockPos> sources, BlockPos offset,
        BlockPos pivot, int rotationSteps)
        implements CustomPacketPayload {

    /**
     * The id redstone_inspector:select_move keeps this payload apart from SelectMoveAckPayload,
     * which carries a similar offset, pivot and step layout.
     */
    public static final CustomPacketPayload.Type<SelectMovePayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("redstone_inspector", "select_move"));

    /**
     * ByteBufCodecs.list() with no argument sets no size limit on sources, so the whole selection
     * goes in one payload. An empty list encodes as a zero count and decodes back to an empty
     * list.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectMovePayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC.cast().apply(ByteBufCodecs.list()), SelectMovePayload::sources,
            BlockPos.STREAM_CODEC.cast(), SelectMovePayload::offset,
            BlockPos.STREAM_CODEC.cast(), SelectMovePayload::pivot,
            ByteBufCodecs.INT.cast(), SelectMovePayload::rotationSteps,
            SelectMovePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
