/*
 * Gives the root view that a details screen adds for a section.
 */
package com.dralatix.qmactivity.detailwidget.section;

import android.view.View;

public interface QMWidgetSectionInterface {
    View getView();
}
