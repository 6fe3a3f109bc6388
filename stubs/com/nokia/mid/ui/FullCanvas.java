/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.FullCanvas), which no registry serves.
 * A phone has its own; this one is kept out of the game's jar and handed to the emulator.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A MIDP 2.0 Canvas that covers the whole screen.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
