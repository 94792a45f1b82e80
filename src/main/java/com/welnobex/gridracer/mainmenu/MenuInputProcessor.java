/*
 * Turns keyboard keys and game controller input into navigation calls on a MenuScreen: move
 * between items, change an item's value, activate it or go back a menu. Keys, buttons, the POV hat
 * and the left stick all lead to the same six screen calls. Stick input alone is throttled through
 * one shared timestamp, so holding the stick past the dead zone repeats a step at most once per
 * timeout. Keys it does not use return false; controller events mostly return true.
 */
package com.welnobex.gridracer.mainmenu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.controllers.mappings.Ouya;
import com.badlogic.gdx.math.Vector3;

/**
 * This class handles input for the main menu. Ie keyboard and controller.
 * 
 */
public class MenuInputProcessor implements InputProcessor, ControllerListener {

	/**
	 * Screen that receives every navigation call, set once in the constructor.
	 */
	private MenuScreen menuScreen;
	/**
	 * Stick values whose magnitude is below this are ignored, and the same threshold picks the
	 * direction afterwards.
	 */
	private static final float DEAD_ZONE = 0.5f;
	/**
	 * Minimum milliseconds between two accepted stick steps.
	 */
	private static final long CONTINUOUS_TRACKING_TIMEOUT = 250;
	
	/**
	 * Time of the last accepted stick step; it starts at 0, so the first push past the dead zone
	 * is accepted.
	 */
	private long continuousTrackingTimeStamp;
	
	/**
	 * Constructor.
	 * @param menuScreen
	 */
	public MenuInputProcessor(MenuScreen menuScreen) {
		this.menuScreen = menuScreen;
	}

	/**
	 * Returns false for any unused key, so that key counts as not handled.
	 */
	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Input.Keys.DOWN) {
			menuScreen.nextMenuItem();
		} else if (keycode == Input.Keys.UP) {
			menuScreen.previousMenuItem();
		} else if (keycode == Input.Keys.LEFT) {
			menuScreen.previousValue();
		} else if (keycode == Input.Keys.RIGHT) {
			menuScreen.nextValue();
		} else if (keycode == Input.Keys.ENTER) {		
			menuScreen.activateSelectedMenuItem();				
		} else if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
			menuScreen.cancelToPreviousMenu(); 
		} else {
			return false;
		}

		return true;

	}

	@Override
	public boolean keyUp(int keycode) {
		// do nothing
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		// do nothing
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// do nothing
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// do nothing
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// do nothing
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		// do nothing
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		// do nothing
		return false;
	}

	@Override
	public boolean accelerometerMoved(Controller controller,
			int accelerometerIndex, Vector3 value) {
		// do nothing
		return false;
	}

	/*
	 * Handle controller stick movement.
	 * (non-Javadoc)
	 * @see com.badlogic.gdx.controllers.ControllerListener#axisMoved(com.badlogic.gdx.controllers.Controller, int, float)
	 */
	@Override
	public boolean axisMoved(Controller controller, int axisCode, float value) {
		// Example: if the last step was at 1000 ms, an event at 1200 ms is dropped because 200 <
		// 250, while one at 1260 ms is accepted.
		long timeStamp = System.currentTimeMillis();
		
		// Dropped events leave the timestamp unchanged, so small stick wobble never restarts the
		// timeout.
		if (Math.abs(value) < DEAD_ZONE || (timeStamp - continuousTrackingTimeStamp < CONTINUOUS_TRACKING_TIMEOUT)) {
			return false;
		}
		// The timestamp is set before the axis is checked, so a push on any other axis also starts
		// the timeout and returns true.
		continuousTrackingTimeStamp = timeStamp;
		
		// A value of exactly 0.5 or -0.5 passes the check above but matches neither branch, so it
		// uses up the timeout without a step.
		if (axisCode == Ouya.AXIS_LEFT_X) { // horizontal changes menu item value
			if (value < -DEAD_ZONE) {
				menuScreen.previousValue();
			} else if (value > DEAD_ZONE) {
				menuScreen.nextValue();
			}
		} else if (axisCode == Ouya.AXIS_LEFT_Y) { // vertical moves to different menu item
			// A negative vertical value selects the previous item and a positive one the next.
			if (value < -DEAD_ZONE) {
				menuScreen.previousMenuItem();
			} else if (value > DEAD_ZONE) {
				menuScreen.nextMenuItem();
			}
		}

		return true;
	}

	/*
	 * Handle controller button presses.
	 * (non-Javadoc)
	 * @see com.badlogic.gdx.controllers.ControllerListener#buttonDown(com.badlogic.gdx.controllers.Controller, int)
	 */
	@Override
	public boolean buttonDown(Controller controller, int buttonCode) {
		// Each action accepts a named Ouya button and also a raw code, 1 for activate and 3 for
		// cancel.
		if (buttonCode == Ouya.BUTTON_O || buttonCode == 1) {
			menuScreen.activateSelectedMenuItem();
		} else if (buttonCode == Ouya.BUTTON_A || buttonCode == 3) {
			menuScreen.cancelToPreviousMenu();
		} else if (buttonCode == Ouya.BUTTON_DPAD_DOWN) {
			menuScreen.nextMenuItem();
		} else if (buttonCode == Ouya.BUTTON_DPAD_UP) {
			menuScreen.previousMenuItem();
		} else if (buttonCode == Ouya.BUTTON_DPAD_LEFT) {
			menuScreen.previousValue();
		} else if (buttonCode == Ouya.BUTTON_DPAD_RIGHT) {
			menuScreen.nextValue();
		}

		// True is returned for every button code, including codes that no branch matched.
		return true;
	}

	@Override
	public boolean buttonUp(Controller controller, int buttonCode) {
		// do nothing
		return false;
	}

	@Override
	public void connected(Controller controller) {
		// do nothing
	}

	@Override
	public void disconnected(Controller controller) {
		// do nothing
	}

	/*
	 * Handle controller POV hat. This is a directional control.
	 * (non-Javadoc)
	 * @see com.badlogic.gdx.controllers.ControllerListener#povMoved(com.badlogic.gdx.controllers.Controller, int, com.badlogic.gdx.controllers.PovDirection)
	 */
	@Override
	public boolean povMoved(Controller controller, int povIndex,
			PovDirection direction) {
		// Only the four main directions act; center and the diagonals do nothing, yet the method
		// still returns true.
		switch (direction) {
		case east:
			menuScreen.nextValue();
			break;
		case west:
			menuScreen.previousValue();
			break;
		case north:
			menuScreen.previousMenuItem();
			break;
		case south:
			menuScreen.nextMenuItem();
			break;
		case center:
			break;
		case northEast:
			break;
		case northWest:
			break;
		case southEast:
			break;
		case southWest:
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public boolean xSliderMoved(Controller controller, int sliderIndex,
			boolean value) {
		// do nothing
		return false;
	}

	@Override
	public boolean ySliderMoved(Controller controller, int sliderIndex,
			boolean value) {
		// do nothing
		return false;
	}


}
