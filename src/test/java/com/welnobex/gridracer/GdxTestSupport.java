package com.welnobex.gridracer;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Before;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.lwjgl.LwjglFileHandle;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * Runs the game on libGDX 0.9.9 without a window: the real natives and data files, with mocks for
 * the application, graphics, GL, audio and input. Keys go to the processor the current screen set.
 * What is posted to the application runs before the next frame, as on the desktop.
 */
public abstract class GdxTestSupport {
  protected static final float FRAME = 1 / 60f;

  protected GridRacerGame game;
  protected Music music;
  protected Preferences prefs;
  protected InputProcessor input;
  protected boolean spacePressed;
  private final Queue<Runnable> posted = new ConcurrentLinkedQueue<Runnable>();

  @Before
  public void startGame() throws Exception {
    GdxNativesLoader.load();
    Gdx.files = new LwjglFiles();
    Gdx.app = mock(Application.class, RETURNS_MOCKS);
    doAnswer(call -> posted.add(call.getArgument(0))).when(Gdx.app).postRunnable(any());
    File prefsFile = File.createTempFile("GameSetup", ".xml");
    prefsFile.delete();
    prefs = new LwjglPreferences(new LwjglFileHandle(prefsFile, FileType.Absolute));
    when(Gdx.app.getPreferences("GameSetup")).thenReturn(prefs);
    Gdx.graphics = mock(Graphics.class);
    when(Gdx.graphics.getDeltaTime()).thenReturn(FRAME);
    when(Gdx.graphics.getWidth()).thenReturn(1920);
    when(Gdx.graphics.getHeight()).thenReturn(1080);
    GL11 gl = mock(GL11.class);
    Gdx.gl = gl;
    Gdx.gl10 = gl;
    Gdx.gl11 = gl;
    Gdx.gl20 = mock(GL20.class);
    Gdx.audio = mock(Audio.class, RETURNS_MOCKS);
    music = mock(Music.class);
    when(Gdx.audio.newMusic(any())).thenReturn(music);
    Gdx.input = mock(Input.class);
    doAnswer(call -> input = call.getArgument(0)).when(Gdx.input).setInputProcessor(any());
    when(Gdx.input.isKeyPressed(Input.Keys.SPACE)).thenAnswer(call -> spacePressed);
    game = new GridRacerGame();
    game.create();
  }

  /** Renders frames for the given time. */
  protected void run(float seconds) {
    for (int i = 0; i < Math.round(seconds / FRAME); i++) {
      Runnable runnable;
      while ((runnable = posted.poll()) != null) {
        runnable.run();
      }
      game.render();
    }
  }

  protected void press(int... keys) {
    for (int key : keys) {
      input.keyDown(key);
      run(FRAME);
    }
  }

  /** Waits in real time, then renders a frame, which runs what the timers posted meanwhile. */
  protected void sleep(long millis) throws InterruptedException {
    Thread.sleep(millis);
    run(FRAME);
  }

  /** Reads a private field, for state that the screens keep to themselves. */
  @SuppressWarnings("unchecked")
  protected static <T> T field(Object target, String name) throws Exception {
    Class<?> type = target.getClass();
    while (true) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
      } catch (NoSuchFieldException e) {
        type = type.getSuperclass();
        if (type == null) {
          throw e;
        }
      }
    }
  }
}
