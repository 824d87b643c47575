/**
 * Runs waveLimit waves, optionally one extra wave of nextWaveCount enemies, plus a kamikaze with id
 * -1 kept outside the enemies array.
 */
public final class WaveSpawner {
  /**
   * Counts regular enemies of the current wave not yet killed; the kamikaze is never counted.
   */
  private int aliveCount = 0;

  /**
   * Replaced for every wave. Each enemy's id is its index, which onEnemyKilled uses to clear the
   * entry.
   */
  private Enemy[] enemies;
  
  private Enemy kamikaze;
  
  /**
   * Matches enemies.length after spawnWave, so the loops use it as their bound.
   */
  private int enemyCount;
  private int nextWaveCount;
  private int waveLimit;

  private boolean hasBonusWave = false;
  private boolean kamikazeEnabled = false;
  private int kamikazeQuota = 0;
  
  private int waveIndex = 0;
  
  /**
   * The int flags count as set only when they equal 1. The kamikaze quota is 1, rising to 2 above
   * level 10 and to 3 above level 15. The first wave is spawned here, so enemies exist
   * immediately.
   */
  public WaveSpawner(int waves, int firstWaveCount, int hasExtra, int nextWaveCount, int hasKamikaze) {
    this.enemyCount = firstWaveCount;
    
    this.nextWaveCount = nextWaveCount;

    if(hasExtra == 1) {
      this.hasBonusWave = true;
    }

    if(hasKamikaze == 1) {
      this.kamikazeEnabled = true;
      this.kamikazeQuota = 1;

      if(GameScreen.level > 10) {
        this.kamikazeQuota++;
      }

      if(GameScreen.level > 15) {
        this.kamikazeQuota++;
      }
      
      
      System.out.println("Kamikaze");
    }
    
    this.waveLimit = waves;
    this.spawnWave();
  }
  
  public final void updateEnemies() {
    for(int e = 0; e < this.enemyCount; e++) {
      if(this.enemies[e] != null) {
        this.enemies[e].update();
      }
    }

    if(this.kamikaze != null) {
      this.kamikaze.update();
    }
  }
  
  public final void drawEnemies() {
    for(int e = 0; e < this.enemyCount; e++) {
      if(this.enemies[e] != null) {
        this.enemies[e].draw();
      }
    }

    if(this.kamikaze != null) {
      this.kamikaze.draw();
    }
  }
  
  public final void drawIndicators() {
    for(int e = 0; e < this.enemyCount; e++) {
      if(this.enemies[e] != null) {
        this.enemies[e].drawIndicator();
      }
    }

    if(this.kamikaze != null) {
      this.kamikaze.drawIndicator();
    }
  }
  
  /**
   * Once waveIndex reaches waveLimit, the extra wave (if enabled) runs first with its own size,
   * and the next call ends the game. With 3 waves, indices 0-2 are normal, 3 is the extra wave,
   * and reaching 4 ends the game.
   */
  public final void spawnWave() {
    if(this.waveIndex >= this.waveLimit) {
      if(!this.hasBonusWave) {
        // Ending leaves the old enemies array in place and awards the board bonus.
        GameScreen.gameOver = true;
        GameScreen.nextState = 3;
        
        GameScreen.board.awardBonus();
        return;
      } else {
        this.enemyCount = this.nextWaveCount;
        this.hasBonusWave = false;
      }
    }
    
    this.enemies = new Enemy[this.enemyCount];
    this.spawnEnemies(this.enemyCount, GameMath.randomInRange(1, 2));
    
    // Set after spawning; onEnemyKilled counts it down.
    this.aliveCount = this.enemyCount;
  }
  
  /**
   * Only counts 2 to 5 place enemies; any other count leaves every entry null. Possibility 1
   * places pairs 15 degrees apart, each with its own speed, while possibility 2 spaces the enemies
   * evenly around the circle with one shared speed. For example, count 3 at angle 99 gives 99, 219
   * and 339.
   */
  public final void spawnEnemies(int count, int possibility) {
    // Angles are snapped to the 3 degree steps of the direction table
    int angle = 3 * (GameMath.randomInRange(0, 359) / 3);

    switch(count) {
      case 2: {
          if(possibility == 1) {
            this.enemies[0] = new Enemy(0, angle, 1 + GameMath.randomInRange(0, 1));
            this.enemies[1] = new Enemy(1, 3 * (GameMath.normalizeAngle(angle + 15) / 3), 1 + GameMath.randomInRange(0, 1));
          } else {
            // The product of the two randoms is 1 only when both give 1, so the speed is 3 then
            // and 1 otherwise.
            int speed = 1 + GameMath.randomInRange(0, 1) * GameMath.randomInRange(0, 1) * 2;
            this.enemies[0] = new Enemy(0, angle, speed);
            this.enemies[1] = new Enemy(1, 3 * (GameMath.normalizeAngle(angle + 180) / 3), speed);
          }
        }
      break;

      case 3: {
          if(possibility == 1) {
            this.enemies[0] = new Enemy(0, angle, 1 + GameMath.randomInRange(0, 1));
            this.enemies[1] = new Enemy(1, 3 * (GameMath.normalizeAngle(angle + 15) / 3), 1 + GameMath.randomInRange(0, 1));
            this.enemies[2] = new Enemy(2, 3 * (GameMath.normalizeAngle(angle + 190) / 3), 1);
          } else {
            int speed = 1 + GameMath.randomInRange(0, 1) * GameMath.randomInRange(0, 1) * 2;
            this.enemies[0] = new Enemy(0, angle, speed);
            this.enemies[1] = new Enemy(1, 3 * (GameMath.normalizeAngle(angle + 120) / 3), speed);
            this.enemies[2] = new Enemy(2, 3 * (GameMath.normalizeAngle(angle + 240) / 3), speed);
          }
        }
      break;

      case 4: {
          if(possibility == 1) {
            this.enemies[0] = new Enemy(0, angle, 1 + GameMath.randomInRange(0, 1));
            this.enemies[1] = new Enemy(1, 3 * (GameMath.normalizeAngle(angle + 15) / 3), 1 + GameMath.randomInRange(0, 1));
            this.enemies[2] = new Enemy(2, 3 * (GameMath.normalizeAngle(angle + 180) / 3), 1 + GameMath.randomInRange(0, 1));
            this.enemies[3] = new Enemy(3, 3 * (GameMath.normalizeAngle(angle + 195) / 3), 1 + GameMath.randomInRange(0, 1));
          } else {
            int speed = 1 + GameMath.randomInRange(0, 1) * GameMath.randomInRange(0, 1) * 2;
            this.enemies[0] = new Enemy(0, angle, speed);
            this.enemies[1] = new Enemy(1, 3 * (GameMath.normalizeAngle(angle + 90) / 3), speed);
            this.enemies[2] = new Enemy(2, 3 * (GameMath.normalizeAngle(angle + 180) / 3), speed);
            this.enemies[3] = new Enemy(3, 3 * (GameMath.normalizeAngle(angle + 270) / 3), speed);
          }
        }
      break;

      case 5: {
          if(possibility == 1) {
            this.enemies[0] = new Enemy(0, angle, 1 + GameMath.randomInRange(0, 1));
            this.enemies[1] = new Enemy(1, 3 * (GameMath.normalizeAngle(angle + 15) / 3), 1 + GameMath.randomInRange(0, 1));
            this.enemies[2] = new Enemy(2, 3 * (GameMath.normalizeAngle(angle + 130) / 3), 1 + GameMath.randomInRange(0, 1));
            this.enemies[3] = new Enemy(3, 3 * (GameMath.normalizeAngle(angle + 145) / 3), 1 + GameMath.randomInRange(0, 1));
            this.enemies[4] = new Enemy(4, 3 * (GameMath.normalizeAngle(angle + 250) / 3), 1);
          } else {
            int speed = 1 + GameMath.randomInRange(0, 1) * GameMath.randomInRange(0, 1) * 2;
            this.enemies[0] = new Enemy(0, angle, speed);
            this.enemies[1] = new Enemy(1, 3 * (GameMath.normalizeAngle(angle + 72) / 3), speed);
            this.enemies[2] = new Enemy(2, 3 * (GameMath.normalizeAngle(angle + 144) / 3), speed);
            this.enemies[3] = new Enemy(3, 3 * (GameMath.normalizeAngle(angle + 216) / 3), speed);
            this.enemies[4] = new Enemy(4, 3 * (GameMath.normalizeAngle(angle + 288) / 3), speed);
          }
        }
      break;
    }
    
    // The scheduled kamikaze comes at wave waveLimit + 1 - kamikazeQuota. With 5 waves and quota
    // 2 that is wave index 4; with quota 1 it is only the extra wave. Random spawns in
    // onEnemyKilled lower the quota and so move this wave.
    if(this.waveIndex == this.waveLimit + 1 - this.kamikazeQuota && this.kamikazeEnabled) {
      // Placed 40 degrees past the wave's base angle.
      this.kamikaze = new Enemy(-1, GameMath.normalizeAngle(angle + 40), 0);
      this.kamikazeEnabled = false;
    }
  }

  public final void onEnemyKilled(int enemyID) {
    // A negative id means the kamikaze.
    if(enemyID < 0) {
      this.kamikaze = null;
    } else {
      // Clears the entry by id, so the id must equal the index assigned in spawnEnemies.
      this.enemies[enemyID] = null;
      this.aliveCount--;

      // While the quota lasts, a kill spawns a kamikaze when random(0, 4) gives 0 and none is
      // present.
      if(this.kamikazeEnabled && GameMath.randomInRange(0, 4) == 0 && this.kamikaze == null) {
        this.kamikaze = new Enemy(-1, GameMath.randomInRange(0, 359), 0);
        this.kamikazeQuota--;

        if(this.kamikazeQuota <= 0) {
          this.kamikazeEnabled = false;
        }
      } 
    }

    // The next wave starts only after every regular enemy and the kamikaze are gone.
    if(this.aliveCount <= 0 && this.kamikaze == null) {
      this.waveIndex++;
      this.spawnWave();
    }
  }
  
  /**
   * Only visible enemies are stunned.
   */
  public final void stunEnemies() {
    for(int e = 0; e < this.enemyCount; e++) {
      if(this.enemies[e] != null && this.enemies[e].visible) {
        this.enemies[e].stun();
      }
    }

    if(this.kamikaze != null && this.kamikaze.visible) {
      this.kamikaze.stun();
    }
  }
  
  public final void destroyEnemies() {
    for(int e = 0; e < this.enemyCount; e++) {
      if(this.enemies[e] != null) {
        this.enemies[e].destroy();
      }
    }

    if(this.kamikaze != null) {
      this.kamikaze.destroy();
    }
  }

  public final Enemy findNearestEnemy(int x, int y) {
    Enemy nearest = null;

    // Takes the first live enemy as the starting candidate, and setting e to the length ends the
    // loop. The kamikaze is never considered.
    for(int e = 0; e < this.enemies.length; e++) {
      if((nearest = this.enemies[e]) != null && nearest.health > 0) {
        e = this.enemies.length;
      }
    }

    if(nearest == null || nearest.health <= 0) {
      return null;
    }

    // A strict less-than keeps the earlier enemy when distances are equal. Index 0 is skipped
    // because, if alive, it is already the starting candidate.
    for(int e = 1; e < this.enemies.length; e++) {
      if(this.enemies[e] != null && this.enemies[e].health > 0 && GameMath.ceilOddSqrtDist(x, y, this.enemies[e].screenX, this.enemies[e].screenY) < GameMath.ceilOddSqrtDist(x, y, nearest.screenX, nearest.screenY)) {
        nearest = this.enemies[e];
      }
    }

    return nearest;
  }
}
