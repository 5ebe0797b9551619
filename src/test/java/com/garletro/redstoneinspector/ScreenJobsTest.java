/*
 * Drives the mod's client screens end to end through Host, as a player would: key presses, typed
 * text, mouse clicks and rendered frames. Each test then checks the open screen, the static client
 * state, and the files written under the temporary world directory. The helpers find hub rows and
 * widgets by their label on the current screen, and every test calls Host.start on that directory.
 * Static fields such as CoordinatesHudOverlay.enabled, ClientSettings, ModifierKeybinds and
 * MacroStore stay set for the life of the JVM, so tests turn toggles back off or reset values that
 * later steps or tests depend on.
 */
package com.garletro.redstoneinspector;

import static com.garletro.redstoneinspector.HostActions.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garletro.redstoneinspector.client.ClientPrefsStore;
import com.garletro.redstoneinspector.client.ClientSettings;
import com.garletro.redstoneinspector.client.ClientSettingsScreen;
import com.garletro.redstoneinspector.client.CommandHistoryScreen;
import com.garletro.redstoneinspector.client.CommandHistoryStore;
import com.garletro.redstoneinspector.client.CoordinatesHudOverlay;
import com.garletro.redstoneinspector.client.MacroEditScreen;
import com.garletro.redstoneinspector.client.MacroStepScreen;
import com.garletro.redstoneinspector.client.MacroStore;
import com.garletro.redstoneinspector.client.MacrosScreen;
import com.garletro.redstoneinspector.client.ModifierKeybinds;
import com.garletro.redstoneinspector.client.RedstoneInspectorHubScreen;
import com.garletro.redstoneinspector.client.XrayPrefsStore;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** Screen jobs U1-U6, driven through the host as a player would. */
class ScreenJobsTest {
    /**
     * Prefix shared by every mod key mapping name; mapping(), the hub's label count and the
     * ModifierKeybinds lookups all build full names from it, e.g. KEY + "coords_hud".
     */
    private static final String KEY = "key.redstone_inspector.";
    /**
     * JUnit gives each test a new empty directory; config/ and options.txt are read back from
     * under it.
     */
    @TempDir Path world;

    /** Clicks the widget's centre, then draws a frame. */
    private static void click(Host h, AbstractWidget w) {
        clickCentre(h, w);
        // Rendering after the click refreshes h.frame, so the text checks and row lookups that
        // follow see the screen as it stands after the click.
        h.render();
    }

    private static void click(Host h, String label) {
        click(h, widget(h, label));
    }

    private static AbstractWidget last(List<AbstractWidget> row) {
        // The key button is the last widget of a hub row and the toggle is the first; an empty row
        // makes get(-1) throw.
        return row.get(row.size() - 1);
    }

    private static KeyMapping mapping(Host h, String suffix) {
        // orElseThrow fails the test at once when no mapping has that name, rather than passing
        // null on.
        return h.mc.options.keyMappings.stream().filter(m -> m.getName().equals(KEY + suffix)).findFirst().orElseThrow();
    }

    /**
     * All modifiers are held before the single press and released only after it, so the key event
     * sees every one of them down.
     */
    private static void withKeys(Host h, int key, int... mods) {
        for (int m : mods) h.holdKey(m);
        h.pressKey(key);
        for (int m : mods) h.releaseKey(m);
    }

    /** Rebinds a hub row's key: click its key button, then press the key with the modifiers held. */
    private static void rebind(Host h, String label, int key, int... mods) {
        // Clicking the key button puts the row in listening mode, and the check that follows
        // confirms this before the key arrives.
        click(h, last(row(h, label)));
        assertEquals("Press a key...", last(row(h, label)).getMessage().getString());
        withKeys(h, key, mods);
    }

    private static void sendChatCommand(Host h, String command) {
        // The slash key opens chat with a leading slash already typed, so callers pass the command
        // without one.
        h.pressKey(GLFW.GLFW_KEY_SLASH);
        h.type(command);
        h.pressKey(GLFW.GLFW_KEY_ENTER);
    }

    @Test
    void jOpensHubListingEveryModKeyBySectionWithTabsTogglesAndFooter() {
        Host h = Host.start(world);
        // J is the default Hub key, as the Hub row's key button confirms further down.
        h.pressKey(GLFW.GLFW_KEY_J);
        assertInstanceOf(RedstoneInspectorHubScreen.class, h.mc.screen);
        Set<String> labels = new TreeSet<>();
        List<String> headers = new ArrayList<>();
        boolean inList = false;
        // Ops are space-separated; scissor ops bracket the scrolled list, so only text drawn
        // between a scissor on and "scissor off" counts. The split limit of 5 keeps any spaces in
        // the label in p[4], and p[3] is the colour that tells row labels (ffffffff) from section
        // headers (ffffd080).
        for (String op : h.frame.ops) {
            if (op.startsWith("scissor ")) inList = !op.equals("scissor off");
            String[] p = op.split(" ", 5);
            if (inList && p[0].equals("text") && p[3].equals("ffffffff")) labels.add(p[4]);
            if (inList && p[0].equals("text") && p[3].equals("ffffd080")) headers.add(p[4]);
        }
        // Expected row count: every mod mapping except the macro slots, the select_grab keys and
        // region_locks_open, none of which the Player tab lists. Because labels is a TreeSet, two
        // rows with the same label would make the sizes differ.
        long keys = h.mc.options.keyMappings.stream().map(KeyMapping::getName)
            .filter(n -> n.startsWith(KEY) && !n.startsWith(KEY + "macro_slot_") && !n.startsWith(KEY + "select_grab_")
                && !n.equals(KEY + "region_locks_open"))
            .count();
        assertEquals(keys, labels.size(), labels.toString());
        assertTrue(labels.containsAll(List.of("X-ray", "Linked network", "Undo", "Hub", "Command history")), labels.toString());
        assertFalse(labels.contains("Region locks"));
        assertEquals(List.of("Vision", "Redstone", "Build", "Misc"), headers);
        // No raw translation key may reach the frame; every label must be resolved text.
        assertTrue(h.frame.texts.stream().noneMatch(t -> t.startsWith("redstone_inspector.") || t.startsWith("key.")));
        assertEquals("J", last(row(h, "Hub")).getMessage().getString());
        assertEquals("\\", last(row(h, "Command history")).getMessage().getString());

        // Toggle rows flip the client state; a row whose toggle cannot be used now stays off.
        List<AbstractWidget> coords = row(h, "Coordinates");
        assertEquals("OFF", coords.get(0).getMessage().getString());
        click(h, coords.get(0));
        assertTrue(CoordinatesHudOverlay.enabled);
        assertEquals("ON", row(h, "Coordinates").get(0).getMessage().getString());
        // The player stands at the origin, so the coordinates HUD text starts "P 0 0 0", and it is
        // still drawn while the hub is open.
        assertTrue(h.frame.texts.stream().anyMatch(t -> t.startsWith("P 0 0 0")), "HUD under the hub");
        click(h, row(h, "Coordinates").get(0));
        assertFalse(CoordinatesHudOverlay.enabled);
        // Closing and reopening rebuilds the hub, so the Ghost row is read from a fresh layout.
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        h.pressKey(GLFW.GLFW_KEY_J);
        AbstractWidget ghost = row(h, "Ghost").get(0);
        // The Ghost toggle is inactive here; clicking it must leave it reading OFF.
        assertFalse(ghost.active);
        click(h, ghost);
        assertEquals("OFF", row(h, "Ghost").get(0).getMessage().getString());

        // Admin tab: an op sees the admin keys; once no longer op the hub falls back to Player and locks Admin.
        assertFalse(widget(h, "Player").active);
        click(h, "Admin");
        assertTrue(h.frame.texts.contains("Region locks"));
        assertFalse(h.frame.texts.contains("X-ray"));
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(h.mc.screen);
        // Dropping the permission level and ticking lets the client see the change. The reopened
        // hub then shows the Player tab, and its admin tab, now labelled "Admin (op)", stays
        // inactive when clicked.
        h.player.permissionLevel = 0;
        h.tick();
        h.pressKey(GLFW.GLFW_KEY_J);
        assertTrue(h.frame.texts.contains("X-ray"));
        assertFalse(h.frame.texts.contains("Region locks"));
        click(h, "Admin (op)");
        assertFalse(widget(h, "Admin (op)").active);
        assertFalse(h.frame.texts.contains("Region locks"));

        // Footer: each button opens its panel, Close closes the hub.
        for (Map.Entry<String, String> f : Map.of("Settings", "ClientSettingsScreen", "Macros", "MacrosScreen",
                "Bookmarks", "BookmarksScreen", "History", "CommandHistoryScreen").entrySet()) {
            if (h.mc.screen == null) h.pressKey(GLFW.GLFW_KEY_J);
            click(h, f.getKey());
            assertEquals(f.getValue(), h.mc.screen.getClass().getSimpleName());
            h.pressKey(GLFW.GLFW_KEY_ESCAPE);
            assertNull(h.mc.screen);
        }
        h.pressKey(GLFW.GLFW_KEY_J);
        click(h, "Close");
        assertNull(h.mc.screen);

        // A shorter window: the row that runs past the list's bottom leaves the footer its clicks.
        h.mc.getWindow().guiScaledHeight = 288;
        h.pressKey(GLFW.GLFW_KEY_J);
        AbstractWidget close = widget(h, "Close");
        h.click(close.getX() + 2, close.getY() + 2, 0);
        assertNull(h.mc.screen);
    }

    @Test
    void hubRebindsWithCtrlAltShiftAndEveryHotkeyHonoursTheMask() throws IOException {
        Host h = Host.start(world);
        h.pressKey(GLFW.GLFW_KEY_J);
        // A modifier alone is not taken as the key; Escape cancels the listening row.
        click(h, last(row(h, "Coordinates")));
        h.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        assertEquals("Press a key...", last(row(h, "Coordinates")).getMessage().getString());
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(RedstoneInspectorHubScreen.class, h.mc.screen);
        assertEquals(";", last(row(h, "Coordinates")).getMessage().getString());

        rebind(h, "Coordinates", GLFW.GLFW_KEY_F, GLFW.GLFW_KEY_LEFT_CONTROL);
        assertEquals("Ctrl+F", last(row(h, "Coordinates")).getMessage().getString());
        rebind(h, "Hub", GLFW.GLFW_KEY_T, GLFW.GLFW_KEY_RIGHT_ALT, GLFW.GLFW_KEY_LEFT_SHIFT);
        assertEquals("Alt+Shift+T", last(row(h, "Hub")).getMessage().getString());
        // Right Alt and Left Shift are stored as the same modifier bits as their left and right
        // twins, so side does not matter.
        assertEquals(ModifierKeybinds.MOD_CTRL, ModifierKeybinds.get(KEY + "coords_hud"));
        // The test expects Ctrl to be saved as 2 and Alt+Shift as 5 under each mapping's full
        // name.
        String masks = Files.readString(world.resolve("config/redstone_inspector_modifier_keybinds.json"));
        assertTrue(masks.contains("\"" + KEY + "coords_hud\": 2") && masks.contains("\"" + KEY + "hub_open\": 5"), masks);
        // options.txt keeps only the base key (KEYSYM:70 is the F key's GLFW code); the modifier
        // lives only in the json file.
        assertTrue(Files.readAllLines(world.resolve("options.txt")).contains("key_" + KEY + "coords_hud:KEYSYM:70"));
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);

        // Without its modifiers (or with the old key) nothing fires; with them it does.
        h.pressKey(GLFW.GLFW_KEY_F);
        h.pressKey(GLFW.GLFW_KEY_SEMICOLON);
        withKeys(h, GLFW.GLFW_KEY_F, GLFW.GLFW_KEY_LEFT_SHIFT);
        assertFalse(CoordinatesHudOverlay.enabled);
        withKeys(h, GLFW.GLFW_KEY_F, GLFW.GLFW_KEY_RIGHT_CONTROL);
        assertTrue(CoordinatesHudOverlay.enabled);
        assertEquals("Coordinates HUD: ON", overlay(h));
        // Ctrl+Alt+F toggles the HUD back off: modifiers beyond the mask do not block the binding.
        withKeys(h, GLFW.GLFW_KEY_F, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_LEFT_ALT);
        assertFalse(CoordinatesHudOverlay.enabled, "extra modifiers still pass");
        h.pressKey(GLFW.GLFW_KEY_J);
        // Alt+T alone does not open the hub; Alt with the right Shift does, matching the Alt+Shift
        // mask.
        withKeys(h, GLFW.GLFW_KEY_T, GLFW.GLFW_KEY_LEFT_ALT);
        assertNull(h.mc.screen);
        withKeys(h, GLFW.GLFW_KEY_T, GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_SHIFT);
        assertInstanceOf(RedstoneInspectorHubScreen.class, h.mc.screen);

        // Bound back without modifiers: the masks are dropped.
        rebind(h, "Hub", GLFW.GLFW_KEY_J);
        rebind(h, "Coordinates", GLFW.GLFW_KEY_SEMICOLON);
        assertEquals("J", last(row(h, "Hub")).getMessage().getString());
        assertEquals(0, ModifierKeybinds.get(KEY + "hub_open"));
        assertEquals("{}", Files.readString(world.resolve("config/redstone_inspector_modifier_keybinds.json")));
    }

    @Test
    void settingsScreenSlidersColoursHudOffsetsResetAndResetAll() {
        Host h = Host.start(world);
        // The HUD is switched on first so that the HUD offset step below can find its text in a
        // frame.
        h.pressKey(GLFW.GLFW_KEY_SEMICOLON);
        h.pressKey(GLFW.GLFW_KEY_J);
        click(h, "Settings");
        assertInstanceOf(ClientSettingsScreen.class, h.mc.screen);
        assertTrue(h.frame.texts.containsAll(List.of("Settings", "Visibility", "Limits", "Colours", "HUD positions")));

        // Slider: clicking its ends gives the range's ends; the row's Reset restores the default.
        AbstractWidget alpha = row(h, "Ghost opacity").get(0);
        // y + 5 lands inside the slider; 1 pixel from the right end gives the maximum of 255, and
        // 1 pixel from the left gives 0.
        h.click(alpha.getX() + alpha.getWidth() - 1, alpha.getY() + 5, 0);
        assertEquals(255, ClientSettings.ghostAlpha);
        h.click(alpha.getX() + 1, alpha.getY() + 5, 0);
        assertEquals(0, ClientSettings.ghostAlpha);
        assertEquals("0", row(h, "Ghost opacity").get(0).getMessage().getString());
        // Index 1 of the row is its Reset button, which sets the value back to the default, shown
        // as 32.
        click(h, row(h, "Ghost opacity").get(1));
        assertEquals(ClientSettings.DEFAULT_GHOST_ALPHA, ClientSettings.ghostAlpha);
        assertEquals("32", row(h, "Ghost opacity").get(0).getMessage().getString());
        AbstractWidget alpha2 = row(h, "Ghost opacity").get(0);
        // The slider is pushed near its top again so that Reset all has a changed value to
        // restore.
        h.click(alpha2.getX() + alpha2.getWidth() - 4, alpha2.getY() + 5, 0);

        // Colour: typed hex applies as typed; a non-hex character keeps the colour.
        EditBox colour = (EditBox) row(h, "Selection colour").get(0);
        click(h, colour);
        // End followed by ten backspaces clears the current text before the new value is typed.
        h.pressKey(GLFW.GLFW_KEY_END);
        for (int i = 0; i < 10; i++) h.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        h.type("#12345678");
        // All eight hex digits count, alpha included: "#12345678" becomes 0x12345678.
        assertEquals(0x12345678, ClientSettings.selectionColor);
        h.type("z");
        assertEquals("#12345678z", colour.getValue());
        assertEquals(0x12345678, ClientSettings.selectionColor);

        // HUD offset: the coordinates HUD moves by it.
        AbstractWidget hudX = row(h, "Coordinates HUD X").get(0);
        // Clicking near the right end sets the slider's top value, 300.
        h.click(hudX.getX() + hudX.getWidth() - 4, hudX.getY() + 5, 0);
        assertEquals(300, ClientSettings.hudCoordsX);
        h.render();
        // The regex matches a text op whose x has three digits starting with 3, i.e. the HUD line
        // "P 0 0 0" now drawn between 300 and 399.
        assertTrue(h.frame.ops.stream().anyMatch(o -> o.matches("text 3\\d\\d \\d+ \\w+ P 0 0 0.*")), "HUD moved right");

        click(h, "Reset all");
        h.scroll(100);
        assertEquals(ClientSettings.DEFAULT_GHOST_ALPHA, ClientSettings.ghostAlpha);
        assertEquals(ClientSettings.DEFAULT_SELECTION_COLOR, ClientSettings.selectionColor);
        assertEquals(0, ClientSettings.hudCoordsX);
        // After Reset all, the colour field shows the default in 0x form, replacing the typed
        // text.
        assertEquals("0xD900BFFF", ((EditBox) row(h, "Selection colour").get(0)).getValue());
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        // ";" toggles the HUD off again, so no later test starts with it on.
        h.pressKey(GLFW.GLFW_KEY_SEMICOLON);
        assertFalse(CoordinatesHudOverlay.enabled);
    }

    @Test
    void prefsSettingsAndBindingsAreReadBackAtTheNextStart() throws IOException {
        Host h = Host.start(world);
        h.pressKey(GLFW.GLFW_KEY_SEMICOLON);
        h.pressKey(GLFW.GLFW_KEY_J);
        rebind(h, "Coordinates", GLFW.GLFW_KEY_F, GLFW.GLFW_KEY_LEFT_ALT);
        click(h, "Settings");
        AbstractWidget alpha = row(h, "Ghost opacity").get(0);
        h.click(alpha.getX() + alpha.getWidth() - 1, alpha.getY() + 5, 0);
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        // The first session's HUD state, opacity and Alt+F binding must be on disk by stop, since
        // the second start reads them from there.
        h.stop();

        // A new start: the JVM's in-memory state is gone, the client's load path runs again.
        CoordinatesHudOverlay.enabled = false;
        ClientSettings.resetAll();
        KeyMapping coords = mapping(h, "coords_hud");
        coords.setKey(coords.getDefaultKey());
        h = Host.start(world);
        XrayPrefsStore.load();
        ClientPrefsStore.load();
        ModifierKeybinds.load();
        assertTrue(CoordinatesHudOverlay.enabled);
        assertEquals(255, ClientSettings.ghostAlpha);
        assertEquals(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_F), coords.getKey());
        assertEquals(ModifierKeybinds.MOD_ALT, ModifierKeybinds.get(KEY + "coords_hud"));
        // Bare F leaves the HUD on; only Alt+F toggles it, proving the Alt mask came back from the
        // file.
        h.pressKey(GLFW.GLFW_KEY_F);
        assertTrue(CoordinatesHudOverlay.enabled);
        withKeys(h, GLFW.GLFW_KEY_F, GLFW.GLFW_KEY_LEFT_ALT);
        assertFalse(CoordinatesHudOverlay.enabled);

        // A hand-edited file: out-of-range values are brought into range; a broken file changes nothing.
        Path prefs = world.resolve("config/redstone_inspector_client_prefs.json");
        // 999 is clamped to 255, and -5000 is clamped to the lower bound of -2000; "#zz" is not
        // hex, so the default colour is used.
        Files.writeString(prefs, "{\"settings\": {\"ghostAlpha\": 999, \"hudCoordsX\": -5000, \"selectionColor\": \"#zz\"}}");
        ClientPrefsStore.load();
        assertEquals(255, ClientSettings.ghostAlpha);
        assertEquals(-2000, ClientSettings.hudCoordsX);
        assertEquals(ClientSettings.DEFAULT_SELECTION_COLOR, ClientSettings.selectionColor);
        // A file that does not parse leaves every value as the previous load set it.
        Files.writeString(prefs, "not json");
        ClientPrefsStore.load();
        assertEquals(255, ClientSettings.ghostAlpha);

        // Resetting, binding ";" back and ticking is expected to rewrite the prefs file with the
        // default opacity of 32, which also leaves defaults for later tests.
        ClientSettings.resetAll();
        h.pressKey(GLFW.GLFW_KEY_J);
        rebind(h, "Coordinates", GLFW.GLFW_KEY_SEMICOLON);
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        h.tick();
        assertTrue(Files.readString(prefs).contains("\"ghostAlpha\": 32"));
    }

    @Test
    void macrosCreateEditStepRunBySlotKeyAndDeleteWithConfirm() throws Exception {
        Host h = Host.start(world);
        h.pressKey(GLFW.GLFW_KEY_J);
        click(h, "Macros");
        assertInstanceOf(MacrosScreen.class, h.mc.screen);
        click(h, "Add macro");
        assertInstanceOf(MacroEditScreen.class, h.mc.screen);
        // After the two clicks the editor holds four boxes: the name, which has focus, then three
        // command rows, the last left blank.
        click(h, "Add command");
        click(h, "Add command");
        h.type("Climb");
        // Boxes 1 and 2 are the first two command rows; the blank third row is dropped by Done.
        click(h, h.mc.screen.children().stream().filter(w -> w instanceof EditBox).toList().get(1));
        h.type("/tp ~ ~1 ~");
        click(h, h.mc.screen.children().stream().filter(w -> w instanceof EditBox).toList().get(2));
        h.type("tp ~1 ~ ~");
        // Slot 1's key set from the editor (a click binds a mouse button, Escape cancels, then F7):
        // the text typed before each rebind is kept.
        click(h, "No slot");
        click(h, "Key: Not Bound");
        click(h, "Press a key...");
        click(h, "Key: Button 1");
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(MacroEditScreen.class, h.mc.screen);
        click(h, "Key: Button 1");
        h.pressKey(GLFW.GLFW_KEY_F7);
        assertEquals(List.of("Climb", "/tp ~ ~1 ~", "tp ~1 ~ ~", ""), h.mc.screen.children().stream()
            .filter(w -> w instanceof EditBox).map(w -> ((EditBox) w).getValue()).toList());
        click(h, "Done");
        assertInstanceOf(MacrosScreen.class, h.mc.screen);
        // The new macro is the last entry in MacroStore.all(); the label "Slot 1" is stored as
        // slot 0.
        MacroStore.Macro m = MacroStore.all().get(MacroStore.all().size() - 1);
        assertEquals("Climb", m.name());
        assertEquals(List.of(new MacroStore.Command("/tp ~ ~1 ~"), new MacroStore.Command("tp ~1 ~ ~")), m.commands(),
            "blank row dropped");
        assertEquals(0, m.slot());

        // Run all from the list, then by the slot key.
        click(h, "Climb  Slot 1 [Key 296]");
        assertNull(h.mc.screen);
        assertEquals(1.0, h.player.getX());
        assertEquals(1.0, h.player.getY());
        // F7 runs both commands again, taking y from 1 to 2.
        h.pressKey(GLFW.GLFW_KEY_F7);
        assertEquals(2.0, h.player.getY());
        assertEquals("Ran macro Climb", overlay(h));

        // Step: one command per click.
        h.pressKey(GLFW.GLFW_KEY_J);
        click(h, "Macros");
        // The step screen runs one command per click: the first takes y to 3, the second takes x
        // to 2 and then 3.
        click(h, "Step");
        assertInstanceOf(MacroStepScreen.class, h.mc.screen);
        assertTrue(h.frame.texts.containsAll(List.of("Command 1 of 2", "/tp ~ ~1 ~", "Next: tp ~1 ~ ~")));
        click(h, "Run next");
        assertEquals(3.0, h.player.getY());
        assertEquals(2.0, h.player.getX());
        click(h, "Run next");
        assertEquals(3.0, h.player.getX());
        assertTrue(h.frame.texts.contains("All commands run"));
        click(h, "Close");
        assertNull(h.mc.screen);

        // Edit: switch the first command off; only the second runs.
        h.pressKey(GLFW.GLFW_KEY_J);
        click(h, "Macros");
        click(h, "Edit");
        // The ✓ button is the first command's switch; with it off, only the x + 1 command runs, so
        // x goes 3 → 4 and y stays 3.
        click(h, "✓");
        click(h, "Done");
        click(h, "Climb  Slot 1 [Key 296]");
        assertEquals(3.0, h.player.getY());
        assertEquals(4.0, h.player.getX());

        // A second macro given slot 1 takes it over; the first keeps its commands.
        h.pressKey(GLFW.GLFW_KEY_J);
        click(h, "Macros");
        click(h, "Add macro");
        h.type("Back");
        click(h, h.mc.screen.children().stream().filter(w -> w instanceof EditBox).toList().get(1));
        h.type("tp 0 0 0");
        click(h, "No slot");
        click(h, "Done");
        assertTrue(h.frame.texts.containsAll(List.of("Climb", "Back  Slot 1 [Key 296]")), h.frame.texts.toString());
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        h.pressKey(GLFW.GLFW_KEY_F7);
        assertEquals(0.0, h.player.getX());

        // Delete needs a second click; with both gone the slot key does nothing.
        h.pressKey(GLFW.GLFW_KEY_J);
        click(h, "Macros");
        // The first Delete only arms; both macros remain until Confirm removes the first listed
        // one, Climb.
        click(h, "Delete");
        assertEquals(2, MacroStore.all().size());
        click(h, "Confirm");
        assertEquals(List.of("Back"), MacroStore.all().stream().map(MacroStore.Macro::name).toList());
        click(h, "Delete");
        click(h, "Confirm");
        assertTrue(MacroStore.all().isEmpty());
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
        // With no macros left, F7 adds no overlay message. The slot key is then unbound so that
        // later tests start without it.
        int overlays = h.mc.player.overlayLog.size();
        h.pressKey(GLFW.GLFW_KEY_F7);
        assertEquals(overlays, h.mc.player.overlayLog.size());
        mapping(h, "macro_slot_1").setKey(InputConstants.UNKNOWN);

        // A file that cannot be read at the next game start is kept as .bak before a save rewrites it.
        Path file = world.resolve("config/redstone_inspector_macros.json");
        // The entry 7 is not an object, so the file cannot be read as macros.
        String unreadable = "{\"macros\": [{\"name\": \"Kept\"}, 7]}";
        Files.writeString(file, unreadable);
        // MacroStore is reset so that it reads the file again, as at a game start.
        freshStore(MacroStore.class, "MACROS");
        h.pressKey(GLFW.GLFW_KEY_J);
        click(h, "Macros");
        click(h, "Delete");
        click(h, "Confirm");
        assertTrue(MacroStore.all().isEmpty());
        // The save that follows the delete rewrites the file, but first the .bak keeps the exact
        // unreadable text.
        assertEquals(unreadable, Files.readString(file.resolveSibling("redstone_inspector_macros.json.bak")));
    }

    @Test
    void commandHistoryRecordsSearchesRerunsOpensInChatAndClears() throws IOException {
        Host h = Host.start(world);
        // History is cleared first, since the static store may still hold commands from earlier
        // tests.
        CommandHistoryStore.clear();
        // Sent from chat: recorded once per run of repeats; auth-style first words are not recorded.
        for (String c : List.of("tp ~ ~3 ~", "login secret", "REGISTER a a", "password", "loginx", "tp ~2 ~ ~", "tp ~2 ~ ~")) {
            sendChatCommand(h, c);
        }
        assertEquals(3.0, h.player.getY());
        assertEquals(4.0, h.player.getX());
        assertEquals(List.of("tp ~2 ~ ~", "loginx", "tp ~ ~3 ~"), CommandHistoryStore.newestFirst());

        h.pressKey(GLFW.GLFW_KEY_BACKSLASH);
        assertInstanceOf(CommandHistoryScreen.class, h.mc.screen);
        assertTrue(h.frame.texts.containsAll(List.of("/tp ~2 ~ ~", "/tp ~ ~3 ~")));
        assertFalse(h.frame.texts.contains("/login secret"));
        // Search: a filter with no match shows the empty text; "~3" leaves one row, which re-runs.
        click(h, h.mc.screen.children().get(0));
        h.type("zz");
        h.render();
        assertTrue(h.frame.texts.contains("No commands yet."));
        h.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        h.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        h.type("~3");
        h.render();
        assertFalse(h.frame.texts.contains("/tp ~2 ~ ~"));
        // ▶ re-runs the one filtered row: y goes from 3 to 6, and the command moves to the newest
        // position.
        click(h, "\u25b6");
        assertNull(h.mc.screen);
        assertEquals(6.0, h.player.getY());
        assertEquals("tp ~ ~3 ~", CommandHistoryStore.newestFirst().get(0));

        // Open in chat: the chat box holds the command to edit before sending.
        h.pressKey(GLFW.GLFW_KEY_BACKSLASH);
        // "+" opens chat with the command filled in. One backspace drops the final "~", and "~1"
        // makes it "tp ~ ~3 ~1", taking y to 9 and z to 1.
        click(h, "+");
        ChatScreen chat = assertInstanceOf(ChatScreen.class, h.mc.screen);
        assertEquals("/tp ~ ~3 ~", chat.input.getValue());
        h.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        h.type("~1");
        h.pressKey(GLFW.GLFW_KEY_ENTER);
        assertEquals(9.0, h.player.getY());
        assertEquals(1.0, h.player.getZ());
        assertEquals("tp ~ ~3 ~1", CommandHistoryStore.newestFirst().get(0));

        h.pressKey(GLFW.GLFW_KEY_BACKSLASH);
        // Clear empties the store and writes an empty history array to the file.
        click(h, "Clear");
        assertTrue(h.frame.texts.contains("No commands yet."));
        assertTrue(CommandHistoryStore.all().isEmpty());
        assertTrue(Files.readString(world.resolve("config/redstone_inspector_command_history.json")).contains("\"history\": []"));
        h.pressKey(GLFW.GLFW_KEY_ESCAPE);
    }
}
