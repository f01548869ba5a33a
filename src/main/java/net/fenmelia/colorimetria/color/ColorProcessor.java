/*
 * Loads an image, counts how many sampled pixels fall to each palette colour and renders those
 * shares as a block image. Either constructor reads the file into an RGB buffer, sizes the output
 * image and immediately runs calculate_characteristics, which fills m_iColorCount and picks the
 * dominant and average colours. calculate_color_image then spends those counts painting m_oImgOut
 * and save writes it out, so the calls must come in that order and a second rendering starts from
 * spent counts.
 */
package net.fenmelia.colorimetria.color;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.imageio.ImageIO;

public class ColorProcessor 
{
  HashMap<Color, Double> m_iColorCount = new HashMap<Color, Double>();
  Color m_oDominantColor = null;
  Color m_oAvegrageColor = null;
  
  public BufferedImage m_oImgOut;
  String m_sFileName;
  BufferedImage m_oBImage;
  int m_iWidth;
  int m_iHeight;
  File m_oFile;
  
  /**
   * Read only inside calculate_characteristics, which the constructors run; when true, the source
   * is sampled with a stride matched to the output size.
   */
  boolean m_preview = true;
  
  public ColorProcessor(String in_FilePath, int in_width, int in_height, HashSet<ColorInfo> in_colors) throws IOException
  {
    m_oFile = new File(in_FilePath);
    read(m_oFile);
    m_oImgOut = new BufferedImage(in_width, in_height, BufferedImage.TYPE_INT_RGB );

    ColorClassifier oClassifier = new ColorClassifierDistance(in_colors);
    calculate_characteristics(oClassifier);
  }
  
  public ColorProcessor(String in_FilePath, HashSet<ColorInfo> in_colors) throws IOException
  {
    m_oFile = new File(in_FilePath);
    read(m_oFile);
    // The output matches the source size, so the sampling stride stays 1 and every pixel is
    // counted.
    m_oImgOut = new BufferedImage(m_iWidth, m_iHeight, BufferedImage.TYPE_INT_RGB );

    ColorClassifier oClassifier = new ColorClassifierDistance(in_colors);
    calculate_characteristics(oClassifier);
  }
  
	public void set_preview_mode()
	{
	  set_preview_mode(true);
	}
	  
  public void set_preview_mode(boolean in_mode)
  {
    m_preview = in_mode;
  }
  
  protected void read(File in_oFile) throws IOException
  {
    Image oImage = null;
    try 
    {
      // ImageIO.read returns null when no registered reader accepts the file; that case and a
      // printed read error both end in the IOException below.
      oImage = ImageIO.read( in_oFile);
    } catch(IOException e) 
    {
      e.printStackTrace();
    }
    if (oImage == null)
    {
      throw new IOException("no image could be read");
    }
    
    // Only the first read allocates the buffer; drawing onto a new TYPE_INT_RGB image flattens any
    // alpha onto its initial black.
    if (m_oBImage == null)
    {
      m_oBImage = new BufferedImage(oImage.getWidth(null), oImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
    }
    Graphics g = m_oBImage.createGraphics();
    g.drawImage(oImage, 0, 0, null);
    g.dispose();

    m_iWidth = m_oBImage.getWidth(null);
    m_iHeight = m_oBImage.getHeight(null);
  }
  
  protected void calculate_characteristics(ColorClassifier in_oClassifier)
  {
    long iCount = 0;
    long iR = 0;
    long iG = 0;
    long iB = 0;
    
    // Calcula el color dominante y el color medio
    
    ColorCharacteristics oColorCharacteristics = new ColorCharacteristics(in_oClassifier);
  	int x_inc = 1;
	int y_inc = 1;
  	if (m_preview)
  	{
  		// Integer division: a 1000x800 source with a 250x200 output gives a stride of 4 both ways;
  		// an output larger than the source gives 0, which is lifted to 1.
  		x_inc = Math.max(1, new Double(Math.floor(m_iWidth / m_oImgOut.getWidth())).intValue());
        y_inc = Math.max(1, new Double(Math.floor(m_iHeight / m_oImgOut.getHeight())).intValue());
  	}
	for (int iX=0; iX<m_iWidth; iX = iX + x_inc)
    {
      for (int iY=0; iY<m_iHeight; iY = iY + y_inc)
      {
        // La formula seria; 0xRRGGBB
        int iCurrColor = m_oBImage.getRGB(iX, iY);
        Color oCurrColor = new Color(iCurrColor);
        int iCurrentR = oCurrColor.getRed();
        int iCurrentG = oCurrColor.getGreen();
        int iCurrentB = oCurrColor.getBlue();
        
        // ColorCharacteristics wraps the classifier; its result is the key under which this pixel
        // is counted.
        Color oColorMatch = oColorCharacteristics.get_color(iCurrentR, iCurrentG, iCurrentB);
        
        if (m_iColorCount.containsKey(oColorMatch) == false)
        {
          m_iColorCount.put(oColorMatch, (double)0);
        }
        // Counts are doubles because calculate_color_image later subtracts fractional ratios from
        // them.
        m_iColorCount.put(oColorMatch, m_iColorCount.get(oColorMatch) + 1);
        
        iR = iR + iCurrentR;
        iG = iG + iCurrentG;
        iB = iB + iCurrentB;
        iCount++;
      }
    } 
    
    m_oDominantColor = ColorProcessor.get_colors_maximum_index(m_iColorCount);
    // Long division truncates each channel mean before it is matched to a palette colour.
    int iAvgR = new Double(iR / iCount).intValue();
    int iAvgG = new Double(iG / iCount).intValue();
    int iAvgB = new Double(iB / iCount).intValue();
    m_oAvegrageColor = oColorCharacteristics.get_color(iAvgR, iAvgG, iAvgB);
  }
  
  /**
   * Prints an HTML fragment to standard output: the image, a swatch of the dominant colour and
   * every colour's count, the dominant one in bold; after calculate_color_image the counts shown
   * are the spent ones.
   */
  public void debug_info()
  {
    System.out.println("<img src=\"" + m_oFile.getName() + "\" />");
    System.out.println("The ID of the color with max number of ocurrences is " + m_oDominantColor.getRGB());
    System.out.println("<div style=\"border-width:thin; border-style:solid; width:32;height:32;background-color:" + ColorCharacteristics.get_color_hex(m_oDominantColor) + "\">&nbsp;</div>");
    Iterator<Color> it = m_iColorCount.keySet().iterator();
    while(it.hasNext())
    {
      Color oCurrColor = it.next();
      double iCurrCount = m_iColorCount.get(oCurrColor);
      // Identity comparison works here because m_oDominantColor was taken from this map's own
      // keys.
      if (m_oDominantColor == oCurrColor)
      {
        System.out.print( "<b>" + oCurrColor.getRGB() + "=" + iCurrCount + "</b> / " );
      }
      else
      {
        System.out.print(oCurrColor.getRGB() + "=" + iCurrCount + " / " );
      }
    }
    System.out.println("<br /><br />");
  }
  
  /**
   * Returns the key with the largest count; null for an empty map or when no count is above zero,
   * and on ties the first in HashMap order.
   */
  protected static Color get_colors_maximum_index(HashMap<Color, Double> in_iColorCount)
  {
    double iMaxCount = 0;
    Color oMaxColor = null;
    
    Iterator<Color> it = in_iColorCount.keySet().iterator();
    while(it.hasNext())
    {
      Color oCurrColor = it.next();
      double iCurrCount = in_iColorCount.get(oCurrColor);
      if (iCurrCount > iMaxCount)
      {
        iMaxCount = iCurrCount;
        oMaxColor = oCurrColor;
      }
    }
    return oMaxColor;
  }
  
  protected static double get_colors_sum(Collection<Double> in_colors_count)
  {
    double iCount = 0;
    
    Iterator<Double> it = in_colors_count.iterator();
    while(it.hasNext())
    {
      Double currCount = it.next();
      iCount += currCount;
    }
    return iCount;
  }
  
  /**
   * Paints column by column, top to bottom, starting with the colour of largest remaining count;
   * each pixel charges iRatio to its colour, and once that count reaches zero the next largest
   * takes over. Example: 1000 sampled pixels into a 10x10 output give iRatio 10, so a colour
   * counted 300 fills 30 pixels, three full columns.
   */
  public void calculate_color_image()
  {
    double iCount = get_colors_sum(m_iColorCount.values());
    double iRatio = iCount / (m_oImgOut.getWidth() * m_oImgOut.getHeight());
    Color oCurrColor = null;
    for (int iX=0; iX<m_oImgOut.getWidth(); iX++)
    {
      for (int iY=0; iY<m_oImgOut.getHeight(); iY++)
      {
    	  if (oCurrColor == null || m_iColorCount.get(oCurrColor) <= 0)
    	  {
    	      oCurrColor = get_colors_maximum_index(m_iColorCount);
    	  }

    	  m_oImgOut.setRGB(iX, iY, oCurrColor.getRGB());
          m_iColorCount.put(oCurrColor, m_iColorCount.get(oCurrColor) - iRatio);
      }
    }
  }
  
  /**
   * Write errors, and a format with no writer, are only printed, so the caller cannot tell that
   * saving failed.
   */
  public void save(String ext, File in_oFile)
  {
    try 
    {
    	if (!ImageIO.write(m_oImgOut, ext, in_oFile))
    	{
    	  System.out.println("Write error for " + in_oFile.getPath() + ": no writer for " + ext);
    	}
    } 
    catch(IOException e) 
    {
      System.out.println("Write error for " + in_oFile.getPath() + ": " + e.getMessage());
    }
  }
}
