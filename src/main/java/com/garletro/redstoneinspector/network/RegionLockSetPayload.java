/*
 * Defines a payload that names a region by UUID together with a boolean lock flag.
 */
package com.garletro.redstoneinspector.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RegionLockSetPayload(UUID regionId, boolean lock) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RegionLockSetPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "region_lock_set"));

    /**
     * The body is always 17 bytes: 16 for the UUID as two longs, then one byte for the flag, in
     * that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RegionLockSetPayload> CODEC =
        StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RegionLockSetPayload::regionId,
            ByteBufCodecs.BOOL, RegionLockSetPayload::lock,
            RegionLockSetPayload::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
