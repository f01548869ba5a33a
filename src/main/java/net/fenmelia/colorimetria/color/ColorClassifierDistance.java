/*
 * Classifies a pixel by the palette entry at the smallest Euclidean RGB distance, divided by that
 * entry's amplitud, so a larger amplitud claims a wider region of colour space.
 */
package net.fenmelia.colorimetria.color;

import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;

public class ColorClassifierDistance implements ColorClassifier
{
  protected HashSet<ColorInfo> m_oColors;

  protected static int iEqualMargin = 20;
  protected static int iWhiteMargin = 200;
  protected static int iBlackMargin = 50;
  
  public ColorClassifierDistance(HashSet<ColorInfo> in_colors) 
  {
    m_oColors = in_colors;
  }

  public Color get_color(int r, int g, int b) 
  {
    double iClosestDist = Double.MAX_VALUE;
    Color oClosest = null;
    
    Iterator<ColorInfo> oIt = m_oColors.iterator();
    while(oIt.hasNext())
    {
      ColorInfo oColorInfo = oIt.next();
      Color oColor = oColorInfo.get_color();
      int amplitud = oColorInfo.get_amplitud();
      
      int iCurrentR = oColor.getRed();
      int iCurrentG = oColor.getGreen();
      int iCurrentB = oColor.getBlue();
     
      double iDist = Math.sqrt( Math.pow(r - iCurrentR, 2) + Math.pow(g - iCurrentG, 2) + Math.pow(b - iCurrentB, 2));
      // Example: pixel (100,0,0) against red (255,0,0) and black (0,0,0), both amplitud 10, scores
      // 15.5 and 10, so black wins; with red at amplitud 20 it scores 7.75 and wins.
      iDist = iDist/amplitud;
      if (iDist < iClosestDist)
      {
        iClosestDist = iDist;
        oClosest = oColor;
      }
    }

    // Null when the set is empty; on a tie the entry met first in HashSet order is kept, because
    // the test is strict.
    return oClosest;
  }
}
