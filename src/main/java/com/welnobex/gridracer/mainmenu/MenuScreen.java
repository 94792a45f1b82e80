/*
 * Runs the animated main menu: a grid background crossed by moving blips, a four-entry main menu,
 * help and credits pages, and a game setup page that chooses lives and speed. show builds every
 * table offscreen and, after half a second, slides the main menu in; a MenuInputProcessor and the
 * buttons' click listeners then call the public navigation methods. The State field decides which
 * table those methods act on and what draw adds on top of the grid. State only changes when
 * menuTransition accepts a move, which it refuses while any involved table is still animating.
 * Starting a game fades the whole stage, saves the chosen values to preferences and hands control
 * to a GameScreen.
 */
package com.welnobex.gridracer.mainmenu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.welnobex.gridracer.GridRacerGame;
import com.welnobex.gridracer.Screen;
import com.welnobex.gridracer.game.GameScreen;

/**
 * Uses the stage, batch, camera, font, game and input multiplexer inherited from Screen; the font
 * is shared with both button styles built here.
 */
public class MenuScreen extends Screen
{
	/**
	 * Current page; it picks what the navigation methods affect and whether the help image or
	 * credits text is drawn.
	 */
	public enum State
	{
		MAIN_MENU,
		HELP_MENU,
		CREDITS_MENU,
		GAME_SETUP_MENU
	}

	/**
	 * Seconds between spawned blips, on top of the four created when the menu is shown.
	 */
	private static final float BLIP_INTERVAL = 2f;
	/**
	 * Grid rectangle in stage coordinates that blips travel inside; with 24-pixel cells, (1790 -
	 * 109) / 24 gives about 70 columns and (927 - 61) / 24 about 36 rows.
	 */
	private static final float LEFT = 109;
	private static final float RIGHT = 1790;
	private static final float TOP = 927;
	private static final float BOTTOM = 61;
	private static final float GRID_WIDTH = 24;
	private static final int NUM_COLUMNS = 70;
	private static final int NUM_ROWS = 36;
	
	/**
	 * Resting position of the main menu table once it has slid in.
	 */
	static final float MainMenuPosX = 372f;
	static final float MainMenuPosY = 755f;
	
	/**
	 * Height the button hint tables rise to from below the screen.
	 */
	static final float ButtonInfoY = 100f;
	
	/**
	 * Resting x of the setup table: 372 + 32 + 260 = 664.
	 */
	static final float GameSetupMenuX = MainMenuPosX + 32f + 260f;
	static final float GameSetupMenuY = 789f;
	

	private float blipTimer = 0f;

	private Sprite backgroundSprite;
	private Sprite helpSprite;
	private Sprite blipSprite;
	
	/**
	 * Live blips; draw moves them and drops those that leave the grid.
	 */
	private Array<BlipInfo> blips;

	private Sound selectSound;
	private Sound cancelSound;
	private Sound activateSound;

	private TextButton.TextButtonStyle normalButtonStyle;
	private TextButton.TextButtonStyle selectedButtonStyle;

	private Array<TextButton> mainMenuItems;
	/**
	 * Setup entries in fixed order: index 0 is lives and index 1 is speed, which
	 * activateSelectedMenuItem relies on.
	 */
	private Array<ValueSelectMenuItem> gameSetupMenuItems;
	
	private Table mainMenuTable;
	private Table helpAndCreditsMenuButtonInfoTable;
	private Table gameSetupMenuTable;
	private Table gameSetupButtonInfoTable;
	/**
	 * Table on screen now; null before the first transition and on the help and credits pages,
	 * which have no menu table.
	 */
	private Table currentMenuTable;
	private Table currentButtonInfoTable;

	/**
	 * -1 means nothing selected yet; initialization sets both to 0.
	 */
	private int selectedMainMenuIndex = -1;
	private int selectedGameSetupMenuIndex = -1;

	private MenuInputProcessor inputProcessor;

	private State state;

	/**
	 * Only builds the button styles and the starting state; textures, sounds and tables are
	 * created in show.
	 */
	public MenuScreen(GridRacerGame newGame)
	{
		super(newGame);

		normalButtonStyle = new TextButton.TextButtonStyle();
		normalButtonStyle.font = font;
		normalButtonStyle.fontColor = new Color(0.0f, 0.5f, 1.0f, 1.0f);

		selectedButtonStyle = new TextButton.TextButtonStyle(normalButtonStyle);
		selectedButtonStyle.fontColor = Color.WHITE;
		
		// Starts as MAIN_MENU before the menu is visible, so the silent selectMenuItem(0, false)
		// in initializeMainMenu is accepted.
		state = State.MAIN_MENU;
	}

	@Override
	public void show()
	{
		initializeBackgroundImage();
		initializeHelpImage();
		initializeSounds();
		initializeBlips();
		initializeMainMenu();
		initializeHelpMenu();
		initializeGameSetupMenu();

		//Start the music
		game.playMusic();
		
		//Show the main menu
		Runnable showMainMenu = new Runnable()
		{
			@Override
			public void run()
			{
				// Called directly, because state is already MAIN_MENU and setState would ignore
				// the request.
				showMainMenu();
			}
		};
		
		// The main menu slides in half a second after the screen appears.
		stage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(showMainMenu)));

		inputProcessor = new MenuInputProcessor(this);
		
		// Listens to both keyboard and game controllers; hide removes both registrations.
		inputMultiplexer.addProcessor(inputProcessor);
		Controllers.addListener(inputProcessor);
	}

	private void initializeSounds()
	{
		activateSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/menu_activate.wav"));
		selectSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/menu_select.wav"));
		cancelSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/menu_cancel.wav"));
	}

	private void initializeBackgroundImage()
	{
		Texture backgroundTexture = new Texture(Gdx.files.internal("data/images/grid.jpg"));
		backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		// Region spans the whole texture.
		TextureRegion region = new TextureRegion(backgroundTexture, 0, 0, backgroundTexture.getWidth(), backgroundTexture.getHeight()); 
		backgroundSprite = new Sprite(region);
		backgroundSprite.setOrigin(backgroundSprite.getWidth() / 2f, backgroundSprite.getHeight() / 2f);
		backgroundSprite.setPosition(0f, 0f);
	}
	
	private void initializeHelpImage()
	{
		Texture helpTexture = new Texture(Gdx.files.internal("data/images/ouya_help.png"));
		helpTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		TextureRegion region = new TextureRegion(helpTexture, 0, 0, helpTexture.getWidth(), helpTexture.getHeight()); 
		helpSprite = new Sprite(region);
		// Centred horizontally, with its bottom edge 240 pixels below the stage's vertical centre.
		helpSprite.setPosition((stage.getWidth() - helpSprite.getWidth()) / 2f, stage.getHeight() / 2f - 240f);
	}
	
	private void initializeMainMenu()
	{
		mainMenuItems = new Array<TextButton>();

		mainMenuTable = new Table();
		mainMenuTable.setName("mainMenu");
		
		TextButton startGameButton = new TextButton("NEW GAME", normalButtonStyle);
		startGameButton.getLabel().setAlignment(Align.right);
		startGameButton.setName("start");
		startGameButton.addListener(new MenuButtonClickListener(startGameButton));
		mainMenuItems.add(startGameButton);
		
		mainMenuTable.add(startGameButton).right();

		TextButton helpButton = new TextButton("HELP", normalButtonStyle);
		helpButton.setName("help");
		helpButton.addListener(new MenuButtonClickListener(helpButton));
		mainMenuTable.row();
		mainMenuItems.add(helpButton);
		
		mainMenuTable.add(helpButton).right();

		TextButton creditsButton = new TextButton("CREDITS", normalButtonStyle);
		creditsButton.setName("credits");
		creditsButton.addListener(new MenuButtonClickListener(creditsButton));
		mainMenuTable.row();
		mainMenuItems.add(creditsButton);
		
		mainMenuTable.add(creditsButton).right();

		TextButton quitButton = new TextButton("EXIT", normalButtonStyle);
		quitButton.getLabel().setAlignment(Align.right);
		quitButton.setName("quit");
		quitButton.addListener(new MenuButtonClickListener(quitButton));
		mainMenuTable.row();
		mainMenuItems.add(quitButton);
		
		mainMenuTable.add(quitButton).right();
		
		// Parked far offscreen; showMainMenu later moves it to -210 and slides it to MainMenuPosX.
		mainMenuTable.setX(-1000f);
		mainMenuTable.setY(MainMenuPosY);
		
		stage.addActor(mainMenuTable);
		
		// Highlights NEW GAME without a sound, since state is MAIN_MENU and the index is still -1.
		selectMenuItem(0, false);	
	}
	
	private void initializeHelpMenu()
	{
		helpAndCreditsMenuButtonInfoTable = new Table();
		helpAndCreditsMenuButtonInfoTable.setName("helpMenu");
		
		// One BACK table serves both help and credits; its listener recognises the name "back" and
		// cancels instead of activating.
		TextButton backButton = new TextButton("\u00c4 BACK", selectedButtonStyle);
		backButton.getLabel().setAlignment(Align.right);
		backButton.setName("back");
		backButton.addListener(new MenuButtonClickListener(backButton));
		helpAndCreditsMenuButtonInfoTable.add(backButton).center();
		// x stays 960; y -1000 hides it until buttonInfoTransition places it at -25 and raises it.
		helpAndCreditsMenuButtonInfoTable.setPosition(960f, -1000f);
		
		stage.addActor(helpAndCreditsMenuButtonInfoTable);
	}
	
	private void initializeGameSetupMenu()
	{
		Preferences prefs = Gdx.app.getPreferences("GameSetup");
		
		gameSetupMenuItems = new Array<ValueSelectMenuItem>();
		
		gameSetupMenuTable = new Table();
		gameSetupMenuTable.setName("gameSetupMenu");
		
		Array<CharSequence> bikes = new Array<CharSequence>();
		// Values "1" to "9", so the value index equals lives minus one.
		for (int i = 1; i <= 9; i++)
		{
			bikes.add("" + i);
		}
		ValueSelectMenuItem bikesItem = new ValueSelectMenuItem("LIVES", bikes, 185f);
		// A stored 3 (the default) selects index 2; speed is stored as the index itself, so the
		// default 1 is NORMAL.
		bikesItem.selectValueAtIndex(prefs.getInteger("lives", 3) - 1);
		gameSetupMenuItems.add(bikesItem);
		
		gameSetupMenuTable.add(bikesItem);
		gameSetupMenuTable.row();
		
		Array<CharSequence> speeds = new Array<CharSequence>();
		speeds.add("SLOW");
		speeds.add("NORMAL");
		speeds.add("FAST");
		ValueSelectMenuItem speedItem = new ValueSelectMenuItem("SPEED", speeds, 450f);
		speedItem.selectValueAtIndex(prefs.getInteger("speed", 1));
		gameSetupMenuItems.add(speedItem);
		
		gameSetupMenuTable.add(speedItem);
		
		// Set directly, because selectMenuItem ignores setup items while state is MAIN_MENU.
		selectedGameSetupMenuIndex = 0;
		bikesItem.setSelected(true);
		
		gameSetupMenuTable.setPosition(-1000f, GameSetupMenuY);
		stage.addActor(gameSetupMenuTable);
		
		gameSetupButtonInfoTable = new Table();
		
		// These buttons get no name and no listener, so clicking them does nothing.
		TextButton backButton = new TextButton("\u00c4 BACK", selectedButtonStyle);
		backButton.getLabel().setAlignment(Align.right);
		gameSetupButtonInfoTable.add(backButton).center();

		TextButton goButton = new TextButton("\u00d6 GO", selectedButtonStyle);
		goButton.getLabel().setAlignment(Align.right);
		gameSetupButtonInfoTable.add(goButton).center().spaceRight(15).spaceLeft(100);

		gameSetupButtonInfoTable.setPosition(960f, -1000f);
		
		stage.addActor(gameSetupButtonInfoTable);
	}
	
	private void initializeBlips()
	{
		blips = new Array<BlipInfo>();
		
		Texture blipTexture = new Texture(Gdx.files.internal("data/images/blip.png"));
		blipTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		TextureRegion region = new TextureRegion(blipTexture, 0, 0, blipTexture.getWidth(), blipTexture.getHeight()); 
		blipSprite = new Sprite(region);
		blipSprite.setOrigin(blipSprite.getWidth() / 2f, blipSprite.getHeight() / 2f);
		
		//Create some first blips
		createNewBlip();
		createNewBlip();
		createNewBlip();
		createNewBlip();
	}
	
	private void createNewBlip()
	{
		Vector2 startPoint = new Vector2();
		Vector2 velocity = new Vector2();
		float rotation = 0f;

		//Create randomly a new blip starting from one of the four sides of the stage

		float edge = MathUtils.random(1.0f);
		
		// One random draw picks the edge: below 0.25 left, below 0.5 right, below 0.75 top,
		// otherwise bottom.
		float speed;
		
		if (edge < 0.5f)  //50% probability that the blip comes from the sides
		{
			// Row 0 to 35 snaps the start to a grid line: row 10 gives y = 61 + 10 * 24 = 301, and
			// row 35 gives 901, still under TOP.
			int row = MathUtils.floor(MathUtils.random(1.0f) * NUM_ROWS);
			if (edge < 0.25f)
			{
				//Come from the left side
				startPoint.x = LEFT;
				velocity.x = 1f;
			}
			else
			{
				//Come from the right side
				startPoint.x = RIGHT;
				velocity.x = -1f;
				rotation = 180f;
			}

			startPoint.y = BOTTOM + row * GRID_WIDTH;
			
			// MathUtils.random accepts the bounds in either order, so speed lies between a tenth
			// and a third of the width; a 1920-wide stage gives 192 to 640 pixels per second.
			speed = MathUtils.random(stage.getWidth() / 3f, stage.getWidth() / 10f);
		}
		else
		{
			// Column 0 to 69: column 69 gives x = 109 + 69 * 24 = 1765, inside RIGHT.
			int column = MathUtils.floor(MathUtils.random(1.0f) * NUM_COLUMNS);
			if (edge < 0.75f)
			{
				//Come from the top
				startPoint.y = TOP;   
				// Rotation matches travel direction: 0 moving right, 180 moving left, -90 moving
				// down, 90 moving up.
				rotation = -90f;
				velocity.y = -1f;
			}
			else
			{
				//Come from the bottom
				startPoint.y = BOTTOM;
				rotation = 90f;
				velocity.y = 1f;
			}
			
			startPoint.x = LEFT + column * GRID_WIDTH;
			

			speed = MathUtils.random(stage.getHeight() / 3f, stage.getHeight() / 10f);
		}
		
		// Velocity starts as a unit vector along one axis, so scaling makes its length equal to
		// speed.
		velocity.scl(speed);

		//add a new blip to the array
		BlipInfo blip = new BlipInfo();
		blip.position = startPoint;
		blip.velocity = velocity;
		blip.rotation = rotation;
		
		blips.add(blip);
	}
	
	@Override
	public void render(float delta)
	{
		super.render(delta);
		
		//Update blips
		blipTimer += delta;
		// The timer resets to zero instead of subtracting the interval, so the leftover time is
		// dropped and at most one blip spawns per frame.
		if (blipTimer >= BLIP_INTERVAL)
		{
			blipTimer = 0f;
			createNewBlip();
		}
		
		//Draw everything
		draw(delta);
	}

	private void draw(float delta)
	{
		//Apply camera view to the sprite batch
		batch.setProjectionMatrix(camera.combined);

		batch.begin();

		// Layering order: grid, then blips, then help or credits, then the stage's actors on top.
		backgroundSprite.draw(batch);

		for (int i = 0; i < blips.size; i++)
		{
			BlipInfo blip = blips.get(i);
			//Move blip
			blip.position.add(new Vector2(blip.velocity).scl(delta));
			
			//Draw blip
			blipSprite.setPosition(blip.position.x, blip.position.y);
			
			// A blip that has left the grid rectangle is dropped and not drawn; the next blip moves
			// into its index.
			if (blip.position.x < LEFT || blip.position.x > RIGHT || blip.position.y < BOTTOM || blip.position.y > TOP)
			{
				blips.removeIndex(i--);
			}
			else
			{
				blipSprite.setRotation(blip.rotation);
				blipSprite.draw(batch);
			}
		}

		//Draw help texts
		if (state == State.HELP_MENU)
		{
			helpSprite.draw(batch);
		}
		
		if (state == State.CREDITS_MENU)
		{
			renderCredits();
		}
		
		batch.end();
		
		//Draw other actors
		stage.draw();
	}

	private void renderCredits()
	{
		String creditsText =
				"CREDITS\n\n\n"
				+ "Controller Image: pixelfox (Ouya forum)\n"
				+ "Wood Texture: grainmaker (deviantart.com)\n"
				+ "Countdown sound: beepsmith (freesound.org)\n"
				+ "Music by Sample Artist";
		// Bounds are measured at the font's current scale; the width only serves as the alignment
		// width for the left-aligned block.
		BitmapFont.TextBounds textBounds = font.getBounds(creditsText);
		
		float x = 500f;
		float y = 700f;

		// The font is shared with the button styles, so the scale is restored to 1 afterwards to
		// keep the buttons full size.
		font.setScale(0.5f);
		font.drawMultiLine(batch, creditsText, x, y, textBounds.width, BitmapFont.HAlignment.LEFT);
		font.setScale(1f);
	}
	
	@Override
	public void resize(int width, int height)
	{
		super.resize(width, height);
	}

	@Override
	public void hide()
	{
		// Undoes show's registrations so menu input stops reaching this screen once another is
		// shown.
		inputMultiplexer.removeProcessor(inputProcessor);
		Controllers.removeListener(inputProcessor);
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void dispose()
	{
		super.dispose();
		
		// The textures were created for these sprites and are released through them.
		backgroundSprite.getTexture().dispose();
		helpSprite.getTexture().dispose();
		blipSprite.getTexture().dispose();
		
		selectSound.dispose();
		cancelSound.dispose();
		activateSound.dispose();
	}

	private void setState(State newState)
	{
		// A request for the current state is ignored; on a refused transition state stays
		// unchanged, so the input can simply be repeated.
		if (newState != state)
		{
			boolean success = false;
			
			switch (newState)
			{
			case MAIN_MENU:
				success = showMainMenu();
				break;
			case HELP_MENU:
				success = showHelpMenu();
				break;
			case CREDITS_MENU:
				success = showCreditsMenu();
				break;
			case GAME_SETUP_MENU:
				success = showGameSetupMenu();
				break;
			}
			
			if (success)
			{
				state = newState;
			}
		}
	}
	
	/**
	 * Clamps instead of wrapping: at the last item the index stays the same, and selectMenuItem
	 * then returns early without a sound. In other states -1 is passed and ignored.
	 */
	public void nextMenuItem()
	{
		int newIndex = -1;

		if (state == State.MAIN_MENU)
		{
			newIndex = selectedMainMenuIndex + 1;
			if (newIndex >= mainMenuItems.size)
			{
				newIndex = mainMenuItems.size - 1;
			}
		}
		else if (state == State.GAME_SETUP_MENU)
		{
			newIndex = selectedGameSetupMenuIndex + 1;
			if (newIndex >= gameSetupMenuItems.size)
			{
				newIndex = gameSetupMenuItems.size - 1;
			}
		}

		selectMenuItem(newIndex);
	}

	/**
	 * Same clamping at index 0; help and credits pass -1, which is ignored.
	 */
	public void previousMenuItem()
	{
		int newIndex = -1;

		if (state == State.MAIN_MENU)
		{
			newIndex = selectedMainMenuIndex - 1;
			if (newIndex < 0)
			{
				newIndex = 0;
			}
		}
		else if (state == State.GAME_SETUP_MENU)
		{
			newIndex = selectedGameSetupMenuIndex - 1;
			if (newIndex < 0)
			{
				newIndex = 0;
			}
		}

		selectMenuItem(newIndex);
	}
	
	/**
	 * Value changes only apply on the setup page, to the highlighted entry.
	 */
	public void nextValue()
	{
		if (state == State.GAME_SETUP_MENU)
		{
			gameSetupMenuItems.get(selectedGameSetupMenuIndex).selectNext();
		}
	}
	
	public void previousValue()
	{
		if (state == State.GAME_SETUP_MENU)
		{
			gameSetupMenuItems.get(selectedGameSetupMenuIndex).selectPrevious();
		}
	}
	
	public void activateSelectedMenuItem()
	{
		// The sound plays on every activation, even one that ends up doing nothing.
		activateSound.play();
		
		if (state == State.GAME_SETUP_MENU)
		{
			//Start the game
			Runnable changeScreen = new Runnable()
			{
				@Override
				public void run()
				{
					Preferences prefs = Gdx.app.getPreferences("GameSetup");
					// Value index 2 becomes 3 lives, undoing the minus one applied when the values
					// were loaded.
					int lives = gameSetupMenuItems.get(0).selectedValueIndex + 1;
					int speed = gameSetupMenuItems.get(1).selectedValueIndex;
					prefs.putInteger("lives", lives);
					prefs.putInteger("speed", speed);
					prefs.flush();
					
					game.setScreen(new GameScreen(game, lives, speed));
				}
			};
			// The whole stage fades out before the new screen is set. Preferences are saved only
			// when a game actually starts. A fade that is already running blocks a second one.
			if (stage.getRoot().getActions().size == 0)
			{
				stage.getRoot().addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.run(changeScreen)));
			}
		}
		else
		{
			// The action is picked by the main menu index: 0 setup, 1 help, 2 credits, 3 exit. On
			// the help or credits page that index still points at the current page, so setState
			// does nothing.
			switch (selectedMainMenuIndex)
			{
			case 0:
				setState(State.GAME_SETUP_MENU);
				break;
			case 1:
				setState(State.HELP_MENU);
				break;
			case 2:
				setState(State.CREDITS_MENU);
				break;
			case 3:
				Gdx.app.exit();
				break;
			}
		}
	}
	
	public void cancelToPreviousMenu()
	{
		// Cancelling on the main menu does nothing and plays no sound.
		if (state == State.HELP_MENU || state == State.CREDITS_MENU || state == State.GAME_SETUP_MENU)
		{
			cancelSound.play();
			setState(State.MAIN_MENU);
		}
	}
	
	private void selectMenuItem(int index, boolean playSound)
	{
		if (state == State.MAIN_MENU)
		{
			// Rejects out-of-range indices such as the -1 passed on other pages, and reselecting
			// the current item, which keeps the sound from replaying.
			if (index < 0 || index >= mainMenuItems.size || index == selectedMainMenuIndex)
			{
				return;
			}

			selectedMainMenuIndex = index;

			// Every button is restyled, so exactly one shows the selected style.
			for (TextButton item : mainMenuItems)
			{
				if (mainMenuItems.indexOf(item, false) == index)
				{
					item.setStyle(selectedButtonStyle);
				}
				else
				{
					item.setStyle(normalButtonStyle);
				}
			}
		}
		else
		{
			// Setup items can only be changed while the setup page is shown.
			if (state != State.GAME_SETUP_MENU || index < 0 || index >= gameSetupMenuItems.size || index == selectedGameSetupMenuIndex)
			{
				return;
			}
			
			selectedGameSetupMenuIndex = index;
			
			for (ValueSelectMenuItem item : gameSetupMenuItems)
			{
				if (gameSetupMenuItems.indexOf(item, false) == index)
				{
					item.setSelected(true);
				}
				else
				{
					item.setSelected(false);
				}
			}
		}

		if (playSound)
		{
			selectSound.play();
		}
	}
	
	
	private void selectMenuItem(int index)
	{
		selectMenuItem(index, true);
	}

	/**
	 * Buttons outside the main menu, such as BACK, give -1 and are ignored.
	 */
	private void selectMenuItem(TextButton button)
	{
		int index = mainMenuItems.indexOf(button, false);
		if (index != -1)
		{
			selectMenuItem(index);
		}
	}
	
	private class MenuButtonClickListener extends ClickListener
	{
		TextButton button;

		public MenuButtonClickListener(TextButton button)
		{
			this.button = button;
		}

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
		{
			// Claiming the touch is what makes touchUp reach this listener.
			return true;
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button)
		{
			// BACK goes back, as Escape does; the other buttons activate the hovered item.
			if ("back".equals(this.button.getName()))
			{
				cancelToPreviousMenu();
			}
			else
			{
				activateSelectedMenuItem();
			}
		}

		@Override
		public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor)
		{
			// Hovering a main menu button selects it, with the select sound.
			selectMenuItem(this.button);
		}
	}


	/**
	 * Shows the main menu screen
	 * 
	 * @return True if state changed successfully
	 */
	private boolean showMainMenu()
	{
		// The main menu enters from x = -210 and swings to 372.
		boolean success = menuTransition(currentMenuTable, mainMenuTable, -210f, MainMenuPosX);

		if (success)
		{
			buttonInfoTransition(currentButtonInfoTable, null);
		}
		
		return success;
	}
	
	/**
	 * Shows the help menu screen
	 * 
	 * @return True if state changed successfully
	 */
	private boolean showHelpMenu()
	{
		// No menu table comes in, so only the current one leaves and currentMenuTable becomes
		// null.
		boolean success = menuTransition(currentMenuTable, null, 0f, 0f);
		
		if (success)
		{
			buttonInfoTransition(currentButtonInfoTable, helpAndCreditsMenuButtonInfoTable);
		}

		return success;
	}

	/**
	 * Shows the credits menu screen
	 * 
	 * @return True if state changed successfully
	 */
	private boolean showCreditsMenu()
	{
		boolean success = menuTransition(currentMenuTable, null, 0f, 0f);
		
		if (success)
		{
			buttonInfoTransition(currentButtonInfoTable, helpAndCreditsMenuButtonInfoTable);
		}

		return success;
	}
	
	/**
	 * Shows the game setup menu screen
	 * 
	 * @return True if state changed successfully
	 */
	private boolean showGameSetupMenu()
	{
		boolean success = menuTransition(currentMenuTable, gameSetupMenuTable, -325f, GameSetupMenuX);

		if (success)
		{
			buttonInfoTransition(currentButtonInfoTable, gameSetupButtonInfoTable);
		}

		return success;
	}
	
	/**
	 * Swaps the hint tables along the bottom edge, keeping each one's x; either side may be null.
	 */
	private void buttonInfoTransition(Table fromButtonInfoTable, Table toButtonInfoTable)
	{
		if (fromButtonInfoTable != null)
		{
			// The old hints sink to y = -25 over 0.2 seconds.
			TemporalAction buttonInfoMoveOut = Actions.moveTo(fromButtonInfoTable.getX(), -25f, 0.2f);
			buttonInfoMoveOut.setInterpolation(Interpolation.sineIn);
			
			fromButtonInfoTable.addAction(buttonInfoMoveOut);
		}
		
		if (toButtonInfoTable != null)
		{
			// The new hints start at -25 and rise to ButtonInfoY over 0.5 seconds.
			toButtonInfoTable.setY(-25f);
			TemporalAction buttonInfoMoveIn = Actions.moveTo(toButtonInfoTable.getX(), ButtonInfoY, 0.5f);
			buttonInfoMoveIn.setInterpolation(Interpolation.swing);
			toButtonInfoTable.addAction(buttonInfoMoveIn);
		}
		
		currentButtonInfoTable = toButtonInfoTable;
	}
	
	private boolean menuTransition(Table fromMenuTable, Table toMenuTable, float inStartPositionX, float inTargetPositionX)
	{
		boolean success = false;
		
		// Any pending action, a move or a fade, counts as moving; the 0.5-second slide outlasts
		// the 0.3-second fade, so changes stay blocked for half a second.
		if ((fromMenuTable != null && fromMenuTable.getActions().size > 0) || (toMenuTable != null && toMenuTable.getActions().size > 0))
		{
			//Don't change state while the menu is moving!
			success = false;
		}
		else
		{
			if (fromMenuTable != null)
			{
				// A relative move: a table resting at 372 ends at -628, and the shorter fade has
				// already hidden it by then.
				TemporalAction outAction = Actions.moveBy(-1000f, 0f, 0.5f);
				outAction.setInterpolation(Interpolation.sineIn);
				
				TemporalAction fadeOutAction = Actions.fadeOut(0.3f);
				
				fromMenuTable.addAction(outAction);
				fromMenuTable.addAction(fadeOutAction);
			}
			
			if (toMenuTable != null)
			{
				// The incoming table keeps its y and only slides horizontally to its target.
				toMenuTable.setX(inStartPositionX);
				TemporalAction inAction = Actions.moveTo(inTargetPositionX, toMenuTable.getY(), 0.5f);
				inAction.setInterpolation(Interpolation.swing);
				
				TemporalAction fadeInAction = Actions.fadeIn(0.3f);
				
				toMenuTable.addAction(inAction);
				toMenuTable.addAction(fadeInAction);
			}
			
			currentMenuTable = toMenuTable;
			success = true;
		}
		
		return success;
	}
	
	
	/**
	 * Position is the sprite's lower-left corner, the point tested against the grid bounds;
	 * velocity is in stage pixels per second.
	 */
	private class BlipInfo
	{
		public Vector2 position;
		public Vector2 velocity;
		public float rotation;
	}
}
