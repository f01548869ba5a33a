package net.fenmelia.colorimetria.color;

import java.awt.Color;

/**
 * Answers the palette color of a pixel through the classifier it is built on.
 */
public class ColorCharacteristics 
{
  protected ColorClassifier m_oClassifier;

  public ColorCharacteristics(ColorClassifier in_oClassifier)
  {
    m_oClassifier = in_oClassifier;
  }

  public Color get_color(int r, int g, int b)
  {
    return m_oClassifier.get_color(r, g, b);
  }

  /**
   * CSS notation of a color, for example "#ff8000".
   */
  public static String get_color_hex(Color in_oColor)
  {
    return String.format("#%06x", in_oColor.getRGB() & 0xFFFFFF);
  }
}
