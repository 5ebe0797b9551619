/*
 * Sets up the client side when onInitializeClient runs: it registers the goggle helmet layer,
 * loads saved preferences, attaches one receiver per server payload, and wires up hotkeys, HUD
 * overlays, renderers, tick callbacks and a left-click handler for the region labeler. Each
 * receiver applies its payload through the client's execute. An end-of-tick callback recomputes
 * the X-ray peeled block set. It reuses the last result while a cache key of eye block, quantised
 * look direction, settings and dimension stays the same, and otherwise marks dirty the chunk
 * sections around blocks in the old and new sets. Disconnect clears the cached client stores, and
 * join reports preferences to the server.
 */
package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.RedstoneInspectorMod;
import com.garletro.redstoneinspector.RedstoneInspectorRegistry;
import com.garletro.redstoneinspector.client.helmet.FluxHelmetLayer;
import com.garletro.redstoneinspector.client.helmet.FluxHelmetModel;
import com.garletro.redstoneinspector.item.RegionLabelerSelection;
import com.garletro.redstoneinspector.network.BlockChangeFlashPayload;
import com.garletro.redstoneinspector.network.BlockFlashEnablePayload;
import com.garletro.redstoneinspector.network.BudgetBulkSyncPayload;
import com.garletro.redstoneinspector.network.BudgetTallySyncPayload;
import com.garletro.redstoneinspector.network.LinkedNetworkSyncPayload;
import com.garletro.redstoneinspector.network.LongReachPayload;
import com.garletro.redstoneinspector.network.ProbeSyncPayload;
import com.garletro.redstoneinspector.network.RegionLabelBulkSyncPayload;
import com.garletro.redstoneinspector.network.RegionLabelSyncPayload;
import com.garletro.redstoneinspector.network.RegionLockBulkSyncPayload;
import com.garletro.redstoneinspector.network.RegionStatsSyncPayload;
import com.garletro.redstoneinspector.network.SelectMoveAckPayload;
import com.garletro.redstoneinspector.network.SignalTagBulkSyncPayload;
import com.garletro.redstoneinspector.network.SignalTagOpenScreenPayload;
import com.garletro.redstoneinspector.network.SignalTagSyncPayload;
import com.garletro.redstoneinspector.network.StateCopySyncPayload;
import com.garletro.redstoneinspector.select.SelectModeClientState;
import com.garletro.redstoneinspector.select.SelectionRenderer;
import com.garletro.redstoneinspector.store.RegionData;
import com.garletro.redstoneinspector.xray.RedstoneBlockFilter;
import com.garletro.redstoneinspector.xray.XrayClientState;
import com.garletro.redstoneinspector.xray.XrayMode;
import com.garletro.redstoneinspector.xray.XrayRaycast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * State carried between ticks lives in static fields, so every callback registered below shares
 * one previous peeled set and one cache key; the peel cache can be reset from outside through
 * invalidatePeelCache.
 */
public class RedstoneInspectorClient implements ClientModInitializer {
    /** 上一轮算出来的已剥离方块集. 每次客户端 tick 算出新集后跟它 diff, 把受影响的 chunk section
     *  通知渲染器重建. */
    private static Set<BlockPos> previousPeeled = Set.of();

    /** 上次算出 peeled 集时的相机+模式快照. 玩家几何没变且模式没切换, 复用上次输出,
     *  跳过 raycast / 方块查询. */
    private static PeelCacheKey lastPeelKey = null;

    /** section 的整数坐标压缩成 long. */
    private static long packSection(BlockPos pos) {
        // An arithmetic shift right by 4 is floor division by 16, so negative blocks land in the
        // right section: x = -1 and x = -16 both give section -1, and x = -17 gives -2.
        return packSection(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
    }

    /** 已是 section 坐标版本 (用于扩大 3×3×3 邻域的紧凑迭代). */
    private static long packSection(int sx, int sy, int sz) {
        // Each section coordinate keeps only its low 21 bits in two's complement, so values from
        // -1048576 to 1048575 survive a round trip; section -1 is stored as 0x1FFFFF.
        long mx = sx & 0x1FFFFFL, my = sy & 0x1FFFFFL, mz = sz & 0x1FFFFFL;
        // X occupies bits 42 to 62, Y bits 21 to 41 and Z bits 0 to 20, leaving bit 63 zero; for
        // example (1, 2, 3) packs to (1 << 42) | (2 << 21) | 3.
        return (mx << 42) | (my << 21) | mz;
    }

    private static int signExtend21(long v) {
        // Shifting left by 43 puts the 21-bit field at the top of the long, and the arithmetic
        // shift back copies bit 20 into all higher bits: 0x1FFFFF returns -1, while 0x0FFFFF
        // returns 1048575.
        return (int)((v << 43) >> 43);
    }

    /**
     * The unsigned shift and mask lift out one 21-bit field and signExtend21 restores its sign, so
     * unpackX(packSection(-3, 5, 7)) gives back -3.
     */
    private static int unpackX(long key) { return signExtend21((key >>> 42) & 0x1FFFFFL); }
    private static int unpackY(long key) { return signExtend21((key >>> 21) & 0x1FFFFFL); }
    private static int unpackZ(long key) { return signExtend21(key & 0x1FFFFFL); }

    /**
     * The tick callback compares this record with equals, which checks every component, so a
     * change in eye block, look bucket, X-ray mode, depth, radius, active flag, any global-ghost
     * setting or dimension forces a full recompute.
     */
    private record PeelCacheKey(int eyeBlockX, int eyeBlockY, int eyeBlockZ,
                                 int xBucket, int yBucket,
                                 XrayMode mode, int depth, int radius, boolean xrayActive,
                                 boolean globalGhost, int globalGhostRadius,
                                 boolean keepRegions, int dimensionHash) {}

    /** 清空缓存键, 强制下一个 tick 重新算. */
    public static void invalidatePeelCache() {
        // A null key never matches: the tick callback only takes the cached path when the freshly
        // built key is non-null and equal, so the next tick recomputes the peeled set.
        lastPeelKey = null;
    }

    /**
     * Returns null when there is no player or level, and the tick callback treats that as a cache
     * miss.
     */
    private static PeelCacheKey buildPeelCacheKey(Minecraft mc) {
        var p = mc.player;
        if (p == null || mc.level == null) return null;
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getLookAngle();
        // 朝向量化: 视线向量各分量按 1/32 分桶, 玩家转头一点点不触发重算.
        // 位置按方块取整: 同一方块内移动不算新位置.
        int eyeX = (int) Math.floor(eye.x);
        int eyeY = (int) Math.floor(eye.y);
        int eyeZ = (int) Math.floor(eye.z);
        // With 32 buckets per unit, look.x = 0.70 gives floor(22.4) = 22 and look.x = 0.72 gives
        // 23, a new key; a small negative component such as -0.01 floors to -1, not 0.
        int xBucket = (int) Math.floor(look.x * 32);
        int yBucket = (int) Math.floor(look.y * 32);
        int zBucket = (int) Math.floor(look.z * 32);
        // * binds tighter than ^, so this is (yBucket * 73) ^ zBucket. The record has no z
        // field, so the z bucket is folded into the y slot, and a turn that only moves look.z
        // usually still changes the key.
        yBucket = yBucket * 73 ^ zBucket;
        // The dimension key's hash keeps apart two dimensions in which the player stands on the
        // same block coordinates and looks the same way.
        int dimHash = mc.level.dimension().hashCode();
        // The settings are read from XrayClientState and GlobalGhostClientState at the moment the
        // key is built, so changing any of them there takes effect on the next tick without
        // calling invalidatePeelCache.
        return new PeelCacheKey(eyeX, eyeY, eyeZ, xBucket, yBucket,
                XrayClientState.mode, XrayClientState.depth, XrayClientState.radius, XrayClientState.active,
                GlobalGhostClientState.enabled, GlobalGhostClientState.radius,
                GlobalGhostClientState.keepRegions, dimHash);
    }

    /** Global ghost sphere: every non-air, fluid-free block around the player, excluding
     *  blocks inside cached region labels when the user asked us to keep them.
     *  Walks the cube bounding box but only fills cells inside the radius sphere. */
    private static Set<BlockPos> buildGlobalGhostSphere(LocalPlayer p, Minecraft mc) {
        int r = GlobalGhostClientState.clampRadius(
                GlobalGhostClientState.radius);
        // Comparing squared distances avoids a square root; with r = 8 the cube spans 17^3 = 4913
        // cells, and a cell offset (8, 1, 0) is skipped because 64 + 1 = 65 exceeds 64.
        int rSq = r * r;
        Vec3 eye = p.getEyePosition();
        int cx = (int) Math.floor(eye.x);
        int cy = (int) Math.floor(eye.y);
        int cz = (int) Math.floor(eye.z);

        // A null list means no region exclusion; when keepRegions is set, the boxes are collected
        // once here, so the inner loop does not go back to RegionLabelClientStore for each cell.
        List<AABB> regionBoxes = null;
        if (GlobalGhostClientState.keepRegions) {
            regionBoxes = new ArrayList<>();
            for (RegionData rd : RegionLabelClientStore.all()) {
                regionBoxes.add(rd.bbox());
            }
        }
        Set<BlockPos> out = new HashSet<>();
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        ClientLevel level = mc.level;
        // A missing level yields an immutable empty set before any block lookup, even if the
        // region boxes were already gathered.
        if (level == null) return Set.of();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Cells in the cube's corners fall outside the sphere and are skipped before
                    // any block state is read, which saves roughly half the lookups.
                    if (dx * dx + dy * dy + dz * dz > rSq) continue;
                    int x = cx + dx, y = cy + dy, z = cz + dz;
                    cur.set(x, y, z);
                    BlockState st = level.getBlockState(cur);
                    // Air is never added, so the set only holds blocks whose removal actually
                    // changes the rebuilt sections.
                    if (st.isAir()) continue;
                    if (!st.getFluidState().isEmpty()) continue; // 含流体的方块不剥
                    if (regionBoxes != null && pointInAnyAabb(x, y, z, regionBoxes)) continue;
                    // The mutable position is overwritten on the next iteration, so only an
                    // immutable copy may go into the set; storing cur itself would leave every
                    // entry pointing at the last cell.
                    out.add(cur.immutable());
                }
            }
        }
        return out;
    }

    private static boolean pointInAnyAabb(int x, int y, int z, List<AABB> boxes) {
        // 用方块中心点判定.
        double px = x + 0.5, py = y + 0.5, pz = z + 0.5;
        // Bounds are inclusive and use the block centre: for a box from 0 to 10 on each axis,
        // block (9, 9, 9) with centre 9.5 is inside, while block (10, 0, 0) with centre 10.5 is
        // not. An empty list gives false.
        for (AABB b : boxes) {
            if (px >= b.minX && px <= b.maxX
                && py >= b.minY && py <= b.maxY
                && pz >= b.minZ && pz <= b.maxZ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInitializeClient() {
        RedstoneInspectorMod.LOGGER.info("[{}] client init", "redstone_inspector");

        FluxGogglesClient.register();
        // Goggle extras: the model layer, and the layer over every player renderer.
        ModelLayerRegistry.registerModelLayer(FluxHelmetModel.LAYER, FluxHelmetModel::createLayer);
        // This callback runs for each living entity renderer, but only AvatarRenderer instances
        // get the helmet layer; its model is baked from the layer registered on the line above.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
            if (renderer instanceof AvatarRenderer<?> player) {
                helper.register(new FluxHelmetLayer<>(player, context.bakeLayer(FluxHelmetModel.LAYER)));
            }
        });
        // Saved preferences are loaded during init, before any world is joined, so the JOIN
        // handler below sends values restored from disk rather than defaults.
        XrayPrefsStore.load();
        ClientPrefsStore.load();
        ModifierKeybinds.load();

        // signal tag 流: 打开编辑器 + 增量/批量同步.
        ClientPlayNetworking.registerGlobalReceiver(
                SignalTagOpenScreenPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() ->
                        ctx.client().setScreen(new SignalTagEditScreen(payload.pos(), payload.label()))));

        // Every receiver in this method defers its work into ctx.client().execute, so client
        // stores and open screens are only changed inside that queued task and never directly in
        // the callback.
        ClientPlayNetworking.registerGlobalReceiver(
                SignalTagSyncPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() ->
                        SignalLabelClientStore.apply(payload.pos(), payload.label(), payload.removed())));

        ClientPlayNetworking.registerGlobalReceiver(
                SignalTagBulkSyncPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() ->
                        SignalLabelClientStore.applyBulk(payload.positions(), payload.labels(), payload.last())));

        ClientPlayNetworking.registerGlobalReceiver(
                RegionLabelSyncPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> {
                        // A region id comes with its data; the store decides whether that entry is
                        // added, replaced or removed, and the open list is refreshed afterwards so
                        // it shows the store's new contents.
                        RegionLabelClientStore.apply(payload.id(), payload.data());
                        // An open regions list is laid out again, so a deleted region leaves it at once.
                        if (ctx.client().screen instanceof RegionsListScreen list) list.refresh();
                }));
        ClientPlayNetworking.registerGlobalReceiver(
                RegionLabelBulkSyncPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() ->
                        RegionLabelClientStore.applyBulk(payload.entries(), payload.last())));

        ClientPlayNetworking.registerGlobalReceiver(
                LinkedNetworkSyncPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() ->
                        LinkedNetworkClientState.set(payload.positions(), payload.dustPower())));

        // Block-flash: server reports a changed block position; record it so the renderer can flash it.
        ClientPlayNetworking.registerGlobalReceiver(
                BlockChangeFlashPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() ->
                        BlockFlashClientState.recordFlash(payload.pos())));

        // Select-mode move ack: apply the same transform to our local cell set.
        ClientPlayNetworking.registerGlobalReceiver(
                SelectMoveAckPayload.TYPE,
                (payload, ctx) -> {
                    // The offset, pivot and rotation are read out of the payload in the callback
                    // and captured as locals, so the queued task holds only these three values.
                    BlockPos offset = payload.offset();
                    BlockPos pivot = payload.pivot();
                    int rotationSteps = payload.rotationSteps();
                    ctx.client().execute(() -> {
                        // A LinkedHashSet keeps the snapshot's iteration order for the moved
                        // cells; if two cells transform onto the same position, only one entry
                        // remains.
                        Set<BlockPos> shifted = new LinkedHashSet<>();
                        for (BlockPos p : SelectModeClientState.snapshot()) {
                            shifted.add(SelectModeClientState.transformCell(
                                    p, pivot, rotationSteps, offset));
                        }
                        // The moved cells go into a new set that replaces the whole selection,
                        // instead of the set being edited while its snapshot is iterated.
                        SelectModeClientState.replace(shifted);
                    });
                });

        // Budget HUD sync.
        ClientPlayNetworking.registerGlobalReceiver(
                BudgetBulkSyncPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> {
                        // Templates and attachments arrive together and are applied in one call
                        // before the open screen relays its rows.
                        BudgetClientStore.apply(payload.templates(), payload.attachments());
                        // An open templates list lays its rows out again, so a saved, attached or
                        // deleted template gets its buttons at once.
                        if (ctx.client().screen instanceof BudgetTemplatesScreen list) list.layoutWidgets();
                }));
        ClientPlayNetworking.registerGlobalReceiver(
                BudgetTallySyncPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() ->
                        BudgetClientStore.applyTally(payload.regionId(), payload.counts())));

        // Region stats HUD sync.
        ClientPlayNetworking.registerGlobalReceiver(
                RegionStatsSyncPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() ->
                        RegionStatsClientState.apply(
                                payload.regionId(), payload.volume(), payload.nonAirCount(), payload.componentCounts())));

        // Live probe: server pushes per-slot pulses + last measured latency.
        ClientPlayNetworking.registerGlobalReceiver(
                ProbeSyncPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() ->
                        ProbeClientState.apply(
                                payload.slotA(), payload.slotB(),
                                payload.pulsesA(), payload.pulsesB(),
                                payload.lastLatencyTicks())));

        // Region locks (响应式区域锁): server pushes the full lock set.
        ClientPlayNetworking.registerGlobalReceiver(
                RegionLockBulkSyncPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> {
                        // The full lock set replaces the client copy each time, and only then is
                        // an open locks screen laid out from it.
                        RegionLockClientStore.apply(payload.locks());
                        // An open locks screen is laid out again, so each button offers the other state.
                        if (ctx.client().screen instanceof RegionLocksScreen locks) locks.layoutWidgets();
                }));

        // On disconnect, wipe the cached client state so nothing leaks across worlds.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Runs when the connection closes: every store listed here is emptied, so the next
            // world starts from what its server sends rather than entries from the last one.
            SignalLabelClientStore.clear();
            RegionLabelClientStore.clear();
            LinkedNetworkClientState.clear();
            BudgetClientStore.clear();
            RegionStatsClientState.clear();
            ProbeClientState.clear();
            RegionLockClientStore.clear();
            ReplayScrubClientState.close();   // 世界切换就关掉回放 session.
            ReplayClientStore.onDisconnect();
            // The server drops its X-ray state on disconnect; the client follows, then reads its
            // saved mode, radius, ghost and interact prefs again.
            XrayClientState.reset();
            XrayPrefsStore.load();
        });
        // On join, tell the server whether the user wants block-change flashes (matches pref).
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Sent on every join, so each server, including one joined after a disconnect, gets
            // the flash preference as it stands now.
            ClientPlayNetworking.send(new BlockFlashEnablePayload(BlockFlashClientState.isEnabled()));
            // Likewise the long-reach flag (restored from the prefs), so the server applies its modifier.
            ClientPlayNetworking.send(new LongReachPayload(LongReachClientState.enabled));
            // The saved block filter is in force from the start, and a hub toggle keeps its lists.
            BlockFilterClientState.ensureLoaded();
            // 订阅区域统计.
            RegionStatsHotkey.sendSubscription();
            // 欢迎消息放到客户端线程上处理.
            client.execute(() -> WelcomeMessage.maybeShow(client));
        });

        // Signal labels.
        SignalLabelRenderer.register();
        // 区域标签: 世界渲染 + HUD.
        RegionLabelRenderer.register();
        RegionLabelHudOverlay.register();
        SignalTagHotkey.register();
        RegionsClientState.load();
        RegionToggleHotkey.register();
        RegionsListHotkey.register();
        XrayHotkey.register();
        XrayGhostHotkey.register();
        XrayModeHotkey.register();
        XrayInteractToggleHotkey.register();
        HubHotkey.register();
        MacrosHotkey.register();
        BlockRotateHotkey.register();
        LongReachHotkey.register();
        InventoryRowHotkey.register();
        InventoryRowHudOverlay.register();
        GlobalGhostHotkey.register();
        ReplaceModeHotkey.register();
        UndoRedoHotkey.register();
        MacroKeybinds.register();
        BlockFilterHotkey.register();
        CoordinatesHudOverlay.register();
        ActiveModesHudOverlay.register();
        CoordinatesHudHotkey.register();
        BookmarksHotkey.register();
        NoFallSneakHotkey.register();
        FluxGogglesParticleHotkey.register();
        SelectionRenderer.register();
        SelectModeHotkey.register();
        SelectModeClearHotkey.register();
        SelectModeInputHandler.register();
        SelectModeGrabHotkey.register();
        SelectModeHudOverlay.register();
        SelectCopyHotkey.register();
        SelectPasteHotkey.register();
        // 命令历史.
        CommandHistoryHotkey.register();
        // 无线传输 (Linked network).
        LinkedNetworkHotkey.register();
        LinkedNetworkRenderer.register();
        // 红石粉燃尽 (dust decay).
        DustDecayHotkey.register();
        // thin-air placement: hotkey + ghost-block preview renderer.
        AirPlacementHotkey.register();
        AirPlacementPreviewRenderer.register();
        // 区域预算 HUD (Budget hub).
        BudgetHubHotkey.register();
        BudgetHudOverlay.register();
        // 区域统计 HUD.
        RegionStatsHotkey.register();
        RegionStatsHudOverlay.register();
        ProbeHotkey.register();
        ProbeRenderer.register();
        ProbeHudOverlay.register();

        // 可回放区域.
        ReplayHotkey.register();
        ReplayStepHotkeys.register();
        ReplayGhostRenderer.register();
        // 回放会话进度 HUD + 每 tick 推进.
        ReplayScrubHudOverlay.register();
        // Both the replay scrub step and the X-ray peel callback below hang on END_CLIENT_TICK;
        // Fabric runs callbacks on one event in the order they are registered, so the replay step
        // comes first.
        ClientTickEvents.END_CLIENT_TICK.register(
                ReplayScrubClientState::onTick);
        // 区域锁 (响应式区域锁) hub.
        RegionLocksHubHotkey.register();
        // 统一设置 UI.
        ClientSettingsHotkey.register();
        // 复制/粘贴方块状态 + 接收复制结果.
        StateCopyHotkey.register();
        StatePasteHotkey.register();
        RegionCornerHotkey.register();
        // 区域标签器: HUD + 待定选区渲染.
        RegionLabelerHudOverlay.register();
        RegionPendingSelectionRenderer.register();
        ClientPlayNetworking.registerGlobalReceiver(
                StateCopySyncPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> {
                    // The clipboard is filled first and the overlay confirmation follows; with no
                    // player present the clipboard is still set, but no message is shown.
                    StateClipboardClientState.set(
                            payload.blockId(), payload.blockStateNbt(), payload.nbt());
                    // Overlay message confirming the copy.
                    if (ctx.client().player != null) {
                        ctx.client().player.sendOverlayMessage(Component
                                .translatable("redstone_inspector.state.copied",
                                        payload.blockId().toString()));
                    }
                }));
        BlockFlashHotkey.register();        // toggle for block-change flashes
        BlockFlashRenderer.register();      // renders the flashes
        XrayHudOverlay.register();
        XrayGhostRenderer.register();
        TickFreezeHotkey.register();
        LinkedNetworkModeHotkey.register();
        WaterWalkHotkey.register();
        NoWaterPushHotkey.register();

        // When the goggles are taken off, disable X-ray.
        ClientTickEvents.END_CLIENT_TICK.register(XrayHotkey::disableIfGogglesRemoved);

        // 客户端设置 tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> ClientPrefsStore.tick());

        // X-ray: every client tick, recompute the peeled set. When it changes, mark the
        // chunk sections around the changed blocks dirty so they are rebuilt without them.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The old set is captured before any branch overwrites previousPeeled, so the diff
            // below compares against the baseline left by the previous tick.
            Set<BlockPos> oldPeeled = previousPeeled;
            PeelCacheKey peelKey = buildPeelCacheKey(client);
            // 玩家几何 + 模式都没变 → 复用上次结果, 跳过这次 raycast / sphere 查询.
            if (peelKey != null && peelKey.equals(lastPeelKey)) {
                // On a cache hit the baseline is refreshed from XrayClientState.peeledPositions,
                // so a set replaced elsewhere since the last recompute becomes the next diff's
                // baseline without any sections being marked dirty.
                previousPeeled = XrayClientState.peeledPositions;
                return;
            }
            // The key is stored before the work even when it is null; a null key fails the
            // non-null check next tick and so misses again.
            lastPeelKey = peelKey;
            Set<BlockPos> newPeeled;
            // With X-ray off, the global ghost mode may still peel a sphere; with both off the set
            // becomes empty, and the diff below then brings back every block that was peeled
            // before.
            if (!XrayClientState.active) {
                XrayClientState.currentTarget = null;
                if (GlobalGhostClientState.enabled) {
                    LocalPlayer p = client.player;
                    if (p != null) {
                        XrayClientState.peeledPositions = buildGlobalGhostSphere(p, client);
                    } else {
                        XrayClientState.peeledPositions = Set.of();
                    }
                } else {
                    XrayClientState.peeledPositions = Set.of();
                }
                newPeeled = XrayClientState.peeledPositions;
            } else {
                LocalPlayer p = client.player;
                // The key built above is null when there is no player, so returning here still
                // lets the next tick retry instead of hitting the cache.
                if (p == null) return;
                XrayMode mode = XrayClientState.mode;
                // In radius mode, positions with a signal label and blocks RedstoneBlockFilter keeps
                // are excluded both from the visible target and from the peel.
                if (mode == XrayMode.RADIUS) {
                    // 半径模式: 已贴标签的方块和红石方块不剥.
                    Predicate<BlockPos> labelled =
                            pos -> SignalLabelClientStore.get(pos).isPresent()
                                    || RedstoneBlockFilter.shouldKeepVisible(
                                            p.level(), pos, p.level().getBlockState(pos));
                    XrayClientState.currentTarget = XrayRaycast.peekRadiusVisible(p,
                            XrayClientState.radius, labelled);
                    XrayClientState.peeledPositions = XrayRaycast.radiusPeel(p,
                            XrayClientState.radius, labelled);
                } else {
                    XrayClientState.currentTarget = XrayRaycast.peek(p, XrayClientState.depth);
                    // Depth mode copies the raycast result into a new LinkedHashSet, which keeps
                    // the order in which the raycast returned the positions.
                    XrayClientState.peeledPositions = new LinkedHashSet<>(
                            XrayRaycast.peeledPositions(p, XrayClientState.depth));
                }
                newPeeled = XrayClientState.peeledPositions;
            }

            // Set equality ignores order, so the same positions in a different order count as
            // unchanged and no section is marked.
            if (oldPeeled.equals(newPeeled)) {
                previousPeeled = newPeeled;
                return;
            }

            // 把所有变化方块合并到一个脏 section 集. 每个 pos 的 3×3×3 邻域 section 都标脏,
            // 因为面裁剪 (cull) 依赖邻块: 邻居的状态变了, 本块的表面裁决也跟着变.
            if (client.levelRenderer == null) {
                // Without a level renderer nothing can be marked dirty, but the new set still
                // becomes the baseline for the next tick's diff.
                previousPeeled = newPeeled;
                return;
            }
            // The set removes duplicate sections shared by many changed blocks; a block at (0, 64,
            // 0) marks sections x -1..1, y 3..5 and z -1..1, 27 in all.
            HashSet<Long> dirtySections = new HashSet<>();
            Consumer<BlockPos> add = pos -> {
                int sx = pos.getX() >> 4, sy = pos.getY() >> 4, sz = pos.getZ() >> 4;
                for (int ddx = -1; ddx <= 1; ddx++) {
                    for (int ddy = -1; ddy <= 1; ddy++) {
                        for (int ddz = -1; ddz <= 1; ddz++) {
                            dirtySections.add(packSection(sx + ddx, sy + ddy, sz + ddz));
                        }
                    }
                }
            };
            // Both whole sets are expanded, not only their difference, so blocks leaving the set
            // get their sections rebuilt to reappear and blocks entering it get theirs rebuilt to
            // vanish; a block peeled in both sets dirties its neighbourhood as well.
            for (BlockPos pos : oldPeeled) add.accept(pos);
            for (BlockPos pos : newPeeled) add.accept(pos);

            for (long key : dirtySections) {
                int sx = unpackX(key), sy = unpackY(key), sz = unpackZ(key);
                // Shifting back by 4 gives the section's minimum corner; section -1 covers blocks
                // -16 to -1, which is why the upper bound is the corner plus 15.
                int x = sx << 4, y = sy << 4, z = sz << 4;
                client.levelRenderer.setBlocksDirty(x, y, z, x + 15, y + 15, z + 15);
            }
            previousPeeled = newPeeled;
            RedstoneInspectorMod.LOGGER.info("[xray] peeled changed: {} -> {} ({} sections dirty)",
                    oldPeeled.size(), newPeeled.size(), dirtySections.size());
        });

        // Region-labeler: left-click sets corner A / clears selection (shift).
        AttackBlockCallback.EVENT.register(
                (player, world, hand, pos, direction) -> {
                    // Runs for every left-click on a block; any main-hand item other than the
                    // region labeler returns PASS, so the normal attack goes ahead.
                    ItemStack stack = player.getMainHandItem();
                    if (!stack.is(RedstoneInspectorRegistry.REGION_LABELER_ITEM)) {
                        return InteractionResult.PASS;
                    }
                    // A stack without the selection component starts from EMPTY, so the first
                    // click on a new labeler builds on an empty selection.
                    RegionLabelerSelection sel =
                            stack.getOrDefault(RedstoneInspectorRegistry.REGION_LABELER_SELECTION_COMPONENT,
                                    RegionLabelerSelection.EMPTY);
                    // Sneaking wipes the whole selection instead of setting corner A at the
                    // clicked block.
                    if (player.isShiftKeyDown()) {
                        stack.set(RedstoneInspectorRegistry.REGION_LABELER_SELECTION_COMPONENT,
                                RegionLabelerSelection.EMPTY);
                        player.sendOverlayMessage(Component
                                .translatable("redstone_inspector.regions.selection_cleared"));
                    } else {
                        // The selection on the stack is replaced by a copy of the current one made
                        // with withA at the clicked position, and the overlay repeats the
                        // coordinates.
                        stack.set(RedstoneInspectorRegistry.REGION_LABELER_SELECTION_COMPONENT,
                                sel.withA(pos));
                        player.sendOverlayMessage(Component
                                .translatable("redstone_inspector.regions.corner_a_set",
                                        pos.getX() + ", " + pos.getY() + ", " + pos.getZ()));
                    }
                    // FAIL is returned in both branches, so a left-click with the labeler never
                    // starts breaking the block.
                    return InteractionResult.FAIL; // cancel the attack
                });

    }
}
