// Stand-in for DataFixerUpper's RecordCodecBuilder (not part of the mod): builds a record codec from fields.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Fn;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of record O: its map codec and its getter. */
public final class RecordCodecBuilder<O, F> {
    final MapCodec<F> codec;
    final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends MapCodec<O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    /**
     * Only one-, two-, four- and seven-field groups exist here; the library's Instance groups from
     * one up to sixteen fields.
     */
    public static final class Instance<O> {
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> a) {
            return new P1<>(List.of(a));
        }

        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new P2<>(List.of(a, b));
        }

        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return new P4<>(List.of(a, b, c, d));
        }

        public <A, B, C, D, E, F, G> P7<O, A, B, C, D, E, F, G> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d,
                RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f, RecordCodecBuilder<O, G> g) {
            return new P7<>(List.of(a, b, c, d, e, f, g));
        }
    }

    /** The grouped fields; apply(...) gives the record's MapCodec. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static class Product<O> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        Product(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }

        MapCodec<O> build(Function<Object[], O> make) {
            return new MapCodec<>() {
                public <T> void write(DynamicOps<T> ops, O value, Map<String, T> out) {
                    for (RecordCodecBuilder f : fields) f.codec.write(ops, f.getter.apply(value), out);
                }

                public <T> O read(DynamicOps<T> ops, Map<String, T> in) {
                    Object[] v = new Object[fields.size()];
                    for (int i = 0; i < v.length; i++) v[i] = fields.get(i).codec.read(ops, in);
                    return make.apply(v);
                }
            };
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P1<O, A> extends Product<O> {
        P1(List<RecordCodecBuilder<O, ?>> f) { super(f); }
        public MapCodec<O> apply(Instance<O> i, Function<A, O> fn) { return build(v -> fn.apply((A) v[0])); }
    }

    @SuppressWarnings("unchecked")
    public static final class P2<O, A, B> extends Product<O> {
        P2(List<RecordCodecBuilder<O, ?>> f) { super(f); }
        public MapCodec<O> apply(Instance<O> i, BiFunction<A, B, O> fn) {
            return build(v -> fn.apply((A) v[0], (B) v[1]));
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P4<O, A, B, C, D> extends Product<O> {
        P4(List<RecordCodecBuilder<O, ?>> f) { super(f); }
        public MapCodec<O> apply(Instance<O> i, Fn.F4<A, B, C, D, O> fn) {
            return build(v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]));
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P7<O, A, B, C, D, E, F, G> extends Product<O> {
        P7(List<RecordCodecBuilder<O, ?>> f) { super(f); }
        public MapCodec<O> apply(Instance<O> i, Fn.F7<A, B, C, D, E, F, G, O> fn) {
            return build(v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6]));
        }
    }
}
