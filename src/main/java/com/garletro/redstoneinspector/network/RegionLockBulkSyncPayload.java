/*
 * Defines a payload that carries a map from one UUID to another, using a hand-written codec for
 * the map. That inner codec writes the entry count followed by key/value pairs. CODEC then wraps
 * it as the record's only field.
 */
package com.garletro.redstoneinspector.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RegionLockBulkSyncPayload(Map<UUID, UUID> locks) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RegionLockBulkSyncPayload> TYPE = new CustomPacketPayload.Type<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", "region_lock_bulk_sync"));

    // Map written as a VarInt size followed by key/value UUID pairs.
    private static final StreamCodec<RegistryFriendlyByteBuf, Map<UUID, UUID>> LOCKS_STREAM_CODEC =
        StreamCodec.of(
            (buf, locks) -> {
                // The size is written before the entries so the reader knows how many pairs
                // follow. The loop must then write exactly that many pairs, key before value.
                buf.writeVarInt(locks.size());
                for (var e : locks.entrySet()) {
                    buf.writeUUID(e.getKey());
                    buf.writeUUID(e.getValue());
                }
            },
            buf -> {
                int size = buf.readVarInt();
                // Each entry occupies two 16-byte UUIDs, so the remaining bytes bound the entry count.
                Map<UUID, UUID> locks = new LinkedHashMap<>(Math.min(size, buf.readableBytes() / 32));
                // The capacity bound only limits preallocation, and the loop still runs size
                // times. For example, with size 1,000,000 and 64 readable bytes the map starts at
                // capacity 2, and reading throws once the buffer runs out.
                for (int i = 0; i < size; i++) {
                    // Java evaluates arguments left to right, so the first UUID read is the key
                    // and the second is the value, matching the writer. A repeated key keeps its
                    // last value, and the LinkedHashMap keeps first-insertion order.
                    locks.put(buf.readUUID(), buf.readUUID());
                }
                return locks;
            }
        );

    public static final StreamCodec<RegistryFriendlyByteBuf, RegionLockBulkSyncPayload> CODEC =
        StreamCodec.composite(
            LOCKS_STREAM_CODEC, RegionLockBulkSyncPayload::locks,
            RegionLockBulkSyncPayload::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
