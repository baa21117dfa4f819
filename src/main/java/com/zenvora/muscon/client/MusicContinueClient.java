/*
 * Client-side Fabric entry point whose initializer does no work.
 */
package com.zenvora.muscon.client;

import net.fabricmc.api.ClientModInitializer;

public class MusicContinueClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}
