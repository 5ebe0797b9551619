/*
 * Drives the mod's client-side building features end to end through a Host that runs a server and
 * a client together: a test presses and holds keys, aims the view, clicks, advances ticks, and
 * then checks world blocks, the selection set, overlay and chat messages, and the outline vertices
 * of the last rendered frame. Select-mode clicks call the input handler's private methods by
 * reflection, because raw mouse polling reads released here. All tests share static client state:
 * the selection, the grab flag, the clipboard, the movement toggles and the key bindings, so reset
 * must run after each test to put them back. circuit builds the two-block selection that the grab
 * and copy tests start from.
 */
package com.garletro.redstoneinspector;

import static com.garletro.redstoneinspector.HostActions.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garletro.redstoneinspector.client.ClientSettings;
import com.garletro.redstoneinspector.client.NoFallSneakState;
import com.garletro.redstoneinspector.client.NoWaterPushHotkey;
import com.garletro.redstoneinspector.client.SelectClipboardClientState;
import com.garletro.redstoneinspector.client.SelectModeInputHandler;
import com.garletro.redstoneinspector.client.WaterWalkHotkey;
import com.garletro.redstoneinspector.select.SelectModeClientState;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** Building jobs B8-B14: pick with data, select mode, grab, select copy/paste, no-fall sneak, water walk, no water push. */
class SelectionJobsTest {
    /**
     * A fresh directory for each test, in which Host.start creates the world.
     */
    @TempDir Path world;

    /**
     * A and B sit side by side along x at z = 3, and FLOOR is two cells west of A. The grab and
     * paste tests aim at FLOOR to set where the blocks land.
     */
    private static final BlockPos A = new BlockPos(0, 0, 3), B = new BlockPos(1, 0, 3), FLOOR = new BlockPos(-2, 0, 3);

    /**
     * A select-mode click on the crosshair block. SelectModeInputHandler.onTick polls the buttons
     * with GLFW.glfwGetMouseButton, which reads "released" with no GLFW window, so the handler it
     * calls on a fresh press is called here with the Shift / Ctrl it would read.
     */
    private static void click(Host h, BlockPos pos, boolean left, boolean shift, boolean ctrl) throws Exception {
        // The handler receives h.mc, so pos has to be under the crosshair before the call.
        h.lookAt(pos);
        // The left-click handler takes both Shift and Ctrl, while the right-click handler takes
        // only Shift, so the ctrl argument matters only for left clicks.
        Method m = left
            ? SelectModeInputHandler.class.getDeclaredMethod("handleLeft", Minecraft.class, LocalPlayer.class, ClientLevel.class, boolean.class, boolean.class)
            : SelectModeInputHandler.class.getDeclaredMethod("handleRight", Minecraft.class, LocalPlayer.class, ClientLevel.class, boolean.class);
        // setAccessible lets the reflective call succeed whatever the handler's access modifier.
        m.setAccessible(true);
        // Both handlers are static, so the receiver is null.
        if (left) m.invoke(null, h.mc, h.mc.player, h.mc.level, shift, ctrl);
        else m.invoke(null, h.mc, h.mc.player, h.mc.level, shift);
        // One tick lets the client and server act on what the handler did and draws a frame, so
        // callers can check overlays, HUD text and outline vertices right away.
        h.tick();
    }

    /**
     * Counts the vertices of the last frame drawn in one colour. One block's box outline has 12
     * edges of 2 vertices each, so one selected block gives 24, three give 72, and two ghost boxes
     * give 48.
     */
    private static int lines(Host h, int argb) {
        return (int) h.mc.levelRenderer.lastFrame.vertices.stream().filter(v -> v.argb == argb).count();
    }

    /** Stone at A, a north-facing repeater at B, a floor block to aim at; select mode on with A and B selected. */
    private static ServerLevel circuit(Host h) throws Exception {
        // Flag 3 both updates the neighbours and sends the change to clients.
        ServerLevel level = h.server.overworld();
        level.setBlock(A, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(B, Blocks.REPEATER.defaultBlockState().setValue(RepeaterBlock.FACING, Direction.NORTH), 3);
        level.setBlock(FLOOR, Blocks.STONE.defaultBlockState(), 3);
        // Flush delivers the placed blocks to the client, so the later aiming and clicks find them
        // there.
        h.flush();
        // K turns select mode on. Callers must have it off beforehand, or this press turns it off
        // again.
        h.pressKey(GLFW.GLFW_KEY_K);
        click(h, A, true, false, false);
        click(h, B, true, false, false);
        // Guards the starting selection that the grab and copy tests build on.
        assertEquals(Set.of(A, B), SelectModeClientState.snapshot());
        return level;
    }

    /** Leaves the shared client state as it was: mode and toggles off, keys unbound, selection and clipboard empty. */
    @AfterEach
    void reset() {
        // Clearing the selection alone is not enough; the mode and grab flags are separate
        // statics, and a test that stops midway would leave them set for the next test.
        SelectModeClientState.clear();
        SelectModeClientState.modeActive = SelectModeClientState.grabbing = false;
        SelectClipboardClientState.set(List.of());
        NoFallSneakState.enabled = WaterWalkHotkey.enabled = NoWaterPushHotkey.enabled = false;
        // Binding to -1 unbinds the optional hotkeys that the tests bind to F13 through F18, so no
        // binding carries over into another test.
        for (String key : List.of("select_clear", "select_copy", "select_paste", "no_fall_sneak", "water_walk", "no_water_push")) bind(key, -1);
        // Releases keys that a failed test left held, such as Shift or W, so they cannot leak into
        // the next test.
        InputConstants.HELD.clear();
        KeyMapping.releaseAll();
    }

    @Test
    void shiftMiddleClickPicksTheBlockWithItsDataInCreativeOnly() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        BlockPos chest = new BlockPos(0, 1, 3), repeater = new BlockPos(1, 1, 3);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        // Gives the chest's block entity a name, which the pick has to carry into the item's
        // BLOCK_ENTITY_DATA component.
        level.getBlockEntity(chest).data().putString("CustomName", "loot");
        level.setBlock(repeater, Blocks.REPEATER.defaultBlockState(), 3);
        // Stone in the hotbar slot gives the pick a held stack that it must replace.
        h.player.getInventory().setItem(0, new ItemStack(Blocks.STONE.asItem()));
        h.flush();

        h.lookAt(chest);
        h.click(0, 0, 2); // plain middle-click is left to vanilla
        assertTrue(h.player.getMainHandItem().is(Blocks.STONE.asItem()));
        // Shift is held across every middle click that follows, up to the release near the end of
        // the test.
        h.holdKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        h.click(0, 0, 2);
        ItemStack picked = h.player.getMainHandItem();
        assertTrue(picked.is(Blocks.CHEST.asItem()), "the picked stack replaces the held one");
        // The picked chest carries its block entity data, so the custom name comes through intact.
        assertEquals("loot", picked.get(DataComponents.BLOCK_ENTITY_DATA).tag().getString("CustomName").orElseThrow());
        // One tick syncs the server's inventory change to the client player.
        h.tick();
        assertTrue(h.mc.player.getMainHandItem().is(Blocks.CHEST.asItem()), "client inventory follows");

        h.lookAt(repeater);
        h.click(0, 0, 2);
        assertTrue(h.player.getMainHandItem().is(Blocks.REPEATER.asItem()));
        // A repeater has no block entity, so the picked stack has no data component.
        assertNull(h.player.getMainHandItem().get(DataComponents.BLOCK_ENTITY_DATA), "no block entity, no data");

        h.lookAt(new BlockPos(0, 20, 3)); // nothing targeted: nothing picked
        h.click(0, 0, 2);
        // Without instabuild the server refuses the pick. Together with the empty aim above, the
        // final assertion shows that neither case changed the held repeater.
        h.player.getAbilities().instabuild = false; // survival: the server refuses
        h.lookAt(chest);
        h.click(0, 0, 2);
        h.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertTrue(h.player.getMainHandItem().is(Blocks.REPEATER.asItem()));
    }

    @Test
    void selectModeAddsRemovesFloodsBoxesClearsAndOutlines() throws Exception {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // Three connected redstone wires at x = 0..2, y = 0, z = 3. The two stones on top are a
        // different block type, so a flood from a wire must leave them out.
        for (int x = 0; x < 3; x++) level.setBlock(new BlockPos(x, 0, 3), Blocks.REDSTONE_WIRE.defaultBlockState(), 3);
        BlockPos stone = new BlockPos(0, 1, 3), wire = new BlockPos(0, 0, 3);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(2, 1, 3), Blocks.STONE.defaultBlockState(), 3);
        h.flush();
        // K turns select mode on, and the HUD starts counting at 0 blocks.
        h.pressKey(GLFW.GLFW_KEY_K);
        assertEquals("Select mode: ON", overlay(h));
        assertTrue(h.frame.texts.contains("Select mode: 0 blocks"));

        // Clicks through the host's mouse path: the raw polling reads "released", so no corner, and
        // the game's own attack and use are cancelled, so the block stays and none is placed.
        h.player.getInventory().setItem(0, new ItemStack(Blocks.STONE.asItem()));
        h.lookAt(stone);
        h.click(0, 0, 0);
        h.tick();
        // In select mode the game's own attack is cancelled, so the stone is not broken.
        assertTrue(level.getBlockState(stone).is(Blocks.STONE));
        h.click(0, 0, 1);
        h.tick();
        // The raw right-click reads released, so it sets no first corner.
        assertNull(SelectModeClientState.pendingCuboidCorner);
        // The cell beside the aimed face stays air, which shows that the right-click did not place
        // the held stone.
        assertTrue(level.getBlockState(stone.relative(((BlockHitResult) h.mc.hitResult).getDirection())).isAir());

        click(h, stone, true, false, false);
        assertEquals(Set.of(stone), SelectModeClientState.snapshot());
        assertTrue(h.frame.texts.contains("Select mode: 1 blocks"));
        // A single selected block is drawn as one box outline in the selection colour, which is 24
        // vertices.
        assertEquals(24, lines(h, ClientSettings.selectionColor), "one box outline");
        click(h, stone, true, true, false);
        assertEquals(0, SelectModeClientState.size());

        // Ctrl floods the connected blocks of the same type only; Ctrl+Shift removes them.
        click(h, wire, true, false, true);
        assertEquals("Added 3 connected blocks", overlay(h));
        assertEquals(3, SelectModeClientState.size());
        assertEquals(72, lines(h, ClientSettings.selectionColor));
        click(h, wire, true, true, true);
        assertEquals("Removed 3 connected blocks", overlay(h));
        assertEquals(0, SelectModeClientState.size());

        // Right-click twice: a box between the corners, air skipped; Shift at the first corner removes.
        click(h, wire, false, false, false);
        assertEquals("First corner set; click the second corner", overlay(h));
        assertEquals(24, lines(h, ClientSettings.selectionCornerColor));
        // The box from (0,0,3) to (2,1,3) spans 3 × 2 × 1 = 6 cells. The air cell at (1,1,3) is
        // skipped, which leaves 3 wires and 2 stones, so 5 blocks are added.
        click(h, new BlockPos(2, 1, 3), false, false, false);
        assertEquals("Added 5 blocks (box of 6)", overlay(h));
        assertEquals(5, SelectModeClientState.size());
        // Shift on the first corner makes this box remove. From (0,1,3) to (2,1,3) it spans 3
        // cells, and the two stones in it are removed, leaving only the wires.
        click(h, stone, false, true, false);
        click(h, new BlockPos(2, 1, 3), false, false, false);
        assertEquals("Removed 2 blocks (box of 3)", overlay(h));
        assertEquals(Set.of(wire, new BlockPos(1, 0, 3), new BlockPos(2, 0, 3)), SelectModeClientState.snapshot());
        int max = ClientSettings.cuboidMaxVolume;
        // With the limit at 4, the 6-cell box is refused. The corner is dropped and the selection
        // stays at 3.
        ClientSettings.cuboidMaxVolume = 4;
        click(h, wire, false, false, false);
        click(h, new BlockPos(2, 1, 3), false, false, false);
        // The limit is restored before the assertions, so a failing assertion cannot leave the
        // lowered limit in place for later tests.
        ClientSettings.cuboidMaxVolume = max;
        assertEquals("Box too large: 6 blocks (limit 4)", overlay(h));
        assertNull(SelectModeClientState.pendingCuboidCorner);
        assertEquals(3, SelectModeClientState.size());

        // select_clear: drained while the mode is off, clears while it is on.
        bind("select_clear", GLFW.GLFW_KEY_F13);
        // The clear key pressed while the mode is off must be used up at once, not held over.
        // After K turns the mode back on, the selection is still 3.
        h.pressKey(GLFW.GLFW_KEY_K);
        h.pressKey(GLFW.GLFW_KEY_F13);
        h.pressKey(GLFW.GLFW_KEY_K);
        assertEquals(3, SelectModeClientState.size());
        h.pressKey(GLFW.GLFW_KEY_F13);
        assertEquals("Cleared 3 selected blocks", overlay(h));
        assertEquals(0, SelectModeClientState.size());
        assertEquals(0, lines(h, ClientSettings.selectionColor));
        h.pressKey(GLFW.GLFW_KEY_K);
        // With the mode off, the HUD draws no select-mode line at all.
        assertFalse(h.frame.texts.stream().anyMatch(t -> t.startsWith("Select mode:")));
        h.lookAt(stone);
        h.click(0, 0, 0);
        h.tick();
        assertTrue(level.getBlockState(stone).isAir(), "mode off: the click breaks");
        h.lookAt(wire);
        // The stone placed in slot 0 earlier is still held, so with the mode off this right-click
        // places it against the aimed face of the wire.
        h.click(0, 0, 1);
        h.tick();
        assertTrue(level.getBlockState(wire.relative(((BlockHitResult) h.mc.hitResult).getDirection())).is(Blocks.STONE), "and places");
    }

    @Test
    void floodStopsAtItsCap() throws Exception {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // 11 × 10 × 10 = 1100 connected stone cells, which is more than the flood's cap. Flag 2
        // sends each change to clients without neighbour updates.
        for (int x = 0; x < 11; x++) for (int y = -10; y < 0; y++) for (int z = 2; z < 12; z++) {
            level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 2);
        }
        h.flush();
        h.pressKey(GLFW.GLFW_KEY_K);
        click(h, new BlockPos(0, -1, 2), true, false, true);
        // The flood stops at 1024 blocks even though 1100 are connected.
        assertEquals("Added 1024 connected blocks", overlay(h));
    }

    @Test
    void grabNudgesRotatesAndCommitsOneUndoableMoveThatTheSelectionFollows() throws Exception {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        h.pressKey(GLFW.GLFW_KEY_K);
        // G with an empty selection only reports the problem; grab mode stays off.
        h.pressKey(GLFW.GLFW_KEY_G);
        assertTrue(strings(h.mc.player.overlayLog).contains("Nothing selected to grab"));
        assertFalse(SelectModeClientState.grabbing);
        // Turns select mode off, so that the K press inside circuit turns it back on.
        h.pressKey(GLFW.GLFW_KEY_K);
        circuit(h);

        h.lookAt(FLOOR); // anchor: the cell in front of the aimed (north) face, (-2,0,2)
        h.pressKey(GLFW.GLFW_KEY_G);
        assertTrue(SelectModeClientState.grabbing);
        h.pressKey(GLFW.GLFW_KEY_RIGHT); // facing south, right is west
        h.pressKey(GLFW.GLFW_KEY_R);
        assertEquals("Rotated 90 degrees", overlay(h));
        // The HUD shows the nudge offset, -1 on x, together with the block count and the rotation.
        assertTrue(h.frame.texts.contains("Grab at -1, 0, 0: 2 blocks, 90 degrees"));
        // One ghost box is drawn for each of the two blocks at its destination: 2 × 24 vertices.
        assertEquals(48, lines(h, ClientSettings.selectionGhostColor), "ghost outlines at the destinations");
        h.pressKey(GLFW.GLFW_KEY_ENTER);
        assertFalse(SelectModeClientState.grabbing);

        BlockPos a2 = new BlockPos(-4, 0, 4), b2 = new BlockPos(-4, 0, 5);
        // A commit moves the blocks instead of copying them, so both source cells are left as air.
        assertTrue(level.getBlockState(A).isAir() && level.getBlockState(B).isAir());
        assertTrue(level.getBlockState(a2).is(Blocks.STONE));
        // The repeater, placed facing north, arrives facing east after the quarter turn.
        assertEquals(Direction.EAST, level.getBlockState(b2).getValue(BlockStateProperties.HORIZONTAL_FACING), "rotated a quarter turn");
        assertTrue(h.mc.level.getBlockState(b2).is(Blocks.REPEATER));
        // After the commit the selection holds the destination cells, not the sources.
        assertEquals(Set.of(a2, b2), SelectModeClientState.snapshot(), "selection follows");

        h.pressKey(GLFW.GLFW_KEY_Z); // one undo restores the whole move
        assertTrue(level.getBlockState(A).is(Blocks.STONE));
        assertEquals(Direction.NORTH, level.getBlockState(B).getValue(BlockStateProperties.HORIZONTAL_FACING));
        assertTrue(level.getBlockState(a2).isAir() && level.getBlockState(b2).isAir());

        // Esc cancels; a commit with no offset sends nothing.
        SelectModeClientState.replace(List.of(A, B));
        h.pressKey(GLFW.GLFW_KEY_G);
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertEquals("Grab ended", overlay(h));
        // G then Enter with no nudge is a commit with a zero offset, and A stays where it is.
        h.pressKey(GLFW.GLFW_KEY_G);
        h.pressKey(GLFW.GLFW_KEY_ENTER);
        assertTrue(level.getBlockState(A).is(Blocks.STONE));

        // Refused by the server: a survival player too far away; nothing moves.
        h.player.getAbilities().instabuild = false;
        // Moves the survival player to z = 80.5, far from the blocks, so the server refuses with
        // out_of_reach. The selection stays on A and B.
        h.player.teleportTo(0.5, 0, 80.5);
        h.tick();
        h.pressKey(GLFW.GLFW_KEY_G);
        h.pressKey(GLFW.GLFW_KEY_UP);
        h.pressKey(GLFW.GLFW_KEY_ENTER);
        assertEquals("Move failed: out_of_reach", chat(h));
        assertTrue(level.getBlockState(A).is(Blocks.STONE));
        assertEquals(Set.of(A, B), SelectModeClientState.snapshot());

        // Refused: a block lifted above the build height; nothing moves.
        BlockPos top = new BlockPos(0, 319, 3);
        level.setBlock(top, Blocks.STONE.defaultBlockState(), 3);
        // Instabuild is turned back on so that reach cannot be the reason, and only the height
        // check can refuse this move.
        h.player.getAbilities().instabuild = true;
        SelectModeClientState.replace(List.of(A, top));
        h.pressKey(GLFW.GLFW_KEY_G);
        // SPACE nudges the grab upward, lifting the block at y = 319 one cell higher.
        h.pressKey(GLFW.GLFW_KEY_SPACE);
        h.pressKey(GLFW.GLFW_KEY_ENTER);
        assertEquals("Move failed: outside_build_height", chat(h));
        assertTrue(level.getBlockState(top).is(Blocks.STONE) && level.getBlockState(A).is(Blocks.STONE));
    }

    @Test
    void selectCopyAndPasteDuplicateAtTheAimedBlock() throws Exception {
        Host h = Host.start(world);
        // F14 copies and F15 pastes. reset unbinds both afterwards.
        bind("select_copy", GLFW.GLFW_KEY_F14);
        bind("select_paste", GLFW.GLFW_KEY_F15);
        // Each of the first three presses checks one precondition in turn: an empty clipboard for
        // paste, select mode off for copy, and an empty selection for copy.
        h.pressKey(GLFW.GLFW_KEY_F15);
        assertEquals("Nothing copied to paste", overlay(h));
        h.pressKey(GLFW.GLFW_KEY_F14);
        assertEquals("Turn on select mode to copy", overlay(h));
        h.pressKey(GLFW.GLFW_KEY_K);
        h.pressKey(GLFW.GLFW_KEY_F14);
        assertEquals("Nothing selected to copy", overlay(h));
        // Turns select mode off, so that circuit turns it back on and selects A and B.
        h.pressKey(GLFW.GLFW_KEY_K);
        ServerLevel level = circuit(h);
        h.pressKey(GLFW.GLFW_KEY_F14);
        assertEquals("Copied 2 blocks", overlay(h));

        h.lookAt(new BlockPos(0, 20, 3));
        // Paste needs a targeted block; aiming at empty air gives only a message.
        h.pressKey(GLFW.GLFW_KEY_F15);
        assertEquals("Look at a block to paste at", overlay(h));
        h.lookAt(FLOOR); // the copy's min corner lands on the aimed block itself
        h.pressKey(GLFW.GLFW_KEY_F15);
        // The copy's min corner A (0,0,3) lands on FLOOR (-2,0,3), an offset of -2 on x. So stone
        // goes to (-2,0,3) and the repeater to (-1,0,3), still facing north because paste does not
        // rotate.
        assertEquals("Pasted 2 blocks", chat(h));
        assertTrue(level.getBlockState(A).is(Blocks.STONE) && level.getBlockState(B).is(Blocks.REPEATER), "sources kept");
        assertTrue(level.getBlockState(FLOOR).is(Blocks.STONE));
        assertEquals(Direction.NORTH, level.getBlockState(new BlockPos(-1, 0, 3)).getValue(BlockStateProperties.HORIZONTAL_FACING));
        // Undo takes back only the pasted blocks; the sources A and B stay.
        h.pressKey(GLFW.GLFW_KEY_Z);
        assertTrue(level.getBlockState(new BlockPos(-1, 0, 3)).isAir());
        assertTrue(level.getBlockState(A).is(Blocks.STONE));

    }

    /** Walks forward (south) from the middle of (0,0,0) along a 3-block stone row; returns the end z. */
    private static double walk(Host h) {
        // A yaw of 0 faces south, the +z direction along the stone row.
        h.player.setYRot(0);
        // Starts on top of the first stone, at y = 1, in the middle of (0,0,0).
        h.player.teleportTo(0.5, 1, 0.5);
        h.tick();
        h.holdKey(GLFW.GLFW_KEY_W);
        h.tick(20);
        h.releaseKey(GLFW.GLFW_KEY_W);
        // Returns the client's z. The stone row covers z = 0 to 3, so an end z past 3 means the
        // player walked off the row.
        return h.mc.player.getZ();
    }

    @Test
    void noFallSneakKeepsTheLocalPlayerOnBlockEdges() {
        Host h = Host.start(world);
        // Stone at z = 0..2 puts the row's edge at z = 3.
        for (int z = 0; z < 3; z++) h.server.overworld().setBlock(new BlockPos(0, 0, z), Blocks.STONE.defaultBlockState(), 3);
        h.flush();
        assertEquals(4.5, walk(h), 1e-6, "walks off the edge");
        h.holdKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        // While sneaking, the player stops at z = 2.9 instead of walking on to 4.5.
        assertEquals(2.9, walk(h), 1e-6, "sneaking stops at the edge");
        h.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);

        bind("no_fall_sneak", GLFW.GLFW_KEY_F16);
        h.pressKey(GLFW.GLFW_KEY_F16);
        assertEquals("No-fall sneak: ON", overlay(h));
        assertEquals(2.9, walk(h), 1e-6);
        // With the toggle on, the player stops at the same point with Shift up, so it does not
        // count as sneaking.
        assertFalse(h.mc.player.isShiftKeyDown(), "without sneaking");
        // The server player stops at the same z as the client player.
        assertEquals(2.9, h.player.getZ(), 1e-6);
        h.pressKey(GLFW.GLFW_KEY_F16);
        assertEquals("No-fall sneak: OFF", overlay(h));
        assertEquals(4.5, walk(h), 1e-6);
    }

    @Test
    void waterWalkHoldsThePlayerOnTheSurface() {
        Host h = Host.start(world);
        BlockState water = Blocks.WATER.defaultBlockState();
        // A row of water source blocks at y = 0, z = 0..3.
        for (int z = 0; z < 4; z++) h.server.overworld().setBlock(new BlockPos(0, 0, z), water, 3);
        h.flush();
        h.player.teleportTo(0.5, 0.5, 0.5);
        h.tick();
        // With the toggle off, one tick at y = 0.5 inside the water leaves the client player where
        // it was.
        assertEquals(0.5, h.mc.player.getY(), 1e-6, "off: nothing holds the player");

        bind("water_walk", GLFW.GLFW_KEY_F17);
        h.pressKey(GLFW.GLFW_KEY_F17);
        assertEquals("Water walk: ON", overlay(h));
        // The surface height is the water source's own fluid height inside its block, which is the
        // y the player snaps to.
        float surface = water.getFluidState().getOwnHeight();
        assertEquals(surface, h.mc.player.getY(), 1e-6);
        assertTrue(h.mc.player.onGround());
        h.holdKey(GLFW.GLFW_KEY_W);
        h.tick(10);
        h.releaseKey(GLFW.GLFW_KEY_W);
        // The player reaches z = 2.5 over the water in 10 ticks without sinking.
        assertEquals(2.5, h.mc.player.getZ(), 1e-6, "walks across the water");
        assertEquals(surface, h.player.getY(), 1e-6, "on the surface, also on the server");

        // Deep in the water, or sneaking: no snap.
        h.player.teleportTo(0.5, 0.1, 0.5);
        h.tick();
        assertEquals(0.1, h.mc.player.getY(), 1e-6);
        // Holding Shift turns the snap off even at the depth where it worked before.
        h.holdKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        h.player.teleportTo(0.5, 0.5, 0.5);
        h.tick();
        assertEquals(0.5, h.mc.player.getY(), 1e-6);
        h.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        // In a column two deep the lower block's top is no surface: no snap there.
        h.server.overworld().setBlock(new BlockPos(0, 1, 0), water, 3);
        h.tick();
        assertEquals(0.5, h.mc.player.getY(), 1e-6);

        h.pressKey(GLFW.GLFW_KEY_F17);
        assertEquals("Water walk: OFF", overlay(h));
    }

    @Test
    void noWaterPushExemptsOnlyTheLocalPlayer() {
        Host h = Host.start(world);
        // By default the client player is pushed by fluids.
        assertTrue(h.mc.player.isPushedByFluid());
        bind("no_water_push", GLFW.GLFW_KEY_F18);
        h.pressKey(GLFW.GLFW_KEY_F18);
        assertEquals("No water push: ON", overlay(h));
        assertFalse(h.mc.player.isPushedByFluid());
        // h.player is the server's player object, which still reports being pushed. Only the
        // client's local player is exempt.
        assertTrue(h.player.isPushedByFluid(), "other entities are still pushed");
        h.pressKey(GLFW.GLFW_KEY_F18);
        assertEquals("No water push: OFF", overlay(h));
        assertTrue(h.mc.player.isPushedByFluid());
    }
}
