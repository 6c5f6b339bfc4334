/*
 * Returns fixed colours for titles and body text, the same for every instance, so a new
 * QMStyleSheet created anywhere gives the same values.
 */
package com.dralatix.qmstylesheet;

import android.graphics.Color;

/**
 * The colours of the app's screens.
 */
public class QMStyleSheet {

    private static final int TITLE_COLOR = Color.rgb(0x21, 0x21, 0x21);
    private static final int BODY_TEXT_COLOR = Color.rgb(0x42, 0x42, 0x42);

    public int getTitleColor() {
        return TITLE_COLOR;
    }

    public int getBodyTextColor() {
        return BODY_TEXT_COLOR;
    }
}
