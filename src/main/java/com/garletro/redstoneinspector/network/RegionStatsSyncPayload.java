/*
 * Defines a payload describing statistics for an optional region: a volume as a long, a non-air
 * count, and a map from identifiers to integer counts. The three fixed fields go through the
 * composite codec. The map uses a hand-written codec written as the last field.
 */
package com.garletro.redstoneinspector.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RegionStatsSyncPayload(
    Optional<UUID> regionId,
    long volume,
    int nonAirCount,
    Map<Identifier, Integer> componentCounts
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RegionStatsSyncPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "region_stats_sync"));

    // Map written as a VarInt size followed by identifier/VarInt count pairs.
    private static final StreamCodec<RegistryFriendlyByteBuf, Map<Identifier, Integer>> COMPONENTS_STREAM_CODEC =
        StreamCodec.of(
            (buf, componentCounts) -> {
                // The count is written first, so the reader can loop without a terminator. Entries
                // go out in the map's own iteration order, and the LinkedHashMap on the reading
                // side preserves that order.
                buf.writeVarInt(componentCounts.size());
                for (var e : componentCounts.entrySet()) {
                    Identifier.STREAM_CODEC.encode(buf, e.getKey());
                    // Counts are VarInts, so a count of 5 takes one byte, 300 takes two, and a
                    // negative count takes five.
                    buf.writeVarInt(e.getValue());
                }
            },
            buf -> {
                int size = buf.readVarInt();
                // Each entry occupies at least two bytes, so the remaining bytes bound the entry count.
                Map<Identifier, Integer> componentCounts = new LinkedHashMap<>(Math.min(size, buf.readableBytes() / 2));
                // The bound only caps preallocation. With size 10 and 6 readable bytes the map
                // starts at capacity 3, yet the loop still attempts all 10 entries and throws once
                // the buffer runs out.
                for (int i = 0; i < size; i++) {
                    Identifier id = Identifier.STREAM_CODEC.decode(buf);
                    int count = buf.readVarInt();
                    // A repeated identifier overwrites the earlier count but keeps its first
                    // position in the map.
                    componentCounts.put(id, count);
                }
                return componentCounts;
            }
        );

    /**
     * The field order is regionId (a presence flag, then 16 bytes when present), volume as a
     * VarLong, nonAirCount as a VarInt, then the component map.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RegionStatsSyncPayload> CODEC =
        StreamCodec.composite(
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), RegionStatsSyncPayload::regionId,
            ByteBufCodecs.VAR_LONG, RegionStatsSyncPayload::volume,
            ByteBufCodecs.VAR_INT, RegionStatsSyncPayload::nonAirCount,
            COMPONENTS_STREAM_CODEC, RegionStatsSyncPayload::componentCounts,
            RegionStatsSyncPayload::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
