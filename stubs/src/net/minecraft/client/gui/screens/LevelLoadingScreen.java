// Stand-in for Minecraft's world loading screen.
package net.minecraft.client.gui.screens;

public class LevelLoadingScreen extends Screen {
}
