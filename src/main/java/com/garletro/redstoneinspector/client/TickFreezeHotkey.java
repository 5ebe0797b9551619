/*
 * Binds an initially unbound key and a hub toggle to freezing the game's tick rate through the
 * vanilla tick command, and adds a single-step helper. The key is polled at the end of every
 * client tick, and any presses made in that tick lead to one call to toggle. The hub action calls
 * the same toggle with the current player. frozen is this client's own record of the last request.
 * register must run before the tick handler can act, because onTick does nothing while key is
 * null.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class TickFreezeHotkey {
    private TickFreezeHotkey() {}
    private static KeyMapping key;
    /**
     * The hub toggle's label reads this value, and volatile makes each flip visible to reads on
     * other threads.
     */
    public static volatile boolean frozen = false;

    public static void register() {
        key = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.tick_freeze",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(TickFreezeHotkey::onTick);

        // Hub toggle — state-aware: the toggle's label reflects the current `frozen`
        // value as tracked by this client.
        HubToggleRegistry.register("key.redstone_inspector.tick_freeze",
                new HubToggleRegistry.Spec(
                        () -> frozen,
                        () -> true,
                        () -> toggle(Minecraft.getInstance().player)));
    }

    private static void onTick(Minecraft mc) {
        if (key == null) return;
        LocalPlayer player = mc.player;
        if (player == null) return;
        // Every pending press is drained, so three presses in one tick still toggle only once.
        boolean fired = false;
        while (ModifierKeybinds.consume(key)) fired = true;
        if (fired) toggle(player);
    }

    public static void toggle(LocalPlayer player) {
        if (player == null) return;
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn == null) return;
        // The flag is flipped before sending so that the command follows the new value: false
        // becomes true, which sends tick freeze. Nothing changes when there is no player or
        // connection.
        frozen = !frozen;
        // Vanilla command.
        conn.sendCommand(frozen ? "tick freeze" : "tick unfreeze");
        player.sendOverlayMessage(Component.translatable(
                frozen ? "redstone_inspector.tick_freeze.on"
                       : "redstone_inspector.tick_freeze.off"));
    }

    public static void stepOne(LocalPlayer player) {
        if (player == null) return;
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        if (conn == null) return;
        // The overlay only confirms that the step request was sent.
        conn.sendCommand("tick step 1");
        player.sendOverlayMessage(Component.translatable("redstone_inspector.tick_freeze.step"));
    }
}
