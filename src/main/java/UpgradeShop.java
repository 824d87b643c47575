/**
 * Nine upgrades on a 3x3 grid. Row-major index i+3*j matches the levels, maxLevels and prices
 * entries.
 */
public final class UpgradeShop
{
  private int     selected;  //Stores the selected icon
  private int     index;     //For rendering. Index of the item currently being drawn
  private int[]   maxLevels;  //Max level of each upgrade
  public  int[]   levels;     //Current level of each upgrade
  private int[]   prices;     //Price for the next level of each upgrade
  private boolean canBuy;
  private String  label;

  //Initialize with empty upgrades
  public UpgradeShop()
  {
    index = 0;
    canBuy = false;
    if(GameScreen.language==0)
      label = "Feuerrate erhöhen";
    else
      label = "Extended Fire";
    levels    = new int[9];
    for(int i=0;i<9;i++)
      levels[i] = 0;

    maxLevels     = new int[9];
    maxLevels[0]  = 1;                    //Extended Fire Rate
    maxLevels[1]  = 1;                    //Shield Repair
    maxLevels[2]  = 5;                    //EMP
    maxLevels[3]  = 1;                    //+Speed
    maxLevels[4]  = 21;                   // Building Repair
    maxLevels[5]  = 5;                    //Heat Seeker
    maxLevels[6]  = 1;                    //Shield Power Up
    maxLevels[7]  = 4;                    //Weapon Upgrade
    maxLevels[8]  = 5;                    //Air Strike

    prices = new int[9];
    prices[0]  = 2000;
    prices[1]  = 0;
    prices[2]  = 400;
    prices[3]  = 1500;
    prices[4]  = 150;
    prices[5]  = 600;
    prices[6]  = 2500;
    prices[7]  = 4000;
    prices[8]  = 1500;
  }

  //Draws the shop
  public final void render()
  {
    //Draw icons
    index = 0;
    // canBuy is only worked out while rendering, so the buy key uses the state from the last drawn
    // frame.
    canBuy = true;
    for(int j=0;j<3;j++)
      for(int i=0;i<3;i++)
      {
        // Unselected icons use frame 0. The selected icon gets frame 1 only when it cannot be
        // bought, and otherwise is not drawn.
        if(index!=selected)
            GameScreen.sprites.drawFrame(24, 0, GameScreen.screenWidth/2-58+i*39, GameScreen.screenHeight/2-62+j*31);
        else if(prices[selected]>GameScreen.budget||levels[selected]>=maxLevels[selected])
        { 
          //Selected upgrade is not available
          GameScreen.sprites.drawFrame(24, 1, GameScreen.screenWidth/2-58+i*39, GameScreen.screenHeight/2-62+j*31);
          canBuy = false; //Can't buy upgrade: too expensive or max level reached
        }
        index++;
      }
    //Upgrade label
    GameScreen.font.drawText(GameScreen.paintGraphics,
                              label,
                              GameScreen.screenWidth/2-54, 
                              GameScreen.screenHeight/2+34);
    //Price
    if(GameScreen.language==0)
      GameScreen.font.drawText(GameScreen.paintGraphics,
                              "Preis: "+prices[selected],
                              GameScreen.screenWidth/2-54, 
                              GameScreen.screenHeight/2+43);
    else
        GameScreen.font.drawText(GameScreen.paintGraphics,
                              "Price: "+prices[selected],
                              GameScreen.screenWidth/2-54, 
                              GameScreen.screenHeight/2+43);
    //Budget
    GameScreen.font.drawTextRight(GameScreen.paintGraphics,
                              "Budget: "+GameScreen.budget,
                              GameScreen.screenWidth/2+54, 
                              GameScreen.screenHeight/2+53);
  }

  //Checks which weapons and levels were bought
  //Also calculates the adjusted costs
  public final void refresh()
  {
    // Resets the selection and its label and pulls the current levels back from the game state
    // before the shop opens.
    selected = 0;
    onKey(0);
    levels[4] = GameScreen.board.buildingCount;

    levels[2] = GameScreen.abilities.counts[0];
    levels[7] = GameScreen.board.countActiveTowers();
    levels[5] = GameScreen.abilities.counts[1];
    levels[8] = GameScreen.abilities.counts[2];

    if(levels[7]<=3)
       prices[7] = GameScreen.board.getTowerPrice();
    else
      prices[7] = 4000;
    //Player shield
    prices[1] = GameScreen.spinner.initialTime - GameScreen.spinner.timer;  // Repair cost
    // Repair costs one unit per missing shield point. With max 480 and shield 300, it costs 180.
    if(prices[1]>0)
    {
      maxLevels[1] = 1;
      levels[1] = 0;
      // Until the power-up is owned, its price also covers the pending repair. In the example
      // above, 2500+180=2680.
      if(levels[6]==0)                                 // Rep. Shield Pwr
        prices[6] = 2500+prices[1];
      else
        prices[6] = 2500;
    }
    else
    {
      // With maxLevels 0, render treats repair as maxed, so it cannot be bought at full shield.
      maxLevels[1] = 0;
      levels[1] = 0;
    }
  }

  //Handles key inputs
  public final void onKey(int key)
  {
    switch(key)
    {
      case 1:
        if(canBuy==true)
        {
          GameScreen.audio.playSound(7);
          purchase();
        }
        else
          GameScreen.audio.playSound(8);
        break;
      case 4:
        // Up and down move one row with wraparound. For example, index 1 goes to -2+9=7.
        selected=selected-3;
        if(selected<0)
          selected+=9;
        break;
      case 5:
        selected+=3;
        if(selected>=9)
          selected-=9;
        break;
      case 2:
        // Left and right step linearly and wrap between 0 and 8 across rows.
        selected--;
        if(selected<0)
          selected=8;
        break;
      case 3:
        selected++;
        if(selected>=9)
          selected=0;
        break;
    }
    //Change label
    if(GameScreen.language==0)
    {
      switch(selected)
      {
        case 0:
          label = "Feuerrate erhöhen";
          break;
        case 1:
          label = "Geschütz reparieren";
          break;
        case 2:
          label = "EMP";
          break;
        case 3:
          label = "mehr Geschwindigkeit";
          break;
        case 4:
          label = "Gebäude reparieren";
          break;
        case 5:
          label = "Heatseeker";
          break;
        case 6:
          label = "Schutzschild erhöhen";
          break;
        case 7:
          label = "Geschützturm";
          break;
        case 8:
          label = "Aistrike";
          break;
      }
    }
    else
    {
      switch(selected)
      {
        case 0:
          label = "Extended Fire";
          break;
        case 1:
          label = "Restore Shield";
          break;
        case 2:
          label = "EMP";
          break;
        case 3:
          label = "Multi-Speed";
          break;
        case 4:
          label = "Repair Unit";
          break;
        case 5:
          label = "Heatseeker";
          break;
        case 6:
          label = "Shield Power-Up";
          break;
        case 7:
          label = "Defense Unit";
          break;
        case 8:
          label = "Airstrike";
          break;
      }
    }
  }

  //Invoked when an upgrade is bought
  private final void purchase()
  {
    // After the switch, the level is raised and the price shown before the purchase is subtracted.
    // A price changed inside a case is the one for the next level.
    int price = prices[selected];
    switch(selected)
    {
      case 0:
        GameScreen.reloadDelay = 3;
        break;
      case 1:
        GameScreen.spinner.timer = GameScreen.spinner.initialTime;
        prices[6] = 2500;
        break;
      case 2:
        GameScreen.abilities.counts[0]++;//Extras für EMPS
        break;
      case 3:
        GameScreen.spinner.maxSpeed = 14;
        GameScreen.spinner.acceleration = 2;//change speed
        break;
      case 4:
        // The increment below brings the level up to the count repairBuildings() returns.
        levels[4] = GameScreen.board.repairBuildings()-1;
        break;
      case 5:
        GameScreen.abilities.counts[1]++; //Extras für Heat Seeker
        break;
      case 6:
        GameScreen.spinner.initialTime=480;  //player shield wieder auf Max
        GameScreen.spinner.timer=480;
        prices[1] = 0;       //Reapir auf 0
        levels[1] = 0;        //Reapir Levels auf 0
        maxLevels[1] = 0;
        break;
      case 7:// Turm Waffen Upgrades
        GameScreen.board.activateTower();
        // levels[7] is not yet incremented here, so this is the purchase that reaches level 4.
        if(levels[7]==3)
          prices[7]=4000;
        else
          prices[7] = GameScreen.board.getTowerPrice();
        break;
      case 8:
        GameScreen.abilities.counts[2]++; //Extras für Air Strike
        break;
    }
    //Increase current level
    levels[selected]++;
    //Purchase
    GameScreen.budget-=price;
    //Shield is repaired, so repairing costs nothing now
    if(selected==1)
      prices[1] = 0;
  }
}
