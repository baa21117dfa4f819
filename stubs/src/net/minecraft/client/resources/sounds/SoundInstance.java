// Stand-in for Minecraft's playing sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundSource;

public record SoundInstance(String id, SoundSource source) {
}
