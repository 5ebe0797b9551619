// Stand-in for the game's bootstrap (not part of the mod): registers the vanilla blocks and items.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private Bootstrap() {
    }

    public static void bootStrap() {
        // Loading the classes registers their content; Items gives every vanilla block its item.
        Blocks.AIR.getClass();
        Items.AIR.getClass();
    }
}
