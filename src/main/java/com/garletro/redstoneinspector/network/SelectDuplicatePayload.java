/*
 * Defines a payload that carries a list of source positions, an offset, a pivot and a rotation
 * step count, written in that order.
 */
package com.garletro.redstoneinspector.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SelectDuplicatePayload(List<BlockPos> sources, BlockPos offset, BlockPos pivot, int rotationSteps) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SelectDuplicatePayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "select_duplicate"));

    /**
     * The sources list is length-prefixed with no size cap given here. The offset and pivot are
     * each encoded with the same block-position codec as the list elements.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectDuplicatePayload> CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), SelectDuplicatePayload::sources,
            BlockPos.STREAM_CODEC, SelectDuplicatePayload::offset,
            BlockPos.STREAM_CODEC, SelectDuplicatePayload::pivot,
            ByteBufCodecs.INT, SelectDuplicatePayload::rotationSteps,
            SelectDuplicatePayload::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
