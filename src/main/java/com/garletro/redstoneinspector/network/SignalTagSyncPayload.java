/*
 * Sends one position, its LabelData and a removed flag as a single custom payload. A composite
 * codec writes the three fields in that order.
 */
package com.garletro.redstoneinspector.network;

import com.garletro.redstoneinspector.store.LabelData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server -> client message that synchronizes a single SignalTag change;
 * {@code removed} marks a deleted tag.
 */
public record SignalTagSyncPayload(
        BlockPos pos,
        LabelData label,
        boolean removed) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SignalTagSyncPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("redstone_inspector", "signal_tag_sync"));

    /**
     * The label is always encoded, even when removed is true. A removal payload therefore still
     * needs a LabelData value that the label codec can write, followed by one byte for the flag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SignalTagSyncPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SignalTagSyncPayload::pos,
            LabelData.STREAM_CODEC.cast(), SignalTagSyncPayload::label,
            ByteBufCodecs.BOOL, SignalTagSyncPayload::removed,
            SignalTagSyncPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
