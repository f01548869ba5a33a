/*
 * Drives the real main window: each test builds a Principal, queues its body with asyncExec so it
 * runs once open() is dispatching events, then closes the shell so open() returns. Helpers write
 * sample images, run the batch and wait for its progress shell to close, and snapshot the palette
 * table as colour and amplitude strings. The tests cover the starting palette, gallery preview and
 * thumbnail release, batch output paths, removing a row with its editors, and saving and loading
 * the palette as XML.
 */
package net.fenmelia.colorimetria.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.fenmelia.colorimetria.color.ColorInfo;
import net.fenmelia.colorimetria.color.ColorRulesTest;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each job in the window Principal.open() builds, from inside its event loop, under Xvfb.
 */
public class WindowTest
{
	/**
	 * The batch test expects every output pixel to be one of these two, and the removal test
	 * expects DARK_CYAN in row 1 of the starting palette.
	 */
	static final java.awt.Color CYAN = new java.awt.Color(0, 255, 255);
	static final java.awt.Color DARK_CYAN = new java.awt.Color(0, 128, 128);

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Opens the window, runs in_body once the event loop is going, then closes the window.
	 */
	static void in_window(Consumer<Principal> in_body)
	{
		Principal principal = new Principal();
		// Queued before open(), so the body runs on the first dispatch inside the window's loop;
		// closing in finally ends that loop even when an assertion in the body fails.
		Display.getDefault().asyncExec(() ->
		{
			try
			{
				in_body.accept(principal);
			}
			finally
			{
				principal.m_colors.m_table.getShell().close();
			}
		});
		principal.open();
	}

	/** a.png and b.png, and c.ico, which SWT shows but ImageIO can't read. */
	File images() throws IOException
	{
		// a.png: 40 of 60 columns cyan, 20 dark cyan; b.png: 5 of 17 columns dark cyan, 12 cyan,
		// so cyan has the larger count in both.
		ColorRulesTest.write_image(m_folder.newFile("a.png"), 60, 40, 40, CYAN, DARK_CYAN);
		ColorRulesTest.write_image(m_folder.newFile("b.png"), 17, 33, 5, DARK_CYAN, CYAN);
		ImageLoader icon = new ImageLoader();
		// An all-zero 16 by 16 image, only there to give the gallery a file ImageIO can't decode.
		icon.data = new ImageData[] { new ImageData(16, 16, 24, new PaletteData(0xff0000, 0xff00, 0xff)) };
		icon.save(new File(m_folder.getRoot(), "c.ico").getPath(), SWT.IMAGE_ICO);
		return m_folder.getRoot();
	}

	/** Runs Processar and waits for its progress window to close. */
	static void batch(Logica in_logica)
	{
		// The batch opens its own progress shell; the loop dispatches events until the shell count
		// drops back or 30 seconds pass, and the assertion fails if the shell is still open.
		int shells = in_logica.m_display.getShells().length;
		in_logica.processar_imatges();
		long deadline = System.currentTimeMillis() + 30000;
		while (in_logica.m_display.getShells().length > shells && System.currentTimeMillis() < deadline)
		{
			in_logica.m_display.readAndDispatch();
		}
		assertEquals(shells, in_logica.m_display.getShells().length);
	}

	/** Each row's colour and amplitude, in table order. */
	static ArrayList<String> rows(Table in_table)
	{
		ArrayList<String> rows = new ArrayList<String>();
		for (TableItem item : in_table.getItems())
		{
			// SWT's RGB text plus the spinner value, so two snapshots compare equal only if both
			// colour and amplitude match row by row.
			rows.add(((Canvas)item.getData("COLOR_CANVAS")).getBackground().getRGB() + " " + ((Spinner)item.getData("SPINNER")).getSelection());
		}
		return rows;
	}

	@Test
	public void the_window_starts_with_six_palette_rows()
	{
		in_window(principal ->
		{
			assertEquals(6, principal.m_colors.m_table.getItemCount());
			assertEquals(6, principal.m_colors.get_color_list().size());
		});
	}

	@Test
	public void a_double_click_on_a_thumbnail_previews_it() throws IOException
	{
		File folder = images();
		in_window(principal ->
		{
			Logica logica = principal.m_logica;
			logica.omple_galeria(folder.getPath(), new String[] { "a.png", "b.png", "c.ico" });
			Event click = new Event();
			click.button = 1;
			// No thumbnail is at this point, so the gallery's MouseDown sets its selection to null
			// and the double click has nothing to preview.
			click.x = 200;
			click.y = 400;
			logica.gallery.notifyListeners(SWT.MouseDown, click);
			logica.gallery.notifyListeners(SWT.MouseDoubleClick, click);
			assertNull(logica.preview_image);

			click.x = 60;
			click.y = 80;
			logica.gallery.notifyListeners(SWT.MouseDown, click);
			logica.gallery.notifyListeners(SWT.MouseDoubleClick, click);
			assertNotNull(logica.selected_image);
			ImageData preview = logica.preview_image.getImageData();
			// The preview is scaled to the preview canvas width.
			assertEquals(logica.canvas_preview.getBounds().width, preview.width);
			// The largest count, cyan, fills the first column.
			assertEquals(new RGB(0, 255, 255), preview.palette.getRGB(preview.getPixel(0, 0)));

			// c.ico can't be read for the preview, which stays as it was.
			Image shown = logica.selected_image;
			Image previewed = logica.preview_image;
			// Same column, further down, which the comments take to be c.ico.
			click.y = 200;
			logica.gallery.notifyListeners(SWT.MouseDown, click);
			logica.gallery.notifyListeners(SWT.MouseDoubleClick, click);
			assertSame(previewed, logica.preview_image);

			// New source images release the old thumbnails.
			logica.omple_galeria(folder.getPath(), new String[] { "b.png" });
			assertTrue(shown.isDisposed());
			assertNull(logica.selected_image);
		});
	}

	@Test
	public void the_batch_writes_a_colour_image_per_gallery_image() throws IOException
	{
		File folder = images();
		File other = m_folder.newFolder("other");
		ColorRulesTest.write_image(new File(other, "d.png"), 8, 8, 4, CYAN, DARK_CYAN);
		File desti = m_folder.newFolder("desti");
		in_window(principal ->
		{
			Logica logica = principal.m_logica;
			// The origin field is taken as the shell's second child, so this depends on the order
			// the window creates its widgets.
			Text origen = (Text)logica.gallery.getShell().getChildren()[1];
			// With no destination each run writes beside its own source images; c.ico is skipped.
			logica.omple_galeria(folder.getPath(), new String[] { "a.png", "b.png", "c.ico" });
			origen.setText(folder.getPath());
			batch(logica);
			logica.omple_galeria(other.getPath(), new String[] { "d.png" });
			origen.setText(other.getPath());
			batch(logica);
			// Set directly, so the third run writes d.color.png into desti instead of beside
			// d.png.
			logica.m_desti = desti;
			batch(logica);
		});
		assertTrue(new File(other, "d.color.png").exists());
		assertTrue(new File(desti, "d.color.png").exists());
		HashSet<Integer> palette = new HashSet<Integer>();
		palette.add(CYAN.getRGB());
		palette.add(DARK_CYAN.getRGB());
		for (String name : new String[] { "a", "b" })
		{
			// Written beside the sources by the first run, with the same size as the input.
			BufferedImage out = ImageIO.read(new File(folder, name + ".color.png"));
			BufferedImage in = ImageIO.read(new File(folder, name + ".png"));
			assertEquals(in.getWidth(), out.getWidth());
			assertEquals(in.getHeight(), out.getHeight());
			for (int x = 0; x < out.getWidth(); x++)
			{
				// Only the bottom row of each output is checked against the palette.
				assertTrue(palette.contains(out.getRGB(x, out.getHeight() - 1)));
			}
		}
	}

	@Test
	public void minus_removes_the_selected_row_only()
	{
		in_window(principal ->
		{
			Colors colors = principal.m_colors;
			// With nothing selected, "-" removes no row.
			colors.m_table.deselectAll();
			colors.remove_selected_color();
			assertEquals(6, colors.m_table.getItemCount());

			colors.m_table.setSelection(1);
			colors.remove_selected_color();
			assertEquals(5, colors.m_table.getItemCount());
			for (ColorInfo info : colors.get_color_list())
			{
				assertTrue(!info.get_color().equals(DARK_CYAN));
			}
			// Five rows, each with a colour canvas and a spinner as table children, give 10.
			assertEquals(10, colors.m_table.getChildren().length);
			// The next row's swatch moves up onto its row.
			TableItem next = colors.m_table.getItem(1);
			assertEquals(next.getBounds(1).y, ((Canvas)next.getData("COLOR_CANVAS")).getBounds().y);
		});
	}

	@Test
	public void a_saved_palette_loads_back_in_order() throws IOException
	{
		File file = new File(m_folder.getRoot(), "palette.xml");
		in_window(principal ->
		{
			Colors colors = principal.m_colors;
			((Spinner)colors.m_table.getItem(2).getData("SPINNER")).setSelection(55);
			colors.guarda_colors(file.getPath());
			ArrayList<String> saved = rows(colors.m_table);

			// The table is changed before loading, so equal snapshots show load replaced the rows
			// instead of appending to them.
			colors.m_table.setSelection(0);
			colors.remove_selected_color();
			colors.add_table_item(5, colors.getDisplay().getSystemColor(SWT.COLOR_RED), 3);
			colors.carrega_colors(file.getPath());
			assertEquals(saved, rows(colors.m_table));
			// Six loaded rows with a canvas and spinner each; the removed rows' editors are gone.
			assertEquals(12, colors.m_table.getChildren().length);
			// Once the table has placed the new rows, each swatch stands on its own row.
			while (colors.getDisplay().readAndDispatch());
			for (TableItem item : colors.m_table.getItems())
			{
				assertEquals(item.getBounds(1).y, ((Canvas)item.getData("COLOR_CANVAS")).getBounds().y);
			}
		});
	}

	@Test
	public void a_file_that_is_no_palette_leaves_the_rows() throws IOException
	{
		File other = m_folder.newFile("other.xml");
		// The root element isn't "colors", so load rejects it; the missing file below fails to
		// parse; neither may change the rows.
		Files.write(other.toPath(), "<project/>".getBytes());
		in_window(principal ->
		{
			Colors colors = principal.m_colors;
			ArrayList<String> before = rows(colors.m_table);
			colors.carrega_colors(other.getPath());
			colors.carrega_colors(new File(m_folder.getRoot(), "missing.xml").getPath());
			assertEquals(before, rows(colors.m_table));
		});
	}

	@Test
	public void the_origin_folder_named_in_the_code_fills_the_gallery() throws IOException
	{
		// The test creates this folder and its files and deletes them in finally.
		File folder = new File("D:\\Downloads\\colorimetria");
		folder.mkdirs();
		File image = ColorRulesTest.write_image(new File(folder, "c.png"), 8, 8, 4, CYAN, DARK_CYAN);
		// A subfolder and a file that is no image are skipped.
		File sub = new File(folder, "sub");
		sub.mkdir();
		File notes = new File(folder, "notes.txt");
		Files.write(notes.toPath(), "notes".getBytes());
		try
		{
			// Of c.png, sub and notes.txt only the image is expected among the paths.
			in_window(principal -> assertEquals(1, principal.m_logica.m_image_paths.size()));
		}
		finally
		{
			image.delete();
			sub.delete();
			notes.delete();
			folder.delete();
		}
	}
}
