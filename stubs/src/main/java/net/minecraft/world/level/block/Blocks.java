// Stand-in for the game's block list (not part of the mod): the vanilla blocks the mod or a test names, and blocks of the
// classes the mod only tests with instanceof, all under minecraft: ids.
package net.minecraft.world.level.block;

import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    /**
     * A plain Block marked as air here; the game uses its AirBlock class.
     */
    public static final Block AIR = register("air", Block::new, p -> p.air());
    public static final Block STONE = register("stone", Block::new);
    public static final Block GLASS = register("glass", Block::new, p -> p.noOcclusion());
    public static final Block OAK_LOG = register("oak_log", RotatedPillarBlock::new);
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p));
    public static final Block REDSTONE_BLOCK = register("redstone_block", PoweredBlock::new, p -> p.isRedstoneConductor((s, g, q) -> false));
    public static final Block REDSTONE_WIRE = register("redstone_wire", RedStoneWireBlock::new, p -> p.pushReaction(PushReaction.DESTROY));
    public static final Block LEVER = register("lever", LeverBlock::new, p -> p.pushReaction(PushReaction.DESTROY));
    public static final Block STONE_BUTTON = register("stone_button", ButtonBlock::new, p -> p.pushReaction(PushReaction.DESTROY));
    public static final Block STONE_PRESSURE_PLATE = register("stone_pressure_plate", PressurePlateBlock::new, p -> p.pushReaction(PushReaction.DESTROY));
    public static final Block REPEATER = register("repeater", RepeaterBlock::new, p -> p.pushReaction(PushReaction.DESTROY));
    public static final Block COMPARATOR = register("comparator", ComparatorBlock::new, p -> p.pushReaction(PushReaction.DESTROY));
    public static final Block OBSERVER = register("observer", ObserverBlock::new);
    public static final Block PISTON = register("piston", p -> new PistonBaseBlock(false, p));
    public static final Block STICKY_PISTON = register("sticky_piston", p -> new PistonBaseBlock(true, p));
    public static final Block PISTON_HEAD = register("piston_head", PistonHeadBlock::new);
    public static final Block MOVING_PISTON = register("moving_piston", MovingPistonBlock::new);
    public static final Block REDSTONE_TORCH = register("redstone_torch", RedstoneTorchBlock::new, p -> p.pushReaction(PushReaction.DESTROY));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", RedstoneWallTorchBlock::new, p -> p.pushReaction(PushReaction.DESTROY));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", RedstoneLampBlock::new);
    /**
     * Both rails use the base rail class here; the game uses RailBlock and PoweredRailBlock.
     */
    public static final Block RAIL = register("rail", BaseRailBlock::new);
    public static final Block POWERED_RAIL = register("powered_rail", BaseRailBlock::new);
    public static final Block DISPENSER = register("dispenser", DispenserBlock::new);
    public static final Block DROPPER = register("dropper", DropperBlock::new);
    public static final Block HOPPER = register("hopper", HopperBlock::new);
    public static final Block NOTE_BLOCK = register("note_block", NoteBlock::new);
    public static final Block TARGET = register("target", TargetBlock::new);
    public static final Block DAYLIGHT_DETECTOR = register("daylight_detector", DaylightDetectorBlock::new);
    public static final Block BELL = register("bell", BellBlock::new);
    public static final Block CHEST = register("chest", ChestBlock::new);
    public static final Block TRAPPED_CHEST = register("trapped_chest", TrappedChestBlock::new);
    public static final Block TRIPWIRE = register("tripwire", TripWireBlock::new);
    public static final Block TRIPWIRE_HOOK = register("tripwire_hook", TripWireHookBlock::new);
    public static final Block SCULK_SENSOR = register("sculk_sensor", SculkSensorBlock::new);
    /**
     * The plain sculk sensor class here; the game uses a calibrated subclass with its own
     * behaviour.
     */
    public static final Block CALIBRATED_SCULK_SENSOR = register("calibrated_sculk_sensor", SculkSensorBlock::new);
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", SculkShriekerBlock::new);
    public static final Block OAK_DOOR = register("oak_door", DoorBlock::new);
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", TrapDoorBlock::new);
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", FenceGateBlock::new);
    public static final Block BARREL = register("barrel", BarrelBlock::new);
    /**
     * The base furnace class here; the game registers its FurnaceBlock subclass.
     */
    public static final Block FURNACE = register("furnace", AbstractFurnaceBlock::new);
    public static final Block BREWING_STAND = register("brewing_stand", BrewingStandBlock::new);
    public static final Block JUKEBOX = register("jukebox", JukeboxBlock::new);
    public static final Block COMPOSTER = register("composter", ComposterBlock::new);
    public static final Block CAKE = register("cake", CakeBlock::new);
    public static final Block BEEHIVE = register("beehive", BeehiveBlock::new);
    public static final Block LECTERN = register("lectern", LecternBlock::new);
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", ChiseledBookShelfBlock::new);
    public static final Block DECORATED_POT = register("decorated_pot", DecoratedPotBlock::new);
    public static final Block VAULT = register("vault", VaultBlock::new);
    public static final Block COMMAND_BLOCK = register("command_block", CommandBlock::new);
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", EndPortalFrameBlock::new, p -> p.strength(-1.0f, 3600000.0f));
    public static final Block SLIME_BLOCK = register("slime_block", SlimeBlock::new);
    public static final Block HONEY_BLOCK = register("honey_block", HoneyBlock::new);
    public static final Block LIGHTNING_ROD = register("lightning_rod", LightningRodBlock::new);
    public static final Block TRIAL_SPAWNER = register("trial_spawner", TrialSpawnerBlock::new);
    public static final Block CREAKING_HEART = register("creaking_heart", CreakingHeartBlock::new);
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor", RespawnAnchorBlock::new);
    /**
     * A plain copper bulb here; the game uses a weathering subclass that oxidises.
     */
    public static final Block COPPER_BULB = register("copper_bulb", CopperBulbBlock::new);
    public static final Block CRAFTER = register("crafter", CrafterBlock::new);
    public static final Block TNT = register("tnt", TntBlock::new);

    private Blocks() {}

    private static Block register(String path, Function<BlockBehaviour.Properties, Block> factory) {
        return register(path, factory, p -> p);
    }

    private static Block register(String path, Function<BlockBehaviour.Properties, Block> factory,
                                  UnaryOperator<BlockBehaviour.Properties> tweak) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", path));
        // Properties carry only the id and the given tweak; the game's entries also set strength,
        // sound, map colour and more.
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(tweak.apply(BlockBehaviour.Properties.of().setId(key))));
    }
}
