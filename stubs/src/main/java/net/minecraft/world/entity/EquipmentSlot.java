// Stand-in for the game's equipment slot (not part of the mod): only what the mod calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    // index = the slot's place in Inventory (-1: not kept there; MAINHAND is the selected slot)
    MAINHAND(-1), OFFHAND(40), HEAD(39);

    public final int inventoryIndex;

    EquipmentSlot(int inventoryIndex) {
        this.inventoryIndex = inventoryIndex;
    }
}
