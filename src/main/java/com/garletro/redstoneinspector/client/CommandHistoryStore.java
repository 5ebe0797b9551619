package com.garletro.redstoneinspector.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garletro.redstoneinspector.RedstoneInspectorMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;

/**
 * Server-agnostic registry of the commands the player has run in
 * this game install. Persisted across sessions so the
 * {@link CommandHistoryScreen} can show a long history with one-click
 * re-run.
 *
 * <h3>Recording</h3>
 * {@link #record(String)} stores the post-`/` string. Commands whose
 * first word is sensitive (auth / password style) are not recorded
 * at all.
 *
 * <h3>Persistence</h3>
 * <code>&lt;gameDir&gt;/config/redstone_inspector_command_history.json</code>:
 *
 * <pre>
 * {
 *   "history": [
 *     "gamemode creative",
 *     "tp @s ~ ~10 ~",
 *     "..."
 *   ]
 * }
 * </pre>
 *
 * Capped at {@link #CAP} entries (oldest evicted). Consecutive
 * identical commands are stored only once.
 */
public final class CommandHistoryStore {

    /** Maximum entries kept on disk + shown in the panel. Beyond this
     *  the oldest dropped. */
    public static final int CAP = 200;

    private CommandHistoryStore() {}

    /**
     * Oldest entry at the head, newest at the tail. record appends at the tail and eviction polls
     * from the head.
     */
    private static final Deque<String> HISTORY = new ArrayDeque<>();
    /**
     * Set before reading, so a missing or unreadable file is not retried.
     */
    private static boolean loaded = false;
    private static long lastSaveMs = 0;

    /** First words that mark a command as sensitive — we refuse to
     *  record INVOCATION of these in the history file at all (rather
     *  than trying to redact the password args, which is fragile). */
    private static final List<String> SENSITIVE_PREFIXES = List.of(
        "login",
        "register",
        "password",
        "auth"
    );

    /**
     * Record a command invocation. Skips blank strings or sensitive
     * first-words. Dedupes consecutive identical commands. Persists
     * to disk at most once per 2 seconds.
     */
    public static synchronized void record(String rawCommand) {
        // Null and whitespace-only input record nothing.
        if (rawCommand == null) return;
        String cmd = rawCommand.trim();
        if (cmd.isEmpty()) return;
        // Only one leading slash is removed, after trimming.
        if (cmd.startsWith("/")) cmd = cmd.substring(1);
        // Refuse to record sensitive-prefixed commands at all.
        for (String prefix : SENSITIVE_PREFIXES) {
            // The prefix must be the whole first word, in any case. "login x" and "LOGIN" are
            // skipped; "loginx" is recorded.
            if (cmd.toLowerCase(Locale.ROOT).startsWith(prefix + " ")
                || cmd.toLowerCase(Locale.ROOT).equals(prefix)) {
                return;
            }
        }
        // Load before appending, so the next save does not write only this session's entries over
        // the file.
        ensureLoaded();
        // Dedupe: skip if last entry is identical.
        if (!HISTORY.isEmpty() && HISTORY.peekLast().equals(cmd)) return;
        HISTORY.addLast(cmd);
        while (HISTORY.size() > CAP) HISTORY.pollFirst();
        // At most one write per 2 s. A command recorded inside that window reaches disk only with
        // a later save.
        long now = System.currentTimeMillis();
        if (now - lastSaveMs > 2_000L) {
            lastSaveMs = now;
            save();
        }
    }

    /** Snapshot of history, newest last. Immutable. */
    public static synchronized List<String> all() {
        ensureLoaded();
        // Immutable copy; callers cannot change HISTORY through it.
        return List.copyOf(HISTORY);
    }

    /** Newest-first copy used by the panel. */
    public static synchronized List<String> newestFirst() {
        ensureLoaded();
        // Copy, then reverse, so the deque keeps its oldest-first order.
        ArrayList<String> out = new ArrayList<>(HISTORY);
        Collections.reverse(out);
        return out;
    }

    public static synchronized void clear() {
        // Writes immediately, ignoring the record throttle.
        HISTORY.clear();
        save();
    }

    // ────────────────────────────────────────────────────────────────
    // Persistence
    // ────────────────────────────────────────────────────────────────

    private static Path filePath() {
        Path runDir =
            Minecraft.getInstance().gameDirectory.toPath();
        return runDir.resolve("config").resolve("redstone_inspector_command_history.json");
    }

    public static synchronized void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        Path p = filePath();
        // No file means an empty history; loaded stays true.
        if (!Files.exists(p)) return;
        try {
            String json = Files.readString(p, StandardCharsets.UTF_8);
            JsonObject root =
                JsonParser.parseString(json).getAsJsonObject();
            // A missing "history" key reads as an empty list.
            JsonArray arr = root.has("history")
                ? root.getAsJsonArray("history")
                : new JsonArray();
            HISTORY.clear();
            for (int i = 0; i < arr.size(); i++) {
                HISTORY.addLast(arr.get(i).getAsString());
            }
        } catch (IOException | RuntimeException e) {
            // On failure the error is logged and loading is not retried.
            RedstoneInspectorMod.LOGGER.warn(
                "[history] failed to load {}: {}", p, e.toString());
        }
    }

    private static final Gson GSON =
        new GsonBuilder().setPrettyPrinting().create();

    /**
     * Rewrites the whole file from the deque, oldest first. Every caller holds the class lock.
     */
    private static void save() {
        Path p = filePath();
        try {
            // Creates the config directory on the first save.
            Files.createDirectories(p.getParent());
            JsonObject root = new JsonObject();
            JsonArray arr = new JsonArray();
            for (String s : HISTORY) arr.add(s);
            root.add("history", arr);
            Files.writeString(p, GSON.toJson(root),
                StandardCharsets.UTF_8);
        } catch (IOException e) {
            RedstoneInspectorMod.LOGGER.warn(
                "[history] failed to save {}: {}", p, e.toString());
        }
    }
}
