/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: drawing with a manipulation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    /** manipulation 0 draws the image as it is, 8192 mirrors it horizontally */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
