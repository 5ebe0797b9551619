/*
 * Reads and writes four X-ray preferences as a JSON object in the game's config folder, using the
 * static XrayClientState fields directly. load leaves a field at its current value when the file
 * is absent or the key is missing. It logs instead of throwing when the file is unreadable or
 * malformed. save writes all four fields every time and overwrites the whole file.
 */
package com.garletro.redstoneinspector.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garletro.redstoneinspector.RedstoneInspectorMod;
import com.garletro.redstoneinspector.xray.XrayClientState;
import com.garletro.redstoneinspector.xray.XrayMode;
import com.garletro.redstoneinspector.xray.XrayRaycast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

// Persists XrayMode, radius, ghostMode and interactThroughPeel to
// config/redstone_inspector_xray_prefs.json.
public final class XrayPrefsStore {
	private XrayPrefsStore() {}

	private static final String FILE_NAME = "redstone_inspector_xray_prefs.json";
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * The path is resolved from the game directory on every call.
	 */
	private static Path filePath() {
		return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve(FILE_NAME);
	}

	public static void load() {
		Path p = filePath();
		if (!Files.exists(p)) return;
		try {
			String raw = Files.readString(p, StandardCharsets.UTF_8);
			// getAsJsonObject throws when the root is not an object; the catch below logs it.
			JsonObject root = JsonParser.parseString(raw).getAsJsonObject();
			if (root.has("mode")) {
				String s = root.get("mode").getAsString();
				// Matching is case-sensitive, and an unrecognised mode string leaves the current
				// mode unchanged.
				if ("RADIUS".equals(s)) XrayClientState.mode = XrayMode.RADIUS;
				else if ("LINE".equals(s)) XrayClientState.mode = XrayMode.LINE;
			}
			if (root.has("radius")) {
				int r = root.get("radius").getAsInt();
				// The radius is clamped with XrayRaycast.clampRadius, so an out-of-range value in
				// the file never reaches the state.
				XrayClientState.radius = XrayRaycast.clampRadius(r);
			}
			if (root.has("ghostMode")) {
				XrayClientState.ghostMode = root.get("ghostMode").getAsBoolean();
			}
			if (root.has("interactThroughPeel")) {
				XrayClientState.interactThroughPeel = root.get("interactThroughPeel").getAsBoolean();
			}
		} catch (IOException | RuntimeException e) {
			// Each field is assigned as soon as it is read, so a failure partway through keeps the
			// values already applied before the failing key.
			RedstoneInspectorMod.LOGGER.warn("[xray_prefs] load failed: {}", e.toString());
		}
	}

	public static void save() {
		JsonObject root = new JsonObject();
		// The mode is stored by enum name, matching the RADIUS and LINE strings that load accepts.
		root.addProperty("mode", XrayClientState.mode.name());
		root.addProperty("radius", XrayClientState.radius);
		root.addProperty("ghostMode", XrayClientState.ghostMode);
		root.addProperty("interactThroughPeel", XrayClientState.interactThroughPeel);
		try {
			Path p = filePath();
			// Creates the config directory if it does not exist yet, so the first save can
			// succeed.
			Files.createDirectories(p.getParent());
			// Only IOException is caught here; save runs on every toggle and mode change.
			Files.writeString(p, GSON.toJson(root), StandardCharsets.UTF_8);
		} catch (IOException e) {
			RedstoneInspectorMod.LOGGER.warn("[xray_prefs] save failed: {}", e.toString());
		}
	}
}
