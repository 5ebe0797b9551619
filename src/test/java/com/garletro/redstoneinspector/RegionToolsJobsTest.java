/*
 * Drives the region tools (the stats HUD, budget templates, the A/B probe, and the replay recorder
 * with its scrubber) through a Host on a temporary world. Each test checks the server stores, the
 * client state classes, and the rendered HUD lines and vertices. Regions come from the HostActions
 * region helper, whose result is used as the region's UUID. Each test binds the keys it needs and,
 * in a finally block, resets them along with any static client state it touched, because statics
 * outlive a single host.
 */
package com.garletro.redstoneinspector;

import static com.garletro.redstoneinspector.HostActions.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garletro.redstoneinspector.client.BudgetTemplateEditScreen;
import com.garletro.redstoneinspector.client.BudgetTemplatesScreen;
import com.garletro.redstoneinspector.client.RegionStatsClientState;
import com.garletro.redstoneinspector.client.ReplayClientStore;
import com.garletro.redstoneinspector.client.ReplayScrubClientState;
import com.garletro.redstoneinspector.store.BudgetTemplate;
import com.garletro.redstoneinspector.store.BudgetTemplateStore;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** Region tool jobs R6-R9, driven through the host as a player would. */
class RegionToolsJobsTest {
    /**
     * JUnit fills this with a fresh temporary directory for each test, which is passed to
     * Host.start.
     */
    @TempDir Path world;

    /**
     * Renders a frame before returning, so the texts reflect the latest tick or key press; the
     * result is the same list object as h.frame.texts, which later lines also read directly.
     */
    private static List<String> hud(Host h) {
        h.render();
        return h.frame.texts;
    }

    @Test
    void regionStatsHudScansTheSmallestRegionAroundThePlayerAndHidesOutside() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // The player begins inside both big (−5..5) and small (x and z −2..2, y −1..3), and the
        // smaller region wins. huge is 41 × 41 × 41 = 68,921 blocks.
        region(h, "big", new AABB(-5, -5, -5, 5, 5, 5));
        region(h, "small", new AABB(-2, -1, -2, 2, 3, 2));
        region(h, "huge", new AABB(100, 0, 100, 141, 41, 141));
        // Three blocks lie inside small, and a fourth, the lever at 4, 4, 4, lies only in big, so
        // the two regions report different counts.
        level.setBlock(new BlockPos(1, 0, 1), Blocks.REDSTONE_WIRE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(1, 1, 1), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(-1, 0, 1), Blocks.LEVER.defaultBlockState(), 3);
        level.setBlock(new BlockPos(4, 4, 4), Blocks.LEVER.defaultBlockState(), 3);
        bind("region_stats_toggle", GLFW.GLFW_KEY_F10);
        try {
            h.pressKey(GLFW.GLFW_KEY_F10);
            assertEquals("Region stats: ON", overlay(h));
            // Each HUD read waits 40 ticks after a move or toggle, here and below, so that fresh
            // stats have arrived.
            h.tick(40);
            List<String> small = hud(h);
            // small is 4 × 4 × 4 = 64 blocks and holds 3 placed blocks: 3 / 64 = 4.69%, shown as
            // 4.7%.
            assertEquals(List.of("[Stats] small", "dims  4 × 4 × 4  (64 vol)", "blocks 3 (4.7% fill)", "components:"), small.subList(0, 4));
            // The component list has one line each for the lever and the redstone wire, matched
            // case-insensitively.
            assertEquals(2, small.stream().filter(t -> t.toLowerCase().matches(".*(lever|redstone)  1")).count(), small.toString());

            // At 3, 3, 3 the player has left small, whose x reaches only 2, but is still in big:
            // 10 × 10 × 10 = 1000 blocks holding 4, which is 0.4%, and both levers.
            h.player.teleportTo(3, 3, 3);
            h.tick(40);
            assertTrue(hud(h).containsAll(List.of("[Stats] big", "dims  10 × 10 × 10  (1000 vol)", "blocks 4 (0.4% fill)")), h.frame.texts.toString());
            assertTrue(h.frame.texts.stream().anyMatch(t -> t.toLowerCase().matches(".*lever  2")), h.frame.texts.toString());
            h.player.teleportTo(120, 1, 120);
            h.tick(40);
            // huge is reported by name but is not scanned.
            assertTrue(hud(h).containsAll(List.of("[Stats] huge", "(too large to scan)")), h.frame.texts.toString());
            // x 40 lies outside all three regions.
            h.player.teleportTo(40, 1, 0);
            h.tick(40);
            assertTrue(hud(h).stream().noneMatch(t -> t.startsWith("[Stats]")), "outside every region the HUD hides");

            // The hub toggle flips the same state and unsubscribes on the server.
            h.player.teleportTo(0, 0, 0);
            h.tick(40);
            assertTrue(hud(h).contains("[Stats] small"));
            // J opens the hub. The loop scrolls up to 60 times until a widget carrying the key's
            // translated label appears, and the toggle is the child right after that label.
            h.pressKey(GLFW.GLFW_KEY_J);
            String keyLabel = key("region_stats_toggle").getTranslatedKeyMessage().getString();
            for (int i = 0; i < 60 && widgets(h, keyLabel).isEmpty(); i++) h.scroll(-1);
            List<AbstractWidget> all = h.mc.screen.children();
            AbstractWidget toggle = all.get(all.indexOf(widgets(h, keyLabel).get(0)) + 1);
            assertEquals("ON", toggle.getMessage().getString());
            click(h, toggle);
            assertFalse(RegionStatsClientState.enabled);
            // Turning stats off from the hub also removes the player from the server's
            // regionStatsSubscribers.
            assertFalse(RedstoneInspectorNetworking.regionStatsSubscribers.contains(h.player.getUUID()));
            h.pressKey(GLFW.GLFW_KEY_ESCAPE);
            h.tick(40);
            assertTrue(hud(h).stream().noneMatch(t -> t.startsWith("[Stats]")));
        } finally {
            // enabled is static client state, so it is reset here whatever the assertions did.
            RegionStatsClientState.enabled = false;
            bind("region_stats_toggle", GLFW.GLFW_KEY_UNKNOWN);
        }
    }

    @Test
    void budgetTemplatesAreWrittenAttachedTalliedAndEnforced() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // farm spans −5..5 on every axis and contains the player, so both Attach and the budget
        // HUD apply to it.
        UUID farm = region(h, "farm", new AABB(-5, -5, -5, 5, 5, 5));
        bind("budget_templates_open", GLFW.GLFW_KEY_F9);
        try {
            h.pressKey(GLFW.GLFW_KEY_F9);
            assertTrue(hud(h).contains("No budget templates yet."));
            click(h, "New template");
            assertInstanceOf(BudgetTemplateEditScreen.class, h.mc.screen);
            // Child 0 is the name field and child 1 is the item-lines field.
            click(h, h.mc.screen.children().get(0));
            h.type("Lamps");
            click(h, h.mc.screen.children().get(1));
            // "redstone_lamp 2" gains the minecraft namespace. "minecraft:lever x" has a
            // non-numeric count and "stone" has no count, so both are dropped, leaving 2 items and
            // 2 dropped lines.
            for (String line : List.of("redstone_lamp 2", "minecraft:lever x", "stone", "minecraft:lever 1")) {
                h.type(line);
                h.pressKey(GLFW.GLFW_KEY_ENTER);
            }
            assertTrue(hud(h).contains("2 items, 2 lines dropped"), h.frame.texts.toString());
            click(h, "Hard limit: OFF");
            click(h, "Confirm");
            BudgetTemplate t = BudgetTemplateStore.get(level).templates().values().iterator().next();
            assertEquals("Lamps", t.name());
            assertTrue(t.hardLimit());
            // Items keep the order in which their lines were typed.
            assertEquals(List.of(Identifier.parse("minecraft:redstone_lamp"), Identifier.parse("minecraft:lever")), List.copyOf(t.items().keySet()));
            assertEquals(List.of(2, 1), List.copyOf(t.items().values()));

            // Back on the list the new row has its buttons at once; Attach targets the region we stand in.
            assertTrue(hud(h).contains("Lamps  (2)"));
            click(h, "Attach");
            assertEquals(t.id(), BudgetTemplateStore.get(level).attachments().get(farm));
            // Attach turns into Detach on the same list, without reopening it.
            assertEquals(1, widgets(h, "Detach").size());
            h.pressKey(GLFW.GLFW_KEY_ESCAPE);

            BlockPos floor = new BlockPos(1, 0, 2);
            level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
            // One lamp is placed on the floor at 1, 0, 2 and a second on top of it, filling the
            // limit of 2; the lever line stays at 0/1.
            h.player.getInventory().setItem(0, new ItemStack(Blocks.REDSTONE_LAMP.asItem()));
            h.useItemOn(floor, Direction.UP);
            h.useItemOn(floor.above(), Direction.UP);
            h.tick(40);
            assertTrue(hud(h).contains("[Budget] Lamps"));
            assertTrue(h.frame.texts.stream().anyMatch(s -> s.endsWith("  2/2")), h.frame.texts.toString());
            assertTrue(h.frame.texts.stream().anyMatch(s -> s.endsWith("  0/1")));
            // The third lamp would land at floor.above(3); with the hard limit on it is refused,
            // and the chat message names the budget.
            h.useItemOn(floor.above(2), Direction.UP);
            assertTrue(level.getBlockState(floor.above(3)).isAir(), "hard limit refuses the third lamp");
            assertTrue(chat(h).matches("Budget reached for .*: 2 of 2 placed"), chat(h));

            // Edit: a later line for the same item wins.
            h.pressKey(GLFW.GLFW_KEY_F9);
            click(h, "Edit");
            // Typing into the item-lines field adds a later lamp line with 3, which overrides the
            // earlier 2, so the third lamp now fits.
            click(h, h.mc.screen.children().get(1));
            h.type("redstone_lamp 3");
            click(h, "Confirm");
            assertEquals(3, BudgetTemplateStore.get(level).get(t.id()).orElseThrow().items().get(Identifier.parse("minecraft:redstone_lamp")));
            h.pressKey(GLFW.GLFW_KEY_ESCAPE);
            h.useItemOn(floor.above(2), Direction.UP);
            assertFalse(level.getBlockState(floor.above(3)).isAir());

            // Detach, then a two-click delete; outside every region Attach is disabled.
            h.pressKey(GLFW.GLFW_KEY_F9);
            // Detaching empties the attachment map, and after the ticks the budget HUD is gone.
            click(h, "Detach");
            assertTrue(BudgetTemplateStore.get(level).attachments().isEmpty());
            h.tick(40);
            assertFalse(hud(h).contains("[Budget] Lamps"));
            h.pressKey(GLFW.GLFW_KEY_ESCAPE);
            // x 40 is outside farm, so Attach has no region to target and is disabled.
            h.player.teleportTo(40, 0, 0);
            h.tick();
            h.pressKey(GLFW.GLFW_KEY_F9);
            assertFalse(widgets(h, "Attach").get(0).active);
            // The first Delete click removes nothing; the template goes only after the "Confirm
            // delete" click, and the list then shows its empty message again.
            click(h, "Delete");
            assertEquals(1, BudgetTemplateStore.get(level).templates().size());
            click(h, "Confirm delete");
            assertTrue(BudgetTemplateStore.get(level).templates().isEmpty());
            assertTrue(widgets(h, "Edit").isEmpty());
            assertTrue(hud(h).contains("No budget templates yet."));
            h.pressKey(GLFW.GLFW_KEY_ESCAPE);

            // Two templates: attaching the second turns the first one's Detach back into Attach.
            h.player.teleportTo(0.5, 0, 0.5);
            h.tick();
            // Two templates with no items are upserted without the editor and flushed before the
            // list is opened.
            for (String name : List.of("one", "two")) BudgetTemplatesScreen.sendUpsert(new BudgetTemplate(UUID.randomUUID(), name, Map.of()));
            h.flush();
            h.pressKey(GLFW.GLFW_KEY_F9);
            click(h, "Attach");
            // The first Attach records which template now sits on farm.
            UUID first = BudgetTemplateStore.get(level).attachments().get(farm);
            h.pressKey(GLFW.GLFW_KEY_ESCAPE);
            h.pressKey(GLFW.GLFW_KEY_F9);
            // The first template's button widget is kept so the test can watch it turn from Detach
            // back into Attach once the other template takes farm.
            AbstractWidget firstButton = widget(h, "Detach");
            click(h, "Attach");
            assertNotEquals(first, BudgetTemplateStore.get(level).attachments().get(farm));
            click(h, firstButton);
            // Clicking the kept widget attaches the first template again, showing that the widget
            // was relabelled in place.
            assertEquals(first, BudgetTemplateStore.get(level).attachments().get(farm));
            h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        } finally {
            bind("budget_templates_open", GLFW.GLFW_KEY_UNKNOWN);
        }
    }

    @Test
    void probeCountsPulsesAtAAndBAndReportsTheLatency() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // Each lever sits beside its own lamp: leverA at 2, 0, 2 next to a at 1, 0, 2, and leverB
        // at −2, 0, 2 next to b at −1, 0, 2. So each lever powers only its own probe.
        BlockPos leverA = new BlockPos(2, 0, 2), a = new BlockPos(1, 0, 2), b = new BlockPos(-1, 0, 2), leverB = new BlockPos(-2, 0, 2);
        level.setBlock(leverA, Blocks.LEVER.defaultBlockState(), 3);
        level.setBlock(leverB, Blocks.LEVER.defaultBlockState(), 3);
        level.setBlock(a, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        level.setBlock(b, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
        bind("probe_mark_a", GLFW.GLFW_KEY_F6);
        bind("probe_mark_b", GLFW.GLFW_KEY_F7);
        bind("probe_clear", GLFW.GLFW_KEY_F8);
        try {
            // Aimed at 0, 30, 0 the crosshair hits no block, so marking A fails and no probe HUD
            // appears.
            h.lookAt(new BlockPos(0, 30, 0));
            h.pressKey(GLFW.GLFW_KEY_F6);
            assertEquals("Look at a block to probe it", overlay(h));
            assertTrue(hud(h).stream().noneMatch(t -> t.startsWith("[Probe]")));
            h.lookAt(a);
            h.pressKey(GLFW.GLFW_KEY_F6);
            assertEquals("Probe A set", overlay(h));
            h.lookAt(b);
            h.pressKey(GLFW.GLFW_KEY_F7);
            h.tick();

            h.useItemOn(leverA, Direction.UP);
            // Three ticks after leverA is flipped on, probe A reports its first pulse.
            h.tick(3);
            assertEquals("Probe A powered (pulse 1) at 1, 0, 2", overlay(h));
            h.useItemOn(leverB, Direction.UP);
            h.tick();
            // The latency is given in game ticks and in redstone ticks of two game ticks each: 3 /
            // 2 = 1.5.
            assertEquals("Latency A to B: 3 ticks (1.5 redstone ticks)", chat(h));
            assertEquals(List.of("[Probe]", "A @ 1 0 2  pulses 1", "B @ -1 0 2  pulses 1", "latency 3 gt / 1.5 rt"), hud(h));
            // Each marker box draws 12 edges of 2 vertices, 24 vertices in all; A and B are told
            // apart only by their colours.
            assertEquals(24, h.mc.levelRenderer.lastFrame.vertices.stream().filter(v -> v.argb == 0xCC7EE39A).count());
            assertEquals(24, h.mc.levelRenderer.lastFrame.vertices.stream().filter(v -> v.argb == 0xCCE36F7E).count());

            // Flipping leverA off and then on again gives A its second pulse.
            h.useItemOn(leverA, Direction.UP);
            h.tick();
            h.useItemOn(leverA, Direction.UP);
            h.tick();
            assertTrue(hud(h).contains("A @ 1 0 2  pulses 2"));

            // In another dimension the probe samples nothing there: A's unpowered cell is no fall.
            ServerLevel nether = nether(h);
            // The overlay count is saved so the stay in the nether can be shown to add no probe
            // message.
            int overlays = h.mc.player.overlayLog.size();
            h.player.teleportTo(nether, 0.5, 0, 0.5, 0, 0);
            h.tick(3);
            assertEquals(overlays, h.mc.player.overlayLog.size());
            h.player.teleportTo(level, 0.5, 0, 0.5, 0, 0);
            h.tick();

            // Sneak + mark clears that slot alone; probe_clear clears both.
            h.holdKey(GLFW.GLFW_KEY_LEFT_SHIFT);
            h.tick();
            h.pressKey(GLFW.GLFW_KEY_F7);
            h.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
            h.tick();
            assertEquals(List.of("[Probe]", "A @ 1 0 2  pulses 2"), hud(h));
            h.pressKey(GLFW.GLFW_KEY_F8);
            assertEquals("Probes cleared", overlay(h));
            // After probe_clear the HUD is empty and A's marker colour no longer appears in the
            // frame.
            assertTrue(hud(h).isEmpty());
            assertTrue(h.mc.levelRenderer.lastFrame.vertices.stream().noneMatch(v -> v.argb == 0xCC7EE39A));
        } finally {
            bind("probe_mark_a", GLFW.GLFW_KEY_UNKNOWN);
            bind("probe_mark_b", GLFW.GLFW_KEY_UNKNOWN);
            bind("probe_clear", GLFW.GLFW_KEY_UNKNOWN);
        }
    }

    @Test
    void replayRecordsAnArmedRegionAndTheScrubReachesEveryChangeAfterAnIdleGap() {
        Host h = Host.start(world);
        ServerLevel level = h.server.overworld();
        // farm is 6 × 3 × 6 = 108 blocks, the "vol 108" shown on the replay screen.
        UUID farm = region(h, "farm", new AABB(-3, 0, -3, 3, 3, 3));
        bind("replay_open", GLFW.GLFW_KEY_KP_1);
        bind("replay_cycle_speed", GLFW.GLFW_KEY_KP_2);
        try {
            h.pressKey(GLFW.GLFW_KEY_KP_1);
            assertTrue(hud(h).containsAll(List.of("farm", "vol 108")));
            click(h, "Arm");
            assertTrue(ReplayClientStore.isArmed(farm));
            h.pressKey(GLFW.GLFW_KEY_ESCAPE);

            BlockPos p1 = new BlockPos(1, 0, 1), p2 = new BlockPos(1, 0, 2);
            // p1 becomes stone, p2 a lamp five ticks later, and p1 air five ticks after that:
            // three entries across 10 ticks, 0.5 s at 20 ticks per second. The stone at 9, 0, 9
            // lies outside farm and is not recorded.
            h.tick(3);
            level.setBlock(p1, Blocks.STONE.defaultBlockState(), 3);
            long first = h.mc.level.getGameTime();
            h.tick(5);
            level.setBlock(p2, Blocks.REDSTONE_LAMP.defaultBlockState(), 3);
            h.tick(5);
            level.setBlock(p1, Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(new BlockPos(9, 0, 9), Blocks.STONE.defaultBlockState(), 3);
            // The 100 idle ticks after the last change do not lengthen the recorded span.
            h.tick(100);

            h.pressKey(GLFW.GLFW_KEY_KP_1);
            assertTrue(hud(h).contains("rec ◉  3 entries · 10 ticks (0.5s)"), h.frame.texts.toString());
            click(h, "Scrub");
            assertNull(h.mc.screen);
            h.tick();
            // The scrub range ends at −10, the earliest change, so the idle gap does not stretch
            // it.
            assertTrue(hud(h).contains("REPLAY · farm  t=0 / -10"), h.frame.texts.toString());

            // Step back to the first change, before the idle gap: the stone is drawn as a ghost
            // over the air it became, and the lamp placed later is hidden.
            for (int i = 0; i < 11; i++) h.pressKey(GLFW.GLFW_KEY_LEFT_BRACKET);
            assertEquals(-10, ReplayScrubClientState.scrubOffset());
            assertEquals(first, ReplayScrubClientState.displayedTick());
            assertTrue(ReplayScrubClientState.historicStates().get(p1).is(Blocks.STONE));
            assertTrue(ReplayScrubClientState.historicStates().get(p2).isAir());
            assertFalse(h.mc.levelRenderer.isMeshed(p2), "live cell hidden");
            assertTrue(hud(h).contains("REPLAY · farm  t=-10 / -10"));
            // The stone's ghost is drawn with a translucent render type at alpha 216.
            assertTrue(h.mc.levelRenderer.lastFrame.vertices.stream().anyMatch(v -> v.type.toString().contains("translucent") && v.argb >>> 24 == 216));

            // Forward with ] and the wheel: the lamp is back.
            for (int i = 0; i < 5; i++) h.pressKey(GLFW.GLFW_KEY_RIGHT_BRACKET);
            h.scroll(1);
            h.tick();
            assertEquals(-4, ReplayScrubClientState.scrubOffset());
            assertTrue(ReplayScrubClientState.historicStates().get(p1).is(Blocks.STONE));
            assertTrue(h.mc.levelRenderer.isMeshed(p2));

            // \ plays forward to live and pauses there; it does not open the command history.
            h.pressKey(GLFW.GLFW_KEY_BACKSLASH);
            assertNull(h.mc.screen);
            assertEquals(ReplayScrubClientState.PlayState.PLAYING_FWD, ReplayScrubClientState.playState());
            h.tick(5);
            assertEquals(0, ReplayScrubClientState.scrubOffset());
            assertEquals(ReplayScrubClientState.PlayState.PAUSED, ReplayScrubClientState.playState());
            h.pressKey(GLFW.GLFW_KEY_BACKSLASH);
            h.tick(2);
            assertEquals(-3, ReplayScrubClientState.scrubOffset());

            // At 0.25x, playing back from live moves one tick in four; it does not stop at once.
            for (int i = 0; i < 4; i++) h.pressKey(GLFW.GLFW_KEY_RIGHT_BRACKET);
            for (int i = 0; i < 3; i++) h.pressKey(GLFW.GLFW_KEY_KP_2);
            h.pressKey(GLFW.GLFW_KEY_BACKSLASH);
            h.tick(3);
            assertEquals(-1, ReplayScrubClientState.scrubOffset());
            assertEquals(ReplayScrubClientState.PlayState.PLAYING_BACK, ReplayScrubClientState.playState());
            for (int i = 0; i < 2; i++) h.pressKey(GLFW.GLFW_KEY_KP_2);

            // Disarming the scrubbed region ends the session.
            h.pressKey(GLFW.GLFW_KEY_KP_1);
            // Disarming the region being scrubbed closes the scrub session, and p2 is meshed live
            // again.
            click(h, "Disarm");
            assertFalse(ReplayScrubClientState.isActive());
            assertTrue(h.mc.levelRenderer.isMeshed(p2));
        } finally {
            // The scrub session and the replay client store are static state, so both are reset
            // here even if an assertion failed.
            ReplayScrubClientState.close();
            ReplayClientStore.onDisconnect();
            bind("replay_open", GLFW.GLFW_KEY_UNKNOWN);
            bind("replay_cycle_speed", GLFW.GLFW_KEY_UNKNOWN);
        }
    }

    /**
     * Arming is refused for a region over the volume limit, and for a fifth region once four are
     * armed; both refusals arrive as chat.
     */
    @Test
    void replayArmRefusesLargeRegionsAndAFifthRegion() {
        Host h = Host.start(world);
        // huge is 33 × 32 × 32 = 33,792 blocks, just over the 32,768 limit named in the refusal.
        region(h, "huge", new AABB(0, 0, 0, 33, 32, 32));
        // Five 4 × 4 × 4 regions sit at x 0, 10, 20, 30 and 40, along z 50..54.
        for (int i = 0; i < 5; i++) region(h, "r" + i, new AABB(i * 10, 0, 50, i * 10 + 4, 4, 54));
        bind("replay_open", GLFW.GLFW_KEY_KP_1);
        try {
            h.pressKey(GLFW.GLFW_KEY_KP_1);
            // Every Arm button is clicked once, yet only four of the five small regions end up
            // armed.
            for (AbstractWidget arm : widgets(h, "Arm")) click(h, arm);
            assertEquals(4, ReplayClientStore.armedBboxes().size());
            List<String> chat = strings(h.mc.player.chatLog);
            assertTrue(chat.containsAll(List.of("Region too large to record (limit 32768 blocks)", "Too many armed regions (limit 4)")), chat.toString());
            h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        } finally {
            ReplayClientStore.onDisconnect();
            bind("replay_open", GLFW.GLFW_KEY_UNKNOWN);
        }
    }
}
