/**
 * Models one attacking unit that walks toward the screen centre, then shoots, rams or circles it
 * depending on its type. The constructor calls reset(), which places the unit 350 movement ticks
 * back along its approach direction and points it inward. Each frame the caller runs update() for
 * the state machine, hits and rewards, and draw() and drawIndicator() for rendering. Movement is
 * integer-only: computeStepRates() turns a direction vector into tick intervals that move() uses
 * to step one pixel per axis. Much shared game state (score, budget, spinner, board, projectiles)
 * is read and written through GameScreen's static fields.
 */
public final class Enemy {
   /**
    * Phase of the state machine: 1 until reset() finishes, then 2 while approaching, 3 while
    * stationary and firing, and 4 while a type 0 unit rams the centre.
    */
   private int state = 1;
   /**
    * Type 0 rams and starts with 40 health, type 2 starts evading once hit, type 3 evades from the
    * start, and any non-zero type fires bullets.
    */
   private int type;
   public int id;
   public int health = 60;
   public int bulletDamage = 10;
   public int posX;
   public int posY;
   public int screenX;
   public int screenY;
   /**
    * Number of move() calls per update while approaching (state 2); ramming in state 4 uses one
    * call per update.
    */
   private int speed = 3;
   /**
    * Pixels per 100 ticks on each axis, taken from the circle table; move() steps the opposite way
    * to the sign, so posX grows when dirX is negative.
    */
   private int dirX;
   private int dirY;
   /**
    * Ticks between pixel steps on each axis; 101 is never reached by the 1..100 tick counter, so
    * that axis stands still.
    */
   private int stepIntervalX;
   private int stepIntervalY;
   private int tick;
   /**
    * Every skipInterval-th due step is dropped to absorb the remainder of 100 divided by the
    * speed; 0 means no remainder and no skipping.
    */
   private int skipIntervalX;
   private int skipIntervalY;
   private int skipCountX;
   private int skipCountY;
   /**
    * Travel heading in angle units, used to index the circle table; it differs from angle while
    * evading.
    */
   private int direction = 0;
   /**
    * Facing toward the centre; it sets the turret frame and the bullet heading and is compared
    * with the spinner's angle.
    */
   private int angle = 0;
   private int angleToCannon = 0;
   /**
    * Ring of four bullets reused in turn through nextBullet.
    */
   private Particle[] bullets;
   private int nextBullet = 0;
   /**
    * Frames before the first shot; later shots wait 15 frames.
    */
   private int fireCooldown = 25;
   public boolean visible = false;
   /**
    * Cleared the first time the unit comes on screen and never set again, so the edge indicator
    * appears only before first sight.
    */
   private boolean showIndicator = true;
   private int indicatorX;
   private int indicatorY;
   private int arrowX;
   private int arrowY;
   private int indicatorSector;
   public boolean stunned = false;
   /**
    * Counts down from 100 once per update; draw() shows the stun effect while it is above 60,
    * which is the first 40 frames.
    */
   private int stunTimer = 0;
   /**
    * Moves left before steer() picks a new sideways heading.
    */
   private int turnTimer = 0;
   /**
    * Turns made so far; it is never reset, so each unit evades for at most 15 turns.
    */
   private int turnCount = 0;
   /**
    * Side of the sideways turn: +1 for type 3, and for type 2 it is 1 for an even id and -1 for an
    * odd positive id.
    */
   private int turnSign = 0;
   private boolean evading = false;

   public Enemy(int id, int direction, int type) {
      this.id = id;
      this.showIndicator = true;
      this.visible = false;
      this.type = type;
      if(this.type == 0) {
         this.health = 40;
      }

      if(this.type == 3) {
         this.evading = true;
         this.turnSign = 1;
      } else if(this.type == 2) {
         this.turnSign = 1 - 2 * (id % 2);
      }

      this.posX = 90;
      this.posY = 106;
      this.bullets = new Particle[4];

      // Particle type 2 is used for every enemy bullet.
      for(int index = 0; index < this.bullets.length; ++index) {
         this.bullets[index] = new Particle(2);
      }

      // Bullet damage grows by 1 every 5 levels, e.g. level 12 gives 12.
      this.bulletDamage = 10 + GameScreen.level / 5;
      this.direction = direction;
      this.reset();
   }

   public final void reset() {
      this.angle = this.direction;
      // The 158 offset is removed before dividing by 45, splitting the circle into 45-degree
      // sectors; the switch places the indicator for sectors 0 through 7.
      this.indicatorSector = GameMath.normalizeAngle(this.direction - 158) / 45;
      // place the off-screen indicator on the screen edge the enemy approaches from
      switch(this.indicatorSector) {
      case 0:
         this.indicatorX = GameScreen.screenWidth / 2 - 12;
         this.indicatorY = 20;
         this.arrowX = this.indicatorX + 5;
         this.arrowY = this.indicatorY - 15;
         break;
      case 1:
         this.indicatorX = GameScreen.screenWidth - 52;
         this.indicatorY = 28;
         this.arrowX = this.indicatorX + 17;
         this.arrowY = this.indicatorY - 7;
         break;
      case 2:
         this.indicatorY = GameScreen.screenHeight / 2 - 12;
         this.indicatorX = GameScreen.screenWidth - 44;
         this.arrowX = this.indicatorX + 24;
         this.arrowY = this.indicatorY + 5;
         break;
      case 3:
         this.indicatorX = GameScreen.screenWidth - 60;
         this.indicatorY = GameScreen.screenHeight - 64;
         this.arrowX = this.indicatorX + 16;
         this.arrowY = this.indicatorY + 16;
         break;
      case 4:
         this.indicatorX = GameScreen.screenWidth / 2 - 12;
         this.indicatorY = GameScreen.screenHeight - 58;
         this.arrowX = this.indicatorX + 5;
         this.arrowY = this.indicatorY + 24;
         break;
      case 5:
         this.indicatorX = 36;
         this.indicatorY = GameScreen.screenHeight - 64;
         this.arrowX = this.indicatorX - 7;
         this.arrowY = this.indicatorY + 17;
         break;
      case 6:
         this.indicatorY = GameScreen.screenHeight / 2 - 12;
         this.indicatorX = 20;
         this.arrowX = this.indicatorX - 15;
         this.arrowY = this.indicatorY + 5;
         break;
      case 7:
         this.indicatorX = 28;
         this.indicatorY = 28;
         this.arrowX = this.indicatorX - 7;
         this.arrowY = this.indicatorY - 7;
      }

      // walk backwards along the approach direction to find the spawn point
      this.dirX = -GameMath.circlePoints[this.direction / 3][0];
      this.dirY = -GameMath.circlePoints[this.direction / 3][1];
      // computeStepRates() also restarts the tick and skip counters, so the backward walk starts
      // from a clean pattern.
      this.computeStepRates();

      for(int step = 0; step < 350; ++step) {
         this.move();
      }

      // Negating the vector makes the unit retrace the 350 ticks, so it heads back toward its
      // start at (90, 106).
      this.dirX = -this.dirX;
      this.dirY = -this.dirY;
      this.computeStepRates();
      this.screenX = GameScreen.scrollX + this.posX;
      this.screenY = GameScreen.scrollY + this.posY;
      this.state = 2;
   }

   public final void draw() {
      if(this.visible && this.health > 0) {
         if(this.type != 0) {
            // Non-ramming types draw the body in frame 0 plus a turret frame per 10 angle units;
            // type 0 uses body frame 1 with no turret.
            GameScreen.sprites.drawFrame(5, 0, this.screenX, this.screenY);
            GameScreen.sprites.drawFrame(6, this.angle / 10, this.screenX, this.screenY);
         } else {
            GameScreen.sprites.drawFrame(5, 1, this.screenX, this.screenY);
         }
      }

      if(this.stunTimer > 60) {
         GameScreen.sprites.drawFrame(17, this.stunTimer % 4, this.screenX - 3, this.screenY - 3);
      }

      // Bullets are drawn even after death so shots still in flight stay visible.
      for(int index = 0; index < this.bullets.length; ++index) {
         this.bullets[index].draw();
      }

      GameScreen.paintGraphics.setColor(255, 255, 255);
   }

   public final void drawIndicator() {
      if((this.state == 3 || this.type == 0) && !this.visible && this.showIndicator) {
         GameScreen.sprites.draw(11, this.indicatorX, this.indicatorY);
         GameScreen.sprites.drawFrame(12, this.indicatorSector, this.arrowX, this.arrowY);
         if(this.type == 0) {
            GameScreen.sprites.drawFrame(13, 1, this.indicatorX + 5, this.indicatorY + 5);
         } else {
            GameScreen.sprites.drawFrame(13, 0, this.indicatorX + 5, this.indicatorY + 5);
         }
      }

   }

   public final void update() {
      // Screen position is computed once here, so the distance test in state 2 sees the position
      // from before this frame's steps, while its bounds test reads posX and posY as they move.
      this.screenX = GameScreen.scrollX + this.posX;
      this.screenY = GameScreen.scrollY + this.posY;
      boolean bulletsActive;
      int index;
      if(this.health <= 0) {
         // dead: only let the remaining bullets finish their flight
         bulletsActive = false;

         for(index = 0; index < this.bullets.length; ++index) {
            if(this.bullets[index].active) {
               this.bullets[index].update();
               bulletsActive = true;
               if(GameScreen.board.hitSlot(this.bullets[index].screenX, this.bullets[index].screenY, this.bulletDamage)) {
                  this.bullets[index].deactivate();
               }

               // A bullet in the 24x24 box at the screen centre is used up whenever the spinner is
               // active, but it only lowers the spinner timer by 5 while that timer is not
               // negative.
               if(this.bullets[index].screenX >= GameScreen.screenWidth / 2 - 12 && this.bullets[index].screenX <= GameScreen.screenWidth / 2 + 12 && this.bullets[index].screenY >= GameScreen.screenHeight / 2 - 12 && this.bullets[index].screenY <= GameScreen.screenHeight / 2 + 12 && GameScreen.spinner.active) {
                  if(GameScreen.spinner.timer >= 0) {
                     GameScreen.spinner.timer -= 5;
                  }

                  this.bullets[index].deactivate();
               }
            }
         }

         if(!bulletsActive) {
            GameScreen.waveManager.onEnemyKilled(this.id);
         }

         return;
      }

      switch(this.state) {
      case 2:
         // Up to three steps per frame; once in range the condition keeps holding, so the
         // remaining passes only reassign the state and do not move.
         for(index = 0; index < this.speed; ++index) {
            if(!this.stunned) {
               // Arrival needs a distance of 142 or less to the centre and a position within
               // -40..250 horizontally and -40..300 vertically.
               if(GameMath.ceilOddSqrtDist(this.screenX, this.screenY, GameScreen.centreX, GameScreen.centreY) <= 142 && this.posX >= -40 && this.posY >= -40 && this.posX <= 250 && this.posY <= 300) {
                  if(this.type == 0) {
                     this.state = 4;
                  } else {
                     this.state = 3;
                     this.angle = GameMath.findDirection(this.screenX, this.screenY, GameScreen.centreX, GameScreen.centreY);
                  }
               } else {
                  this.move();
               }
            }
         }
         break;
      case 3:
         if(this.fireCooldown <= 0 && !this.stunned) {
            // Since screenX is scrollX + posX, these arguments reduce to -(posX + 12) and -(posY +
            // 12).
            this.bullets[this.nextBullet].spawn(GameScreen.scrollX - this.screenX - 12, GameScreen.scrollY - this.screenY - 12, this.angle);
            this.fireCooldown = 15;
            ++this.nextBullet;
            // Wrapping reuses the oldest slot, so at most four shots are tracked at once.
            if(this.nextBullet >= this.bullets.length) {
               this.nextBullet = 0;
            }
         }

         for(index = 0; index < this.bullets.length; ++index) {
            if(this.bullets[index].active) {
               this.bullets[index].update();
               if(GameScreen.board.hitSlot(this.bullets[index].screenX, this.bullets[index].screenY, this.bulletDamage)) {
                  this.bullets[index].deactivate();
               }

               if(this.bullets[index].screenX >= GameScreen.screenWidth / 2 - 12 && this.bullets[index].screenX <= GameScreen.screenWidth / 2 + 12 && this.bullets[index].screenY >= GameScreen.screenHeight / 2 - 12 && this.bullets[index].screenY <= GameScreen.screenHeight / 2 + 12 && GameScreen.spinner.timer >= 0 && GameScreen.spinner.active) {
                  GameScreen.spinner.timer -= 5;
                  this.bullets[index].deactivate();
               }
            }
         }

         if(this.fireCooldown > 0 && !this.stunned) {
            --this.fireCooldown;
         }

         // While evading, steer() moves the unit sideways, yet angle still points at the centre,
         // so bullets keep aiming there.
         if(this.evading && !this.stunned) {
            this.steer();
         }
         break;
      case 4:
         if(!this.stunned) {
            this.move();
         }

         // The sprite's centre point hits the board with damage 300; destroy() then adds 50 for a
         // type 0 unit, so this -50 leaves the score unchanged overall.
         if(GameScreen.board.hitSlot(this.screenX + 12, this.screenY + 12, 300)) {
            GameScreen.score -= 50;
            this.destroy();
         }

         // Only the inner 14x14 part of the sprite (offsets 5 to 19) must lie inside the 24x24
         // centre box; a hit costs the spinner 100 timer units.
         if(this.screenX + 5 >= GameScreen.screenWidth / 2 - 12 && this.screenX + 19 <= GameScreen.screenWidth / 2 + 12 && this.screenY + 5 >= GameScreen.screenHeight / 2 - 12 && this.screenY + 19 <= GameScreen.screenHeight / 2 + 12 && GameScreen.spinner.timer >= 0 && GameScreen.spinner.active) {
            GameScreen.spinner.timer -= 100;
            GameScreen.score -= 50;
            this.destroy();
         }
      }

      // On-screen box in screen pixels: x from -25 to 180, y from -24 to 200.
      if(this.screenX >= -25 && this.screenX <= 180 && this.screenY >= -24 && this.screenY <= 200) {
         this.visible = true;
         this.showIndicator = false;
         this.angleToCannon = Math.abs(GameMath.normalizeAngle(this.angle - GameScreen.spinner.angle));
         // A difference of 160-200 means the enemy faces roughly opposite the cannon, so it stands
         // in the cannon's line and the cannon fires by itself.
         if(this.angleToCannon > 160 && this.angleToCannon < 200) {
            GameScreen.fireRequested = true;
         }
      } else {
         this.visible = false;
      }

      for(index = 0; index < GameScreen.projectiles.length; ++index) {
         // A player projectile counts as a hit inside the unit's 24x24 sprite box and is used up;
         // each hit removes 10, so type 0 falls in 4 hits and the others in 6.
         if(this.health > 0 && GameScreen.projectiles[index].active && GameScreen.projectiles[index].screenX >= this.screenX && GameScreen.projectiles[index].screenX <= this.screenX + 24 && GameScreen.projectiles[index].screenY >= this.screenY && GameScreen.projectiles[index].screenY <= this.screenY + 24) {
            GameScreen.projectiles[index].deactivate();
            this.health -= 10;
            if(this.type == 2) {
               this.evading = true;
            }

            if(this.health <= 0) {
               // Type 0 pays twice the budget and kill count of other types.
               if(this.type == 0) {
                  GameScreen.budget += 200;
                  GameScreen.killCount += 2;
               } else {
                  GameScreen.budget += 100;
                  ++GameScreen.killCount;
               }

               this.destroy();
            }
         }
      }

      if(GameScreen.board.towersFixed) {
         // The flag tells the board whether the unit has stopped approaching (state 3 or 4).
         if(this.state > 2) {
            GameScreen.board.fireAt(this.angle, this.posX - 2, this.posY - 2, true);
         } else {
            GameScreen.board.fireAt(this.angle, this.posX - 2, this.posY - 2, false);
         }
      }

      // The countdown runs here, after the state logic, so a stun from 100 keeps the unit still
      // for 101 updates and it acts again on the 102nd.
      if(this.stunned) {
         if(this.stunTimer > 0) {
            --this.stunTimer;
            return;
         }

         this.stunned = false;
      }

   }

   public final void move() {
      // The tick runs 1 to 100 and then wraps, so the step pattern repeats every 100 ticks.
      ++this.tick;
      if(this.tick > 100) {
         this.tick = 1;
      }

      // Example with dirX 30: stepIntervalX is 3, so steps fall due on 33 ticks; skipIntervalX is
      // 100 / 10 = 10, and with skipCountX starting at -1 the 11th due step and every 10th after
      // it are dropped, giving about 30 pixels per 100 ticks.
      if(this.tick % this.stepIntervalX == 0) {
         if(this.skipIntervalX > 0) {
            ++this.skipCountX;
         }

         // With skipIntervalX 0 the count stays at -1, so no step is ever dropped.
         if(this.skipCountX >= this.skipIntervalX) {
            this.skipCountX = 0;
         } else if(this.dirX < 0) {
            ++this.posX;
         } else {
            --this.posX;
         }
      }

      if(this.tick % this.stepIntervalY == 0) {
         if(this.skipIntervalY > 0) {
            ++this.skipCountY;
         }

         if(this.skipCountY >= this.skipIntervalY) {
            this.skipCountY = 0;
         } else if(this.dirY < 0) {
            ++this.posY;
         } else {
            --this.posY;
         }
      }

   }

   public final void steer() {
      // After 15 turns evasion stops for good, and the unit only faces the centre; it takes no
      // further steps in state 3.
      if(this.turnCount >= 15) {
         this.evading = false;
         this.angle = GameMath.findDirection(this.screenX, this.screenY, GameScreen.centreX, GameScreen.centreY);
      } else {
         // periodically turn sideways relative to the target
         if(this.turnTimer <= 0) {
            this.angle = GameMath.findDirection(this.screenX, this.screenY, GameScreen.centreX, GameScreen.centreY);
            // The heading is 90 units to one side of the line to the centre, recomputed each turn,
            // so the path curves around the target.
            this.direction = GameMath.normalizeAngle(this.angle + 90 * this.turnSign);
            this.dirX = GameMath.circlePoints[this.direction / 3][0];
            this.dirY = GameMath.circlePoints[this.direction / 3][1];
            this.computeStepRates();
            ++this.turnCount;
            // Each heading lasts five move() calls: the timer goes 5 to 4 in the turning call and
            // reaches 0 after four more.
            this.turnTimer = 5;
         }

         this.move();
         --this.turnTimer;
      }
   }

   public final void computeStepRates() {
      // spread the per-100-tick movement of each axis over the tick counter
      if(this.dirX == 0) {
         this.stepIntervalX = 101;
         this.skipIntervalX = 1;
      } else {
         // Integer division, e.g. dirX -7 gives an interval of 14 and a remainder of 2, so
         // skipIntervalX is 50.
         this.stepIntervalX = 100 / Math.abs(this.dirX);
         if(100 % Math.abs(this.dirX) == 0) {
            this.skipIntervalX = 0;
         } else {
            this.skipIntervalX = 100 / (100 % Math.abs(this.dirX));
         }
      }

      if(this.dirY == 0) {
         this.stepIntervalY = 101;
         this.skipIntervalY = 1;
      } else {
         this.stepIntervalY = 100 / Math.abs(this.dirY);
         if(100 % Math.abs(this.dirY) == 0) {
            this.skipIntervalY = 0;
         } else {
            this.skipIntervalY = 100 / (100 % Math.abs(this.dirY));
         }
      }

      // Restarting the tick and starting the skip counters at -1 makes every new direction begin
      // the same pattern.
      this.tick = 0;
      this.skipCountX = -1;
      this.skipCountY = -1;
   }

   public final void stun() {
      this.stunned = true;
      // Stunning again restarts the full 100-frame countdown.
      this.stunTimer = 100;
   }

   public final void destroy() {
      // Spawns a turret at the unit's position in the slot GameScreen.nextTurret selects.
      GameScreen.turrets[GameScreen.nextTurret].spawn(this.posX, this.posY);
      if(this.type == 0) {
         GameScreen.score += 50;
      } else {
         GameScreen.score += 25;
      }

      GameScreen.refreshScore = true;
      // Zero health sends later update() calls into the dead branch, which reports the kill once
      // no bullets remain.
      this.health = 0;
   }
}
