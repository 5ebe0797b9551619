/*
 * Defines a payload that wraps one whole RegionData value as its only field.
 */
package com.garletro.redstoneinspector.network;

import com.garletro.redstoneinspector.store.RegionData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RegionLabelEditRequestPayload(RegionData data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RegionLabelEditRequestPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "region_label_edit"));

    /**
     * Encoding and decoding are handed entirely to RegionData.STREAM_CODEC. Any change to that
     * codec's layout changes this payload's wire format with it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RegionLabelEditRequestPayload> CODEC =
        StreamCodec.composite(
            RegionData.STREAM_CODEC, RegionLabelEditRequestPayload::data,
            RegionLabelEditRequestPayload::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
