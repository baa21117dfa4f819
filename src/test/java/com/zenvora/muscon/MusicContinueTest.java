/*
 * Launches the mod once through the Knot loader, then runs scripted steps through the client's
 * main and checks the music state printed after each step. Stderr is captured during launch so the
 * load message can be looked for. Stdout is captured per run and split so that lines[i] describes
 * the state after steps[i]. The fade-out setting is set to false before every run.
 */
package com.zenvora.muscon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import com.zenvora.muscon.client.MusicContinueState;

import net.fabricmc.loader.Knot;

import org.junit.BeforeClass;
import org.junit.Test;

public class MusicContinueTest {
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static ClassLoader loader;

    @BeforeClass
    public static void launch() throws Exception {
        PrintStream err = System.err;
        System.setErr(new PrintStream(LOG));
        try {
            loader = Knot.launch();
        } finally {
            System.setErr(err);
        }
    }

    private static String[] play(String... steps) throws Exception {
        MusicContinueState.setFadeOutMenuTrackOnWorldJoin(false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out));
        try {
            // Minecraft has to come from the launched loader rather than this class's own, so that
            // its mixin-transformed bytes are the ones that run.
            loader.loadClass("net.minecraft.client.Minecraft").getMethod("main", String[].class).invoke(null, (Object) steps);
        } finally {
            System.setOut(stdout);
        }
        return out.toString().split("\n");
    }

    @Test
    public void loadsInTheHost() {
        assertTrue(LOG.toString().contains("Music Continue loaded."));
    }

    @Test
    public void joiningAWorldFadesTheMenuMusicOut() throws Exception {
        String[] lines = play("1", "load", "30", "enter", "300");
        assertEquals("load: music.menu 1.0, playing [music.menu]", lines[1]);
        // 0.4 fits thirty fade steps toward zero from 1.0 at 0.97 a tick: 0.97^30 ≈ 0.401.
        assertTrue(lines[3].matches("enter: music.menu 0\\.4\\d+, playing \\[music.menu, ambient.world]"));
        assertEquals("300: music.game 1.0, playing [ambient.world, music.game]", lines[4]);
    }

    @Test
    public void noMenuTrackStartsWhileAWorldLoads() throws Exception {
        assertEquals("10: none 0.0, playing []", play("load", "10")[1]);
    }

    @Test
    public void gameMusicPlaysOnAfterLeavingUntilTheNextJoin() throws Exception {
        String[] lines = play("enter", "1", "leave", "100", "load", "10");
        assertEquals("100: music.game 1.0, playing [music.game]", lines[3]);
        // Likewise, ten such steps give 0.97^10 ≈ 0.737.
        assertTrue(lines[5].startsWith("10: music.game 0.7"));
    }

    @Test
    public void switchingWorldsStopsEverySound() throws Exception {
        assertEquals("enter: music.game 1.0, playing [ambient.world]", play("enter", "1", "enter")[2]);
    }
}
