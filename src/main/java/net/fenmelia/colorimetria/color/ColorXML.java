package net.fenmelia.colorimetria.color;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.fenmelia.colorimetria.gui.Colors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Saves and loads the palette table as XML: a "colors" root with one "color" element per row,
 * holding its red, green, blue and amplitud attributes in table order.
 */
public class ColorXML 
{
  /**
   * Rows without a canvas are skipped and a row without a spinner gets amplitude 10, as in
   * Colors.get_color_list. Write errors are only printed.
   */
  public static void save(String in_filename, Table in_table)
  {
    try
    {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = doc.createElement("colors");
      doc.appendChild(root);
      TableItem[] items = in_table.getItems();
      for (int i=0; i<items.length; i++)
      {
        Object data = items[i].getData("COLOR_CANVAS");
        if (data == null)
        {
          continue;
        }
        Color curr_color = ((Canvas)data).getBackground();
        int amplitud = 10;
        data = items[i].getData("SPINNER");
        if (data != null)
        {
          amplitud = ((Spinner)data).getSelection();
        }
        Element color = doc.createElement("color");
        color.setAttribute("red", String.valueOf(curr_color.getRed()));
        color.setAttribute("green", String.valueOf(curr_color.getGreen()));
        color.setAttribute("blue", String.valueOf(curr_color.getBlue()));
        color.setAttribute("amplitud", String.valueOf(amplitud));
        root.appendChild(color);
      }
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(new DOMSource(doc), new StreamResult(new File(in_filename)));
    }
    catch(Exception e)
    {
      System.out.println("Write error for " + in_filename + ": " + e.getMessage());
    }
  }

  /**
   * The whole file is read before the table is touched, so a file that can't be read, or isn't a
   * palette, leaves the rows as they were.
   */
  public static void load(String in_filename, Table in_table, Colors in_colors)
  {
    ArrayList<int[]> rows = new ArrayList<int[]>();
    try
    {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(in_filename));
      if (!doc.getDocumentElement().getTagName().equals("colors"))
      {
        throw new Exception("not a palette file");
      }
      NodeList colors = doc.getElementsByTagName("color");
      for (int i=0; i<colors.getLength(); i++)
      {
        Element color = (Element)colors.item(i);
        rows.add(new int[] {
          Integer.parseInt(color.getAttribute("red")),
          Integer.parseInt(color.getAttribute("green")),
          Integer.parseInt(color.getAttribute("blue")),
          Integer.parseInt(color.getAttribute("amplitud")) });
      }
    }
    catch(Exception e)
    {
      System.out.println("Read error for " + in_filename + ": " + e.getMessage());
      return;
    }

    // The old rows go as "-" takes them, with their canvas and spinner.
    while (in_table.getItemCount() > 0)
    {
      in_table.setSelection(0);
      in_colors.remove_selected_color();
    }

    for (int i=0; i<rows.size(); i++)
    {
      int[] row = rows.get(i);
      Color color = new Color(in_colors.getDisplay(), row[0], row[1], row[2]);
      in_colors.add_table_item(i, color, row[3]);
      color.dispose();
    }
    // As in Colors.remove_selected_color, a resize moves the row editors onto their rows. It waits
    // until the table has placed the new rows, which are all on row 1 until then.
    in_table.getDisplay().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        in_table.notifyListeners(SWT.Resize, new Event());
      }
    });
  }
}
