package com.garletro.redstoneinspector.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payload carrying block state copy information from server to client.
 *
 * blockId: the block's registry ID (e.g., "minecraft:repeater")
 * blockStateNbt: the BlockState properties as NBT (e.g., {facing: "north", delay: "1"})
 * nbt: the block entity NBT data
 */
public record StateCopySyncPayload(
        Identifier blockId,
        CompoundTag blockStateNbt,
        CompoundTag nbt) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<StateCopySyncPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("redstone_inspector", "state_copy_sync"));

    /**
     * The order is block id, state properties, then block entity data. StatePastePayload carries
     * the same three fields in the same order after its position. This codec puts no size bound on
     * either compound tag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StateCopySyncPayload> CODEC = StreamCodec.composite(
            Identifier.STREAM_CODEC.cast(), StateCopySyncPayload::blockId,
            ByteBufCodecs.COMPOUND_TAG.cast(), StateCopySyncPayload::blockStateNbt,
            ByteBufCodecs.COMPOUND_TAG.cast(), StateCopySyncPayload::nbt,
            StateCopySyncPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
