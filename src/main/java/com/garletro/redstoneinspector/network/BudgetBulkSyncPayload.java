/*
 * Sends the whole budget state in one packet: the full template list followed by the
 * region-to-template map. The templates use BudgetTemplate's stream codec inside a capped list
 * codec, and the map uses the hand-written ATTACH_STREAM_CODEC. Both are combined in that order by
 * CODEC.
 */
package com.garletro.redstoneinspector.network;

import com.garletro.redstoneinspector.store.BudgetTemplate;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Bulk sync of every template plus the region {@code regionId -> templateId}
 * attachment table.
 */
public record BudgetBulkSyncPayload(List<BudgetTemplate> templates, Map<UUID, UUID> attachments) implements CustomPacketPayload {
    public static final Type<BudgetBulkSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("redstone_inspector", "budget_bulk_sync"));

    /**
     * The encoder writes the entry count as a var int, then each key UUID immediately followed by
     * its value UUID. For example, one attachment takes the count 1 and then two 16-byte UUIDs.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Map<UUID, UUID>> ATTACH_STREAM_CODEC = StreamCodec.of(
            (buf, map) -> {
                buf.writeVarInt(map.size());
                for (Map.Entry<UUID, UUID> e : map.entrySet()) {
                    buf.writeUUID(e.getKey());
                    buf.writeUUID(e.getValue());
                }
            },
            buf -> {
                // The count read here sizes the map and bounds the loop. Keys and values are read
                // in the same key-then-value order the encoder wrote them, and LinkedHashMap keeps
                // that arrival order.
                int n = buf.readVarInt();
                Map<UUID, UUID> m = new LinkedHashMap<>(n);
                for (int i = 0; i < n; i++) m.put(buf.readUUID(), buf.readUUID());
                return m;
            }
    );

    /**
     * ByteBufCodecs.list(256) limits the templates to 256 entries, and a larger list fails in the
     * codec instead of being cut short. The attachment map has no such limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BudgetBulkSyncPayload> CODEC = StreamCodec.composite(
            BudgetTemplate.STREAM_CODEC.apply(ByteBufCodecs.list(256)), BudgetBulkSyncPayload::templates,
            ATTACH_STREAM_CODEC, BudgetBulkSyncPayload::attachments,
            BudgetBulkSyncPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
