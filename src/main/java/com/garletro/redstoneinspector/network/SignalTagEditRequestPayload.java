/*
 * Carries one block position and one LabelData value in a custom payload. Its codec writes the
 * position and then the label, and rebuilds the record in that order on receipt.
 */
package com.garletro.redstoneinspector.network;

import com.garletro.redstoneinspector.store.LabelData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> server request to add or overwrite a SignalTag at a specific
 * position.
 */
public record SignalTagEditRequestPayload(
        BlockPos pos,
        LabelData label) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SignalTagEditRequestPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("redstone_inspector", "signal_tag_edit"));

    /**
     * BlockPos.STREAM_CODEC is used without cast() here, while LabelData.STREAM_CODEC goes through
     * cast() to match the RegistryFriendlyByteBuf buffer type of this composite.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SignalTagEditRequestPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SignalTagEditRequestPayload::pos,
            LabelData.STREAM_CODEC.cast(), SignalTagEditRequestPayload::label,
            SignalTagEditRequestPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
