/*
 * Carries a block offset, an int named moved, a pivot position and a rotation step count in one
 * custom network payload. A single composite codec writes and reads the fields one by one.
 */
package com.garletro.redstoneinspector.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SelectMoveAckPayload(BlockPos offset, int moved, BlockPos pivot,
        int rotationSteps)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SelectMoveAckPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("redstone_inspector", "select_move_ack"));

    /**
     * Fields are written and read in this order. moved uses VAR_INT, which is short for small
     * non-negative values. rotationSteps uses the fixed four-byte INT, so a negative step count
     * takes the same space as a positive one.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectMoveAckPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC.cast(), SelectMoveAckPayload::offset,
            ByteBufCodecs.VAR_INT.cast(), SelectMoveAckPayload::moved,
            BlockPos.STREAM_CODEC.cast(), SelectMoveAckPayload::pivot,
            ByteBufCodecs.INT.cast(), SelectMoveAckPayload::rotationSteps,
            SelectMoveAckPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
