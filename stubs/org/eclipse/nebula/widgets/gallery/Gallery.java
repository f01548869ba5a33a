// Stand-in for the Nebula Gallery widget, which no registry serves: a small working gallery with
// only the members Colorimetria calls. Groups show their title and, when expanded, their images
// as thumbnails in a grid; a mouse press selects the thumbnail under it.
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

public class Gallery extends Canvas
{
	ArrayList<GalleryItem> m_groups = new ArrayList<GalleryItem>();
	GalleryItem m_selected;
	DefaultGalleryGroupRenderer m_group_renderer = new DefaultGalleryGroupRenderer();
	DefaultGalleryItemRenderer m_item_renderer = new DefaultGalleryItemRenderer();

	public Gallery(Composite in_parent, int in_style)
	{
		super(in_parent, in_style | SWT.DOUBLE_BUFFERED);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> refresh());
		addListener(SWT.MouseDown, e ->
		{
			m_selected = item_at(e.x, e.y);
			redraw();
		});
		getVerticalBar().addListener(SWT.Selection, e -> redraw());
	}

	public void setGroupRenderer(DefaultGalleryGroupRenderer in_renderer)
	{
		m_group_renderer = in_renderer;
		refresh();
	}

	public void setItemRenderer(DefaultGalleryItemRenderer in_renderer)
	{
		m_item_renderer = in_renderer;
		redraw();
	}

	/**
	 * Disposes the groups and their items, but not the items' images.
	 */
	public void removeAll()
	{
		for (GalleryItem group : m_groups)
		{
			for (GalleryItem item : group.m_items)
			{
				item.dispose();
			}
			group.dispose();
		}
		m_groups.clear();
		m_selected = null;
		refresh();
	}

	public GalleryItem[] getSelection()
	{
		return m_selected == null ? new GalleryItem[0] : new GalleryItem[] { m_selected };
	}

	/**
	 * Lays the groups out for the current width and sizes the scroll bar to their height.
	 */
	void refresh()
	{
		int height = getClientArea().height;
		int total = m_group_renderer.layout(m_groups, getClientArea().width);
		ScrollBar bar = getVerticalBar();
		bar.setValues(bar.getSelection(), 0, Math.max(total, height), Math.max(height, 1), 16, Math.max(height, 1));
		redraw();
	}

	void paint(org.eclipse.swt.graphics.GC in_gc)
	{
		int top = getVerticalBar().getSelection();
		for (GalleryItem group : m_groups)
		{
			m_group_renderer.draw(in_gc, group, top);
			for (int i = 0; group.m_expanded && i < group.m_items.size(); i++)
			{
				GalleryItem item = group.m_items.get(i);
				m_item_renderer.draw(in_gc, item, item == m_selected, top);
			}
		}
	}

	GalleryItem item_at(int in_x, int in_y)
	{
		int top = getVerticalBar().getSelection();
		for (GalleryItem group : m_groups)
		{
			for (int i = 0; group.m_expanded && i < group.m_items.size(); i++)
			{
				if (group.m_items.get(i).m_bounds.contains(in_x, in_y + top))
				{
					return group.m_items.get(i);
				}
			}
		}
		return null;
	}
}
