/*
 * Turns keyboard and controller events into GameScreen actions, choosing the action by the
 * screen's current state. Keys steer the player returned for a null controller. Controller buttons
 * and the left stick steer the player bound to that controller. In the other states, the same keys
 * or buttons pause, resume, start the next round's countdown, replay or return to the main menu.
 * Only keyDown, buttonDown and axisMoved act on anything; every other callback returns false.
 */
package com.welnobex.gridracer.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.controllers.mappings.Ouya;
import com.badlogic.gdx.math.Vector3;
import com.welnobex.gridracer.game.GameScreen.State;

public class GameInputProcessor implements InputProcessor, ControllerListener {
  /**
   * A stick reading must lie beyond ±0.5 to count: -0.3 on X does nothing, while -0.7 calls left.
   */
  final static float DEADZONE = 0.5f;
  private GameScreen gameScreen;

  public GameInputProcessor(GameScreen gameScreen) {
    this.gameScreen = gameScreen;
  }

  @Override
  public boolean keyDown(int keycode) {
    boolean handled = true;
    // A null controller stands for the keyboard. The lookup can return null, so every direction
    // branch below relies on the guard before it.
    Player player = gameScreen.playerForController(null);
    State state = gameScreen.getState();
    if (state == State.PLAYING) {
      // When player is null, only Escape gets past this branch, and it skips the direction checks,
      // so player is never dereferenced while null.
      if (player == null && keycode != Input.Keys.ESCAPE) {
        // Every player has a controller, so the keys steer nobody; Escape still pauses.
      } else if (keycode == Input.Keys.DPAD_DOWN) {
        player.down();
      } else if (keycode == Input.Keys.DPAD_UP) {
        player.up();
      } else if (keycode == Input.Keys.DPAD_LEFT) {
        player.left();
      } else if (keycode == Input.Keys.DPAD_RIGHT) {
        player.right();
      } else if (keycode == Input.Keys.ESCAPE) {
        gameScreen.setState(State.PAUSED);
      }
    } else if (state == State.CONTROLLER_CONFIG) {
      // In this state any key at all triggers the config action, passing null and true for the
      // keyboard.
      gameScreen.controllerConfigAction(null, true);
    } else if (state == State.GAME_OVER) {
      if (keycode == Input.Keys.ESCAPE) {
        gameScreen.exitToMainMenu();
      } else if (keycode == Input.Keys.ENTER) {
        gameScreen.playAgain();
      }
    } else if (state == State.NEXT_ROUND) {
      if (keycode == Input.Keys.ENTER) {
        gameScreen.setState(State.COUNTDOWN);
      }
    } else if (state == State.PAUSED) {
      if (keycode == Input.Keys.ESCAPE) {
        gameScreen.exitToMainMenu();
      } else if (keycode == Input.Keys.ENTER) {
        gameScreen.setState(State.PLAYING);
      }
    } else {
      // States not listed here report the key as unhandled. In the listed states every key counts
      // as handled, even one that does nothing.
      handled = false;
    }

    return handled;
  }

  @Override
  public boolean keyUp(int keycode) {
    return false;
  }

  @Override
  public boolean keyTyped(char character) {
    return false;
  }

  @Override
  public boolean touchDown(int screenX, int screenY, int pointer, int button) {
    return false;
  }

  @Override
  public boolean touchUp(int screenX, int screenY, int pointer, int button) {
    return false;
  }

  @Override
  public boolean touchDragged(int screenX, int screenY, int pointer) {
    return false;
  }

  @Override
  public boolean mouseMoved(int screenX, int screenY) {
    return false;
  }

  @Override
  public boolean scrolled(int amount) {
    return false;
  }

  @Override
  public void connected(Controller controller) {
  }

  @Override
  public void disconnected(Controller controller) {
  }

  @Override
  public boolean buttonDown(Controller controller, int buttonCode) {
    State state = gameScreen.getState();
    if (state == State.PLAYING) {
      Player player = gameScreen.playerForController(controller);
      // Same guard as in keyDown: an unbound controller can only reach the MENU branch.
      if (player == null && buttonCode != Ouya.BUTTON_MENU) {
        // No player took this controller, so it steers nobody; MENU still pauses.
      } else if (buttonCode == Ouya.BUTTON_DPAD_DOWN) {
        player.down();
      } else if (buttonCode == Ouya.BUTTON_DPAD_UP) {
        player.up();
      } else if (buttonCode == Ouya.BUTTON_DPAD_LEFT) {
        player.left();
      } else if (buttonCode == Ouya.BUTTON_DPAD_RIGHT) {
        player.right();
      } else if (buttonCode == Ouya.BUTTON_MENU) {
        gameScreen.setState(State.PAUSED);
      }
    } else if (state == State.GAME_OVER) {
      // On game over, A leaves and O replays; the same pair in PAUSED leaves or resumes.
      if (buttonCode == Ouya.BUTTON_A) {
        gameScreen.exitToMainMenu();
      } else if (buttonCode == Ouya.BUTTON_O) {
        gameScreen.playAgain();
      }
    } else if (state == State.NEXT_ROUND) {
      if (buttonCode == Ouya.BUTTON_O) {
        gameScreen.setState(State.COUNTDOWN);
      }
    } else if (state == State.CONTROLLER_CONFIG) {
      // Only O counts during configuration, and the controller is passed along with false.
      if (buttonCode == Ouya.BUTTON_O) {
        gameScreen.controllerConfigAction(controller, false);
      }
    } else if (state == State.PAUSED) {
      if (buttonCode == Ouya.BUTTON_A) {
        gameScreen.exitToMainMenu();
      } else if (buttonCode == Ouya.BUTTON_O) {
        gameScreen.setState(State.PLAYING);
      }
    }

    // Reported handled in every state, even when the button had no effect.
    return true;
  }

  @Override
  public boolean buttonUp(Controller controller, int buttonCode) {
    return false;
  }

  @Override
  public boolean axisMoved(Controller controller, int axisCode, float value) {
    boolean handled = false;
    State state = gameScreen.getState();
    if (state == State.PLAYING) {
      // While playing, every axis event is consumed, including those from unbound controllers or
      // other axes; in any other state it is passed on.
      handled = true;
      Player player = gameScreen.playerForController(controller);
      if (player == null) {
        // No player took this controller, so it steers nobody.
      } else if (axisCode == Ouya.AXIS_LEFT_X) {
        // Each reading past the deadzone calls the move again, so a held stick can repeat the same
        // direction.
        if (value < -DEADZONE) {
          player.left();
        } else if (value > DEADZONE) {
          player.right();
        }
      } else if (axisCode == Ouya.AXIS_LEFT_Y) {
        // Negative Y means the stick is pushed up, so it maps to up and positive Y maps to down.
        if (value < -DEADZONE) {
          player.up();
        } else if (value > DEADZONE) {
          player.down();
        }
      }
    }

    return handled;
  }

  @Override
  public boolean povMoved(Controller controller, int povCode, PovDirection value) {
    return false;
  }

  @Override
  public boolean xSliderMoved(Controller controller, int sliderCode, boolean value) {
    return false;
  }

  @Override
  public boolean ySliderMoved(Controller controller, int sliderCode, boolean value) {
    return false;
  }

  @Override
  public boolean accelerometerMoved(Controller controller, int accelerometerCode, Vector3 value) {
    return false;
  }
}
