// Stand-in for the Nebula DefaultGalleryItemRenderer, which no registry serves: draws an item's
// image scaled to fit its bounds, on the selection colour when it is selected.
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class DefaultGalleryItemRenderer
{
	static final int PADDING = 4;

	void draw(GC in_gc, GalleryItem in_item, boolean in_selected, int in_top)
	{
		Rectangle bounds = in_item.m_bounds;
		int y = bounds.y - in_top;
		if (in_selected)
		{
			in_gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
			in_gc.fillRectangle(bounds.x, y, bounds.width, bounds.height);
		}
		Image image = in_item.getImage();
		if (image == null)
		{
			return;
		}
		Rectangle size = image.getBounds();
		double scale = Math.min((bounds.width - 2 * PADDING) / (double)size.width, (bounds.height - 2 * PADDING) / (double)size.height);
		int width = Math.max(1, (int)(size.width * scale));
		int height = Math.max(1, (int)(size.height * scale));
		in_gc.drawImage(image, 0, 0, size.width, size.height, bounds.x + (bounds.width - width) / 2, y + (bounds.height - height) / 2, width, height);
	}
}
