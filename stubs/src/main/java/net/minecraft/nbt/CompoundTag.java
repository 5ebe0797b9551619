// Stand-in for the game's CompoundTag (not part of the mod): named values (byte, int, long, double, string, compound).
package net.minecraft.nbt;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public class CompoundTag {
    private static final StreamCodec<ByteBuf, String> STRING = ByteBufCodecs.stringUtf8(65535);

    private final Map<String, Object> tags = new LinkedHashMap<>();

    public void putInt(String key, int v) { tags.put(key, v); }
    public void putString(String key, String v) { tags.put(key, v); }
    public void put(String key, CompoundTag v) { tags.put(key, v); }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag t ? Optional.of(t) : Optional.empty();
    }

    public String getStringOr(String key, String def) { return getString(key).orElse(def); }
    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }

    public boolean contains(String key) { return tags.containsKey(key); }
    public void remove(String key) { tags.remove(key); }
    public Set<String> keySet() { return tags.keySet(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    /** Deep copy. */
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v instanceof CompoundTag t ? t.copy() : v));
        return c;
    }

    /** Binary form: entries of (type byte, name, value), then a 0 byte. */
    public void write(ByteBuf buf) {
        // No root type byte comes before the entries, unlike the game's network form of a
        // compound.
        tags.forEach((k, v) -> {
            int type = v instanceof Byte ? 1 : v instanceof Integer ? 3 : v instanceof Long ? 4
                : v instanceof Double ? 6 : v instanceof String ? 8 : 10;
            buf.writeByte(type);
            // Names and strings take a VarInt byte length and standard UTF-8, not the game's
            // two-byte length and modified UTF-8, so real NBT readers cannot read this form.
            STRING.encode(buf, k);
            switch (type) {
                case 1 -> buf.writeByte((Byte) v);
                case 3 -> buf.writeInt((Integer) v);
                case 4 -> buf.writeLong((Long) v);
                case 6 -> buf.writeDouble((Double) v);
                case 8 -> STRING.encode(buf, (String) v);
                default -> ((CompoundTag) v).write(buf);
            }
        });
        buf.writeByte(0);
    }

    public static CompoundTag read(ByteBuf buf) { return read(buf, 0); }

    private static CompoundTag read(ByteBuf buf, int depth) {
        if (depth > 512) throw new DecoderException("Tag nested too deep");
        CompoundTag t = new CompoundTag();
        // Only nesting depth is limited while reading; the game's network reader also caps the
        // total bytes read.
        for (int type = buf.readByte(); type != 0; type = buf.readByte()) {
            String k = STRING.decode(buf);
            t.tags.put(k, switch (type) {
                case 1 -> buf.readByte();
                case 3 -> buf.readInt();
                case 4 -> buf.readLong();
                case 6 -> buf.readDouble();
                case 8 -> STRING.decode(buf);
                case 10 -> read(buf, depth + 1);
                default -> throw new DecoderException("Unknown tag type " + type);
            });
        }
        return t;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && tags.equals(t.tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() { return tags.toString(); }
}
