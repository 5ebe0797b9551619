// Stand-in for the game's equippable component (not part of the mod): only what the mod calls.
package net.minecraft.world.item.equipment;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;

/** The slot an item is worn in and the model it is worn with. */
public record Equippable(EquipmentSlot slot, Optional<ResourceKey<EquipmentAsset>> assetId) {
    public static Builder builder(EquipmentSlot slot) {
        return new Builder(slot);
    }

    public static final class Builder {
        private final EquipmentSlot slot;
        private ResourceKey<EquipmentAsset> asset;

        private Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Builder setAsset(ResourceKey<EquipmentAsset> asset) {
            this.asset = asset;
            return this;
        }

        /**
         * Minecraft's component also holds the equip sound, the swappable flag and the allowed
         * entities; this record has none of them.
         */
        public Equippable build() {
            return new Equippable(slot, Optional.ofNullable(asset));
        }
    }
}
