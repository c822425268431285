/*
 * Scrolls the activity's expandable list to the group whose position in indexes matches the letter
 * touched on the side letter bar.
 */
package com.brivitec.brivitec.ui;

import com.brivitec.brivitec.ui.view.SlideBar;
import com.brivitec.brivitec.utils.LogUtil;

import java.util.ArrayList;

/**
 * 车型选择，右边字母监听
 * 
 *
 */
class ChexingLetterListener implements SlideBar.OnTouchLetterChangeListenner {
	
	final SelectChexingActivity activity;
	final ArrayList indexes;
	
	ChexingLetterListener(SelectChexingActivity activity, ArrayList indexes) {
		this.activity = activity;
		this.indexes = indexes;
	}
	
	@Override
	public void onTouchLetterChange(boolean touch, String letter) {

		LogUtil.d("TAG", letter);
		// A letter that is not in indexes gives -1, and that value goes to setSelectedGroup as it
		// is.
		int index = indexes.indexOf(letter);
		activity.expandableListView.setSelectedGroup(index);
	}
}
