/*
 * Checks two menu rules outside the full game flow: saved preferences pick the starting rows of
 * the setup, and the controller stick moves the main-menu selection with a dead zone and a repeat
 * delay.
 */
package com.welnobex.gridracer.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.controllers.mappings.Ouya;
import com.badlogic.gdx.utils.Array;
import com.welnobex.gridracer.GdxTestSupport;

/**
 * The menu rules: saved setup values and the controller stick.
 */
public class MenuRulesTest extends GdxTestSupport {

	@Test
	public void savedLivesAndSpeedPresetTheSetupRows() throws Exception {
		// Written before the MenuScreen is made and shown: 7 lives maps to row index 6, speed 2 to
		// index 2.
		prefs.putInteger("lives", 7);
		prefs.putInteger("speed", 2);
		MenuScreen menu = new MenuScreen(game);
		game.setScreen(menu);
		Array<ValueSelectMenuItem> rows = field(menu, "gameSetupMenuItems");
		assertEquals(6, rows.get(0).selectedValueIndex);
		assertEquals(2, rows.get(1).selectedValueIndex);
	}

	@Test
	public void stickIgnoresTheDeadZoneAndStepsOncePer250Milliseconds() throws Exception {
		MenuScreen menu = (MenuScreen) game.getScreen();
		run(1.2f);
		MenuInputProcessor stick = field(menu, "inputProcessor");
		// 0.4 lies in the dead zone, so the call returns false and nothing moves; 0.9 steps down
		// and returns true.
		assertFalse(stick.axisMoved(null, Ouya.AXIS_LEFT_Y, 0.4f));
		assertEquals(0, (int) field(menu, "selectedMainMenuIndex"));
		assertTrue(stick.axisMoved(null, Ouya.AXIS_LEFT_Y, 0.9f));
		assertEquals(1, (int) field(menu, "selectedMainMenuIndex"));
		// A repeat within 250 ms is refused; after the 260 ms sleep, -0.9 steps back up.
		assertFalse(stick.axisMoved(null, Ouya.AXIS_LEFT_Y, 0.9f));
		assertEquals(1, (int) field(menu, "selectedMainMenuIndex"));
		sleep(260);
		assertTrue(stick.axisMoved(null, Ouya.AXIS_LEFT_Y, -0.9f));
		assertEquals(0, (int) field(menu, "selectedMainMenuIndex"));
	}
}
