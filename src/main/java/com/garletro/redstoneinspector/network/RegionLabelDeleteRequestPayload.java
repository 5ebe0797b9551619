/*
 * Defines a payload that identifies one region label by UUID and carries nothing else.
 */
package com.garletro.redstoneinspector.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RegionLabelDeleteRequestPayload(UUID id) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RegionLabelDeleteRequestPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "region_label_delete"));

    /**
     * UUIDUtil.STREAM_CODEC writes the id as two longs, which is 16 bytes. The payload body
     * therefore always has the same size, whatever the id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RegionLabelDeleteRequestPayload> CODEC =
        StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RegionLabelDeleteRequestPayload::id,
            RegionLabelDeleteRequestPayload::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
