// Stand-in for Minecraft's client: the members the mod uses, played step by step from main.
package net.minecraft.client;

import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.Musics;
import net.minecraft.sounds.SoundSource;

public class Minecraft {
    public ClientLevel level;
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(this);

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        this.updateLevelInEngines(level, true);
    }

    public void disconnect(Screen screen) {
        this.level = null;
        this.setScreen(screen);
        this.updateLevelInEngines(null, true);
    }

    /**
     * Only stops every sound here; Minecraft's method also hands the level to its renderers and
     * other engines.
     */
    private void updateLevelInEngines(ClientLevel level, boolean stopSound) {
        if (stopSound) {
            this.soundManager.stop();
        }
    }

    public Music getSituationalMusic() {
        // Only menu or game music here; Minecraft also picks tracks for the credits, the End,
        // biomes, underwater and creative play.
        return this.level == null ? Musics.MENU : Musics.GAME;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public static void main(String[] steps) {
        Minecraft minecraft = new Minecraft();
        for (String step : steps) {
            switch (step) {
                case "load" -> {
                    minecraft.disconnect(new ProgressScreen());
                    minecraft.setScreen(new LevelLoadingScreen());
                }
                case "enter" -> {
                    minecraft.setLevel(new ClientLevel());
                    minecraft.soundManager.play(new SoundInstance("ambient.world", SoundSource.AMBIENT));
                }
                case "leave" -> minecraft.disconnect(new ProgressScreen());
                default -> {
                    for (int tick = Integer.parseInt(step); tick > 0; tick--) {
                        minecraft.musicManager.tick();
                    }
                }
            }
            System.out.println(step + ": " + minecraft.musicManager + ", playing " + minecraft.soundManager);
        }
    }
}
