package com.garletro.redstoneinspector.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garletro.redstoneinspector.RedstoneInspectorMod;
import com.garletro.redstoneinspector.redstone.LinkedNetworkMode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/**
 * Client-side preferences persisted at
 * {@code config/redstone_inspector_client_prefs.json}.
 *
 * <p>Tracks the client toggle flags (block flash, block rotate,
 * coordinates HUD, air placement, dust decay, flux particles, global
 * ghost and its keep-regions sub-flag, long reach, no-fall sneak,
 * replace mode, region stats, water walk, no water push), the linked
 * network walk mode, the welcome-shown flag and the
 * {@link ClientSettings} block.
 *
 * <p>The file is only re-written by {@link #tick()} when the serialised
 * in-memory values differ from what was last written or loaded, so a
 * tick with unchanged values triggers no I/O.
 */
public final class ClientPrefsStore {

    private ClientPrefsStore() {}

    private static final String FILE_NAME = "redstone_inspector_client_prefs.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Last on-disk serialised form. Lets {@link #tick} skip the I/O when
     *  nothing has changed since the previous tick. */
    private static String lastSerialized = "";

    /**
     * Persisted "user has already seen the welcome popup" flag.
     * Manually delete this JSON to reset it.
     */
    public static boolean welcomeShown = false;

    private static Path filePath() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config").resolve(FILE_NAME);
    }

    /**
     * Read the on-disk preferences and apply them to the in-memory
     * toggle flags. Missing file = defaults; malformed file = log a warning
     * and skip the remaining keys so a corrupt JSON can never crash the mod.
     */
    public static void load() {
        Path p = filePath();
        if (Files.exists(p)) {
            try {
                String raw = Files.readString(p, StandardCharsets.UTF_8);
                // A top-level value that is not an object throws here, so nothing is applied. A
                // failure on a later key leaves the keys before it already applied.
                JsonObject root = JsonParser.parseString(raw).getAsJsonObject();
                if (root.has("blockFlash")) {
                    BlockFlashClientState.setEnabledQuiet(root.get("blockFlash").getAsBoolean());
                }
                if (root.has("blockRotate")) {
                    BlockRotateClientState.rotateMode = root.get("blockRotate").getAsBoolean();
                }
                if (root.has("coordinatesHud")) {
                    CoordinatesHudOverlay.enabled = root.get("coordinatesHud").getAsBoolean();
                }
                if (root.has("airPlacement")) {
                    AirPlacementHotkey.enabled = root.get("airPlacement").getAsBoolean();
                }
                if (root.has("dustDecay")) {
                    DustDecayHotkey.enabled = root.get("dustDecay").getAsBoolean();
                }
                if (root.has("fluxParticles")) {
                    FluxGogglesClientState.particlesEnabled = root.get("fluxParticles").getAsBoolean();
                }
                if (root.has("globalGhost")) {
                    GlobalGhostClientState.enabled = root.get("globalGhost").getAsBoolean();
                }
                if (root.has("globalGhostKeepRegions")) {
                    GlobalGhostClientState.keepRegions = root.get("globalGhostKeepRegions").getAsBoolean();
                }
                if (root.has("longReach")) {
                    LongReachClientState.enabled = root.get("longReach").getAsBoolean();
                }
                if (root.has("noFallSneak")) {
                    NoFallSneakState.enabled = root.get("noFallSneak").getAsBoolean();
                }
                if (root.has("replaceMode")) {
                    ReplaceModeClientState.enabled = root.get("replaceMode").getAsBoolean();
                }
                if (root.has("welcomeShown")) {
                    welcomeShown = root.get("welcomeShown").getAsBoolean();
                }
                if (root.has("regionStats")) {
                    RegionStatsClientState.enabled = root.get("regionStats").getAsBoolean();
                }
                if (root.has("waterWalk")) {
                    WaterWalkHotkey.enabled = root.get("waterWalk").getAsBoolean();
                }
                if (root.has("noWaterPush")) {
                    NoWaterPushHotkey.enabled = root.get("noWaterPush").getAsBoolean();
                }
                if (root.has("linkedNetworkMode")) {
                    String s = root.get("linkedNetworkMode").getAsString();
                    // Any value other than LOGIC, in any case, falls back to ADJACENCY.
                    // serialize() writes name(), so both modes survive a round trip.
                    LinkedNetworkClientState.walkMode = "LOGIC".equalsIgnoreCase(s)
                            ? LinkedNetworkMode.LOGIC
                            : LinkedNetworkMode.ADJACENCY;
                }
                // A "settings" value that is not an object is ignored without a warning.
                if (root.has("settings") && root.get("settings").isJsonObject()) {
                    ClientSettings.fromJson(root.getAsJsonObject("settings"));
                }
            } catch (IOException | RuntimeException e) {
                // RuntimeException covers malformed JSON and type mismatches such as getAsBoolean
                // on an object.
                RedstoneInspectorMod.LOGGER.warn("[client_prefs] load failed: {}", e.toString());
            }
        }
        // The baseline is taken even when the file is missing or loading failed. A missing or
        // corrupt file is therefore left untouched until some value actually changes.
        lastSerialized = serialize();
    }

    private static String serialize() {
        // Change detection compares the whole string, so reordering keys or changing the
        // formatting causes one rewrite on the next tick.
        JsonObject root = new JsonObject();
        root.addProperty("blockFlash", BlockFlashClientState.isEnabled());
        root.addProperty("blockRotate", BlockRotateClientState.rotateMode);
        root.addProperty("coordinatesHud", CoordinatesHudOverlay.enabled);
        root.addProperty("airPlacement", AirPlacementHotkey.enabled);
        root.addProperty("dustDecay", DustDecayHotkey.enabled);
        root.addProperty("fluxParticles", FluxGogglesClientState.particlesEnabled);
        root.addProperty("globalGhost", GlobalGhostClientState.enabled);
        root.addProperty("globalGhostKeepRegions", GlobalGhostClientState.keepRegions);
        root.addProperty("longReach", LongReachClientState.enabled);
        root.addProperty("noFallSneak", NoFallSneakState.enabled);
        root.addProperty("replaceMode", ReplaceModeClientState.enabled);
        root.addProperty("welcomeShown", welcomeShown);
        root.addProperty("regionStats", RegionStatsClientState.enabled);
        root.addProperty("linkedNetworkMode", LinkedNetworkClientState.walkMode.name());
        root.addProperty("waterWalk", WaterWalkHotkey.enabled);
        root.addProperty("noWaterPush", NoWaterPushHotkey.enabled);
        // ClientSettings is part of the compared string, so changing a setting alone also triggers
        // a write.
        root.add("settings", ClientSettings.toJson());
        return GSON.toJson(root);
    }

    /**
     * Re-serialise the in-memory flag values; only persist if they changed.
     */
    public static void tick() {
        // The values are serialised every tick, but I/O happens only when the string differs.
        String now = serialize();
        if (now.equals(lastSerialized)) return;
        try {
            Path p = filePath();
            // Needed for the first write when the config directory does not exist yet.
            Files.createDirectories(p.getParent());
            Files.writeString(p, now, StandardCharsets.UTF_8);
            // The baseline moves only after a successful write, so a failed save is retried, and
            // logged, on every tick until it succeeds.
            lastSerialized = now;
        } catch (IOException e) {
            RedstoneInspectorMod.LOGGER.warn("[client_prefs] save failed: {}", e.toString());
        }
    }
}
