// Stand-in for the game's DataFixTypes (not part of the mod): which data fixer a save would go through (none here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
