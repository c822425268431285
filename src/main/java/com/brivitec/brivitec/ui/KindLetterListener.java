package com.brivitec.brivitec.ui;

import com.brivitec.brivitec.ui.view.SlideBar;
import com.brivitec.brivitec.utils.LogUtil;

import java.util.ArrayList;

class KindLetterListener implements SlideBar.OnTouchLetterChangeListenner {

	final SelectKindActivity activity;
	/**
	 * A letter's position in this list is used as the group index.
	 */
	final ArrayList indexes;
	
	KindLetterListener(SelectKindActivity activity, ArrayList indexes) {
		this.activity = activity;
		this.indexes = indexes;
	}
	
	@Override
	public void onTouchLetterChange(boolean touch, String letter) {

		LogUtil.d("TAG", letter);
		// A letter that is not in the list gives -1, which is passed on unchanged.
		int index = indexes.indexOf(letter);
		SelectKindActivity.access$100(activity).setSelectedGroup(index);
	}
}
