// Stand-in for the game's humanoid render state (not part of the mod): only what the mod calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState {
    public ItemStack headEquipment = ItemStack.EMPTY;
}
