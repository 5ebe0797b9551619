/*
 * Defines a named item budget: item ids mapped to maximum counts, plus a flag for whether the
 * limit is hard. A disk codec stores the items as a map keyed by the id's string form and reads a
 * missing hardLimit as false. A wire codec writes the id, the name, the item map as a varint count
 * followed by id/count pairs, and then the flag. Every codec and constructor path ends in the
 * compact constructor, which turns a null name into an empty string and copies the items into a
 * new insertion-ordered map.
 */
package com.garletro.redstoneinspector.store;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.handler.codec.DecoderException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * Budget template. Maps item IDs to maximum counts for any region the
 * template is attached to. {@code hardLimit} decides whether placements over
 * budget are blocked.
 */
public record BudgetTemplate(UUID id, String name, Map<Identifier, Integer> items, boolean hardLimit) {

    // ---- Disk codec ----

    /** Map codec for items → max counts. Uses Identifier's string form. */
    private static final Codec<Map<Identifier, Integer>> ITEM_MAP_CODEC =
        Codec.unboundedMap(Identifier.CODEC, Codec.INT);

    public static final Codec<BudgetTemplate> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        UUIDUtil.CODEC.fieldOf("id").forGetter(BudgetTemplate::id),
        Codec.STRING.fieldOf("name").forGetter(BudgetTemplate::name),
        ITEM_MAP_CODEC.fieldOf("items").forGetter(BudgetTemplate::items),
        // hardLimit is optional and defaults to false.
        Codec.BOOL.optionalFieldOf("hardLimit", false).forGetter(BudgetTemplate::hardLimit)
    ).apply(inst, BudgetTemplate::new));

    // ---- Wire codec ----

    private static final StreamCodec<RegistryFriendlyByteBuf, Map<Identifier, Integer>> ITEM_MAP_STREAM_CODEC =
        StreamCodec.of(BudgetTemplate::encodeItemMap, BudgetTemplate::decodeItemMap);

    private static Map<Identifier, Integer> decodeItemMap(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        if (n < 0) throw new DecoderException("Negative item count: " + n);
        // Caps the initial capacity by the bytes left in the buffer. A declared count of 1,000,000
        // with 20 bytes remaining reserves room for 20 entries, not a million; the loop still
        // tries to read all n pairs.
        Map<Identifier, Integer> m = new LinkedHashMap<>(Math.min(n, buf.readableBytes()));
        for (int i = 0; i < n; i++) {
            Identifier id = Identifier.STREAM_CODEC.decode(buf);
            int count = buf.readVarInt();
            // If an id appears twice, the later count replaces the earlier one.
            m.put(id, count);
        }
        return m;
    }

    private static void encodeItemMap(RegistryFriendlyByteBuf buf, Map<Identifier, Integer> m) {
        // Written first because decodeItemMap reads exactly this many id/count pairs, in the order
        // they follow.
        buf.writeVarInt(m.size());
        for (Map.Entry<Identifier, Integer> e : m.entrySet()) {
            Identifier.STREAM_CODEC.encode(buf, e.getKey());
            buf.writeVarInt(e.getValue());
        }
    }

    /**
     * Decoding reads fields in this order, so the encoder and decoder must list them identically.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BudgetTemplate> STREAM_CODEC =
        StreamCodec.composite(
            UUIDUtil.STREAM_CODEC.<RegistryFriendlyByteBuf>cast(), BudgetTemplate::id,
            ByteBufCodecs.STRING_UTF8.<RegistryFriendlyByteBuf>cast(), BudgetTemplate::name,
            ITEM_MAP_STREAM_CODEC, BudgetTemplate::items,
            ByteBufCodecs.BOOL.<RegistryFriendlyByteBuf>cast(), BudgetTemplate::hardLimit,
            BudgetTemplate::new
        );

    /** Convenience: ctor without hardLimit defaults to false (soft limit). */
    public BudgetTemplate(UUID id, String name, Map<Identifier, Integer> items) {
        this(id, name, items, false);
    }

    /** Defensive copy and shape-coercion. */
    public BudgetTemplate {
        if (name == null) name = "";
        // The copy keeps the source map's iteration order.
        items = items == null ? new LinkedHashMap<>() : new LinkedHashMap<>(items);
    }
}
