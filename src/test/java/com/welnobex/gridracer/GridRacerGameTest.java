/*
 * Drives the whole game from the main menu on, through key presses, controller events, mouse input
 * and rendered frames, and checks screen states, private fields, the sounds played and the
 * preferences saved. The helpers build on each other: newGame walks the menu into a GameScreen,
 * playing adds the keyboard assignment and the countdown, and crashRed then ends a round. Time is
 * counted in rendered frames of a sixtieth of a second, except for steps the game schedules on
 * timers, which the tests wait for in real time with sleep and which take effect only with the
 * frame after.
 */
package com.welnobex.gridracer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.controllers.mappings.Ouya;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.welnobex.gridracer.game.GameScreen;
import com.welnobex.gridracer.game.GameScreen.State;
import com.welnobex.gridracer.game.Player;
import com.welnobex.gridracer.game.Player.Direction;
import com.welnobex.gridracer.mainmenu.MenuScreen;
import com.welnobex.gridracer.mainmenu.ValueSelectMenuItem;

/**
 * One test for each thing the game offers, run through GridRacerGame with the shipped data files.
 */
public class GridRacerGameTest extends GdxTestSupport {

  /**
   * Valid only while the menu is the current screen; the cast fails once a GameScreen has taken
   * over.
   */
  private MenuScreen menu() {
    return (MenuScreen) game.getScreen();
  }

  /**
   * Searches the current screen's stage by name, so it returns null when no actor has that name.
   */
  private Actor actor(String name) {
    return ((Screen) game.getScreen()).stage.getRoot().findActor(name);
  }

  private Object menuState() throws Exception {
    return field(menu(), "state");
  }

  /** The game screen's listener, to which the controllers' events go. */
  private ControllerListener gameListener() {
    // Relies on the game screen installing an InputMultiplexer whose second processor is the
    // controller listener; press sends keys to the same multiplexer.
    return (ControllerListener) ((InputMultiplexer) input).getProcessors().get(1);
  }

  /**
   * Returns the sound that the screen's asset manager loaded from that file, so calls on it can be
   * verified.
   */
  private Sound sound(GameScreen screen, String name) {
    return screen.getAssetManager().get("data/sounds/" + name + ".wav", Sound.class);
  }

  /** From the start through NEW GAME and GO, with the setup's lives changed by the given steps. */
  private GameScreen newGame(int... setupKeys) throws Exception {
    // At 60 frames a second, 1.2 s is 72 frames, by which the main menu has slid into place, as
    // the first test shows.
    run(1.2f);
    // ENTER picks the first main-menu item, which opens the game setup.
    press(Keys.ENTER);
    run(0.6f);
    // Each setup key is a separate press with its own frame; with no keys the defaults stay, three
    // lives at speed index 1.
    press(setupKeys);
    press(Keys.ENTER);
    // The GameScreen does not appear at once, so this wait must come before the cast.
    run(0.6f);
    return (GameScreen) game.getScreen();
  }

  /** Both players take the keyboard, and the countdown runs out. */
  private GameScreen playing(int... setupKeys) throws Exception {
    GameScreen screen = newGame(setupKeys);
    // Each press claims the keyboard for the next player still without a controller.
    press(Keys.A, Keys.B);
    // The step from controller setup to the countdown comes from a timer, so this waits in real
    // time; the 3.1 s of frames then runs out the countdown.
    sleep(1700);
    run(3.1f);
    assertEquals(State.PLAYING, screen.getState());
    return screen;
  }

  /**
   * java.util.Timer names its threads Timer-0, Timer-1 and so on, so this counts the live timer
   * threads.
   */
  private static long timerThreads() {
    return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
  }

  /** Red turns down into the bottom border. */
  private Player crashRed(GameScreen screen) {
    // Red drives briefly before the turn; 0.3 s after turning down it has hit the border.
    run(0.2f);
    press(Keys.DOWN);
    run(0.3f);
    assertEquals(State.DYING, screen.getState());
    return screen.getPlayers().get(0);
  }

  @Test
  public void startShowsMenuPlaysMusicAndSlidesInMainMenu() throws Exception {
    assertTrue(game.getScreen() instanceof MenuScreen);
    verify(music).setLooping(true);
    verify(music).play();
    // The menu stays at x -1000 through the first 0.4 s and reaches its place by 1.2 s.
    assertEquals(-1000f, actor("mainMenu").getX(), 0f);
    run(0.4f);
    assertEquals(-1000f, actor("mainMenu").getX(), 0f);
    run(0.8f);
    assertEquals(372f, actor("mainMenu").getX(), 0.01f);
  }

  @Test
  public void mainMenuMovesClampedByKeysControllerAndMouse() throws Exception {
    run(1.2f);
    // Four DOWN presses from index 0 stop at 3, so the list clamps at its fourth item instead of
    // wrapping; the same holds going up.
    press(Keys.DOWN, Keys.DOWN, Keys.DOWN, Keys.DOWN);
    assertEquals(3, (int) field(menu(), "selectedMainMenuIndex"));
    press(Keys.UP, Keys.UP, Keys.UP, Keys.UP);
    assertEquals(0, (int) field(menu(), "selectedMainMenuIndex"));
    // The select sound plays only when the index changes: three steps down and three up make six,
    // the fourth press each way being silent.
    verify((Sound) field(menu(), "selectSound"), times(6)).play();

    // The menu's input processor also listens to controllers; a POV move south and the d-pad
    // button each step down once, from 0 to 2.
    ControllerListener pad = field(menu(), "inputProcessor");
    pad.povMoved(null, 0, PovDirection.south);
    pad.buttonDown(null, Ouya.BUTTON_DPAD_DOWN);
    assertEquals(2, (int) field(menu(), "selectedMainMenuIndex"));

    // The mouse steps run with the application reporting Desktop.
    when(Gdx.app.getType()).thenReturn(ApplicationType.Desktop);
    Actor help = actor("help");
    Vector2 point = help.localToStageCoordinates(new Vector2(help.getWidth() / 2, help.getHeight() / 2));
    int x = (int) point.x;
    // Stage y grows upward while window rows count from the top, so the stage point is flipped
    // against the 1080-pixel height.
    int y = 1080 - (int) point.y;
    input.mouseMoved(x, y);
    run(FRAME);
    // Hovering moves the selection to the item under the pointer, help at index 1, within a frame;
    // the click then opens it.
    assertEquals(1, (int) field(menu(), "selectedMainMenuIndex"));
    input.touchDown(x, y, 0, 0);
    input.touchUp(x, y, 0, 0);
    assertEquals(MenuScreen.State.HELP_MENU, menuState());
  }

  @Test
  public void helpShowsBackBarAndEscapeReturns() throws Exception {
    run(1.2f);
    press(Keys.DOWN, Keys.ENTER);
    assertEquals(MenuScreen.State.HELP_MENU, menuState());
    run(0.6f);
    assertEquals(100f, actor("helpMenu").getY(), 0.01f);
    press(Keys.ESCAPE);
    assertEquals(MenuScreen.State.MAIN_MENU, menuState());
    verify((Sound) field(menu(), "cancelSound")).play();
    run(0.6f);
    assertEquals(372f, actor("mainMenu").getX(), 0.01f);
  }

  @Test
  public void creditsShowAndEscapeReturns() throws Exception {
    run(1.2f);
    press(Keys.DOWN, Keys.DOWN, Keys.ENTER);
    assertEquals(MenuScreen.State.CREDITS_MENU, menuState());
    run(0.6f);
    press(Keys.ESCAPE);
    assertEquals(MenuScreen.State.MAIN_MENU, menuState());
  }

  @Test
  public void exitEndsTheProgram() throws Exception {
    run(1.2f);
    // Index 2 opens the credits; ESCAPE keeps the selection where it was, so one more DOWN reaches
    // exit at index 3.
    press(Keys.DOWN, Keys.DOWN, Keys.ENTER);
    verify(Gdx.app, never()).exit();
    run(0.6f);
    press(Keys.ESCAPE);
    run(0.6f);
    press(Keys.DOWN, Keys.ENTER);
    verify(Gdx.app).exit();
  }

  @Test
  public void gameSetupChangesValuesWithWrapSavesAndStartsTheGame() throws Exception {
    run(1.2f);
    press(Keys.ENTER);
    run(0.6f);
    Array<ValueSelectMenuItem> rows = field(menu(), "gameSetupMenuItems");
    // Defaults: the lives row at index 2, which the crash test shows as three lives, and the speed
    // row at index 1.
    assertEquals(2, rows.get(0).getSelectedValueIndex());
    assertEquals(1, rows.get(1).getSelectedValueIndex());
    // Lives go 2, 1, 0 and the third LEFT wraps to the last value, saved below as 9; speed goes 1,
    // 2 and the second RIGHT wraps to 0.
    press(Keys.LEFT, Keys.LEFT, Keys.LEFT);
    press(Keys.DOWN, Keys.RIGHT, Keys.RIGHT);
    assertFalse(((Actor) field(rows.get(0), "leftArrowButton")).isVisible());
    assertTrue(((Actor) field(rows.get(1), "rightArrowButton")).isVisible());
    press(Keys.ENTER);
    // The menu is still current right after ENTER; the GameScreen takes over within 0.6 s.
    assertTrue(game.getScreen() instanceof MenuScreen);
    run(0.6f);

    // Lives are saved as the count and speed as the row index; speed index 0 gives the bikes a
    // speed of 200.
    assertEquals(9, prefs.getInteger("lives"));
    assertEquals(0, prefs.getInteger("speed"));
    GameScreen screen = (GameScreen) game.getScreen();
    assertEquals(9, screen.getPlayers().get(1).getLives());
    assertEquals(200f, screen.getPlayers().get(0).getSpeed(), 0f);
  }

  @Test
  public void controllerAssignmentRefusesATakenControllerThenCountsDown() throws Exception {
    GameScreen screen = newGame();
    assertEquals(State.CONTROLLER_CONFIG, screen.getState());
    ControllerListener listener = gameListener();
    Controller pad = mock(Controller.class);
    // BUTTON_A changes nothing; the first BUTTON_O gives this pad to the first player and the
    // second is refused because the pad is taken, so only one player is configured.
    listener.buttonDown(pad, Ouya.BUTTON_A);
    listener.buttonDown(pad, Ouya.BUTTON_O);
    listener.buttonDown(pad, Ouya.BUTTON_O);
    assertEquals(1, (int) field(screen, "currentPlayerConfigIndex"));
    // Counted before the last player is assigned, so equality later shows the timer's thread has
    // ended.
    long timers = timerThreads();
    // SPACE gives the second player the keyboard, which leaves its controller null.
    press(Keys.SPACE);
    assertSame(pad, screen.getPlayers().get(0).getController());
    assertNull(screen.getPlayers().get(1).getController());
    // After 1.2 s the countdown has not begun yet; playing waits 1.7 s.
    sleep(1200);
    assertEquals(State.CONTROLLER_CONFIG, screen.getState());
    // The timer hands the change to the render thread, so it comes with the next frame, and ends.
    Thread.sleep(500);
    assertEquals(State.CONTROLLER_CONFIG, screen.getState());
    assertEquals(timers, timerThreads());
    run(FRAME);
    assertEquals(State.COUNTDOWN, screen.getState());
  }

  @Test
  public void countdownPlacesPlayersAndCountsThreeTwoOneThenPlays() throws Exception {
    GameScreen screen = newGame();
    press(Keys.A, Keys.B);
    sleep(1700);
    assertEquals(State.COUNTDOWN, screen.getState());
    // The music stops once the countdown starts.
    verify(music).stop();
    Player red = screen.getPlayers().get(0);
    Player blue = screen.getPlayers().get(1);
    assertEquals(new Vector2(160, 106), red.getPosition());
    assertEquals(Direction.RIGHT, red.getDirection());
    assertEquals(new Vector2(1761, 889), blue.getPosition());
    assertEquals(Direction.LEFT, blue.getDirection());

    // Each number lasts one second: 3 at the start, 2 after 1.1 s, 1 after 2.1 s, and play by 3.1
    // s; red does not move meanwhile.
    run(0.1f);
    assertEquals(3, screen.getCurrentCountdownNumber());
    verify(sound(screen, "countdown_3")).play();
    run(1f);
    assertEquals(2, screen.getCurrentCountdownNumber());
    verify(sound(screen, "countdown_2")).play();
    run(1f);
    assertEquals(1, screen.getCurrentCountdownNumber());
    verify(sound(screen, "countdown_1")).play();
    assertEquals(new Vector2(160, 106), red.getPosition());
    run(1f);
    assertEquals(State.PLAYING, screen.getState());
    verify(sound(screen, "engine")).loop();
  }

  @Test
  public void drivingTurnsAtRightAnglesLeavesATrailAndBurnsTurbo() throws Exception {
    GameScreen screen = newGame();
    Controller pad = mock(Controller.class);
    // Red takes the keyboard and blue the mock pad, so keys steer only red and the pad only blue.
    press(Keys.A);
    gameListener().buttonDown(pad, Ouya.BUTTON_O);
    sleep(1700);
    run(3.1f);
    Player red = screen.getPlayers().get(0);
    Player blue = screen.getPlayers().get(1);

    // A press opposite the current direction is ignored.
    press(Keys.LEFT);
    assertEquals(Direction.RIGHT, red.getDirection());
    // RIGHT comes one frame after UP, less than a bike length past the new corner, so it is
    // refused; the trail holds the start point and the one corner.
    press(Keys.UP, Keys.RIGHT);
    assertEquals(Direction.UP, red.getDirection());
    assertEquals(2, red.getTracePoints().size);
    // A stick push of 0.9 on the Y axis turns blue down.
    gameListener().axisMoved(pad, Ouya.AXIS_LEFT_Y, 0.9f);
    assertEquals(Direction.DOWN, blue.getDirection());
    // A controller that no player took, and the keys once every player has a controller, steer
    // nobody.
    Controller other = mock(Controller.class);
    gameListener().buttonDown(other, Ouya.BUTTON_DPAD_LEFT);
    gameListener().axisMoved(other, Ouya.AXIS_LEFT_X, 0.9f);
    red.setController(other);
    press(Keys.LEFT);
    assertEquals(Direction.UP, red.getDirection());
    assertEquals(Direction.DOWN, blue.getDirection());
    red.setController(null);

    float y = red.getPosition().y;
    // Holding SPACE turns on turbo: in 0.5 s red climbs 0.5 x 400 x 1.5 = 300 units instead of
    // 200, and the turbo time drops by the 0.5 s used, to 2.5.
    spacePressed = true;
    run(0.5f);
    assertEquals(y + 0.5f * 400 * 1.5f, red.getPosition().y, 1f);
    assertEquals(2.5f, red.getTurboTime(), 0.01f);
    // With turbo on, the engine pitch is raised to 1.1.
    verify(sound(screen, "engine"), atLeastOnce()).setPitch(anyLong(), eq(1.1f));
  }

  @Test
  public void crashCostsALifeAndNextRoundKeepsTheLives() throws Exception {
    GameScreen screen = playing();
    Player red = crashRed(screen);
    assertEquals(2, red.getLives());
    assertFalse(red.isVisible());
    assertEquals(3, screen.getPlayers().get(1).getLives());
    assertEquals(1, ((Array<?>) field(screen, "explosions")).size);
    verify(sound(screen, "explosion")).play();
    // Dying runs on a timer: still dying after about 0.8 s, it has become the next round by about
    // 1.2 s.
    sleep(800);
    assertEquals(State.DYING, screen.getState());
    sleep(400);
    assertEquals(State.NEXT_ROUND, screen.getState());
    // ENTER starts the next countdown with the lives as they were and red shown again.
    press(Keys.ENTER);
    assertEquals(State.COUNTDOWN, screen.getState());
    assertEquals(2, red.getLives());
    assertTrue(red.isVisible());

    // Past the border and on the blue bike in the same frame: one life, not two.
    run(3.1f);
    // Both bikes are set to one point, so red meets both causes of a crash in the next frame; its
    // lives go from 2 to 1.
    screen.getPlayers().get(1).setPosition(90, 500);
    red.setPosition(90, 500);
    run(FRAME);
    assertEquals(1, red.getLives());
  }

  @Test
  public void gameOverNamesTheWinnerPlaysAgainOrExits() throws Exception {
    // Two LEFT presses take the lives row from index 2 to 0, one life, so the first crash ends the
    // game.
    GameScreen screen = playing(Keys.LEFT, Keys.LEFT);
    Player red = crashRed(screen);
    sleep(900);
    assertEquals(State.DYING, screen.getState());
    sleep(400);
    assertEquals(State.GAME_OVER, screen.getState());
    assertSame(screen.getPlayers().get(1), field(screen, "winner"));
    // The music played once at the start and again when the game is over.
    verify(music, times(2)).play();

    // ENTER replays with the same setup, red back at one life; ESCAPE on the second game over
    // leaves for the menu.
    press(Keys.ENTER);
    assertEquals(State.COUNTDOWN, screen.getState());
    assertEquals(1, red.getLives());
    run(3.1f);
    crashRed(screen);
    sleep(1300);
    press(Keys.ESCAPE);
    assertTrue(game.getScreen() instanceof MenuScreen);
  }

  @Test
  public void pauseStopsTheBikesAndEscapeExits() throws Exception {
    GameScreen screen = playing();
    // The first ESCAPE pauses; while paused ENTER resumes, and a second ESCAPE leaves for the
    // menu.
    press(Keys.ESCAPE);
    assertEquals(State.PAUSED, screen.getState());
    Vector2 position = screen.getPlayers().get(0).getPosition();
    run(0.5f);
    assertEquals(position, screen.getPlayers().get(0).getPosition());
    press(Keys.ENTER);
    assertEquals(State.PLAYING, screen.getState());
    press(Keys.ESCAPE, Keys.ESCAPE);
    assertTrue(game.getScreen() instanceof MenuScreen);
  }
}
