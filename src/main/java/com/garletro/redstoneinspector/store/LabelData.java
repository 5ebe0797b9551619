package com.garletro.redstoneinspector.store;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Per-label content carried by a region or component.
 *
 * <p>A single class is used by both the disk codec and the wire codec.
 *
 * <p>{@code radiusOverride} of 0 means "use the auto-size formula".
 * Non-zero values are an explicit radius in blocks; capped at 31.
 */
public record LabelData(String text, byte colorIdx, byte iconId, byte radiusOverride) {

    /** Maximum label length in characters. */
    public static final int MAX_CHARS = 512;

    /** Palette size — 16 colors, one byte. */
    public static final int PALETTE_SIZE = 16;

    /** Number of valid icon ids (0..8); other ids fall back to 0. */
    public static final int ICON_COUNT = 9;

    /**
     * ARGB palette (full alpha). Indexed by colorIdx (0..15).
     */
    public static final int[] PALETTE_ARGB = {
        0xFFE8DCB8,  // 0
        0xFFFFFFFF,  // 1
        0xFFFF9040,  // 2
        0xFFFF60B0,  // 3
        0xFFFFEE40,  // 4
        0xFF80FF40,  // 5
        0xFFFFB0C0,  // 6
        0xFFB0B0B0,  // 7
        0xFF40C0C0,  // 8
        0xFFB060FF,  // 9
        0xFF6080FF,  // 10
        0xFF8B5A2B,  // 11
        0xFF60C040,  // 12
        0xFFE85050,  // 13
        0xFF606060,  // 14
        0xFF202020   // 15
    };

    /** Compact constructor — bounds enforcement. */
    public LabelData {
        if (text == null) text = "";
        // Null text becomes "". Longer text is cut to the first 512 characters.
        if (text.length() > MAX_CHARS) text = text.substring(0, MAX_CHARS);
        // Fold colorIdx into [0, PALETTE_SIZE). Negative or out-of-range
        // values wrap around so they can't index out of bounds.
        colorIdx = (byte) Math.floorMod(colorIdx, PALETTE_SIZE);
        // Unknown icon ids reset to 0 instead of wrapping like colorIdx does.
        if (iconId < 0 || iconId >= ICON_COUNT) iconId = 0;
        // radiusOverride is clamped to 0..31. A negative value becomes 0 (auto-size) and 40
        // becomes 31.
        if (radiusOverride < 0) radiusOverride = 0;
        if (radiusOverride > 31) radiusOverride = 31;
    }

    /** Empty placeholder for "no label here yet". */
    public static LabelData empty() {
        // Colour 0, icon 0 and radius 0, which means auto-size.
        return new LabelData("", (byte) 0, (byte) 0, (byte) 0);
    }

    /** Convenience: text-only label with default chrome. */
    public static LabelData ofText(String text) {
        return new LabelData(text, (byte) 0, (byte) 0, (byte) 0);
    }

    /** True iff there is nothing the renderer can show. */
    public boolean isEmpty() {
        // Text is never null after the constructor, so in practice this checks for an empty
        // string.
        return text == null || text.isEmpty();
    }

    /** Resolve colorIdx to ARGB (with full alpha). */
    public int colorArgb() {
        // The & 0xFF reads the byte as unsigned. The constructor already keeps colorIdx in 0..15,
        // so the index stays inside the 16-entry palette.
        return PALETTE_ARGB[colorIdx & 0xFF];
    }

    // ------------------------------------------------------------------
    // Disk and wire codecs
    // ------------------------------------------------------------------

    public static final Codec<LabelData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        Codec.STRING.fieldOf("text").forGetter(LabelData::text),
        Codec.BYTE.optionalFieldOf("color", (byte) 0).forGetter(LabelData::colorIdx),
        Codec.BYTE.optionalFieldOf("icon", (byte) 0).forGetter(LabelData::iconId),
        Codec.BYTE.optionalFieldOf("radius", (byte) 0).forGetter(LabelData::radiusOverride)
    ).apply(inst, LabelData::new));

    /**
     * Both the disk and wire codecs build through the canonical constructor. Out-of-range bytes,
     * from a save or from the network, are therefore normalised the same way.
     */
    public static final StreamCodec<ByteBuf, LabelData> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, LabelData::text,
        ByteBufCodecs.BYTE,        LabelData::colorIdx,
        ByteBufCodecs.BYTE,        LabelData::iconId,
        ByteBufCodecs.BYTE,        LabelData::radiusOverride,
        LabelData::new
    );
}
