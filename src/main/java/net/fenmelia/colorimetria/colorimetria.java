package net.fenmelia.colorimetria;

import net.fenmelia.colorimetria.gui.Principal;

/**
 * Starts the program: opens the main window and frees the display once it is closed.
 */
public class colorimetria
{
	public static void main(String[] args)
	{
		Principal window = new Principal();
		window.open();
		window.display.dispose();
	}
}
