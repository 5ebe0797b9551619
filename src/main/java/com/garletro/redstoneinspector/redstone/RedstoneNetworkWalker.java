/*
 * Collects the block positions that make up a redstone network around a starting position. Both
 * public walks run a breadth-first search from the seed, using a visited set and a queue, and
 * accept neighbors that isRedstoneRelevant classifies by block class. walkLogic follows only face
 * neighbors and dust slope diagonals. walk also links pistons to their whole 3x3x3 surroundings
 * and lets a solid conductor block touching two relevant blocks join as a one-step relay. Neither
 * walk keeps state between calls; each reads block states from the given BlockGetter and stops
 * polling once MAX_POSITIONS positions are known.
 */
package com.garletro.redstoneinspector.redstone;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BasePressurePlateBlock;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.CommandBlock;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.CopperBulbBlock;
import net.minecraft.world.level.block.CrafterBlock;
import net.minecraft.world.level.block.CreakingHeartBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.DecoratedPotBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HoneyBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.ObserverBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.SculkSensorBlock;
import net.minecraft.world.level.block.SculkShriekerBlock;
import net.minecraft.world.level.block.SlimeBlock;
import net.minecraft.world.level.block.TargetBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.TrialSpawnerBlock;
import net.minecraft.world.level.block.TripWireBlock;
import net.minecraft.world.level.block.TripWireHookBlock;
import net.minecraft.world.level.block.VaultBlock;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class RedstoneNetworkWalker {

    /**
     * Soft limit on the visited set; a walk stops taking positions off the queue once it holds
     * this many, but an expansion already under way can push past it.
     */
    public static final int MAX_POSITIONS = 4096;

    /**
     * Static-only helper, so it cannot be instantiated.
     */
    private RedstoneNetworkWalker() {}

    /**
     * Breadth-first walk that passes only through redstone-relevant blocks, so every returned
     * position, seed included, passes isRedstoneRelevant.
     */
    public static List<BlockPos> walkLogic(BlockGetter level, BlockPos seed) {
        BlockState seedState = level.getBlockState(seed);
        // A seed that is air or any other non-relevant block yields an empty list, not a list
        // holding just the seed.
        if (!isRedstoneRelevant(seedState)) return List.of();

        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        // Stores an immutable copy so that a mutable position passed by the caller cannot later
        // change a key inside the visited set.
        BlockPos seedI = seed.immutable();
        queue.add(seedI);
        visited.add(seedI);

        // The cap is checked only before each poll. One expansion can still add many positions, up
        // to 14 from the faces and dust slopes, so results can exceed MAX_POSITIONS.
        while (!queue.isEmpty() && visited.size() < MAX_POSITIONS) {
            BlockPos cur = queue.poll();
            BlockState curState = level.getBlockState(cur);

            // Logic-only neighbor expansion: redstone-relevant blocks in 6 directions.
            for (Direction d : Direction.values()) {
                BlockPos n = cur.relative(d);
                // Positions are marked visited when they are queued rather than when polled, so
                // this check keeps each position from being queued twice and skips reading its
                // state again.
                if (visited.contains(n)) continue;
                BlockState ns = level.getBlockState(n);
                if (!isRedstoneRelevant(ns)) continue;

                BlockPos nI = n.immutable();
                visited.add(nI);
                queue.add(nI);
            }

            // Slope links: dust <-> redstone-relevant block one step sideways and one up or down.
            if (curState.getBlock() instanceof RedStoneWireBlock) {
                for (Direction h : Direction.Plane.HORIZONTAL) {
                    // Example: dust at (0,64,0) with h = NORTH checks (0,65,-1) here and (0,63,-1)
                    // below, linking dust that runs up or down a one-block step.
                    BlockPos up = cur.relative(h).above();
                    if (!visited.contains(up) && isRedstoneRelevant(level.getBlockState(up))) {
                        BlockPos upI = up.immutable();
                        visited.add(upI);
                        queue.add(upI);
                    }
                    BlockPos dn = cur.relative(h).below();
                    if (!visited.contains(dn) && isRedstoneRelevant(level.getBlockState(dn))) {
                        BlockPos dnI = dn.immutable();
                        visited.add(dnI);
                        queue.add(dnI);
                    }
                }
            }
        }

        // Copies the visited set, so the list order follows HashSet iteration rather than
        // discovery order.
        return new ArrayList<>(visited);
    }

    /**
     * Same face and dust-slope expansion as walkLogic, plus piston cube links and solid-block
     * relays, so the result can also hold non-relevant positions.
     */
    public static List<BlockPos> walk(BlockGetter level, BlockPos seed) {
        BlockState seedState = level.getBlockState(seed);
        if (!isRedstoneRelevant(seedState)) return List.of();

        Set<BlockPos> visited = new HashSet<>();
        Set<BlockPos> relayNodes = new HashSet<>(); // solid blocks added as pass-through links
        Deque<BlockPos> queue = new ArrayDeque<>();
        BlockPos seedI = seed.immutable();
        queue.add(seedI);
        visited.add(seedI);

        while (!queue.isEmpty() && visited.size() < MAX_POSITIONS) {
            BlockPos cur = queue.poll();
            BlockState curState = level.getBlockState(cur);
            // Read before any expansion; a relay still adds its relevant face neighbors in the
            // loop below and is only barred from adding further relays.
            boolean curIsRelay = relayNodes.contains(cur);

            // Direct redstone-relevant neighbor expansion (all 6 directions).
            for (Direction d : Direction.values()) {
                BlockPos n = cur.relative(d);
                if (visited.contains(n)) continue;
                BlockState ns = level.getBlockState(n);
                if (isRedstoneRelevant(ns)) {
                    visited.add(n.immutable());
                    queue.add(n.immutable());
                }
            }

            // Wire up/down diagonal links (dust[above neighbor], dust[below neighbor]).
            if (curState.getBlock() instanceof RedStoneWireBlock) {
                for (Direction h : Direction.Plane.HORIZONTAL) {
                    BlockPos up = cur.relative(h).above();
                    if (!visited.contains(up) && isRedstoneRelevant(level.getBlockState(up))) {
                        visited.add(up.immutable()); queue.add(up.immutable());
                    }
                    BlockPos dn = cur.relative(h).below();
                    if (!visited.contains(dn) && isRedstoneRelevant(level.getBlockState(dn))) {
                        visited.add(dn.immutable()); queue.add(dn.immutable());
                    }
                }
            }

            // Pistons link to every redstone-relevant block in the surrounding 3x3x3 cube,
            // diagonals included.
            if (curState.getBlock() instanceof PistonBaseBlock
                    || curState.getBlock() instanceof PistonHeadBlock
                    || curState.getBlock() instanceof MovingPistonBlock) {
                // Visits all 26 surrounding offsets, so one piston can enqueue up to 26 positions
                // in a single step and push the result further past MAX_POSITIONS than in
                // walkLogic.
                for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++) {
                    // Skips the piston's own position.
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    BlockPos n = cur.offset(dx, dy, dz);
                    if (visited.contains(n)) continue;
                    BlockState ns = level.getBlockState(n);
                    if (!isRedstoneRelevant(ns)) continue;
                    visited.add(n.immutable());
                    queue.add(n.immutable());
                }
            }

            // Virtual "redstone link through solid blocks":
            // If cur is NOT a relay node and an adjacent neighbor n is a solid conductor
            // (non-relevant) block with at least one other redstone-relevant neighbor besides
            // cur, n becomes a traversal node so power passing through it can be shown.
            // Relay nodes do not cascade to keep the algorithm bounded.
            if (!curIsRelay) {
                for (Direction d : Direction.values()) {
                    BlockPos n = cur.relative(d);
                    if (visited.contains(n)) continue;
                    BlockState ns = level.getBlockState(n);
                    if (isRedstoneRelevant(ns)) continue;
                    // Air and non-conducting blocks are never relays, so a lever beside glass does
                    // not reach through it.
                    if (!isSolidConductor(ns, level, n)) continue;
                    // Starts at 1 for cur, so reaching 2 means n touches at least one other
                    // relevant block. Example: dust east of a stone block with a lever on its top
                    // gives 2, and the stone becomes a relay; stone touching only the dust stays
                    // at 1 and is skipped.
                    int relevantNeighborCount = 1; // cur itself counts
                    for (Direction d2 : Direction.values()) {
                        BlockPos n2 = n.relative(d2);
                        // Excludes cur so it is not counted a second time when the check looks
                        // back toward it.
                        if (n2.equals(cur)) continue;
                        if (isRedstoneRelevant(level.getBlockState(n2))) {
                            relevantNeighborCount++;
                            // Only the threshold of 2 matters, so the scan stops at the first
                            // other relevant neighbor.
                            if (relevantNeighborCount >= 2) break;
                        }
                    }
                    if (relevantNeighborCount >= 2) {
                        BlockPos nI = n.immutable();
                        visited.add(nI);
                        // Recorded so that when this position is polled, curIsRelay is true and no
                        // solid block beyond it is added, so a chain of stone is followed only one
                        // block deep.
                        relayNodes.add(nI);
                        queue.add(nI);
                    }
                }
            }
        }

        // Unlike walkLogic's result, this list can include relay positions of plain solid blocks
        // alongside the relevant ones.
        return new ArrayList<>(visited);
    }

    /**
     * Air is rejected first; otherwise the answer is the game's own isRedstoneConductor check for
     * the state at that position.
     */
    private static boolean isSolidConductor(BlockState state, BlockGetter level, BlockPos pos) {
        if (state.isAir()) return false;
        return state.isRedstoneConductor(level, pos);
    }

    /**
     * Decides membership by block class, so each subclass counts too (for example, every
     * ButtonBlock or DoorBlock variant). Air and every block not listed, such as stone or glass,
     * return false.
     */
    private static boolean isRedstoneRelevant(BlockState state) {
        if (state.isAir()) return false;
        Block b = state.getBlock();
        if (b instanceof RedStoneWireBlock) return true;
        if (b instanceof RepeaterBlock) return true;
        if (b instanceof ComparatorBlock) return true;
        if (b instanceof ObserverBlock) return true;
        if (b instanceof LeverBlock) return true;
        if (b instanceof ButtonBlock) return true;
        if (b instanceof BasePressurePlateBlock) return true;
        if (b instanceof TripWireHookBlock) return true;
        if (b instanceof TripWireBlock) return true;
        if (b instanceof DaylightDetectorBlock) return true;
        if (b instanceof TargetBlock) return true;
        if (b instanceof LightningRodBlock) return true;
        if (b instanceof SculkSensorBlock) return true;
        if (b instanceof SculkShriekerBlock) return true;
        if (b instanceof TrialSpawnerBlock) return true;
        if (b instanceof CreakingHeartBlock) return true;
        if (b instanceof RespawnAnchorBlock) return true;
        // Matched by identity against the single registered block rather than by class, so only
        // this exact block counts.
        if (b == Blocks.REDSTONE_BLOCK) return true;
        if (b instanceof RedstoneTorchBlock) return true;
        if (b instanceof RedstoneLampBlock) return true;
        if (b instanceof CopperBulbBlock) return true;
        if (b instanceof NoteBlock) return true;
        if (b instanceof BellBlock) return true;
        if (b instanceof TntBlock) return true;
        if (b instanceof PistonBaseBlock) return true;
        if (b instanceof PistonHeadBlock) return true;
        if (b instanceof MovingPistonBlock) return true;
        if (b instanceof DoorBlock) return true;
        if (b instanceof TrapDoorBlock) return true;
        if (b instanceof FenceGateBlock) return true;
        if (b instanceof BaseRailBlock) return true;
        if (b instanceof DispenserBlock) return true;
        if (b instanceof HopperBlock) return true;
        if (b instanceof CrafterBlock) return true;
        if (b instanceof ChestBlock) return true;
        if (b instanceof BarrelBlock) return true;
        if (b instanceof AbstractFurnaceBlock) return true;
        if (b instanceof BrewingStandBlock) return true;
        if (b instanceof JukeboxBlock) return true;
        if (b instanceof ComposterBlock) return true;
        if (b instanceof CakeBlock) return true;
        if (b instanceof BeehiveBlock) return true;
        if (b instanceof LecternBlock) return true;
        if (b instanceof ChiseledBookShelfBlock) return true;
        if (b instanceof DecoratedPotBlock) return true;
        if (b instanceof VaultBlock) return true;
        if (b instanceof CommandBlock) return true;
        if (b instanceof EndPortalFrameBlock) return true;
        if (b instanceof SlimeBlock) return true;
        if (b instanceof HoneyBlock) return true;
        return false;
    }
}
