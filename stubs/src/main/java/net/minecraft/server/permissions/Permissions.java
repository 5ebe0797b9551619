// Stand-in for the game's command permissions (not part of the mod): a permission is a level 1..4.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permissions COMMANDS_GAMEMASTER = new Permissions(2);

    public final int level;

    private Permissions(int level) {
        this.level = level;
    }

    /** What {@code Player.permissions()} returns: the permissions of one op level. */
    public interface Set {
        boolean hasPermission(Permissions permission);
    }

    public static Set ofLevel(int opLevel) {
        return p -> opLevel >= p.level;
    }
}
