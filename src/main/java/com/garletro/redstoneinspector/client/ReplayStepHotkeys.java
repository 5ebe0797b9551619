/*
 * Registers five key mappings that drive a replay-scrub session and, at the end of each client
 * tick, turns their queued presses into calls on ReplayScrubClientState. The mapping fields are
 * filled only by register, so it must run before the accessors return non-null values and before
 * onTick fires. Each true result from ModifierKeybinds.consume triggers one state call, so two
 * step-back presses queued in one tick move the offset back by two.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import org.lwjgl.glfw.GLFW;

/**
 * Client-tick driven hotkeys that drive the active replay-scrub session.
 * Bindings only respond while scrub mode is active and a screen isn't open.
 *
 * <p>Step back / step forward / toggle play default to {@code [} / {@code ]} /
 * {@code \}; cycle speed and close ship unbound ({@code InputConstants.UNKNOWN}).
 */
public final class ReplayStepHotkeys {
    private ReplayStepHotkeys() {}

    private static KeyMapping stepBack;
    private static KeyMapping stepForward;
    private static KeyMapping togglePlay;
    private static KeyMapping cycleSpeed;
    private static KeyMapping scrubClose;

    public static void register() {
        stepBack = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.replay_step_back",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_LEFT_BRACKET,
            KeybindCategories.GENERAL));
        stepForward = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.replay_step_forward",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_RIGHT_BRACKET,
            KeybindCategories.GENERAL));
        togglePlay = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.replay_toggle_play",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_BACKSLASH,
            KeybindCategories.GENERAL));
        // Unbound by default through the unknown key value, so speed cycling and closing do
        // nothing until the user binds a key.
        cycleSpeed = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.replay_cycle_speed",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            KeybindCategories.GENERAL));
        scrubClose = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.redstone_inspector.replay_scrub_close",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            KeybindCategories.GENERAL));

        // Input is read once per client tick, after the tick's other work, rather than from key
        // events.
        ClientTickEvents.END_CLIENT_TICK.register(ReplayStepHotkeys::onTick);
    }

    /** Public accessors so the HUD can read the bound key and label buttons. */
    public static KeyMapping stepBackKey() { return stepBack; }
    /**
     * These return null until register runs; the HUD shows "?" for a null mapping.
     */
    public static KeyMapping stepForwardKey() { return stepForward; }
    public static KeyMapping togglePlayKey() { return togglePlay; }
    public static KeyMapping cycleSpeedKey() { return cycleSpeed; }
    public static KeyMapping scrubCloseKey() { return scrubClose; }

    private static void onTick(Minecraft mc) {
        // Returning here skips every consume call, so no binding acts without a session.
        if (!ReplayScrubClientState.isActive()) return;
        // With a screen open, presses are left unconsumed for this tick.
        if (mc.screen != null) return;
        while (ModifierKeybinds.consume(stepBack)) ReplayScrubClientState.stepBack();
        while (ModifierKeybinds.consume(stepForward)) ReplayScrubClientState.stepForward();
        while (ModifierKeybinds.consume(togglePlay)) ReplayScrubClientState.togglePlay();
        while (ModifierKeybinds.consume(cycleSpeed)) ReplayScrubClientState.cycleSpeed();
        while (ModifierKeybinds.consume(scrubClose)) ReplayScrubClientState.close();
    }
}
