/**
 * Turns a fixed gun one degree per tick toward the last point passed to aim, within its angle
 * limits, and fires a projectile from GameScreen's shared pool whenever its cooldown runs out
 * while engaged. update also keeps the screen position in step with scrolling, and draw picks the
 * sprite frame from the angle.
 */
public final class HomingMissile 
{
  private int startX;//gunX
  private int startY;
  private int screenX;
  private int screenY;
  public  boolean enabled;
  public  boolean tracking;
  public  boolean engaged;
  public  int slot;
  private int angle, angleDelta;
  private int maxAngle;
  private int minAngle;
  private int cooldown;
  
  public HomingMissile(int gunX, int gunY, int minAngle, int maxAngle, int slot)
  {
    enabled = false;
    tracking = false;
    engaged = false;
    this.slot = slot;
    cooldown = 20;
    startX = gunX;
    startY = gunY;
    this.maxAngle = maxAngle;
    this.minAngle = minAngle;
    // Angles below 45 are lifted by 360, so angle may exceed 359. It is normalized wherever it is
    // read. For example, minAngle 0 gives 400.
    angle = GameMath.normalizeAngle(minAngle+40);//40Startwinkel
    if(angle<45)
      angle+=360;
  }
  
  public final void update()
  {
    if(enabled==false)
      return;
    screenX = GameScreen.scrollX+startX;
    screenY = GameScreen.scrollY+startY;
    
    if(tracking==false)
      return;
    // angleDelta is the current angle minus the target direction. A magnitude over 180 means the
    // shorter way crosses 0, so the turn reverses: angle 10 toward 350 gives -340, which steps
    // down through 359 to 350.
    if(angleDelta<-180)
    {
      angle--;
      if(angle<0)
        angle=359;
      // An angle up to 9 degrees past a limit snaps back onto it, so minAngle 90 with angle 89
      // gives 90.
      if(angle<minAngle&&angle>(minAngle-10))
      {
        angle=minAngle;
      }
    }
    else if(angleDelta<0)
    {
      angle++;
      if(angle>=360)
        angle-=360;
      if(angle>maxAngle&&angle<(maxAngle+10))
        angle=maxAngle;
    }
    else if(angleDelta>180)
    {
      angle++;
      if(angle>=360)
        angle-=360;
      if(angle>maxAngle&&angle<(maxAngle+10))
        angle=maxAngle;
    }
    else if(angleDelta>0)
    {
      angle--;
      if(angle<0)
        angle=359;
      if(angle<minAngle&&angle>(minAngle-10))
        angle=minAngle;
    }
    if(cooldown<=0)
    {
      // The spawn x works out to -startX-12; Particle subtracts it from scrollX, which puts the
      // shot at screenX+12.
      GameScreen.projectiles[GameScreen.nextProjectile].spawn(GameScreen.scrollX-screenX-12, GameScreen.scrollY-screenY-12, GameMath.normalizeAngle(angle));
                                                         
      GameScreen.nextProjectile++;//next slot
      if(GameScreen.nextProjectile>=GameScreen.projectiles.length)//im Array sind partikel
          GameScreen.nextProjectile=0;
      cooldown = 20;
      tracking = false;
    }
    // The cooldown only counts down while engaged is set.
    if(engaged==true)
      cooldown--;
  }
  
  public final void draw()
  {
    if(enabled==false)
      return;
    // The gun sheet has 36 frames, one per 10 degrees, so angles 0 to 359 map to frames 0 to 35.
    GameScreen.sprites.drawFrame(6, GameMath.normalizeAngle(angle)/10, screenX, screenY);
  }
  
  public final void aim(int targetX, int targetY, boolean engaged)
  {
    tracking = true;
    this.engaged = engaged;
    angleDelta = GameMath.findDirection(startX,startY,targetX,targetY);
    angleDelta = GameMath.normalizeAngle(angle)-angleDelta;
  }
}
