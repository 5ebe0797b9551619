/*
 * Pairs a block position with its LabelData in a custom payload. It uses the same two-field layout
 * as SignalTagEditRequestPayload but its own id, so the two messages stay distinct on the wire.
 */
package com.garletro.redstoneinspector.network;

import com.garletro.redstoneinspector.store.LabelData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S2C payload telling the client to open the SignalTagScreen for a given label.
 */
public record SignalTagOpenScreenPayload(
        BlockPos pos,
        LabelData label) implements CustomPacketPayload {

    /**
     * Both sides must use this exact namespace and path for the payload to be matched to this
     * codec.
     */
    public static final CustomPacketPayload.Type<SignalTagOpenScreenPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("redstone_inspector", "signal_tag_open"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SignalTagOpenScreenPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SignalTagOpenScreenPayload::pos,
            LabelData.STREAM_CODEC.cast(), SignalTagOpenScreenPayload::label,
            SignalTagOpenScreenPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
