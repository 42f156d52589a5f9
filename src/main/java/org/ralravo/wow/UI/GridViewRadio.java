/*
 * A grid that allows at most one checked item, or none at all. initCtrl turns each key and value
 * of a map into an unchecked item, with the key as its id and the value as its title, and builds
 * the adapter. Clicks then move or toggle the check and keep selectedValue and selectedText in
 * step with it. onMeasure lets the grid take the height of all its rows.
 */
package org.ralravo.wow.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.ralravo.wow.Adapter.GridViewRadioAdapter;
import org.ralravo.wow.Entity.GridViewRadioInfo;
import org.ralravo.wow.Lib.LogFile;

/**
 * 实现 单选 或 不选
 */
public class GridViewRadio extends GridView {
	private static final String TAG = "WOW.UI.GridViewRadio";

	private String selectedValue = null;
	private String selectedText = null;
	private HashMap hashMap = null;

	Context mContext = null;

	private ArrayList<GridViewRadioInfo> mList = new ArrayList<GridViewRadioInfo>();
	private GridViewRadioAdapter mAdapter = null;
	/**
	 * Position of the last clicked item, or -1 before any click; it indexes mList.
	 */
	private int mLastItem = -1;

	public GridViewRadio(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public GridViewRadio(Context context) {
		this(context, null);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}

	public String getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}

	public String getSelectedText() {
		return selectedText;
	}

	public void setSelectedText(String selectedText) {
		this.selectedText = selectedText;
	}

	public HashMap getHashMap() {
		return hashMap;
	}

	public void setHashMap(HashMap hashMap) {
		this.hashMap = hashMap;
	}

	/**
	 * Items are added to mList without clearing it, so a second call adds every entry again. Their
	 * order follows the map's iteration order.
	 */
	public void initCtrl(HashMap hashMap) {
		if (hashMap == null) {
			return;
		}
		int nSize = hashMap.size();

		Set keySet = hashMap.keySet();

		Iterator iterator = keySet.iterator();
		int nIndex = 0;
		while (iterator.hasNext()) {
			String key = iterator.next().toString();

			// A null value in the map throws here.
			String value = hashMap.get(key).toString();

			GridViewRadioInfo info = new GridViewRadioInfo();
			info.setId(key);
			info.setTitle(value);
			info.setChecked(false);
			mList.add(info);
			nIndex++;
		}

		mAdapter = new GridViewRadioAdapter(mList, mContext);
		setAdapter(mAdapter);

		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String.format("---mLastItem:%d, position:%d", mLastItem, position);
				// A click on a new item unchecks the previous one and checks the new one. For
				// example, with item 2 checked, clicking 5 unchecks 2, checks 5 and sets the
				// selection from 5.
				if (mLastItem != position) {
					if (mLastItem >= 0) {
						GridViewRadioInfo info = mList.get(mLastItem);
						info.setChecked(false);
					}
					mLastItem = position;
					GridViewRadioInfo info = mList.get(mLastItem);
					info.setChecked(true);
					setSelectedValue(info.getId());
					setSelectedText(info.getTitle());
					mAdapter.notifyDataSetChanged();
				} else {
					// A repeat click on the same item toggles it, so the selection can become
					// null.
					GridViewRadioInfo info = mList.get(mLastItem);
					if (info.isChecked()) {
						info.setChecked(false);
						setSelectedValue(null);
						setSelectedText(null);
					} else {
						info.setChecked(true);
						setSelectedValue(info.getId());
						setSelectedText(info.getTitle());
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		LogFile.d(TAG, "this.getNumColumns():" + this.getNumColumns());

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Android keeps the mode in the top two bits of a measure spec, so the largest usable size
		// is MAX_VALUE >> 2. With AT_MOST, the grid reports the full height of its rows instead of
		// scrolling.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
