// Stand-in for the game's data components (not part of the mod): only the ones the mod and its tests name.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.equipment.Equippable;

public final class DataComponents {
    public static final DataComponentType<ItemLore> LORE = register("lore");
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable");
    public static final DataComponentType<TypedEntityData<?>> BLOCK_ENTITY_DATA = register("block_entity_data");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");

    private DataComponents() {
    }

    /**
     * Built with no persistent or network codec, unlike the game, which gives each of these four
     * types both.
     */
    private static <T> DataComponentType<T> register(String path) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            Identifier.fromNamespaceAndPath("minecraft", path), DataComponentType.<T>builder().build());
    }
}
