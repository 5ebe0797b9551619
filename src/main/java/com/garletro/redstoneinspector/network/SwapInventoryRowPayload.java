/*
 * Carries two int indices in a custom payload, both written as VAR_INT in declaration order.
 */
package com.garletro.redstoneinspector.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C2S packet requesting an inventory row swap, identified by row and slot index.
 */
public record SwapInventoryRowPayload(int rowIndex, int slotIndex) implements CustomPacketPayload {

    /**
     * Type here is the nested CustomPacketPayload.Type, reached through the implemented interface
     * without qualification.
     */
    public static final Type<SwapInventoryRowPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("redstone_inspector", "swap_inventory_row"));

    /**
     * VAR_INT keeps indices from 0 to 127 to a single byte each. A negative index still encodes
     * but takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SwapInventoryRowPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.cast(), SwapInventoryRowPayload::rowIndex,
            ByteBufCodecs.VAR_INT.cast(), SwapInventoryRowPayload::slotIndex,
            SwapInventoryRowPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
