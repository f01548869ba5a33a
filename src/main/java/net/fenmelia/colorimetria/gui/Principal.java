/*
 * Builds and runs the main Colorimetria window with SWT. `open` lays out the source and
 * destination pickers, an image gallery, a colour table with its add, remove, load and save
 * buttons, and two preview canvases. It then creates `Colors` over the table and `Logica` over all
 * of these widgets. Every button handler only forwards to one of those two objects. `open` blocks
 * in the event loop until the shell is disposed.
 */
package net.fenmelia.colorimetria.gui;

import java.io.File;

import net.fenmelia.colorimetria.colorimetria;

import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class Principal {
	/**
	 * Set from `Display.getDefault()` at the start of `open`, and shared with `Colors` and
	 * `Logica`.
	 */
	public Display display;
	/**
	 * Null until near the end of `open`. The handlers that read it can only fire once the event
	 * loop starts, after it is assigned.
	 */
	protected Logica m_logica;
	protected Colors m_colors;
	private Table table;

	/**
	 * Open the window.
	 */
	public void open()
	{
		this.display = Display.getDefault();
		Shell shell = new Shell();
		shell.setSize(768, 560);
		shell.setText("Colorimetria");
		// The first row fills all six columns: the Origen button, its text field, the Destí
		// button, its text field, the label and the Processar button.
		shell.setLayout(new GridLayout(6, false));

		Button btnOrigen = new Button(shell, SWT.NONE);
		btnOrigen.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				m_logica.seleccionar_imatges();
			}
		});
		btnOrigen.setText("Origen");

		// Final so the `Logica` created later can be given it; made read-only so the path shown
		// comes only from code.
		final Text text_origen = new Text(shell, SWT.BORDER);
		text_origen.setEditable(false);

		Button btnDesti = new Button(shell, SWT.NONE);
		btnDesti.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				m_logica.seleccionar_desti();
			}
		});
		btnDesti.setText("Destí");

		final Text text_desti = new Text(shell, SWT.BORDER);
		text_desti.setEditable(false);
		text_desti.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblProcessar = new Label(shell, SWT.NONE);
		lblProcessar.setText("Processar");

		Button btnProcessar = new Button(shell, SWT.NONE);
		btnProcessar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				m_logica.processar_imatges();
			}
		});
		btnProcessar.setText("Processar");

		final Gallery gallery = new Gallery(shell, SWT.V_SCROLL | SWT.MULTI);
		// Spans two columns and two rows, so on the third row the gallery still holds columns 1–2.
		GridData gd_gallery = new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 2);
		gd_gallery.heightHint = 349;
		gd_gallery.widthHint = 256;
		gallery.setLayoutData(gd_gallery);
		{
			//group renderer
			DefaultGalleryGroupRenderer gr = new DefaultGalleryGroupRenderer();
			gr.setMinMargin(2);
			// Thumbnail cells are 120×120. Auto margin spreads the leftover width between them,
			// keeping at least 2 pixels.
			gr.setItemHeight(120);
			gr.setItemWidth(120);
			gr.setAutoMargin(true);
			gallery.setGroupRenderer(gr);
			//item renderer
			DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
			gallery.setItemRenderer(ir);
		}

		Group group = new Group(shell, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		RowLayout row_layout = new RowLayout();
		row_layout.wrap = true;
		// Vertical wrapping stacks the button bars and the table top to bottom inside the group.
		row_layout.type = SWT.VERTICAL;
		group.setLayout(row_layout);
		group.setText("Colors");

		Composite composite = new Composite(group, SWT.NONE);
		// This composite has no layout, so its buttons use absolute bounds. The second button ends
		// at 58+49 = 107, which matches this width.
		composite.setLayoutData(new RowData(107, SWT.DEFAULT));

		Button button_add = new Button(composite, SWT.NONE);
		button_add.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				m_colors.open_color_window();
			}
		});
		button_add.setBounds(0, 0, 52, 25);
		button_add.setText("+");

		Button button_remove = new Button(composite, SWT.NONE);
		button_remove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				m_colors.remove_selected_color();
			}
		});
		button_remove.setBounds(58, 0, 49, 25);
		button_remove.setText("-");

		this.table = new Table(group, SWT.NONE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// The empty first title gives an unnamed first column. The same array is later passed to
		// `init_table`, so the columns and their setup stay in step.
		String[] titles = { "", "Color", "Amplitud" };
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(titles[i]);
		}
		table.pack();

		Composite composite2 = new Composite(group, SWT.NONE);
		composite2.setLayoutData(new RowData(108, 37));

		// The `false` argument makes this a file path, resolved against the working directory. If
		// loading fails, `null` is returned.
		Image image_open = loadImage("img/open.png", false);
		Button button_open = new Button(composite2, SWT.PUSH);
		button_open.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				m_colors.load_colors_xml();
			}
		});
		// Bounds 0–53 and 59–108 fill the 108-pixel width set for `composite2`, and 37 matches its
		// height.
		button_open.setBounds(0, 0, 53, 37);
		button_open.setImage(image_open);

		Image image_save = loadImage("img/save.png", false);
		Button button_save = new Button(composite2, SWT.PUSH);
		button_save.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				m_colors.save_colors_xml();
			}
		});
		button_save.setBounds(59, 0, 49, 37);
		button_save.setImage(image_save);

		group.pack();

		Canvas imatge_original = new Canvas(shell, SWT.NONE);
		GridData gd_imatge_original = new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1);
		gd_imatge_original.heightHint = 180;
		gd_imatge_original.widthHint = 344;
		imatge_original.setLayoutData(gd_imatge_original);

		// Two empty labels fill columns 3–4 of the third row, so the preview canvas lands in
		// columns 5–6 beside the gallery's second row.
		new Label(shell, SWT.NONE);

		new Label(shell, SWT.NONE);

		Canvas imatge_preview = new Canvas(shell, SWT.NONE);
		GridData gd_imatge_preview = new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1);
		gd_imatge_preview.heightHint = 176;
		gd_imatge_preview.widthHint = 256;
		imatge_preview.setLayoutData(gd_imatge_preview);

		// Crear la classe de colors
		this.m_colors = new Colors(display, table);

		// Inicialitzar la taula
		m_colors.init_table(titles);

		// logica a partir de aquí
		this.m_logica = new Logica(display, text_origen, text_desti, gallery, imatge_original, imatge_preview, table, m_colors);

		// When this local directory exists, its path is shown and the gallery is filled at
		// startup, before the window opens.
		if (new File("D:\\Downloads\\colorimetria").exists())
		{
			text_origen.setText("D:\\Downloads\\colorimetria");
			m_logica.omple_galeria("D:\\Downloads\\colorimetria", null);
		}

		shell.open();
		shell.layout();
		// Blocks until the window is closed; `sleep` waits for the next event whenever the queue
		// is empty.
		while (!shell.isDisposed())
		{
			if (!this.display.readAndDispatch())
				this.display.sleep();
		}
	}

	/**
	 * A `true` value for `inJar` reads the image as a class-path resource through the
	 * `colorimetria` class loader; `false` reads it from the file system.
	 */
	public static Image loadImage(String path, boolean inJar)
	{
		Image newImage = null;
		try
		{
			if (inJar)
				newImage = new Image(null, colorimetria.class.getClassLoader().getResourceAsStream(path)); // In JAR file

			else
				newImage = new Image(null, path); // External link

		} catch (SWTException ex)
		{
			// Only `SWTException` is caught here. The error is printed and `null` is returned, so
			// callers get no image rather than an exception.
			System.out.println("Couldn't find " + path);
			ex.printStackTrace();
		}
		return newImage;
	}
}
