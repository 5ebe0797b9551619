/*
 * Defines a payload that carries a single on/off flag under the redstone_inspector:long_reach type
 * id.
 */
package com.garletro.redstoneinspector.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record LongReachPayload(boolean enabled) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<LongReachPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "long_reach"));

    /**
     * The flag is the only field, so the encoded body is one boolean byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LongReachPayload> CODEC =
        StreamCodec.composite(
            ByteBufCodecs.BOOL, LongReachPayload::enabled,
            LongReachPayload::new
        );

    /**
     * Returns the static TYPE constant, so every instance of this record reports the same id.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
