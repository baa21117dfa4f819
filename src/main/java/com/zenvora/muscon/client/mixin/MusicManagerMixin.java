/*
 * Changes the music manager so a track started in a world keeps playing on the title screen, and a
 * menu track fades out instead of cutting off on world join. The startPlaying and stopPlaying
 * hooks set or clear the shared flags in MusicContinueState. While a join fade is flagged, tick is
 * taken over at its head to lower the gain toward zero through fadePlaying. During that time
 * stopPlaying is blocked unless the fade itself stops the track or the gain is already near zero.
 * A redirect of canReplace inside tick keeps menu music from replacing an in-game track.
 */
package com.zenvora.muscon.client.mixin;

import com.zenvora.muscon.client.MusicContinueState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.Musics;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MusicManager.class)
public abstract class MusicManagerMixin {
    @Shadow
    @Final
    private Minecraft minecraft;

    @Shadow
    private SoundInstance currentMusic;

    @Shadow
    private float currentGain;

    @Shadow
    private static boolean canReplace(Music music, SoundInstance currentMusic) {
        throw new AssertionError();
    }

    @Shadow
    protected abstract boolean fadePlaying(float volume);

    /**
     * This per-instance permission is read by the stopPlaying guard and is true only during the
     * fadePlaying call in tick.
     */
    @Unique
    private boolean musicContinue$allowStopDuringJoinFade;

    @Inject(method = "startPlaying", at = @At("TAIL"))
    private void musicContinue$rememberMusicOrigin(Music music, CallbackInfo ci) {
        // A track counts as in-game if a level exists when it starts. Starting any track ends a
        // pending join fade.
        MusicContinueState.setCurrentTrackStartedInGame(this.minecraft.level != null);
        MusicContinueState.setFadeOutMenuTrackOnWorldJoin(false);
    }

    @Inject(method = "stopPlaying()V", at = @At("TAIL"))
    private void musicContinue$clearMusicOrigin(CallbackInfo ci) {
        // Every completed stop clears all three flags, so the next track starts from a clean
        // state.
        MusicContinueState.setCurrentTrackStartedInGame(false);
        MusicContinueState.setFadeOutMenuTrackOnWorldJoin(false);
        MusicContinueState.setAllowMusicStopDuringJoinFade(false);
    }

    @Inject(method = "stopPlaying()V", at = @At("HEAD"), cancellable = true)
    private void musicContinue$blockHardStopWhileFadingIntoWorld(CallbackInfo ci) {
        if (!MusicContinueState.fadeOutMenuTrackOnWorldJoin()) {
            return;
        }

        if (this.currentMusic == null) {
            return;
        }

        // Cancelling keeps the track audible. A gain at or below 0.0001 counts as silent, so the
        // stop goes ahead.
        if (!musicContinue$allowStopDuringJoinFade && this.currentGain > 0.0001F) {
            ci.cancel();
        }
    }

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void musicContinue$fadeOutMenuMusicOnWorldJoin(CallbackInfo ci) {
        // With no current track, nothing from a world is playing, so the in-game mark is dropped
        // on every tick.
        if (currentMusic == null) {
            MusicContinueState.setCurrentTrackStartedInGame(false);
        }

        if (!MusicContinueState.fadeOutMenuTrackOnWorldJoin()) {
            return;
        }

        if (this.currentMusic == null) {
            // The track is gone but no level is loaded yet, so tick is cancelled and no new menu
            // track starts before the join. Once a level exists, the fade is over and its flags
            // are cleared.
            if (this.minecraft.level == null) {
                ci.cancel();
            } else {
                MusicContinueState.setCurrentTrackStartedInGame(false);
                MusicContinueState.setFadeOutMenuTrackOnWorldJoin(false);
            }
            return;
        }

        // The fade may stop the track itself, so the stop guard is lifted while it runs.
        this.musicContinue$allowStopDuringJoinFade = true;
        MusicContinueState.setAllowMusicStopDuringJoinFade(true);
        boolean stillFading;
        try {
            // A false result counts as the fade having ended. The finally block lifts the
            // permission again even if fadePlaying throws.
            stillFading = this.fadePlaying(0.0F);
        } finally {
            this.musicContinue$allowStopDuringJoinFade = false;
            MusicContinueState.setAllowMusicStopDuringJoinFade(false);
        }

        if (!stillFading) {
            MusicContinueState.setCurrentTrackStartedInGame(false);
            MusicContinueState.setFadeOutMenuTrackOnWorldJoin(false);
            return;
        }

        // The rest of tick is skipped mid-fade, so it cannot swap or restart music.
        ci.cancel();
    }

    @Redirect(
            method = "tick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/sounds/MusicManager;canReplace(Lnet/minecraft/sounds/Music;Lnet/minecraft/client/resources/sounds/SoundInstance;)Z")
    )
    private boolean musicContinue$keepGameMusicOnTitleScreen(Music desiredMusic, SoundInstance currentMusic) {
        // Returning false tells tick the current track may not be replaced.
        if (musicContinue$shouldKeepCurrentTrack(desiredMusic)) {
            return false;
        }

        return canReplace(desiredMusic, currentMusic);
    }

    @Unique
    private boolean musicContinue$shouldKeepCurrentTrack(Music desiredMusic) {
        if (this.currentMusic == null) {
            return false;
        }

        // For example, a track starts in a world and the player quits to the title screen. tick
        // then asks for Musics.MENU with no level, so the track is kept.
        return MusicContinueState.currentTrackStartedInGame()
                && desiredMusic == Musics.MENU
                && this.minecraft.level == null;
    }
}
