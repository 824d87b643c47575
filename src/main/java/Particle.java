/**
 * Moves a projectile in straight steps until it has aged past 100 ticks, drawing it only while on
 * screen. spawn sets position and velocity from an angle, update advances it, and deactivate marks
 * it so the next draw shows one explosion frame and frees it.
 */
public final class Particle 
{
  public int x,y;
  public int screenX,screenY;
  private int velocityX,velocityY;
  public boolean active = false;
  public boolean exploding = false;
  private int age=0;
  
  public Particle(int startX)
  {
  }
  
  public final void draw()
  {
    if(exploding==true)
    {
      GameScreen.sprites.drawFrame(23, 0, screenX-16, screenY-20);       // Explosion
      active=false;
      exploding=false;
    }
    else if(active==true)
    {
      if(screenX>=0&&screenY>=0&&screenX<=GameScreen.screenWidth&&screenY<=GameScreen.screenHeight)
        GameScreen.sprites.drawFrame(8, 0, screenX, screenY);
    }
  }
  
  public final void update()
  {
    if(active==false)
      return;
    x+=velocityX;
    y+=velocityY;
    screenX = GameScreen.scrollX-x;
    screenY = GameScreen.scrollY-y;
    age++;
    if(age>100)
      active = false;
  }
  
  public final void deactivate()
  {
    exploding = true;
    
    GameScreen.sprites.drawFrame(23, 0, screenX-16, screenY-20);
  }
  
  //Spawns a new particle
  public final void spawn(int posX, int posY, int direction)
  {
    x=posX;
    y=posY;
    age=0;
    // The angle picks one 3-degree entry of GameMath.circlePoints, scaled by 6/80 with integer
    // division, and the start is moved two steps ahead.
    velocityX = 6*GameMath.circlePoints[direction/3][0]/80;
    velocityY = 6*GameMath.circlePoints[direction/3][1]/80;
    x+=velocityX*2;
    y+=velocityY*2;
    active=true;
  }
}
