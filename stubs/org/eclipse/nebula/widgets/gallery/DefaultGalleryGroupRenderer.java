// Stand-in for the Nebula DefaultGalleryGroupRenderer, which no registry serves: lays a group's
// items out in a grid of the item size, below a title line, and draws that title.
package org.eclipse.nebula.widgets.gallery;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class DefaultGalleryGroupRenderer
{
	static final int TITLE_HEIGHT = 22;
	int m_min_margin;
	int m_item_width = 64;
	int m_item_height = 64;
	boolean m_auto_margin;

	public void setMinMargin(int in_margin)
	{
		m_min_margin = in_margin;
	}

	public void setItemWidth(int in_width)
	{
		m_item_width = in_width;
	}

	public void setItemHeight(int in_height)
	{
		m_item_height = in_height;
	}

	/**
	 * With auto margin, the room left over in a row is shared out evenly between the columns.
	 */
	public void setAutoMargin(boolean in_auto_margin)
	{
		m_auto_margin = in_auto_margin;
	}

	/**
	 * Sets the bounds of every group and of the items of the expanded ones, and returns the height
	 * they take.
	 */
	int layout(List<GalleryItem> in_groups, int in_width)
	{
		int columns = Math.max(1, (in_width - m_min_margin) / (m_item_width + m_min_margin));
		int margin = m_min_margin;
		if (m_auto_margin)
		{
			margin = Math.max(m_min_margin, (in_width - columns * m_item_width) / (columns + 1));
		}
		int y = 0;
		for (GalleryItem group : in_groups)
		{
			group.m_bounds = new Rectangle(0, y, in_width, TITLE_HEIGHT);
			y += TITLE_HEIGHT;
			if (!group.m_expanded)
			{
				continue;
			}
			for (int i = 0; i < group.m_items.size(); i++)
			{
				group.m_items.get(i).m_bounds = new Rectangle(margin + (i % columns) * (m_item_width + margin),
						y + margin + (i / columns) * (m_item_height + margin), m_item_width, m_item_height);
			}
			y += (group.m_items.size() + columns - 1) / columns * (m_item_height + margin) + margin;
		}
		return y;
	}

	void draw(GC in_gc, GalleryItem in_group, int in_top)
	{
		int y = in_group.m_bounds.y - in_top;
		in_gc.drawText(in_group.getText(), 4, y + 3, true);
		in_gc.drawLine(0, y + TITLE_HEIGHT - 1, in_group.m_bounds.width, y + TITLE_HEIGHT - 1);
	}
}
