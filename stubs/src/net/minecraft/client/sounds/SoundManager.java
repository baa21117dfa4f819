// Stand-in for Minecraft's sound manager: keeps the sounds playing.
package net.minecraft.client.sounds;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final Set<SoundInstance> playing = new LinkedHashSet<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
    }

    /**
     * Sounds here never end on their own and stay active until stopped, unlike Minecraft's.
     */
    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public void stop() {
        playing.clear();
    }

    public void stop(String id, SoundSource source) {
        playing.removeIf(sound -> sound.source() == source && (id == null || id.equals(sound.id())));
    }

    @Override
    public String toString() {
        return playing.stream().map(SoundInstance::id).toList().toString();
    }
}
