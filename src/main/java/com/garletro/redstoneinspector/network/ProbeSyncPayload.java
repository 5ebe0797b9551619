/*
 * Defines a payload that holds two optional probe positions, a pulse count for each, and a latency
 * in ticks. All fields are packed in declaration order.
 */
package com.garletro.redstoneinspector.network;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ProbeSyncPayload(
    Optional<BlockPos> slotA,
    Optional<BlockPos> slotB,
    int pulsesA,
    int pulsesB,
    int lastLatencyTicks
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ProbeSyncPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "probe_sync"));

    /**
     * The order on the wire is slotA, slotB, pulsesA, pulsesB, lastLatencyTicks. Each Optional
     * adds a presence flag before its position. The three counters are VarInts, so values from 0
     * to 127 take one byte each while a negative value takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProbeSyncPayload> CODEC =
        StreamCodec.composite(
            ByteBufCodecs.optional(BlockPos.STREAM_CODEC),
            ProbeSyncPayload::slotA,
            ByteBufCodecs.optional(BlockPos.STREAM_CODEC),
            ProbeSyncPayload::slotB,
            ByteBufCodecs.VAR_INT, ProbeSyncPayload::pulsesA,
            ByteBufCodecs.VAR_INT, ProbeSyncPayload::pulsesB,
            ByteBufCodecs.VAR_INT, ProbeSyncPayload::lastLatencyTicks,
            ProbeSyncPayload::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
