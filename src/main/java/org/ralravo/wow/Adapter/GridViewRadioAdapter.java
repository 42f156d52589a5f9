/*
 * Backs a grid of single-choice cells with a list of GridViewRadioInfo. Each cell shows the item's
 * title and chooses both its radio image and its background drawable from the item's checked flag.
 * The list is held by reference, so changes to it appear once the adapter is told its data
 * changed.
 */
package org.ralravo.wow.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.ralravo.wow.R;
import org.ralravo.wow.Entity.GridViewRadioInfo;

/**
 * GridViewRadio 的单元格: 显示标题, 背景表示是否选中
 */
public class GridViewRadioAdapter extends BaseAdapter {

	private ArrayList<GridViewRadioInfo> mList;
	private LayoutInflater mInflater;

	public GridViewRadioAdapter(ArrayList<GridViewRadioInfo> list, Context context) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a new cell only when the grid offers no recycled one. A recycled cell carries
		// its ViewHolder in its tag, which saves repeating the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.uc_wp_gridviewradio_item, parent, false);
			holder = new ViewHolder();
			holder.radioimg = (ImageView) convertView.findViewById(R.id.item_radioimg);
			holder.radiotext = (TextView) convertView.findViewById(R.id.item_radiotext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GridViewRadioInfo info = mList.get(position);
		holder.radiotext.setText(info.getTitle());
		// Image and background are set on every call, because a recycled cell may still show
		// another item's checked state.
		holder.radioimg.setImageResource(info.isChecked() ? R.drawable.uc_item_radiobutton_on : R.drawable.uc_item_radiobutton);
		convertView.setBackgroundResource(info.isChecked() ? R.drawable.wp_shape_gridviewradio_on : R.drawable.wp_shape_gridviewradio);
		return convertView;
	}

	static class ViewHolder {
		ImageView radioimg;
		TextView radiotext;
	}
}
