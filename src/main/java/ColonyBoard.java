/*
 * Builds the colony's picture once into a 192x224 off-screen image and then patches single 24x24
 * building cells into it as buildings fall or are rebuilt. It also keeps each building's health,
 * position and tile column. The constructor must fill slots before drawBoard runs, because
 * drawBoard reads the slot positions and the tileTypes array, which it then drops. hitSlot lowers
 * health and calls destroySlot when it reaches zero; destroySlot erases the cell, disables the
 * linked tower and ends the game for the centre slot. Four towers sit on slots 1, 8, 12 and 19,
 * and fireAt sends each shot request to one of them by angle sector.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColonyBoard {
  /**
   * Kept after drawBoard so that drawSlot can repaint rebuilt cells later.
   */
  private Image tileset;
  /**
   * Composed once by drawBoard and blitted whole by render each frame.
   */
  private Image canvas;
  
  // Per slot: health, x, y, tile column in the tileset
  public int[][] slots;
  /**
   * One tile column per slot, 21 entries in the same order as the grid loop. drawBoard sets it to
   * null, so after construction only the copy in slots[][3] remains.
   */
  private byte[] tileTypes = {1, 3, 1, 1, 2, 1, 2, 1, 3, 1, 0, 1, 3, 1, 2, 1, 2, 1, 1, 3, 1};
  
  /**
   * The last constructor argument of each tower is the slot index that destroySlot links to that
   * same tower.
   */
  public HomingMissile[] towers;
  /**
   * Set to 0 by destroySlot and to 1 by activateTower; restoreTowers re-enables only towers at 1.
   */
  public int[] towerLevels;
  /**
   * Losing a tower's slot disables that tower only while this is true.
   */
  public boolean towersFixed = true;
  
  private Graphics canvasGraphics;
  /**
   * This initializer runs before the constructor body and before drawBoard nulls tileTypes, so it
   * starts at 21.
   */
  public int buildingCount = tileTypes.length;
  
  public ColonyBoard() {
    this.towerLevels = new int[4];
    
    this.canvas = Image.createImage(192, 224);
    this.canvasGraphics = this.canvas.getGraphics();
    
    this.slots = new int[tileTypes.length][4];
    int index = 0;
    
    // 5x5 grid without its four corners
    for(int c = 0; c < 5; c++) {
      for(int r = 0; r < 5; r++) {
        // Column-major order, so column 0 holds slots 0-2, columns 1-3 hold 3-7, 8-12 and 13-17,
        // and column 4 holds 18-20. For example, slot 10 is c=2, r=2 at (83, 108), the centre.
        if((c != 0 && c != 4) || (r != 0 && r != 4)) {
          this.slots[index][0] = 130;
          this.slots[index][1] = 35 + 24 * c;
          this.slots[index][2] = 60 + 24 * r;
          this.slots[index][3] = this.tileTypes[index];
          
          index++;
        }
      }
    }
    
    // Slots 1, 8, 12 and 19 carry towers and get extra health; the centre slot 10 gets the most.
    this.slots[1][0] = 250;
    this.slots[8][0] = 250;
    this.slots[12][0] = 250;
    this.slots[19][0] = 250;
    this.slots[10][0] = 350;
    
    this.drawBoard();
    
    this.towers = new HomingMissile[4];
    // Each tower starts at its slot's position, for example slot 8 is c=2, r=0, which gives
    // (35+48, 60) = (83, 60).
    this.towers[0] = new HomingMissile(83, 60, 305, 55, 8);
    this.towers[1] = new HomingMissile(131, 108, 35, 145, 19);
    this.towers[2] = new HomingMissile(83, 156, 125, 235, 12);
    this.towers[3] = new HomingMissile(35, 108, 215, 325, 1);
  }
  
  private void drawBoard() {
    // If the tileset fails to load, the failure is only printed and drawing continues.
    try {
      this.tileset = Image.createImage("/ColonyTileset.png");
    } catch(IOException e) {
      System.out.println("Colony: Tileset konnte nicht geladen werden");
    }

    // Sprite sheet 3 must be loaded before the drawFrameOn calls here and before eraseSlot's
    // getImage(3).
    GameScreen.sprites.loadImage(3);
    
    // 6x7 cells of 32 px cover exactly 192x224. Border cells get a random frame, and inner cells
    // all use frame 4.
    for(int c = 0; c < 6; c++) {
      for(int r = 0; r < 7; r++) {
        if(c == 0 || c == 5 || r == 0 || r == 6) {
          GameScreen.sprites.drawFrameOn(this.canvasGraphics, 3, GameMath.randomInRange(0, 5), c * 32, r * 32);
        } else {
          GameScreen.sprites.drawFrameOn(this.canvasGraphics, 3, 4, c * 32, r * 32);
        }
      }
    }

    this.drawDecorations();

    for(int index = 0; index < this.tileTypes.length; index++) {
      // The clip confines the draw to the cell, and shifting the tileset left by column*24 puts
      // that column inside it. For example, column 2 at x=35 draws from x=-13, so tileset pixels
      // 48-71 fill 35-58.
      this.canvasGraphics.setClip(this.slots[index][1], this.slots[index][2], 24, 24);
      this.canvasGraphics.drawImage(this.tileset, this.slots[index][1] - this.slots[index][3] * 24, this.slots[index][2], 20);
    }
    
    this.canvasGraphics.setClip(0, 0, 160, 160);
    
    // Slot tile columns live on in slots[][3].
    this.tileTypes  = null;
    System.gc();
  }
  
  /**
   * Each pair clips a target rectangle and offsets the tileset so that one region of it lands
   * there. Building tiles are drawn afterwards and so cover any overlap. The final clip restores
   * the whole canvas.
   */
  private void drawDecorations() {
    this.canvasGraphics.setClip(27, 50, 41, 41);
    this.canvasGraphics.drawImage(this.tileset, 27, 26, 20);

    this.canvasGraphics.setClip(68, 45, 30, 15);
    this.canvasGraphics.drawImage(this.tileset, -28, 45, 20);

    this.canvasGraphics.setClip(98, 45, 30, 15);
    this.canvasGraphics.drawImage(this.tileset, 2, 30, 20);

    this.canvasGraphics.setClip(128, 52, 38, 39);
    this.canvasGraphics.drawImage(this.tileset, 87, 28, 20);

    this.canvasGraphics.setClip(155, 91, 17, 30);
    this.canvasGraphics.drawImage(this.tileset, 62, 33, 20);

    this.canvasGraphics.setClip(155, 121, 17, 30);
    this.canvasGraphics.drawImage(this.tileset, 45, 63, 20);

    this.canvasGraphics.setClip(128, 151, 36, 36);
    this.canvasGraphics.drawImage(this.tileset, 88, 88, 20);

    this.canvasGraphics.setClip(68, 180, 30, 14);
    this.canvasGraphics.drawImage(this.tileset, -28, 150, 20);

    this.canvasGraphics.setClip(98, 180, 30, 14);
    this.canvasGraphics.drawImage(this.tileset, 2, 136, 20);

    this.canvasGraphics.setClip(28, 151, 40, 38);
    this.canvasGraphics.drawImage(this.tileset, 28, 86, 20);

    this.canvasGraphics.setClip(21, 91, 14, 60);
    this.canvasGraphics.drawImage(this.tileset, -58, 67, 20);
    
    this.canvasGraphics.setClip(0, 0, 192, 224);
  }
  
  /**
   * Anchor 20 is TOP|LEFT. Towers are drawn after the canvas so that they appear above it.
   */
  public final void render(int x, int y) {
    GameScreen.paintGraphics.drawImage(this.canvas, x, y, 20);
    
    for(int t = 0; t < 4; t++) {
      this.towers[t].draw();
    }
  }
  
  public final void updateTowers() {
    for(int t = 0; t < 4; t++) {
      this.towers[t].update();
    }
  }
  
  public final void fireAt(int angle, int x, int y, boolean engaged) {
    // Each tower covers a 90 degree sector
    angle = GameMath.normalizeAngle(angle + 180 + 40);
    
    // The shift by 220 degrees picks the sector, so angle 0 becomes 220 and goes to tower 2, while
    // angle 100 becomes 320 and goes to tower 3. A request for a disabled tower is dropped.
    if(this.towers[angle / 90].enabled) {
      this.towers[angle / 90].aim(x, y, engaged);
    }
  }
  
  private void destroySlot(int index) {
    // Slot coordinates are board-local, like the tower positions.
    GameScreen.turrets[GameScreen.nextTurret].spawn(this.slots[index][1], this.slots[index][2]);
    this.eraseSlot(index);
    
    if(this.towersFixed) {
      if(index == 1) {
        this.towers[3].enabled = false;
        this.towerLevels[3] = 0;
      } else if(index == 8) {
        this.towers[0].enabled = false;
        this.towerLevels[0] = 0;
      } else if(index == 12) {
        this.towers[2].enabled = false;
        this.towerLevels[2] = 0;
      } else if(index == 19) {
        this.towers[1].enabled = false;
        this.towerLevels[1] = 0;
      }
    } 
    
    // Losing the centre slot ends the game with state 5.
    if(index == 10) {
      GameScreen.gameOver = true;
      GameScreen.nextState = 5;
    }
    
    this.buildingCount--;
  }
  
  /**
   * Slot positions are board-local, so the scroll offset is added before comparing them. The
   * bounds are inclusive, so slot x=35 with scrollX=10 is hit for x from 45 to 69. Only the first
   * standing slot containing the point takes the damage, and the result is true.
   */
  public final boolean hitSlot(int x, int y, int damage) {
    for(int t = 0; t < this.slots.length; t++) {
      if(this.slots[t][0] > 0 && x >= this.slots[t][1] + GameScreen.scrollX && x <= this.slots[t][1] + 24 + GameScreen.scrollX && y >= this.slots[t][2] + GameScreen.scrollY && y <= this.slots[t][2] + 24 + GameScreen.scrollY) {
        this.slots[t][0] -= damage;
        
        if(this.slots[t][0] <= 0) {
          this.destroySlot(t);
        }
        
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Heals every damaged standing slot to 130 and resets the slots of enabled towers to 400. It
   * then rebuilds at most one fallen slot and returns the new building count, or 21 when none has
   * fallen.
   */
  public final int repairBuildings() {
    for(int t = 0; t < 21; t++) {
      if(this.slots[t][0] > 0 && this.slots[t][0] < 130) {
        this.slots[t][0] = 130;
      }
      
      for(int i = 0; i < 4; i++) {
        if(this.towers[i].enabled) {
          this.slots[this.towers[i].slot][0] = 400;
        }
      }
    }
    
    // Slots 4-6, 9-11 and 14-16 are rows 1-3 of columns 1-3, the inner 3x3 block, so these are
    // rebuilt before the outer ring.
    for(int r = 0; r < 3; r++) {
      for(int slot = 4 + r * 5; slot < 7 + r * 5; slot++) {
        if(this.slots[slot][0] <= 0) {
          this.slots[slot][0] = 130;
          this.drawSlot(slot);
          this.buildingCount++;
          return this.buildingCount;
        }
      }
    }
    
    for(int t = 0; t < 21; t++) {
      if(this.slots[t][0] <= 0) {
        this.slots[t][0] = 130;
        this.drawSlot(t);
        this.buildingCount++;
        return this.buildingCount;
      }
    }
    
    return 21;
  }
  
  private final void drawSlot(int index) {
    this.canvasGraphics.setClip(this.slots[index][1], this.slots[index][2], 24, 24);
    this.canvasGraphics.drawImage(this.tileset, this.slots[index][1] - this.slots[index][3] * 24, this.slots[index][2], 20);
  }
  
  /**
   * Paints a fixed region of sprite sheet 3 over the cell, matching the background, while the
   * slot's health is left unchanged.
   */
  public final void eraseSlot(int index) {
    this.canvasGraphics.setClip(this.slots[index][1], this.slots[index][2], 24, 24);
    this.canvasGraphics.drawImage(GameScreen.sprites.getImage(3), this.slots[index][1] - 96, this.slots[index][2], 20);
  }

  /**
   * Returns the lower price exactly when activateTower's first pass would succeed, that is, when
   * some disabled tower still has its slot standing.
   */
  public final int getTowerPrice() {
    for(int t = 0; t < 4; t++) {
      if(!this.towers[t].enabled && this.slots[towers[t].slot][0] > 0) {
        return 4000;
      }
    }

    return 4150;
  }

  public final int countActiveTowers() {
    int activeTowers = 0;
    
    for(int t = 0; t < 4; t++) {
      if(this.towers[t].enabled) {
        activeTowers++;
      }
    }

    return activeTowers;
  }

  /**
   * Prefers a disabled tower whose slot still stands. Otherwise it takes the first disabled tower,
   * redraws its fallen slot and counts it again. It does nothing when all four towers are enabled.
   */
  public final void activateTower() {
    for(int t = 0; t < 4; t++) {
      if(!this.towers[t].enabled && this.slots[towers[t].slot][0] > 0) {
        this.towers[t].enabled = true;
        this.towerLevels[t] = 1;
        this.slots[towers[t].slot][0] = 400;
        return;
      }
    }

    for(int t = 0; t < 4; t++) {
      if(!this.towers[t].enabled) {
        this.towers[t].enabled = true;
        this.towerLevels[t] = 1;
        
        if(this.slots[towers[t].slot][0] <= 0) {
          this.drawSlot(this.towers[t].slot);
          this.buildingCount++;
        }
        
        this.slots[towers[t].slot][0] = 400;
        return;
      }
    }
  }
  
  /**
   * Standing slots other than the tower slots and the centre earn 50 each, so 16 qualify and the
   * total reaches at most 200 + 800 = 1000.
   */
  public final void awardBonus() {
    GameScreen.score += 200;
    
    for(int t = 0; t < 21; t++) {
      if(t != 1 && t != 8 && t != 10 && t != 12 && t != 19 && this.slots[t][0] > 0) {
        GameScreen.score += 50;
      }
    }
  }
  
  /**
   * Towers whose slot fell have level 0 and stay disabled. Fallen slots are erased again on the
   * canvas.
   */
  public final void restoreTowers() {
    for(int t = 0; t < 4; t++) {
      if(this.towerLevels[t] == 1) {
        this.towers[t].enabled = true;
      }
    }
    
    for(int t = 0; t < 21; t++) {
      if(this.slots[t][0] <= 0) {
        this.eraseSlot(t);
      }
    }
  }
}
