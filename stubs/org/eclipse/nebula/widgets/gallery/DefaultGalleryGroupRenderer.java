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

	public void setMinMargin(int margin)
	{
		m_min_margin = margin;
	}

	public void setItemWidth(int width)
	{
		m_item_width = width;
	}

	public void setItemHeight(int height)
	{
		m_item_height = height;
	}

	/**
	 * With auto margin, the room left over in a row is shared out evenly between the columns.
	 */
	public void setAutoMargin(boolean auto_margin)
	{
		m_auto_margin = auto_margin;
	}

	/**
	 * Sets the bounds of every group and of the items of the expanded ones, and returns the height
	 * they take.
	 */
	int layout(List<GalleryItem> groups, int width)
	{
		int columns = Math.max(1, (width - m_min_margin) / (m_item_width + m_min_margin));
		int margin = m_min_margin;
		if (m_auto_margin)
		{
			margin = Math.max(m_min_margin, (width - columns * m_item_width) / (columns + 1));
		}
		int y = 0;
		for (GalleryItem group : groups)
		{
			group.m_bounds = new Rectangle(0, y, width, TITLE_HEIGHT);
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

	void draw(GC gc, GalleryItem group, int top)
	{
		int y = group.m_bounds.y - top;
		gc.drawText(group.getText(), 4, y + 3, true);
		gc.drawLine(0, y + TITLE_HEIGHT - 1, group.m_bounds.width, y + TITLE_HEIGHT - 1);
	}
}
