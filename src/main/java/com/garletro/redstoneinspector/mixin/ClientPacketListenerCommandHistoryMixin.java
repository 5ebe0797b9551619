package com.garletro.redstoneinspector.mixin;

import com.garletro.redstoneinspector.client.CommandHistoryStore;

import net.minecraft.client.multiplayer.ClientPacketListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records every outgoing client-typed command into
 * {@link CommandHistoryStore}. Hooks
 * {@code ClientPacketListener.sendCommand(String)} at HEAD — fires for
 * every command, regardless of whether it succeeded on the server.
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerCommandHistoryMixin {
    /**
     * HEAD runs before the packet goes out, so the text is recorded exactly as passed to
     * sendCommand.
     */
    @Inject(method = "sendCommand", at = @At("HEAD"))
    private void redstoneInspector$captureCommand(String command, CallbackInfo ci) {
        CommandHistoryStore.record(command);
    }
}
