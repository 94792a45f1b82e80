package com.welnobex.gridracer;

import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.badlogic.gdx.Gdx;

/**
 * The 1920x1080 canvas is letterboxed into windows of other shapes.
 */
public class ScreenTest extends GdxTestSupport {

  @Test
  public void widerWindowsGetSideBarsAndTallerWindowsTopAndBottomBars() {
    game.resize(2560, 1080);
    game.render();
    verify(Gdx.gl).glViewport(320, 0, 1920, 1080);
    game.resize(1280, 800);
    game.render();
    verify(Gdx.gl).glViewport(0, 40, 1280, 720);
  }
}
