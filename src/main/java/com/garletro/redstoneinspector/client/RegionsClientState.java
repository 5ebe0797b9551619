package com.garletro.redstoneinspector.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/**
 * Client-side master toggle for user-defined region display. Default-on. The state persists
 * across sessions via a one-line file in {@code config/redstone_inspector_regions.txt} containing
 * either {@code on} or {@code off}; delete the file to reset to default-on.
 */
public final class RegionsClientState {
    private RegionsClientState() {}

    /** Whether the user wants region cuboids drawn at all. Defaults to {@code true}. */
    public static volatile boolean displayEnabled = true;

    /**
     * The path is resolved from the game directory on every call.
     */
    private static Path settingsFile() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config").resolve("redstone_inspector_regions.txt");
    }

    /** Read the persisted flag. An absent file keeps the current value; anything but "off" means on. */
    public static void load() {
        Path p = settingsFile();
        if (!Files.exists(p)) return;
        try {
            String line = Files.readString(p).trim();
            // After trimming, only "off" in any case turns display off. A read error leaves the
            // current value unchanged.
            displayEnabled = !"off".equalsIgnoreCase(line);
        } catch (IOException ignored) {}
    }

    /** Write the current flag to the settings file. Best-effort. */
    public static void save() {
        Path p = settingsFile();
        try {
            // Creates the config directory first, so the first save works on a fresh install.
            Files.createDirectories(p.getParent());
            // Write errors are swallowed. The in-memory flag still holds the new value for this
            // session.
            Files.writeString(p, displayEnabled ? "on" : "off");
        } catch (IOException ignored) {}
    }

    /** Flip {@link #displayEnabled} and persist. */
    public static void toggle() {
        // The flag is flipped before save() so the file records the new value.
        displayEnabled = !displayEnabled;
        save();
    }
}
