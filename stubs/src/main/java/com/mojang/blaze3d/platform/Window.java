// Stand-in for the game's window (not part of the mod): a fixed GUI size, no real GLFW window.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * The game computes this from framebuffer width and scale.
     */
    public int guiScaledWidth = 640;
    public int guiScaledHeight = 360;

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    /** Non-zero: GLFW calls on it without glfwInit report "released"; 0 would fail LWJGL's null check. */
    public long handle() {
        return 1L;
    }
}
