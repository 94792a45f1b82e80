package com.welnobex.gridracer;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.welnobex.gridracer.mainmenu.MenuScreen;

/**
 * The game: starts on the main menu and owns the background music that the screens share.
 */
public class GridRacerGame extends Game {
  private Music music;

  @Override
  public void create() {
    music = Gdx.audio.newMusic(Gdx.files.internal("data/sounds/music.wav"));
    music.setLooping(true);
    setScreen(new MenuScreen(this));
  }

  /**
   * Starts the looping music, or leaves it playing if it already plays.
   */
  public void playMusic() {
    if (!music.isPlaying()) {
      music.play();
    }
  }

  public void stopMusic() {
    music.stop();
  }

  @Override
  public void dispose() {
    super.dispose();
    music.dispose();
  }
}
