package com.garletro.redstoneinspector;

import static org.junit.jupiter.api.Assertions.*;

import com.garletro.redstoneinspector.block.VariablePowerBlock;
import com.garletro.redstoneinspector.network.RegionLabelEditRequestPayload;
import com.garletro.redstoneinspector.network.SignalTagEditRequestPayload;
import com.garletro.redstoneinspector.network.SignalTagSyncPayload;
import com.garletro.redstoneinspector.store.LabelData;
import com.garletro.redstoneinspector.store.RegionData;
import com.garletro.redstoneinspector.store.SignalTagStore;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** World and server jobs, driven through the host as a player would. */
class ServerJobsTest {
    @TempDir Path world;

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("redstone_inspector", path);
    }

    @Test
    void startRegistersItemsBlockComponentAndTabs() {
        Host.start(world);
        for (String item : List.of("flux_goggles", "signal_labeler", "region_labeler", "variable_power_block")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(item)), item);
        }
        assertSame(RedstoneInspectorRegistry.VARIABLE_POWER_BLOCK, BuiltInRegistries.BLOCK.getValue(id("variable_power_block")));
        assertSame(RedstoneInspectorRegistry.REGION_LABELER_SELECTION_COMPONENT,
            BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(
                RedstoneInspectorRegistry.REGION_LABELER_SELECTION_COMPONENT)));
        assertEquals(4, BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id("main")).getDisplayItems().size());
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id("admin")).getDisplayItems().isEmpty());
    }

    @Test
    void variablePowerBlockStepsAndWrapsAndPowersNeighbours() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        BlockPos floor = new BlockPos(2, 0, 0), block = floor.above(), lamp = block.relative(Direction.EAST);
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(lamp, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        h.player.getInventory().setItem(0, new ItemStack(RedstoneInspectorRegistry.VARIABLE_POWER_BLOCK_ITEM));
        h.useItemOn(floor, Direction.UP);
        assertEquals(15, level.getBlockState(block).getValue(VariablePowerBlock.POWER));
        h.player.getInventory().setItem(0, ItemStack.EMPTY);

        h.useItemOn(block, Direction.UP);
        assertEquals(0, level.getBlockState(block).getValue(VariablePowerBlock.POWER));
        assertFalse(level.getBlockState(lamp).getValue(RedstoneLampBlock.LIT));
        h.useItemOn(block, Direction.UP);
        assertEquals(1, level.getSignal(block, Direction.WEST));
        assertTrue(level.getBlockState(lamp).getValue(RedstoneLampBlock.LIT));
        assertEquals("Power: 1", h.mc.player.overlayLog.get(h.mc.player.overlayLog.size() - 1).getString());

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
        ServerPlayer other = new ServerPlayer(h.server, level, new GameProfile(UUID.randomUUID(), "Other"));
        h.server.placeNewPlayer(other);
        BlockPos near = new BlockPos(3, 0, 3);
        ClientPlayNetworking.send(new SignalTagEditRequestPayload(near, new LabelData("clock", (byte) 2, (byte) 1, (byte) 0)));
        h.flush();
        assertEquals("clock", SignalTagStore.get(level).get(near).orElseThrow().text());
        for (ServerPlayer p : List.of(h.player, other)) {
            assertTrue(p.sentPayloads.stream().anyMatch(s -> s instanceof SignalTagSyncPayload sync && sync.pos().equals(near)), p.getName().getString());
        }

        BlockPos far = new BlockPos(9, 0, 0);
        ClientPlayNetworking.send(new SignalTagEditRequestPayload(far, new LabelData("far", (byte) 0, (byte) 0, (byte) 0)));
        h.flush();
        assertTrue(SignalTagStore.get(level).get(far).isEmpty());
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
        RedstoneInspectorApi.removeLabel(level, b);
        assertTrue(RedstoneInspectorApi.getLabel(level, b).isEmpty());

        UUID regionId = UUID.randomUUID();
        ClientPlayNetworking.send(new RegionLabelEditRequestPayload(new RegionData(regionId,
            new AABB(0, 0, 0, 4, 4, 4), "farm", 0xFF40C040, "Player", 1L, 0)));
        h.flush();
        assertEquals(1, RedstoneInspectorApi.getRegions(level).size());
        assertEquals("farm", RedstoneInspectorApi.getRegion(level, regionId).orElseThrow().name());
    }
}
