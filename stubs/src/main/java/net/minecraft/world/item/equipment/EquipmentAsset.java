// Stand-in for the game's equipment asset (not part of the mod): a key type only.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
