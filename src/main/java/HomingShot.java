/**
 * The position is kept in world units, while screenX and screenY hold the screen position, scroll
 * minus world.
 */
public final class HomingShot {
  private int worldX;
  private int worldY;
  
  private int screenX;
  private int screenY;
  
  private int velX;
  private int velY;
  
  private int heading;
  private int turnDelta;
  
  private Enemy target;
  public boolean active = false;
  
  /**
   * For the first 8 ticks after launch the shot flies straight and is neither steered nor removed
   * off-screen.
   */
  private int lifetime = 8;
  
  public final void draw() {
    if(!this.active) {
      return;
    }
    
    
    // Three frames are drawn along the velocity, a third of it ahead and behind, so velocity (6,0)
    // gives frames at x-2, x and x+2.
    GameScreen.sprites.drawFrame(8, 1, this.screenX, this.screenY);
    GameScreen.sprites.drawFrame(8, 1, this.screenX + this.velX / 3, this.screenY + this.velY / 3);
    GameScreen.sprites.drawFrame(8, 1, this.screenX - this.velX / 3, this.screenY - this.velY / 3);
  }
  
  public final void update() {
    if(!this.active) {
      return;
    }
    
    this.worldX += this.velX;
    this.worldY += this.velY;
    
    // The screen position is recomputed every tick so that it follows scrolling.
    this.screenX = GameScreen.scrollX - this.worldX;
    this.screenY = GameScreen.scrollY - this.worldY;
    
    if(this.lifetime > 0) {
      this.lifetime--;
    }
    
    // Without a target, the shot searches again each tick. It can leave the area bounded by -20
    // and 200 in x and -20 and 250 in y only after its lifetime runs out.
    if(this.target == null) {
      this.target = GameScreen.waveManager.findNearestEnemy(this.screenX, this.screenY);
      
      if(this.lifetime <= 0 && (this.screenX > 200 || this.screenY > 250 || this.screenX < -20 || this.screenY < -20)) {
        this.deactivate();
        return;
      }
    } else if(this.lifetime <= 0) {
      // Turn up to 10 degrees per tick toward the target
      this.turnDelta = GameMath.findDirection(this.screenX, this.screenY, this.target.screenX + 6, this.target.screenY + 6);
      // The sign and size of heading minus the target direction choose the turn direction. A size
      // above 180 turns the other way, the shorter way across the 0/360 wrap. For example, heading
      // 350 with a target at 10 gives 340, so the heading rises 10 steps and wraps to 0.
      this.turnDelta = this.heading - this.turnDelta;
    
      if(this.turnDelta < -180) {
        for(int c = 0; c < 10; c++) {
          this.heading--;
          
          if(this.heading <= 0) {
            this.heading = 359;
          }
        }
      } else if(this.turnDelta < 0) {
        for(int c = 0; c < 10; c++) {
          this.heading++;
          
          if(this.heading >= 360) {
            this.heading = 0;
          }
        }
      } else if(this.turnDelta > 180) {
        for(int c = 0; c < 10; c++) {
          this.heading++;
          
          if(this.heading >= 360) {
            this.heading = 0;
          }
        }
      } else if(this.turnDelta > 0) {
        for(int c = 0; c < 10; c++) {
          this.heading--;
          
          if(this.heading <= 0) {
            this.heading = 359;
          }
        }
      }
      
      // The velocity is rebuilt from the new heading, indexed in 3 degree steps.
      this.velX = 6 * GameMath.circlePoints[this.heading / 3][0] / 100;
      this.velY = 6 * GameMath.circlePoints[this.heading / 3][1] / 100;
      
      // A hit is a screen position inside the target's 24x24 box; it destroys the target and
      // resets this shot for reuse.
      if(this.screenX >= this.target.screenX && this.screenX <= this.target.screenX + 24 && this.screenY >= this.target.screenY && this.screenY <= this.target.screenY + 24) {
        this.target.destroy();
        this.deactivate();
      }
    }
  }
  
  /**
   * Restores launch defaults so that an inactive shot can be launched again.
   */
  public final void deactivate() {
    this.active = false;
    this.target = null;
    this.heading = 0;
    this.turnDelta = 0;
    this.velX = 0;
    this.velY = 0;
    this.lifetime = 8;
  }
  
  public final void launch(int heading) {
    this.active = true;
    this.heading = heading;
    
    // Since screenX is scroll minus world, this places the shot at the screen centre.
    this.worldX = GameScreen.scrollX - GameScreen.screenWidth / 2;
    this.worldY = GameScreen.scrollY - GameScreen.screenHeight / 2;
    
    this.velX = 6 * GameMath.circlePoints[heading / 3][0] / 100;
    this.velY = 6 * GameMath.circlePoints[heading / 3][1] / 100;
    
    this.heading = heading;
    this.target = null;

    this.lifetime = 8;
  }
}
