// Stand-in for the game's integrated server (not part of the mod): levels, players, tick count and a few commands.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;
    /** Stand-in: the /tick state; a frozen server still counts ticks but levels only run stepped ones. */
    public boolean frozen;
    public int stepTicks;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public Path getWorldPath() {
        return worldDir;
    }

    /** Creates a level; its saved data lives in {@code <worldDir>/data} (other dimensions under dimensions/). */
    public ServerLevel createLevel(ResourceKey<Level> key) {
        Identifier id = key.identifier();
        Path dir = key == Level.OVERWORLD ? worldDir
                : worldDir.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
        ServerLevel level = new ServerLevel(key, dir.resolve("data"));
        levels.put(key, level);
        return level;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Puts a player on the server and into its level. */
    public void placeNewPlayer(ServerPlayer player) {
        playerList.getPlayers().add(player);
        player.serverLevel().addFreshEntity(player);
    }

    public void removePlayer(ServerPlayer player) {
        playerList.getPlayers().remove(player);
        player.level().removeEntity(player);
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Single-threaded: tasks run at once. */
    public void execute(Runnable task) {
        task.run();
    }

    /** One server tick (the host fires the Fabric tick events around it). */
    public void tickServer() {
        tickCount++;
        if (frozen && stepTicks <= 0) return;
        if (frozen) stepTicks--;
        for (ServerLevel level : levels.values()) level.tick();
    }

    /** Runs a command the player sent; tp, execute and tick need op level 2 as in the game. */
    public void runCommand(ServerPlayer source, String command) {
        String cmd = command.startsWith("/") ? command.substring(1) : command;
        try {
            run(source, source.serverLevel(), Arrays.asList(cmd.trim().split("\\s+")));
        } catch (RuntimeException e) {
            // Any parse failure, such as a bad number, ends as the unknown-command message rather
            // than the game's specific error.
            unknown(source);
        }
    }

    private void run(ServerPlayer p, ServerLevel in, List<String> a) {
        String head = a.get(0);
        // Only these commands exist here, and anyone below op level 2 gets the unknown-command
        // reply; the game registers many more commands.
        if (!List.of("tp", "teleport", "execute", "tick").contains(head) || p.permissionLevel < 2) {
            unknown(p);
        } else if (head.equals("execute")) {
            // Only the form execute in <dimension> run <command> is understood, unlike the game's
            // execute with its many subcommands.
            if (a.size() < 5 || !a.get(1).equals("in") || !a.get(3).equals("run")) throw new IllegalArgumentException();
            ServerLevel target = getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(a.get(2))));
            if (target == null) p.sendSystemMessage(Component.literal("Unknown dimension: " + a.get(2)));
            else run(p, target, a.subList(4, a.size()));
        } else if (head.equals("tick")) {
            String sub = a.get(1);
            if (sub.equals("freeze") || sub.equals("unfreeze")) {
                frozen = sub.equals("freeze");
                p.sendSystemMessage(Component.literal(frozen ? "The game is frozen" : "The game is running normally"));
            } else if (sub.equals("step")) {
                if (!frozen) {
                    p.sendSystemMessage(Component.literal("Can only step when the game is frozen"));
                    return;
                }
                stepTicks = a.size() > 2 ? Integer.parseInt(a.get(2)) : 1;
                p.sendSystemMessage(Component.literal("Stepping " + stepTicks + " tick(s)"));
            } else {
                unknown(p);
            }
        } else {
            // Only the sender can be moved, optionally named as @s; the game's tp also takes other
            // targets and selectors.
            List<String> args = a.subList(a.get(1).equals("@s") ? 2 : 1, a.size());
            if (args.size() != 3 && args.size() != 5) throw new IllegalArgumentException();
            double x = coord(args.get(0), p.getX()), y = coord(args.get(1), p.getY()), z = coord(args.get(2), p.getZ());
            float yRot = args.size() == 5 ? (float) coord(args.get(3), p.getYRot()) : p.getYRot();
            float xRot = args.size() == 5 ? (float) coord(args.get(4), p.getXRot()) : p.getXRot();
            p.teleportTo(in, x, y, z, yRot, xRot);
            p.sendSystemMessage(Component.literal(String.format(Locale.ROOT, "Teleported %s to %.2f, %.2f, %.2f",
                    p.getName().getString(), x, y, z)));
        }
    }

    // "~" and "~n" are relative to the current value
    private static double coord(String s, double current) {
        // Local ^ coordinates are not supported here, unlike in the game.
        if (s.startsWith("~")) return current + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0);
        return Double.parseDouble(s);
    }

    private static void unknown(ServerPlayer p) {
        p.sendSystemMessage(Component.literal("Unknown or incomplete command, see below for error"));
    }
}
