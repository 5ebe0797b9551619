/*
 * Sends a single boolean as a custom payload, encoded as one byte by a one-field composite codec.
 */
package com.garletro.redstoneinspector.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> server request to undo ({@code redo=false}) or redo
 * ({@code redo=true}).
 */
public record UndoRedoPayload(boolean redo) implements CustomPacketPayload {

    /**
     * Undo and redo share this one id, and only the boolean tells them apart.
     */
    public static final CustomPacketPayload.Type<UndoRedoPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("redstone_inspector", "undo_redo"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UndoRedoPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL.cast(), UndoRedoPayload::redo,
            UndoRedoPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
