// Stand-in for DataFixerUpper's FunctionN interfaces (not part of the mod): used by codec builders.
package com.mojang.datafixers.util;

public final class Fn {
    private Fn() {}

    public interface F3<A, B, C, R> { R apply(A a, B b, C c); }
    public interface F4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }
    public interface F5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }
    public interface F7<A, B, C, D, E, F, G, R> { R apply(A a, B b, C c, D d, E e, F f, G g); }
}
