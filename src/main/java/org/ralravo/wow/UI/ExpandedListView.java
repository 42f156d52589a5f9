package org.ralravo.wow.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that measures all its rows, so it can sit in a pull-to-refresh scroll view and let the
 * scroll view do the scrolling (the grids use GridViewRadio for the same reason).
 */
public class ExpandedListView extends ListView {

	public ExpandedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The same expanded height as GridViewRadio.onMeasure.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Shifting by 2 keeps the size within the bits a MeasureSpec can hold. AT_MOST with this
		// size lets every row be measured.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
