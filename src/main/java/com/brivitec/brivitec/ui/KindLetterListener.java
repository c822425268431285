/*
 * Jumps the activity's expandable list to the group at the position of the touched side-bar letter
 * in indexes; the touch flag is not used.
 */
package com.brivitec.brivitec.ui;

import com.brivitec.brivitec.ui.view.SlideBar;
import com.brivitec.brivitec.utils.LogUtil;

import java.util.ArrayList;

class KindLetterListener implements SlideBar.OnTouchLetterChangeListenner {

	final SelectChexingActivity activity;
	final ArrayList indexes;
	
	KindLetterListener(SelectChexingActivity activity, ArrayList indexes) {
		this.activity = activity;
		this.indexes = indexes;
	}
	
	@Override
	public void onTouchLetterChange(boolean touch, String letter) {

		LogUtil.d("TAG", letter);
		// Positions come from the order of indexes, so it must list letters in the same order as
		// the list groups.
		int index = indexes.indexOf(letter);
		activity.expandableListView.setSelectedGroup(index);
	}
}
