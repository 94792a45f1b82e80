/*
 * Base for the game's screens: each one builds a camera, a sprite batch and a stage sized to a
 * fixed 1920x1080 canvas, and routes input through a multiplexer whose first processor is the
 * stage. resize fits that canvas into the window at the largest uniform scale and centres it
 * between black bars. It stores the resulting rectangle, which render applies as the GL viewport
 * before clearing to black. Anything drawn must therefore come after render, or the clear would
 * wipe it.
 */
package com.welnobex.gridracer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;

public abstract class Screen implements com.badlogic.gdx.Screen {
  /**
   * Stays null until the first resize; until then render leaves the GL viewport as it is.
   */
  private Rectangle viewport;

  protected final GridRacerGame game;
  /**
   * Static and shared by every screen instance.
   */
  public static BitmapFont font;
  protected final OrthographicCamera camera;
  protected final SpriteBatch batch;
  protected final Stage stage;
  protected final InputMultiplexer inputMultiplexer;

  public final static float CANVAS_WIDTH = 1920;
  public final static float CANVAS_HEIGHT = 1080;
  private final static float ASPECT_RATIO = CANVAS_WIDTH/CANVAS_HEIGHT;

  public Screen(final GridRacerGame game) {

    // The font is static and shared by every screen. It is loaded again after dispose() freed it.
    if (font == null) {
      font = new BitmapFont(Gdx.files.internal("data/fonts/menu.fnt"), false);
    }

    this.game = game;
    camera = new OrthographicCamera(CANVAS_WIDTH, CANVAS_HEIGHT);
    camera.position.set(CANVAS_WIDTH/2, CANVAS_HEIGHT/2, 0);
    batch = new SpriteBatch();
    stage = new Stage(CANVAS_WIDTH, CANVAS_HEIGHT, true);
    inputMultiplexer = new InputMultiplexer(stage);
    // Building any screen makes its multiplexer the global input processor, replacing whatever
    // processor was set before.
    Gdx.input.setInputProcessor(inputMultiplexer);
  }

  @Override
  public void render(float delta) {
    stage.act(delta);
    camera.update();
    if (viewport != null) {
      Gdx.gl.glViewport((int) viewport.x, (int) viewport.y, (int) viewport.width, (int) viewport.height);
    }

    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
  }

  @Override
  public void dispose() {
    stage.dispose();
    batch.dispose();
    font.dispose();
    // Nulling it lets the next screen's constructor load the font again instead of reusing a freed
    // one.
    font = null;
  }

  @Override
  public void resize(int width,int height) {
    // For a 1280x1024 window, 1.25 is below 16:9, so scale is 1280/1920 ≈ 0.667, height becomes
    // 720 and crop.y is (1024-720)/2 = 152. For 2560x1080, scale is 1 and crop.x is 320.
    float aspectRatio = (float)width/height;
    float scale;
    Vector2 crop = new Vector2(0f, 0f);
    if (aspectRatio > ASPECT_RATIO) {
      scale = height/CANVAS_HEIGHT;
      crop.x = (width - CANVAS_WIDTH*scale)/2f;
    } else if (aspectRatio < ASPECT_RATIO) {
      scale = width/CANVAS_WIDTH;
      crop.y = (height - CANVAS_HEIGHT*scale)/2f;
    } else {
      scale = width/CANVAS_WIDTH;
    }

    float w = CANVAS_WIDTH*scale;
    float h = CANVAS_HEIGHT*scale;
    viewport = new Rectangle(crop.x, crop.y, w, h);
    // The stage gets the same rectangle so that its touch coordinates map back onto the canvas.
    stage.setViewport(CANVAS_WIDTH, CANVAS_HEIGHT, true, crop.x, crop.y, w, h);

    camera.position.set(CANVAS_WIDTH/2, CANVAS_HEIGHT/2, 0);
  }

}
