package com.garletro.redstoneinspector.network;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payload for pasting block state to a target block.
 *
 * pos: position of the target block to modify
 * blockId: the block to set
 * blockStateNbt: the BlockState properties to apply (e.g., {facing: "north"})
 * nbt: the block entity NBT to apply
 */
public record StatePastePayload(
        BlockPos pos,
        Identifier blockId,
        CompoundTag blockStateNbt,
        CompoundTag nbt) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<StatePastePayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("redstone_inspector", "state_paste"));

    /**
     * The wire order is position, block id, state properties, then block entity data. The last
     * three match StateCopySyncPayload field for field. The codec decodes any identifier and any
     * compound, and it does not look blockId up in the block registry.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StatePastePayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC.cast(), StatePastePayload::pos,
            Identifier.STREAM_CODEC.cast(), StatePastePayload::blockId,
            ByteBufCodecs.COMPOUND_TAG.cast(), StatePastePayload::blockStateNbt,
            ByteBufCodecs.COMPOUND_TAG.cast(), StatePastePayload::nbt,
            StatePastePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
