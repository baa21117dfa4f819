// Stand-in for Minecraft's music type.
package net.minecraft.sounds;

public record Music(String sound, boolean replaceCurrentMusic) {
}
