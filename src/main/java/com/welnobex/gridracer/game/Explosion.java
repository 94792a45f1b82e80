/*
 * Plays one animation at a fixed point. update accumulates elapsed time, and both the key frame
 * and the finished check read that time, so update must run every frame.
 */
package com.welnobex.gridracer.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Explosion {
  private Animation animation;
  private float stateTime;
  public float x;
  public float y;

  public Explosion(Animation animation, float x, float y) {
    this.animation = animation;
    this.x = x;
    this.y = y;
    stateTime = 0;
  }

  public void update(float dt) {
    stateTime += dt;
  }

  public TextureRegion getKeyFrame() {
    return animation.getKeyFrame(stateTime);
  }

  public boolean isFinished() {
    return animation.isAnimationFinished(stateTime);
  }
}
