/*
 * Defines a payload keyed by a region UUID that carries either that region's data or nothing. One
 * message type can thus express both a value and its absence for the id.
 */
package com.garletro.redstoneinspector.network;

import com.garletro.redstoneinspector.store.RegionData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RegionLabelSyncPayload(UUID id, Optional<RegionData> data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RegionLabelSyncPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "region_label_sync"));

    /**
     * The id is always written first as 16 bytes. The data follows as a presence flag, plus the
     * RegionData encoding only when present, so an empty Optional leaves just the id and one flag
     * byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RegionLabelSyncPayload> CODEC =
        StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RegionLabelSyncPayload::id,
            ByteBufCodecs.optional(RegionData.STREAM_CODEC), RegionLabelSyncPayload::data,
            RegionLabelSyncPayload::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
