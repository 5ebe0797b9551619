package com.garletro.redstoneinspector.store;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.AABB;

public record RegionData(
        UUID id,
        AABB bbox,          // AABB has public fields minX/minY/minZ/maxX/maxY/maxZ — we access directly
        String name,
        int colorArgb,      // 0xAARRGGBB
        String authorName,
        long createdEpochMs,
        int shortId         // stable per-dimension index for chat display; 0 = unassigned
) {

    /**
     * Wire layout is six doubles, min corner then max corner; writeAabb and readAabb must keep the
     * same order.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, AABB> AABB_STREAM_CODEC =
            StreamCodec.of(
                RegionData::writeAabb,
                RegionData::readAabb
            );

    /** Creates a region without a shortId; the store assigns one when it is added. */
    public RegionData(UUID id, AABB bbox, String name, int colorArgb, String authorName, long createdEpochMs) {
        this(id, bbox, name, colorArgb, authorName, createdEpochMs, UNASSIGNED_SHORT_ID);
    }

    /**
     * Canonicalize bbox: ensure {@code min ≤ max} per-axis, so every consumer downstream
     * sees a well-formed AABB. Null names are replaced by empty strings.
     */
    public RegionData {
        // Swapped corners are sorted per axis, so (5,0,0)-(2,1,1) is stored as (2,0,0)-(5,1,1).
        // bbox must not be null. Boxes decoded by either codec also pass through here, because
        // both build through this constructor.
        double x1 = Math.min(bbox.minX, bbox.maxX);
        double y1 = Math.min(bbox.minY, bbox.maxY);
        double z1 = Math.min(bbox.minZ, bbox.maxZ);
        double x2 = Math.max(bbox.minX, bbox.maxX);
        double y2 = Math.max(bbox.minY, bbox.maxY);
        double z2 = Math.max(bbox.minZ, bbox.maxZ);
        bbox = new AABB(x1, y1, z1, x2, y2, z2);
        if (name == null) name = "";
        if (authorName == null) authorName = "";
    }

    private static void writeAabb(RegistryFriendlyByteBuf buf, AABB aabb) {
        buf.writeDouble(aabb.minX);
        buf.writeDouble(aabb.minY);
        buf.writeDouble(aabb.minZ);
        buf.writeDouble(aabb.maxX);
        buf.writeDouble(aabb.maxY);
        buf.writeDouble(aabb.maxZ);
    }

    private static AABB readAabb(RegistryFriendlyByteBuf buf) {
        return new AABB(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                        buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /**
     * Field order here is the wire order. Reordering or adding a field breaks peers that use the
     * other order. The var-length encodings keep small values short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RegionData> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC.cast(),               RegionData::id,
                    AABB_STREAM_CODEC,                          RegionData::bbox,
                    ByteBufCodecs.STRING_UTF8.cast(),           RegionData::name,
                    ByteBufCodecs.INT.cast(),                   RegionData::colorArgb,
                    ByteBufCodecs.STRING_UTF8.cast(),           RegionData::authorName,
                    ByteBufCodecs.VAR_LONG.cast(),              RegionData::createdEpochMs,
                    ByteBufCodecs.VAR_INT.cast(),               RegionData::shortId,
                    RegionData::new
            );

    /**
     * Saves lacking "author" decode with an empty author. Saves lacking "shortId" decode as
     * unassigned. Every other field is required.
     */
    public static final Codec<RegionData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.CODEC.fieldOf("id").forGetter(RegionData::id),
            // The bbox is serialized as a 6-element list of doubles
            // [minX, minY, minZ, maxX, maxY, maxZ] and rebuilt on read.
            Codec.DOUBLE.listOf().xmap(
                    list -> new AABB(list.get(0), list.get(1), list.get(2),
                                     list.get(3), list.get(4), list.get(5)),
                    aabb -> List.of(aabb.minX, aabb.minY, aabb.minZ,
                                    aabb.maxX, aabb.maxY, aabb.maxZ)
            ).fieldOf("bbox").forGetter(RegionData::bbox),
            Codec.STRING.fieldOf("name").forGetter(RegionData::name),
            Codec.INT.fieldOf("color").forGetter(RegionData::colorArgb),
            Codec.STRING.optionalFieldOf("author", "").forGetter(RegionData::authorName),
            Codec.LONG.fieldOf("created").forGetter(RegionData::createdEpochMs),
            Codec.INT.optionalFieldOf("shortId", RegionData.UNASSIGNED_SHORT_ID).forGetter(RegionData::shortId)
    ).apply(instance, RegionData::new));

    /** Sentinel — RegionLabelStore assigns a real id when the field is 0. Saves without the field decode as 0. */
    public static final int UNASSIGNED_SHORT_ID = 0;

    /** Convenience: returns a copy with a new shortId (records are immutable). */
    public RegionData withShortId(int newShortId) {
        return new RegionData(id, bbox, name, colorArgb, authorName, createdEpochMs, newShortId);
    }

    /** Auto-generate a pleasing ARGB color based on the region name (stable hash). */
    public static int autoColor(String name) {
        // hashCode is stable for equal strings, so a name always maps to the same color. name must
        // not be null.
        int h = name.hashCode();
        // Casting to long before abs keeps Integer.MIN_VALUE positive. Multiplying by the
        // golden-ratio fraction and keeping the fractional part spreads nearby hashes over hue in
        // [0, 1).
        float hue = (float) ((Math.abs((long) h) * 0.6180339887) % 1.0);
        // Alpha is forced to 0xFF, so the result is always opaque.
        return 0xFF000000 | hsvToRgb(hue, 0.6f, 0.95f);
    }

    /**
     * Expects h in [0, 1) and s, v in [0, 1]. Hue 0 with s 0.6 and v 0.95 gives c 0.57 and m 0.38,
     * which is RGB (242, 96, 96).
     */
    private static int hsvToRgb(float h, float s, float v) {
        float c = v * s;
        float x = c * (1 - Math.abs((h * 6) % 2 - 1));
        float m = v - c;
        float r, g, b;
        if (h < 1f / 6) { r = c; g = x; b = 0; }
        else if (h < 2f / 6) { r = x; g = c; b = 0; }
        else if (h < 3f / 6) { r = 0; g = c; b = x; }
        else if (h < 4f / 6) { r = 0; g = x; b = c; }
        else if (h < 5f / 6) { r = x; g = 0; b = c; }
        else { r = c; g = 0; b = x; }
        // Truncates rather than rounds: 0.95 * 255 = 242.25 becomes 242.
        int ri = (int) ((r + m) * 255);
        int gi = (int) ((g + m) * 255);
        int bi = (int) ((b + m) * 255);
        return (ri << 16) | (gi << 8) | bi;
    }
}
