/*
 * Checks the colour rules without a window: how amplitude weights a palette colour in the distance
 * classifier, how the processor recolours an image and picks its dominant colour, and that
 * debug_info prints that colour as a CSS swatch. Test images are written to a temporary folder by
 * write_image, which WindowTest also uses.
 */
package net.fenmelia.colorimetria.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ColorRulesTest
{
	/**
	 * Exact palette colours, so the tests can compare output pixels and classifier results with
	 * equals and getRGB.
	 */
	static final Color BLUE = new Color(0, 96, 160);
	static final Color YELLOW = new Color(230, 200, 20);

	/**
	 * Each test gets a fresh folder, which JUnit deletes after the test.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Writes an image whose columns left of in_split are in_left and the rest in_right.
	 */
	public static File write_image(File in_file, int in_width, int in_height, int in_split, Color in_left, Color in_right) throws IOException
	{
		// PNG is lossless and TYPE_INT_RGB has no alpha, so reading the file back gives these
		// exact RGB values.
		BufferedImage image = new BufferedImage(in_width, in_height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < in_width; x++)
		{
			for (int y = 0; y < in_height; y++)
			{
				image.setRGB(x, y, (x < in_split ? in_left : in_right).getRGB());
			}
		}
		ImageIO.write(image, "png", in_file);
		return in_file;
	}

	static HashSet<ColorInfo> palette(int in_blue_amplitud, int in_yellow_amplitud)
	{
		// A set, so the palette has no order; the tests only rely on which colour wins.
		HashSet<ColorInfo> colors = new HashSet<ColorInfo>();
		colors.add(new ColorInfo(BLUE, in_blue_amplitud));
		colors.add(new ColorInfo(YELLOW, in_yellow_amplitud));
		return colors;
	}

	@Test
	public void a_larger_amplitude_widens_its_colour()
	{
		// Distance 133 to blue and 156 to yellow: halving yellow's score lets it win.
		assertEquals(BLUE, new ColorClassifierDistance(palette(10, 10)).get_color(100, 150, 90));
		assertEquals(YELLOW, new ColorClassifierDistance(palette(10, 20)).get_color(100, 150, 90));
	}

	@Test
	public void the_output_holds_the_palette_colours_in_proportion() throws IOException
	{
		// 10 by 10 split at column 7 gives 70 bluish pixels and 30 yellowish ones, so the counts
		// below expect 70 and 30, and blue as the dominant colour.
		File file = write_image(m_folder.newFile("in.png"), 10, 10, 7, new Color(20, 90, 150), new Color(240, 210, 0));
		ColorProcessor processor = new ColorProcessor(file.getPath(), palette(10, 10));
		assertEquals(BLUE, processor.m_oDominantColor);

		processor.calculate_color_image();
		int blue = 0;
		int yellow = 0;
		for (int x = 0; x < 10; x++)
		{
			for (int y = 0; y < 10; y++)
			{
				int rgb = processor.m_oImgOut.getRGB(x, y);
				blue += rgb == BLUE.getRGB() ? 1 : 0;
				yellow += rgb == YELLOW.getRGB() ? 1 : 0;
			}
		}
		assertEquals(70, blue);
		assertEquals(30, yellow);
	}

	@Test
	public void debug_info_prints_the_dominant_colour_as_a_hex_swatch() throws IOException
	{
		// Split at column 3 of 4 gives 12 blue pixels against 4 yellow, so blue is dominant; its
		// hex is 0x00, 0x60, 0xa0, hence "#0060a0".
		File file = write_image(m_folder.newFile("in.png"), 4, 4, 3, BLUE, YELLOW);
		ColorProcessor processor = new ColorProcessor(file.getPath(), palette(10, 10));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The captured stream is swapped back in finally, so a failing debug_info doesn't leave
		// System.out redirected for later tests.
		System.setOut(new PrintStream(printed, true));
		try
		{
			processor.debug_info();
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("background-color:#0060a0\""));
	}
}
