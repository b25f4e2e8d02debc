/*
 * Stand-in for the StaggeredGridView of a grid library that no registry serves: a GridView that
 * lays the cells out in two columns, with the one member of the library that liked calls.
 */
package com.origamilabs.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class StaggeredGridView extends GridView {

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(2);
	}

	public void setItemMargin(int margin) {
		setHorizontalSpacing(margin);
		setVerticalSpacing(margin);
	}
}
