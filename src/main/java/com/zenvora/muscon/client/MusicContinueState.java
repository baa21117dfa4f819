/*
 * Holds three static flags that the two client mixins share: whether the playing track started in
 * a world, whether a menu track should fade out on world join, and whether a stop may pass during
 * that fade. Reads and writes are plain and unsynchronized.
 */
package com.zenvora.muscon.client;

public final class MusicContinueState {
    private static boolean currentTrackStartedInGame;
    private static boolean fadeOutMenuTrackOnWorldJoin;
    private static boolean allowMusicStopDuringJoinFade;

    /**
     * The private constructor blocks instances, so only the static accessors are used.
     */
    private MusicContinueState() {
    }

    public static boolean currentTrackStartedInGame() {
        return currentTrackStartedInGame;
    }

    public static void setCurrentTrackStartedInGame(boolean startedInGame) {
        currentTrackStartedInGame = startedInGame;
    }

    public static boolean fadeOutMenuTrackOnWorldJoin() {
        return fadeOutMenuTrackOnWorldJoin;
    }

    public static void setFadeOutMenuTrackOnWorldJoin(boolean fadeOutOnJoin) {
        fadeOutMenuTrackOnWorldJoin = fadeOutOnJoin;
    }

    public static boolean allowMusicStopDuringJoinFade() {
        return allowMusicStopDuringJoinFade;
    }

    public static void setAllowMusicStopDuringJoinFade(boolean allowMusicStop) {
        allowMusicStopDuringJoinFade = allowMusicStop;
    }
}
