// Stand-in for the game's holder lookup (not part of the mod): only what the mod calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Finds registry entries by id; the registries themselves are the lookups. */
public interface HolderLookup<T> extends HolderGetter<T> {
    /** Hands out the lookups of the built-in registries. */
    interface Provider {
        Provider BUILT_IN = new Provider() {};

        /**
         * Every provider returns the shared built-in registries here, while the game's providers
         * each keep their own lookups.
         */
        default <T> HolderLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            @SuppressWarnings("unchecked")
            HolderLookup<T> lookup = (HolderLookup<T>) BuiltInRegistries.lookup(key);
            if (lookup == null) throw new IllegalStateException("Missing registry: " + key);
            return lookup;
        }
    }
}
