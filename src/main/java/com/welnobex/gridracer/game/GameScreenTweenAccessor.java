package com.welnobex.gridracer.game;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Defines what values can be animated.
 *
 */
public class GameScreenTweenAccessor implements TweenAccessor<GameScreen> {

	/**
	 * Tween type for the scale of the countdown number.
	 */
	public static final int COUNTDOWN = 1;
	
	@Override
	public int getValues(GameScreen target, int tweenType, float[] returnValues) {
		// Reports one value, the countdown scale. Unknown types fail only when assertions are
		// enabled and otherwise return -1.
		switch (tweenType) {
			case COUNTDOWN : 
				returnValues[0] = target.getCountdownScale();
				return 1;
			default:
				assert(false);
		}
		
		return -1;
	}

	@Override
	public void setValues(GameScreen target, int tweenType, float[] newValues) {
		// Writes the tweened scale back through the screen's setter.
		switch (tweenType) {
			case COUNTDOWN : 
				target.setCountdownScale(newValues[0]);
				break;
			default:
				assert(false);
		}
	}

}
