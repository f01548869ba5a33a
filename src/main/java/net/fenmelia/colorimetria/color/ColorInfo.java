/*
 * Pairs a palette colour with its amplitud, the divisor applied to distances from that colour;
 * equals is not overridden, so each instance counts as distinct.
 */
package net.fenmelia.colorimetria.color;

import java.awt.Color;

public class ColorInfo 
{
  protected Color m_color;
  protected int m_amplitud;

  public ColorInfo(Color in_color, int in_amplitud)
  {
    m_color = in_color;
    m_amplitud = in_amplitud;
  }
  
  public Color get_color()
  {
    return m_color;
  }
  
  public int get_amplitud()
  {
    return m_amplitud;
  }
}
