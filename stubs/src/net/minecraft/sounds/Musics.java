// Stand-in for Minecraft's music types.
package net.minecraft.sounds;

public final class Musics {
    public static final Music MENU = new Music("music.menu", true);
    public static final Music GAME = new Music("music.game", false);
}
