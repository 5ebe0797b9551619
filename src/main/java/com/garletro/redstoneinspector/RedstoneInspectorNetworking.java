/*
 * Carries the mod's client-server packet traffic. Every payload type is registered with its codec
 * in the serverbound or clientbound play registry, and then a receiver is installed for each
 * serverbound payload. Each receiver reads the payload fields on the network thread and hands the
 * work to the server thread through ctx.server().execute. There it checks the level, reach or
 * permission before it updates a per-level store, per-player state or the world. Store edits end
 * in a broadcast to every player in that level so their copies match. Block edits go through
 * BlockEditHistory so they can be undone. register must run before any of these payloads is sent
 * or received, since a payload can only be encoded once its type is registered.
 */
package com.garletro.redstoneinspector;

import com.garletro.redstoneinspector.edit.BlockEditHistory;
import com.garletro.redstoneinspector.network.AirPlaceBlockPayload;
import com.garletro.redstoneinspector.network.BlockChangeFlashPayload;
import com.garletro.redstoneinspector.network.BlockFlashEnablePayload;
import com.garletro.redstoneinspector.network.BudgetAttachPayload;
import com.garletro.redstoneinspector.network.BudgetBulkSyncPayload;
import com.garletro.redstoneinspector.network.BudgetTallySyncPayload;
import com.garletro.redstoneinspector.network.BudgetTemplateDeletePayload;
import com.garletro.redstoneinspector.network.BudgetTemplateUpsertPayload;
import com.garletro.redstoneinspector.network.LinkedNetworkRequestPayload;
import com.garletro.redstoneinspector.network.LinkedNetworkSyncPayload;
import com.garletro.redstoneinspector.network.LongReachPayload;
import com.garletro.redstoneinspector.network.PickBlockWithStatePayload;
import com.garletro.redstoneinspector.network.ProbeSetPayload;
import com.garletro.redstoneinspector.network.ProbeSyncPayload;
import com.garletro.redstoneinspector.network.RegionLabelBulkSyncPayload;
import com.garletro.redstoneinspector.network.RegionLabelDeleteRequestPayload;
import com.garletro.redstoneinspector.network.RegionLabelEditRequestPayload;
import com.garletro.redstoneinspector.network.RegionLabelSyncPayload;
import com.garletro.redstoneinspector.network.RegionLockBulkSyncPayload;
import com.garletro.redstoneinspector.network.RegionLockSetPayload;
import com.garletro.redstoneinspector.network.RegionStatsEnablePayload;
import com.garletro.redstoneinspector.network.RegionStatsSyncPayload;
import com.garletro.redstoneinspector.network.ReplaceBlockPayload;
import com.garletro.redstoneinspector.network.RotateBlockPayload;
import com.garletro.redstoneinspector.network.SelectDuplicatePayload;
import com.garletro.redstoneinspector.network.SelectMoveAckPayload;
import com.garletro.redstoneinspector.network.SelectMovePayload;
import com.garletro.redstoneinspector.network.SignalTagBulkSyncPayload;
import com.garletro.redstoneinspector.network.SignalTagEditRequestPayload;
import com.garletro.redstoneinspector.network.SignalTagOpenScreenPayload;
import com.garletro.redstoneinspector.network.SignalTagSyncPayload;
import com.garletro.redstoneinspector.network.StateCopyRequestPayload;
import com.garletro.redstoneinspector.network.StateCopySyncPayload;
import com.garletro.redstoneinspector.network.StatePastePayload;
import com.garletro.redstoneinspector.network.SwapInventoryRowPayload;
import com.garletro.redstoneinspector.network.UndoRedoPayload;
import com.garletro.redstoneinspector.network.XrayStatePayload;
import com.garletro.redstoneinspector.redstone.LinkedNetworkMode;
import com.garletro.redstoneinspector.redstone.RedstoneNetworkWalker;
import com.garletro.redstoneinspector.select.SelectMoveService;
import com.garletro.redstoneinspector.store.BlockChangeFlashServerState;
import com.garletro.redstoneinspector.store.BudgetTemplateStore;
import com.garletro.redstoneinspector.store.LabelData;
import com.garletro.redstoneinspector.store.ProbeServerState;
import com.garletro.redstoneinspector.store.RegionLabelStore;
import com.garletro.redstoneinspector.store.RegionLockStore;
import com.garletro.redstoneinspector.store.SignalTagStore;
import com.garletro.redstoneinspector.xray.BlockRotator;
import com.garletro.redstoneinspector.xray.XrayMode;
import com.garletro.redstoneinspector.xray.XrayServerState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder. The private constructor blocks instances, and all shared state lives in the
 * subscriber set, the per-player state classes and the per-level stores looked up on each request.
 */
public final class RedstoneInspectorNetworking {
    /** Players who have toggled the region-stats HUD on. */
    public static final Set<UUID> regionStatsSubscribers = ConcurrentHashMap.newKeySet();

    // Fixed modifier id so re-applying or removing the long-reach modifier always hits the same entry.
    private static final Identifier LONG_REACH_MODIFIER_ID =
            Identifier.fromNamespaceAndPath("redstone_inspector", "long_reach");

    private RedstoneInspectorNetworking() {}

    /**
     * Registers payload types and receivers in one pass. Each receiver copies the payload fields
     * into locals before it schedules work, so the task passed to execute closes over plain values
     * and the player rather than the payload.
     */
    public static void register() {
        // Payload type registrations (both serverbound + clientbound).
        PayloadTypeRegistry.serverboundPlay().register(SignalTagEditRequestPayload.TYPE, SignalTagEditRequestPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SignalTagOpenScreenPayload.TYPE, SignalTagOpenScreenPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SignalTagSyncPayload.TYPE, SignalTagSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SignalTagBulkSyncPayload.TYPE, SignalTagBulkSyncPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RegionLabelEditRequestPayload.TYPE, RegionLabelEditRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RegionLabelDeleteRequestPayload.TYPE, RegionLabelDeleteRequestPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RegionLabelSyncPayload.TYPE, RegionLabelSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RegionLabelBulkSyncPayload.TYPE, RegionLabelBulkSyncPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(XrayStatePayload.TYPE, XrayStatePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RotateBlockPayload.TYPE, RotateBlockPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(LongReachPayload.TYPE, LongReachPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SwapInventoryRowPayload.TYPE, SwapInventoryRowPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ReplaceBlockPayload.TYPE, ReplaceBlockPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(AirPlaceBlockPayload.TYPE, AirPlaceBlockPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(StateCopyRequestPayload.TYPE, StateCopyRequestPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(StateCopySyncPayload.TYPE, StateCopySyncPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(StatePastePayload.TYPE, StatePastePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(UndoRedoPayload.TYPE, UndoRedoPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PickBlockWithStatePayload.TYPE, PickBlockWithStatePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(LinkedNetworkRequestPayload.TYPE, LinkedNetworkRequestPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(LinkedNetworkSyncPayload.TYPE, LinkedNetworkSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(BlockChangeFlashPayload.TYPE, BlockChangeFlashPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(BlockFlashEnablePayload.TYPE, BlockFlashEnablePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SelectMovePayload.TYPE, SelectMovePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SelectDuplicatePayload.TYPE, SelectDuplicatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SelectMoveAckPayload.TYPE, SelectMoveAckPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RegionLockSetPayload.TYPE, RegionLockSetPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RegionLockBulkSyncPayload.TYPE, RegionLockBulkSyncPayload.CODEC);
        // Lock and unlock both need gamemaster permission. Lock records the requesting player's
        // UUID against the region, and unlock drops the region's entry.
        ServerPlayNetworking.registerGlobalReceiver(RegionLockSetPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var regionId = payload.regionId();
            var lock = payload.lock();
            // Receivers are called on the network thread. execute moves world and store access
            // onto the server thread so it cannot race the tick.
            ctx.server().execute(() -> {
                // The stores are looked up per ServerLevel, so a player whose level is not a
                // ServerLevel makes the task return with no effect and no reply.
                if (!(player.level() instanceof ServerLevel sl)) return;
                // A non-op gets a chat message and the lock store is left untouched.
                if (!player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
                    player.sendSystemMessage(Component.translatable("redstone_inspector.lock.op_required"));
                    return;
                }
                RegionLockStore store = RegionLockStore.get(sl);
                if (lock) {
                    store.lock(regionId, player.getUUID());
                } else {
                    store.unlock(regionId);
                }
                // The whole lock map is rebroadcast, even when unlocking a region that had no
                // entry, so every client's lock view is replaced rather than patched.
                broadcastRegionLockSync(sl);
            });
        });

        // HUD probe: the server stores per-player probe slot positions.
        PayloadTypeRegistry.serverboundPlay().register(ProbeSetPayload.TYPE, ProbeSetPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ProbeSyncPayload.TYPE, ProbeSyncPayload.CODEC);
        // There is no validation here. The slot number and the optional position go to
        // ProbeServerState exactly as sent, and an empty Optional is passed through.
        ServerPlayNetworking.registerGlobalReceiver(ProbeSetPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            int slot = payload.slot();
            Optional<BlockPos> pos = payload.pos();
            ctx.server().execute(() -> ProbeServerState.set(player, slot, pos));
        });

        // Region-stats HUD enable: client tells us whether their region-stats HUD is on;
        // we keep that player in the subscriber set while the flag is on.
        PayloadTypeRegistry.serverboundPlay().register(RegionStatsEnablePayload.TYPE, RegionStatsEnablePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RegionStatsSyncPayload.TYPE, RegionStatsSyncPayload.CODEC);
        // Adding a UUID that is already present or removing one that is absent leaves the set
        // unchanged, so repeated toggles from the client have no extra effect.
        ServerPlayNetworking.registerGlobalReceiver(RegionStatsEnablePayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            boolean enable = payload.enabled();
            ctx.server().execute(() -> {
                if (enable) regionStatsSubscribers.add(player.getUUID());
                else regionStatsSubscribers.remove(player.getUUID());
            });
        });

        // Budget HUD: bulk sync of templates + attachments after each edit, plus per-region tally payloads.
        PayloadTypeRegistry.clientboundPlay().register(BudgetBulkSyncPayload.TYPE, BudgetBulkSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(BudgetTallySyncPayload.TYPE, BudgetTallySyncPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(BudgetTemplateUpsertPayload.TYPE, BudgetTemplateUpsertPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(BudgetTemplateDeletePayload.TYPE, BudgetTemplateDeletePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(BudgetAttachPayload.TYPE, BudgetAttachPayload.CODEC);

        // The received template is stored, and the full template-plus-attachment snapshot is
        // always rebroadcast, whether the template was new or reused an id.
        ServerPlayNetworking.registerGlobalReceiver(BudgetTemplateUpsertPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var t = payload.template();
            ctx.server().execute(() -> {
                if (!(player.level() instanceof ServerLevel sl)) return;
                BudgetTemplateStore.get(sl).put(t);
                broadcastBudgetBulkSync(sl);
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(BudgetTemplateDeletePayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var templateId = payload.templateId();
            ctx.server().execute(() -> {
                if (!(player.level() instanceof ServerLevel sl)) return;
                // delete reports whether anything was removed. An unknown template id therefore
                // sends no broadcast.
                if (BudgetTemplateStore.get(sl).delete(templateId)) {
                    broadcastBudgetBulkSync(sl);
                }
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(BudgetAttachPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var regionId = payload.regionId();
            var templateId = payload.templateId();
            ctx.server().execute(() -> {
                if (!(player.level() instanceof ServerLevel sl)) return;
                BudgetTemplateStore store = BudgetTemplateStore.get(sl);
                boolean changed;
                // A present template id always counts as a change and attaches it. An empty
                // Optional detaches instead, and only a detach that actually removed something
                // broadcasts.
                if (templateId.isPresent()) {
                    store.attach(regionId, templateId.get());
                    changed = true;
                } else {
                    changed = store.detach(regionId);
                }
                if (changed) {
                    broadcastBudgetBulkSync(sl);
                }
            });
        });

        // The distance check runs before the level check. A far request is dropped before the
        // store is even looked up.
        ServerPlayNetworking.registerGlobalReceiver(SignalTagEditRequestPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var pos = payload.pos();
            ctx.server().execute(() -> {
                // Distance guard: reject requests from more than 8 blocks away from the block centre.
                if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0) return;
                if (!(player.level() instanceof ServerLevel sl)) return;
                SignalTagStore store = SignalTagStore.get(sl);
                LabelData label = payload.label();
                // A null or empty label clears the tag rather than storing an empty one, so one
                // request type covers both editing and clearing.
                if (label == null || label.isEmpty()) {
                    store.remove(sl, pos);
                } else {
                    store.set(sl, pos, label);
                }
            });
        });
        // Xray state from client. Activation is refused unless flux goggles are worn; a refused
        // request resets the stored state to inactive defaults.
        ServerPlayNetworking.registerGlobalReceiver(XrayStatePayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            boolean active = payload.active();
            int depth = payload.depth();
            XrayMode mode = payload.mode();
            int radius = payload.radius();
            boolean interact = payload.interactThroughPeel();
            ctx.server().execute(() -> {
                // Only an activation is checked. A request to turn xray off always goes through,
                // even without goggles.
                if (active && !isWearingFluxGoggles(player)) {
                    RedstoneInspectorMod.LOGGER.info("[xray-state] reject (no goggles): player={} active={} depth={} mode={} radius={} interact={}",
                        player.getName().getString(), active, depth, mode, radius, interact);
                    // On rejection the client's numbers are discarded and fixed values are stored:
                    // inactive, depth 0, LINE mode, radius 4, no interaction through the peel.
                    XrayServerState.set(player, false, 0, XrayMode.LINE, 4, false);
                } else {
                    RedstoneInspectorMod.LOGGER.info("[xray-state] accept: player={} active={} depth={} mode={} radius={} interact={}",
                        player.getName().getString(), active, depth, mode, radius, interact);
                    // Accepted values are stored exactly as the client sent them.
                    XrayServerState.set(player, active, depth, mode, radius, interact);
                }
            });
        });

        // Long-reach toggle from client. Only creative players and operators may turn it on.
        ServerPlayNetworking.registerGlobalReceiver(LongReachPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            boolean enabled = payload.enabled();
            ctx.server().execute(() -> {
                // Disabling is never refused, so a player who has lost creative mode or op can
                // still clear the modifiers. Enabling needs instabuild, meaning creative
                // abilities, or gamemaster permission.
                if (enabled && !player.getAbilities().instabuild
                        && !player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
                    player.sendSystemMessage(Component.translatable("redstone_inspector.long_reach.denied"));
                    return;
                }
                applyLongReach(player, enabled);
            });
        });

        // Swap hotbar slots with the same-index slots from one of the inventory rows.
        // rowIndex 1 = top inventory row, 2 = middle, 3 = bottom (just above hotbar).
        ServerPlayNetworking.registerGlobalReceiver(SwapInventoryRowPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            // Row and slot are forwarded unchecked here. swapHotbarWithRow drops values outside
            // its ranges.
            int row = payload.rowIndex();
            int slot = payload.slotIndex();
            ctx.server().execute(() -> swapHotbarWithRow(player, row, slot));
        });

        ServerPlayNetworking.registerGlobalReceiver(UndoRedoPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            boolean redo = payload.redo();
            ctx.server().execute(() -> {
                // The flag only picks the direction. Both calls take the requesting player, whose
                // edits are the ones recorded through BlockEditHistory.record elsewhere in this
                // class.
                if (redo) BlockEditHistory.redo(player);
                else      BlockEditHistory.undo(player);
            });
        });

        // Per-player opt-in for the block-change flash (see BlockChangeFlashPayload).
        ServerPlayNetworking.registerGlobalReceiver(BlockFlashEnablePayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            boolean en = payload.enabled();
            // The flag is keyed by UUID, matching how BlockChangeFlashServerState.setEnabled is
            // called here.
            ctx.server().execute(() -> BlockChangeFlashServerState.setEnabled(player.getUUID(), en));
        });

        // Linked-network highlight request: walk the redstone network from the clicked position
        // and reply with the positions found plus each position's dust power.
        ServerPlayNetworking.registerGlobalReceiver(LinkedNetworkRequestPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var pos = payload.pos();
            ctx.server().execute(() -> {
                if (!(player.level() instanceof ServerLevel sl)) return;
                // Require the click target to be close enough to interact with.
                double slack = player.blockInteractionRange() + 2.0;
                double dx = pos.getX() + 0.5 - player.getX();
                double dy = pos.getY() + 0.5 - player.getEyeY();
                double dz = pos.getZ() + 0.5 - player.getZ();
                if (dx * dx + dy * dy + dz * dz > slack * slack) return;
                // The client sends the mode as an ordinal. LOGIC takes the logic walk, and every
                // other mode takes the plain network walk.
                LinkedNetworkMode mode = LinkedNetworkMode.fromOrdinal(payload.modeOrdinal());
                List<BlockPos> netPositions = mode == LinkedNetworkMode.LOGIC
                        ? RedstoneNetworkWalker.walkLogic(sl, pos)
                        : RedstoneNetworkWalker.walk(sl, pos);
                // Live power per position; non-dust positions get -1.
                List<Byte> dustPower = new ArrayList<>(netPositions.size());
                for (BlockPos p : netPositions) {
                    BlockState st = sl.getBlockState(p);
                    if (st.getBlock() instanceof RedStoneWireBlock) {
                        // The int cast unboxes the Integer property value before narrowing it to a
                        // byte. Power 15 becomes byte 15.
                        dustPower.add((byte) (int) st.getValue(RedStoneWireBlock.POWER));
                    } else {
                        dustPower.add((byte) -1);
                    }
                }
                // The reply goes only to the requesting player, not to the whole level.
                ServerPlayNetworking.send(player, new LinkedNetworkSyncPayload(netPositions, dustPower));
            });
        });

        // Creative pick that keeps the block-entity data via DataComponents.BLOCK_ENTITY_DATA.
        ServerPlayNetworking.registerGlobalReceiver(PickBlockWithStatePayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var pos = payload.pos();
            // All checks for creative mode, reach and pickable blocks live in pickBlockWithState.
            ctx.server().execute(() -> pickBlockWithState(player, pos));
        });

        // Replace the targeted block with the held block item.
        ServerPlayNetworking.registerGlobalReceiver(ReplaceBlockPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var pos = payload.pos();
            // Reach, held item and build permission are checked inside replaceBlock.
            ctx.server().execute(() -> replaceBlock(player, pos));
        });

        ServerPlayNetworking.registerGlobalReceiver(AirPlaceBlockPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var pos = payload.pos();
            var face = payload.face();
            // The face from the client becomes the hit face of the placement.
            ctx.server().execute(() -> airPlaceBlock(player, pos, face));
        });

        // State copy: reply with the block id, blockstate NBT and block-entity NBT at `pos`.
        ServerPlayNetworking.registerGlobalReceiver(StateCopyRequestPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var pos = payload.pos();
            // stateCopy replies only to the requester, and only when the target is in its wide
            // reach and not air.
            ctx.server().execute(() -> stateCopy(player, pos));
        });

        // State paste: apply a copied blockstate and block-entity NBT to the block at `pos`,
        // recorded in BlockEditHistory so it can be undone.
        ServerPlayNetworking.registerGlobalReceiver(StatePastePayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var pos = payload.pos();
            Identifier blockId = payload.blockId();
            CompoundTag blockStateNbt = payload.blockStateNbt();
            CompoundTag nbt = payload.nbt();
            // The copied block id travels with the request, so the paste can refuse a destination
            // that now holds a different block.
            ctx.server().execute(() -> statePaste(player, pos, blockId, blockStateNbt, nbt));
        });

        // Rotate-in-place: the cycle is re-derived server-side from the current blockstate and
        // applied via `setBlock`, recording the edit in BlockEditHistory. The reach is
        // re-checked here since packets can be spoofed.
        ServerPlayNetworking.registerGlobalReceiver(RotateBlockPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var pos = payload.pos();
            ctx.server().execute(() -> {
                if (!(player.level() instanceof ServerLevel sl)) return;
                // Range plus one block of slack. At the default 4.5 that is 5.5, or 30.25 squared.
                double slackReach = player.blockInteractionRange() + 1.0;
                double dx = pos.getX() + 0.5 - player.getX();
                double dy = pos.getY() + 0.5 - player.getEyeY();
                double dz = pos.getZ() + 0.5 - player.getZ();
                if (dx * dx + dy * dy + dz * dz > slackReach * slackReach) return;
                BlockState st = sl.getBlockState(pos);
                if (st.isAir()) return;
                // If cycle returns null or the same state, the block has nothing to rotate to, so
                // no history entry, update or sound is produced.
                BlockState rotated = BlockRotator.cycle(st);
                if (rotated == null || rotated == st) return;
                // The before-snapshot is taken ahead of setBlock and the after-snapshot right
                // after it, so the recorded edit covers exactly this rotation. Capturing both
                // after the change would record the rotated state twice.
                BlockEditHistory.Edit pending = BlockEditHistory.captureBeforeChange(sl, pos, st);
                // UPDATE_ALL notifies neighbours and sends the change to clients, so connected
                // redstone reacts to the new facing.
                sl.setBlock(pos, rotated, Block.UPDATE_ALL);
                BlockEditHistory.Edit done = BlockEditHistory.captureAfterChange(sl, pending);
                BlockEditHistory.record(player, done);
                // Confirmation sound at half volume.
                sl.playSound(null, pos, SoundEvents.ITEM_FRAME_ROTATE_ITEM,
                        SoundSource.BLOCKS, 0.5f, 1.0f);
            });
        });

        // Duplicate the selected `sources` at `offset`, rotated about `pivot`.
        ServerPlayNetworking.registerGlobalReceiver(SelectDuplicatePayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var sources = payload.sources();
            var offset = payload.offset();
            var pivot = payload.pivot();
            int rotationSteps = payload.rotationSteps();
            ctx.server().execute(() -> {
                if (!(player.level() instanceof ServerLevel sl)) return;
                // The result is either Err with a reason or Ok with a count, and both become chat
                // messages. Duplicate sends no ack payload, unlike move.
                var r = SelectMoveService.applyDuplicate(sl, player, sources, offset, pivot, rotationSteps);
                if (r instanceof SelectMoveService.Result.Err err) {
                    player.sendSystemMessage(Component.translatable("redstone_inspector.select.paste_failed", err.reason()));
                } else if (r instanceof SelectMoveService.Result.Ok ok) {
                    player.sendSystemMessage(Component.translatable("redstone_inspector.select.pasted", ok.moved()));
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(SelectMovePayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var sources = payload.sources();
            var offset = payload.offset();
            var pivot = payload.pivot();
            int rotationSteps = payload.rotationSteps();
            ctx.server().execute(() -> {
                if (!(player.level() instanceof ServerLevel sl)) return;
                // A failed move gets a chat message. A successful one gets the ack payload instead
                // of chat text.
                var r = SelectMoveService.applyMove(sl, player, sources, offset, pivot, rotationSteps);
                if (r instanceof SelectMoveService.Result.Err err) {
                    player.sendSystemMessage(Component.translatable("redstone_inspector.select.move_failed", err.reason()));
                } else if (r instanceof SelectMoveService.Result.Ok ok) {
                    // Echo the move (offset, moved count, pivot, rotation) back to the client.
                    ServerPlayNetworking.send(player,
                            new SelectMoveAckPayload(offset, ok.moved(), pivot, rotationSteps));
                }
            });
        });

        // Region labels: edit / delete, then broadcast the change to every player in the level.
        ServerPlayNetworking.registerGlobalReceiver(RegionLabelEditRequestPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var data = payload.data();
            ctx.server().execute(() -> {
                if (!(player.level() instanceof ServerLevel sl)) return;
                RegionLabelStore st = RegionLabelStore.get(sl);
                // Update or add by id: an existing id is updated and a new one is added.
                if (st.get(data.id()).isPresent()) st.update(data.id(), data);
                else                               st.add(data);
                // The broadcast reads the label back from the store rather than echoing the
                // request, so clients receive whatever the store kept after the update or add.
                broadcastRegion(sl, new RegionLabelSyncPayload(data.id(), st.get(data.id())));
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(RegionLabelDeleteRequestPayload.TYPE, (payload, ctx) -> {
            var player = ctx.player();
            var id = payload.id();
            ctx.server().execute(() -> {
                if (!(player.level() instanceof ServerLevel sl)) return;
                RegionLabelStore.get(sl).remove(id);
                // An empty Optional tells clients to drop the label. It is broadcast even when the
                // id was not in the store.
                broadcastRegion(sl, new RegionLabelSyncPayload(id, Optional.empty()));
            });
        });
    }

    /** Apply/clear the long-reach attribute modifiers (block + entity interaction range). */
    private static void applyLongReach(ServerPlayer player, boolean enabled) {
        // Both ranges get the same modifier id and amount, so turning it off clears both in one
        // call.
        applyReachModifier(player, Attributes.BLOCK_INTERACTION_RANGE, enabled);
        applyReachModifier(player, Attributes.ENTITY_INTERACTION_RANGE, enabled);
    }

    private static void applyReachModifier(ServerPlayer player, Holder<Attribute> attr, boolean enabled) {
        var inst = player.getAttribute(attr);
        // getAttribute gives null when the player has no instance of this attribute, and then
        // nothing is added or removed.
        if (inst == null) return;
        // Always remove first so re-applications don't throw on duplicate ids.
        inst.removeModifier(LONG_REACH_MODIFIER_ID);
        if (enabled) {
            // ADD_VALUE adds 16 to the base. The default block range of 4.5 becomes 20.5 and the
            // entity range of 3.0 becomes 19.0. A permanent modifier is saved with the player's
            // attributes, so it outlasts a relog until it is turned off.
            inst.addPermanentModifier(new AttributeModifier(LONG_REACH_MODIFIER_ID, 16.0, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Swap hotbar slots with items from a row in the main inventory. rowIndex 1..3 →
     * source slots 9..17 / 18..26 / 27..35. slotIndex 0..8 → swap with that hotbar slot;
     * slotIndex -1 → swap all 9.
     */
    private static void swapHotbarWithRow(ServerPlayer player, int rowIndex, int slotIndex) {
        // Rows or slots outside the documented ranges are ignored with no feedback to the client.
        if (rowIndex < 1 || rowIndex > 3) return;
        if (slotIndex < -1 || slotIndex > 8) return;
        // Inventory slots 0 to 8 are the hotbar, so row r starts at r times 9. Row 2 starts at 18,
        // so slotIndex 4 swaps hotbar slot 4 with slot 22.
        int rowStart = rowIndex * 9;
        Inventory inv = player.getInventory();

        if (slotIndex == -1) {
            // Swapping all nine slots pairs each hotbar slot with the slot at the same column in
            // the row.
            for (int i = 0; i < 9; i++) swapOne(inv, i, rowStart + i);
        } else {
            swapOne(inv, slotIndex, rowStart + slotIndex);
        }
        // Push the changed slots to the client.
        player.containerMenu.broadcastChanges();
    }

    /**
     * Both stacks are read before either slot is written. Writing first would overwrite one stack
     * before it could be moved, and it would be lost.
     */
    private static void swapOne(Inventory inv, int a, int b) {
        ItemStack ia = inv.getItem(a);
        ItemStack ib = inv.getItem(b);
        inv.setItem(a, ib);
        inv.setItem(b, ia);
    }

    /**
     * Set the player's selected hotbar slot to a copy of the block at `pos`, including any
     * block-entity NBT (chest contents, sign text, banner pattern, etc). Only runs in
     * creative.
     */
    private static void pickBlockWithState(ServerPlayer player, BlockPos pos) {
        if (!(player.level() instanceof ServerLevel sl)) return;
        // Non-creative players are ignored silently, since the stack is created without taking
        // anything from the world or the inventory.
        if (!player.getAbilities().instabuild) return;
        // Distance guard: block interaction range plus one block of slack.
        double slackReach = player.blockInteractionRange() + 1.0;
        double dx = pos.getX() + 0.5 - player.getX();
        double dy = pos.getY() + 0.5 - player.getEyeY();
        double dz = pos.getZ() + 0.5 - player.getZ();
        // Range plus one block of slack. At the default 4.5 that is 5.5, so a block centre 5
        // blocks away (25) passes and one 6 blocks away (36) is dropped.
        if (dx * dx + dy * dy + dz * dz > slackReach * slackReach) return;

        BlockState st = sl.getBlockState(pos);
        if (st.isAir()) return;
        Item asItem = st.getBlock().asItem();
        // Blocks whose item form is AIR have no item to hand out, so nothing changes.
        if (asItem == Items.AIR) return;

        ItemStack stack = new ItemStack(asItem);
        BlockEntity be = sl.getBlockEntity(pos);
        if (be != null) {
            // saveCustomOnly gives the block entity's own data. TypedEntityData pairs it with the
            // block-entity type, so the stored data is tied to the kind of block entity it came
            // from.
            var tag = be.saveCustomOnly(player.registryAccess());
            stack.set(DataComponents.BLOCK_ENTITY_DATA, TypedEntityData.of(be.getType(), tag));
        }

        // The picked stack replaces whatever is in the selected slot.
        int slot = player.getInventory().getSelectedSlot();
        player.getInventory().setItem(slot, stack);
        // broadcastChanges pushes the replaced slot to the client at once.
        player.containerMenu.broadcastChanges();
    }

    /**
     * Replace the block at `pos` with the player's current MAIN_HAND BlockItem. Only the
     * targeted block is replaced; neighbors are left alone. The change is recorded in
     * BlockEditHistory so ctrl+Z undoes it like any other edit.
     */
    private static void replaceBlock(ServerPlayer player, BlockPos pos) {
        if (!(player.level() instanceof ServerLevel sl)) return;
        // Same reach guard as airPlace — drop any request whose target isn't actually within
        // the player's block-interaction range, so a spoofed packet can't extend reach.
        double slackReach = player.blockInteractionRange() + 1.0;
        double dx = pos.getX() + 0.5 - player.getX();
        double dy = pos.getY() + 0.5 - player.getEyeY();
        double dz = pos.getZ() + 0.5 - player.getZ();
        if (dx * dx + dy * dy + dz * dz > slackReach * slackReach) return;

        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        // Without a BlockItem in the main hand nothing happens, and the offhand is never
        // consulted.
        if (!(stack.getItem() instanceof BlockItem blockItem)) return;

        BlockState old = sl.getBlockState(pos);
        if (old.isAir()) return; // caller should use airPlaceBlock instead
        // Breaking rules: a player who may not build changes nothing, and only creative breaks
        // unbreakable blocks.
        if (!player.mayBuild()) return;
        // A negative destroy speed marks unbreakable blocks such as bedrock. Survival players
        // cannot replace them, while creative players can.
        if (!player.getAbilities().instabuild && old.getDestroySpeed(sl, pos) < 0) return;

        BlockEditHistory.Edit pending = BlockEditHistory.captureBeforeChange(sl, pos, old);
        // Opened before the removal, so BlockItemUndoMixin records the placement as one step from
        // the old block.
        BlockEditHistory.beginCapture(player, pending);
        // Remove first so the BlockPlaceContext sees an empty replaceable cell.
        sl.removeBlock(pos, false);

        // Hit face: the axis direction pointing from the block centre toward the player's eye.
        Direction inboundFromPlayer = Direction.getApproximateNearest(
                player.getX() - (pos.getX() + 0.5),
                player.getEyeY() - (pos.getY() + 0.5),
                player.getZ() - (pos.getZ() + 0.5));

        // The cell is now air, which is replaceable. The placement context therefore places at pos
        // itself rather than at the neighbour on the hit face.
        BlockHitResult bhr = new BlockHitResult(
            Vec3.atCenterOf(pos),
            inboundFromPlayer,
            pos,
            false
        );
        // The context runs with the main hand, matching the stack checked above.
        BlockPlaceContext bpc = new BlockPlaceContext(new UseOnContext(player, InteractionHand.MAIN_HAND, bhr));
        // BlockItem.place handles consuming the stack itself. Don't double-shrink here. A failed
        // placement aborts the capture, and the old block and its data are put back.
        if (!blockItem.place(bpc).consumesAction()) {
            pending.undo(sl);
        }
    }

    /**
     * Place the player's current MAIN_HAND BlockItem at `pos`, using `face` as the hit face.
     * BlockItemUndoMixin records the change in BlockEditHistory so ctrl+Z undoes it.
     */
    private static void airPlaceBlock(ServerPlayer player, BlockPos pos, Direction face) {
        if (!(player.level() instanceof ServerLevel sl)) return;
        // Cheap reach guard — reject silently so a spoofed packet can't extend reach.
        double slackReach = player.blockInteractionRange() + 1.0;
        double dx = pos.getX() + 0.5 - player.getX();
        double dy = pos.getY() + 0.5 - player.getEyeY();
        double dz = pos.getZ() + 0.5 - player.getZ();
        if (dx * dx + dy * dy + dz * dz > slackReach * slackReach) return;

        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        // A non-block item in the main hand makes the request a no-op.
        if (!(stack.getItem() instanceof BlockItem blockItem)) return;

        BlockState existing = sl.getBlockState(pos);
        if (!existing.canBeReplaced()) return; // not replaceable → refuse silently

        // Drive placement through BlockItem.place so vanilla's shape/orientation rules run
        // against a properly-built BlockPlaceContext.
        BlockHitResult bhr = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        BlockPlaceContext bpc = new BlockPlaceContext(new UseOnContext(player, InteractionHand.MAIN_HAND, bhr));
        // BlockItem.place handles consuming the stack itself. Don't double-shrink here.
        blockItem.place(bpc);
    }

    /**
     * Read the block at `pos` and reply with its block id, blockstate NBT and the BE's
     * `saveCustomOnly` NBT.
     */
    private static void stateCopy(ServerPlayer player, BlockPos pos) {
        if (!(player.level() instanceof ServerLevel sl)) return;
        // Generous slack: interaction range plus 32 blocks.
        double slackReach = player.blockInteractionRange() + 32.0;
        double dx = pos.getX() + 0.5 - player.getX();
        double dy = pos.getY() + 0.5 - player.getEyeY();
        double dz = pos.getZ() + 0.5 - player.getZ();
        if (dx * dx + dy * dy + dz * dz > slackReach * slackReach) {
            RedstoneInspectorMod.LOGGER.info(
                "[state-copy] reach rejected: player={} pos={} dist^2={}",
                player.getName().getString(), pos, dx * dx + dy * dy + dz * dz);
            return;
        }
        BlockState st = sl.getBlockState(pos);
        // Air produces no reply at all, so the client receives nothing for an empty cell.
        if (st.isAir()) return;
        // The block's registry id goes in the reply. The paste side compares it against the
        // destination.
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(st.getBlock());
        CompoundTag stateTag = NbtUtils.writeBlockState(st);
        // Blocks without a block entity send an empty compound rather than null.
        CompoundTag beTag = new CompoundTag();
        BlockEntity be = sl.getBlockEntity(pos);
        if (be != null) {
            beTag = be.saveCustomOnly(player.registryAccess());
        }
        ServerPlayNetworking.send(player, new StateCopySyncPayload(blockId, stateTag, beTag));
    }

    /**
     * Apply `blockStateNbt` + `nbt` to the block at `pos`. Verifies the destination still
     * carries `blockId` (mismatch → message the player and return). Sets the new state, then
     * (creative only) loads the NBT into the live BE, then records the edit for ctrl+Z.
     */
    private static void statePaste(ServerPlayer player, BlockPos pos, Identifier blockId, CompoundTag blockStateNbt, CompoundTag nbt) {
        if (!(player.level() instanceof ServerLevel sl)) return;
        // Same wide slack as stateCopy, so any block that could be copied from a given spot can
        // also be pasted from there.
        double slackReach = player.blockInteractionRange() + 32.0;
        double dx = pos.getX() + 0.5 - player.getX();
        double dy = pos.getY() + 0.5 - player.getEyeY();
        double dz = pos.getZ() + 0.5 - player.getZ();
        if (dx * dx + dy * dy + dz * dz > slackReach * slackReach) {
            RedstoneInspectorMod.LOGGER.info(
                "[state-paste] reach rejected: player={} pos={} dist^2={}",
                player.getName().getString(), pos, dx * dx + dy * dy + dz * dz);
            return;
        }
        BlockState st = sl.getBlockState(pos);
        if (st.isAir()) return;
        // The destination block may have changed since the copy; refuse on mismatch.
        Identifier currentBlockId = BuiltInRegistries.BLOCK.getKey(st.getBlock());
        if (!currentBlockId.equals(blockId)) {
            player.sendSystemMessage(Component.translatable("redstone_inspector.state.mismatch"));
            return;
        }
        // The before-snapshot is taken ahead of any change, so an undo restores both the state and
        // the block-entity data from before the paste.
        BlockEditHistory.Edit pending = BlockEditHistory.captureBeforeChange(sl, pos, st);
        BlockState newState = st;
        // A null or empty blockstate tag leaves the current state as is, and only the block-entity
        // data may change.
        if (blockStateNbt != null && !blockStateNbt.isEmpty()) {
            try {
                BlockState parsed = NbtUtils.readBlockState(sl.holderLookup(Registries.BLOCK), blockStateNbt);
                // The parsed state is used only if it is still the same block. NBT naming another
                // block cannot swap the block type, and only its properties can change.
                if (parsed.is(st.getBlock())) {
                    newState = parsed;
                }
            } catch (RuntimeException ignored) {
                // Malformed blockstate NBT — keep original to avoid corrupting the cell.
            }
        }
        // Apply the blockstate before loading the block-entity data.
        if (newState != st) {
            sl.setBlock(pos, newState, Block.UPDATE_ALL);
        }
        // Block-entity NBT is loaded only for creative players. For anyone else a paste changes at
        // most the blockstate.
        if (nbt != null && !nbt.isEmpty() && player.getAbilities().instabuild) {
            BlockEntity be = sl.getBlockEntity(pos);
            if (be != null) {
                // The block entity is fetched after setBlock, so the data goes into the entity
                // that belongs to the final state.
                BlockEditHistory.loadBlockEntity(sl, pos, be, nbt);
            }
        }
        // Push a fresh block-update so clients pick up the final state + loaded BE NBT.
        BlockState finalState = sl.getBlockState(pos);
        // The old and new states passed are the same. The call only pushes the cell to clients so
        // they see the loaded data, even when setBlock was skipped.
        sl.sendBlockUpdated(pos, finalState, finalState, Block.UPDATE_ALL);
        // The after-snapshot is taken last so the recorded edit spans both the state and the data.
        // record is called even when the paste changed nothing.
        BlockEditHistory.Edit done = BlockEditHistory.captureAfterChange(sl, pending);
        BlockEditHistory.record(player, done);
    }

    private static boolean isWearingFluxGoggles(ServerPlayer p) {
        ItemStack helmet = p.getItemBySlot(EquipmentSlot.HEAD);
        // Only the item type is compared, and components on the helmet are not looked at.
        return helmet.getItem() == RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM;
    }

    private static void broadcastRegion(ServerLevel sl, RegionLabelSyncPayload payload) {
        // Only players in this level receive the update. Players in other levels do not get it.
        for (ServerPlayer p : sl.players()) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /**
     * Public, so other code can push a fresh snapshot. The copies detach the payload from later
     * store edits, and List.copyOf and Map.copyOf throw on null entries, so the store must hold
     * none.
     */
    public static void broadcastBudgetBulkSync(ServerLevel sl) {
        var store = BudgetTemplateStore.get(sl);
        var payload = new BudgetBulkSyncPayload(
            List.copyOf(store.templates().values()),
            Map.copyOf(store.attachments())
        );
        for (ServerPlayer p : sl.players()) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    public static void broadcastRegionLockSync(ServerLevel sl) {
        RegionLockStore store = RegionLockStore.get(sl);
        // The whole lock map is copied into one immutable snapshot, and every player in the level
        // replaces their view with it.
        RegionLockBulkSyncPayload payload = new RegionLockBulkSyncPayload(Map.copyOf(store.entries()));
        for (ServerPlayer p : sl.players()) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /** Sends a region's budget tally to every player in the level. */
    public static void broadcastBudgetTally(ServerLevel sl, UUID regionId, Map<Identifier, Integer> counts) {
        // The counts map is passed as given, and one payload object is sent to every recipient.
        var payload = new BudgetTallySyncPayload(regionId, counts);
        for (ServerPlayer p : sl.players()) {
            ServerPlayNetworking.send(p, payload);
        }
    }
}
