package com.welnobex.gridracer;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

/**
 * Starts the game in a desktop window.
 */
public class DesktopLauncher {
  public static void main(String[] args) {
    LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
    config.title = "Grid Racer";
    config.width = 1280;
    config.height = 720;
    // In GL10 mode libGDX 0.9.9 refuses the 1920x1080 background, which is not a power of two.
    config.useGL20 = true;
    new LwjglApplication(new GridRacerGame(), config);
  }
}
