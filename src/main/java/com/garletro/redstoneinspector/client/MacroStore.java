package com.garletro.redstoneinspector.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garletro.redstoneinspector.RedstoneInspectorMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Named-macro persistence layer.
 *
 * <p>Each macro is a user-defined name paired with an ordered list of
 * {@link Command} entries (each a command to send + an enabled flag so
 * a user can keep commands they temporarily want skipped). Stored at
 * {@code config/redstone_inspector_macros.json} in the game directory.</p>
 *
 * <p>Each macro can optionally be bound to one of the 10 keybind slots
 * via {@code slot} (0..9), or -1 = unassigned. Binding makes the macro
 * fire from the slot's current key via {@link MacroKeybinds}. Only one
 * macro may hold a given slot at a time — {@link #add} and
 * {@link #update} clear the slot from any other macro that previously
 * held it.</p>
 *
 * <p>Older files that stored a single {@code command} string are loaded
 * as a single-entry commands list; files without a {@code slot} field
 * load as unassigned.</p>
 */
public final class MacroStore {
    private MacroStore() {}

    /** One entry in a macro's command list. */
    public record Command(String text, boolean enabled) {
        /**
         * The single-argument form creates an enabled entry.
         */
        public Command(String text) { this(text, true); }
        /**
         * Null becomes an empty string.
         */
        public Command withText(String t) { return new Command(t == null ? "" : t, enabled); }
        public Command withEnabled(boolean e) { return new Command(text, e); }
    }

    /**
     * @param slot keybind slot this macro is bound to, or {@code -1} for
     *             unassigned. Valid slots are 0..{@link MacroKeybinds#SLOT_COUNT}-1.
     */
    public record Macro(UUID id, String name, List<Command> commands, int slot) {
        public Macro {
            // The copy is immutable and detached from the caller's list. List.copyOf rejects null
            // elements, so a list containing null throws here.
            commands = commands == null ? List.of() : List.copyOf(commands);
        }
        public Macro withName(String newName) { return new Macro(id, newName, commands, slot); }
        public Macro withCommands(List<Command> newCommands) {
            return new Macro(id, name, newCommands, slot);
        }
        public Macro withSlot(int newSlot) {
            return new Macro(id, name, commands, newSlot);
        }
        /** Convenience accessor: true when bound to a real keybind slot. */
        public boolean hasSlot() { return slot >= 0 && slot < MacroKeybinds.SLOT_COUNT; }
        /** First enabled non-blank command, for row labels. Empty string if none. */
        public String previewCommand() {
            // Disabled and blank entries are skipped, matching what a run would send first.
            for (Command c : commands) {
                if (c.enabled() && c.text() != null && !c.text().isBlank()) return c.text().trim();
            }
            return "";
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final List<Macro> MACROS = new ArrayList<>();
    /**
     * Guarded by the class lock, like MACROS.
     */
    private static boolean loaded = false;

    private static Path filePath() {
        // Resolved through the running client, so the store is only usable once Minecraft is up.
        Path runDir = Minecraft.getInstance().gameDirectory.toPath();
        return runDir.resolve("config").resolve("redstone_inspector_macros.json");
    }

    /** Load current macros from disk if not already loaded. Safe to call repeatedly. */
    public static synchronized void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is tried only once per session, not
        // on every call. An unreadable file is copied to a .bak file beside it before any save.
        loaded = true;
        Path p = filePath();
        if (!Files.exists(p)) return;
        try {
            String json = Files.readString(p, StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            JsonArray arr = root.has("macros") ? root.getAsJsonArray("macros") : new JsonArray();
            MACROS.clear();
            for (int i = 0; i < arr.size(); i++) {
                JsonObject o = arr.get(i).getAsJsonObject();
                UUID id;
                try {
                    // A missing or malformed id throws and is replaced by a random one. That new
                    // id sticks once the store is next saved.
                    id = UUID.fromString(o.get("id").getAsString());
                } catch (Exception e) {
                    id = UUID.randomUUID();
                }
                String name = o.has("name") ? o.get("name").getAsString() : "(unnamed)";
                // Load path accepts two shapes:
                //   - "commands": [ { text, enabled }, ... ]
                //   - "command":  "/fill ..."                 (older format, migrated)
                List<Command> commands = new ArrayList<>();
                if (o.has("commands")) {
                    JsonArray cmdArr = o.getAsJsonArray("commands");
                    for (int j = 0; j < cmdArr.size(); j++) {
                        JsonElement el = cmdArr.get(j);
                        if (el.isJsonObject()) {
                            JsonObject co = el.getAsJsonObject();
                            String text = co.has("text") ? co.get("text").getAsString() : "";
                            // A missing "enabled" field means enabled.
                            boolean en = !co.has("enabled") || co.get("enabled").getAsBoolean();
                            commands.add(new Command(text, en));
                        } else {
                            // Tolerate naked strings for robustness.
                            commands.add(new Command(el.getAsString(), true));
                        }
                    }
                } else if (o.has("command")) {
                    // The older form becomes one enabled command. The next save writes it back in
                    // the "commands" form.
                    commands.add(new Command(o.get("command").getAsString(), true));
                }
                // Slot is optional — files without it load as unassigned (-1).
                int slot = o.has("slot") ? o.get("slot").getAsInt() : -1;
                MACROS.add(new Macro(id, name, commands, slot));
            }
        } catch (IOException | RuntimeException e) {
            RedstoneInspectorMod.LOGGER.warn("[macros] failed to load {}: {}", p, e.toString());
            // The next save writes only what did load, so the file as it was is kept beside it.
            try {
                Files.copy(p, p.resolveSibling(p.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copyFailed) {
                RedstoneInspectorMod.LOGGER.warn("[macros] failed to keep a copy of {}: {}", p, copyFailed.toString());
            }
        }
    }

    public static synchronized List<Macro> all() {
        ensureLoaded();
        // Copied under the lock, so callers can iterate without seeing later changes.
        return Collections.unmodifiableList(new ArrayList<>(MACROS));
    }

    public static synchronized Macro add(String name, List<Command> commands, int slot) {
        ensureLoaded();
        // Enforce "one macro per slot" — clear this slot from any other
        // macro that currently holds it before we add the new one.
        if (slot >= 0) freeSlotFromOthers(slot, null);
        // New macros always get a fresh random id. The slot is freed above so this macro is its
        // only holder.
        Macro m = new Macro(UUID.randomUUID(), name, commands, slot);
        MACROS.add(m);
        save();
        return m;
    }

    public static synchronized void update(UUID id, String name,
                                           List<Command> commands, int slot) {
        ensureLoaded();
        // Before applying `slot` to our target, free it from any other
        // macro that currently holds it.
        if (slot >= 0) freeSlotFromOthers(slot, id);
        // An unknown id saves nothing.
        for (int i = 0; i < MACROS.size(); i++) {
            if (MACROS.get(i).id().equals(id)) {
                MACROS.set(i, new Macro(id, name, commands, slot));
                save();
                return;
            }
        }
    }

    /** Clear the given slot from any macro that isn't {@code keepId}. */
    private static void freeSlotFromOthers(int slot, UUID keepId) {
        for (int i = 0; i < MACROS.size(); i++) {
            Macro m = MACROS.get(i);
            // A null keepId clears every holder, as add() needs.
            if (m.slot() == slot && (keepId == null || !m.id().equals(keepId))) {
                MACROS.set(i, m.withSlot(-1));
            }
        }
    }

    /** Lookup the macro bound to a given slot, or null if none. */
    public static synchronized UUID macroBoundToSlot(int slot) {
        ensureLoaded();
        // If several macros hold the same slot, the first in list order wins.
        for (Macro m : MACROS) if (m.slot() == slot) return m.id();
        return null;
    }

    /** Lookup a macro by id, or null if not found. */
    public static synchronized Macro byId(UUID id) {
        ensureLoaded();
        for (Macro m : MACROS) if (m.id().equals(id)) return m;
        return null;
    }

    public static synchronized void delete(UUID id) {
        ensureLoaded();
        // Saves even if no macro matched.
        MACROS.removeIf(m -> m.id().equals(id));
        save();
    }

    public static synchronized void moveUp(UUID id) {
        ensureLoaded();
        // Starting at 1 makes moving the first macro up a no-op, with no save.
        for (int i = 1; i < MACROS.size(); i++) {
            if (MACROS.get(i).id().equals(id)) {
                Collections.swap(MACROS, i, i - 1);
                save();
                return;
            }
        }
    }

    public static synchronized void moveDown(UUID id) {
        ensureLoaded();
        // Stopping one short makes moving the last macro down a no-op.
        for (int i = 0; i < MACROS.size() - 1; i++) {
            if (MACROS.get(i).id().equals(id)) {
                Collections.swap(MACROS, i, i + 1);
                save();
                return;
            }
        }
    }

    /**
     * Callers hold the class lock. The whole list is rewritten each time.
     */
    private static void save() {
        Path p = filePath();
        try {
            // Creates the config directory on first save.
            Files.createDirectories(p.getParent());
            JsonArray arr = new JsonArray();
            for (Macro m : MACROS) {
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id().toString());
                o.addProperty("name", m.name());
                JsonArray cmds = new JsonArray();
                for (Command c : m.commands()) {
                    JsonObject co = new JsonObject();
                    co.addProperty("text", c.text() == null ? "" : c.text());
                    co.addProperty("enabled", c.enabled());
                    cmds.add(co);
                }
                o.add("commands", cmds);
                o.addProperty("slot", m.slot());
                arr.add(o);
            }
            JsonObject root = new JsonObject();
            root.add("macros", arr);
            // Write failures are only logged, and the in-memory list keeps the change.
            Files.writeString(p, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            RedstoneInspectorMod.LOGGER.warn("[macros] failed to save {}: {}", p, e.toString());
        }
    }
}
