package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.RedstoneInspectorRegistry;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client-side particle emitter for the Flux Goggles.
 *
 * <p>Periodic scan around the local player. For every block position in a
 * {@code (2r+1)^3} cube centered on the player with non-zero redstone signal,
 * emit one {@code DUST} particle.
 *
 * <p>Runs only while the goggles are worn in the head slot and the particle
 * toggle in {@link FluxGogglesClientState} is on.
 */
public final class FluxGogglesClient {

    private FluxGogglesClient() {}


    /**
     * Ticks since the last scan; shared across worlds.
     */
    private static int tickCounter = 0;

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(FluxGogglesClient::onClientTick);
    }

    private static void onClientTick(Minecraft mc) {
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        if (player == null || level == null) return;

        // Only the head slot counts.
        if (!player.getItemBySlot(EquipmentSlot.HEAD)
                .is(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM)) {
            return;
        }

        if (!FluxGogglesClientState.particlesEnabled) return;

        // User-configurable scan interval via {@link ClientSettings}.
        // Lower numbers = more responsive but higher CPU.
        if (++tickCounter < ClientSettings.fluxScanInterval) return;
        // Reset after firing. Interval N scans every N ticks; 1 or less scans every tick.
        tickCounter = 0;

        // User-configurable radius via {@link ClientSettings}.
        // Volume scales as (2r+1)^3.
        int radius = ClientSettings.fluxScanRadius;
        // Cube around the player's block. Radius 4 gives 9³ = 729 positions per scan, each with a
        // neighbor-signal lookup.
        BlockPos center = player.blockPosition();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos p = center.offset(dx, dy, dz);
                    BlockState s = level.getBlockState(p);
                    // Two ways to spot a powered block: incoming signal
                    // from neighbors (wires / torches / levers / observer
                    // pulses) AND self-sourced power (a redstone block or
                    // a pressed button).
                    int signal = level.getBestNeighborSignal(p);
                    int sourceEmission = 0;
                    // Only signal sources are asked, once per direction, keeping the strongest
                    // output.
                    if (s.isSignalSource()) {
                        for (Direction d : Direction.values()) {
                            sourceEmission = Math.max(sourceEmission,
                                s.getSignal(level, p, d));
                        }
                    }
                    int strength = Math.max(signal, sourceEmission);
                    // Unpowered positions emit nothing.
                    if (strength <= 0) continue;

                    // Strength-scaled red. Bright red at full strength,
                    // dimmer toward 1.
                    float t = strength / 15.0f;
                    // Strength 15 gives t = 1: r = 0xFF, g = b = 0x33. Strength 1 gives t ≈ 0.067:
                    // r = 136, g = b = 3.
                    int r = (int) (0x80 + 0x7F * t);
                    int g = (int) (0x33 * t);
                    int b = (int) (0x33 * t);
                    // Packed as 0xRRGGBB with no alpha byte.
                    int packed = (r << 16) | (g << 8) | b;

                    // DUST particle at the block center with no
                    // velocity, so the cloud reads as coming FROM the
                    // block.
                    DustParticleOptions dust = new DustParticleOptions(packed, 1.4f);
                    level.addParticle(dust,
                        true,
                        true,
                        p.getX() + 0.5,
                        p.getY() + 0.5,
                        p.getZ() + 0.5,
                        0.0, 0.0, 0.0);
                }
            }
        }
    }
}
