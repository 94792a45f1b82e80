/*
 * Tests one Player's movement and collision rules directly, without rendering: a GameScreen built
 * with three lives and speed index 1 supplies a red and a blue bike. Each test places the bikes
 * with reset and setPosition and then calls the turn, move and collision methods itself.
 * driveAndTurn stands in for driving by jumping the bike forward before a turn.
 */
package com.welnobex.gridracer.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.math.Rectangle;
import com.welnobex.gridracer.GdxTestSupport;
import com.welnobex.gridracer.game.Player.Direction;

/**
 * The rules a bike follows: turns, movement, turbo and collisions.
 */
public class PlayerTest extends GdxTestSupport {

	private Player red;
	private Player blue;
	private float length;

	@Before
	public void createPlayers() {
		GameScreen screen = new GameScreen(game, 3, 1);
		red = screen.getPlayers().get(0);
		blue = screen.getPlayers().get(1);
		// This is the distance a bike must pass beyond its last corner before it may turn again.
		length = red.getBikeLength();
	}

	/** Moves the bike by the given distance and turns it with the given press. */
	private void driveAndTurn(float dx, float dy, Direction press) {
		red.setPosition(red.getPosition().x + dx, red.getPosition().y + dy);
		switch (press) {
		case UP: red.up(); break;
		case RIGHT: red.right(); break;
		case DOWN: red.down(); break;
		case LEFT: red.left(); break;
		}
	}

	@Test
	public void turnsAtRightAnglesOnlyAndOnlyABikeLengthPastTheLastCorner() {
		red.reset(3, 3, 500, 500, Direction.RIGHT);
		// The reverse press is refused even past a bike length; UP right after is allowed because
		// the refused press made no corner.
		driveAndTurn(length + 1, 0, Direction.LEFT);
		assertEquals(Direction.RIGHT, red.getDirection());
		driveAndTurn(0, 0, Direction.UP);
		assertEquals(Direction.UP, red.getDirection());
		// One unit short of a bike length is refused, and two more units, one past it, is
		// accepted.
		driveAndTurn(0, length - 1, Direction.LEFT);
		assertEquals(Direction.UP, red.getDirection());
		driveAndTurn(0, 2, Direction.LEFT);
		assertEquals(Direction.LEFT, red.getDirection());
		driveAndTurn(-length - 1, 0, Direction.UP);
		assertEquals(Direction.UP, red.getDirection());
		driveAndTurn(0, length + 1, Direction.RIGHT);
		assertEquals(Direction.RIGHT, red.getDirection());
		driveAndTurn(length + 1, 0, Direction.DOWN);
		assertEquals(Direction.DOWN, red.getDirection());
		// The start point plus the five accepted turns make six trace points.
		assertEquals(6, red.getTracePoints().size);
	}

	@Test
	public void movesAtItsSpeedAndTurboIsFasterUntilTheFuelRunsOut() {
		// A bike here covers 200 in 0.5 s, 400 per second; with turbo it covers 300, 1.5 times as
		// far, and the 0.5 s of turbo is used up by that move, so the third move is at plain
		// speed.
		red.reset(3, 0.5f, 500, 500, Direction.RIGHT);
		red.move(0.5f);
		assertEquals(700, red.getPosition().x, 0.01f);
		spacePressed = true;
		red.move(0.5f);
		assertEquals(1000, red.getPosition().x, 0.01f);
		assertFalse(red.isTurboOn());
		red.move(0.5f);
		assertEquals(1200, red.getPosition().x, 0.01f);
	}

	@Test
	public void onlyTheFrontCornersCountForTheBounds() {
		Rectangle bounds = new Rectangle(0, 0, 1000, 1000);
		red.reset(3, 3, 500, 500, Direction.RIGHT);
		// At x 995 the front of a right-facing bike is past the 1000 edge, while facing left the
		// same point is its rear and does not count.
		assertFalse(red.isOutOfBounds(bounds));
		red.reset(3, 3, 995, 500, Direction.RIGHT);
		assertTrue(red.isOutOfBounds(bounds));
		red.reset(3, 3, 995, 500, Direction.LEFT);
		assertFalse(red.isOutOfBounds(bounds));
		red.reset(3, 3, 500, 5, Direction.DOWN);
		assertTrue(red.isOutOfBounds(bounds));
	}

	@Test
	public void ownTrailCollidesExceptTheSegmentJustLeft() {
		// The trail runs from (100,100) to (300,100), up to (300,300), left to (200,300), then
		// down toward the first segment.
		red.reset(3, 3, 100, 100, Direction.RIGHT);
		driveAndTurn(200, 0, Direction.UP);
		driveAndTurn(0, 200, Direction.LEFT);
		assertFalse(red.collidesWithOwnTrace());
		driveAndTurn(-100, 0, Direction.DOWN);
		assertFalse(red.collidesWithOwnTrace());
		// At y 110 the bike is 10 units above the first segment, which counts as a hit.
		red.setPosition(200, 110);
		assertTrue(red.collidesWithOwnTrace());
	}

	@Test
	public void otherPlayerCollidesWithItsBikeAndItsTrail() {
		// Blue drives left from (800, 800) to (600, 800), laying a trail along y 800.
		blue.reset(3, 3, 800, 800, Direction.LEFT);
		blue.setPosition(600, 800);
		red.reset(3, 3, 500, 500, Direction.RIGHT);
		assertFalse(red.collidesWithOtherPlayer(blue));
		// 10 units from blue's trail is a hit, and 15 units off at x 600 meets blue's bike, while
		// 15 units off the trail alone at x 650 is not.
		red.setPosition(700, 790);
		assertTrue(red.collidesWithOtherPlayer(blue));
		red.setPosition(600, 815);
		assertTrue(red.collidesWithOtherPlayer(blue));
		red.setPosition(650, 815);
		assertFalse(red.collidesWithOtherPlayer(blue));
	}
}
