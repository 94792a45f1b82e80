/*
 * Models one racer on a grid: a sprite that moves in one of four directions and records the points
 * where it started and turned. The input methods map screen directions to turns relative to the
 * current heading, and each accepted turn stores the current center as a trace point and plays a
 * sound. move advances the center by speed times delta, 1.5 times faster while turbo is held and
 * turbo time remains. drawTrace and the collision checks both treat the trace points plus the
 * current position as a chain of axis-aligned segments. reset has to run before moving or turning,
 * because it sets the direction and the first trace point that canTurn reads.
 */
package com.welnobex.gridracer.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.mappings.Ouya;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Player {
	static final boolean DEBUG = false;
	/**
	 * Thickness in world units of the drawn trail, and of the rectangles used to test trail
	 * collisions.
	 */
	static final float traceWidth = 5;
	static Texture traceTexture = null;
	static TextureRegion traceCornerUL = null;
	static TextureRegion traceCornerUR = null;
	static TextureRegion traceCornerBL = null;
	static TextureRegion traceCornerBR = null;
	static TextureRegion traceLineVertical = null;
	static TextureRegion traceLineHorizontal = null;
	
	static {		
		// Loaded once, when the class is first initialised, so the Gdx file system must already be
		// available. The four corner regions are the whole texture, flipped to face each quadrant.
		traceTexture = new Texture(Gdx.files.internal("data/images/trace.png"));
		traceCornerUL = new TextureRegion(traceTexture);
		traceCornerUR = new TextureRegion(traceTexture);
		traceCornerUR.flip(true, false);
		traceCornerBL = new TextureRegion(traceTexture);
		traceCornerBL.flip(false, true);
		traceCornerBR = new TextureRegion(traceTexture);
		traceCornerBR.flip(true, true);
		// A 1x5 strip from column 4 of the texture, stretched along x to the segment length; the
		// vertical region is the matching 5x1 row stretched along y.
		traceLineHorizontal = new TextureRegion(traceTexture, 4, 0, 1, 5);
		traceLineVertical = new TextureRegion(traceTexture, 0, 4, 5, 1);
	}
	
	/**
	 * The ordinals run clockwise, and turnRight and turnLeft rely on this by adding or subtracting
	 * one, modulo 4.
	 */
	public enum Direction {
		UP, RIGHT, DOWN, LEFT
	}
	
	private String name;
	private Color color;
	private Sprite sprite;
	private boolean isVisible = true;
	private float speed;
	private float turboTime;
	/**
	 * The start point and every turn point, in order; the segment from the last one to the current
	 * position is the live one.
	 */
	private Array<Vector2> tracePoints;
	private Direction direction;
	private GameScreen gameScreen;
	private Sound turnSound;
	private int lives;
	/**
	 * Read only on Ouya, by isTurboOn, so it must be set there before move is called.
	 */
	private Controller controller;	
	
	/**
	 * Unit vector with y pointing up. A new vector is returned on each call, so move and
	 * getFrontPoint can scale it in place.
	 */
	static public Vector2 directionVector(Direction direction) {
		Vector2 directionVector = new Vector2();
		switch (direction) {
		case UP:
			directionVector.set(0, 1);
			break;
		case RIGHT:
			directionVector.set(1, 0);
			break;
		case DOWN:
			directionVector.set(0, -1);
			break;
		case LEFT:
			directionVector.set(-1, 0);
			break;
		}
		return directionVector;
	}
	
	/**
	 * Constructor
	 * @param texture
	 * @param gameScreen
	 */
	public Player(String name, float speed, Texture texture, Color color, GameScreen gameScreen) {
		// Direction and lives stay unset until reset is called. The turn sound must already be
		// loaded in the screen's asset manager.
		this.speed = speed;
		this.color = color;
		this.gameScreen = gameScreen;
		this.name = name;
		sprite = new Sprite(texture);		
		tracePoints = new Array<Vector2>();
		turnSound = this.gameScreen.getAssetManager().get("data/sounds/turn.wav", Sound.class);
	}
	
	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public int getLives() {
		return lives;
	}

	public void setLives(int lives) {
		this.lives = lives;
	}
	
	public void decrementLives() {
		--lives;
	}

	public Direction getDirection() {
		return direction;
	}
	
	/**
	 * libGDX sprite rotation is in counterclockwise degrees, so RIGHT, a quarter turn clockwise
	 * from the unrotated UP, is 270.
	 */
	public void setDirection(Direction direction) {
		this.direction = direction;
		float rotation = 0;
		switch (direction) {
		case UP:
			rotation = 0;
			break;
		case RIGHT:
			rotation = 270;
			break;
		case DOWN:
			rotation = 180;
			break;
		case LEFT:
			rotation = 90;
			break;
		}
		sprite.setRotation(rotation);
	}
	
	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}
	
	public float getTurboTime() {
		return turboTime;
	}

	public void setTurboTime(float turboTime) {
		this.turboTime = turboTime;
	}
	
	/**
	 * Off Ouya, every Player reads the same SPACE key. Turbo also needs time left, so a held
	 * button does nothing once turboTime reaches 0.
	 */
	public boolean isTurboOn() {
		boolean turboButtonPressed;
		if (Ouya.runningOnOuya)
			turboButtonPressed = controller.getButton(Ouya.BUTTON_O);
		else
			turboButtonPressed = Gdx.input.isKeyPressed(Input.Keys.SPACE);
		return turboButtonPressed && turboTime > 0f;
	}

	public Array<Vector2> getTracePoints() {
		return tracePoints;
	}

	public void setTracePoints(Array<Vector2> tracePoints) {
		this.tracePoints = tracePoints;
	}

	/**
	 * Takes the center point; the sprite stores its lower-left corner. For example, a 10x20 sprite
	 * centred at (100,50) is placed at (95,40).
	 */
	public void setPosition(float x, float y) {
		sprite.setPosition(x - sprite.getWidth() / 2, y - sprite.getHeight() / 2);
	}
	
	/**
	 * A new vector on each call, so callers such as move and getFrontPoint may modify it.
	 */
	public Vector2 getPosition() {
		return new Vector2(sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2);
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Rectangle getBoundingBox() {
		return sprite.getBoundingRectangle();
	}
	
	public Color getColor() {
		return color;
	}
	
	public void setColor(Color color) {
		this.color = color;
	}
	
	public Controller getController() {
		return controller;
	}
	
	public void setController(Controller controller) {
		this.controller = controller;
	}
	
	/**
	 * The sprite height does not change with rotation, so this is the same length for every
	 * direction.
	 */
	public float getBikeLength() {
		return sprite.getHeight();
	}
	
	/**
	 * Changes and returns the given position. For example, center (100,50) heading RIGHT with
	 * length 20 gives (110,50).
	 */
	public Vector2 getFrontPoint(Vector2 position, Direction direction) {
		return position.add(directionVector(direction).scl(getBikeLength() / 2));	
	}
	
	public Vector2 getFrontPoint() {		
		return getFrontPoint(getPosition(), direction);
	}
	
	/**
	 * Screen-relative input: heading UP this is a left turn, heading DOWN it is a right turn.
	 * Heading LEFT or RIGHT it is ignored, since that would mean reversing or keeping course. up,
	 * right and down follow the same pattern.
	 */
	public void left() {
		switch (direction) {
		case UP:
			turnLeft();
			break;
		case DOWN:
			turnRight();
			break;
		default:			
			break;
		}
	}
	
	public void right() {
		switch (direction) {
		case UP:
			turnRight();
			break;
		case DOWN:
			turnLeft();
			break;
		default:			
			break;
		}
	}
	
	public void up() {
		switch (direction) {
		case RIGHT:
			turnLeft();
			break;
		case LEFT:
			turnRight();
			break;
		default:			
			break;
		}
	}
	
	public void down() {
		switch (direction) {
		case RIGHT:
			turnRight();
			break;
		case LEFT:
			turnLeft();
			break;
		default:			
			break;
		}
	}
	
	/**
	 * Turns are refused until the center is more than one bike length from the last trace point.
	 * With length 20 and the last point 15 away, the turn is dropped.
	 */
	private boolean canTurn() {
		Vector2 lastPoint = tracePoints.peek();
		return lastPoint.dst(getPosition()) > getBikeLength();		
	}
	
	private void turnLeft() {
		if (canTurn()) {
			// UP (0) minus one wraps round to LEFT (3).
			int index = direction.ordinal() - 1;
			if (index < 0) index = 3;
			setDirection(Direction.values()[index]);
			// The position has not moved, so the new trace point sits exactly where the turn
			// happened.
			addTracePoint();
			turnSound.play();
		}
	}
	
	private void turnRight() {
		if (canTurn()) {
			setDirection(Direction.values()[(direction.ordinal() + 1) % 4]);
			addTracePoint();			
			turnSound.play();
		}
	}
	
	/**
	 * Move the players in their current direction, in a way proportional to the time
	 * passed (movement should be the same w/ different frame rates).
	 */
	public void move(float delta) {
		// For example, speed 100 and delta 0.02 with turbo on moves 150 × 0.02 = 3 units.
		// turboTime is reduced only while turbo is active and can end slightly below zero.
		Vector2 directionVector = directionVector(direction);
		float realSpeed = speed;
		if (isTurboOn()) {
			realSpeed *= 1.5f;
			turboTime -= delta;
		}
		Vector2 newPosition = getPosition().add(directionVector.scl(realSpeed * delta));		
		
		setPosition(newPosition.x, newPosition.y);
	}

	/**
	 * Draws the player
	 * @param batch
	 */
	public void draw(SpriteBatch batch) {
		if (isVisible()) {
			sprite.draw(batch);
		}
	}
	
	/**
	 * Draws the player's past trace
	 * @param batch
	 */
	public void drawTrace(SpriteBatch batch) {
		Array<Vector2> points = getTracePoints();
		int numPoints = points.size;
		if (numPoints > 0) {
			// Backup original tint color
			Color originalTintColor = batch.getColor();
			
			// Apply player's tint color
			batch.setColor(getColor());
			
			// Each point is paired with the next one; the last point is paired with the current
			// position, so the live segment is drawn too.
			for (int i = 0; i < numPoints; i++) {
				Vector2 point = points.get(i); 
				Vector2 nextPoint;
				
				if (i == numPoints - 1) {
					nextPoint = getPosition();
				} else {
					nextPoint = points.get(i + 1);
				}
				
				// Line params: x, y, width, height
				float x = point.x;
				float y = point.y;
				float cornerX = 0;
				float cornerY = 0;				
				float width = 0;
				float height = 0;
				TextureRegion textureRegion = null;
				TextureRegion cornerRegion = null;				
				
				// If the two points are equal, neither branch matches and no line is drawn. Width
				// or height is negative when heading left or down, so the quad extends back from x
				// or y.
				if (point.x != nextPoint.x && point.y == nextPoint.y) {
					// Horizontal line
					width = nextPoint.x - point.x;
					height = traceWidth;
					y -= 2; // center trace on line
					textureRegion = traceLineHorizontal;
				} else if (point.x == nextPoint.x && point.y != nextPoint.y) {
					// Vertical line
					width = traceWidth;
					height = nextPoint.y - point.y;
					x -= 2; // center trace on line
					textureRegion = traceLineVertical;
				}
				
				// The first point has no incoming segment, so it gets no corner. For later points,
				// the incoming segment (shared y means horizontal, shared x means vertical) and
				// the overall direction from prev to next pick a flipped corner. For example, prev
				// (0,0), point (50,0), next (50,30) matches the first case; x was already shifted
				// to 48, so BR is drawn at (48,-2), covering the turn point.
				if (i > 0) {
					Vector2 prevPoint = points.get(i - 1);
					
					if (point.y == prevPoint.y && prevPoint.x < nextPoint.x && prevPoint.y < nextPoint.y) {
						cornerRegion = traceCornerBR;
						cornerX = x;
						cornerY = y - 2; // center on point
					} else if (point.x == prevPoint.x && prevPoint.x > nextPoint.x && prevPoint.y > nextPoint.y) {
						cornerRegion = traceCornerBR;
						cornerX = x - 2; // center on point
						cornerY = y;
					} else if (point.x == prevPoint.x && prevPoint.x < nextPoint.x && prevPoint.y < nextPoint.y) {
						cornerRegion = traceCornerUL;
						cornerX = x - 2; // center on point
						cornerY = y;
					} else if (point.x < prevPoint.x && prevPoint.x > nextPoint.x && prevPoint.y > nextPoint.y) {
						cornerRegion = traceCornerUL;
						cornerX = x;
						cornerY = y - 2; // center on point
					} else if (point.y == prevPoint.y && prevPoint.x < nextPoint.x && prevPoint.y > nextPoint.y) {
						cornerRegion = traceCornerUR;
						cornerX = x;
						cornerY = y - 2; // center on point
					} else if (point.x == prevPoint.x && prevPoint.x > nextPoint.x && prevPoint.y < nextPoint.y) {
						cornerRegion = traceCornerUR;
						cornerX = x - 2; // center on point
						cornerY = y;
					} else if (point.x == prevPoint.x && prevPoint.x < nextPoint.x && prevPoint.y > nextPoint.y) {
						cornerRegion = traceCornerBL;
						cornerX = x - 2; // center on point
						cornerY = y;
					} else if (point.y == prevPoint.y && prevPoint.x > nextPoint.x && prevPoint.y < nextPoint.y) {
						cornerRegion = traceCornerBL;
						cornerX = x;
						cornerY = y - 2; // center on point
					}
				}
				
				// Draw the line
				if (textureRegion != null) {
					// Origin 0,0, scale 1 and rotation 0, so the region fills exactly x, y, width,
					// height.
					batch.draw(textureRegion, x, y, 0, 0, width, height, 1, 1, 0);					
				}
				
				// Draw corner, if present
				if (cornerRegion != null) {
					batch.draw(cornerRegion, cornerX, cornerY, 0, 0, traceWidth, traceWidth, 1, 1, 0);
				}				
			}
			
			// Revert tint color to previous value
			batch.setColor(originalTintColor);
		}
	}	
	
	/**
	 * Pads the segment by half the width on every side and takes the lower end, so the order of
	 * the points does not matter. Any segment that is not vertical is treated as horizontal. For
	 * example, (10,0)-(10,40) with width 5 gives x 7.5, y -2.5, width 5, height 45.
	 */
	private Rectangle segmentRect(Vector2 point, Vector2 nextPoint, float segmentWidth) {
		float y, x, width, height;
		
		if (point.x == nextPoint.x) {
			y = nextPoint.y > point.y ? point.y : nextPoint.y;
			y -= segmentWidth / 2;
			x = point.x - segmentWidth / 2;
			width = segmentWidth;
			height = Math.abs(nextPoint.y - point.y) + segmentWidth;
		} else {
			x = nextPoint.x < point.x ? nextPoint.x : point.x;
			x -= segmentWidth / 2;
			width = Math.abs(nextPoint.x - point.x) + segmentWidth;
			y = point.y - segmentWidth / 2;
			height = segmentWidth;
		} 
		return new Rectangle(x, y, width, height);
	}
	
	public void addTracePoint() {
		// getPosition returns a fresh vector, so later moves do not shift stored points.
		tracePoints.add(getPosition());
	}
	
	/**
	 * The trace is cleared before the spawn point is recorded, and position is set before
	 * addTracePoint so that point is the spawn location.
	 */
	public void reset(int lives, float turboTime, float x, float y, Direction direction) {
		this.lives = lives;
		this.isVisible = true;
		tracePoints.clear();
		setDirection(direction);
		setPosition(x, y);
		addTracePoint();
		setTurboTime(turboTime);
	}
	
	/**
	 * Only the two corners on the leading side of the sprite's bounding rectangle are tested;
	 * heading UP these are the top-left and top-right. The player is out if either corner lies
	 * outside bounds.
	 */
	public boolean isOutOfBounds(Rectangle bounds) {
		Rectangle playerBox = getBoundingBox();
		Vector2[] points = new Vector2[2];
		
		// Depending on the direction the player is traveling, we need to check different corners
		switch (getDirection()) {
		case UP:
			points[0] = new Vector2(playerBox.x, playerBox.y + playerBox.height);
			points[1] = new Vector2(playerBox.x + playerBox.width, playerBox.y + playerBox.height);
			break;
		case RIGHT:
			points[0] = new Vector2(playerBox.x + playerBox.width, playerBox.y);
			points[1] = new Vector2(playerBox.x + playerBox.width, playerBox.y + playerBox.height);
			break;
		case DOWN:
			points[0] = new Vector2(playerBox.x, playerBox.y);
			points[1] = new Vector2(playerBox.x + playerBox.width, playerBox.y);
			break;
		case LEFT:
			points[0] = new Vector2(playerBox.x, playerBox.y);
			points[1] = new Vector2(playerBox.x, playerBox.y + playerBox.height);
			break;
		}
		
		for (Vector2 point : points) {
			if (!bounds.contains(point.x, point.y))  {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns whether the player collides with his own trace
	 */
	public boolean collidesWithOwnTrace() {
		boolean collides = false;
		int numPoints = tracePoints.size;
		
		if (numPoints > 3) {
			Rectangle boundingBox = getBoundingBox();

			for (int i = 0; i < numPoints - 2; i++) {
			    Vector2 point = tracePoints.get(i);
			    Vector2 nextPoint = tracePoints.get(i + 1);
			    
				Rectangle segmentRect = segmentRect(point, nextPoint, traceWidth);
				collides = Intersector.overlaps(segmentRect, boundingBox);
				
				if (collides) {
					break;
				}
			}
		}		
		
		return collides;
	}

	/**
	 * Returns whether the player collides with the other player
	 */
	public boolean collidesWithOtherPlayer(Player otherPlayer) {
		boolean collides = false;
			
		// Builds a new Array from the other player's points and adds their current position, so
		// their live segment is tested as well.
		Array<Vector2> otherTracePoints = new Array<Vector2>(otherPlayer.getTracePoints());
		otherTracePoints.add(otherPlayer.getPosition());
		
		if (otherTracePoints.size > 1) {	
			Rectangle boundingBox = getBoundingBox();
			
			Rectangle otherBoundingBox = otherPlayer.getBoundingBox();
			// A direct bike-to-bike overlap is checked before any trail segment.
			collides = Intersector.overlaps(boundingBox, otherBoundingBox);
			
			if (collides) {
				return collides;
			}
			
			for (int i = 0; i < otherTracePoints.size - 1; i++) {
			    Vector2 point = otherTracePoints.get(i);
			    Vector2 nextPoint = otherTracePoints.get(i + 1);
			    
				Rectangle segmentRect = segmentRect(point, nextPoint, traceWidth);
				collides = Intersector.overlaps(segmentRect, boundingBox);
				
				if (collides) {
					break;
				}
			}
		}
		
		return collides;
	}
}
