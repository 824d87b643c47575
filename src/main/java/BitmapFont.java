/*
 * Draws strings with a proportional bitmap font whose glyphs sit side by side in one image strip
 * loaded at construction. A 256-entry table maps each char code to that glyph's x offset in the
 * strip and its width in pixels, with -1 marking codes that have no glyph. drawText walks the
 * string, clips a window one glyph wide and 12 pixels high at the pen position, and draws the
 * whole strip shifted left so only that glyph shows. It then restores a full-screen clip and
 * advances the pen. drawTextCentered and drawTextRight move the start point using the width
 * measureWidth sums from the same table.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{

  //==========================================================================
  // Members
  //==========================================================================

  private Image image;
  /**
   * Indexed directly by char value, so only codes 0 to 255 can be drawn. Each entry is {x offset
   * in the image, width in pixels}, and the constructor fills every slot, so a lookup below 256
   * never meets a null entry.
   */
  private int[][] glyphs = new int[256][];

  //==========================================================================
  // Methods
  //==========================================================================

  public BitmapFont()
  {
    // Fill in glyph table: x offset in the font image and width, -1 for no glyph.

    glyphs[0]   = new int[]{-1,0};
    glyphs[1]   = new int[]{-1,0};
    glyphs[2]   = new int[]{-1,0};
    glyphs[3]   = new int[]{-1,0};
    glyphs[4]   = new int[]{-1,0};
    glyphs[5]   = new int[]{-1,0};
    glyphs[6]   = new int[]{-1,0};
    glyphs[7]   = new int[]{-1,0};
    glyphs[8]   = new int[]{-1,0};
    glyphs[9]   = new int[]{-1,0};
    glyphs[10]  = new int[]{-1,0};
    glyphs[11]  = new int[]{-1,0};
    glyphs[12]  = new int[]{-1,0};
    glyphs[13]  = new int[]{-1,0};
    glyphs[14]  = new int[]{-1,0};
    glyphs[15]  = new int[]{-1,0};
    glyphs[16]  = new int[]{-1,0};
    glyphs[17]  = new int[]{-1,0};
    glyphs[18]  = new int[]{-1,0};
    glyphs[19]  = new int[]{-1,0};
    glyphs[20]  = new int[]{-1,0};
    glyphs[21]  = new int[]{-1,0};
    glyphs[22]  = new int[]{-1,0};
    glyphs[23]  = new int[]{-1,0};
    glyphs[24]  = new int[]{-1,0};
    glyphs[25]  = new int[]{-1,0};
    glyphs[26]  = new int[]{-1,0};
    glyphs[27]  = new int[]{-1,0};
    glyphs[28]  = new int[]{-1,0};
    glyphs[29]  = new int[]{-1,0};
    glyphs[30]  = new int[]{-1,0};
    glyphs[31]  = new int[]{-1,0};
    // Space has no glyph and width 0 here; both drawText and measureWidth give it a fixed advance
    // instead.
    glyphs[32]  = new int[]{-1,0};
    glyphs[33]  = new int[]{451,2};
    glyphs[34]  = new int[]{453,4};
    glyphs[35]  = new int[]{457,6};
    glyphs[36]  = new int[]{463,6};
    glyphs[37]  = new int[]{469,8};
    glyphs[38]  = new int[]{477,7};
    glyphs[39]  = new int[]{484,2};
    glyphs[40]  = new int[]{486,4};
    glyphs[41]  = new int[]{490,4};
    glyphs[42]  = new int[]{494,6};
    glyphs[43]  = new int[]{500,6};
    glyphs[44]  = new int[]{506,3};
    glyphs[45]  = new int[]{509,5};
    glyphs[46]  = new int[]{514,2};
    glyphs[47]  = new int[]{516,5};
    glyphs[48]  = new int[]{373,7};
    glyphs[49]  = new int[]{380,3};
    glyphs[50]  = new int[]{383,7};
    glyphs[51]  = new int[]{390,7};
    glyphs[52]  = new int[]{397,7};
    glyphs[53]  = new int[]{404,7};
    glyphs[54]  = new int[]{411,7};
    glyphs[55]  = new int[]{418,7};
    glyphs[56]  = new int[]{425,7};
    glyphs[57]  = new int[]{432,7};
    glyphs[58]  = new int[]{521,2};
    glyphs[59]  = new int[]{523,3};
    glyphs[60]  = new int[]{526,4};
    glyphs[61]  = new int[]{530,6};
    glyphs[62]  = new int[]{536,4};
    glyphs[63]  = new int[]{540,7};
    glyphs[64]  = new int[]{547,8};
    glyphs[65]  = new int[]{0,7};
    // Example: 'B' (code 66) starts at column 7 and is 7 pixels wide, so drawText clips to x..x+6
    // and draws the image at x - 7, putting columns 7 to 13 of the strip on screen.
    glyphs[66]  = new int[]{7,7};
    glyphs[67]  = new int[]{14,7};
    glyphs[68]  = new int[]{21,7};
    glyphs[69]  = new int[]{28,7};
    glyphs[70]  = new int[]{35,7};
    glyphs[71]  = new int[]{42,7};
    glyphs[72]  = new int[]{49,7};
    glyphs[73]  = new int[]{56,2};
    glyphs[74]  = new int[]{58,7};
    glyphs[75]  = new int[]{65,7};
    glyphs[76]  = new int[]{72,6};
    glyphs[77]  = new int[]{78,8};
    glyphs[78]  = new int[]{86,7};
    glyphs[79]  = new int[]{93,7};
    glyphs[80]  = new int[]{100,7};
    glyphs[81]  = new int[]{107,7};
    glyphs[82]  = new int[]{114,7};
    glyphs[83]  = new int[]{121,7};
    glyphs[84]  = new int[]{128,6};
    glyphs[85]  = new int[]{134,7};
    glyphs[86]  = new int[]{141,8};
    glyphs[87]  = new int[]{149,10};
    glyphs[88]  = new int[]{159,8};
    glyphs[89]  = new int[]{167,8};
    glyphs[90]  = new int[]{175,8};
    glyphs[91]  = new int[]{555,3};
    glyphs[92]  = new int[]{558,5};
    glyphs[93]  = new int[]{563,3};
    glyphs[94]  = new int[]{-1,0};
    glyphs[95]  = new int[]{566,7};
    glyphs[96]  = new int[]{-1,0};
    glyphs[97]  = new int[]{183,6};
    glyphs[98]  = new int[]{189,6};
    glyphs[99]  = new int[]{195,6};
    glyphs[100] = new int[]{201,6};
    glyphs[101] = new int[]{207,6};
    glyphs[102] = new int[]{213,4};
    glyphs[103] = new int[]{217,6};
    glyphs[104] = new int[]{223,6};
    glyphs[105] = new int[]{229,2};
    glyphs[106] = new int[]{231,3};
    glyphs[107] = new int[]{234,6};
    glyphs[108] = new int[]{240,2};
    glyphs[109] = new int[]{242,10};
    glyphs[110] = new int[]{252,6};
    glyphs[111] = new int[]{258,6};
    glyphs[112] = new int[]{264,6};
    glyphs[113] = new int[]{270,6};
    glyphs[114] = new int[]{276,5};
    glyphs[115] = new int[]{281,5};
    glyphs[116] = new int[]{286,4};
    glyphs[117] = new int[]{290,6};
    glyphs[118] = new int[]{296,6};
    glyphs[119] = new int[]{302,8};
    glyphs[120] = new int[]{310,6};
    glyphs[121] = new int[]{316,6};
    glyphs[122] = new int[]{322,6};
    glyphs[123] = new int[]{573,4};
    glyphs[124] = new int[]{577,2};
    glyphs[125] = new int[]{579,4};
    glyphs[126] = new int[]{-1,0};
    glyphs[127] = new int[]{-1,0};
    glyphs[128] = new int[]{-1,0};
    glyphs[129] = new int[]{-1,0};
    glyphs[130] = new int[]{-1,0};
    glyphs[131] = new int[]{-1,0};
    glyphs[132] = new int[]{-1,0};
    glyphs[133] = new int[]{-1,0};
    glyphs[134] = new int[]{-1,0};
    glyphs[135] = new int[]{-1,0};
    glyphs[136] = new int[]{-1,0};
    glyphs[137] = new int[]{-1,0};
    glyphs[138] = new int[]{-1,0};
    glyphs[139] = new int[]{-1,0};
    glyphs[140] = new int[]{-1,0};
    glyphs[141] = new int[]{-1,0};
    glyphs[142] = new int[]{-1,0};
    glyphs[143] = new int[]{-1,0};
    glyphs[144] = new int[]{-1,0};
    glyphs[145] = new int[]{-1,0};
    glyphs[146] = new int[]{-1,0};
    glyphs[147] = new int[]{-1,0};
    glyphs[148] = new int[]{-1,0};
    glyphs[149] = new int[]{-1,0};
    glyphs[150] = new int[]{-1,0};
    glyphs[151] = new int[]{-1,0};
    glyphs[152] = new int[]{-1,0};
    glyphs[153] = new int[]{-1,0};
    glyphs[154] = new int[]{-1,0};
    glyphs[155] = new int[]{-1,0};
    glyphs[156] = new int[]{-1,0};
    glyphs[157] = new int[]{-1,0};
    glyphs[158] = new int[]{-1,0};
    glyphs[159] = new int[]{-1,0};
    glyphs[160] = new int[]{-1,0};
    glyphs[161] = new int[]{-1,0};
    glyphs[162] = new int[]{-1,0};
    glyphs[163] = new int[]{644,8};
    glyphs[164] = new int[]{-1,0};
    glyphs[165] = new int[]{652,8};
    glyphs[166] = new int[]{-1,0};
    glyphs[167] = new int[]{587,4};
    glyphs[168] = new int[]{-1,0};
    glyphs[169] = new int[]{599,8};
    glyphs[170] = new int[]{607,9};
    glyphs[171] = new int[]{-1,0};
    glyphs[172] = new int[]{-1,0};
    glyphs[173] = new int[]{-1,0};
    glyphs[174] = new int[]{591,8};
    glyphs[175] = new int[]{-1,0};
    glyphs[176] = new int[]{583,4};
    glyphs[177] = new int[]{-1,0};
    glyphs[178] = new int[]{442,5};
    glyphs[179] = new int[]{447,4};
    glyphs[180] = new int[]{-1,0};
    glyphs[181] = new int[]{-1,0};
    glyphs[182] = new int[]{-1,0};
    glyphs[183] = new int[]{638,6};
    glyphs[184] = new int[]{-1,0};
    glyphs[185] = new int[]{439,3};
    glyphs[186] = new int[]{-1,0};
    glyphs[187] = new int[]{-1,0};
    glyphs[188] = new int[]{-1,0};
    glyphs[189] = new int[]{-1,0};
    glyphs[190] = new int[]{-1,0};
    glyphs[191] = new int[]{-1,0};
    glyphs[192] = new int[]{-1,0};
    glyphs[193] = new int[]{-1,0};
    glyphs[194] = new int[]{660,10};
    glyphs[195] = new int[]{632,6};
    glyphs[196] = new int[]{328,7};
    glyphs[197] = new int[]{-1,0};
    glyphs[198] = new int[]{-1,0};
    glyphs[199] = new int[]{-1,0};
    glyphs[200] = new int[]{-1,0};
    glyphs[201] = new int[]{670,6};
    glyphs[202] = new int[]{676,6};
    glyphs[203] = new int[]{682,6};
    glyphs[204] = new int[]{688,6};
    glyphs[205] = new int[]{-1,0};
    glyphs[206] = new int[]{-1,0};
    glyphs[207] = new int[]{-1,0};
    glyphs[208] = new int[]{616,4};
    glyphs[209] = new int[]{-1,0};
    glyphs[210] = new int[]{625,5};
    glyphs[211] = new int[]{-1,0};
    glyphs[212] = new int[]{-1,0};
    glyphs[213] = new int[]{-1,0};
    glyphs[214] = new int[]{335,7};
    glyphs[215] = new int[]{-1,0};
    glyphs[216] = new int[]{-1,0};
    glyphs[217] = new int[]{-1,0};
    glyphs[218] = new int[]{-1,0};
    glyphs[219] = new int[]{-1,0};
    glyphs[220] = new int[]{342,7};
    glyphs[221] = new int[]{-1,0};
    glyphs[222] = new int[]{-1,0};
    glyphs[223] = new int[]{367,6};
    glyphs[224] = new int[]{-1,0};
    glyphs[225] = new int[]{-1,0};
    glyphs[226] = new int[]{-1,0};
    glyphs[227] = new int[]{620,5};
    glyphs[228] = new int[]{349,6};
    glyphs[229] = new int[]{-1,0};
    glyphs[230] = new int[]{-1,0};
    glyphs[231] = new int[]{-1,0};
    glyphs[232] = new int[]{-1,0};
    glyphs[233] = new int[]{-1,0};
    glyphs[234] = new int[]{-1,0};
    glyphs[235] = new int[]{-1,0};
    glyphs[236] = new int[]{-1,0};
    glyphs[237] = new int[]{-1,0};
    glyphs[238] = new int[]{-1,0};
    glyphs[239] = new int[]{-1,0};
    glyphs[240] = new int[]{-1,0};
    glyphs[241] = new int[]{-1,0};
    glyphs[242] = new int[]{-1,0};
    glyphs[243] = new int[]{-1,0};
    glyphs[244] = new int[]{-1,0};
    glyphs[245] = new int[]{-1,0};
    glyphs[246] = new int[]{355,6};
    glyphs[247] = new int[]{-1,0};
    glyphs[248] = new int[]{-1,0};
    glyphs[249] = new int[]{-1,0};
    glyphs[250] = new int[]{630,2};
    glyphs[251] = new int[]{-1,0};
    glyphs[252] = new int[]{361,6};
    glyphs[253] = new int[]{-1,0};
    glyphs[254] = new int[]{-1,0};
    glyphs[255] = new int[]{-1,0};

    // Load font.

    try
    {
      // Every glyph is cut from this single image, loaded once as a resource.
      image = Image.createImage("/Labuno.png");
    }
    catch(IOException e)
    {
      // On a load failure only a message is printed and image stays null; the constructor still
      // completes.
      System.out.println("Schrift konnte nicht geladen werden");
    }
  }

  /**
   * Draws text with its left edge at x. Since x is a parameter copy, advancing it here does not
   * change the caller's value.
   */
  public final void drawText(Graphics g, String text, int x, int y)
  {
    y -= 4;

    for(int i = 0; i < text.length(); i++)
    {
      char c;

      // Space is handled before the table lookup because its entry has width 0; it moves the pen 4
      // pixels and draws nothing.
      if((c = text.charAt(i)) == ' ')
        x += 4;
      else
      {
        // A backslash followed by 'b' is a control sequence. i += 2 plus the loop's own i++ skips
        // three chars, so in "\bX" the backslash, the 'b' and the X are all left undrawn. Any
        // other backslash falls through and is drawn with its own glyph. The lookahead reads i +
        // 1, so a backslash needs another char after it.
        if(c == '\\')
          switch(text.charAt(i + 1))
          {
            case 'b':
              i += 2;
              continue;
          }

        // Chars from 256 up have no table entry and are skipped without moving the pen.
        if(c >= glyphs.length)
          continue;

        int xOffset;
        // Codes marked -1 draw nothing and leave x unchanged.
        if((xOffset = glyphs[c][0]) < 0)
          continue;

        int width = glyphs[c][1];

        // The clip is exactly one glyph wide and one 12-pixel cell high, so drawing the whole
        // strip paints only this glyph.
        g.setClip(x, y, width, 12);
        // Shifting the strip left by xOffset puts the glyph's first column at x. The strip is
        // always drawn from its top row, so the font is a single row of glyphs.
        g.drawImage(image, x - xOffset, y, Graphics.LEFT | Graphics.TOP);
        // Resets the clip to the full screen size from GameScreen, so later drawing is not
        // confined to the last glyph's box; any clip the caller had set is replaced as well.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        // Move x.

        x += width;
      }
    }
  }

  /**
   * Starts half the measured width left of x: a 40-pixel string at x = 100 is drawn from 80 to
   * 119. Integer division rounds odd widths down, so a 41-pixel string also starts at 80.
   */
  public final void drawTextCentered(Graphics g, String text, int x, int y)
  {
    drawText(g, text, x - measureWidth(text) / 2, y);
  }

  /**
   * Ends the text at x: a 40-pixel string at x = 100 starts at 60.
   */
  public final void drawTextRight(Graphics g, String text, int x, int y)
  {
    drawText(g, text, x - measureWidth(text), y);
  }

  /**
   * Sums the advance drawText uses for each char: 4 for a space and the table width otherwise,
   * which is 0 for codes with no glyph. Chars from 256 up add nothing. For "Hi" this gives 7 + 2 =
   * 9.
   */
  public final int measureWidth(String text)
  {
    int width = 0;

    for(int i = 0; i < text.length(); i++)
    {
      char c;

      if(glyphs.length > (c = text.charAt(i)))
      {
          if(c == ' ')
            width += 4;
          else
            width += glyphs[c][1];
      }
    }

    return width;
  }

}
