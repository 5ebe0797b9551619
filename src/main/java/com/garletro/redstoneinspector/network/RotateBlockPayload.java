/*
 * Defines a payload that carries one block position under the rotate_block type id.
 */
package com.garletro.redstoneinspector.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RotateBlockPayload(BlockPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RotateBlockPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "rotate_block"));

    /**
     * The position is the whole body, so the receiver gets only the coordinates. Decoding applies
     * no range check to them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RotateBlockPayload> CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            RotateBlockPayload::pos,
            RotateBlockPayload::new
        );

    /**
     * Returns the shared TYPE constant, so every instance of this record reports the same id.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
