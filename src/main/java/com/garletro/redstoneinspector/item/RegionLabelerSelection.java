/*
 * Holds the two optional corners of a region selection as an immutable record, with a save codec
 * and a network codec that both map an absent corner to an empty optional and back to null. A
 * change goes through a copy method that replaces one corner and keeps the other.
 */
package com.garletro.redstoneinspector.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

/**
 * Two opposite block corners of an in-flight region selection.
 */
public record RegionLabelerSelection(@Nullable BlockPos cornerA, @Nullable BlockPos cornerB) {

    public static final RegionLabelerSelection EMPTY = new RegionLabelerSelection(null, null);

    /**
     * Each corner is an optional named field, so EMPTY saves with neither field and a missing
     * field decodes back to null.
     */
    public static final Codec<RegionLabelerSelection> CODEC = RecordCodecBuilder.create(i -> i.group(
        BlockPos.CODEC.optionalFieldOf("a").forGetter(s -> Optional.ofNullable(s.cornerA)),
        BlockPos.CODEC.optionalFieldOf("b").forGetter(s -> Optional.ofNullable(s.cornerB))
    ).apply(i, (a, b) -> new RegionLabelerSelection(a.orElse(null), b.orElse(null))));

    /**
     * Corner A is written before corner B, each as an optional position; decoding reads them in
     * that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RegionLabelerSelection> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.optional(BlockPos.STREAM_CODEC).cast(), s -> Optional.ofNullable(s.cornerA),
        ByteBufCodecs.optional(BlockPos.STREAM_CODEC).cast(), s -> Optional.ofNullable(s.cornerB),
        (a, b) -> new RegionLabelerSelection(a.orElse(null), b.orElse(null))
    );

    public RegionLabelerSelection withA(BlockPos a) { return new RegionLabelerSelection(a, cornerB); }
    public RegionLabelerSelection withB(BlockPos b) { return new RegionLabelerSelection(cornerA, b); }
    /**
     * True only when both corners are non-null.
     */
    public boolean isComplete() { return cornerA != null && cornerB != null; }
}
