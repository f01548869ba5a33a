// Stand-in for the Nebula GalleryItem, which no registry serves: a group (made on the gallery) or
// an image (made on a group). Disposing an item leaves its image alone.
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

public class GalleryItem extends Item
{
	Gallery m_gallery;
	ArrayList<GalleryItem> m_items = new ArrayList<GalleryItem>();
	boolean m_expanded;
	Rectangle m_bounds;

	public GalleryItem(Gallery in_parent, int in_style)
	{
		super(in_parent, in_style);
		m_gallery = in_parent;
		in_parent.m_groups.add(this);
		m_gallery.refresh();
	}

	public GalleryItem(GalleryItem in_parent, int in_style)
	{
		super(in_parent, in_style);
		m_gallery = in_parent.m_gallery;
		in_parent.m_items.add(this);
		m_gallery.refresh();
	}

	public void setExpanded(boolean in_expanded)
	{
		m_expanded = in_expanded;
		m_gallery.refresh();
	}

	@Override
	protected void checkSubclass()
	{
	}
}
