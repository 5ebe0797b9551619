// Stand-in for the game's ResourceKey (not part of the mod): an id inside a named registry.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private final Identifier registry;
    private final Identifier identifier;

    private ResourceKey(Identifier registry, Identifier identifier) {
        this.registry = registry;
        this.identifier = identifier;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        // Builds a new key on every call, unlike the game, which interns keys so that equal keys
        // are the same object.
        return new ResourceKey<>(registry.identifier, id);
    }

    /** The key naming a registry itself (under the root registry "minecraft:root"). */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), id);
    }

    public Identifier identifier() { return identifier; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && registry.equals(k.registry) && identifier.equals(k.identifier);
    }

    @Override public int hashCode() { return 31 * registry.hashCode() + identifier.hashCode(); }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + identifier + "]"; }
}
