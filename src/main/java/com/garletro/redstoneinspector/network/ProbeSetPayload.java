/*
 * Defines a payload that pairs a slot number with an optional block position. One message shape
 * can therefore carry either a position for that slot or its absence.
 */
package com.garletro.redstoneinspector.network;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProbeSetPayload(int slot, Optional<BlockPos> pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ProbeSetPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "probe_set"));

    /**
     * The slot is written first as a VarInt, then the optional position as a presence flag. The
     * encoded position follows only when the flag is set, so an empty Optional costs one byte
     * after the slot.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProbeSetPayload> CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            ProbeSetPayload::slot,
            ByteBufCodecs.optional(BlockPos.STREAM_CODEC),
            ProbeSetPayload::pos,
            ProbeSetPayload::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
