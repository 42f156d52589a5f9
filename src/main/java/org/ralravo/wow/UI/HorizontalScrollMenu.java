/*
 * Keeps a row of radio buttons and a pager in step. Checking a button scrolls it to the middle of
 * the strip, shows the matching page and tells the adapter. Swiping a page checks its button,
 * which then runs the same path. mVisited lets the adapter learn whether a page is shown for the
 * first time. The checked-change listener and mVisited exist only after setAdapter, so it must be
 * called before the menu is used.
 */
package org.ralravo.wow.UI;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import org.ralravo.wow.R;
import org.ralravo.wow.Adapter.HorizonsMenusAdapter;
import org.ralravo.wow.Entity.SndType;

/**
 * 可横向滚动的菜单(一排单选按钮)及其下的内容页
 */
public class HorizontalScrollMenu extends LinearLayout {

	private HorizontalScrollView hsv_menu;
	private RadioGroup rg_items;
	private HorizonsMenusViewPager vp_content;
	private HorizonsMenusAdapter mAdapter;
	/**
	 * One flag per menu item, rebuilt by setAdapter. A flag turns true once that index has been
	 * selected.
	 */
	private boolean[] mVisited;

	public HorizontalScrollMenu(Context context) {
		this(context, null);
	}

	public HorizontalScrollMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_menu, this, true);
		hsv_menu = (HorizontalScrollView) findViewById(R.id.hsv_menu);
		rg_items = (RadioGroup) findViewById(R.id.rg_items);
		vp_content = (HorizonsMenusViewPager) findViewById(R.id.vp_content);
		vp_content.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A swipe checks the matching menu item, which then reports the change.
				((RadioButton) rg_items.getChildAt(position)).setChecked(true);
			}
		});
	}

	public void setSwiped(boolean swiped) {
		vp_content.setSwiped(swiped);
	}

	/**
	 * Builds one button per menu item and one page per content view, then checks the first item,
	 * which calls onPageChanged(0, false).
	 */
	public void setAdapter(HorizonsMenusAdapter adapter) {
		mAdapter = adapter;
		// The listener is removed before clearing and rebuilding, so dropping the old check and
		// the old buttons reports nothing to the old adapter.
		rg_items.setOnCheckedChangeListener(null);
		rg_items.clearCheck();
		rg_items.removeAllViews();
		List<SndType> items = adapter.getMenuItems();
		mVisited = new boolean[items.size()];
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (SndType item : items) {
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.menu_item, rg_items, false);
			// The RadioGroup tracks the checked button by id, so each inflated button needs an id
			// of its own.
			rb.setId(View.generateViewId());
			rb.setText(item.getName());
			rg_items.addView(rb);
		}
		final List<View> views = adapter.getContentViews();
		vp_content.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page view is added as is and serves as its own key, which isViewFromObject
				// compares by identity.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		rg_items.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View rb = group.findViewById(checkedId);
				// A checkedId of -1, meaning nothing is checked, finds no view and is ignored.
				if (rb == null) {
					return;
				}
				int index = group.indexOfChild(rb);
				// Centers the button. With a strip 400 wide and a button 100 wide at left 500, it
				// scrolls to 500 - (400 - 100) / 2 = 350.
				hsv_menu.smoothScrollTo(rb.getLeft() - (hsv_menu.getWidth() - rb.getWidth()) / 2, 0);
				// Skips moving the pager when a swipe already put it there, and when there are
				// more buttons than pages.
				if (vp_content.getCurrentItem() != index && index < views.size()) {
					vp_content.setCurrentItem(index, false);
				}
				// The old flag is read before it is set, so the first selection of an index
				// reports false and every later one true.
				boolean visited = mVisited[index];
				mVisited[index] = true;
				mAdapter.onPageChanged(index, visited);
			}
		});
		// Checking the first button fires the listener just set, so the first page is shown and
		// reported. With no items nothing is reported.
		if (rg_items.getChildCount() > 0) {
			((RadioButton) rg_items.getChildAt(0)).setChecked(true);
		}
	}
}
