/*
 * Tests the hub and its screens, the bookmark list, the welcome message and the HUD overlays by
 * pressing keys and clicking widgets like a player. It checks the results in the rendered frame's
 * texts and ops, the client logs, the static stores and the files in the world directory. Stores
 * and client flags are static, so tests clear what they rely on before or after use.
 */
package com.garletro.redstoneinspector;

import static com.garletro.redstoneinspector.HostActions.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garletro.redstoneinspector.client.BookmarkStore;
import com.garletro.redstoneinspector.client.ClientPrefsStore;
import com.garletro.redstoneinspector.client.RegionLabelClientStore;
import com.garletro.redstoneinspector.client.SignalLabelClientStore;
import com.garletro.redstoneinspector.client.TickFreezeHotkey;
import com.garletro.redstoneinspector.store.LabelData;
import com.garletro.redstoneinspector.store.RegionData;
import com.garletro.redstoneinspector.store.RegionLabelStore;
import com.garletro.redstoneinspector.xray.XrayClientState;
import com.garletro.redstoneinspector.xray.XrayServerState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** Screen and HUD jobs U7-U12, driven through the host as a player would. */
class HudJobsTest {
    @TempDir Path world;

    /** Clicks the n-th widget of the open screen whose label is the given text. */
    private static void click(Host h, String label, int n) {
        // Rendering after the click brings the screen's new widgets and texts into the frame
        // before the next lookup.
        clickCentre(h, widgets(h, label).get(n));
        h.render();
    }

    @Test
    void bookmarksAddRenameDeleteAndGo() throws Exception {
        Host h = Host.start(world);
        // Removes bookmarks left by earlier tests, because the store is static.
        BookmarkStore.all().forEach(b -> BookmarkStore.delete(b.id()));
        h.pressKey(GLFW.GLFW_KEY_APOSTROPHE);
        click(h, "Add here", 0);
        h.mc.setScreen(null);
        h.mc.player.setPos(10.7, 5, -3.2);
        h.mc.player.setYRot(90);
        h.pressKey(GLFW.GLFW_KEY_APOSTROPHE);
        click(h, "Add here", 0);
        // A new bookmark is named after its floored position: x 10.7 gives 10 and z -3.2 gives -4,
        // and the player at the origin gives "0 0 0".
        assertEquals(List.of("0 0 0", "10 5 -4"), BookmarkStore.all().stream().map(BookmarkStore.Bookmark::name).toList());
        // The listing line rounds instead: 10.7 shows as 11 and -3.2 as -3.
        assertTrue(h.frame.texts.contains("overworld  11 5 -3"), h.frame.texts.toString());

        // Rename trims the name; Cancel keeps the old one.
        click(h, "Rename", 0);
        // The rename text field is the first child of the screen that opens.
        AbstractWidget field = h.mc.screen.children().get(0);
        h.click(field.getX() + 5, field.getY() + 5, 0);
        h.pressKey(GLFW.GLFW_KEY_END);
        // Five backspaces from the end delete the 5 characters of "0 0 0". The padded name typed
        // next is then stored trimmed as "Spawn".
        for (int i = 0; i < 5; i++) h.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        h.type("  Spawn  ");
        click(h, "Confirm", 0);
        click(h, "Rename", 1);
        h.type("x");
        click(h, "Cancel", 0);
        assertEquals(List.of("Spawn", "10 5 -4"), BookmarkStore.all().stream().map(BookmarkStore.Bookmark::name).toList());

        // Delete needs a second click on the same row; a click on another row only moves the prompt.
        click(h, "Delete", 1);
        click(h, "Delete", 0);
        assertEquals(2, BookmarkStore.all().size());
        click(h, "Confirm", 0);
        assertEquals(List.of("10 5 -4"), BookmarkStore.all().stream().map(BookmarkStore.Bookmark::name).toList());
        // The change is written to the bookmarks file under config in the world directory.
        assertTrue(Files.readString(world.resolve("config/redstone_inspector_bookmarks.json")).contains("10 5 -4"));
        assertFalse(Files.readString(world.resolve("config/redstone_inspector_bookmarks.json")).contains("Spawn"));

        // Go teleports the player there with the stored facing.
        h.mc.player.setPos(-20, 3, 7);
        h.mc.player.setYRot(0);
        h.tick();
        click(h, "Go", 0);
        assertNull(h.mc.screen);
        // Go closes the screen and teleports to the exact stored coordinates with yaw 90, and chat
        // shows them to two decimals.
        assertEquals(10.7, h.player.getX(), 1e-9);
        assertEquals(-3.2, h.player.getZ(), 1e-9);
        assertEquals(90f, h.player.getYRot());
        assertEquals("Teleported Player to 10.70, 5.00, -3.20", chat(h));

        // A file that cannot be read at the next game start is kept as .bak before an add rewrites it.
        Path file = world.resolve("config/redstone_inspector_bookmarks.json");
        // The file is valid JSON but holds a bare number where an entry should be. freshStore
        // makes the store read it again at the next use.
        String unreadable = "{\"bookmarks\": [{\"name\": \"Base\"}, 7]}";
        Files.writeString(file, unreadable);
        freshStore(BookmarkStore.class, "BOOKMARKS");
        h.pressKey(GLFW.GLFW_KEY_APOSTROPHE);
        click(h, "Add here", 0);
        assertEquals("Base", BookmarkStore.all().get(0).name());
        // The .bak copy holds the unreadable text byte for byte, and "Base" still comes back as
        // the first bookmark.
        assertEquals(unreadable, Files.readString(file.resolveSibling("redstone_inspector_bookmarks.json.bak")));
        BookmarkStore.all().forEach(b -> BookmarkStore.delete(b.id()));
    }

    @Test
    void welcomeShownOnceOnTheFirstJoin() {
        // Clears the static preference so this start counts as the first join.
        ClientPrefsStore.welcomeShown = false;
        Host h = Host.start(world);
        // The first join sends exactly one chat line and an action-bar hint.
        assertEquals(List.of("[Redstone Inspector] Redstone Inspector is ready. Press J to open the hub."), strings(h.mc.player.chatLog));
        assertEquals("Press J for the Redstone Inspector hub", overlay(h));
        h.tick();
        h.stop();
        h = Host.start(world);
        // The second start in the same world sends nothing at all.
        assertTrue(h.mc.player.chatLog.isEmpty());
        assertTrue(h.mc.player.overlayLog.isEmpty());
    }

    @Test
    void tickFreezeFromTheHubFreezesAndUnfreezesTheServer() {
        Host h = Host.start(world);
        assertFalse(TickFreezeHotkey.frozen);
        ServerLevel level = h.server.overworld();
        h.pressKey(GLFW.GLFW_KEY_J);
        click(h, "Player", 0);
        // Within the Player tab, the Tick freeze row's toggle is its 44 px wide widget. The click
        // point is its centre, offset 22 across and 10 down.
        AbstractWidget toggle = row(h, "Tick freeze").stream().filter(w -> w.getWidth() == 44).findFirst().orElseThrow();
        int x = toggle.getX() + 22, y = toggle.getY() + 10;
        assertEquals("OFF", toggle.getMessage().getString());
        h.click(x, y, 0);
        assertTrue(h.server.frozen);
        assertEquals("The game is frozen", chat(h));
        assertEquals("Ticks frozen", overlay(h));
        long time = level.getGameTime();
        h.tick(5);
        // Game time stays the same over 5 ticks while the server is frozen.
        assertEquals(time, level.getGameTime());
        h.render();
        // After a render, the widget under the same point reads ON, so the button label follows
        // the freeze state.
        assertTrue(h.mc.screen.children().stream().anyMatch(w -> w.isMouseOver(x, y) && w.getMessage().getString().equals("ON")));

        h.click(x, y, 0);
        assertFalse(h.server.frozen);
        assertFalse(TickFreezeHotkey.frozen);
        assertEquals("The game is running normally", chat(h));
        h.tick(5);
        // After unfreezing, 5 ticks advance game time by exactly 5.
        assertEquals(time + 5, level.getGameTime());
    }

    @Test
    void coordinatesHudShowsPositionFacingLightAndSpawnHint() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        BlockPos target = new BlockPos(0, -1, 3);
        // Flag 3 is Block.UPDATE_ALL, as in the other tests.
        level.setBlock(target, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(target.above(), Blocks.REDSTONE_TORCH.defaultBlockState(), 3);
        h.tick();
        h.lookAt(target);
        h.pressKey(GLFW.GLFW_KEY_SEMICOLON);
        assertEquals("Coordinates HUD: ON", overlay(h));
        // A torch (light 7) on the spot above still lets mobs spawn there.
        assertEquals(List.of("P 0 0 0  S  L15 (b4 s15)", "T 0 -1 3  N  L6 (b6 s0) *spawn"), h.frame.texts);

        // A lit lamp next to that spot (light 14 there) stops the hint; negative coordinates round down.
        level.setBlock(target.above(), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(new BlockPos(2, 0, 3), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        level.setBlock(new BlockPos(1, 0, 3), Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        // Position -1.5, 1.5 floors to block -2, 1, and yaw 90 shows as W in the player line.
        h.mc.player.setPos(-1.5, 0, 1.5);
        h.tick();
        h.lookAt(target);
        h.mc.player.setYRot(90);
        h.render();
        // Without the hint the target line still ends in a space where "*spawn" would go.
        assertEquals(List.of("P -2 0 1  W  L15 (b10 s15)", "T 0 -1 3  U  L15 (b13 s15) "), h.frame.texts);

        // Looking at nothing leaves only the player line; the key turns the HUD off again.
        h.mc.player.setXRot(-90);
        h.tick();
        assertEquals(List.of("P -2 0 1  W  L15 (b10 s15)"), h.frame.texts);
        h.pressKey(GLFW.GLFW_KEY_SEMICOLON);
        assertEquals("Coordinates HUD: OFF", overlay(h));
        // When the HUD is off, no text is drawn at all.
        assertTrue(h.frame.texts.isEmpty());
    }

    @Test
    void activeModesPanelListsTheModesThatAreOn() {
        Host h = Host.start(world);
        // With no modes on, the panel draws nothing.
        assertTrue(h.frame.texts.isEmpty(), h.frame.texts.toString());
        h.pressKey(GLFW.GLFW_KEY_U);
        h.pressKey(GLFW.GLFW_KEY_C);
        // Fixed order, whatever order the modes were turned on in.
        assertEquals(List.of("Replace mode", "Long reach"), h.frame.texts);
        h.pressKey(GLFW.GLFW_KEY_C);
        assertEquals(List.of("Long reach"), h.frame.texts);
        h.pressKey(GLFW.GLFW_KEY_U);
        assertTrue(h.frame.texts.isEmpty());
        // Once the last mode is off, no draw ops of any kind are left, not even a background.
        assertTrue(h.frame.ops.isEmpty(), h.frame.ops.toString());
    }

    @Test
    void joinSyncsStoresAndLeavingClearsClientState() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        BlockPos pos = new BlockPos(3, 0, 3);
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        // The label and the region are created on the server, so the client can only get them
        // through the join sync.
        RedstoneInspectorApi.setLabel(level, pos, LabelData.ofText("clock"));
        UUID regionId = UUID.randomUUID();
        RegionLabelStore.get(level).add(new RegionData(regionId, new AABB(0, 0, 0, 8, 4, 8), "farm", 0xFF00FF00, "Player", 0L));
        // X turns the x-ray on both sides once the goggles are worn.
        wearGoggles(h);
        h.pressKey(GLFW.GLFW_KEY_X);
        assertTrue(XrayClientState.active);
        assertTrue(XrayServerState.get(h.player).active());

        // Leaving turns the x-ray off on both sides and empties the client's label and region
        // stores.
        h.stop();
        assertFalse(XrayClientState.active);
        assertFalse(XrayServerState.get(h.player).active());
        assertTrue(SignalLabelClientStore.snapshot().isEmpty());
        assertTrue(RegionLabelClientStore.all().isEmpty());

        // Rejoining fills the client stores again from the server, but the x-ray stays off.
        h = Host.start(world);
        assertEquals("clock", SignalLabelClientStore.get(pos).orElseThrow().text());
        assertEquals("farm", RegionLabelClientStore.get(regionId).orElseThrow().name());
        assertFalse(XrayClientState.active);
    }
}
