// Stand-in for the game's UUIDUtil (not part of the mod): UUID codecs.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    private UUIDUtil() {}

    /** Four ints, most significant first. */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().xmap(
        l -> {
            // A list of the wrong size throws here, while the game's codec returns an error result
            // instead.
            if (l.size() != 4) throw new IllegalStateException("UUID needs 4 ints, got " + l.size());
            return new UUID((long) l.get(0) << 32 | l.get(1) & 0xFFFFFFFFL, (long) l.get(2) << 32 | l.get(3) & 0xFFFFFFFFL);
        },
        u -> {
            long m = u.getMostSignificantBits(), n = u.getLeastSignificantBits();
            return List.of((int) (m >> 32), (int) m, (int) (n >> 32), (int) n);
        });

    /** The dashed text form. */
    public static final Codec<UUID> STRING_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
        (buf, u) -> buf.writeLong(u.getMostSignificantBits()).writeLong(u.getLeastSignificantBits()),
        buf -> new UUID(buf.readLong(), buf.readLong()));
}
