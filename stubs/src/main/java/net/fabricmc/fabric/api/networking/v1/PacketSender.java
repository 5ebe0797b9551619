// Stand-in for Fabric API's packet sender (not part of the mod): sends a payload the other way.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Only payloads can be sent here; Fabric API's sender also builds packets and disconnects.
 */
public interface PacketSender {
    void sendPacket(CustomPacketPayload payload);
}
