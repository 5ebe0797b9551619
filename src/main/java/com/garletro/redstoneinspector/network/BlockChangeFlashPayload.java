/*
 * Carries the one block position whose change should flash in the overlay. The CODEC holds a
 * single field, so the packet body is just the encoded BlockPos, and type() returns the shared
 * TYPE id.
 */
package com.garletro.redstoneinspector.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Notification that the block at {@link #pos} just changed, used to drive the block-change
 * flash overlay.
 */
public record BlockChangeFlashPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<BlockChangeFlashPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("redstone_inspector", "block_change_flash"));

    /**
     * Only pos is written, using BlockPos's own stream codec. Adding a field means adding a
     * getter/codec pair here in the same order on both ends.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlockChangeFlashPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC.cast(), BlockChangeFlashPayload::pos,
            BlockChangeFlashPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
