// Stand-in for Fabric API's block-break events (not part of the mod): BEFORE cancels on any false.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Fabric API, this stub has no CANCELED event, which Fabric fires for a break that a BEFORE
 * listener stopped by returning false.
 */
public final class PlayerBlockBreakEvents {
    public static final Event<Before> BEFORE = new Event<>(l -> (level, player, pos, state, be) -> {
        for (Before h : l) {
            if (!h.beforeBlockBreak(level, player, pos, state, be)) return false;
        }
        return true;
    });
    public static final Event<After> AFTER = new Event<>(l -> (level, player, pos, state, be) ->
            l.forEach(h -> h.afterBlockBreak(level, player, pos, state, be)));

    public interface Before {
        boolean beforeBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }

    public interface After {
        void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }
}
