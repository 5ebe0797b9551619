// Stand-in for the game's TagValueInput (not part of the mod): a ValueInput over a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public record TagValueInput(ProblemReporter reporter, CompoundTag tag) implements ValueInput {
    /**
     * The lookup is ignored, while the game's create builds registry-aware ops from it.
     */
    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(reporter, tag);
    }
}
