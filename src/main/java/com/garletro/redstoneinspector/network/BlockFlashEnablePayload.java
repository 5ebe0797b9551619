/*
 * Carries one flag that turns the block-change flash overlay on or off. The codec encodes just
 * that boolean, and type() returns the TYPE registered as block_flash_enable.
 */
package com.garletro.redstoneinspector.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Packet setting the block-change flash overlay's enable state.
 */
public record BlockFlashEnablePayload(boolean enabled) implements CustomPacketPayload {
    public static final Type<BlockFlashEnablePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("redstone_inspector", "block_flash_enable"));

    /**
     * The whole body is one boolean written by ByteBufCodecs.BOOL. true enables the overlay and
     * false disables it, and no other state goes with it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlockFlashEnablePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL.cast(), BlockFlashEnablePayload::enabled,
            BlockFlashEnablePayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
