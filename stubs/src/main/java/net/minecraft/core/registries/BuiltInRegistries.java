// Stand-in for the game's built-in registries (not part of the mod): only what the mod calls.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private static final Map<Identifier, Registry<?>> ALL = new HashMap<>();
    private static final Identifier AIR = Identifier.fromNamespaceAndPath("minecraft", "air");

    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, AIR);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, AIR);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB, null);

    private BuiltInRegistries() {
    }

    /** Called by each new Registry. */
    public static void add(ResourceKey<?> key, Registry<?> registry) {
        ALL.put(key.identifier(), registry);
    }

    /** The registry behind a registry key, or null. */
    public static Registry<?> lookup(ResourceKey<?> key) {
        return ALL.get(key.identifier());
    }
}
