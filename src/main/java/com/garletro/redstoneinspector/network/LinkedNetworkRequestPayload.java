/*
 * Defines a network payload that carries a block position and a mode number. On the wire the
 * position comes first and the mode number follows as a VarInt.
 */
package com.garletro.redstoneinspector.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record LinkedNetworkRequestPayload(BlockPos pos, int modeOrdinal) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<LinkedNetworkRequestPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "linked_network_request"));

    /**
     * Fields are written and read in the order listed. A modeOrdinal from 0 to 127 takes one
     * VarInt byte, and a negative one takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LinkedNetworkRequestPayload> CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC, LinkedNetworkRequestPayload::pos,
            ByteBufCodecs.VAR_INT, LinkedNetworkRequestPayload::modeOrdinal,
            LinkedNetworkRequestPayload::new
        );

    /**
     * This convenience constructor fixes modeOrdinal to 0, so callers that omit a mode send the
     * same bytes as an explicit mode 0.
     */
    public LinkedNetworkRequestPayload(BlockPos pos) {
        this(pos, 0);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
