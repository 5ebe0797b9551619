/*
 * Drives the mod's vision features end to end through a Host that runs a server and a client
 * together. Each test builds a three-block row in front of the player, then presses keys, scrolls
 * and clicks hub widgets as a player would. It then checks the client statics, the server state,
 * overlay messages, drawn vertex counts and which blocks are meshed. All tests share the field h
 * and the static client state, so reset must stop the host and restore those statics after every
 * test. The helpers wearGoggles, row, widget, clickCentre, sendRegion and region come from
 * HostActions.
 */
package com.garletro.redstoneinspector;

import static com.garletro.redstoneinspector.HostActions.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garletro.redstoneinspector.client.BlockFilterClientState;
import com.garletro.redstoneinspector.client.BlockFilterScreen;
import com.garletro.redstoneinspector.client.BlockFlashClientState;
import com.garletro.redstoneinspector.client.ClientSettings;
import com.garletro.redstoneinspector.client.FluxGogglesClientState;
import com.garletro.redstoneinspector.client.GlobalGhostClientState;
import com.garletro.redstoneinspector.client.LinkedNetworkClientState;
import com.garletro.redstoneinspector.client.RedstoneInspectorHubScreen;
import com.garletro.redstoneinspector.client.helmet.FluxHelmetModel;
import com.garletro.redstoneinspector.network.BlockChangeFlashPayload;
import com.garletro.redstoneinspector.redstone.LinkedNetworkMode;
import com.garletro.redstoneinspector.xray.XrayClientState;
import com.garletro.redstoneinspector.xray.XrayMode;
import com.garletro.redstoneinspector.xray.XrayServerState;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.phys.AABB;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** Vision jobs (X-ray, ghosts, filter, flashes, linked network, goggles), driven through the host as a player would. */
class VisionJobsTest {
    /**
     * JUnit gives each test a fresh directory; restarting inside one test with the same directory
     * is what lets saved settings, the filter file and regions carry over to the second session.
     */
    @TempDir Path world;
    /**
     * Set by start, or directly in the helmet test; reset stops it only when a test got that far.
     */
    private Host h;

    /**
     * The row at y 1 runs east from x 3 to x 5, so from the player at x 0.5 the block A is first
     * in line, then B, then C.
     */
    private static final BlockPos A = new BlockPos(3, 1, 0), B = new BlockPos(4, 1, 0), C = new BlockPos(5, 1, 0);

    /** Player at (0.5, 0, 0.5) looking east along a row of three blocks at eye height. */
    private Host start(BlockState a, BlockState b, BlockState c) {
        // Blocks are placed with flags 3 before the player is moved, and one tick runs before
        // aiming at C, so every test starts facing the whole row.
        h = Host.start(world);
        ServerLevel level = h.server.overworld();
        level.setBlock(A, a, 3);
        level.setBlock(B, b, 3);
        level.setBlock(C, c, 3);
        h.player.setPos(0.5, 0, 0.5);
        h.tick();
        h.lookAt(C);
        return h;
    }

    /**
     * Gives "" when no overlay message has been shown yet, so a comparison never fails on an empty
     * log index.
     */
    private String lastOverlay() {
        var log = h.mc.player.overlayLog;
        return log.isEmpty() ? "" : log.get(log.size() - 1).getString();
    }

    /**
     * The key is held only around the single scroll, so the wheel is read as that modifier plus
     * wheel; the tick afterwards lets the result show in state and in the frame.
     */
    private void wheel(int key, double amount) {
        h.holdKey(key);
        h.scroll(amount);
        h.releaseKey(key);
        h.tick();
    }

    /**
     * These statics outlive the host, so without this a later test would start with X-ray or
     * global ghost still on, or with regions not kept.
     */
    @AfterEach
    void reset() {
        if (h != null) h.stop();
        XrayClientState.reset();
        GlobalGhostClientState.enabled = false;
        GlobalGhostClientState.keepRegions = true;
    }

    /**
     * Shift+wheel up moves one block deeper per step. From depth 0 with target A, two steps give
     * depth 2 with target C and A and B peeled; peeled blocks are dropped from the mesh and the
     * target stays meshed.
     */
    @Test
    void xrayLinePeelsInFrontOfTargetWithHudOutlinesMeshesAndServerState() {
        BlockState stone = Blocks.STONE.defaultBlockState();
        start(stone, stone, stone);
        // Without goggles the X key is refused with a message and X-ray stays off.
        h.pressKey(GLFW.GLFW_KEY_X);
        assertFalse(XrayClientState.active);
        assertEquals("Wear Flux Goggles to use X-ray", lastOverlay());

        wearGoggles(h);
        h.pressKey(GLFW.GLFW_KEY_X);
        assertTrue(XrayClientState.active);
        assertEquals(A, XrayClientState.currentTarget.getBlockPos());
        wheel(GLFW.GLFW_KEY_LEFT_SHIFT, 1);
        wheel(GLFW.GLFW_KEY_LEFT_SHIFT, 1);
        assertEquals(C, XrayClientState.currentTarget.getBlockPos());
        assertEquals(Set.of(A, B), XrayClientState.peeledPositions);
        assertTrue(h.frame.texts.contains("X-ray depth 2: block.minecraft.stone"), h.frame.texts.toString());
        // two peeled blocks outlined (12 edges), the target dashed (4 dashes an edge) on top and through walls
        assertEquals(2 * 24 + 96, h.mc.levelRenderer.lastFrame.count(RenderTypes.lines()));
        // Counts are vertices: 12 edges × 2 ends gives 24 for each peeled block, and 12 edges × 4
        // dashes × 2 ends gives 96 for the target, which appears in both render types.
        assertEquals(96, h.mc.levelRenderer.lastFrame.count(RenderTypes.secondaryBlockOutline()));
        assertFalse(h.mc.levelRenderer.isMeshed(A));
        assertFalse(h.mc.levelRenderer.isMeshed(B));
        assertTrue(h.mc.levelRenderer.isMeshed(C));
        XrayServerState.State s = XrayServerState.get(h.player);
        assertTrue(s.active());
        assertEquals(2, s.depth());

        // Taking the goggles off turns X-ray off within two ticks on both client and server, with
        // a message, and A is meshed again.
        h.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        h.tick(2);
        assertFalse(XrayClientState.active);
        assertEquals("X-ray off: Flux Goggles removed", lastOverlay());
        assertFalse(XrayServerState.get(h.player).active());
        assertTrue(h.mc.levelRenderer.isMeshed(A));
    }

    /**
     * Radius mode peels every block in range except redstone ones, so lever B stays and becomes
     * the target while A and C are peeled.
     */
    @Test
    void radiusModeKeepsRedstoneBlocksOnClientAndServerAndWheelSetsRadiusAndThicknessKeptOnRejoin() {
        BlockState stone = Blocks.STONE.defaultBlockState();
        start(stone, Blocks.LEVER.defaultBlockState(), stone);
        wearGoggles(h);
        // Pressing M while X-ray is off leaves the mode at line; only with X-ray on does it switch
        // to radius.
        h.pressKey(GLFW.GLFW_KEY_M);
        assertEquals(XrayMode.LINE, XrayClientState.mode);
        h.pressKey(GLFW.GLFW_KEY_X);
        h.pressKey(GLFW.GLFW_KEY_M);
        assertEquals("X-ray mode: radius", lastOverlay());
        assertEquals(Set.of(A, C), XrayClientState.peeledPositions);
        assertEquals(B, XrayClientState.currentTarget.getBlockPos());
        // Four steps down bring the radius to 1, which takes C out of the peel; the server's
        // record follows with radius mode and radius 1.
        for (int i = 0; i < 4; i++) wheel(GLFW.GLFW_KEY_LEFT_SHIFT, -1);
        assertEquals(1, XrayClientState.radius);
        assertEquals(Set.of(A), XrayClientState.peeledPositions);
        assertTrue(h.frame.texts.contains("X-ray radius 1: 1 blocks peeled"), h.frame.texts.toString());
        assertEquals(new XrayServerState.State(true, 0, XrayMode.RADIUS, 1, false), XrayServerState.get(h.player));
        // Selected slot 0 shows the shift+wheel steps did not also move the hotbar selection.
        assertEquals(0, h.mc.player.getInventory().getSelectedSlot());

        // server interact target in radius mode is the kept lever, not the stone behind it
        h.pressKey(GLFW.GLFW_KEY_N);
        // The click lands on stone A, but with interaction on, the server acts on the kept lever B
        // and powers it.
        h.useItemOn(A, Direction.WEST);
        assertTrue(h.server.overworld().getBlockState(B).getValue(LeverBlock.POWERED));

        // Each control+wheel step changes the outline thickness by 0.5, up and back.
        float thickness = ClientSettings.xrayOutlineThickness;
        wheel(GLFW.GLFW_KEY_LEFT_CONTROL, 1);
        assertEquals(thickness + 0.5f, ClientSettings.xrayOutlineThickness);
        wheel(GLFW.GLFW_KEY_LEFT_CONTROL, -1);
        assertEquals(thickness, ClientSettings.xrayOutlineThickness);
        // With X-ray off, a plain scroll of -1 moves the hotbar selection from slot 0 to 1 again.
        h.pressKey(GLFW.GLFW_KEY_X);
        h.scroll(-1);
        assertEquals(1, h.mc.player.getInventory().getSelectedSlot());

        // leaving the world and joining again keeps the saved mode and radius
        h.stop();
        start(stone, stone, stone);
        assertEquals(XrayMode.RADIUS, XrayClientState.mode);
        assertEquals(1, XrayClientState.radius);
    }

    /**
     * Ghost mode can only be toggled with X-ray on. Each ghost block adds 24 translucent vertices,
     * so one peeled block gives 24 and two give 48; turning ghost off drops the count to 0.
     */
    @Test
    void ghostModeDrawsPeeledBlocksTranslucentOnlyWhileXrayIsOn() {
        BlockState stone = Blocks.STONE.defaultBlockState();
        start(stone, stone, stone);
        wearGoggles(h);
        h.pressKey(GLFW.GLFW_KEY_G);
        assertFalse(XrayClientState.ghostMode);
        h.pressKey(GLFW.GLFW_KEY_X);
        wheel(GLFW.GLFW_KEY_LEFT_SHIFT, 1);
        assertEquals(0, h.mc.levelRenderer.lastFrame.count(Sheets.translucentBlockSheet()));
        h.pressKey(GLFW.GLFW_KEY_G);
        assertEquals("X-ray ghost: ON", lastOverlay());
        assertEquals(24, h.mc.levelRenderer.lastFrame.count(Sheets.translucentBlockSheet()));
        assertTrue(h.frame.texts.contains("X-ray depth 1: block.minecraft.stone (ghost)"), h.frame.texts.toString());
        wheel(GLFW.GLFW_KEY_LEFT_SHIFT, 1);
        assertEquals(48, h.mc.levelRenderer.lastFrame.count(Sheets.translucentBlockSheet()));
        h.pressKey(GLFW.GLFW_KEY_G);
        assertEquals("X-ray ghost: OFF", lastOverlay());
        assertEquals(0, h.mc.levelRenderer.lastFrame.count(Sheets.translucentBlockSheet()));
    }

    /**
     * With X-ray at depth 1, A is peeled and lever B is the target. A click on A acts on A until N
     * turns interaction on. After that, using A powers the lever and attacking A breaks the lever
     * while A stays stone.
     */
    @Test
    void interactThroughPeelUsesAndBreaksTheTargetBehindThePeel() {
        BlockState stone = Blocks.STONE.defaultBlockState();
        start(stone, Blocks.LEVER.defaultBlockState(), stone);
        ServerLevel level = h.server.overworld();
        wearGoggles(h);
        // N is refused until X-ray is on, and interaction stays off.
        h.pressKey(GLFW.GLFW_KEY_N);
        assertEquals("Turn on X-ray first", lastOverlay());
        assertFalse(XrayClientState.interactThroughPeel);
        h.pressKey(GLFW.GLFW_KEY_X);
        wheel(GLFW.GLFW_KEY_LEFT_SHIFT, 1);
        h.useItemOn(A, Direction.WEST);
        assertFalse(level.getBlockState(B).getValue(LeverBlock.POWERED));

        h.pressKey(GLFW.GLFW_KEY_N);
        assertEquals("X-ray interaction: ON", lastOverlay());
        // The toggle reaches the server state before the next use, which is what makes the
        // redirected click work.
        assertTrue(XrayServerState.get(h.player).interactThroughPeel());
        h.useItemOn(A, Direction.WEST);
        assertTrue(level.getBlockState(B).getValue(LeverBlock.POWERED));
        h.attackBlock(A);
        assertTrue(level.getBlockState(B).isAir());
        assertEquals(stone, level.getBlockState(A));
        // standing still, the target and the peel follow the broken block at once
        h.tick();
        assertEquals(C, XrayClientState.currentTarget.getBlockPos());
        assertEquals(Set.of(A), XrayClientState.peeledPositions);

        // X-ray off: the click acts on the block itself again
        h.pressKey(GLFW.GLFW_KEY_X);
        assertFalse(XrayServerState.get(h.player).active());
        h.attackBlock(A);
        assertTrue(level.getBlockState(A).isAir());
    }

    /**
     * Region "out" covers exactly the cell of C. Global ghost then peels A and B but keeps C,
     * giving 2 × 24 translucent vertices. O makes region blocks peeled too, so C joins the set;
     * pressing O again restores keeping. Region "mid" covers B, which then leaves the peel.
     */
    @Test
    void globalGhostPeelsEveryBlockAroundAndKeepsRegionsUntilOToggles() {
        BlockState stone = Blocks.STONE.defaultBlockState();
        start(stone, stone, stone);
        sendRegion("out", new AABB(5, 1, 0, 6, 2, 1));
        h.tick();
        h.pressKey(GLFW.GLFW_KEY_I);
        assertEquals("Global ghost: ON", lastOverlay());
        assertEquals(Set.of(A, B), XrayClientState.peeledPositions);
        assertFalse(h.mc.levelRenderer.isMeshed(A));
        assertTrue(h.mc.levelRenderer.isMeshed(C));
        assertEquals(48, h.mc.levelRenderer.lastFrame.count(Sheets.translucentBlockSheet()));
        h.pressKey(GLFW.GLFW_KEY_O);
        assertEquals("Global ghost: blocks inside regions are peeled", lastOverlay());
        assertEquals(Set.of(A, B, C), XrayClientState.peeledPositions);
        assertFalse(h.mc.levelRenderer.isMeshed(C));
        h.pressKey(GLFW.GLFW_KEY_O);
        // a region saved while standing still is kept at once
        region(h, "mid", new AABB(4, 1, 0, 5, 2, 1));
        h.tick();
        assertEquals(Set.of(A), XrayClientState.peeledPositions);
        // Turning global ghost off empties the peel and meshes A again.
        h.pressKey(GLFW.GLFW_KEY_I);
        assertEquals("Global ghost: OFF", lastOverlay());
        assertTrue(XrayClientState.peeledPositions.isEmpty());
        assertTrue(h.mc.levelRenderer.isMeshed(A));
    }

    /** The hub toggle (the 44-wide button) of the row labelled {@code label}; opens the hub if needed. */
    private AbstractWidget hubToggle(String label) {
        // J is pressed only when the hub is not already the screen, so several toggles can be
        // clicked in a row; orElseThrow fails the test when the row has no 44-wide widget.
        if (!(h.mc.screen instanceof RedstoneInspectorHubScreen)) h.pressKey(GLFW.GLFW_KEY_J);
        return row(h, label).stream().filter(w -> w.getWidth() == 44).findFirst().orElseThrow();
    }

    private void click(AbstractWidget w) {
        // The tick after the click lets the toggle's effect reach state and the next frame.
        clickCentre(h, w);
        h.tick();
    }

    /** What a new game starts with: the filter's statics as a fresh JVM has them. */
    private static void freshFilterState() throws ReflectiveOperationException {
        // Set fields are cleared; of the others, hiddenRegionBoxes gets an empty list and the
        // remaining flags get false. This runs before each session and in finally, so a restart
        // reads the saved file rather than the statics and no later test inherits the filter.
        for (String name : List.of("hiddenBlocks", "hiddenRegionIds", "active", "loaded", "hiddenRegionBoxes")) {
            Field f = BlockFilterClientState.class.getDeclaredField(name);
            f.setAccessible(true);
            if (f.get(null) instanceof Set<?> set) set.clear();
            else f.set(null, name.equals("hiddenRegionBoxes") ? List.of() : (Object) false);
        }
    }

    /**
     * The misspelt "stnoe" is not added and stays in the input box; "stone" is added, and the two
     * OFF buttons are clicked. Stone A and C are then unmeshed and lamp B is meshed. After the
     * restart C holds a lamp, which is not a hidden type, so its staying unmeshed shows the hidden
     * region "hide" was restored with the stone entry. The hub toggle turns the filter off while
     * the saved file keeps the list.
     */
    @Test
    void blockFilterHidesTypesIsSavedAndInForceAfterRestartAndHubToggleKeepsTheLists() throws Exception {
        BlockState stone = Blocks.STONE.defaultBlockState(), lamp = Blocks.REDSTONE_LAMP.defaultBlockState();
        try {
            freshFilterState();
            start(stone, lamp, stone);
            sendRegion("hide", new AABB(5, 1, 0, 6, 2, 1));
            h.tick();
            h.pressKey(GLFW.GLFW_KEY_P);
            assertInstanceOf(BlockFilterScreen.class, h.mc.screen);
            EditBox input = (EditBox) h.mc.screen.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
            click(input);
            h.type("stnoe");
            click(widget(h, "Add"));
            assertTrue(BlockFilterClientState.hiddenBlocks().isEmpty());
            input = (EditBox) h.mc.screen.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
            assertEquals("stnoe", input.getValue());
            input.setValue("");
            click(input);
            h.type("stone");
            click(widget(h, "Add"));
            click(widget(h, "OFF"));
            click(widget(h, "Filter: OFF"));
            assertTrue(h.frame.texts.contains("minecraft:stone"), h.frame.texts.toString());
            assertFalse(h.mc.levelRenderer.isMeshed(A));
            assertTrue(h.mc.levelRenderer.isMeshed(B));
            assertFalse(h.mc.levelRenderer.isMeshed(C));
            h.pressKey(GLFW.GLFW_KEY_ESCAPE);
            h.stop();

            freshFilterState();
            start(stone, lamp, lamp);
            assertTrue(BlockFilterClientState.isActive());
            assertFalse(h.mc.levelRenderer.isMeshed(A));
            assertTrue(h.mc.levelRenderer.isMeshed(B));
            assertFalse(h.mc.levelRenderer.isMeshed(C));
            click(hubToggle("Block filter"));
            assertFalse(BlockFilterClientState.isActive());
            assertTrue(h.mc.levelRenderer.isMeshed(A));
            // The filter is saved as JSON under config in the world directory.
            String saved = Files.readString(world.resolve("config/redstone_inspector_filter.json"));
            assertTrue(saved.contains("minecraft:stone"), saved);
        } finally {
            freshFilterState();
        }
    }

    /**
     * Of three changes, only B gets a flash payload. The block at x 40 lies outside the nearby
     * range, and setting C to the stone it already holds is no change. Turning the flash off in
     * the hub stops both payloads and drawing, and it is turned back on at the end.
     */
    @Test
    void serverBlockChangesFlashForOptedInPlayersNearby() {
        BlockState stone = Blocks.STONE.defaultBlockState();
        start(stone, stone, stone);
        ServerLevel level = h.server.overworld();
        h.player.sentPayloads.clear();
        level.setBlock(B, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        level.setBlock(new BlockPos(40, 1, 0), stone, 3);
        level.setBlock(C, stone, 3);
        h.tick();
        assertEquals(List.of(new BlockChangeFlashPayload(B)), h.player.sentPayloads.stream().filter(p -> p instanceof BlockChangeFlashPayload).toList());
        assertTrue(h.mc.levelRenderer.lastFrame.count(RenderTypes.debugFilledBox()) >= 24);

        click(hubToggle("Block flash"));
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        h.player.sentPayloads.clear();
        level.setBlock(A, Blocks.AIR.defaultBlockState(), 3);
        h.tick();
        assertTrue(h.player.sentPayloads.stream().noneMatch(p -> p instanceof BlockChangeFlashPayload));
        assertEquals(0, h.mc.levelRenderer.lastFrame.count(RenderTypes.debugFilledBox()));
        click(hubToggle("Block flash"));
        assertTrue(BlockFlashClientState.isEnabled());
    }

    /**
     * Counts line vertices of exactly this colour in the last frame, so outlines of differing
     * colour can be told apart.
     */
    private long lines(int argb) {
        return h.mc.levelRenderer.lastFrame.vertices.stream().filter(v -> v.type.equals(RenderTypes.lines()) && v.argb == argb).count();
    }

    /**
     * The seed is the lamp C, with powered dust at A. The first trace takes A, B and C: 24
     * vertices in one colour for the dust block and 48 in the other for the two other blocks.
     * Logic mode narrows the walk to A; with dust decay on, 24 vertices remain in the second
     * colour.
     */
    @Test
    void linkedNetworkWalksOnTheServerInBothModesWithDustDecayColours() {
        start(Blocks.REDSTONE_WIRE.defaultBlockState().setValue(RedStoneWireBlock.POWER, 9), Blocks.STONE.defaultBlockState(),
            Blocks.REDSTONE_LAMP.defaultBlockState());
        h.lookAt(new BlockPos(-5, 1, 0));
        // Looking west at empty space gives no seed, so the trace is refused.
        h.pressKey(GLFW.GLFW_KEY_PERIOD);
        assertEquals("Look at a block to trace its network", lastOverlay());
        h.lookAt(C);
        h.pressKey(GLFW.GLFW_KEY_PERIOD);
        assertEquals(Set.of(A, B, C), LinkedNetworkClientState.positions);
        assertEquals(Map.of(A, 9), LinkedNetworkClientState.dustPower);
        assertEquals(24, lines(0xFFB93030));
        assertEquals(48, lines(0xFF40D8FF));

        click(hubToggle("Network mode"));
        assertEquals(LinkedNetworkMode.LOGIC, LinkedNetworkClientState.walkMode);
        assertEquals(Set.of(A), LinkedNetworkClientState.positions);
        click(hubToggle("Dust decay"));
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(24, lines(0xFF40D8FF));
        // With a trace present, the same key clears it; after that, dust decay is refused with a
        // message.
        h.pressKey(GLFW.GLFW_KEY_PERIOD);
        assertEquals("Linked network cleared", lastOverlay());
        click(hubToggle("Dust decay"));
        assertEquals("Dust decay shows only on a linked network trace", lastOverlay());
        click(hubToggle("Network mode"));
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);

        // a seed that is no redstone shows nothing
        h.server.overworld().setBlock(A, Blocks.STONE.defaultBlockState(), 3);
        h.tick();
        h.lookAt(A);
        h.pressKey(GLFW.GLFW_KEY_PERIOD);
        assertTrue(LinkedNetworkClientState.positions.isEmpty());
        assertEquals(0, h.mc.levelRenderer.lastFrame.count(RenderTypes.lines()));
        // reset does not touch this state, so the test clears it itself.
        LinkedNetworkClientState.clear();
    }

    private int particlesOver16Ticks() {
        // Counts particles added over 16 ticks, which is two of the 8-tick spawn rounds.
        int before = h.mc.level.particleCount;
        h.tick(16);
        return h.mc.level.particleCount - before;
    }

    /**
     * A powered lever at A gives no particles without goggles. With goggles it gives 14, that is 7
     * blocks × 2 rounds. An unpowered lever gives none. The hub toggle is flipped back at the end.
     */
    @Test
    void fluxParticlesRiseFromPoweredBlocksOnlyWithGogglesOn() {
        BlockState stone = Blocks.STONE.defaultBlockState();
        start(Blocks.LEVER.defaultBlockState().setValue(LeverBlock.POWERED, true), stone, stone);
        click(hubToggle("Flux particles"));
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(FluxGogglesClientState.particlesEnabled);
        assertEquals(0, particlesOver16Ticks());
        wearGoggles(h);
        // the lever and its six neighbours, once every 8 ticks
        assertEquals(14, particlesOver16Ticks());
        h.server.overworld().setBlock(A, Blocks.LEVER.defaultBlockState(), 3);
        assertEquals(0, particlesOver16Ticks());
        click(hubToggle("Flux particles"));
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(FluxGogglesClientState.particlesEnabled);
    }

    private List<SubmitNodeCollector.Submitted> helmetSubmits() {
        h.render();
        return h.mc.levelRenderer.lastSubmits.submitted.stream().filter(m -> m.model() instanceof FluxHelmetModel).toList();
    }

    /**
     * Built without start, so no row exists. A signal labeler in the head slot draws no extras.
     * Using the goggles from slot 0 equips them, and then exactly one helmet submit is drawn with
     * the extras texture in the armor cutout type.
     */
    @Test
    void goggleExtrasLayerDrawsOverAPlayerWearingTheGogglesOnly() {
        h = Host.start(world);
        assertTrue(helmetSubmits().isEmpty());
        h.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(RedstoneInspectorRegistry.SIGNAL_LABELER_ITEM));
        h.tick();
        assertTrue(helmetSubmits().isEmpty());
        h.player.getInventory().setItem(0, new ItemStack(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM));
        h.useItem();
        h.tick();
        assertTrue(h.player.getItemBySlot(EquipmentSlot.HEAD).is(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM));
        List<SubmitNodeCollector.Submitted> drawn = helmetSubmits();
        assertEquals(1, drawn.size());
        Identifier texture = Identifier.fromNamespaceAndPath("redstone_inspector", "textures/entity/equipment/helmet/flux_helmet_extras.png");
        assertEquals(texture, drawn.get(0).texture());
        assertEquals(RenderTypes.armorCutoutNoCull(texture), drawn.get(0).renderType());
        // -1 sets every ARGB channel to its maximum.
        assertEquals(-1, drawn.get(0).color());
    }
}
