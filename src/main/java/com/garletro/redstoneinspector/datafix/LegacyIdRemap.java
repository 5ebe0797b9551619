package com.garletro.redstoneinspector.datafix;

import com.garletro.redstoneinspector.RedstoneInspectorMod;
import com.garletro.redstoneinspector.RedstoneInspectorRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Rewrites stored {@code gizmology:*} / {@code redstone_memo:*} item ids to the current
 * namespace.
 *
 * <p>Three passes:
 * <ol>
 *   <li>On {@code SERVER_STARTED}, first: copy {@code <legacy ns>/gizmology_signal_tags.dat} to
 *       {@code redstone_inspector/gizmology_signal_tags.dat} if the latter is missing but a
 *       gizmology/redstone_memo counterpart exists. The original file is kept.</li>
 *   <li>On {@code SERVER_STARTED}: walk every online player's inventory and every loaded
 *       ItemEntity in all dimensions; replace any stack whose registry id is one of the
 *       legacy ids with the current item, preserving count and data-component patch.</li>
 *   <li>On {@code JOIN}: the same rewrite of the joining player's inventory, since no player is
 *       online yet at {@code SERVER_STARTED}.</li>
 * </ol>
 *
 * <p>Offline-player inventories are not touched here.
 */
public final class LegacyIdRemap {
    private LegacyIdRemap() {}

    /** Item ids (legacy → current). Covers both pre-rename mod namespaces. */
    private static final Map<Identifier, Item> REMAPS = Map.of(
        Identifier.fromNamespaceAndPath("gizmology", "flux_goggles"), RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM,
        Identifier.fromNamespaceAndPath("gizmology", "signal_labeler"), RedstoneInspectorRegistry.SIGNAL_LABELER_ITEM,
        Identifier.fromNamespaceAndPath("redstone_memo", "flux_goggles"), RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM,
        Identifier.fromNamespaceAndPath("redstone_memo", "signal_labeler"), RedstoneInspectorRegistry.SIGNAL_LABELER_ITEM
    );

    /**
     * Copying files once the levels exist, before anything reads the label store, lets the saved
     * data load from the new path.
     */
    public static void register() {
        // SavedData is migrated as a plain file copy; SERVER_STARTING runs before any level exists.
        ServerLifecycleEvents.SERVER_STARTED.register(LegacyIdRemap::migrateSavedData);
        // Item sweep needs the server fully alive (level.getAllEntities() etc.).
        ServerLifecycleEvents.SERVER_STARTED.register(LegacyIdRemap::sweep);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
            rewriteInventory(handler.player.getInventory()));
    }

    /**
     * Our SavedData lives in {@code <data>/redstone_inspector/gizmology_signal_tags.dat}.
     * Older releases (Gizmology/redstone_memo) used the renamed mod's namespace. If the new
     * file is absent but a legacy one exists, copy it over once; the old file is left intact.
     */
    private static void migrateSavedData(MinecraftServer server) {
        for (ServerLevel sl : server.getAllLevels()) {
            Path dataFolder = sl.getDataStorage().dataFolder;
            Path newFile = dataFolder.resolve("redstone_inspector").resolve("gizmology_signal_tags.dat");
            // An existing file in the new namespace always wins and is never overwritten, so later
            // starts skip this level.
            if (Files.exists(newFile)) continue;
            // The redstone_memo file is tried first, so it is the one copied when both legacy
            // files exist.
            for (String legacyNs : new String[] { "redstone_memo", "gizmology" }) {
                Path legacyFile = dataFolder.resolve(legacyNs).resolve("gizmology_signal_tags.dat");
                if (!Files.exists(legacyFile)) continue;
                try {
                    Files.createDirectories(newFile.getParent());
                    // Without REPLACE_EXISTING the copy throws if the target already exists.
                    // COPY_ATTRIBUTES keeps the file's timestamps.
                    Files.copy(legacyFile, newFile,
                        StandardCopyOption.COPY_ATTRIBUTES);
                    RedstoneInspectorMod.LOGGER.info("[{}] migrated SavedData: {} -> {}",
                        "redstone_inspector", legacyFile, newFile);
                } catch (IOException e) {
                    RedstoneInspectorMod.LOGGER.warn("[{}] SavedData migration failed: {} -> {}",
                        "redstone_inspector", legacyFile, newFile, e);
                }
                // Only the first legacy file found is tried, even when its copy failed; a failed
                // copy is retried on the next start because the new file is still absent.
                break;
            }
        }
    }

    private static void sweep(MinecraftServer server) {
        int rewritten = 0;
        // A player is listed only in the level they are in, so each inventory is counted once.
        for (ServerLevel sl : server.getAllLevels()) {
            // Online players' inventories.
            for (ServerPlayer p : sl.players()) {
                rewritten += rewriteInventory(p.getInventory());
            }
            // ItemEntities in the world.
            for (Entity e : sl.getAllEntities()) {
                if (e instanceof ItemEntity ie) {
                    var s = ie.getItem();
                    var r = maybeRewrite(s);
                    // Identity comparison works because maybeRewrite returns the very same
                    // instance when nothing is remapped.
                    if (r != s) {
                        ie.setItem(r);
                        rewritten++;
                    }
                }
            }
        }
        if (rewritten > 0) {
            RedstoneInspectorMod.LOGGER.info("[{}] legacy id remap rewrote {} item stacks",
                "redstone_inspector", rewritten);
        }
    }

    private static int rewriteInventory(Inventory inv) {
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            var s = inv.getItem(i);
            var r = maybeRewrite(s);
            if (r != s) {
                inv.setItem(i, r);
                n++;
            }
        }
        return n;
    }

    /** Returns a fresh ItemStack with the same count and component patch but the new item type,
     *  or the input untouched if no remap applies. */
    private static ItemStack maybeRewrite(ItemStack stack) {
        // Empty stacks return unchanged, so they are never counted as rewritten.
        if (stack.isEmpty()) return stack;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Item target = REMAPS.get(id);
        // Ids not among the four legacy keys come back as the same instance.
        if (target == null) return stack;
        ItemStack out = new ItemStack(target, stack.getCount());
        // The patch keeps custom names and other component changes; the count is kept as is.
        out.applyComponents(stack.getComponentsPatch());
        return out;
    }
}
