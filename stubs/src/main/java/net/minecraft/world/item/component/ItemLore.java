// Stand-in for the game's item lore component (not part of the mod): only what the mod calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Minecraft's record also carries styledLines next to lines.
 */
public record ItemLore(List<Component> lines) {
}
