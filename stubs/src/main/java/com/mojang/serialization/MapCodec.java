// Stand-in for DataFixerUpper's MapCodec (not part of the mod): reads and writes named fields of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * DataFixerUpper's MapCodec encodes into a RecordBuilder and decodes from a MapLike, giving a
 * DataResult; this stub writes straight into a plain Java map and throws on failure.
 */
public abstract class MapCodec<A> {
    public abstract <T> void write(DynamicOps<T> ops, A value, Map<String, T> out);

    public abstract <T> A read(DynamicOps<T> ops, Map<String, T> in);

    public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** The whole value as one map. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public <T> T write(DynamicOps<T> ops, A v) {
                Map<String, T> out = new LinkedHashMap<>();
                self.write(ops, v, out);
                return ops.createMap(out);
            }

            public <T> A read(DynamicOps<T> ops, T in) { return self.read(ops, ops.getMap(in)); }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public <T> void write(DynamicOps<T> ops, S v, Map<String, T> out) { self.write(ops, from.apply(v), out); }
            public <T> S read(DynamicOps<T> ops, Map<String, T> in) { return to.apply(self.read(ops, in)); }
        };
    }

    /** Writes nothing and reads a fresh value. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            public <T> void write(DynamicOps<T> ops, A v, Map<String, T> out) {}
            public <T> A read(DynamicOps<T> ops, Map<String, T> in) { return value.get(); }
        };
    }
}
