/*
 * Runs the mod's server-side features as a player would: registration, the variable power block,
 * signal labels and their sync, the public API, goggles and X-ray, the label editor, saving and
 * loading, legacy file and item migration, and labels that follow piston-moved blocks. Requests
 * are sent with ClientPlayNetworking.send, and h.flush delivers them to the server before the
 * assertions. Each test then checks the server stores, the payloads each ServerPlayer was sent,
 * and the client-side copies. A restart is done with h.stop followed by Host.start on the same
 * TempDir, so whatever was saved must be loaded again.
 */
package com.garletro.redstoneinspector;

import static com.garletro.redstoneinspector.HostActions.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garletro.redstoneinspector.block.VariablePowerBlock;
import com.garletro.redstoneinspector.client.SignalLabelClientStore;
import com.garletro.redstoneinspector.client.SignalTagEditScreen;
import com.garletro.redstoneinspector.network.BudgetAttachPayload;
import com.garletro.redstoneinspector.network.BudgetTemplateUpsertPayload;
import com.garletro.redstoneinspector.network.RegionLockSetPayload;
import com.garletro.redstoneinspector.network.SignalTagBulkSyncPayload;
import com.garletro.redstoneinspector.network.SignalTagEditRequestPayload;
import com.garletro.redstoneinspector.network.SignalTagSyncPayload;
import com.garletro.redstoneinspector.store.BudgetTemplate;
import com.garletro.redstoneinspector.store.BudgetTemplateStore;
import com.garletro.redstoneinspector.store.LabelData;
import com.garletro.redstoneinspector.store.RegionLabelStore;
import com.garletro.redstoneinspector.store.RegionLockStore;
import com.garletro.redstoneinspector.store.SignalTagStore;
import com.garletro.redstoneinspector.xray.XrayClientState;
import com.garletro.redstoneinspector.xray.XrayServerState;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** World and server jobs, driven through the host as a player would. */
class ServerJobsTest {
    /**
     * Shared by every stop and start within one test, so saved data carries over across a restart.
     */
    @TempDir Path world;

    /**
     * Builds an identifier in the redstone_inspector namespace, under which the mod's items,
     * blocks and tabs are registered.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("redstone_inspector", path);
    }

    /** Clicks the centre of the open screen's i-th widget. */
    private static void click(Host h, int i) {
        // Widget indices follow the order in which the open screen added its children, so a change
        // to the editor's layout shifts them.
        clickCentre(h, h.mc.screen.children().get(i));
    }

    private static Optional<LabelData> label(Host h, BlockPos pos) {
        // Reads the server's store, not the client's copy.
        return SignalTagStore.get(h.server.overworld()).get(pos);
    }

    @Test
    void startRegistersItemsBlockComponentAndTabs() {
        Host.start(world);
        for (String item : List.of("flux_goggles", "signal_labeler", "region_labeler", "variable_power_block")) {
            // The item path is the failure message, so a failing check names the missing item.
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(item)), item);
        }
        assertSame(RedstoneInspectorRegistry.VARIABLE_POWER_BLOCK, BuiltInRegistries.BLOCK.getValue(id("variable_power_block")));
        // Looks the component type up under its own key, to check that the registry holds this
        // exact instance.
        assertSame(RedstoneInspectorRegistry.REGION_LABELER_SELECTION_COMPONENT,
            BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(
                RedstoneInspectorRegistry.REGION_LABELER_SELECTION_COMPONENT)));
        // The main tab lists the four mod items, and the admin tab lists none.
        assertEquals(4, BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id("main")).getDisplayItems().size());
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id("admin")).getDisplayItems().isEmpty());
    }

    @Test
    void variablePowerBlockStepsAndWrapsAndPowersNeighbours() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // The block goes on top of the stone floor at (2,1,0), with the lamp east of it at
        // (3,1,0).
        BlockPos floor = new BlockPos(2, 0, 0), block = floor.above(), lamp = block.relative(Direction.EAST);
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(lamp, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        h.player.getInventory().setItem(0, new ItemStack(RedstoneInspectorRegistry.VARIABLE_POWER_BLOCK_ITEM));
        h.useItemOn(floor, Direction.UP);
        assertEquals(15, level.getBlockState(block).getValue(VariablePowerBlock.POWER));
        // An empty hand makes the next uses act on the block instead of placing another one.
        h.player.getInventory().setItem(0, ItemStack.EMPTY);

        // Power starts at 15, and one use steps it up and wraps it to 0, which leaves the lamp
        // unlit.
        h.useItemOn(block, Direction.UP);
        assertEquals(0, level.getBlockState(block).getValue(VariablePowerBlock.POWER));
        assertFalse(level.getBlockState(lamp).getValue(RedstoneLampBlock.LIT));
        h.useItemOn(block, Direction.UP);
        // At power 1 the block gives a signal of 1 through its west side, and the lamp beside it
        // lights.
        assertEquals(1, level.getSignal(block, Direction.WEST));
        assertTrue(level.getBlockState(lamp).getValue(RedstoneLampBlock.LIT));
        assertEquals("Power: 1", overlay(h));

        // The tick lets the server see the player sneaking. Sneaking uses then step down: 1 → 0 →
        // 15, wrapping below zero.
        h.holdKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        h.tick();
        h.useItemOn(block, Direction.UP);
        h.useItemOn(block, Direction.UP);
        assertEquals(15, level.getBlockState(block).getValue(VariablePowerBlock.POWER));
    }

    @Test
    void labelEditRequestIsStoredAndSentToEveryPlayerUnlessTooFar() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // A second player makes it possible to check that the sync goes to everyone, not only to
        // the sender.
        ServerPlayer other = new ServerPlayer(h.server, level, new GameProfile(UUID.randomUUID(), "Other"));
        h.server.placeNewPlayer(other);
        BlockPos near = new BlockPos(3, 0, 3);
        // LabelData holds the text and three byte fields, the same order the later range checks
        // use.
        ClientPlayNetworking.send(new SignalTagEditRequestPayload(near, new LabelData("clock", (byte) 2, (byte) 1, (byte) 0)));
        h.flush();
        assertEquals("clock", SignalTagStore.get(level).get(near).orElseThrow().text());
        for (ServerPlayer p : List.of(h.player, other)) {
            assertTrue(p.sentPayloads.stream().anyMatch(s -> s instanceof SignalTagSyncPayload sync && sync.pos().equals(near)), p.getName().getString());
        }

        BlockPos far = new BlockPos(9, 0, 0);
        // (9,0,0) is too far from the player, so the request is dropped and nothing is stored.
        ClientPlayNetworking.send(new SignalTagEditRequestPayload(far, new LabelData("far", (byte) 0, (byte) 0, (byte) 0)));
        h.flush();
        assertTrue(SignalTagStore.get(level).get(far).isEmpty());

        // Out-of-range fields are brought into range; over-long text is cut; empty text removes.
        ClientPlayNetworking.send(new SignalTagEditRequestPayload(near, new LabelData("y".repeat(600), (byte) 17, (byte) 9, (byte) 40)));
        h.flush();
        assertEquals(new LabelData("y".repeat(512), (byte) 1, (byte) 0, (byte) 31), SignalTagStore.get(level).get(near).orElseThrow());
        // Negative inputs follow the same rules: -1 wraps to 15, -2 falls back to 0, and -5 clamps
        // to 0.
        ClientPlayNetworking.send(new SignalTagEditRequestPayload(near, new LabelData("z", (byte) -1, (byte) -2, (byte) -5)));
        h.flush();
        assertEquals(new LabelData("z", (byte) 15, (byte) 0, (byte) 0), SignalTagStore.get(level).get(near).orElseThrow());
        ClientPlayNetworking.send(new SignalTagEditRequestPayload(near, LabelData.empty()));
        h.flush();
        assertTrue(SignalTagStore.get(level).get(near).isEmpty());
    }

    @Test
    void publicApiSetsGetsMovesRemovesLabelsAndListsRegions() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        BlockPos a = new BlockPos(1, 0, 1), b = new BlockPos(1, 0, 2);
        level.setBlock(a, Blocks.LEVER.defaultBlockState(), 3);
        RedstoneInspectorApi.setLabel(level, a, new LabelData("input", (byte) 1, (byte) 0, (byte) 0));
        assertEquals("input", RedstoneInspectorApi.getLabel(level, a).orElseThrow().text());
        assertTrue(RedstoneInspectorApi.tryMoveLabel(level, a, b));
        assertTrue(RedstoneInspectorApi.getLabel(level, a).isEmpty());
        assertEquals("input", RedstoneInspectorApi.getLabel(level, b).orElseThrow().text());
        // No label to move, or one already at the destination: nothing changes.
        assertFalse(RedstoneInspectorApi.tryMoveLabel(level, a, b));
        RedstoneInspectorApi.setLabel(level, a, LabelData.ofText("output"));
        // b already has a label, so the move is refused and both labels stay unchanged.
        assertFalse(RedstoneInspectorApi.tryMoveLabel(level, a, b));
        assertEquals("output", RedstoneInspectorApi.getLabel(level, a).orElseThrow().text());
        assertEquals("input", RedstoneInspectorApi.getLabel(level, b).orElseThrow().text());
        RedstoneInspectorApi.removeLabel(level, a);
        RedstoneInspectorApi.removeLabel(level, b);
        assertTrue(RedstoneInspectorApi.getLabel(level, b).isEmpty());

        // region creates a region from a name and a box and returns its id.
        UUID regionId = region(h, "farm", new AABB(0, 0, 0, 4, 4, 4));
        assertEquals(1, RedstoneInspectorApi.getRegions(level).size());
        assertEquals("farm", RedstoneInspectorApi.getRegion(level, regionId).orElseThrow().name());
    }

    @Test
    void fluxGogglesWornInHeadSlotShowLabelsAndAllowXray() {
        Host h = Host.start(world);
        BlockPos lamp = new BlockPos(0, 0, 3);
        h.server.overworld().setBlock(lamp, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        RedstoneInspectorApi.setLabel(h.server.overworld(), lamp, LabelData.ofText("door"));
        h.flush();
        h.tick();
        // Without the goggles, the label text is not drawn in the frame.
        assertFalse(h.frame.texts.contains("door"));
        h.pressKey(GLFW.GLFW_KEY_X);
        // X without the goggles only gives a message; the server does not turn X-ray on.
        assertFalse(XrayServerState.get(h.player).active());
        assertEquals("Wear Flux Goggles to use X-ray", overlay(h));

        h.player.getInventory().setItem(0, new ItemStack(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM));
        // Using the goggles puts them straight into the head slot and leaves the main hand empty.
        h.useItem();
        assertTrue(h.player.getItemBySlot(EquipmentSlot.HEAD).is(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM));
        assertTrue(h.player.getMainHandItem().isEmpty());
        h.tick();
        // One tick syncs the equipped goggles to the client, after which the label is drawn.
        assertTrue(h.mc.player.getItemBySlot(EquipmentSlot.HEAD).is(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM));
        assertTrue(h.frame.texts.contains("door"), h.frame.texts.toString());
        h.pressKey(GLFW.GLFW_KEY_X);
        assertTrue(XrayServerState.get(h.player).active());
        // A second X turns X-ray off. This is checked on the client's flag.
        h.pressKey(GLFW.GLFW_KEY_X);
        assertFalse(XrayClientState.active);
    }

    @Test
    void labelerAndHotkeyOpenEditorDoneSavesForEveryPlayerAndRemovalsWork() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        ServerPlayer other = new ServerPlayer(h.server, level, new GameProfile(UUID.randomUUID(), "Other"));
        h.server.placeNewPlayer(other);
        BlockPos stone = new BlockPos(0, 0, 2), lamp = new BlockPos(1, 0, 2);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(lamp, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);

        h.player.getInventory().setItem(0, new ItemStack(RedstoneInspectorRegistry.SIGNAL_LABELER_ITEM));
        // Using the labeler on a block opens the editor instead of changing the world.
        h.useItemOn(stone, Direction.UP);
        assertInstanceOf(SignalTagEditScreen.class, h.mc.screen);
        h.type("clock");
        click(h, 1 + 2);   // colour swatch 2
        click(h, 17 + 4);  // icon 4
        // Index 26 is the slider. A click 4 pixels from its right end sets the third byte to its
        // maximum, 31.
        AbstractWidget slider = h.mc.screen.children().get(26);
        h.click(slider.getX() + slider.getWidth() - 4, slider.getY() + 5, 0);
        // Done sends the edit. The server stores it, updates the client store, and sends a
        // non-removal sync to the other player.
        clickCentre(h, widget(h, "Done"));
        assertNull(h.mc.screen);
        assertEquals(new LabelData("clock", (byte) 2, (byte) 4, (byte) 31), label(h, stone).orElseThrow());
        assertEquals("clock", SignalLabelClientStore.get(stone).orElseThrow().text());
        assertTrue(other.sentPayloads.stream().anyMatch(p -> p instanceof SignalTagSyncPayload s && s.pos().equals(stone) && !s.removed()));

        // H on the lamp: a new label; typing past the editor's 512 characters is cut.
        h.player.getInventory().setItem(0, ItemStack.EMPTY);
        h.lookAt(lamp);
        h.pressKey(GLFW.GLFW_KEY_H);
        h.type("x".repeat(600));
        clickCentre(h, widget(h, "Done"));
        // The editor accepts no more than 512 characters, so 600 typed become 512.
        assertEquals(512, label(h, lamp).orElseThrow().text().length());
        // H again on the stone: the editor is seeded with its label; Cancel sends nothing.
        h.lookAt(stone);
        h.pressKey(GLFW.GLFW_KEY_H);
        // A render makes the editor's seeded text show up in h.frame.texts.
        h.render();
        assertTrue(h.frame.texts.contains("clock"));
        clickCentre(h, widget(h, "Cancel"));
        assertNull(h.mc.screen);

        // Shift-use removes without opening the editor; breaking removes.
        h.player.getInventory().setItem(0, new ItemStack(RedstoneInspectorRegistry.SIGNAL_LABELER_ITEM));
        // The tick lets the server see the sneak before the use, so the use removes the label
        // instead of opening the editor.
        h.holdKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        h.tick();
        h.useItemOn(lamp, Direction.UP);
        h.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        h.tick();
        assertNull(h.mc.screen);
        assertTrue(label(h, lamp).isEmpty());
        // Breaking the block removes its label on the server and on the client, and sends a
        // removal sync to the other player.
        h.attackBlock(stone);
        assertTrue(level.getBlockState(stone).isAir());
        assertTrue(label(h, stone).isEmpty());
        assertTrue(SignalLabelClientStore.get(stone).isEmpty());
        assertTrue(other.sentPayloads.stream().anyMatch(p -> p instanceof SignalTagSyncPayload s && s.pos().equals(stone) && s.removed()));

        // Labels on blocks gone by other means are swept every 600 ticks.
        RedstoneInspectorApi.setLabel(level, lamp, LabelData.ofText("gone"));
        RedstoneInspectorApi.setLabel(level, stone.below(), LabelData.ofText("kept"));
        level.setBlock(stone.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(lamp, Blocks.AIR.defaultBlockState(), 3);
        h.tick(600);
        assertTrue(label(h, lamp).isEmpty());
        assertEquals("kept", label(h, stone.below()).orElseThrow().text());
    }

    @Test
    void storesSurviveRestartAndJoinGetsLabelsInBatchesOf256() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // 300 labels, more than one join batch can hold.
        for (int i = 0; i < 300; i++) RedstoneInspectorApi.setLabel(level, new BlockPos(i, 0, 0), LabelData.ofText("L" + i));
        UUID regionId = sendRegion("farm", new AABB(0, 0, 0, 4, 4, 4)), templateId = UUID.randomUUID();
        // The lock records its sender, the host player, as the region's owner.
        ClientPlayNetworking.send(new RegionLockSetPayload(regionId, true));
        ClientPlayNetworking.send(new BudgetTemplateUpsertPayload(new BudgetTemplate(templateId, "small",
            Map.of(Identifier.withDefaultNamespace("stone"), 3), true)));
        ClientPlayNetworking.send(new BudgetAttachPayload(regionId, Optional.of(templateId)));
        // Flush makes the server handle all requests before stop saves the stores.
        h.flush();
        h.stop();

        // A second start on the same world must load everything saved before the stop.
        h = Host.start(world);
        level = h.server.overworld();
        assertEquals(300, SignalTagStore.get(level).entries().size());
        assertEquals("L299", label(h, new BlockPos(299, 0, 0)).orElseThrow().text());
        assertEquals("farm", RegionLabelStore.get(level).get(regionId).orElseThrow().name());
        assertEquals(h.player.getUUID(), RegionLockStore.get(level).ownerOf(regionId).orElseThrow());
        assertEquals(3, BudgetTemplateStore.get(level).get(templateId).orElseThrow().items().get(Identifier.withDefaultNamespace("stone")));
        assertEquals(templateId, BudgetTemplateStore.get(level).attachments().get(regionId));
        List<SignalTagBulkSyncPayload> bulk = h.player.sentPayloads.stream()
            .filter(p -> p instanceof SignalTagBulkSyncPayload).map(p -> (SignalTagBulkSyncPayload) p).toList();
        // 300 labels are sent on join as 256 + 44. Only the last batch has last set to true, and
        // the client store ends up with all 300.
        assertEquals(List.of(256, 44), bulk.stream().map(b -> b.positions().size()).toList());
        assertEquals(List.of(false, true), bulk.stream().map(SignalTagBulkSyncPayload::last).toList());
        assertEquals(300, SignalLabelClientStore.snapshot().size());
    }

    @Test
    void legacyLabelFileIsCopiedOnStartAndNeverOverwritesTheNewOne() throws Exception {
        // Path of the current label file, which a stop writes.
        Path data = world.resolve("data"), current = data.resolve("redstone_inspector/gizmology_signal_tags.dat");
        Host h = Host.start(world);
        RedstoneInspectorApi.setLabel(h.server.overworld(), BlockPos.ZERO, LabelData.ofText("memo"));
        h.stop();
        Files.createDirectories(data.resolve("redstone_memo"));
        // Moves the current file to the redstone_memo legacy location, so the next start finds no
        // current file.
        Files.move(current, data.resolve("redstone_memo/gizmology_signal_tags.dat"));
        // This start copies the redstone_memo file and keeps the original. The gizmo edit is then
        // saved as a new current file, which is moved to the gizmology location.
        h = Host.start(world);
        RedstoneInspectorApi.setLabel(h.server.overworld(), BlockPos.ZERO, LabelData.ofText("gizmo"));
        h.stop();
        Files.createDirectories(data.resolve("gizmology"));
        Files.move(current, data.resolve("gizmology/gizmology_signal_tags.dat"));

        // Both legacy files: the redstone_memo one is copied, and both are kept.
        h = Host.start(world);
        assertEquals("memo", label(h, BlockPos.ZERO).orElseThrow().text());
        assertTrue(Files.exists(data.resolve("gizmology/gizmology_signal_tags.dat")));
        // Once a current file exists, the legacy files left in place must not overwrite it, so the
        // edit survives the restart.
        RedstoneInspectorApi.setLabel(h.server.overworld(), BlockPos.ZERO, LabelData.ofText("edited"));
        h.stop();
        h = Host.start(world);
        assertEquals("edited", label(h, BlockPos.ZERO).orElseThrow().text());
    }

    @Test
    void legacyItemsOfAJoiningPlayerBecomeTheModsItems() {
        Host h = Host.start(world);
        // As the old mod would: an item under its old id, held with a custom name.
        ResourceKey<Item> old = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("gizmology", "flux_goggles"));
        ItemStack stack = new ItemStack(Registry.register(BuiltInRegistries.ITEM, old, new Item(new Item.Properties().setId(old))), 2);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("old goggles"));
        h.player.getInventory().setItem(5, stack);
        // The rejoin changes the old item to the mod's goggles, keeping the count and the custom
        // name.
        h.rejoin();
        ItemStack now = h.player.getInventory().getItem(5);
        assertTrue(now.is(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM));
        assertEquals(2, now.getCount());
        assertEquals("old goggles", now.get(DataComponents.CUSTOM_NAME).getString());
    }

    @Test
    void labelsFollowBlocksPushedAndPulledByAPiston() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // The sticky piston at x = 0 faces east toward stone at x = 1 and the lamp at x = 2.
        // beside is next to stone but outside the push line.
        BlockPos piston = new BlockPos(0, 0, 5), stone = new BlockPos(1, 0, 5), lamp = new BlockPos(2, 0, 5), beside = new BlockPos(1, 0, 6);
        level.setBlock(piston, Blocks.STICKY_PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST), 3);
        for (BlockPos p : List.of(stone, beside)) level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(lamp, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        RedstoneInspectorApi.setLabel(level, stone, LabelData.ofText("stone"));
        RedstoneInspectorApi.setLabel(level, lamp, LabelData.ofText("lamp"));
        RedstoneInspectorApi.setLabel(level, beside, LabelData.ofText("beside"));
        // A label on an air cell elsewhere, with a block east of it, is no part of the push.
        BlockPos airCell = new BlockPos(5, 0, 5);
        level.setBlock(airCell.relative(Direction.EAST), Blocks.STONE.defaultBlockState(), 3);
        RedstoneInspectorApi.setLabel(level, airCell, LabelData.ofText("air"));

        h.player.getInventory().setItem(0, new ItemStack(Blocks.REDSTONE_BLOCK.asItem()));
        // Using a redstone block on the piston's north face places it at (0,0,4), which powers the
        // piston.
        h.useItemOn(piston, Direction.NORTH);
        assertEquals("air", label(h, airCell).orElseThrow().text());
        assertTrue(label(h, airCell.relative(Direction.EAST)).isEmpty());
        // The piston head now stands in stone's old cell. Each label moved one cell east with its
        // block: stone to x = 2, lamp to x = 3.
        assertTrue(level.getBlockState(stone).getBlock() instanceof net.minecraft.world.level.block.piston.PistonHeadBlock);
        assertEquals("stone", label(h, lamp).orElseThrow().text());
        assertEquals("lamp", label(h, lamp.relative(Direction.EAST)).orElseThrow().text());
        assertTrue(label(h, stone).isEmpty());
        assertEquals("beside", label(h, beside).orElseThrow().text());

        // Unpowered: the sticky piston pulls back only the block in front of its head.
        h.attackBlock(piston.relative(Direction.NORTH));
        assertTrue(level.getBlockState(stone).is(Blocks.STONE));
        assertEquals("stone", label(h, stone).orElseThrow().text());
        assertEquals("lamp", label(h, lamp.relative(Direction.EAST)).orElseThrow().text());
        assertTrue(label(h, lamp).isEmpty());

        // A line of 13 blocks cannot be pushed: nothing moves, no label moves.
        for (int i = 2; i <= 13; i++) level.setBlock(piston.relative(Direction.EAST, i), Blocks.STONE.defaultBlockState(), 3);
        h.useItemOn(piston, Direction.NORTH);
        assertTrue(level.getBlockState(stone).is(Blocks.STONE));
        assertEquals("stone", label(h, stone).orElseThrow().text());

        // A torch in front is destroyed by the push, so its label goes to no other block.
        BlockPos piston2 = new BlockPos(0, 0, -3), torch = new BlockPos(1, 0, -3), beyond = new BlockPos(2, 0, -3);
        level.setBlock(piston2, Blocks.PISTON.defaultBlockState().setValue(PistonBaseBlock.FACING, Direction.EAST), 3);
        level.setBlock(torch, Blocks.REDSTONE_TORCH.defaultBlockState(), 3);
        level.setBlock(beyond, Blocks.STONE.defaultBlockState(), 3);
        RedstoneInspectorApi.setLabel(level, torch, LabelData.ofText("torch"));
        h.useItemOn(piston2, Direction.NORTH);
        // The torch is destroyed, and its label is not handed to the stone beyond it.
        assertTrue(label(h, beyond).isEmpty());
    }
}
