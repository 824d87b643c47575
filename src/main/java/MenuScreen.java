/*
* Stellt das Menue dar
*/

public final class MenuScreen
{
	/**
	 * Selects which branch draw and handleKey take. It is changed through setScreen so that
	 * itemCount, cursor and the help state are reset together with it.
	 */
	private int screen = 1; //1=Menue, 2=Start, 3=Instructions, 4=Options, 5=Highscore, 6=Info
	
	/**
	 * Index of the highlighted entry on the current page. handleKey wraps it within
	 * 0..itemCount-1, and on the start page it steps over entry 1 while hasSavedGame is false.
	 */
	private int cursor = 0; //Auswahl im Menue (0-5)
	/**
	 * Upper bound for cursor wrapping, set by setScreen: 6 for the main menu, 3 for start, 4 for
	 * options, and 0 for pages without a selectable list.
	 */
	private int itemCount = 6; //Anzahl Menuepunkte
	private int baseY = 85; //Y-Pos. Menu
	
	/**
	 * Index of the first help line drawn on the instructions page. It is reset to 0 whenever the
	 * tab changes or the page is entered, so every tab opens at its top.
	 */
	private int scrollOffset = 0;
	/**
	 * Written by draw for the visible help tab and read by handleKey's down clamp. The clamp
	 * therefore uses the limit of the tab most recently drawn.
	 */
	private int maxScroll = 0; //Maximalwert Scroll	
	
	/**
	 * Layout: 0-5 are main-menu entries in the order handleKey maps to screens, 6-7 are the start
	 * entries, 8-10 are option names, 11 is back, and 12-15 are help tab titles read as
	 * 12+helpPage.
	 */
	private String[] menuLabels = new String[16]; //Menueeintraege (dt/engl)
	
	private String[] controlHelp; //Tastatur (dt/engl)
	private String[] missionHelp; //Aufgaben (dt/engl)
	private String[] upgradeHelp; //Upgrades (dt/engl)
	private String[] specialHelp; //Spezialwaffen (dt/engl)
	
	/**
	 * Each count is how many lines draw shows for that help tab. loadStrings sets them per
	 * language, and draw reads indices up to count-1 of the matching array.
	 */
	private int countControlHelp = 12; //Anzahl Eintraege
	private int countMissionHelp = 17; //Anzahl Eintraege
	private int countUpgradeHelp = 11; //Anzahl Eintraege
	private int countSpecialHelp = 12; //Anzahl Eintraege
	
	/**
	 * Help tab 0..3, wrapped by left/right. It picks both the text array and the title label.
	 */
	private int helpPage = 0; //aktuelle Tab in Instructions
	
	/**
	 * Public so the owner can set it. While false, the start page's cursor skips entry 1 and draw
	 * overlays that entry with sprite 26.
	 */
	public boolean hasSavedGame = false; //true, wenn gespeichertes Spiel gefunden
	
	
	//Konstruktor
	public MenuScreen()
	{
		// The four arrays are sized from the initial count values before loadStrings runs.
		// loadStrings only writes indices below these sizes, so the arrays must be allocated first
		// or the first load fails on null arrays.
		controlHelp = new String[countControlHelp];
		missionHelp = new String[countMissionHelp];
		upgradeHelp = new String[countUpgradeHelp];
		specialHelp = new String[countSpecialHelp];
		
		// loadStrings also writes GameScreen.pauseLabels, so that shared array has to exist before
		// a MenuScreen is built.
		loadStrings();
	}
	
	
	//Strings laden (dt/engl)
	public void loadStrings()
	{
		// Language 0 takes the German branch and any other value the English one. The method is
		// called again on every language toggle, overwriting the same arrays in place.
		if(GameScreen.language == 0)
		//deutsch
		{
			// pauseLabels belongs to GameScreen but is filled here, so switching language in the
			// options also relabels the pause menu.
			GameScreen.pauseLabels[0] = "WEITER";
			GameScreen.pauseLabels[1] = "HAUPTMENÜ";
			GameScreen.pauseLabels[2] = "BEENDEN";
		
			menuLabels[0] = "START";
			menuLabels[1] = "ANLEITUNG";
			menuLabels[2] = "OPTIONEN";
			menuLabels[3] = "HIGHSCORE";
			menuLabels[4] = "INFO";
			menuLabels[5] = "BEENDEN";
			menuLabels[6] = "NEUES SPIEL";
			menuLabels[7] = "SPIEL FORTSETZEN";
			menuLabels[8] = "SOUND";
			menuLabels[9] = "MUSIK";
			menuLabels[10] = "SPRACHE";
			menuLabels[11] = "ZURÜCK";
			menuLabels[12] = "STEUERUNG";
			menuLabels[13] = "AUFGABE";
			menuLabels[14] = "UPGRADES";
			menuLabels[15] = "SPEZIALWAFFEN";
			
			// Counts are reassigned on every load because the English branch lowers two of them to
			// 11, and switching back must restore 12.
			countControlHelp = 12;
			countMissionHelp = 17;
			countSpecialHelp = 12;
			countUpgradeHelp = 11;
		
			//Steuerung
			controlHelp[0] = "Links(4)/Rechts(6)";
			controlHelp[1] = "        Geschütz bewegen";
			controlHelp[2] = " ";
			controlHelp[3] = "Hoch(2)/Runter(8)";
			controlHelp[4] = "        Spez.-waffe wechseln";
			controlHelp[5] = " ";
			controlHelp[6] = "Feuer(5)";
			controlHelp[7] = "        Spez.-waffe einsetzen";
			controlHelp[8] = " ";
			controlHelp[9] = "Wenn sich ein Gegner in der";
			controlHelp[10] = "Schusslinie befindet, feuert";
			controlHelp[11] = "das Geschütz automatisch.";
		
			//Aufgabe
			missionHelp[0] = "Schütze Dein Fusermox vor";
			missionHelp[1] = "den Angriffen der Robo-Tanks.";
			missionHelp[2] = "Benutze dazu die automatische";
			missionHelp[3] = "Bordkanone oder eine von drei";
			missionHelp[4] = "Spezialwaffen.";
			missionHelp[5] = " ";
			missionHelp[6] = "Verlust des Fusermox:";
			missionHelp[7] = " - GAME OVER!";
			missionHelp[8] = " ";
			missionHelp[9] = "Score:";
			missionHelp[10] = " - für zerstörte Robo-Tanks";
			missionHelp[11] = " - Bonus bei Game Over";
			missionHelp[12] = "   (Budget/10)";
			missionHelp[13] = " ";
			missionHelp[14] = "Budget:";
			missionHelp[15] = " - für Gebäude und Fusermox";
			missionHelp[16] = " - für zerstörte Robo-Tanks";
			
			//Upgrades
			upgradeHelp[0] = "Nach jedem Level kannst Du";
			upgradeHelp[1] = "Upgrades kaufen, die Dein";
			upgradeHelp[2] = "Geschütz verbessern, Deine";
			upgradeHelp[3] = "Gebäude reparieren oder";
			upgradeHelp[4] = "Dich im Kampf unterstützen.";
			upgradeHelp[5] = "";
			upgradeHelp[6] = "Mit dem Cursor bewegst Du";
			upgradeHelp[7] = "dich durch das Menü, mit";
			upgradeHelp[8] = "Feuer(5) kaufst Du ein Upgrade";
			upgradeHelp[9] = "und mit dem rechten Softkey";
			upgradeHelp[10] = "kommst Du ins nächste Level.";
		
			//Specials
			specialHelp[0] = "EMP";
			specialHelp[1] = "Electro-Magnetic Pulse: Alle";
			specialHelp[2] = "Robo-Tanks werden für kurze";
			specialHelp[3] = "Zeit außer Gefecht gesetzt.";
			specialHelp[4] = " ";
			specialHelp[5] = "Heatseeker";
			specialHelp[6] = "Suchen automatisch nach";
			specialHelp[7] = "einem Ziel und zerstören es.";
			specialHelp[8] = " ";
			specialHelp[9] = "Airstrike";
			specialHelp[10] = "Zerstört alle angreifenden";
			specialHelp[11] = "Robo-Tanks.";
		}
		else
		//englisch
		{
			GameScreen.pauseLabels[0] = "CONTINUE";
			GameScreen.pauseLabels[1] = "MAIN MENU";
			GameScreen.pauseLabels[2] = "QUIT";
			
			menuLabels[0] = "START";
			menuLabels[1] = "INSTRUCTIONS";
			menuLabels[2] = "OPTIONS";
			menuLabels[3] = "HIGHSCORE";
			menuLabels[4] = "INFO";
			menuLabels[5] = "QUIT";
			menuLabels[6] = "NEW GAME";
			menuLabels[7] = "CONTINUE GAME";
			menuLabels[8] = "SOUND";
			menuLabels[9] = "MUSIC";
			menuLabels[10] = "LANGUAGE";
			menuLabels[11] = "BACK";
			menuLabels[12] = "CONTROLS";
			menuLabels[13] = "ASSIGNMENT";
			menuLabels[14] = "UPGRADES";
			menuLabels[15] = "SPECIAL WEAPONS";
			
			// The English control and special lists have 11 lines. Index 11 keeps whatever a
			// previous German load put there, and the lower count keeps draw from showing it.
			countControlHelp = 11;
			countMissionHelp = 17;
			countSpecialHelp = 11;
			countUpgradeHelp = 11;
		
			//Steuerung
			controlHelp[0] = "Left(4)/Right(6)";
			controlHelp[1] = "        move gun";
			controlHelp[2] = " ";
			controlHelp[3] = "Up(2)/Down(8)";
			controlHelp[4] = "        select special weapon";
			controlHelp[5] = " ";
			controlHelp[6] = "Feuer(5)";
			controlHelp[7] = "        fire special weapon";
			controlHelp[8] = " ";
			controlHelp[9] = "If an enemy is in sight your ";
			controlHelp[10] = "gun will fire automatically.";
		
			//Aufgabe
			missionHelp[0] = "Save your Fusermox being";
			missionHelp[1] = "destroyed by the Robo-Tanks.";
			missionHelp[2] = "Use your automatic gun or";
			missionHelp[3] = "one of the three optional";
			missionHelp[4] = "special weapons.";
			missionHelp[5] = " ";
			missionHelp[6] = "Fusermox destroyed:";
			missionHelp[7] = " - GAME OVER!";
			missionHelp[8] = " ";
			missionHelp[9] = "Score:";
			missionHelp[10] = " - for destroyed Robo-Tanks";
			missionHelp[11] = " - Bonus at Game Over";
			missionHelp[12] = "   (Budget/10)";
			missionHelp[13] = " ";
			missionHelp[14] = "Budget:";
			missionHelp[15] = " - for saved units and Fusermox";
			missionHelp[16] = " - for destroyed Robo-Tanks";
			
			//Upgrades
			upgradeHelp[0] = "After a level is completed";
			upgradeHelp[1] = "you can buy upgrades,";
			upgradeHelp[2] = "improve the features of";
			upgradeHelp[3] = "your gun, fix units or buy";
			upgradeHelp[4] = "defense units.";
			upgradeHelp[5] = "";
			upgradeHelp[6] = "Use the cursor to move";
			upgradeHelp[7] = "through the menu. Use Fire(5)";
			upgradeHelp[8] = "to buy. Use the right softkey";
			upgradeHelp[9] = "to leave the menu and proceed";
			upgradeHelp[10] = "to the next level.";
		
			//Specials
			specialHelp[0] = "EMP";
			specialHelp[1] = "Electro-Magnetic Pulse: All";
			specialHelp[2] = "Robo-Tanks will be disabled";
			specialHelp[3] = "for a few seconds.";
			specialHelp[4] = " ";
			specialHelp[5] = "Heatseeker";
			specialHelp[6] = "Will search for a target";
			specialHelp[7] = "and destroy it.";
			specialHelp[8] = " ";
			specialHelp[9] = "Airstrike";
			specialHelp[10] = "Will destroy all Robo-Tanks.";
		}
	}
	
	
	//Rendern
	public void draw()
	{
		// Pages are drawn purely from screen and cursor; nothing is cached between frames.
		switch(screen)
		{
			case 1: //MAIN MENU
				for(int i=0; i<itemCount; i++)
				{
					// The highlighted entry is marked by shifting it 20 px further left. With a
					// width of 176 the selected label starts at x=48 and the others at x=68.
					int plusPos = 20;
					if(i==cursor)
						plusPos = 40;
					
					// Entry i sits at baseY+15*i, so with baseY 85 the six rows fall at 85, 100,
					// 115, 130, 145 and 160.
					GameScreen.font.drawText(GameScreen.paintGraphics, menuLabels[i], GameScreen.screenWidth/2-plusPos, baseY+i*15);
				}				
			break;
			
			case 2: //START
				
				//Menuetexte
				if(cursor==0)
				{
					GameScreen.font.drawText(GameScreen.paintGraphics, menuLabels[6], GameScreen.screenWidth/2-40, baseY+15);
					GameScreen.font.drawText(GameScreen.paintGraphics, menuLabels[7], GameScreen.screenWidth/2-20, baseY+30);
					GameScreen.font.drawText(GameScreen.paintGraphics, menuLabels[11], GameScreen.screenWidth/2-20, baseY+60);
				}
				else if(cursor==1)
				{
					GameScreen.font.drawText(GameScreen.paintGraphics, menuLabels[6], GameScreen.screenWidth/2-20, baseY+15);
					GameScreen.font.drawText(GameScreen.paintGraphics, menuLabels[7], GameScreen.screenWidth/2-40, baseY+30);
					GameScreen.font.drawText(GameScreen.paintGraphics, menuLabels[11], GameScreen.screenWidth/2-20, baseY+60);
				}
				else
				{
					GameScreen.font.drawText(GameScreen.paintGraphics, menuLabels[6], GameScreen.screenWidth/2-20, baseY+15);
					GameScreen.font.drawText(GameScreen.paintGraphics, menuLabels[7], GameScreen.screenWidth/2-20, baseY+30);
					GameScreen.font.drawText(GameScreen.paintGraphics, menuLabels[11], GameScreen.screenWidth/2-40, baseY+60);
				}					
				
				//"grey out" Fortsetzen falls kein Savegame
				if(!hasSavedGame)
				{
					// The overlay is drawn at the centre and at a second x that is 120 for
					// language 0 and 100 otherwise, both one pixel below the continue row.
					GameScreen.sprites.draw(26, GameScreen.screenWidth/2-15, baseY+31);
					if(GameScreen.language==0)
						GameScreen.sprites.draw(26, 5+115, baseY+31);
					else
						GameScreen.sprites.draw(26, 5+95, baseY+31);
				}
			break;
			
			case 3: //INSTRUCTIONS
				// The title is menuLabels[12+helpPage] framed by two font glyphs. The strings are
				// passed to the font as they are.
				GameScreen.font.drawTextCentered(GameScreen.paintGraphics,
					"Ì  "+menuLabels[12+helpPage]+"  Ê", GameScreen.screenWidth/2-5,
					baseY-10);
				// Two more font glyphs are right-aligned at the screen edge, at the top (baseY+10)
				// and bottom (baseY+80) of the text area.
				GameScreen.font.drawTextRight(GameScreen.paintGraphics, "É",
					GameScreen.screenWidth-3, baseY+10);
				GameScreen.font.drawTextRight(GameScreen.paintGraphics, "Ë",
					GameScreen.screenWidth-3, baseY+80);
				
				switch(helpPage)
				{
					case 0:
						// maxScroll is the tab's line count minus the 7 visible lines: 12-7=5
						// here, 17-7=10 for the mission tab, 11-7=4 for upgrades and 12-7=5 for
						// specials. The last offset therefore shows exactly the final 7 lines.
						maxScroll = 5;
						for(int i=scrollOffset; i<countControlHelp; i++)
						{
							//pro Seite nur 7 Zeilen
							int Y = baseY+10+i*12-scrollOffset*12;
							if(Y-baseY>90)
								break;
							
							GameScreen.font.drawText(GameScreen.paintGraphics, controlHelp[i], 5, Y);
						}
					break;
					case 1:
						maxScroll = 10;
						for(int i=scrollOffset; i<countMissionHelp; i++)
						{
							//pro Seite nur 7 Zeilen
							int Y = baseY+10+i*12-scrollOffset*12;
							if(Y-baseY>90)
								break;
							
							GameScreen.font.drawText(GameScreen.paintGraphics, missionHelp[i], 5, Y);
						}
					break;
					case 2:
						maxScroll = 4;
						for(int i=scrollOffset; i<countUpgradeHelp; i++)
						{
							//pro Seite nur 7 Zeilen
							int Y = baseY+10+i*12-scrollOffset*12;
							if(Y-baseY>90)
								break;
							
							GameScreen.font.drawText(GameScreen.paintGraphics, upgradeHelp[i], 5, Y);
						}
					break;				
					case 3:
						maxScroll = 5;
						for(int i=scrollOffset; i<countSpecialHelp; i++)
						{
							//pro Seite nur 7 Zeilen
							int Y = baseY+10+i*12-scrollOffset*12;
							if(Y-baseY>90)
								break;
							
							GameScreen.font.drawText(GameScreen.paintGraphics, specialHelp[i], 5, Y);
						}
					break;
				}		
			break;
			
			case 4: //OPTIONEN
			
				// Only the row under the cursor gets a 20 px shift. Its label's right edge moves
				// from centre-20 to centre and its value from centre+30 to centre+10, pulling that
				// pair together as the highlight.
				int lang = 0; int mus = 0; int snd = 0;
				if(cursor==0)
				{ //SOUND
					GameScreen.font.drawTextRight(GameScreen.paintGraphics, menuLabels[8],
						GameScreen.screenWidth/2, baseY+10);
					GameScreen.font.drawTextRight(GameScreen.paintGraphics, menuLabels[9],
						GameScreen.screenWidth/2-20, baseY+25);
					GameScreen.font.drawTextRight(GameScreen.paintGraphics, menuLabels[10],
						GameScreen.screenWidth/2-20, baseY+40);
					GameScreen.font.drawTextCentered(GameScreen.paintGraphics, menuLabels[11],
						GameScreen.screenWidth/2, baseY+70);
					snd = 20;
				}
				else if(cursor==1)
				{ //MUSIK
					GameScreen.font.drawTextRight(GameScreen.paintGraphics, menuLabels[8],
						GameScreen.screenWidth/2-20, baseY+10);
					GameScreen.font.drawTextRight(GameScreen.paintGraphics, menuLabels[9],
						GameScreen.screenWidth/2, baseY+25);
					GameScreen.font.drawTextRight(GameScreen.paintGraphics, menuLabels[10],
						GameScreen.screenWidth/2-20, baseY+40);
					GameScreen.font.drawTextCentered(GameScreen.paintGraphics, menuLabels[11],
						GameScreen.screenWidth/2, baseY+70);
					mus = 20;
				}
				else if(cursor==2)
				{ //SPRACHE
					GameScreen.font.drawTextRight(GameScreen.paintGraphics, menuLabels[8],
						GameScreen.screenWidth/2-20, baseY+10);
					GameScreen.font.drawTextRight(GameScreen.paintGraphics, menuLabels[9],
						GameScreen.screenWidth/2-20, baseY+25);
					GameScreen.font.drawTextRight(GameScreen.paintGraphics, menuLabels[10],
						GameScreen.screenWidth/2, baseY+40);
					GameScreen.font.drawTextCentered(GameScreen.paintGraphics, menuLabels[11],
						GameScreen.screenWidth/2, baseY+70);
					lang = 20;
				}
				else
				{ //BACK
					GameScreen.font.drawTextRight(GameScreen.paintGraphics, menuLabels[8],
						GameScreen.screenWidth/2-20, baseY+10);
					GameScreen.font.drawTextRight(GameScreen.paintGraphics, menuLabels[9],
						GameScreen.screenWidth/2-20, baseY+25);
					GameScreen.font.drawTextRight(GameScreen.paintGraphics, menuLabels[10],
						GameScreen.screenWidth/2-20, baseY+40);
					// Back is highlighted by moving it up from baseY+70 to baseY+60 instead of
					// sideways.
					GameScreen.font.drawTextCentered(GameScreen.paintGraphics, menuLabels[11],
						GameScreen.screenWidth/2, baseY+60);
				}
				
				// Values are read live from GameScreen.audio.soundEnabled and GameScreen.musicOn
				// on each draw, so a toggle shows on the next frame.
				if(GameScreen.language==0)
				{
					//Sprache
					GameScreen.font.drawText(GameScreen.paintGraphics, "DEUTSCH",
						GameScreen.screenWidth/2+30-lang, baseY+40);
					
					//Sound
					if(GameScreen.audio.soundEnabled)
						GameScreen.font.drawText(GameScreen.paintGraphics, "AN",
							GameScreen.screenWidth/2+30-snd, baseY+10);
					else
						GameScreen.font.drawText(GameScreen.paintGraphics, "AUS",
							GameScreen.screenWidth/2+30-snd, baseY+10);
					
					//Musik
					if(GameScreen.musicOn)
						GameScreen.font.drawText(GameScreen.paintGraphics, "AN",
							GameScreen.screenWidth/2+30-mus, baseY+25);
					else
						GameScreen.font.drawText(GameScreen.paintGraphics, "AUS",
							GameScreen.screenWidth/2+30-mus, baseY+25);
				}
				else
				{
					//Language
					GameScreen.font.drawText(GameScreen.paintGraphics, "ENGLISH",
						GameScreen.screenWidth/2+30-lang, baseY+40);
					
					//Sound
					if(GameScreen.audio.soundEnabled)
						GameScreen.font.drawText(GameScreen.paintGraphics, "ON",
							GameScreen.screenWidth/2+30-snd, baseY+10);
					else
						GameScreen.font.drawText(GameScreen.paintGraphics, "OFF",
							GameScreen.screenWidth/2+30-snd, baseY+10);
					
					//Music
					if(GameScreen.musicOn)
						GameScreen.font.drawText(GameScreen.paintGraphics, "ON",
							GameScreen.screenWidth/2+30-mus, baseY+25);
					else
						GameScreen.font.drawText(GameScreen.paintGraphics, "OFF",
							GameScreen.screenWidth/2+30-mus, baseY+25);
				}
										
			break;
			
			case 5: //HIGHSCORE
				GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "HIGHSCORE",
					GameScreen.screenWidth/2, 80);
				
				// A score of 0 marks an empty slot. Each nested check draws a slot only when every
				// slot above it is positive, so the first 0 ends the list.
				if(GameScreen.highscoreValues[0] > 0)
				{
					// Rank numbers 1 to 5 are drawn whenever the top slot holds a score, even if
					// lower slots are empty.
					for(int i=1; i<=5; i++)
					{
						GameScreen.font.drawText(GameScreen.paintGraphics, i+".",
							20, baseY+i*15);
					}
					GameScreen.font.drawText(GameScreen.paintGraphics, GameScreen.highscoreValues[0]+"", 35, baseY+15);
					GameScreen.font.drawTextRight(GameScreen.paintGraphics, GameScreen.highscoreDates[0],
						GameScreen.screenWidth-20, baseY+15);
					
					if(GameScreen.highscoreValues[1] > 0)
					{
						GameScreen.font.drawText(GameScreen.paintGraphics, GameScreen.highscoreValues[1]+"", 35, baseY+30);
						GameScreen.font.drawTextRight(GameScreen.paintGraphics, GameScreen.highscoreDates[1],
							GameScreen.screenWidth-20, baseY+30);
						
						if(GameScreen.highscoreValues[2] > 0)
						{
							GameScreen.font.drawText(GameScreen.paintGraphics, GameScreen.highscoreValues[2]+"", 35, baseY+45);
							GameScreen.font.drawTextRight(GameScreen.paintGraphics, GameScreen.highscoreDates[2],
								GameScreen.screenWidth-20, baseY+45);
						
							if(GameScreen.highscoreValues[3] > 0)
							{
								GameScreen.font.drawText(GameScreen.paintGraphics, GameScreen.highscoreValues[3]+"", 35, baseY+60);
								GameScreen.font.drawTextRight(GameScreen.paintGraphics, GameScreen.highscoreDates[3],
									GameScreen.screenWidth-20, baseY+60);
						
								if(GameScreen.highscoreValues[4] > 0)
								{
									GameScreen.font.drawText(GameScreen.paintGraphics, GameScreen.highscoreValues[4]+"", 35, baseY+75);
									GameScreen.font.drawTextRight(GameScreen.paintGraphics, GameScreen.highscoreDates[4],
										GameScreen.screenWidth-20, baseY+75);
								}
							}
						}
					}
				}
				else
				{
					// Only languages 0 and 1 have a message; any other value leaves the body
					// blank.
					switch(GameScreen.language)
					{
						case 0:
							GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "KEINE EINTRÄGE",
								GameScreen.screenWidth/2, baseY+40);
						break;
						case 1:
							GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "NO ENTRIES",
								GameScreen.screenWidth/2, baseY+40);
						break;
					}
				}				
			break;
			
			case 6: //INFO
				// Unlike the other pages, this text is positioned with fixed y values instead of
				// offsets from baseY.
				GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "INFO",
					GameScreen.screenWidth/2, 80);
				
				GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "Copyright ©2005",
					GameScreen.screenWidth/2, 105);
				GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "Pixelwerk",
					GameScreen.screenWidth/2, 118);
				
				if(GameScreen.language==0)
					GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "Infos und Support",
						GameScreen.screenWidth/2, 140);
				else
					GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "Infos and Support",
						GameScreen.screenWidth/2, 140);
				
				GameScreen.font.drawTextCentered(GameScreen.paintGraphics, "www.game-info.example",
					GameScreen.screenWidth/2, 153);
			break;
		}
	}
	
	
	//Tastendruck
	public void handleKey(int type)
	{
		// The type codes come from the caller: 4 up, 5 down, 2 left, 3 right, 1 select and 7 back.
		// Any other code is ignored.
		switch(type)
		{
			case 4: //Cursor hoch
				if(screen==3)
				//Seite hochscrollen
				{
					// On the instructions page, up and down scroll the text instead of moving the
					// cursor, clamped to 0..maxScroll.
					scrollOffset--;
					if(scrollOffset<0)
						scrollOffset = 0;
				}
				else
				{
					cursor--;
					// Without a save, moving up from back (2) lands on 1 and is pushed on to 0, so
					// continue can never be highlighted.
					if(screen==2 && cursor==1 && !hasSavedGame)
						cursor = 0;
					// Moving up from the first entry wraps to the last, e.g. from 0 to 5 on the
					// main menu.
					if(cursor<0)
						cursor = itemCount-1;
				}
			break;
			
			case 5: //Cursor runter
				if(screen==3)
				//Seite runterscrollen
				{
					scrollOffset++;
					if(scrollOffset>maxScroll)
						scrollOffset = maxScroll;
				}
				else
				{
					cursor++;
					// Without a save, moving down from new game (0) lands on 1 and is pushed on to
					// 2.
					if(screen==2 && cursor==1 && !hasSavedGame)
						cursor = 2;
					// Moving down past the last entry wraps to 0.
					if(cursor>=itemCount)
						cursor = 0;
				}
			break;
			
			case 2: //links
				if(screen==3)
				//Tab zurück
				{
					// The tab wraps from 0 to 3. The scroll offset is reset so the new tab opens
					// at its first line.
					helpPage--;
					if(helpPage<0)
						helpPage = 3;
					scrollOffset = 0;
				}
				// In the options, left and right do the same thing as select on the current row.
				// With only two languages, the increment-and-wrap acts as a toggle in either
				// direction.
				if(screen==4)
				//Optionen einstellen
				{
					if(cursor==0) //Sound aus/an
						GameScreen.audio.soundEnabled = !GameScreen.audio.soundEnabled;
					else if(cursor==1) //Musik aus/an
					{
						GameScreen.musicOn = !GameScreen.musicOn;
						// playMusic() stops the music itself when musicOn is now false, so
						// one call covers both directions.
						GameScreen.audio.playMusic();
					}
					else if(cursor==2) //Sprache
					{
						// Language cycles 0 → 1 → 0. loadStrings is called at once so menu, help
						// and pause labels all switch before the next draw.
						GameScreen.language++;
						if(GameScreen.language>1)
							GameScreen.language = 0;
						loadStrings(); //Strings neu laden
					}
				}
			break;
			
			case 3: //rechts
				if(screen==3)
				//Tab vor
				{
					helpPage++;
					// The tab wraps from 3 back to 0, mirroring the left key.
					if(helpPage>=4)
						helpPage = 0;
					scrollOffset = 0;
				}
				if(screen==4)
				//Optionen einstellen
				{
					if(cursor==0) //Sound aus/an
						GameScreen.audio.soundEnabled = !GameScreen.audio.soundEnabled;
					else if(cursor==1) //Musik aus/an
					{
						GameScreen.musicOn = !GameScreen.musicOn;
						GameScreen.audio.playMusic();
					}
					else if(cursor==2) //Sprache
					{
						GameScreen.language++;
						if(GameScreen.language>1)
							GameScreen.language = 0;
						loadStrings(); //Strings neu laden
					}
				}
			break;
			
			case 1: //Auswahl
				if(screen==1)
				//Menue - aktuellen Menuepunkt auswählen
				{
					// Cursor 5 quits. Entries 0..4 map to screens 2..6 through 2+cursor, e.g.
					// instructions (1) opens screen 3 and highscore (3) opens screen 5.
					if(cursor==5)
						GameScreen.midlet.exit();
					else
						setScreen(2+cursor);
				}
				else if(screen==2)
				//Start - aktuellen Menuepunkt auswählen
				{
					// NEW GAME and CONTINUE both set GameScreen state 5. Only the hasContinue
					// flag tells them apart.
					if(cursor==0) //Neues Spiel
						GameScreen.state = 5;
					else if(cursor==1) //Spiel fortsetzen
					{
						// The flag is set before the state change, so whatever runs state 5 can
						// already read it.
						GameScreen.hasContinue = true;
						GameScreen.state = 5;
					}
					else if(cursor==2) //Zurück
						setScreen(1);
				}
				else if(screen==3 || screen==5 || screen==6)
				//von Unterseiten zurück zum Hauptmenue
				{
					// These pages have no items, so any select returns to the main menu.
					setScreen(1);
				}
				else if(screen==4)
				//Optionen einstellen
				{
					switch(cursor)
					{
						case 0: //Sound aus/an
							GameScreen.audio.soundEnabled = !GameScreen.audio.soundEnabled;
						break;
						case 1: //Musik aus/an
							GameScreen.musicOn = !GameScreen.musicOn;
							GameScreen.audio.playMusic();
						break;
						case 2: //Sprache
							GameScreen.language++;
							if(GameScreen.language>1)
								GameScreen.language = 0;
							loadStrings(); //Strings neu laden
						break;
						case 3: //Zurück
							// GameScreen.saveRequested is raised only when the options page is
							// left with select on back, then the main menu is shown.
							GameScreen.saveRequested = true;
							setScreen(1);
						break;
					}
				}
				
				// Select always plays the click sound, after whichever branch ran. playSound skips
				// it when sound is off, another sound is busy, or music is playing.
				GameScreen.audio.playSound(0);
			break;
			
			case 7: //Zurück
				// On the main menu, back only moves the cursor to the quit entry; a following
				// select exits.
				if(screen == 1)
				//Menue - zu Quit gehen
				{
					//in Quit gehen
					cursor = 5;
				}
				else //Ansonsten Zurück
				{
					// From any other page, back goes to the main menu, whose setScreen resets the
					// cursor to 0.
					setScreen(1);
				}
			break;
		}
	}
	
	
	//neuen Bildschirm anzeigen (alter wird überschrieben)
	public void setScreen(int scr)
	{
		// Each case sets itemCount and resets the navigation state that page uses. Highscore and
		// info leave the cursor untouched because they never read it.
		switch(scr)
		{
			case 1: //MAIN MENU
				itemCount = 6;
				cursor = 0;
			break;
			
			case 2: //START
				itemCount = 3;
				cursor = 0;
			break;
			
			case 3: //INSTRUCTIONS
				itemCount = 0;
				// The instructions page always opens on the first tab at its top line.
				helpPage = 0;
				scrollOffset = 0;
			break;
			
			case 4: //OPTIONEN
				itemCount = 4;
				cursor = 0;
			break;
			
			case 5: //HIGHSCORE
				itemCount = 0;
			break;
			
			case 6: //INFO
				itemCount = 0;
			break;
		}
		
		// screen is assigned after the switch, so an unknown value still becomes the current
		// screen with itemCount unchanged.
		screen = scr;
	}
}
