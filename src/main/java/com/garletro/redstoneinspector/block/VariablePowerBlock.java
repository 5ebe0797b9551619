package com.garletro.redstoneinspector.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Testing block. Holds a single integer {@link #POWER} block-state property from
 * 0..15 and emits that value to neighbours as a weak signal on every side.
 *
 * <p>Right-click cycles upward (wraps 15 → 0); sneak-right-click cycles downward. Each click
 * also plays a lever-click sound whose pitch tracks the power level (0.5..1.5 mapped from
 * 0..15), and the new value is shown in the action bar.</p>
 */
public class VariablePowerBlock extends Block {
    public static final MapCodec<VariablePowerBlock> CODEC = simpleCodec(VariablePowerBlock::new);

    public static final IntegerProperty POWER = IntegerProperty.create("power", 0, 15);

    public VariablePowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is 15, so a freshly placed block emits full power until it is clicked.
        registerDefaultState(stateDefinition.any().setValue(POWER, 15));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWER);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Sneak-right-click decrements; plain right-click increments. Wrap at both ends.
        int delta = player.isSecondaryUseActive() ? -1 : 1;
        // floorMod wraps both ways: 15 + 1 gives 0, and 0 - 1 gives 15, where % would give -1,
        // which is outside POWER's 0..15 range.
        int newPower = Math.floorMod(state.getValue(POWER) + delta, 16);
        BlockState newState = state.setValue(POWER, newPower);
        level.setBlock(pos, newState, Block.UPDATE_ALL);
        // Tell neighbours the block has changed so wires near us recompute.
        level.updateNeighborsAt(pos, this);

        // Pitch tracks power: 0 → lowest pitch (0.5), 15 → highest pitch (1.5).
        float pitch = 0.5f + (newPower / 15.0f);
        // The null player sends the sound to everyone nearby, the clicker included. For example,
        // power 6 gives pitch 0.5 + 6/15 = 0.9.
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.3f, pitch);

        // Only the server side holds a ServerPlayer, so the action-bar message is sent once and
        // not again from the client.
        if (player instanceof ServerPlayer sp) {
            sp.sendSystemMessage(Component.translatable(
                    "redstone_inspector.variable_power.set", newPower), true);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // At power 0 the block stops counting as a signal source at all.
        return state.getValue(POWER) > 0;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The same level goes out on every side; the direction is ignored.
        return state.getValue(POWER);
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // No strong power; the value is only emitted as a weak signal.
        return 0;
    }
}
