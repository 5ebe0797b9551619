/*
 * Walks the player's view ray through the block grid and collects the solid, non-fluid blocks it
 * crosses, nearest first, up to the visual reach. Every public query is built on that list. peek
 * picks the block at a clamped depth, and peeledPositions returns the blocks in front of it.
 * radiusPeel gathers the blocks in a sphere around the first hit, and peekRadiusVisible finds the
 * first hit that sphere leaves visible. Depth is clamped to 0..8 and radius to 1..8.
 */
package com.garletro.redstoneinspector.xray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class XrayRaycast {
    public static final int MAX_DEPTH = 8;
    public static final int MAX_RADIUS = 8;
    public static final int DEFAULT_RADIUS = 4;

    public static final double XRAY_VISUAL_REACH = 16.0;

    private XrayRaycast() {}

    /**
     * Reach is at least 16 blocks and grows with the interaction range: a range of 4.5 gives
     * max(16, 5.5) = 16, while a range of 20 gives 21.
     */
    public static double visualReach(Player p) {
        return Math.max(XRAY_VISUAL_REACH, p.blockInteractionRange() + 1.0);
    }

    public static BlockHitResult peek(Player p, int depth) {
        return peekFromRay(p.level(), p.getEyePosition(), p.getLookAngle(), visualReach(p), clampDepth(depth));
    }

    /**
     * Returns the hits before index depth, which are the blocks peek skips. With 5 hits and depth
     * 2 this is hits 0 and 1, and peek returns hit 2. With 3 hits and depth 8, both cap the index
     * at 2, so the two stay consistent.
     */
    public static List<BlockPos> peeledPositions(Player p, int depth) {
        return walkPositions(p.level(), p.getEyePosition(), p.getLookAngle(), visualReach(p), clampDepth(depth));
    }

    public static Set<BlockPos> radiusPeel(Player p, int radius, Predicate<BlockPos> keepVisible) {
        Level level = p.level();
        int r = clampRadius(radius);
        double reach = visualReach(p);

        List<BlockPos> hits = collectHits(level, p.getEyePosition(), p.getLookAngle(), reach);
        BlockPos center;
        if (!hits.isEmpty()) {
            center = hits.get(0);
        } else {
            Vec3 end = p.getEyePosition().add(p.getLookAngle().normalize().scale(reach));
            center = BlockPos.containing(end);
        }

        int rSq = r * r;
        Set<BlockPos> out = new HashSet<>();
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // An integer offset is kept when its squared length is at most r squared. With
                    // r = 2, the offsets (2,0,0) and (1,1,1) are in, while (2,1,0), at 5 > 4, is
                    // out.
                    if (dx*dx + dy*dy + dz*dz > rSq) continue;
                    cur.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    BlockState st = level.getBlockState(cur);
                    if (st.isAir()) continue;
                    if (!st.getFluidState().isEmpty()) continue;
                    BlockPos pos = cur.immutable();
                    if (keepVisible != null && keepVisible.test(pos)) continue;
                    out.add(pos);
                }
            }
        }
        return out;
    }

    public static int clampRadius(int r) {
        return Math.max(1, Math.min(r, MAX_RADIUS));
    }

    /**
     * Uses the same centre as radiusPeel, the first hit, and returns the first hit that lies
     * outside the sphere or that alsoKeep accepts. With the same predicate, that is the nearest
     * block radiusPeel leaves in place. The centre is at distance 0, so it is picked only through
     * alsoKeep. If every hit would be peeled, the last hit is returned.
     */
    public static BlockHitResult peekRadiusVisible(Player p, int radius, Predicate<BlockPos> alsoKeep) {
        Level level = p.level();
        Vec3 eye = p.getEyePosition();
        Vec3 dir = p.getLookAngle();
        double reach = visualReach(p);
        int r = clampRadius(radius);
        int rSq = r * r;

        List<BlockPos> hits = collectHits(level, eye, dir, reach);
        if (hits.isEmpty()) {
            Vec3 end = eye.add(dir.normalize().scale(reach));
            return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
        }

        BlockPos center = hits.get(0);
        for (BlockPos pos : hits) {
            boolean keep = (alsoKeep != null && alsoKeep.test(pos)) || sqDist(pos, center) > rSq;
            if (keep) {
                return new BlockHitResult(Vec3.atCenterOf(pos), approachFace(eye, pos), pos, false);
            }
        }
        BlockPos last = hits.get(hits.size() - 1);
        return new BlockHitResult(Vec3.atCenterOf(last), approachFace(eye, last), last, false);
    }

    private static int sqDist(BlockPos a, BlockPos b) {
        int dx = a.getX() - b.getX();
        int dy = a.getY() - b.getY();
        int dz = a.getZ() - b.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    public static BlockHitResult peekFromRay(BlockGetter level, Vec3 eye, Vec3 dir, double reach, int depth) {
        List<BlockPos> hits = collectHits(level, eye, dir, reach);
        if (hits.isEmpty()) {
            Vec3 end = eye.add(dir.normalize().scale(reach));
            return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
        }
        // A depth past the last hit falls back to the farthest block: depth 5 with 3 hits selects
        // index 2. The hit point is the block centre, not the exact ray intersection.
        int idx = Math.min(clampDepth(depth), hits.size() - 1);
        BlockPos hitPos = hits.get(idx);
        return new BlockHitResult(Vec3.atCenterOf(hitPos), approachFace(eye, hitPos), hitPos, false);
    }

    private static List<BlockPos> walkPositions(BlockGetter level, Vec3 eye, Vec3 dir, double reach, int depth) {
        List<BlockPos> hits = collectHits(level, eye, dir, reach);
        if (hits.isEmpty()) return List.of();
        int last = Math.min(depth, hits.size() - 1);
        return List.copyOf(hits.subList(0, last));
    }

    // Grid traversal along the ray, collecting every solid, non-fluid block up to reach.
    private static List<BlockPos> collectHits(BlockGetter level, Vec3 eye, Vec3 dir, double reach) {
        List<BlockPos> hits = new ArrayList<>();
        Vec3 d = dir.normalize();

        int x = (int) Math.floor(eye.x);
        int y = (int) Math.floor(eye.y);
        int z = (int) Math.floor(eye.z);

        int stepX = d.x > 0 ? 1 : (d.x < 0 ? -1 : 0);
        int stepY = d.y > 0 ? 1 : (d.y < 0 ? -1 : 0);
        int stepZ = d.z > 0 ? 1 : (d.z < 0 ? -1 : 0);

        // Ray distance to the first cell boundary on each axis; since d has unit length, t is
        // measured in blocks. For example, eye.x = 10.3 and d.x = 0.5 give (11 - 10.3) / 0.5 =
        // 1.4.
        double tMaxX = stepX == 0 ? Double.POSITIVE_INFINITY : ((stepX > 0 ? x + 1 : x) - eye.x) / d.x;
        double tMaxY = stepY == 0 ? Double.POSITIVE_INFINITY : ((stepY > 0 ? y + 1 : y) - eye.y) / d.y;
        double tMaxZ = stepZ == 0 ? Double.POSITIVE_INFINITY : ((stepZ > 0 ? z + 1 : z) - eye.z) / d.z;

        // Distance needed to cross one whole cell on that axis, e.g. 1 / 0.5 = 2 for d.x = 0.5. A
        // zero component gets infinity, so that axis loses every comparison against a finite one.
        double tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / d.x);
        double tDeltaY = stepY == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / d.y);
        double tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / d.z);

        BlockPos eyeVoxel = new BlockPos(x, y, z);
        double t = 0.0;
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        while (t <= reach) {
            // Steps along whichever axis reaches its boundary first. The comparisons are strict,
            // so a tie goes to the later axis. Only one axis moves per step, so an exact corner
            // crossing visits an extra cell.
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                x += stepX;
                t = tMaxX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                y += stepY;
                t = tMaxY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                t = tMaxZ;
                tMaxZ += tDeltaZ;
            }
            // A block is added only if the boundary into it lies within reach, so a block whose
            // near face is beyond reach is left out.
            if (t > reach) break;
            cur.set(x, y, z);
            BlockPos pos = cur.immutable();
            if (pos.equals(eyeVoxel)) continue;
            BlockState st = level.getBlockState(pos);
            if (st.isAir() || !st.getFluidState().isEmpty()) continue;
            hits.add(pos);
        }
        return hits;
    }

    private static int clampDepth(int depth) {
        return Math.max(0, Math.min(depth, MAX_DEPTH));
    }

    /**
     * Picks the face toward the eye on the axis with the largest offset from the block centre: an
     * offset of (3, 1, -2) gives EAST. Equal offsets prefer x, then y.
     */
    private static Direction approachFace(Vec3 eye, BlockPos pos) {
        Vec3 center = Vec3.atCenterOf(pos);
        Vec3 delta = eye.subtract(center);
        double ax = Math.abs(delta.x);
        double ay = Math.abs(delta.y);
        double az = Math.abs(delta.z);
        if (ax >= ay && ax >= az) return delta.x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return delta.y > 0 ? Direction.UP : Direction.DOWN;
        return delta.z > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
