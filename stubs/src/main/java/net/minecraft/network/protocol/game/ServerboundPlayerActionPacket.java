// Stand-in for the game's player action packet (not part of the mod): only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class ServerboundPlayerActionPacket {
    /**
     * The game's Action enum has more values, such as ABORT_DESTROY_BLOCK and DROP_ITEM.
     */
    public enum Action { START_DESTROY_BLOCK, STOP_DESTROY_BLOCK }

    private final Action action;
    private final BlockPos pos;
    private final Direction direction;

    public ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) {
        this.action = action;
        this.pos = pos;
        this.direction = direction;
    }

    public Action getAction() {
        return action;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Direction getDirection() {
        return direction;
    }
}
