// Stand-in for DataFixerUpper's Codec (not part of the mod): real two-way conversion through DynamicOps.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Unlike DataFixerUpper's Codec, whose encode and decode return a DataResult that holds either the
 * value or an error, this stub's write and read return the value itself and report a failure by
 * throwing.
 */
public interface Codec<A> {
    /** Writes a value; throws IllegalStateException (or another RuntimeException) on failure. */
    <T> T write(DynamicOps<T> ops, A value);

    /** Reads a value; throws IllegalStateException (or another RuntimeException) on bad input. */
    <T> A read(DynamicOps<T> ops, T input);

    Codec<Integer> INT = number(Number::intValue);
    Codec<Long> LONG = number(Number::longValue);
    Codec<Double> DOUBLE = number(Number::doubleValue);
    Codec<Byte> BYTE = number(Number::byteValue);

    Codec<Boolean> BOOL = new Codec<>() {
        public <T> T write(DynamicOps<T> ops, Boolean v) { return ops.createBoolean(v); }
        public <T> Boolean read(DynamicOps<T> ops, T in) { return ops.getBooleanValue(in); }
    };

    Codec<String> STRING = new Codec<>() {
        public <T> T write(DynamicOps<T> ops, String v) { return ops.createString(v); }
        public <T> String read(DynamicOps<T> ops, T in) { return ops.getStringValue(in); }
    };

    private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
        return new Codec<>() {
            public <T> T write(DynamicOps<T> ops, N v) { return ops.createNumeric(v); }
            public <T> N read(DynamicOps<T> ops, T in) { return convert.apply(ops.getNumberValue(in)); }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> T write(DynamicOps<T> ops, List<A> v) {
                List<T> out = new ArrayList<>();
                for (A a : v) out.add(self.write(ops, a));
                return ops.createList(out);
            }

            public <T> List<A> read(DynamicOps<T> ops, T in) {
                List<A> out = new ArrayList<>();
                for (T t : ops.getList(in)) out.add(self.read(ops, t));
                return out;
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> T write(DynamicOps<T> ops, S v) { return self.write(ops, from.apply(v)); }
            public <T> S read(DynamicOps<T> ops, T in) { return to.apply(self.read(ops, in)); }
        };
    }

    /** A required field. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> void write(DynamicOps<T> ops, A v, Map<String, T> out) { out.put(name, self.write(ops, v)); }

            public <T> A read(DynamicOps<T> ops, Map<String, T> in) {
                T t = in.get(name);
                if (t == null) throw new IllegalStateException("No key " + name);
                return self.read(ops, t);
            }
        };
    }

    /** An optional field: absent reads as empty, empty is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> void write(DynamicOps<T> ops, Optional<A> v, Map<String, T> out) {
                v.ifPresent(a -> out.put(name, self.write(ops, a)));
            }

            public <T> Optional<A> read(DynamicOps<T> ops, Map<String, T> in) {
                T t = in.get(name);
                return t == null ? Optional.empty() : Optional.of(self.read(ops, t));
            }
        };
    }

    /** An optional field with a default: absent reads as the default, the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
            a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    /** A map whose keys are written as strings (the key codec must write a string). */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return new Codec<>() {
            public <T> T write(DynamicOps<T> ops, Map<K, V> v) {
                Map<String, T> out = new LinkedHashMap<>();
                v.forEach((k, x) -> out.put(ops.getStringValue(keys.write(ops, k)), values.write(ops, x)));
                return ops.createMap(out);
            }

            public <T> Map<K, V> read(DynamicOps<T> ops, T in) {
                Map<K, V> out = new LinkedHashMap<>();
                ops.getMap(in).forEach((k, x) -> out.put(keys.read(ops, ops.createString(k)), values.read(ops, x)));
                return out;
            }
        };
    }
}
