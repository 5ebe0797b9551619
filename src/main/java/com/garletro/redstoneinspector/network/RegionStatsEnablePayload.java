/*
 * Defines a payload with a single boolean named enabled, encoded as one byte.
 */
package com.garletro.redstoneinspector.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RegionStatsEnablePayload(boolean enabled) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RegionStatsEnablePayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "region_stats_enable"));

    /**
     * ByteBufCodecs.BOOL reads the byte back through Netty's readBoolean, so any nonzero byte
     * decodes as true.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RegionStatsEnablePayload> CODEC =
        StreamCodec.composite(
            ByteBufCodecs.BOOL, RegionStatsEnablePayload::enabled,
            RegionStatsEnablePayload::new
        );

    /**
     * Returns the shared TYPE constant, so every instance of this record reports the same id.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
