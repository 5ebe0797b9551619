package com.garletro.redstoneinspector.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * One-shot welcome ping shown once a player is present, until it has been shown.
 * Sends a chat line + actionbar message naming the hub key, then flips
 * {@link ClientPrefsStore#welcomeShown} so the message never appears again.
 *
 * <p>The key name shown is dynamic — pulled from the translated name of
 * {@link HubHotkey#keyMapping()} so a user who remaps the hotkey sees the
 * key they actually have bound.
 */
public final class WelcomeMessage {
    private WelcomeMessage() {}

    /**
     * Does nothing once the flag is set. With no player it returns without setting the flag, so a
     * later call can still show the message.
     */
    public static void maybeShow(Minecraft mc) {
        if (ClientPrefsStore.welcomeShown) return;
        if (mc == null || mc.player == null) return;

        // copy() gives a mutable component, so the bold yellow styling does not change the key
        // mapping's own component.
        Component key = HubHotkey.keyMapping()
                .getTranslatedKeyMessage()
                .copy()
                .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD);

        MutableComponent chat = Component.literal("[Redstone Inspector] ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.translatable("redstone_inspector.welcome.chat", key)
                        .withStyle(ChatFormatting.WHITE));
        mc.player.sendSystemMessage(chat);

        Component actionbar = Component.translatable("redstone_inspector.welcome.actionbar", key);
        mc.player.sendOverlayMessage(actionbar);

        // Set only after both messages are sent.
        ClientPrefsStore.welcomeShown = true;
    }
}
