package org.ralravo.wow.Adapter;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.ralravo.wow.Entity.SndType;

/**
 * HorizontalScrollMenu 的数据: 菜单项、每项对应的内容页, 以及切换时的回调
 */
public abstract class HorizonsMenusAdapter {

	/**
	 * 菜单项, 按钮上显示其名称
	 */
	public abstract ArrayList<SndType> getMenuItems();

	/**
	 * 每个菜单项对应的内容页
	 */
	public abstract List<View> getContentViews();

	/**
	 * 选中菜单项时调用
	 * @param index 菜单项序号
	 * @param visitStatus 该项之前是否已被选中过
	 */
	public abstract void onPageChanged(int index, boolean visitStatus);
}
