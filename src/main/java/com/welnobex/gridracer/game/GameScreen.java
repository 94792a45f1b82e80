package com.welnobex.gridracer.game;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.welnobex.gridracer.GridRacerGame;
import com.welnobex.gridracer.Screen;
import com.welnobex.gridracer.game.Player.Direction;
import com.welnobex.gridracer.mainmenu.MenuScreen;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The screen, where the actual game takes place.
 *
 */
public class GameScreen extends Screen {
	
	private static final float SPEED_SLOW = 200;
	
	private static final float SPEED_NORMAL = 400;
	
	private static final float SPEED_FAST = 600;
	
	/**
	 * Duration in seconds of the turbo fuel.
	 */
	private static final float TURBO_TIME = 3;
	
	private static final Color COLOR_RED = Color.RED;
	
	private static final Color COLOR_BLUE = new Color(0, 0.5f, 1.0f, 1.0f); 
	
	/**
	 * Bounds of the game area.
	 */
	private static final Rectangle GAME_BOUNDS = new Rectangle(120, 66, 1681, 863);
	
	/**
	 * The current state of the game screen.
	 */
	private State state;
	
	/**
	 * List of all players. 
	 */
	private Array<Player> players;
	
	/**
	 * The number of lives, each player starts with.
	 */
	private int playerLives;
	
	/**
	 * The current number that is displayed in the countdown.
	 */
	private int currentCountdownNumber;
	
	/**
	 * The current scale of the digit font.
	 */
	private float countdownScale;
	
	/**
	 * Number of the current player for controller configuration.
	 */
	private int currentPlayerConfigIndex;

	/**
	 * Input processor that handles key presses.
	 */
	private GameInputProcessor inputProcessor;
	
	/**
	 * The asset manager for loading game assets.
	 */
	private AssetManager assetManager;
	
	/**
	 * The background image that covers the game area.
	 */
	private Sprite backgroundSprite;
	
	/**
	 * The background image of the turbo display for all players.
	 */
	private Sprite turboBackgroundSprite;
	
	/**
	 * The font for displaying all digits.
	 */
	private BitmapFont digitsFont;
	
	/**
	 * The sound, when a player moves.
	 */
	private Sound engineSound;
	
	/**
	 * Handle of the engine loop, set only on entering PLAYING, so pitch changes address the most
	 * recently started loop.
	 */
	private long engineSoundId; 
	
	/**
	 * The sound, when the players collides and explodes.
	 */
	private Sound explosionSound;
	
	/**
	 * The sounds that are played during the countdown stage at the beginning of each round.
	 */
	private Sound[] countdownSounds;
	
	/**
	 * The winner of the game.
	 */
	private Player winner;
	
	/**
	 * The currently running explosions.
	 */
	private Array<Explosion> explosions;
	
	/**
	 * For rendering simple shapes.
	 */
	private ShapeRenderer shapeRenderer;
	
	/**
	 * The tweenmanager that handles all animations during the game.
	 */
	private TweenManager tweenManager;
	
	/**
	 * The table that displays names of the buttons, the user needs to press.
	 */
	private Table buttonInfoTable;
	
	/**
	 * The button for the left or first action of the action button table.
	 */
	private TextButton buttonInfoLeft;
	
	/**
	 * The button for the right or second action of the action button table.
	 */
	private TextButton buttonInfoRight;
	
	
	/**
	 * The state of this screen.
	 *
	 */
	public enum State {
		
		/**
		 * User needs to press a button on each player's controller.
		 */
		CONTROLLER_CONFIG,
		
		/**
		 * Just before the beginning of a new round.
		 */
		COUNTDOWN,
		
		/**
		 * Main game / movement stage.
		 */
		PLAYING,
		
		/**
		 * The round is over and at least one player is dead.
		 */
		DYING,
		
		/**
		 * The round is over, user needs to confirm the next round.
		 */
		NEXT_ROUND,
		
		/**
		 * Game has been paused.
		 */
		PAUSED,
		
		/**
		 * Game is over, user may start a new game.
		 */
		GAME_OVER
		
	};
	
	/**
	 * 
	 * @param game the reference to the game instance
	 * @param lives number of initial lives for both players
	 * @param speed 0 = slow, 1 = normal, 2 = fast
	 */
	public GameScreen(GridRacerGame game, int lives, int speed) {
		super(game);
	
		this.playerLives = lives;
		this.shapeRenderer = new ShapeRenderer();
		this.explosions = new Array<Explosion>();
				
		// Loading must finish before the initialize calls below, because they fetch assets with
		// get().
		loadAssets();
		initializeSounds();
		initializeFonts();
		initializePlayers(speed);
		
		// Registers the accessor for this class so the countdown tweens in startCountDown can
		// animate countdownScale.
		Tween.registerAccessor(getClass(), new GameScreenTweenAccessor());
		this.tweenManager = new TweenManager();
	}
	
	private void initializeSounds() {
		this.engineSound = this.assetManager.get("data/sounds/engine.wav", Sound.class);
		this.explosionSound = this.assetManager.get("data/sounds/explosion.wav", Sound.class);
		
		this.countdownSounds = new Sound[3];
		this.countdownSounds[0] = this.assetManager.get("data/sounds/countdown_1.wav", Sound.class);
		this.countdownSounds[1] = this.assetManager.get("data/sounds/countdown_2.wav", Sound.class);
		this.countdownSounds[2] = this.assetManager.get("data/sounds/countdown_3.wav", Sound.class);
	}
	
	private void initializeFonts() {
		this.digitsFont = this.assetManager.get("data/fonts/digits.fnt", BitmapFont.class);
	}
	
	/**
	 * Loads all assets this screen uses later.
	 */
	private void loadAssets() {
		this.assetManager = new AssetManager();
		this.assetManager.load("data/sounds/engine.wav", Sound.class);
		this.assetManager.load("data/sounds/turn.wav", Sound.class);
		this.assetManager.load("data/sounds/explosion.wav", Sound.class);
		this.assetManager.load("data/sounds/countdown_1.wav", Sound.class);
		this.assetManager.load("data/sounds/countdown_2.wav", Sound.class);
		this.assetManager.load("data/sounds/countdown_3.wav", Sound.class);
		this.assetManager.load("data/sounds/menu_activate.wav", Sound.class);
		this.assetManager.load("data/images/grid.jpg", Texture.class);
		this.assetManager.load("data/images/player_red.png", Texture.class);
		this.assetManager.load("data/images/player_blue.png", Texture.class);
		this.assetManager.load("data/images/turbo_border.png", Texture.class);
		this.assetManager.load("data/animations/explosion.txt", TextureAtlas.class);
		this.assetManager.load("data/fonts/digits.fnt", BitmapFont.class);
		this.assetManager.load("data/fonts/menu.fnt", BitmapFont.class);

		// Blocks until every queued asset is loaded, so the get() calls in the constructor and
		// show() find them.
		this.assetManager.finishLoading();
	}
	
	private void initializePlayers(int speed) {
		
		// Any speed value other than 0, 1 or 2 keeps SPEED_NORMAL.
		float playerSpeed = SPEED_NORMAL;
		switch (speed) {
			case 0: playerSpeed = SPEED_SLOW; break;
			case 1: playerSpeed = SPEED_NORMAL; break;
			case 2: playerSpeed = SPEED_FAST; break;
		}

		// Red must be index 0 and blue index 1. The life labels, turbo bars, start corners and
		// engine pitch check all address players by these indices.
		this.players = new Array<Player>(2);
		this.players.add(new Player("RED PLAYER",playerSpeed, this.assetManager.get("data/images/player_red.png", Texture.class), 
				COLOR_RED, this));
		this.players.add(new Player("BLUE PLAYER", playerSpeed, this.assetManager.get("data/images/player_blue.png", Texture.class), 
				COLOR_BLUE, this));

		resetPlayers(true);
		
	}
	
	public void show() {

		initializeBackgroundImage();
		initializeTurboDisplay();
		intializeButtonInfoTable();
		
		// Registered for both keyboard and controller events; hide() removes both.
		this.inputProcessor = new GameInputProcessor(this);
		this.inputMultiplexer.addProcessor(this.inputProcessor);
		Controllers.addListener(this.inputProcessor);

		setState(State.CONTROLLER_CONFIG);
	}
	
	private void intializeButtonInfoTable() {
		
		TextButtonStyle buttonStyle = new TextButtonStyle();
		buttonStyle.font = this.font;
		buttonStyle.fontColor = Color.WHITE;
		
		this.buttonInfoTable = new Table();
				
		this.buttonInfoLeft = new TextButton("LEFT", buttonStyle);
		this.buttonInfoLeft.getLabel().setAlignment(Align.right);
		this.buttonInfoTable.add(this.buttonInfoLeft).center().spaceRight(15);

		this.buttonInfoRight = new TextButton("RIGHT", buttonStyle);
		this.buttonInfoRight.getLabel().setAlignment(Align.right);
		this.buttonInfoTable.add(this.buttonInfoRight).center().spaceRight(15).spaceLeft(100);
		
		// Starts far below the visible area until showButtonInfo moves it in.
		this.buttonInfoTable.setPosition(960, -1000);
		
		this.stage.addActor(this.buttonInfoTable);
	}
	
	private void initializeTurboDisplay() {
		Texture turboTexture = this.assetManager.get("data/images/turbo_border.png", Texture.class);			
		turboTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		TextureRegion turboTextureRegion = new TextureRegion(turboTexture, 0, 0, turboTexture.getWidth(), turboTexture.getHeight());
		this.turboBackgroundSprite = new Sprite(turboTextureRegion);
	}
	
	/**
	 * Initialize the background image of the game image. 
	 */
	private void initializeBackgroundImage() {
		Texture backgroundTexture = this.assetManager.get("data/images/grid.jpg", Texture.class);
		
		// so it can be scaled
		backgroundTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		TextureRegion backgroundTextureRegion = new TextureRegion(backgroundTexture, 0, 0, backgroundTexture.getWidth(), backgroundTexture.getHeight());
		this.backgroundSprite = new Sprite(backgroundTextureRegion);
		this.backgroundSprite.setOrigin(this.backgroundSprite.getWidth() / 2, this.backgroundSprite.getHeight() / 2);
		this.backgroundSprite.setPosition(0, 0);
	}
	
	public void hide() {
		this.inputMultiplexer.removeProcessor(this.inputProcessor);
		Controllers.removeListener(this.inputProcessor);
		// Disposing the manager releases every texture, sound, atlas and font it loaded, so those
		// assets are unusable after hide.
		this.assetManager.dispose();
		this.shapeRenderer.dispose();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
		
		this.batch.setProjectionMatrix(this.camera.combined);
		this.shapeRenderer.setProjectionMatrix(this.camera.combined);
		// Tweens advance before drawing so the countdown scale used below is this frame's value.
		this.tweenManager.update(delta);
		
		this.batch.begin();
		this.backgroundSprite.draw(this.batch);
		
		// Players are also drawn during COUNTDOWN and DYING, but they only move in PLAYING, which
		// is checked inside.
		if (this.state == State.PLAYING || this.state == State.COUNTDOWN || this.state == State.DYING) {
			moveAndRenderPlayers(delta);
		}
		this.batch.end();
		
		renderExplosions(delta);
		updateLiveLabels();
		updateTurboBar();
		
		if (this.state == State.CONTROLLER_CONFIG) {
			renderControllerConfig();
		}
		
		if (this.state == State.COUNTDOWN) {
			renderCountdown();
		}
		
		if (this.state == State.NEXT_ROUND) {
			renderNextRound();
		}
		
		if (this.state == State.GAME_OVER) {
			renderGameOver();
		}
		
		if (this.state == State.PAUSED) {
			renderPause();
		}
		
		// render all menu labels and buttons above the update
		this.stage.draw();

	}
	
	/**
	 * For debugging: displays the actual game area.
	 */
	private void renderGameBounds() {

		this.shapeRenderer.begin(ShapeType.Line);
		this.shapeRenderer.setColor(1, 0 ,0 , 0.5f);
		this.shapeRenderer.rect(GAME_BOUNDS.x, GAME_BOUNDS.y, GAME_BOUNDS.width, GAME_BOUNDS.height);
		this.shapeRenderer.end();
		
	}

	/**
	 * Centers the given text on screen.
	 * @param text the text to be drawn
	 */
	private void drawCenteredText(String text) {

		TextBounds textBounds = this.font.getBounds(text);
		// Example: the centre is (960.5, 497.5). Text is drawn from its top edge, so adding half
		// the height centres it vertically, and the extra 100 lifts it above the middle.
		float x = getCenterX() - textBounds.width / 2;
		float y = getCenterY() + textBounds.height / 2 + 100;
		
		this.batch.begin();
		this.font.drawMultiLine(this.batch, text, x, y, textBounds.width, HAlignment.CENTER);
		this.batch.end();
		
	}
	
	private void renderPause() {
		
		drawCenteredText("PAUSE");
	}

	private void renderNextRound() {
		
		drawCenteredText("PRESS Ö FOR NEXT ROUND");	
		
	}
	
	private void renderControllerConfig() {
		
		if (this.currentPlayerConfigIndex < this.players.size) {
			Player player = this.players.get(this.currentPlayerConfigIndex);
			
			String text = player.getName() + "\n\nPRESS Ö";
			
			drawCenteredText(text);
		}
		
	}
	
	private void renderExplosions(float delta) {
		this.batch.begin();
		
		for (int i = 0; i < this.explosions.size; i++) {
			Explosion explosion = this.explosions.get(i);
			explosion.update(delta);
			
			// Finished explosions are dropped; the rest are drawn centred on their position.
			if (explosion.isFinished()) {
				// remove the finished explosion, and look at the one that moves into its place next
				this.explosions.removeIndex(i--);
			} else {
				TextureRegion textureRegion = explosion.getKeyFrame();
				this.batch.draw(textureRegion, explosion.x - textureRegion.getRegionWidth() / 2, explosion.y - textureRegion.getRegionHeight() / 2);
			}
		}
		this.batch.end();
	}
	
	
	private void moveAndRenderPlayers(float delta) {
	
		// speed up engine sound when at least one player is in turbo mode
		if (this.players.get(0).isTurboOn() || this.players.get(1).isTurboOn()) {
			// Pitch is raised to 1.1 while either player has turbo on; only players 0 and 1 are
			// checked.
			this.engineSound.setPitch(this.engineSoundId, 1.1f);
		} else {
			this.engineSound.setPitch(this.engineSoundId, 1.0f);
		}
		
		for (int i = 0; i < this.players.size; i++) {

			Player player = this.players.get(i);
			
			// Once a collision switches the state to DYING, the remaining players are not moved
			// this frame but are still drawn.
			if (this.state == State.PLAYING) {
			
				player.move(delta);
				
				// check against every player, including yourself
				for (int j = 0; j < this.players.size; j++) {
				
					Player opponent = this.players.get(j);
					
					// The self pairing checks bounds and the player's own trace; every other
					// pairing checks against that opponent.
					this.detectCollisionsOfPlayers(player, opponent);
					
				}
			}
			
			player.drawTrace(this.batch);
			player.draw(this.batch);		
		}		
		
	}
	
	private void renderGameOver() {
		
		String text = this.winner.getName() + " WINS";
		
		drawCenteredText(text);
		
	}
	
	private void renderCountdown() {
		
		this.batch.begin();
		
		// The digits font is shared with the life labels, so colour and scale are set here and the
		// scale is restored afterwards.
		this.digitsFont.setColor(COLOR_RED);
		this.digitsFont.setScale(this.countdownScale);
		
		String text = "" + this.currentCountdownNumber;
		
		TextBounds textBounds = this.digitsFont.getBounds(text);
		
		float x = getCenterX() - textBounds.width / 2;
		float y = getCenterY() + textBounds.height / 2;
		this.digitsFont.draw(this.batch, text, x, y);

		this.batch.end();
		
		// reset the scale for other texts
		this.digitsFont.setScale(1.0f);
		
	}
	
	private void updateTurboBar() {
		
		// Fixed screen positions of the two turbo frames, red on the left and blue on the right.
		final float TurboBackgroundRedX = 464;		
		final float TurboBackgroundBlueX = 1324;
		final float TurboBackgroundY = 978;

		// background
		this.batch.begin();
		this.turboBackgroundSprite.setPosition(TurboBackgroundRedX, TurboBackgroundY);
		this.turboBackgroundSprite.draw(this.batch);
		this.turboBackgroundSprite.setPosition(TurboBackgroundBlueX, TurboBackgroundY);
		this.turboBackgroundSprite.draw(this.batch);
		this.batch.end();
		
		// Fuel-bars
		this.shapeRenderer.begin(ShapeType.Filled);
		
		// Fuel bar of player 1
		float percentage = Math.min(this.players.get(0).getTurboTime() / TURBO_TIME, 1f);
		// The fill width is the turbo time as a fraction of TURBO_TIME, capped at 1, inside a 4 px
		// inset on each side. For example, 1.5 s left fills half of (width - 8).
		float targetWidth = percentage * (this.turboBackgroundSprite.getWidth() - 8);
		
		this.shapeRenderer.setColor(COLOR_RED);
		this.shapeRenderer.rect(TurboBackgroundRedX + 4, TurboBackgroundY + 4, targetWidth, this.turboBackgroundSprite.getHeight() - 8);
		
		// Fuel bar of player 2
		percentage = Math.min(this.players.get(1).getTurboTime() / TURBO_TIME, 1);
		targetWidth = percentage * (this.turboBackgroundSprite.getWidth() - 8);
		
		this.shapeRenderer.setColor(COLOR_BLUE);
		this.shapeRenderer.rect(TurboBackgroundBlueX + 4, TurboBackgroundY + 4, targetWidth, this.turboBackgroundSprite.getHeight() - 8);
		
		this.shapeRenderer.end();
		
	}
	
	private void updateLiveLabels() {
		this.batch.begin();
		
		int redLives = this.players.get(0).getLives();
		int blueLives = this.players.get(1).getLives();
		
		float lifeTextY = 1006;
		
		// Colour is set before each draw because digitsFont is shared with the countdown.
		this.digitsFont.setColor(COLOR_RED);
		this.digitsFont.draw(this.batch, "" + redLives, 600, lifeTextY);
		
		this.digitsFont.setColor(COLOR_BLUE);
		this.digitsFont.draw(this.batch, "" + blueLives, 1285, lifeTextY);
		
		this.batch.end();
	}
	
	/**
	 * Checks to collisions of player A (player) against player B (opponent).
	 * This can mean the players hit each other or that they hit any traces.
	 * Also check if the player hit the border of the game area.
	 * 
	 * 
	 * @param player
	 * @param opponent
	 */
	private void detectCollisionsOfPlayers(Player player, Player opponent) {
		boolean collides = false;
		if (player == opponent) {
			// Bounds are checked first; the own-trace test only runs while the player is inside
			// the game area.
			collides = player.isOutOfBounds(GAME_BOUNDS);
			
			if (!collides) {
				collides = player.collidesWithOwnTrace();
			}
		} else {
			collides = player.collidesWithOtherPlayer(opponent);
		}
		
		// A collision hides the player, costs one life and ends the round through DYING. A hidden
		// player has crashed already, so further hits in the same frame cost nothing more.
		if (collides && player.isVisible()) {
			this.addExplosion(player.getPosition(), true);
			player.setVisible(false);
			player.decrementLives();
			this.setState(State.DYING);
		}
		
	}
	
	private void addExplosion(Vector2 position, boolean playSound) {
		TextureAtlas textureAtlas = this.assetManager.get("data/animations/explosion.txt", TextureAtlas.class);
		
		final int numberOfFrames = 4;
		AtlasRegion[] explosionAtlasRegions = new AtlasRegion[numberOfFrames];
		for (int i = 0; i < numberOfFrames; i++) {
			explosionAtlasRegions[i] = textureAtlas.findRegion("explosion", i);
		}
		
		// The animation has 4 regions named explosion (indices 0 to 3) at 0.15 s each, so it lasts
		// 0.6 s, shorter than both delayed transitions out of DYING.
		Animation explosionAnimation = new Animation(0.15f, explosionAtlasRegions);
		Explosion explosion = new Explosion(explosionAnimation, position.x, position.y);		
		this.explosions.add(explosion);
		
		if (playSound) {
			this.explosionSound.play();
		}
	}
	
	/**
	 * Only called, if a new game should be played or a new round just started.
	 *
	 */
	private void resetPlayers(boolean resetLives) {
		
		// defines the margin of the players from the borders at new round
		final float MARGIN = 40;
		
		for (Player player : this.players) {
			
			int lives = 0;
			if (resetLives) {
				lives = this.playerLives;
			} else {
				lives = player.getLives();
			}
			
			float x = 0;
			float y = 0;
			Direction direction = null;
			
			// Player 0 starts 40 px inside the corner at the bounds' origin, at (160, 106),
			// heading right. Player 1 starts 40 px inside the opposite corner, at (1761, 889),
			// heading left.
			if (player == this.players.get(0)) {
				x = GAME_BOUNDS.x + MARGIN;
				y = GAME_BOUNDS.y + MARGIN;
				direction = Direction.RIGHT;
			} else if (player == this.players.get(1)) {
				x = GAME_BOUNDS.x + GAME_BOUNDS.width - MARGIN;
				y = GAME_BOUNDS.y + GAME_BOUNDS.height - MARGIN;
				direction = Direction.LEFT;
			}

			// Turbo is refilled to TURBO_TIME every round; lives are reset only when resetLives is
			// true.
			player.reset(lives, TURBO_TIME, x, y, direction);
			
		}
	}
	
	public State getState() {
		return this.state;
	}
	
	/**
	 * 
	 * Executes events that should happen on every state change.
	 * 
	 * @param state
	 */
	public void setState(State state) {
		
		// Setting the current state again does nothing, so its entry actions (the sound loop and
		// the delayed transitions) never run twice in a row.
		if (state == this.state) {
			return;
		}
		
		// The engine loop stops on every state change; only entering PLAYING starts it again.
		this.engineSound.stop();
		
		// Leaving a state that shows the button info
		if (this.state == State.PAUSED || this.state == State.GAME_OVER) {
			this.hideButtonInfo();
		}
		
		// Assigned only after the check above, which must still see the old state.
		this.state = state;
		
		switch (this.state) {
		
		case CONTROLLER_CONFIG : 
			this.currentPlayerConfigIndex = 0;
			break;
			
		case COUNTDOWN :
			// Round start: players return to their corners with their current lives, then the
			// 3-2-1 countdown runs.
			this.game.stopMusic();
			this.resetPlayers(false);
			this.startCountDown();
			break;
			
		case PLAYING : 
			this.engineSoundId = this.engineSound.loop();
			break;
			
		case DYING : 
			// The winner is the first player that still has lives left.
			if (this.isGameOver()) {
				for (Player player : this.players) {
					if (player.getLives() > 0) {
						this.winner = player;
						break;
					}
				}
				
				// Wait until the explosion was completely rendered, then call game over
				this.setStateDelayed(State.GAME_OVER, 1.1f);
			} else {
				this.setStateDelayed(State.NEXT_ROUND, 1.0f);
			}
			break;
			
		case PAUSED :
			this.showButtonInfo("Ö CONTINUE", "Ä EXIT");
			break;
		
		case GAME_OVER : 
			this.game.playMusic();
			this.showButtonInfo("Ö PLAY AGAIN", "Ä EXIT");
			break;
			
		default:
			break;
		}
		
	}
	
	private void startCountDown() {
		// Starts at 4 because each number callback decrements before the number is shown. The
		// screen therefore shows 3, 2, 1 and plays countdownSounds[2], [1] and [0] in that order.
		this.currentCountdownNumber = 4;
		
		final float DURATION_SECONDS = 1.0f;
		
		// scale the font back
		this.countdownScale = 7.0f;
		
		TweenCallback numberCallBack = new TweenCallback() {
			
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				
				// Reduce number
				GameScreen.this.currentCountdownNumber -= 1;
				
				// Reset scale
				GameScreen.this.countdownScale = 7.0f;
				
				// Play the countdown-sound for this number
				GameScreen.this.countdownSounds[GameScreen.this.currentCountdownNumber - 1].play();
			}
		};
		
		TweenCallback stateChangeCallBack = new TweenCallback() {

			@Override
			public void onEvent(int type, BaseTween<?> source) {
				GameScreen.this.setState(State.PLAYING);
			}
			
		};
		
		// Call, shrink, call, shrink, call, shrink, then PLAYING. That gives three numbers, each
		// scaled from 7 down to 0.1 over one second, so the countdown lasts about 3 s.
		Timeline.createSequence().push(Tween.call(numberCallBack))
			.push(Tween.to(this, GameScreenTweenAccessor.COUNTDOWN, DURATION_SECONDS).target(0.1f))
			.push(Tween.call(numberCallBack))
			.push(Tween.to(this, GameScreenTweenAccessor.COUNTDOWN, DURATION_SECONDS).target(0.1f))
			.push(Tween.call(numberCallBack))
			.push(Tween.to(this, GameScreenTweenAccessor.COUNTDOWN, DURATION_SECONDS).target(0.1f))
			.push(Tween.call(stateChangeCallBack))
			.start(this.tweenManager);
	}
	
	/**
	 * Runs setState on the render thread after the delay; for example, 1.1 s becomes 1100 ms. Each
	 * call creates its own Timer, whose thread ends once it has handed the change on.
	 */
	private void setStateDelayed(final State state, float seconds) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				timer.cancel();
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						GameScreen.this.setState(state);
					}
				});
			}
		}, (long) (seconds * 1000L));
	}
	
	/**
	 * 
	 * @return true, if all but one player has 0 lives
	 */
	private boolean isGameOver() {
		int deadPlayers = 0;
		boolean gameOver = false;
		
		// Counting stops as soon as all but one player have exactly 0 lives. With two players the
		// threshold is 1, so one dead player ends the game.
		for (Player player : this.players) {
			if (player.getLives() == 0) {
				deadPlayers++;
			}
			
			if (deadPlayers >= this.players.size - 1) {
				gameOver = true;
				break;
			}
		}
		
		return gameOver;
	}

	public AssetManager getAssetManager() {
		return this.assetManager;
	}

	public Array<Player> getPlayers() {
		return this.players;
	}
	
	public int getCurrentCountdownNumber() {
		return this.currentCountdownNumber;
	}
	
	public void setCurrentCountdownNumber(int currentCountdownNumber) {
		this.currentCountdownNumber = currentCountdownNumber;
	}
	
	public float getCountdownScale() {
		return this.countdownScale;
	}

	public void setCountdownScale(float countdownScale) {
		this.countdownScale = countdownScale;
	}

	
	private float getCenterX() {
		return GAME_BOUNDS.x + GAME_BOUNDS.width / 2;
	}
	
	private float getCenterY() {
		return GAME_BOUNDS.y + GAME_BOUNDS.height / 2;
	}
	
	/**
	 * Interrupts the current game and shows the menu.
	 */
	public void exitToMainMenu() {
		this.game.setScreen(new MenuScreen(this.game));
	}
	
	/**
	 * Starts a new game.
	 */
	public void playAgain() {
		// Lives go back to the starting value; entering COUNTDOWN then resets positions and turbo.
		this.resetPlayers(true);
		this.setState(State.COUNTDOWN);
	}

	public void controllerConfigAction(Controller controller, boolean isKeyboardAction) {
		
		if (this.currentPlayerConfigIndex < this.players.size) {
			
			// Keyboard presses are always accepted. A controller is accepted only if no player has
			// it yet, so one pad cannot claim both players.
			if (isKeyboardAction || this.playerForController(controller) == null) {
				Sound sound = this.assetManager.get("data/sounds/menu_activate.wav", Sound.class);
				sound.play();
				
				// Assign the controller to the current player
				this.players.get(this.currentPlayerConfigIndex).setController(controller);
				
				this.currentPlayerConfigIndex++;
				
				// After the last player is assigned, further presses are ignored and the countdown
				// starts 1.5 s later.
				if (this.currentPlayerConfigIndex == this.players.size) {
					this.setStateDelayed(State.COUNTDOWN, 1.5f);
				}
			}
		}
		
	}
	
	/**
	 * Shows the information table with the buttons that the user can press.
	 * 
	 * @param labelA
	 * @param labelB
	 */
	private void showButtonInfo(String labelA, String labelB) {
		// Clearing pending moves stops a running hide animation from overriding this one.
		this.buttonInfoTable.clearActions();
		this.buttonInfoLeft.setText(labelA);
		this.buttonInfoRight.setText(labelB);
		
		// Jumps to y = -25, then swings up to y = 100 over 0.5 s.
		this.buttonInfoTable.setY(-25);
		
		TemporalAction action = Actions.moveTo(960, 100, 0.5f);
		action.setInterpolation(Interpolation.swing);
		this.buttonInfoTable.addAction(action);
	}
	
	/**
	 * Hides the table with the button names.
	 */
	private void hideButtonInfo() {
		this.buttonInfoTable.clearActions();
		
		// Slides back to y = -25 in 0.1 s, the same spot showButtonInfo starts from.
		TemporalAction action = Actions.moveTo(960, -25, 0.1f);
		action.setInterpolation(Interpolation.sineIn);
		this.buttonInfoTable.addAction(action);
	}
	
	/**
	 * 
	 * @param controller
	 * @return player with this controller or null, if none is matching
	 */
	public Player playerForController(Controller controller) {
		Player result = null;
		
		for (Player player : this.players) {
			// Uses identity comparison; the first match wins.
			if (player.getController() == controller) {
				result = player;
				break;
			}
		}
		
		return result;
	}
	
}
