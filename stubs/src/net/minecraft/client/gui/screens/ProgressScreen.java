// Stand-in for Minecraft's progress screen.
package net.minecraft.client.gui.screens;

public class ProgressScreen extends Screen {
}
