// Stand-in for the game's items (not part of the mod): AIR plus an item for each vanilla block.
package net.minecraft.world.item;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR;

    /** Vanilla blocks whose item has another id. */
    private static final Map<String, String> ITEM_IDS = Map.of("redstone_wire", "redstone");
    /** Vanilla blocks without an item of their own (wall torches share the standing torch's item). */
    private static final Set<String> NO_ITEM = Set.of("air", "cave_air", "void_air", "piston_head", "moving_piston", "water");

    static {
        Block air = Blocks.AIR; // the vanilla blocks are registered before their items
        AIR = Registry.register(BuiltInRegistries.ITEM, id("air"), new Item(new Item.Properties().setId(id("air"))));
        Item.BY_BLOCK.put(air, AIR);
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);
            String path = blockId.getPath();
            if (!blockId.getNamespace().equals("minecraft") || Item.BY_BLOCK.containsKey(block)
                || NO_ITEM.contains(path) || path.endsWith("wall_torch")) continue;
            ResourceKey<Item> key = id(ITEM_IDS.getOrDefault(path, path));
            Registry.register(BuiltInRegistries.ITEM, key,
                new BlockItem(block, new Item.Properties().setId(key).useBlockDescriptionPrefix()));
        }
        for (Block block : BuiltInRegistries.BLOCK) {
            String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
            if (path.endsWith("wall_torch")) {
                Item standing = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("minecraft", path.replace("wall_torch", "torch")));
                Item.BY_BLOCK.putIfAbsent(block, standing);
            }
        }
    }

    private Items() {
    }

    private static ResourceKey<Item> id(String path) {
        return ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("minecraft", path));
    }
}
