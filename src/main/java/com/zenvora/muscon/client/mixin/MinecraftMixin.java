/*
 * Hooks the client's level and screen changes so music can outlive leaving a world and fade out
 * when one is joined. The head of setLevel records whether a level was loaded. The redirect in
 * updateLevelInEngines reads that record where the game would stop all sounds, and either stops
 * every source except music and master or does a full stop. setScreen flags a menu-track fade when
 * a loading or progress screen opens with no level. All decisions reach the music manager mixin
 * through MusicContinueState.
 */
package com.zenvora.muscon.client.mixin;

import com.zenvora.muscon.client.MusicContinueState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    @Shadow
    public ClientLevel level;

    @Shadow
    public Screen screen;

    /**
     * This is true only between the head and tail hooks of setLevel, so the redirect can tell a
     * first join from a world switch.
     */
    @Unique
    private boolean musicContinue$hadLevelBeforeSetLevel;

    @Inject(method = "setLevel", at = @At("HEAD"))
    private void musicContinue$capturePreviousLevel(ClientLevel level, CallbackInfo ci) {
        // It is read before setLevel replaces the field, so it reflects the old level, not the
        // incoming one.
        this.musicContinue$hadLevelBeforeSetLevel = this.level != null;
    }

    @Inject(method = "setScreen", at = @At("HEAD"))
    private void musicContinue$startMenuFadeBeforeWorldLoad(Screen screen, CallbackInfo ci) {
        // Opening a screen while a level is loaded is not a join from the menu, so nothing is
        // flagged.
        if (this.level != null) {
            return;
        }

        // Either screen with no level means a world is being entered, so the menu track starts
        // fading before the world appears.
        if (screen instanceof LevelLoadingScreen || screen instanceof ProgressScreen) {
            MusicContinueState.setFadeOutMenuTrackOnWorldJoin(true);
        }
    }

    @Inject(method = "setLevel", at = @At("TAIL"))
    private void musicContinue$clearPreviousLevelFlag(ClientLevel level, CallbackInfo ci) {
        // Clearing it stops a stale true value from affecting a later updateLevelInEngines call
        // made outside setLevel.
        this.musicContinue$hadLevelBeforeSetLevel = false;
    }

    // Stops every sound source except music and master instead of all sounds, unless a plain world switch happens.
    @Redirect(
            method = "updateLevelInEngines(Lnet/minecraft/client/multiplayer/ClientLevel;Z)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/sounds/SoundManager;stop()V")
    )
    private void musicContinue$keepMusicAcrossWorldExit(SoundManager soundManager, ClientLevel level, boolean stopAllSounds) {
        // The player is leaving a world while a track that started in game plays. The music keeps
        // running and any pending join fade is cancelled, so the track carries on into the menu.
        if (level == null && MusicContinueState.currentTrackStartedInGame()) {
            MusicContinueState.setFadeOutMenuTrackOnWorldJoin(false);
            for (SoundSource source : SoundSource.values()) {
                if (source != SoundSource.MUSIC && source != SoundSource.MASTER) {
                    soundManager.stop(null, source);
                }
            }
            return;
        }

        // A null level arrives while a progress screen shows and no level is loaded. Music is
        // kept, but the menu track is marked to fade.
        if (level == null && this.screen instanceof ProgressScreen && this.level == null) {
            MusicContinueState.setFadeOutMenuTrackOnWorldJoin(true);
            for (SoundSource source : SoundSource.values()) {
                if (source != SoundSource.MUSIC && source != SoundSource.MASTER) {
                    soundManager.stop(null, source);
                }
            }
            return;
        }

        // The first level after none is a join, so the menu music is left playing and the music
        // manager mixin fades it out.
        if (!this.musicContinue$hadLevelBeforeSetLevel && level != null) {
            MusicContinueState.setFadeOutMenuTrackOnWorldJoin(true);
            for (SoundSource source : SoundSource.values()) {
                if (source != SoundSource.MUSIC && source != SoundSource.MASTER) {
                    soundManager.stop(null, source);
                }
            }
            return;
        }

        // This is reached for a level replaced by another, or a null level in no case above. It
        // ends any fade and stops everything, music included.
        MusicContinueState.setFadeOutMenuTrackOnWorldJoin(false);
        soundManager.stop();
    }
}
