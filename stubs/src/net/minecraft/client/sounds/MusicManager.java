// Stand-in for Minecraft's music manager: plays, replaces and fades the music track.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundSource;

public class MusicManager {
    private final Minecraft minecraft;
    private SoundInstance currentMusic;
    private float currentGain;

    public MusicManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void tick() {
        Music music = this.minecraft.getSituationalMusic();
        if (canReplace(music, this.currentMusic)) {
            this.stopPlaying();
        }

        // Starts the next track on the very first tick the last one is inactive, whereas Minecraft
        // waits a random delay between tracks.
        if (!this.minecraft.getSoundManager().isActive(this.currentMusic)) {
            this.startPlaying(music);
        }
    }

    private static boolean canReplace(Music music, SoundInstance currentMusic) {
        return currentMusic != null && music.replaceCurrentMusic() && !music.sound().equals(currentMusic.id());
    }

    public void startPlaying(Music music) {
        this.currentMusic = new SoundInstance(music.sound(), SoundSource.MUSIC);
        this.currentGain = 1.0F;
        this.minecraft.getSoundManager().play(this.currentMusic);
    }

    public void stopPlaying() {
        if (this.currentMusic != null) {
            this.minecraft.getSoundManager().stop(this.currentMusic);
            this.currentMusic = null;
        }
    }

    private boolean fadePlaying(float volume) {
        this.currentGain = 0.03F * volume + 0.97F * this.currentGain;
        if (this.currentGain > 1.0E-4F) {
            return true;
        }

        this.stopPlaying();
        return false;
    }

    @Override
    public String toString() {
        return (this.currentMusic == null ? "none" : this.currentMusic.id()) + " " + this.currentGain;
    }
}
