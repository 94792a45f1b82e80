package com.welnobex.gridracer;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

/**
 * The 1920x1080 canvas is letterboxed into windows of other shapes.
 */
public class ScreenTest extends GdxTestSupport {

  @Test
  public void widerWindowsGetSideBarsAndTallerWindowsTopAndBottomBars() {
    game.resize(2560, 1080);
    game.render();
    verify(Gdx.gl).glViewport(320, 0, 1920, 1080);
    // The stage maps the window's centre to the canvas centre, so clicks hit what is drawn there.
    // libGDX counts window rows from the top, from 0, so the centre row lands within a pixel.
    Vector2 centre = ((Screen) game.getScreen()).stage.screenToStageCoordinates(new Vector2(1280, 540));
    assertEquals(960, centre.x, 1);
    assertEquals(540, centre.y, 1);
    game.resize(1280, 800);
    game.render();
    verify(Gdx.gl).glViewport(0, 40, 1280, 720);
  }
}
