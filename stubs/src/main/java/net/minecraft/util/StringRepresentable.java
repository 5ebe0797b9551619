// Stand-in for the game's StringRepresentable (not part of the mod): a value with a saved name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
