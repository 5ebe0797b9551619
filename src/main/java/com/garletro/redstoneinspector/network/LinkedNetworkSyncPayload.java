/*
 * Defines a payload that holds a list of block positions and a separate list of bytes. Each list
 * is encoded as a length-prefixed list.
 */
package com.garletro.redstoneinspector.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record LinkedNetworkSyncPayload(List<BlockPos> positions, List<Byte> dustPower) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<LinkedNetworkSyncPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "linked_network_sync"));

    /**
     * Each list is written as its size and then its elements. No check ties the two lengths
     * together, so any pairing of a position with a dustPower byte rests on the order in which the
     * sender filled them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LinkedNetworkSyncPayload> CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()),
        LinkedNetworkSyncPayload::positions,
        ByteBufCodecs.BYTE.apply(ByteBufCodecs.list()),
        LinkedNetworkSyncPayload::dustPower,
        LinkedNetworkSyncPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
