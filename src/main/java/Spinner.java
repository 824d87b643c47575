/**
 * Drives a spinning pointer. spin and stop choose whether velocity builds toward maxSpeed or
 * decays each update, and update adds velocity to angle, wraps it into 0 to 359 and sets the
 * shared GameScreen scroll offsets from GameMath.arcTable. Once timer is at or below zero, update
 * calls spawn on the next turret at the screen centre, adjusted by the scroll offsets. It also
 * sets game over and deactivates the spinner, so later update and draw calls return at once.
 */
public final class Spinner
{

  //==========================================================================
  // Members
  //==========================================================================

  public int angle = 0;
  public int timer = 240;
  public int initialTime = 240;
  public int maxSpeed = 10;
  public int acceleration = 1;

  /**
   * Degrees added to angle per update, with its sign taken from direction. After stop it decays by
   * integer 3/4 steps, for example 10, 7, 5, 3, 2, 1, 0.
   */
  private int velocity;
  private int direction;
  private boolean spinning = false;
  public boolean active = true;

  //==========================================================================
  // Methods
  //==========================================================================

  public final void update()
  {
    if(!active)
      return;
    
    // Spawn bullet.

    if(timer <= 0)
    {
      GameScreen.turrets[GameScreen.nextTurret].spawn
        (GameScreen.screenWidth / 2 - GameScreen.scrollX - 12,
         GameScreen.screenHeight / 2 - GameScreen.scrollY - 12);

      // Tell game the spinner stopped.

      GameScreen.gameOver = true;
      GameScreen.nextState = 5;

      // Deactivate spinner.

      active = false;
    }

    // Spin.

    if(spinning && Math.abs(velocity) < maxSpeed)
      velocity += direction * acceleration;

    // Move spinner.

    angle += velocity;

    // Normalize angle.

    if(angle >= 360)
      angle = 0 + (angle - 360);
    // Both wraps assume one step moves less than 360 degrees, keeping angle in 0 to 359 before it
    // indexes arcTable.
    if(angle < 0)
      angle += 360;

    // Update global values.

    GameScreen.scrollX = GameMath.arcTable[angle][0] - 8;
    GameScreen.scrollY = GameMath.arcTable[angle][1] + 58;

    // Slow down.

    if(!spinning && velocity != 0)
      velocity = velocity * 3 / 4;
  }

  /**
   * The pointer frame is angle / 10, so each frame covers ten degrees; for example, angle 359
   * selects frame 35.
   */
  public final void draw()
  {
    if(!active)
      return;

    // Draw drum.

    GameScreen.sprites.draw(4,
                   GameScreen.screenWidth / 2 - 12,
                   GameScreen.screenHeight / 2 - 12);

    // Draw pointer.

    GameScreen.sprites.drawFrame(6,
                   angle / 10,
                   GameScreen.screenWidth / 2 - 13,
                   GameScreen.screenHeight / 2 - 13);
  }

  public final void spin(int direction)
  {
    this.direction = direction;
    spinning = true;
  }

  public final void stop()
  {
    spinning = false;
  }

}
