/*
 * Drives the main window: choosing source images and a destination folder, previewing one image
 * and batch-processing all of them. omple_galeria loads thumbnails into the gallery and records
 * each file path in m_image_paths; a double-click runs a ColorProcessor on the chosen item sized
 * to the preview canvas, and processar_imatges runs one per recorded path on a worker thread and
 * writes PNG files. Both take the palette from the shared Colors table, and the two canvases
 * repaint from selected_image and preview_image.
 */
package net.fenmelia.colorimetria.gui;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import net.fenmelia.colorimetria.color.ColorInfo;
import net.fenmelia.colorimetria.color.ColorProcessor;
import net.fenmelia.colorimetria.utils.ImageConverter;

import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class Logica 
{
	protected Display m_display;
	protected File m_desti;
	private Text m_text_origen;
	private Text m_text_desti;
	protected Gallery gallery;
	protected Canvas canvas_original;
	protected Canvas canvas_preview;
	protected Table m_table;
	protected Colors m_colors;
	/**
	 * Borrowed from a gallery item, whose dispose listener frees it; it is not disposed here.
	 */
	protected Image selected_image;
	/**
	 * Created from each preview result; the previous one is disposed before it is replaced.
	 */
	protected Image preview_image;
	/**
	 * Set semantics collapse repeated paths, and iteration order, not selection order, decides the
	 * batch order.
	 */
	protected HashSet<File> m_image_paths = new HashSet<File>();
	ProgressBar m_progress_bar;
	/**
	 * Written by the UI thread on cancel and read by the worker between images; volatile makes the
	 * change visible across threads.
	 */
	volatile boolean m_continue_working;
	
	public Logica(Display in_display, Text in_source_text, Text in_dest_text, Gallery in_gallery, Canvas in_imatge_original, Canvas in_imatge_preview, Table in_table, Colors in_colors)
	{
		m_display = in_display;
		m_text_origen = in_source_text;
		m_text_desti = in_dest_text;
		gallery = in_gallery;
		canvas_original = in_imatge_original;
		canvas_preview = in_imatge_preview;
		m_table = in_table;
		m_colors = in_colors;

		canvas_preview.addPaintListener(new PaintListener()
		{
			@Override
			public void paintControl(PaintEvent e) 
			{
				if (preview_image == null) return;
				
				// Stretches the whole image to the canvas bounds, ignoring aspect ratio.
				e.gc.drawImage( preview_image, 
						0, 0, preview_image.getImageData().width, preview_image.getImageData().height, 
						0, 0, canvas_preview.getBounds().width, canvas_preview.getBounds().height);
				
			}
		} );

		canvas_original.addPaintListener(new PaintListener() 
		{
			@Override
			public void paintControl(PaintEvent e) 
			{
				if (selected_image == null) return;
				e.gc.drawImage( selected_image, 
								0, 0, selected_image.getImageData().width, selected_image.getImageData().height, 
								0, 0, canvas_original.getBounds().width, canvas_original.getBounds().height);
			}
		} );
		
		gallery.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseUp(MouseEvent e) 
			{
			}
			
			@Override
			public void mouseDown(MouseEvent e) 
			{
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) 
			{
				// Only the double-click is handled here.
				Logica.this.double_click_image();
			}
		} );
		
	}
	
	public void seleccionar_imatges()
	{
		// SWT.MULTI lets several files be picked; they share one folder, which also fills the
		// source text.
		FileDialog fd = new FileDialog(m_display.getActiveShell(), SWT.MULTI);
		fd.setText("Selecciona les imatges");
		String[] filterExt = { "*.jpg;*.jpeg;*.png;*.gif", "*.*" };
		fd.setFilterExtensions(filterExt);
		if (fd.open() != null)
		{
			String sFolder = fd.getFilterPath();
			String[] selected = fd.getFileNames(); 
			if (selected.length>0)
			{
				omple_galeria(sFolder, selected);						
				m_text_origen.setText(sFolder);
			} 
		}
	}
	
	public void seleccionar_desti()
	{
		DirectoryDialog directoryDialog = new DirectoryDialog( m_display.getActiveShell(), SWT.NONE ); 
		directoryDialog.setText( " " );    
		String selectedDirectory = directoryDialog.open();                 
		if ( selectedDirectory != null ) // Is Cancel button pressed?
		{              
			// Cancel leaves any earlier destination in place.
			m_desti = new File(selectedDirectory);
			m_text_desti.setText(selectedDirectory);
		}
	}
	
	public void double_click_image()
	{
		GalleryItem[] selection = gallery.getSelection();
        if (selection == null || selection.length == 0)
        {
        	return;
        }
        
        // Only the first selected item is used; its text is the full path set in omple_galeria.
        GalleryItem item = selection[0];
        selected_image = item.getImage();
        canvas_original.redraw();
        
        // Imprime la llista de colors seleccionada
        TableItem[] items = m_table.getItems();
        for(int i=0; i<items.length; i++)
        {
          Object data = items[i].getData("COLOR_CANVAS");
      	  if (data==null)
      	  {
      		continue;
      	  }
      	  Canvas color_canvas = (Canvas)data;
          System.out.println(color_canvas.getBackground().getRGB());
        }
        
        // Pica el processat de la imatge seleccionada
        ColorProcessor oProcessor;
        try
        {
        	// The output takes the preview canvas size, so the source is sampled with a stride
        	// toward it before the counts are painted.
        	oProcessor = new ColorProcessor(item.getText(), canvas_preview.getBounds().width, canvas_preview.getBounds().height, m_colors.get_color_list());
        }
        catch (IOException e)
        {
        	System.out.println("Read error for " + item.getText() + ": " + e.getMessage());
        	return;
        }
        oProcessor.set_preview_mode();
        oProcessor.calculate_color_image();
        ImageData oImageData = ImageConverter.convertToSWT(oProcessor.m_oImgOut);
        if (preview_image != null)
        {
        	// Disposing the old preview releases its native resources, which SWT images hold until
        	// disposed.
        	preview_image.dispose();
        }
        preview_image = new Image(m_display, oImageData);
        canvas_preview.redraw();
	}
	
	/**
	 * A null selection takes every entry in the folder; an entry that is no image is skipped. Only
	 * the first frame of each file is loaded. Paths are joined with '/', and the same paths feed the
	 * batch run. The old items' images are disposed with them, so the original canvas is cleared.
	 */
	public void omple_galeria(String in_sFolder, String[] in_selected)
	{
		selected_image = null;
		canvas_original.redraw();
		gallery.removeAll();
		this.m_image_paths.clear();
		// One group item, titled with the folder, holds every image item.
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		File f = new File(in_sFolder);
		
		if (in_selected == null)
		{
			File[] contents = f.listFiles();
			ArrayList<String> filenames = new ArrayList<String>();
			for (int i=0; i<contents.length; i++)
			{
				String imgFileName = contents[i].getName();
				filenames.add(imgFileName);
			}
			in_selected = filenames.toArray(new String[filenames.size()]);
		}
				
		group.setText(in_sFolder);
		group.setExpanded(true);
		for (int i=0; i<in_selected.length; i++)
		{
			String imgFileName = in_selected[i];
			String imgFilePath = in_sFolder + "/" + imgFileName;
			ImageLoader loader = new ImageLoader();
			final Image img;
			try
			{
				// ImageLoader.load throws SWTException for an unreadable file, which is logged and
				// skipped.
				img = new Image(m_display, loader.load(imgFilePath)[0]);
			}
			catch (SWTException e)
			{
				System.out.println("Read error for " + imgFilePath + ": " + e.getMessage());
				continue;
			}
			GalleryItem subItem = new GalleryItem(group, SWT.NONE);
			subItem.addDisposeListener(new DisposeListener()
			{
				public void widgetDisposed(DisposeEvent e)
				{
					img.dispose();
				}
			});
			subItem.setImage(img);
			// The item text is the full path that double_click_image later passes to
			// ColorProcessor.
			subItem.setText(imgFilePath);
			m_image_paths.add(new File(imgFilePath));
		}
	}
	
	/**
	 * Processes the images on a background thread while a modal progress window stays open. With
	 * no destination chosen, this run uses the source folder text. An image that can't be read is
	 * skipped.
	 */
	public void processar_imatges()
	{
	   // Fixed once on the UI thread, because the worker may not read SWT widgets.
	   final File desti = (m_desti == null) ? new File(m_text_origen.getText()) : m_desti;
	   
	   // Reset before each run so an earlier cancel does not stop this one.
	   m_continue_working = true;
	   
	   // A sheet-style, primary-modal child of the active shell, so the parent window takes no
	   // input while it is open.
	   final Shell dialogShell = new Shell(m_display.getActiveShell(), SWT.SHEET | SWT.PRIMARY_MODAL | SWT.TITLE);
	   final Text text = new Text(dialogShell, SWT.BORDER);
	   text.setEditable(false);
	   text.setText("Processant...");
	   m_progress_bar = new ProgressBar(dialogShell, SWT.SMOOTH);
	   dialogShell.addListener(SWT.Close, new Listener() 
	   {
		   @Override
		   public void handleEvent(Event event) 
		   {
			   m_continue_working = false;
			   text.setText("Cancel·lant...");
			   // Vetoing the close keeps the window open; it goes away only when the worker
			   // disposes it after stopping.
			   event.doit = false;
		   }
	   });
	   dialogShell.setLayout(new FillLayout(SWT.VERTICAL));
	   final Button closeButton = new Button(dialogShell, SWT.PUSH);
	   closeButton.setText("Cancel·lar");
	   closeButton.addSelectionListener(new SelectionAdapter() 
	   {
		   @Override		
		   public void widgetSelected(SelectionEvent e) 
		   {
			 // Cancel is cooperative: the worker finishes the image in hand before it sees the
			 // flag.
			 m_continue_working = false;
			 text.setText("Cancel·lant...");
		   }
	   });
	   dialogShell.setDefaultButton(closeButton);   
	   dialogShell.addDisposeListener(new DisposeListener()  
	   {
		   public void widgetDisposed(DisposeEvent e) 
		   {
		   }
	   });
	   dialogShell.pack();
	   dialogShell.open();
	    
	   // Two steps per image, one after processing and one after saving; a skipped unreadable
	   // image adds neither, so the bar then stops short of the maximum.
	   final int max =  m_image_paths.size() * 2 ;
	   m_progress_bar.setMinimum(0);
	   m_progress_bar.setMaximum(max);
	   // Read on the UI thread before the worker starts, since table widgets may only be accessed
	   // there.
	   final HashSet<ColorInfo> color_list = m_colors.get_color_list();
	   
	   // Inicia el procés de forma asyncrónica
	   final Thread processar_thread;
	   processar_thread = new Thread() 
	   {
		  @Override
		  public void run() 
		  {
			  // A one-element array gives the anonymous Runnables a mutable counter; it changes
			  // only inside asyncExec, so always on the UI thread.
			  final int[] count=new int[1];
			  Iterator<File> it = Logica.this.m_image_paths.iterator();
			  while(it.hasNext() && m_continue_working)
			  {
			      File image_file = it.next();
			      ColorProcessor oProcessor;
			      try
			      {
			        // This constructor sizes the output to the source, so every pixel is sampled
			        // and the saved image is full size.
			        oProcessor = new ColorProcessor(image_file.getAbsolutePath(), color_list);
			      }
			      catch (IOException e)
			      {
			        System.out.println("Read error for " + image_file.getPath() + ": " + e.getMessage());
			        continue;
			      }
			      oProcessor.calculate_color_image();
			      
			      // Actualitza el progrés (asyncExec => No esperar el thread principal)
			      m_display.asyncExec(new Runnable()
			      {
					@Override
					public void run() 
					{
						m_progress_bar.setSelection(++count[0]);
					}
			      });
			      
			      int lastPeriodPos = image_file.getName().lastIndexOf('.');
			      if (lastPeriodPos < 0)
			      {
			        lastPeriodPos = image_file.getName().length();
			      }
			      // Example: photo.jpg becomes photo.color.png in the destination; a name with no
			      // period keeps its whole name, so readme becomes readme.color.png.
			      File out_file = new File(desti.getPath(), image_file.getName().substring(0,lastPeriodPos) + ".color.png");
			      // save reports failures only on standard output, so the loop carries on after a
			      // failed write.
			      oProcessor.save("png",out_file);
			      
			      // Actualitza el progrés (asyncExec => No esperar el thread principal)
			      m_display.asyncExec(new Runnable()
			      {
					@Override
					public void run() 
					{
						m_progress_bar.setSelection(++count[0]);
					}
			      });
			  }
			  
			  // Tanca la finestra de progrés (sincró)
			  m_display.syncExec(new Runnable()
			  {
				@Override
				public void run() 
				{
					// Runs through syncExec, so the worker waits until the dialog is gone; this is
					// the only place it closes, given the Close veto.
					dialogShell.dispose();
				}
			  });
		  }
	   };
	   
	   // Returns at once; the UI thread keeps handling events while the modal dialog is up.
	   processar_thread.start();
	 }

}
