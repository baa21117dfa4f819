/*
 * Registers the common Fabric entry point, which only logs a load message through a logger named
 * after the mod ID.
 */
package com.zenvora.muscon;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MusicContinue implements ModInitializer {
    public static final String MOD_ID = "music-continue";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Music Continue loaded.");
    }
}
