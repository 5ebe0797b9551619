/*
 * Reports, for one budget region, a count for each identifier. The region UUID is written first,
 * then a map encoded by the hand-written COUNTS_STREAM_CODEC, and the receiver rebuilds the map
 * with its insertion order intact.
 */
package com.garletro.redstoneinspector.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Tally for one budget region: an identifier-to-count map.
 */
public record BudgetTallySyncPayload(UUID regionId, Map<Identifier, Integer> counts) implements CustomPacketPayload {
    public static final Type<BudgetTallySyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("redstone_inspector", "budget_tally_sync"));

    /**
     * The layout is a var-int entry count, then for each entry the identifier followed by its
     * count as a var int. For example, a single entry with count 3 writes 1, the identifier and
     * then 3.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Map<Identifier, Integer>> COUNTS_STREAM_CODEC = StreamCodec.of(
            (buf, map) -> {
                buf.writeVarInt(map.size());
                for (Map.Entry<Identifier, Integer> e : map.entrySet()) {
                    Identifier.STREAM_CODEC.encode(buf, e.getKey());
                    // The Integer is unboxed here, so every value in the map must be non-null for
                    // encoding to succeed.
                    buf.writeVarInt(e.getValue());
                }
            },
            buf -> {
                // Decoding mirrors the encoder exactly: it reads n, then n identifier/count pairs.
                // If an identifier repeated on the wire, the later count would replace the earlier
                // one in the map.
                int n = buf.readVarInt();
                Map<Identifier, Integer> m = new LinkedHashMap<>(n);
                for (int i = 0; i < n; i++) {
                    Identifier id = Identifier.STREAM_CODEC.decode(buf);
                    int count = buf.readVarInt();
                    m.put(id, count);
                }
                return m;
            }
    );

    /**
     * regionId goes through ByteBufCodecs.fromCodec(UUIDUtil.CODEC) rather than
     * UUIDUtil.STREAM_CODEC. Its bytes therefore follow that Codec's encoding, and both ends must
     * use this same CODEC.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BudgetTallySyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.fromCodec(UUIDUtil.CODEC), BudgetTallySyncPayload::regionId,
            COUNTS_STREAM_CODEC, BudgetTallySyncPayload::counts,
            BudgetTallySyncPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
