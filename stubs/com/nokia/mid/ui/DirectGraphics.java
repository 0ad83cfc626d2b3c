/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: drawing with a manipulation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia's DirectGraphics also has rotation and vertical flip constants. This interface has only
 * FLIP_HORIZONTAL.
 */
public interface DirectGraphics {
    /** the manipulation that mirrors an image horizontally; 0 draws it as it is */
    int FLIP_HORIZONTAL = 8192;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
