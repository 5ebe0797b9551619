/*
 * Defines a payload that carries one block position under the replace_block type id.
 */
package com.garletro.redstoneinspector.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ReplaceBlockPayload(BlockPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ReplaceBlockPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "replace_block"));

    /**
     * The position is the whole body, so the receiver gets only the coordinates. Decoding applies
     * no range check to them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReplaceBlockPayload> CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            ReplaceBlockPayload::pos,
            ReplaceBlockPayload::new
        );

    /**
     * Returns the shared TYPE constant, so every instance of this record reports the same id.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
