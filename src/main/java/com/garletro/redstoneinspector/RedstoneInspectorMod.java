/*
 * Sets up the mod's server-side behaviour at startup: it registers content, data fixes,
 * networking, an effect and the budget and region-lock enforcement, then hooks world events. A
 * block-break listener removes the signal label at the broken position. An end-of-tick handler
 * advances flash and probe state every tick, broadcasts budget tallies and per-player region stats
 * every 40 ticks, and calls each level's signal-tag sweepAir every 600 ticks. A joining player
 * gets four bulk syncs: signal tags, regions, budgets and region locks. A leaving player has their
 * xray, stats subscription and probe state cleared, and two creative tabs are registered last.
 */
package com.garletro.redstoneinspector;

import com.garletro.redstoneinspector.datafix.LegacyIdRemap;
import com.garletro.redstoneinspector.edit.BlockEditHistory;
import com.garletro.redstoneinspector.effect.FluxGogglesEffect;
import com.garletro.redstoneinspector.network.BudgetBulkSyncPayload;
import com.garletro.redstoneinspector.network.RegionLabelBulkSyncPayload;
import com.garletro.redstoneinspector.network.RegionLockBulkSyncPayload;
import com.garletro.redstoneinspector.network.RegionStatsSyncPayload;
import com.garletro.redstoneinspector.network.SignalTagBulkSyncPayload;
import com.garletro.redstoneinspector.store.BlockChangeFlashServerState;
import com.garletro.redstoneinspector.store.BudgetEnforcement;
import com.garletro.redstoneinspector.store.BudgetTemplate;
import com.garletro.redstoneinspector.store.BudgetTemplateStore;
import com.garletro.redstoneinspector.store.LabelData;
import com.garletro.redstoneinspector.store.ProbeServerState;
import com.garletro.redstoneinspector.store.RegionData;
import com.garletro.redstoneinspector.store.RegionLabelStore;
import com.garletro.redstoneinspector.store.RegionLockEnforcement;
import com.garletro.redstoneinspector.store.RegionLockStore;
import com.garletro.redstoneinspector.store.RegionStatsEngine;
import com.garletro.redstoneinspector.store.SignalTagStore;
import com.garletro.redstoneinspector.xray.XrayServerState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric entry point; all wiring happens inside onInitialize, and the helpers below only run from
 * the join listener.
 */
public class RedstoneInspectorMod implements ModInitializer {
    public static final String MOD_ID = "redstone_inspector";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("[{}] init", MOD_ID);
        // Item and component registration comes first because the creative tabs at the end of this
        // method refer to the item fields it assigns.
        RedstoneInspectorRegistry.register();
        LegacyIdRemap.register();
        RedstoneInspectorNetworking.register();
        FluxGogglesEffect.register();
        BudgetEnforcement.register();
        RegionLockEnforcement.register();
        // SignalTagStore.get needs a ServerLevel, so the pattern match skips any other kind of
        // level.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            if (level instanceof ServerLevel sl) {
                SignalTagStore.get(sl).remove(sl, pos);
            }
        });
        // Undo history belongs to the world it was made in, so it is dropped when the server stops.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> BlockEditHistory.clear());
        // Flash and probe state advance on every tick before the periodic work; the 600-tick sweep
        // uses an early return, so it must stay the last block in this lambda.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            BlockChangeFlashServerState.onServerTick();
            ProbeServerState.onServerTick(server);
            // Budget tally broadcast every 40 ticks.
            int tick = server.getTickCount();
            // Runs when the tick count is a multiple of 40: tick 80 runs, ticks 81 to 119 skip.
            // Each attachment maps a region id to a template id.
            if (tick % 40 == 0) {
                for (ServerLevel sl : server.getAllLevels()) {
                    BudgetTemplateStore bstore = BudgetTemplateStore.get(sl);
                    // A level with no attachments is skipped before its region store is fetched.
                    if (bstore.attachments().isEmpty()) continue;
                    RegionLabelStore rstore = RegionLabelStore.get(sl);
                    for (Map.Entry<UUID, UUID> e : bstore.attachments().entrySet()) {
                        UUID regionId = e.getKey();
                        UUID templateId = e.getValue();
                        RegionData region = rstore.get(regionId).orElse(null);
                        BudgetTemplate template = bstore.get(templateId).orElse(null);
                        // An attachment whose region or template no longer exists is skipped
                        // rather than broadcast.
                        if (region == null || template == null) continue;
                        Map<Identifier, Integer> tally =
                            BudgetTemplateStore.tally(sl, region.bbox(), template.items());
                        RedstoneInspectorNetworking.broadcastBudgetTally(sl, regionId, tally);
                    }
                }
            }
            // Region-stats broadcast every 40 ticks for subscribers.
            // Each subscriber gets stats for the smallest region containing their
            // current position (or empty if not inside any region).
            if (tick % 40 == 0 && !RedstoneInspectorNetworking.regionStatsSubscribers.isEmpty()) {
                // The whole block is skipped when no player has subscribed, so levels are not
                // walked for nothing.
                for (ServerLevel sl : server.getAllLevels()) {
                    RegionLabelStore rstore = RegionLabelStore.get(sl);
                    if (rstore.entries().isEmpty()) continue;
                    for (ServerPlayer player : sl.players()) {
                        if (!RedstoneInspectorNetworking.regionStatsSubscribers
                                .contains(player.getUUID())) continue;
                        // Picks the smallest region that contains the player. Containment is
                        // inclusive on all six faces, and volume is the product of the three box
                        // spans. For a player inside both a 10x10x10 box (1000) and a nested 4x4x4
                        // box (64), the 64 box wins.
                        RegionData chosen = null;
                        double chosenVol = Double.POSITIVE_INFINITY;
                        for (RegionData rd : rstore.entries().values()) {
                            AABB bb = rd.bbox();
                            if (bb.minX <= player.getX() && player.getX() <= bb.maxX
                                    && bb.minY <= player.getY() && player.getY() <= bb.maxY
                                    && bb.minZ <= player.getZ() && player.getZ() <= bb.maxZ) {
                                double vol = (bb.maxX - bb.minX) * (bb.maxY - bb.minY)
                                             * (bb.maxZ - bb.minZ);
                                // The strict less-than keeps the first region seen when two
                                // volumes tie, so ties follow the iteration order of entries().
                                if (vol < chosenVol) { chosen = rd; chosenVol = vol; }
                            }
                        }
                        // A player outside every region gets an empty id with zero volume, zero
                        // count and no components.
                        if (chosen == null) {
                            ServerPlayNetworking.send(player,
                                new RegionStatsSyncPayload(Optional.empty(), 0L, 0, Map.of()));
                            continue;
                        }
                        // The scan runs once per subscriber per broadcast, so two subscribers
                        // standing in the same region cause two scans.
                        RegionStatsEngine.Stats stats = RegionStatsEngine.scan(sl, chosen.bbox());
                        ServerPlayNetworking.send(player,
                            new RegionStatsSyncPayload(
                                Optional.of(chosen.id()),
                                stats.volume(), stats.nonAirCount(), stats.components()));
                    }
                }
            }
            // This return only leaves the tick lambda; the sweep below runs on ticks that are
            // multiples of 600.
            if (tick % 600 != 0) return;
            for (ServerLevel sl : server.getAllLevels()) {
                SignalTagStore.get(sl).sweepAir(sl);
            }
        });
        // Each helper reads the stores of the player's current level, so a player receives only
        // that level's data.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            sendBulkSync(handler.player);
            sendRegionBulkSync(handler.player);
            sendBudgetBulkSync(handler.player);
            sendRegionLockBulkSync(handler.player);
        });
        // Removing the UUID keeps the subscriber set from holding players who have left.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            XrayServerState.clear(handler.player);
            RedstoneInspectorNetworking.regionStatsSubscribers.remove(handler.player.getUUID());
            ProbeServerState.onDisconnect(handler.player);
        });
        // The main tab lists the four player-facing items and uses the goggles as its icon.
        ResourceKey<CreativeModeTab> tabKey = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB,
            Identifier.fromNamespaceAndPath(MOD_ID, "main")
        );
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, tabKey,
            CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                .title(Component.translatable("itemGroup.redstone_inspector"))
                .icon(() -> new ItemStack(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM))
                .displayItems((params, output) -> {
                    output.accept(RedstoneInspectorRegistry.SIGNAL_LABELER_ITEM);
                    output.accept(RedstoneInspectorRegistry.REGION_LABELER_ITEM);
                    output.accept(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM);
                    output.accept(RedstoneInspectorRegistry.VARIABLE_POWER_BLOCK_ITEM);
                })
                .build());

        // Separate admin creative tab.
        ResourceKey<CreativeModeTab> adminTabKey = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB,
            Identifier.fromNamespaceAndPath(MOD_ID, "admin")
        );
        // The admin tab is registered with an empty display list, so it currently shows no items.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, adminTabKey,
            CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                .title(Component.translatable("itemGroup.redstone_inspector_admin"))
                .icon(() -> new ItemStack(RedstoneInspectorRegistry.REGION_LABELER_ITEM))
                .displayItems((params, output) -> { /* no admin-only items yet */ })
                .build());
    }

    /** Chunk-split SignalTags to the joining player. */
    private static void sendBulkSync(ServerPlayer player) {
        // Sends signal tags in batches of up to 256. With 600 entries that gives batches of 256,
        // 256 and 88, and only the last is flagged final.
        if (!(player.level() instanceof ServerLevel sl)) return;
        SignalTagStore store = SignalTagStore.get(sl);
        Map<BlockPos, LabelData> all = store.entries();
        // With no tags, one empty final-flagged payload is still sent, so a final flag goes out on
        // every join.
        if (all.isEmpty()) {
            // Single empty batch flagged as final.
            ServerPlayNetworking.send(player,
                new SignalTagBulkSyncPayload(List.of(), List.of(), true));
            return;
        }
        List<BlockPos> posBatch = new ArrayList<>(256);
        List<LabelData> labelBatch = new ArrayList<>(256);
        int i = 0;
        int total = all.size();
        for (var e : all.entrySet()) {
            posBatch.add(e.getKey());
            labelBatch.add(e.getValue());
            // The pre-increment makes i the number of entries added so far, so the flag is true
            // exactly at the last entry.
            boolean lastOverall = (++i == total);
            if (posBatch.size() == 256 || lastOverall) {
                // The working lists are cleared and reused after each send, so each payload gets
                // its own copy.
                ServerPlayNetworking.send(player,
                    new SignalTagBulkSyncPayload(
                        List.copyOf(posBatch), List.copyOf(labelBatch), lastOverall));
                posBatch.clear();
                labelBatch.clear();
            }
        }
    }

    /**
     * Region locks go out in one packet with no batching, as a copy of the store's map.
     */
    private static void sendRegionLockBulkSync(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel sl)) return;
        RegionLockStore store = RegionLockStore.get(sl);
        ServerPlayNetworking.send(player,
            new RegionLockBulkSyncPayload(Map.copyOf(store.entries())));
    }

    /**
     * Templates and attachments travel together in one unbatched packet.
     */
    private static void sendBudgetBulkSync(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel sl)) return;
        BudgetTemplateStore store = BudgetTemplateStore.get(sl);
        ServerPlayNetworking.send(player,
            new BudgetBulkSyncPayload(
                List.copyOf(store.templates().values()),
                Map.copyOf(store.attachments())));
    }

    /**
     * Uses the same scheme as the tag sync with 64 per batch: 130 regions give batches of 64, 64
     * and 2, and an empty store sends one empty final batch.
     */
    private static void sendRegionBulkSync(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel sl)) return;
        RegionLabelStore store = RegionLabelStore.get(sl);
        Collection<RegionData> all = store.entries().values();
        if (all.isEmpty()) {
            ServerPlayNetworking.send(player,
                new RegionLabelBulkSyncPayload(List.of(), true));
            return;
        }
        // Batch 64 regions per packet.
        List<RegionData> batch = new ArrayList<>(64);
        int i = 0;
        int total = all.size();
        for (var r : all) {
            batch.add(r);
            boolean lastOverall = (++i == total);
            if (batch.size() == 64 || lastOverall) {
                ServerPlayNetworking.send(player,
                    new RegionLabelBulkSyncPayload(List.copyOf(batch), lastOverall));
                batch.clear();
            }
        }
    }
}
