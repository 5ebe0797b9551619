/*
 * Exercises the region features end to end by starting a Host on a temporary world and acting
 * through its player inputs, then checking the server-side RegionLabelStore and RegionLockStore,
 * the client stores, and the rendered frame texts and vertices. Regions are built either through
 * the labeler, the corner keys and the editor screen, or directly through the HostActions region
 * helper. Key bindings made for a test are set back to unbound in a finally block, so a binding is
 * not left for the next test. Overlay, chat and HUD strings are compared exactly, so any change to
 * those messages must be mirrored here.
 */
package com.garletro.redstoneinspector;

import static com.garletro.redstoneinspector.HostActions.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garletro.redstoneinspector.client.ColorPickerWidget;
import com.garletro.redstoneinspector.client.RegionCornerHotkey;
import com.garletro.redstoneinspector.client.RegionLabelClientStore;
import com.garletro.redstoneinspector.client.RegionLabelEditScreen;
import com.garletro.redstoneinspector.client.RegionLockClientStore;
import com.garletro.redstoneinspector.client.RegionsClientState;
import com.garletro.redstoneinspector.client.RegionsListScreen;
import com.garletro.redstoneinspector.network.RegionLabelSyncPayload;
import com.garletro.redstoneinspector.network.RegionLockSetPayload;
import com.garletro.redstoneinspector.store.RegionData;
import com.garletro.redstoneinspector.store.RegionLabelStore;
import com.garletro.redstoneinspector.store.RegionLockStore;
import com.mojang.authlib.GameProfile;

import java.awt.Color;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** Region jobs R1-R5, driven through the host as a player would. */
class RegionJobsTest {
    /**
     * JUnit fills this with a fresh temporary directory, and every test passes it to Host.start.
     */
    @TempDir Path world;

    /** A new region, as the server stored it. */
    private static RegionData region(Host h, String name, AABB box) {
        // HostActions.region returns the new region's id; it is looked up in the overworld's
        // RegionLabelStore, and orElseThrow fails the test if the server did not store it.
        return RegionLabelStore.get(h.server.overworld()).get(HostActions.region(h, name, box)).orElseThrow();
    }

    /**
     * Corners come either from the held labeler (attack sets A, use sets B, sneak plus attack
     * clears both) or from the corner hotkeys, and the editor opens only once both corners exist.
     */
    @Test
    void labelerAndCornerKeysSetCornersAndOpenTheEditor() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // The box runs from the lower corner to the upper corner plus one on each axis: x 1..3, y
        // 0..2, z 1..3. That is the "2 x 2 x 2 (8 blocks)" checked in the editor later.
        BlockPos a = new BlockPos(1, 0, 1), b = new BlockPos(2, 1, 2);
        level.setBlock(a, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(b, Blocks.STONE.defaultBlockState(), 3);
        h.player.getInventory().setItem(0, new ItemStack(RedstoneInspectorRegistry.REGION_LABELER_ITEM));
        // A tick is needed before the frame holds the panel drawn for the newly held labeler.
        h.tick();
        assertTrue(h.frame.texts.containsAll(List.of("Region Labeler", "A: not set", "B: not set")));

        // Using the labeler sets corner B even while A is unset, but the editor stays closed until
        // A also exists.
        h.useItemOn(b, Direction.UP);
        h.tick();
        assertEquals("Corner B set at 2, 1, 2", overlay(h));
        assertTrue(h.frame.texts.contains("B: 2, 1, 2"), h.frame.texts.toString());
        assertNull(h.mc.screen, "no editor without corner A");
        h.lookAt(a);
        // Shift is held across a tick before the attack so that the sneak state is in place; sneak
        // plus attack clears both corners instead of setting A.
        h.holdKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        h.tick();
        h.attackBlock(a);
        h.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        h.tick();
        assertEquals("Region selection cleared", overlay(h));
        assertTrue(h.frame.texts.containsAll(List.of("A: not set", "B: not set")));

        h.attackBlock(a);
        h.tick();
        assertEquals("Corner A set at 1, 0, 1", overlay(h));
        assertFalse(level.getBlockState(a).isAir(), "the labeler does not break the block");
        assertTrue(h.frame.texts.contains("A: 1, 0, 1"), "corner A stays on the held labeler");
        h.lookAt(b);
        h.render();
        // With A set and the crosshair on b, the next render draws a pending box reaching the
        // looked-at block; the test finds it only by the vertex colour 0xCCFFD080.
        assertTrue(h.mc.levelRenderer.lastFrame.vertices.stream().anyMatch(v -> v.argb == 0xCCFFD080), "pending box to the crosshair");

        // With both corners set, use opens the edit screen at once, without waiting for a tick.
        h.useItemOn(b, Direction.UP);
        assertInstanceOf(RegionLabelEditScreen.class, h.mc.screen);
        h.render();
        assertTrue(h.frame.texts.contains("2 x 2 x 2 (8 blocks)"), h.frame.texts.toString());
        // Cancel closes the editor and the server store stays empty, so nothing was saved.
        click(h, "Cancel");
        assertNull(h.mc.screen);
        assertTrue(RegionLabelStore.get(level).entries().isEmpty());

        // Corner keys on the crosshair block, with the labeler put away.
        h.player.getInventory().setItem(0, ItemStack.EMPTY);
        // With the labeler put away, corners can only come from these two bindings; the finally
        // block returns both to GLFW_KEY_UNKNOWN whatever fails.
        bind("region_corner_a", GLFW.GLFW_KEY_F7);
        bind("region_corner_b", GLFW.GLFW_KEY_F8);
        try {
            // Corner B with no pending A is refused with an overlay message and is not stored.
            h.pressKey(GLFW.GLFW_KEY_F8);
            assertEquals("Set corner A first", overlay(h));
            // The crosshair aimed at 0, 40, 0 hits no block here, so corner A is refused and stays
            // null.
            h.lookAt(new BlockPos(0, 40, 0));
            h.pressKey(GLFW.GLFW_KEY_F7);
            assertEquals("Look at a block to set corner A", overlay(h));
            assertNull(RegionCornerHotkey.pendingCornerA());
            h.lookAt(b);
            h.pressKey(GLFW.GLFW_KEY_F7);
            // The A hotkey may use the block the labeler earlier used for B; the corners are put
            // in order later, not by which key set them.
            assertEquals("Corner A set at 2, 1, 2", overlay(h));
            assertTrue(h.frame.texts.contains("A: 2, 1, 2"), "panel shown for a pending corner");
            h.lookAt(a);
            h.pressKey(GLFW.GLFW_KEY_F8);
            assertInstanceOf(RegionLabelEditScreen.class, h.mc.screen);
            // Opening the editor consumes the pending corner A.
            assertNull(RegionCornerHotkey.pendingCornerA());
            h.render();
            // A = 2, 1, 2 and B = 1, 0, 1 are put into min/max order, and the upper end gets one
            // added on each axis, giving (1, 0, 1) → (3, 2, 3).
            assertTrue(h.frame.texts.contains("(1, 0, 1) → (3, 2, 3)"), h.frame.texts.toString());
            h.pressKey(GLFW.GLFW_KEY_ESCAPE);
            assertNull(h.mc.screen);
        } finally {
            bind("region_corner_a", GLFW.GLFW_KEY_UNKNOWN);
            bind("region_corner_b", GLFW.GLFW_KEY_UNKNOWN);
        }
    }

    /**
     * Two regions are saved through the editor. The test checks that only a non-blank name enables
     * Save, that the server numbers the regions 1 then 2, that the picked colour is stored, and
     * that each numbered region reaches the client store and a second player.
     */
    @Test
    void editorSavesOnlyNamedRegionsWhichTheServerNumbersForEveryPlayer() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // A second ServerPlayer joins only so that its sentPayloads can show the server
        // broadcasting each saved region.
        ServerPlayer other = new ServerPlayer(h.server, level, new GameProfile(UUID.randomUUID(), "Other"));
        h.server.placeNewPlayer(other);
        // The corners a = 1, 0, 1 and b = 2, 1, 1 give the box x 1..3, y 0..2, z 1..2, which is
        // the AABB asserted below.
        BlockPos a = new BlockPos(1, 0, 1), b = new BlockPos(2, 1, 1);
        level.setBlock(a, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(b, Blocks.STONE.defaultBlockState(), 3);
        h.player.getInventory().setItem(0, new ItemStack(RedstoneInspectorRegistry.REGION_LABELER_ITEM));
        h.tick();

        String[] names = {"Clock", "Door"};
        for (int i = 0; i < names.length; i++) {
            // Each pass selects both corners again, because saving leaves corner B unset.
            h.lookAt(a);
            h.attackBlock(a);
            h.useItemOn(b, Direction.UP);
            AbstractWidget save = widget(h, "Save");
            // Whitespace alone still counts as blank, so clicking the disabled Save leaves the
            // editor open.
            assertFalse(save.active, "blank name keeps Save disabled");
            h.type("  ");
            assertFalse(save.active);
            click(h, save);
            assertInstanceOf(RegionLabelEditScreen.class, h.mc.screen);
            h.type(names[i]);
            assertTrue(save.active);
            AbstractWidget picker = h.mc.screen.children().stream().filter(w -> w instanceof ColorPickerWidget).findFirst().orElseThrow();
            // The click lands 17 × 3 + 5 = 56 pixels right of and 20 × 2 + 5 = 45 pixels below the
            // picker's origin. The assertion below expects that spot to give hue 0.3, saturation
            // 0.85 and brightness 1 − 2 × 0.22 = 0.56, made opaque with alpha 0xFF.
            h.click(picker.getX() + 17 * 3 + 5, picker.getY() + 20 * 2 + 5, 0);
            click(h, save);
            assertNull(h.mc.screen);
            h.tick();
            assertTrue(h.frame.texts.contains("B: not set"), "the server keeps no corner to sync back");

            String name = names[i];
            RegionData stored = RegionLabelStore.get(level).entries().values().stream()
                .filter(r -> r.name().equals(name)).findFirst().orElseThrow();
            // Short ids count up from 1 on a fresh world: Clock gets 1 and Door gets 2. Both
            // regions share the same box, so only the name tells them apart.
            assertEquals(i + 1, stored.shortId());
            assertEquals(new AABB(1, 0, 1, 3, 2, 2).toString(), stored.bbox().toString());
            assertEquals(0xFF000000 | (Color.HSBtoRGB(0.3f, 0.85f, 1.0f - 2 * 0.22f) & 0xFFFFFF), stored.colorArgb());
            // The client store holds the same number the server assigned.
            assertEquals(i + 1, RegionLabelClientStore.get(stored.id()).orElseThrow().shortId());
            assertTrue(other.sentPayloads.stream().anyMatch(p -> p instanceof RegionLabelSyncPayload s
                && s.data().filter(d -> d.name().equals(name) && d.shortId() == stored.shortId()).isPresent()),
                "the other player gets the numbered region");
        }
        h.stop();
    }

    @Test
    void regionsListSortsByHeaderAndRenamesDeletesTeleports() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // L opens the region list only while goggles are worn; without them it shows an overlay
        // message and no screen.
        h.pressKey(GLFW.GLFW_KEY_L);
        assertNull(h.mc.screen);
        assertEquals("Wear Flux Goggles to use regions", overlay(h));
        wearGoggles(h);
        // beta lies near the start and Alpha at 20..24, so distance order and name order disagree,
        // and each header click changes the row order visibly.
        RegionData near = region(h, "beta", new AABB(2, 0, 2, 4, 2, 4));
        region(h, "Alpha", new AABB(20, 0, 20, 24, 4, 24));

        h.pressKey(GLFW.GLFW_KEY_L);
        assertInstanceOf(RegionsListScreen.class, h.mc.screen);
        int w = h.mc.screen.width;
        h.render();
        assertTrue(h.frame.texts.indexOf("beta") < h.frame.texts.indexOf("Alpha"), "nearest first");
        // The test expects the Name header at w / 2 − 140 and the Distance header at w / 2 + 104,
        // both at y 25; if the header layout moves, these coordinates must change.
        h.click(w / 2 - 140, 25, 0);
        h.render();
        assertTrue(h.frame.texts.indexOf("Alpha") < h.frame.texts.indexOf("beta"), "Name header sorts by name");
        h.click(w / 2 + 104, 25, 0);
        h.render();
        assertTrue(h.frame.texts.indexOf("beta") < h.frame.texts.indexOf("Alpha"), "Distance header sorts by distance");

        // Rename the first row: expand it, Rename opens the editor with its values.
        h.click(w / 2, 40, 0);
        click(h, "Rename");
        assertInstanceOf(RegionLabelEditScreen.class, h.mc.screen);
        // Four backspaces erase the four letters of "beta" before the new name is typed.
        for (int i = 0; i < 4; i++) h.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        h.type("gamma");
        click(h, "Save");
        RegionData renamed = RegionLabelStore.get(level).get(near.id()).orElseThrow();
        assertEquals("gamma", renamed.name());
        // Renaming keeps the id and the short id; only the name changes.
        assertEquals(near.shortId(), renamed.shortId());
        assertEquals(near.colorArgb(), renamed.colorArgb(), "the picker starts on the region's colour");
        assertEquals("gamma", RegionLabelClientStore.get(near.id()).orElseThrow().name());

        // Delete needs a second click within 3 s.
        h.pressKey(GLFW.GLFW_KEY_L);
        // The first Delete click only turns the button into "Sure?"; the region leaves the server
        // and client stores only on the second click.
        h.click(w / 2, 40, 0);
        click(h, "Delete");
        assertTrue(RegionLabelStore.get(level).get(near.id()).isPresent());
        click(h, "Sure?");
        assertTrue(RegionLabelStore.get(level).get(near.id()).isEmpty());
        assertTrue(RegionLabelClientStore.get(near.id()).isEmpty());
        h.render();
        assertFalse(h.frame.texts.contains("gamma"), "the open list drops the deleted row");
        // beta was created first and held short id 1, with Alpha on 2. Once beta is gone, the next
        // new region gets 1 again rather than 3.
        assertEquals(1, region(h, "delta", new AABB(40, 0, 40, 41, 1, 41)).shortId(), "a freed number is given again");

        // Teleport: creative only, to just above the top face.
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        h.pressKey(GLFW.GLFW_KEY_L);
        // After the delete the rows are Alpha and delta; Alpha at 20..24 is nearer than delta at
        // 40..41, so Alpha is the first row.
        h.click(w / 2, 40, 0);
        click(h, "Teleport");
        assertNull(h.mc.screen);
        // Teleport puts the player at the box's horizontal centre, (20 + 24) / 2 = 22 on x and on
        // z, and at the top y of 4 plus 1, which is 5.
        assertEquals(22.0, h.player.getX(), 1e-9);
        assertEquals(5.0, h.player.getY(), 1e-9);
        assertEquals(22.0, h.player.getZ(), 1e-9);
        // With instabuild cleared, the reopened list shows Teleport as inactive.
        h.player.getAbilities().instabuild = false;
        h.tick();
        h.pressKey(GLFW.GLFW_KEY_L);
        h.click(w / 2, 40, 0);
        assertFalse(widget(h, "Teleport").active);
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
    }

    /**
     * Boxes and names drawn in the world, and the HUD plate, appear only with goggles worn and the
     * view enabled; R toggles the view.
     */
    @Test
    void regionViewDrawsBoxesAndNamesAndTheHudPlate() {
        Host h = Host.start(world);
        // Home spans the player's start and Far lies at x 8..10, so only Home gets the plate for
        // the region the player stands in.
        RegionData home = region(h, "Home", new AABB(-2, 0, -2, 3, 3, 3));
        region(h, "Far", new AABB(8, 0, 0, 10, 2, 2));
        // displayEnabled stays true because the R press without goggles is ignored, and nothing is
        // drawn because drawing also needs goggles.
        h.pressKey(GLFW.GLFW_KEY_R);
        assertTrue(RegionsClientState.displayEnabled, "R without goggles does nothing");
        assertEquals(0, h.mc.levelRenderer.lastFrame.count(RenderTypes.lines()));
        assertFalse(h.frame.texts.contains("Home"));

        wearGoggles(h);
        MultiBufferSource.BufferSource f = h.mc.levelRenderer.lastFrame;
        // 48 line vertices: two regions × 12 edges × 2 vertices per edge.
        assertEquals(48, f.count(RenderTypes.lines()), "12 edges for each of the two regions");
        // Only the low 24 bits are compared, so alpha may differ; both regions come from the same
        // helper and are expected to share Home's colour.
        assertTrue(f.vertices.stream().filter(v -> v.type.equals(RenderTypes.lines())).allMatch(v -> (v.argb & 0xFFFFFF) == (home.colorArgb() & 0xFFFFFF)));
        assertTrue(f.texts.containsAll(List.of("Home", "Far")));
        // A name reads left to right: it runs toward the camera's right, not mirrored.
        Vector3f[] ends = f.textEnds.get(f.texts.indexOf("Far"));
        Vector3f right = h.mc.gameRenderer.getMainCamera().rotation().transform(new Vector3f(1, 0, 0));
        // A positive dot product with the camera's right vector means the text advances to the
        // viewer's right; a mirrored label would give a negative value.
        assertTrue(new Vector3f(ends[1]).sub(ends[0]).dot(right) > 0);
        assertTrue(h.frame.texts.contains("Home"), "plate of the region the player stands in");
        assertFalse(h.frame.texts.contains("Far"));

        // With goggles on, this R press turns the view off and removes both the boxes and the
        // plate; the next press turns it back on.
        h.pressKey(GLFW.GLFW_KEY_R);
        assertEquals("Region view: OFF", overlay(h));
        assertEquals(0, h.mc.levelRenderer.lastFrame.count(RenderTypes.lines()));
        assertFalse(h.frame.texts.contains("Home"));
        h.pressKey(GLFW.GLFW_KEY_R);
        assertEquals("Region view: ON", overlay(h));
        assertTrue(RegionsClientState.displayEnabled);
    }

    @Test
    void locksNeedAnOpAndStopOthersBreakingAndPlacingInside() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // vault covers x 1..4, y 0..3 and z 0..3, so inside at 2, 0, 1 is within it and outside at
        // −2, 0, 1 is not.
        RegionData r = region(h, "vault", new AABB(1, 0, 0, 4, 3, 3));
        BlockPos inside = new BlockPos(2, 0, 1), outside = new BlockPos(-2, 0, 1);
        level.setBlock(inside, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(outside, Blocks.STONE.defaultBlockState(), 3);
        bind("region_locks_open", GLFW.GLFW_KEY_F9);
        try {
            // Lock records the clicking player as owner on the server, and the client store marks
            // the region as locked.
            h.pressKey(GLFW.GLFW_KEY_F9);
            click(h, "Lock");
            assertEquals(h.player.getUUID(), RegionLockStore.get(level).ownerOf(r.id()).orElseThrow());
            assertTrue(RegionLockClientStore.isLocked(r.id()));
            h.render();
            assertTrue(h.frame.texts.contains("[LOCKED] vault"));
            click(h, "Unlock");
            // Unlock is clicked on the same open screen, so the Lock button must have relabelled
            // itself without the screen being reopened.
            assertFalse(RegionLockStore.get(level).isLocked(r.id()), "the open screen's button follows the lock");
            click(h, "Lock");
            h.pressKey(GLFW.GLFW_KEY_ESCAPE);

            // A non-op cannot unlock.
            h.player.permissionLevel = 0;
            h.tick();
            h.pressKey(GLFW.GLFW_KEY_F9);
            click(h, "Unlock");
            // The refusal arrives as chat, and the server lock stays in place.
            assertEquals("Only operators can lock or unlock regions", chat(h));
            assertTrue(RegionLockStore.get(level).isLocked(r.id()));
            h.pressKey(GLFW.GLFW_KEY_ESCAPE);

            // The owner may still build; once another op holds the lock, this non-op may not.
            h.lookAt(inside);
            // The lock still names this player as owner, so breaking inside succeeds even without
            // op.
            h.attackBlock(inside);
            assertTrue(level.getBlockState(inside).isAir(), "owner breaks inside");
            level.setBlock(inside, Blocks.STONE.defaultBlockState(), 3);
            // A new player with permission level 4 sends the lock payload straight to the server,
            // without any screen.
            ServerPlayer op = new ServerPlayer(h.server, level, new GameProfile(UUID.randomUUID(), "Op"));
            op.permissionLevel = 4;
            h.server.placeNewPlayer(op);
            ServerPlayNetworking.receive(h.server, op, new RegionLockSetPayload(r.id(), true));
            h.flush();
            h.attackBlock(inside);
            assertFalse(level.getBlockState(inside).isAir());
            assertEquals("This region is locked", chat(h));
            h.player.getInventory().setItem(0, new ItemStack(Blocks.STONE.asItem()));
            h.tick();
            // Placing is refused on the server, and the block the client predicted at
            // inside.above() is reverted as well.
            h.useItemOn(inside, Direction.UP);
            assertTrue(level.getBlockState(inside.above()).isAir(), "no placing inside");
            assertTrue(h.mc.level.getBlockState(inside.above()).isAir(), "the client's guess is undone");
            h.useItemOn(outside, Direction.UP);
            assertFalse(level.getBlockState(outside.above()).isAir(), "outside is free");
            h.lookAt(outside);
            h.attackBlock(outside);
            assertTrue(level.getBlockState(outside).isAir());
            // Back at level 4, the same player breaks inside even though Op now holds the lock.
            h.player.permissionLevel = 4;
            h.attackBlock(inside);
            assertTrue(level.getBlockState(inside).isAir(), "an op passes every lock");
        } finally {
            bind("region_locks_open", GLFW.GLFW_KEY_UNKNOWN);
        }
    }
}
