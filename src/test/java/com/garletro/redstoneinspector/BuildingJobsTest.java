/*
 * Runs each building feature end to end on a Host. Every test starts a world in the temporary
 * directory, then presses keys, aims and clicks as a player would. It then checks the server level
 * and, where the client has to follow, the client level and the newest action-bar or chat line.
 * Mode flags and key bindings are static and would carry into the next test. So each test turns
 * its flags off in finally and unbinds any key it bound.
 */
package com.garletro.redstoneinspector;

import static com.garletro.redstoneinspector.HostActions.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garletro.redstoneinspector.client.AirPlacementHotkey;
import com.garletro.redstoneinspector.client.BlockRotateClientState;
import com.garletro.redstoneinspector.client.ClientSettings;
import com.garletro.redstoneinspector.client.InventoryRowClientState;
import com.garletro.redstoneinspector.client.LongReachClientState;
import com.garletro.redstoneinspector.client.ReplaceModeClientState;
import com.garletro.redstoneinspector.client.StateClipboardClientState;
import com.garletro.redstoneinspector.network.AirPlaceBlockPayload;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** Building jobs B1-B7, driven through the host as a player would. */
class BuildingJobsTest {
    /**
     * JUnit gives each test a fresh directory. Tests that start a second world use a subfolder of
     * it, so both worlds are deleted together.
     */
    @TempDir Path world;

    /** Right mouse button, acted on at the next tick. */
    private static void rightClick(Host h) {
        // The click only queues the button press. The tick after it is when the game acts on it,
        // so callers can assert straight after rightClick returns.
        h.click(0, 0, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        h.tick();
    }

    private static void leftClick(Host h) {
        // A left click is followed by one tick, like the right click above, so a break or rotate
        // has already happened on return.
        h.click(0, 0, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        h.tick();
    }

    private static void hold(Host h, Block block) {
        // Puts a single block item into the currently selected hotbar slot, replacing whatever was
        // there. The flush lets the change settle before the next click relies on it.
        h.player.getInventory().setItem(h.player.getInventory().getSelectedSlot(), new ItemStack(block.asItem()));
        h.flush();
    }

    private static Block block(ServerLevel level, BlockPos pos) {
        // Reads the server level; client-side checks go through h.mc.level explicitly.
        return level.getBlockState(pos).getBlock();
    }

    @Test
    void airPlacementPlacesAtTheReachEndOrInWaterWithAPreview() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        bind("air_placement", GLFW.GLFW_KEY_F6);
        try {
            // This is the cell at the end of the default 4.5 reach when aiming toward (10,1,0),
            // which is the farthest solid aim the test uses.
            BlockPos end = new BlockPos(4, 1, 0);
            hold(h, Blocks.STONE);
            h.lookAt(new BlockPos(10, 1, 0));
            rightClick(h);
            assertTrue(level.getBlockState(end).isAir(), "off: a click into the air places nothing");
            // With air placement off, no line vertices are drawn at all, so no preview outline
            // appears.
            assertEquals(0, h.mc.levelRenderer.lastFrame.count(RenderTypes.lines()));

            h.pressKey(GLFW.GLFW_KEY_F6);
            assertEquals("Air placement: ON", overlay(h));
            // 24 line vertices make one cube outline: 12 edges with 2 vertices each.
            assertEquals(24, h.mc.levelRenderer.lastFrame.count(RenderTypes.lines()), "preview outline");
            // Every outline vertex has the "placeable" colour from the settings.
            assertTrue(h.mc.levelRenderer.lastFrame.vertices.stream().filter(v -> v.type.equals(RenderTypes.lines())).allMatch(v -> v.argb == ClientSettings.airPlaceOkArgb));
            rightClick(h);
            assertSame(Blocks.STONE, block(level, end));
            // The client level shows the stone too, so the placement was sent back to the client.
            assertSame(Blocks.STONE, h.mc.level.getBlockState(end).getBlock());

            // A water source on the ray takes the block, though the crosshair passes through it.
            BlockPos water = new BlockPos(0, 1, 2);
            // The water source is placed 2 blocks along +z, which is inside reach and before the
            // 4-block reach end in that direction.
            level.setBlock(water, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
            hold(h, Blocks.GLASS);
            h.lookAt(new BlockPos(0, 1, 10));
            h.render();
            // Line vertices are relative to the eye, and the outline grows by 0.005 on each side.
            // The nearest vertex therefore sits at the water cell's near face, water.getZ() -
            // 0.005, minus the eye's z. If the outline were at the reach end instead, this minimum
            // would be about 2 blocks larger.
            assertEquals(water.getZ() - 0.005 - h.mc.player.getEyePosition().z, h.mc.levelRenderer.lastFrame.vertices.stream()
                .filter(v -> v.type.equals(RenderTypes.lines())).mapToDouble(v -> v.z).min().orElseThrow(), 1e-3, "preview on the water");
            rightClick(h);
            assertSame(Blocks.GLASS, block(level, water));
            // The reach-end cell along +z stays empty, so the block went into the water and not
            // also at the end of the ray.
            assertTrue(level.getBlockState(new BlockPos(0, 1, 4)).isAir());

            // A non-block item keeps its normal use: nothing is placed.
            h.player.getInventory().setItem(0, new ItemStack(RedstoneInspectorRegistry.SIGNAL_LABELER_ITEM));
            h.lookAt(new BlockPos(-10, 1, 0));
            rightClick(h);
            // Both cells around the reach end in the -x direction are checked, so the assertion
            // does not depend on which side of a cell boundary the ray ends.
            assertTrue(level.getBlockState(new BlockPos(-5, 1, 0)).isAir() && level.getBlockState(new BlockPos(-4, 1, 0)).isAir());
            // A held item that is not a block gives no preview.
            assertEquals(0, h.mc.levelRenderer.lastFrame.count(RenderTypes.lines()), "no preview without a block item");

            // The server refuses a cell beyond the player's reach.
            hold(h, Blocks.STONE);
            // Sends the payload straight to the server, skipping the client's own checks. The
            // target (8,1,0) is well beyond the 4.5 reach, so only the server-side check can stop
            // it.
            ClientPlayNetworking.send(new AirPlaceBlockPayload(new BlockPos(8, 1, 0), Direction.WEST));
            h.flush();
            assertTrue(level.getBlockState(new BlockPos(8, 1, 0)).isAir());

            // Pressing the same key again turns the mode off and reports it.
            h.pressKey(GLFW.GLFW_KEY_F6);
            assertEquals("Air placement: OFF", overlay(h));
        } finally {
            // Clears the static flag and the binding so later tests start with air placement off
            // and F6 unbound.
            AirPlacementHotkey.enabled = false;
            bind("air_placement", GLFW.GLFW_KEY_UNKNOWN);
        }
    }
    @Test
    void rotateModeCyclesFacingAndAxisOnLeftClickWithACooldown() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // All three blocks are 2 cells from the player, so each is in reach and can be aimed at on
        // its own.
        BlockPos observer = new BlockPos(2, 1, 0), log = new BlockPos(0, 1, 2), stone = new BlockPos(-2, 1, 0);
        level.setBlock(observer, Blocks.OBSERVER.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH), Block.UPDATE_ALL);
        level.setBlock(log, Blocks.OAK_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y), Block.UPDATE_ALL);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        try {
            h.pressKey(GLFW.GLFW_KEY_Y);
            assertEquals("Rotate mode: ON", overlay(h));
            h.lookAt(observer);
            leftClick(h);
            // Each accepted click moves the facing one step; from NORTH it goes to EAST.
            assertEquals(Direction.EAST, level.getBlockState(observer).getValue(BlockStateProperties.FACING));
            leftClick(h);
            // A second click on the same block right away is ignored by the cooldown.
            assertEquals(Direction.EAST, level.getBlockState(observer).getValue(BlockStateProperties.FACING), "same block inside the cooldown");
            h.lookAt(log);
            // For a log the axis cycles instead of the facing, here from Y to Z.
            leftClick(h);
            assertEquals(Direction.Axis.Z, level.getBlockState(log).getValue(BlockStateProperties.AXIS));
            h.lookAt(observer);
            leftClick(h);
            // After another block has been rotated, the observer rotates again at once. The
            // cooldown only blocks repeat clicks on the last rotated block. The facing steps on
            // from EAST to SOUTH.
            assertEquals(Direction.SOUTH, level.getBlockState(observer).getValue(BlockStateProperties.FACING), "another block was rotated in between");
            h.lookAt(stone);
            leftClick(h);
            // A block with no facing or axis is left exactly as it was, so rotate mode also stops
            // the normal break.
            assertSame(Blocks.STONE, block(level, stone), "a block with nothing to turn is neither turned nor broken");

            h.pressKey(GLFW.GLFW_KEY_Y);
            assertEquals("Rotate mode: OFF", overlay(h));
            leftClick(h);
            // With the mode off, the same left click breaks the block as usual.
            assertTrue(level.getBlockState(stone).isAir(), "off: left-click breaks again");
        } finally {
            // Resets the static mode flag for later tests.
            BlockRotateClientState.rotateMode = false;
        }
    }

    @Test
    void replaceModeSwapsTheClickedBlockForTheHeldOne() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        BlockPos target = new BlockPos(2, 1, 0);
        // Stone is placed 2 cells along +x so its west face is the one the player aims at.
        level.setBlock(target, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        try {
            h.pressKey(GLFW.GLFW_KEY_C);
            assertEquals("Replace mode: ON", overlay(h));
            hold(h, Blocks.REDSTONE_LAMP);
            h.lookAt(target);
            rightClick(h);
            assertSame(Blocks.REDSTONE_LAMP, block(level, target));
            // Replace mode changes the clicked cell only; the west neighbour, where a normal
            // placement would go, stays air.
            assertTrue(level.getBlockState(target.relative(Direction.WEST)).isAir(), "nothing placed beside it");
            hold(h, Blocks.OAK_LOG);
            rightClick(h);
            assertSame(Blocks.OAK_LOG, block(level, target));
            // In creative the held stack keeps its count of 1 after replacing.
            assertEquals(1, h.player.getMainHandItem().getCount(), "creative keeps the stack");

            // Survival: an unbreakable block stays, and so does a block whose replacement cannot
            // stand there (redstone on air).
            h.player.getAbilities().instabuild = false;
            BlockPos frame = new BlockPos(0, 1, 2), floating = new BlockPos(-2, 1, 0);
            level.setBlock(frame, Blocks.END_PORTAL_FRAME.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(floating, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            hold(h, Blocks.STONE);
            h.lookAt(frame);
            rightClick(h);
            // The unbreakable frame stays in place even with replace mode on.
            assertSame(Blocks.END_PORTAL_FRAME, block(level, frame));
            hold(h, Blocks.REDSTONE_WIRE);
            h.lookAt(floating);
            rightClick(h);
            // Redstone wire cannot stand on this stone with air below it, so the stone stays.
            assertSame(Blocks.STONE, block(level, floating));
            // A refused replacement uses no item, so the stack still holds 1.
            assertEquals(1, h.player.getMainHandItem().getCount());
            // Creative is restored before the remaining checks, which expect creative behaviour
            // again.
            h.player.getAbilities().instabuild = true;
            h.lookAt(target);

            // An empty hand is not a block item: the click passes to the block.
            h.player.getInventory().setItem(0, ItemStack.EMPTY);
            rightClick(h);
            // The empty-hand click reaches the oak log, and the log stays.
            assertSame(Blocks.OAK_LOG, block(level, target));

            h.pressKey(GLFW.GLFW_KEY_C);
            assertEquals("Replace mode: OFF", overlay(h));
            hold(h, Blocks.GLASS);
            // With the mode off, the same right click with glass places a block the normal way.
            rightClick(h);
            assertSame(Blocks.OAK_LOG, block(level, target));
            // Vanilla puts the block against the aimed west face, one cell toward the player.
            assertSame(Blocks.GLASS, block(level, target.relative(Direction.WEST)), "off: vanilla places beside it");
        } finally {
            // Resets the static flag for later tests.
            ReplaceModeClientState.enabled = false;
        }
    }

    @Test
    void longReachAddsSixteenBlocksAndIsSentAgainOnJoin() {
        Host h = Host.start(world);
        // Stone 12 blocks away is outside the default reach but inside the long reach.
        BlockPos far = new BlockPos(12, 1, 0);
        h.server.overworld().setBlock(far, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        try {
            h.lookAt(far);
            // Before long reach is on, the crosshair does not hit that block.
            assertNotEquals(HitResult.Type.BLOCK, h.mc.hitResult.getType());
            h.pressKey(GLFW.GLFW_KEY_U);
            assertEquals("Long reach: ON", overlay(h));
            // Long reach adds 16 to each range: block reach goes from 4.5 to 20.5 and entity reach
            // from 3.0 to 19.0.
            assertEquals(20.5, h.player.blockInteractionRange(), 1e-9);
            assertEquals(19.0, h.player.entityInteractionRange(), 1e-9);
            h.lookAt(far);
            // The look is repeated after the toggle so the hit result is worked out again with the
            // longer reach.
            assertEquals(far, ((BlockHitResult) h.mc.hitResult).getBlockPos());

            // Joining another world: the client flag is still on, so the new server must get it too.
            h = Host.start(world.resolve("second"));
            assertEquals(20.5, h.player.blockInteractionRange(), 1e-9);
            assertEquals(19.0, h.player.entityInteractionRange(), 1e-9);

            h.pressKey(GLFW.GLFW_KEY_U);
            assertEquals("Long reach: OFF", overlay(h));
            // Turning the mode off brings back the default ranges of 4.5 and 3.0.
            assertEquals(4.5, h.player.blockInteractionRange(), 1e-9);
            assertEquals(3.0, h.player.entityInteractionRange(), 1e-9);

            // Neither creative nor an operator: refused.
            h.player.permissionLevel = 0;
            h.player.getAbilities().instabuild = false;
            h.pressKey(GLFW.GLFW_KEY_U);
            assertEquals(4.5, h.player.blockInteractionRange(), 1e-9);
            assertEquals("Long reach needs creative mode or operator rights", chat(h));
        } finally {
            // Resets the static flag for later tests.
            LongReachClientState.enabled = false;
        }
    }

    @Test
    void inventoryRowCyclesOnTheHudAndSwapsWithTheHotbar() {
        Host h = Host.start(world);
        var inv = h.player.getInventory();
        // Slot 0 is the hotbar; slots 9 and 10 are the first main-inventory row and slot 18 starts
        // the second.
        inv.setItem(0, new ItemStack(Blocks.REDSTONE_LAMP.asItem()));
        inv.setItem(9, new ItemStack(Blocks.STONE.asItem()));
        inv.setItem(10, new ItemStack(Blocks.GLASS.asItem()));
        inv.setItem(18, new ItemStack(Blocks.OAK_LOG.asItem()));
        h.flush();
        try {
            h.pressKey(GLFW.GLFW_KEY_V);
            // Swapping before any row is chosen only shows a hint. No slot changes and no items
            // are drawn on the HUD.
            assertEquals("No inventory row shown; press the cycle key first", overlay(h));
            assertSame(Blocks.STONE.asItem(), inv.getItem(9).getItem(), "nothing swapped");
            // Each "item " op in the frame is one item drawn on the HUD, so a count of 0 means no
            // row is shown.
            assertEquals(0, h.frame.ops.stream().filter(o -> o.startsWith("item ")).count());

            h.pressKey(GLFW.GLFW_KEY_B);
            assertEquals("Inventory row: row 1 (top)", overlay(h));
            // Row 1 holds only stone and glass, and only those 2 items are drawn; empty slots draw
            // nothing.
            assertEquals(2, h.frame.ops.stream().filter(o -> o.startsWith("item ")).count(), "row 1 on the HUD");
            h.pressKey(GLFW.GLFW_KEY_V);
            // The swap exchanges the whole row with the hotbar slot by slot: 9 with 0 and 10 with
            // 1. Slot 10 therefore gets the empty hotbar slot 1.
            assertSame(Blocks.STONE.asItem(), inv.getItem(0).getItem());
            assertSame(Blocks.GLASS.asItem(), inv.getItem(1).getItem());
            assertSame(Blocks.REDSTONE_LAMP.asItem(), inv.getItem(9).getItem());
            assertTrue(inv.getItem(10).isEmpty());
            // The client's copy of the inventory shows the swap too.
            assertSame(Blocks.STONE.asItem(), h.mc.player.getInventory().getItem(0).getItem(), "client sees the swap");

            h.pressKey(GLFW.GLFW_KEY_B);
            assertEquals("Inventory row: row 2", overlay(h));
            h.pressKey(GLFW.GLFW_KEY_V);
            // Row 2 swaps with the current hotbar: 18 takes the stone that came from row 1, and 19
            // takes the glass.
            assertSame(Blocks.OAK_LOG.asItem(), inv.getItem(0).getItem());
            assertSame(Blocks.STONE.asItem(), inv.getItem(18).getItem());
            assertSame(Blocks.GLASS.asItem(), inv.getItem(19).getItem());

            h.pressKey(GLFW.GLFW_KEY_B);
            h.pressKey(GLFW.GLFW_KEY_B);
            // Two more presses go through row 3 and then back to none: none, 1, 2, 3, none.
            assertEquals("Inventory row: none", overlay(h));
            assertEquals(0, h.frame.ops.stream().filter(o -> o.startsWith("item ")).count());
        } finally {
            // A value of 0 is the state that shows no row, as at the start of the test.
            InventoryRowClientState.visibleRowIndex = 0;
        }
    }

    @Test
    void undoAndRedoStepThroughPlaceReplaceAirPlaceRotateAndBreak() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // These are the targets of the five edits: glass placed on the floor stone, a stone to
        // replace, the air-placement reach end along -x, an observer to rotate, and the floor
        // itself to break.
        BlockPos floor = new BlockPos(2, 0, 0), placed = floor.above(), replaced = new BlockPos(0, 1, 2),
            air = new BlockPos(-5, 1, 0), observer = new BlockPos(0, 1, -2);
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(replaced, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(observer, Blocks.OBSERVER.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH), Block.UPDATE_ALL);
        // Redo and air placement are bound only for this test and unbound in finally.
        bind("redo", GLFW.GLFW_KEY_F9);
        bind("air_placement", GLFW.GLFW_KEY_F6);
        try {
            // Five edits are made in order: place glass, replace the stone with a lamp, air-place
            // an oak log, rotate the observer, then break the floor. Each mode is switched on just
            // for its edit and off again, so later edits take the normal path.
            hold(h, Blocks.GLASS);
            h.useItemOn(floor, Direction.UP);
            h.pressKey(GLFW.GLFW_KEY_C);
            hold(h, Blocks.REDSTONE_LAMP);
            h.lookAt(replaced);
            rightClick(h);
            h.pressKey(GLFW.GLFW_KEY_C);
            h.pressKey(GLFW.GLFW_KEY_F6);
            hold(h, Blocks.OAK_LOG);
            h.lookAt(new BlockPos(-10, 1, 0));
            rightClick(h);
            h.pressKey(GLFW.GLFW_KEY_F6);
            h.pressKey(GLFW.GLFW_KEY_Y);
            h.lookAt(observer);
            leftClick(h);
            h.pressKey(GLFW.GLFW_KEY_Y);
            h.attackBlock(floor);
            assertSame(Blocks.GLASS, block(level, placed));
            assertSame(Blocks.REDSTONE_LAMP, block(level, replaced));
            assertSame(Blocks.OAK_LOG, block(level, air));
            assertEquals(Direction.EAST, level.getBlockState(observer).getValue(BlockStateProperties.FACING));
            assertTrue(level.getBlockState(floor).isAir());

            // Undo runs in reverse order, so the floor break made last is undone first.
            h.pressKey(GLFW.GLFW_KEY_Z);
            assertEquals("Undo", overlay(h));
            assertSame(Blocks.STONE, block(level, floor));
            h.pressKey(GLFW.GLFW_KEY_Z);
            assertEquals(Direction.NORTH, level.getBlockState(observer).getValue(BlockStateProperties.FACING));
            h.pressKey(GLFW.GLFW_KEY_Z);
            assertTrue(level.getBlockState(air).isAir());
            h.pressKey(GLFW.GLFW_KEY_Z);
            // The replacement is undone in one step, and the glass placed before it is left in
            // place.
            assertSame(Blocks.STONE, block(level, replaced), "replace undone in one step");
            assertSame(Blocks.GLASS, block(level, placed));
            // The fifth undo removes the first edit, the glass placement, and leaves the already
            // restored blocks alone.
            h.pressKey(GLFW.GLFW_KEY_Z);
            assertTrue(level.getBlockState(placed).isAir());
            assertSame(Blocks.STONE, block(level, replaced), "the next undo leaves the restored block");
            assertTrue(level.getBlockState(air).isAir());

            // Five redos apply all five edits again in their original order.
            for (int i = 0; i < 5; i++) h.pressKey(GLFW.GLFW_KEY_F9);
            assertEquals("Redo", overlay(h));
            assertSame(Blocks.GLASS, block(level, placed));
            assertSame(Blocks.REDSTONE_LAMP, block(level, replaced));
            assertSame(Blocks.OAK_LOG, block(level, air));
            assertEquals(Direction.EAST, level.getBlockState(observer).getValue(BlockStateProperties.FACING));
            assertTrue(level.getBlockState(floor).isAir());
            assertSame(Blocks.OAK_LOG, h.mc.level.getBlockState(air).getBlock(), "client follows");

            // After travelling to another dimension, undo restores the overworld's block, not the
            // cell at the same place there.
            ServerLevel nether = nether(h);
            nether.setBlock(floor, Blocks.GLASS.defaultBlockState(), Block.UPDATE_ALL);
            h.player.teleportTo(nether, 0.5, 1, 0.5, 0, 0);
            h.pressKey(GLFW.GLFW_KEY_Z);
            assertSame(Blocks.GLASS, block(nether, floor));
            assertSame(Blocks.STONE, block(level, floor));

            // The world is stopped and a fresh one started in a subfolder. An undo there finds no
            // history from the first world, so nothing is placed at the floor position.
            h.stop();
            Host next = Host.start(world.resolve("next"));
            next.pressKey(GLFW.GLFW_KEY_Z);
            assertTrue(next.server.overworld().getBlockState(floor).isAir(), "the history stays in its world");
        } finally {
            // Turns all three modes off and unbinds both keys so later tests start clean.
            AirPlacementHotkey.enabled = false;
            ReplaceModeClientState.enabled = false;
            BlockRotateClientState.rotateMode = false;
            bind("redo", GLFW.GLFW_KEY_UNKNOWN);
            bind("air_placement", GLFW.GLFW_KEY_UNKNOWN);
        }
    }

    @Test
    void undoKeepsSixtyFourStepsAndANewEditDropsTheRedos() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        BlockPos floor = new BlockPos(2, 0, 0), cell = floor.above(), other = new BlockPos(0, 0, 2);
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(other, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        bind("redo", GLFW.GLFW_KEY_F9);
        try {
            hold(h, Blocks.GLASS);
            // This makes 65 alternating edits: even i (0 to 64) places glass and odd i breaks it.
            // That is 33 placements and 32 breaks, ending with glass in the cell.
            for (int i = 0; i < 65; i++) {
                if (i % 2 == 0) h.useItemOn(floor, Direction.UP);
                else h.attackBlock(cell);
            }
            assertSame(Blocks.GLASS, block(level, cell));
            // 64 undos reverse edits i = 64 down to 1. The world is then back to just after edit
            // 0, the first placement, which no longer has a history entry.
            for (int i = 0; i < 64; i++) h.pressKey(GLFW.GLFW_KEY_Z);
            assertSame(Blocks.GLASS, block(level, cell), "64 undone, the first placement stays");
            h.pressKey(GLFW.GLFW_KEY_Z);
            // The 65th undo changes nothing because only 64 steps were kept.
            assertSame(Blocks.GLASS, block(level, cell), "nothing older to undo");

            // Redo reapplies edit 1, the first break, so the cell is empty again.
            h.pressKey(GLFW.GLFW_KEY_F9);
            assertTrue(level.getBlockState(cell).isAir(), "redo the first break");
            h.pressKey(GLFW.GLFW_KEY_Z);
            // Undoing the break leaves a redo entry. Making a new edit on the other stone then
            // clears it, so the next redo does nothing.
            h.useItemOn(other, Direction.UP);
            h.pressKey(GLFW.GLFW_KEY_F9);
            assertSame(Blocks.GLASS, block(level, cell), "a new edit cleared the redo stack");
            assertSame(Blocks.GLASS, block(level, other.above()));
        } finally {
            bind("redo", GLFW.GLFW_KEY_UNKNOWN);
        }
    }

    @Test
    void stateCopyPastesPropertiesAndBlockEntityDataOntoTheSameBlockType() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        BlockPos from = new BlockPos(2, 1, 0), to = new BlockPos(0, 1, 2), chestA = new BlockPos(-2, 1, 0), chestB = new BlockPos(0, 1, -2);
        // The source repeater has delay 3 and faces east; the target starts at its defaults.
        level.setBlock(from, Blocks.REPEATER.defaultBlockState().setValue(RepeaterBlock.DELAY, 3).setValue(RepeaterBlock.FACING, Direction.EAST), Block.UPDATE_ALL);
        level.setBlock(to, Blocks.REPEATER.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(chestA, Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST), Block.UPDATE_ALL);
        level.setBlock(chestB, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        // The chest's block-entity data gets a lock, so the paste must copy block-entity data as
        // well as properties.
        level.getBlockEntity(chestA).data().putString("Lock", "key");
        bind("state_copy", GLFW.GLFW_KEY_F7);
        bind("state_paste", GLFW.GLFW_KEY_F8);
        try {
            // Aiming at the sky means nothing is hit. The empty clipboard is checked first, then
            // copying with no block under the crosshair.
            h.lookAt(new BlockPos(0, 20, 0));
            h.pressKey(GLFW.GLFW_KEY_F8);
            assertEquals("No block state copied", overlay(h));
            h.pressKey(GLFW.GLFW_KEY_F7);
            assertEquals("Look at a block", overlay(h));

            h.lookAt(from);
            h.pressKey(GLFW.GLFW_KEY_F7);
            assertEquals("Copied state of minecraft:repeater", overlay(h));
            h.lookAt(to);
            h.pressKey(GLFW.GLFW_KEY_F8);
            // Both properties arrive on the target, and the client level shows the new delay.
            assertEquals(3, level.getBlockState(to).getValue(RepeaterBlock.DELAY));
            assertEquals(Direction.EAST, level.getBlockState(to).getValue(RepeaterBlock.FACING));
            assertEquals(3, h.mc.level.getBlockState(to).getValue(RepeaterBlock.DELAY), "client sees the paste");

            h.lookAt(chestB);
            h.pressKey(GLFW.GLFW_KEY_F8);
            // A repeater's state is not pasted onto a chest. The refusal goes to chat, and the
            // chest keeps its default NORTH facing.
            assertEquals("That is a different block; state not pasted", chat(h));
            assertEquals(Direction.NORTH, level.getBlockState(chestB).getValue(BlockStateProperties.HORIZONTAL_FACING));

            h.lookAt(chestA);
            h.pressKey(GLFW.GLFW_KEY_F7);
            h.lookAt(chestB);
            h.pressKey(GLFW.GLFW_KEY_F8);
            assertEquals(Direction.WEST, level.getBlockState(chestB).getValue(BlockStateProperties.HORIZONTAL_FACING));
            // The block-entity data, here the lock, is copied along with the facing.
            assertEquals("key", level.getBlockEntity(chestB).data().getStringOr("Lock", ""));

            // A single undo reverses the whole paste, both the facing and the block-entity data.
            h.pressKey(GLFW.GLFW_KEY_Z);
            assertEquals(Direction.NORTH, level.getBlockState(chestB).getValue(BlockStateProperties.HORIZONTAL_FACING), "undo of the paste");
            assertFalse(level.getBlockEntity(chestB).data().contains("Lock"));
        } finally {
            // Empties the static clipboard and unbinds both keys for later tests.
            StateClipboardClientState.clear();
            bind("state_copy", GLFW.GLFW_KEY_UNKNOWN);
            bind("state_paste", GLFW.GLFW_KEY_UNKNOWN);
        }
    }
}
