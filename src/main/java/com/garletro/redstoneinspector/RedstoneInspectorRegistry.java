/*
 * Creates the mod's items, its block and the region-labeler selection data component, and
 * registers them in the game registries. Each result is kept in a public static field that other
 * code reads. These fields stay null until register() runs, and RedstoneInspectorMod.onInitialize
 * calls it before building the creative tabs. Every item carries a gold, non-italic lore line
 * built by memoTooltip, and all of them except the block item are limited to one per stack.
 */
package com.garletro.redstoneinspector;

import com.garletro.redstoneinspector.block.VariablePowerBlock;
import com.garletro.redstoneinspector.item.FluxGogglesItem;
import com.garletro.redstoneinspector.item.RegionLabelerItem;
import com.garletro.redstoneinspector.item.RegionLabelerSelection;
import com.garletro.redstoneinspector.item.SignalLabelerItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Central registry for Redstone Inspector items, blocks and data components.
 */
public final class RedstoneInspectorRegistry {
    /**
     * These fields are assigned by register(); reading them before that yields null.
     */
    public static Item FLUX_GOGGLES_ITEM;
    public static Item SIGNAL_LABELER_ITEM;
    public static Item REGION_LABELER_ITEM;
    public static VariablePowerBlock VARIABLE_POWER_BLOCK;
    public static Item VARIABLE_POWER_BLOCK_ITEM;

    /** Selection state stored on Region Labeler items via DataComponent. */
    public static DataComponentType<RegionLabelerSelection> REGION_LABELER_SELECTION_COMPONENT;

    /**
     * The private constructor keeps this as a static holder with no instances.
     */
    private RedstoneInspectorRegistry() {
    }

    /**
     * Each step assigns one or more of the public fields above; the selection component is
     * registered before the region labeler item.
     */
    public static void register() {
        registerFluxGoggles();
        registerSignalLabeler();
        registerRegionLabelerSelectionComponent();
        registerRegionLabeler();
        registerVariablePowerBlock();
    }

    /**
     * Build a translatable tooltip component styled gold and non-italic.
     * Each call site passes its own translation key.
     */
    static Component memoTooltip(String translationKey) {
        // Lore renders italic by default, hence the explicit withItalic(false).
        return Component.translatable(translationKey)
            .withStyle(s -> s.withColor(ChatFormatting.GOLD).withItalic(false));
    }

    /**
     * The goggles are a head-slot equippable item whose worn model comes from an equipment asset
     * sharing the item's namespace and path.
     */
    private static void registerFluxGoggles() {
        Identifier id = Identifier.fromNamespaceAndPath(RedstoneInspectorMod.MOD_ID, "flux_goggles");
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, id);

        // Equipment asset reference for the worn model.
        ResourceKey<EquipmentAsset> assetKey = ResourceKey.create(
            EquipmentAssets.ROOT_ID,
            Identifier.fromNamespaceAndPath(RedstoneInspectorMod.MOD_ID, "flux_goggles")
        );

        Equippable equippable = Equippable.builder(EquipmentSlot.HEAD)
            .setAsset(assetKey)
            .build();

        // The EQUIPPABLE component is what lets the item be worn in the head slot.
        FLUX_GOGGLES_ITEM = Registry.register(
            BuiltInRegistries.ITEM,
            itemKey,
            new FluxGogglesItem(new Item.Properties()
                .setId(itemKey)
                .stacksTo(1)
                .component(DataComponents.EQUIPPABLE, equippable)
                .component(DataComponents.LORE,
                    new ItemLore(List.of(memoTooltip("tooltip.redstone_inspector.flux_goggles.desc"))))
            )
        );
    }

    /**
     * The signal labeler is a single-stack item with a lore line and no other components.
     */
    private static void registerSignalLabeler() {
        Identifier id = Identifier.fromNamespaceAndPath(RedstoneInspectorMod.MOD_ID, "signal_labeler");
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, id);

        SIGNAL_LABELER_ITEM = Registry.register(
            BuiltInRegistries.ITEM,
            itemKey,
            new SignalLabelerItem(new Item.Properties()
                .setId(itemKey)
                .stacksTo(1)
                .component(DataComponents.LORE,
                    new ItemLore(List.of(memoTooltip("tooltip.redstone_inspector.signal_labeler.desc"))))
            )
        );
    }

    /**
     * The persistent codec saves the selection with the item stack, and the stream codec sends it
     * to clients; without both, the selection would either not be saved or not be synced.
     */
    private static void registerRegionLabelerSelectionComponent() {
        Identifier id = Identifier.fromNamespaceAndPath(RedstoneInspectorMod.MOD_ID, "region_labeler_selection");
        REGION_LABELER_SELECTION_COMPONENT = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            id,
            DataComponentType.<RegionLabelerSelection>builder()
                .persistent(RegionLabelerSelection.CODEC)
                .networkSynchronized(RegionLabelerSelection.STREAM_CODEC)
                .build()
        );
    }

    /**
     * The region labeler is built the same way as the signal labeler, only with its own item class
     * and tooltip key.
     */
    private static void registerRegionLabeler() {
        Identifier id = Identifier.fromNamespaceAndPath(RedstoneInspectorMod.MOD_ID, "region_labeler");
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, id);

        REGION_LABELER_ITEM = Registry.register(
            BuiltInRegistries.ITEM,
            itemKey,
            new RegionLabelerItem(new Item.Properties()
                .setId(itemKey)
                .stacksTo(1)
                .component(DataComponents.LORE,
                    new ItemLore(List.of(memoTooltip("tooltip.redstone_inspector.region_labeler.desc"))))
            )
        );
    }

    /**
     * The block and its item share one identifier but get separate keys, because blocks and items
     * live in different registries.
     */
    private static void registerVariablePowerBlock() {
        Identifier id = Identifier.fromNamespaceAndPath(RedstoneInspectorMod.MOD_ID, "variable_power_block");
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, id);
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, id);

        // The strength call sets a hardness of 5.0 and a blast resistance of 6.0.
        BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
            .setId(blockKey)
            .mapColor(MapColor.FIRE)
            .strength(5.0f, 6.0f)
            .sound(SoundType.METAL)
            // Not a redstone conductor.
            .isRedstoneConductor((s, g, p) -> false);

        // The block is registered before the BlockItem is built, because the item constructor
        // takes the block instance.
        VARIABLE_POWER_BLOCK = Registry.register(
            BuiltInRegistries.BLOCK, blockKey, new VariablePowerBlock(props));

        // useBlockDescriptionPrefix gives the item the block's translation key; with no stacksTo
        // call, it keeps the default stack size.
        VARIABLE_POWER_BLOCK_ITEM = Registry.register(
            BuiltInRegistries.ITEM, itemKey,
            new BlockItem(VARIABLE_POWER_BLOCK,
                new Item.Properties()
                    .setId(itemKey)
                    .useBlockDescriptionPrefix()
                    .component(DataComponents.LORE,
                        new ItemLore(List.of(memoTooltip("tooltip.redstone_inspector.variable_power_block.desc"))))
            )
        );
    }
}
