/*
 * Defines a payload that carries a batch of RegionData entries plus a boolean named last. The
 * entries are encoded as a capped list.
 */
package com.garletro.redstoneinspector.network;

import com.garletro.redstoneinspector.store.RegionData;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RegionLabelBulkSyncPayload(List<RegionData> entries, boolean last) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RegionLabelBulkSyncPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "region_label_bulk_sync"));

    /**
     * ByteBufCodecs.list(256) limits the list to 256 entries, and both encoding and decoding fail
     * when the count is larger. A sender holding more than 256 entries must therefore split them
     * across several payloads.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RegionLabelBulkSyncPayload> CODEC =
        StreamCodec.composite(
            RegionData.STREAM_CODEC.apply(ByteBufCodecs.list(256)), RegionLabelBulkSyncPayload::entries,
            ByteBufCodecs.BOOL, RegionLabelBulkSyncPayload::last,
            RegionLabelBulkSyncPayload::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
