/*
 * Packs a snapshot of the five shared X-Ray client fields into a single payload and sends it to
 * the server. The hotkeys call it right after they change any of these fields.
 */
package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.network.XrayStatePayload;
import com.garletro.redstoneinspector.xray.XrayClientState;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Sends the client's current X-Ray state to the server as an {@link XrayStatePayload}. */
public final class XrayClientNetworking {
    private XrayClientNetworking() {}

    public static void send() {
        ClientPlayNetworking.send(new XrayStatePayload(
                XrayClientState.active,
                XrayClientState.depth,
                XrayClientState.mode,
                XrayClientState.radius,
                XrayClientState.interactThroughPeel));
    }
}
