// Stand-in for the game's typed entity data component (not part of the mod): only what the mod calls.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/** Saved (block) entity data together with the type it belongs to. */
public record TypedEntityData<IdType>(IdType type, CompoundTag tag) {
    public static <IdType> TypedEntityData<IdType> of(IdType type, CompoundTag tag) {
        return new TypedEntityData<>(type, tag);
    }
}
