/*
 * Decides which blocks stay visible while x-ray peeling hides the rest. It keeps air, any state
 * carrying a fluid, and blocks whose class belongs to a fixed set of redstone components and of
 * blocks that redstone drives or senses. The decision comes from the block state alone; the level
 * and position arguments are not read. isRedstone is public so callers can test a state without
 * the air and fluid cases.
 */
package com.garletro.redstoneinspector.xray;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DropperBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.ObserverBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.RedstoneWallTorchBlock;
import net.minecraft.world.level.block.SculkSensorBlock;
import net.minecraft.world.level.block.TargetBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.TrappedChestBlock;
import net.minecraft.world.level.block.TripWireBlock;
import net.minecraft.world.level.block.TripWireHookBlock;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class RedstoneBlockFilter {
    private RedstoneBlockFilter() {}

    public static boolean shouldKeepVisible(BlockGetter level, BlockPos pos, BlockState state) {
        // Air and fluids count as kept. The fluid test also matches waterlogged blocks, because
        // their fluid state is not empty, so a waterlogged solid block stays visible under this
        // test.
        if (state.isAir()) return true;
        if (!state.getFluidState().isEmpty()) return true;
        if (isRedstone(state)) return true;
        return false;
    }

    /**
     * Matching uses instanceof, so any block class that extends one of these types also counts.
     * The set covers wire and diodes, and pistons including their head and moving pieces. It also
     * covers sources and sensors such as levers, buttons, plates, torches, daylight detectors,
     * tripwire and sculk sensors. Finally it includes driven blocks such as lamps, note blocks,
     * bells, doors, trapdoors, fence gates and rails, plus hoppers, dispensers, droppers and
     * chests.
     */
    public static boolean isRedstone(BlockState s) {
        return s.getBlock() instanceof RedStoneWireBlock
                || s.getBlock() instanceof DiodeBlock
                || s.getBlock() instanceof LeverBlock
                || s.getBlock() instanceof ButtonBlock
                || s.getBlock() instanceof PressurePlateBlock
                || s.getBlock() instanceof ObserverBlock
                || s.getBlock() instanceof PistonBaseBlock
                || s.getBlock() instanceof PistonHeadBlock
                || s.getBlock() instanceof MovingPistonBlock
                || s.getBlock() instanceof RedstoneTorchBlock
                || s.getBlock() instanceof RedstoneWallTorchBlock
                || s.getBlock() instanceof RedstoneLampBlock
                || s.getBlock() instanceof BaseRailBlock
                || s.getBlock() instanceof DispenserBlock
                || s.getBlock() instanceof DropperBlock
                || s.getBlock() instanceof HopperBlock
                || s.getBlock() instanceof NoteBlock
                || s.getBlock() instanceof TargetBlock
                || s.getBlock() instanceof DaylightDetectorBlock
                || s.getBlock() instanceof BellBlock
                || s.getBlock() instanceof TrappedChestBlock
                || s.getBlock() instanceof TripWireBlock
                || s.getBlock() instanceof TripWireHookBlock
                || s.getBlock() instanceof SculkSensorBlock
                || s.getBlock() instanceof DoorBlock
                || s.getBlock() instanceof TrapDoorBlock
                || s.getBlock() instanceof FenceGateBlock
                || s.getBlock() instanceof ChestBlock;
    }
}
