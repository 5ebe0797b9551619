// Stand-in for the game's holder getter (not part of the mod): finds registry entries by id.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface HolderGetter<T> {
    T getValue(Identifier id);
}
