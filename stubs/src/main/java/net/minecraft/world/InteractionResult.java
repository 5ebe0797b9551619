// Stand-in for the game's interaction result (not part of the mod): only what the mod calls.
package net.minecraft.world;

/**
 * Minecraft defines these constants on a sealed interface, not an enum.
 */
public enum InteractionResult {
    SUCCESS, SUCCESS_SERVER, CONSUME, FAIL, PASS, TRY_WITH_EMPTY_HAND;

    public boolean consumesAction() {
        return this == SUCCESS || this == SUCCESS_SERVER || this == CONSUME;
    }
}
