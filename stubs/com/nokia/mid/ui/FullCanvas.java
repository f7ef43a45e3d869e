/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no package registry serves: a Canvas
 * that takes the whole screen. Only what the game uses of it is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
