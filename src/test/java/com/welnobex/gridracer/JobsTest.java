package com.welnobex.gridracer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import org.junit.Test;

import com.welnobex.gridracer.mainmenu.MenuScreen;

/**
 * One test for each job of the game, run through GridRacerGame with the shipped data files.
 */
public class JobsTest extends GdxTestSupport {

  @Test
  public void startShowsMenuPlaysMusicAndSlidesInMainMenu() throws Exception {
    assertTrue(game.getScreen() instanceof MenuScreen);
    verify(music).setLooping(true);
    verify(music).play();
    MenuScreen menu = (MenuScreen) game.getScreen();
    assertEquals(-1000f, menu.stage.getRoot().findActor("mainMenu").getX(), 0f);
    run(1.2f);
    assertEquals(372f, menu.stage.getRoot().findActor("mainMenu").getX(), 0.01f);
  }
}
