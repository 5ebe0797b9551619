// Stand-in for the game's mouse button event (not part of the mod): cursor position in GUI units and the button.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }
}
