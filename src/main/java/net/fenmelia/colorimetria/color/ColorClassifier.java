/*
 * Contract for mapping one RGB triple to a single palette colour.
 */
package net.fenmelia.colorimetria.color;

import java.awt.Color;

public interface ColorClassifier 
{
  public Color get_color(int r, int g, int b);
}
