/*
 * Keeps the palette in an SWT table whose rows each carry a colour swatch canvas and an amplitud
 * spinner placed by table editors. add_table_item builds a row and stores its widgets and editors
 * under string keys on the item; get_color_list reads those keys back to build ColorInfo entries
 * for processing, and remove_selected_color uses them to dispose the widgets. Picking a colour
 * adds a row here, while loading or saving the palette as XML hands the table to ColorXML.
 */
package net.fenmelia.colorimetria.gui;

import java.util.HashSet;

import net.fenmelia.colorimetria.color.ColorInfo;
import net.fenmelia.colorimetria.color.ColorXML;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class Colors 
{
  protected Display m_display;
  protected Table m_table;
  
  public Colors(Display in_display, Table in_table)
  {
    m_display = in_display;
    m_table = in_table;
  }
  
  public Display getDisplay() 
  {
    return m_display;
  }
  
	/**
	 * Seeds six rows from consecutive SWT system colour constants starting at COLOR_CYAN, each
	 * with amplitud 10, then packs one column per title; in_titles must not be longer than the
	 * table's column count.
	 */
	public void init_table(String[] in_titles)
	{
	  int count = 6;
	  // Colors de base
	  for (int i=0; i<count; i++)
	  {
		add_table_item(i, m_display.getSystemColor(SWT.COLOR_CYAN + i), 10);
	  }    
	  for (int i=0; i<in_titles.length; i++)
	  {
		  m_table.getColumn(i).pack();	    
	  }    
	  m_table.pack();    
	}
  
  public void open_color_window()
  {
    ColorDialog dlg = new ColorDialog(m_display.getActiveShell());
    RGB rgb = dlg.open();
    if (rgb != null)
    {
      Color color = new Color(m_display, rgb);
      // The new row goes at the end with the default amplitud of 10.
      add_table_item(m_table.getItems().length, color, 10);
      color.dispose(); 
    }
  }
  
  public void load_colors_xml()
  {
    FileDialog fd = new FileDialog(m_display.getActiveShell(), SWT.OPEN);
    fd.setText("Carrega els colors");
    String[] filterExt = { "*.xml", "*.*" };
    fd.setFilterExtensions(filterExt);
    if (fd.open() != null)
    {
      // The path is rebuilt from the dialog's folder and the first chosen name, joined with '/'.
      String sFolder = fd.getFilterPath();
      String[] selected = fd.getFileNames(); 
      if (selected.length>0)
      {
        carrega_colors(sFolder + "/" + selected[0]);
      } 
    }
  }
  
  public void save_colors_xml()
  {
    FileDialog fd = new FileDialog(m_display.getActiveShell(), SWT.SAVE);
    fd.setText("Guarda els colors");
    String[] filterExt = { "*.xml", "*.*" };
    fd.setFilterExtensions(filterExt);
    if (fd.open() != null)
    {
      String sFolder = fd.getFilterPath();
      String[] selected = fd.getFileNames(); 
      if (selected.length>0)
      {
        guarda_colors(sFolder + "/" + selected[0]);
      } 
    }
  }

  protected void guarda_colors(String in_filename)
  {
   ColorXML.save(in_filename, this.m_table); 
  }

  protected void carrega_colors(String in_filename)
  {
   ColorXML.load(in_filename, this.m_table, this);
  }
  
  /**
   * Walks the rows from last to first and skips any without a swatch; since ColorInfo keeps
   * identity equality, two rows with the same colour stay two entries.
   */
  public HashSet<ColorInfo> get_color_list()
  {
    HashSet<ColorInfo> colors = new HashSet<ColorInfo>();

    TableItem[] items = m_table.getItems();
    for(int i=items.length-1; i>=0; i--)
    {
      TableItem item = m_table.getItem(i);
      
      Object data = item.getData("COLOR_CANVAS");
      if (data==null)
      {
    	continue;
      }
      Canvas color_canvas = (Canvas)data;
      
      // The swatch background is the row's colour as set in add_table_item.
      Color curr_color = color_canvas.getBackground();
      java.awt.Color converted_color = new java.awt.Color(curr_color.getRed(), curr_color.getGreen(), curr_color.getBlue());
      
      // Amplitud del spinner, si n'hi ha
      int amplitud = 10;
      data = item.getData("SPINNER");
      if (data != null)
      {
    	  Spinner spinner = (Spinner)data;
    	  amplitud = spinner.getSelection();
      }
      
      ColorInfo curr_color_info = new ColorInfo(converted_color, amplitud);

      colors.add(curr_color_info);
    }
    
    return colors;
  }
  
	/**
	 * The canvas and spinner are children of the table, not of the item. They are disposed here,
	 * with their editors, because removing the row alone would leave them painted over the table.
	 */
	public void remove_selected_color()
	{
	  int selectedRow = m_table.getSelectionIndex();
	  // getSelectionIndex gives -1 when nothing is selected.
	  if (selectedRow < 0)
	  {
	    return;
	  }
	  TableItem item = m_table.getItem(selectedRow);
      
      Object data = item.getData("COLOR_CANVAS");
      if (data != null)
      {
        Canvas color_canvas = (Canvas)data;
        color_canvas.dispose();
        ((TableEditor)item.getData("COLOR_EDITOR")).dispose();
      }
      
      data = item.getData("SPINNER");
      if (data != null)
      {
    	Spinner spinner = (Spinner)data;
	    spinner.dispose();
	    ((TableEditor)item.getData("SPINNER_EDITOR")).dispose();
      }
    
	  m_table.remove(selectedRow);
	  // The row editors only follow the table on a resize, so the rows below move up with theirs.
	  m_table.notifyListeners(SWT.Resize, new Event());
	  // redraw followed by update repaints at once instead of waiting for the next paint cycle.
	  m_table.redraw();
	  m_table.update();
	}
	
	/**
	 * Appends a row with the swatch in column 1 and the spinner in column 2, both children of the
	 * table; the keys set here are what get_color_list, remove_selected_color and Logica read.
	 */
	public void add_table_item(int in_pos, Color in_color, int amplitud)
	{
	  TableItem item = new TableItem(m_table, SWT.NONE);
	  TableEditor editor = new TableEditor(m_table);
	  
	  Canvas color_canvas = new Canvas(m_table, SWT.NONE);
	  color_canvas.setLocation(0, 0);
	  color_canvas.setSize(32, 32);
	  // This background is what get_color_list and Logica read back as the row's colour.
	  color_canvas.setBackground(in_color);
	  color_canvas.setForeground(in_color);
	  color_canvas.addPaintListener(new PaintListener() 
	  {
		@Override
		public void paintControl(PaintEvent e)
		{
		}
	  } );
	  
	  // Grabbing both ways makes the swatch fill its cell rather than keep the 32x32 size.
	  editor.grabVertical = true;
      editor.grabHorizontal = true;
      editor.setEditor(color_canvas, item, 1);
      item.setData("COLOR_CANVAS", color_canvas);
      item.setData("COLOR_EDITOR", editor);
         
      editor = new TableEditor(m_table);
      Spinner spinner = new Spinner(m_table, SWT.NONE);
      // The 1..100 range means an amplitud read from a spinner is positive, so such a row never
      // gives the classifier a zero divisor.
      spinner.setMaximum(100);
      spinner.setMinimum(1);
      spinner.setSelection(amplitud);
      spinner.setIncrement(1);
      spinner.setPageIncrement(10);
      
      editor.grabHorizontal = true;
      editor.setEditor(spinner, item, 2);
      item.setData("SPINNER", spinner);
      item.setData("SPINNER_EDITOR", editor);

	}

}
