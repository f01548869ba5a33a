package net.fenmelia.colorimetria.utils;

import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * Turns AWT images into SWT image data.
 */
public class ImageConverter 
{
  /**
   * Copies the pixels row by row into a 24-bit direct palette image data.
   */
  public static ImageData convertToSWT(BufferedImage in_oImage)
  {
    int width = in_oImage.getWidth();
    int height = in_oImage.getHeight();
    ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
    int[] row = new int[width];
    for (int iY=0; iY<height; iY++)
    {
      in_oImage.getRGB(0, iY, width, 1, row, 0, width);
      for (int iX=0; iX<width; iX++)
      {
        row[iX] = row[iX] & 0xFFFFFF;
      }
      data.setPixels(0, iY, width, row, 0);
    }
    return data;
  }
}
