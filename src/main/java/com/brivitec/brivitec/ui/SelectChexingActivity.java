/*
 * Shows a progress dialog and asks NetworkController for the variety list. onTaskFinished stores a
 * fresh list through VarietyDBManager, or reads the stored one when the request fails, then
 * showVarieties groups the list by index into a fully expanded two-level list. indexes is shared
 * with ChexingLetterListener on the SlideBar, and groups mirrors the adapter's group order so
 * onChildClick can map positions back to Variety objects.
 */
package com.brivitec.brivitec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.db.VarietyDBManager;
import com.brivitec.brivitec.model.Variety;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.view.SlideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车型选择：按首字母分组，右边字母条定位；选中的车型以 "intent_variety" 返回
 */
public class SelectChexingActivity extends BaseActivity implements ITaskFinishListener, ExpandableListView.OnChildClickListener {

	/** 字母分组列表，ChexingLetterListener 按字母选中分组 */
	ExpandableListView expandableListView;
	/**
	 * The same list object is passed to ChexingLetterListener in onCreate while still empty and is
	 * filled and sorted later by showVarieties.
	 */
	private final ArrayList<String> indexes = new ArrayList<String>();
	/**
	 * Follows the adapter's group order: groups.get(g).get(c) is the Variety shown at group g,
	 * child c.
	 */
	private final List<List<Variety>> groups = new ArrayList<List<Variety>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_chexing);
		initTopBar();
		expandableListView = (ExpandableListView) findViewById(R.id.select_chexing_list);
		expandableListView.setOnChildClickListener(this);
		((SlideBar) findViewById(R.id.select_chexing_slidebar))
				.setOnTouchLetterChangeListenner(new ChexingLetterListener(this, indexes));
		showProgressDialog("正在获取车型 ...");
		NetworkController.getPetVariety(this, this);
	}

	@Override
	public void onTaskFinished(TaskResult result) {
		dismissProgressDialog();
		VarietyDBManager dbManager = new VarietyDBManager(this);
		ArrayList<Variety> varieties;
		// Both branches end in showVarieties, so the list is built the same way from fresh or
		// stored data.
		if (result == null || result.retObj == null) {
			showToast(R.string.network_error);
			// 网络不通时显示上次保存的车型
			varieties = dbManager.getVarietiesByPetId(0);
		} else {
			// The parser behind getPetVariety must return an ArrayList of Variety; any other type
			// throws a ClassCastException here on the main thread.
			varieties = (ArrayList<Variety>) result.retObj;
			dbManager.addVarieties(varieties);
		}
		showVarieties(varieties);
	}

	private void showVarieties(ArrayList<Variety> varieties) {
		// Groups by index, keeping the incoming order within each group; e.g. [x1 with A, y1 with
		// B, x2 with A] gives A with [x1, x2] and B with [y1].
		Map<String, List<Variety>> byLetter = new HashMap<String, List<Variety>>();
		for (Variety variety : varieties) {
			if (!byLetter.containsKey(variety.getIndex())) {
				byLetter.put(variety.getIndex(), new ArrayList<Variety>());
				indexes.add(variety.getIndex());
			}
			byLetter.get(variety.getIndex()).add(variety);
		}
		// Uses natural String order, so uppercase letters come before lowercase ones; group
		// positions follow this sorted order, and a null index would make the sort throw.
		Collections.sort(indexes);
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
		for (String letter : indexes) {
			// Group and child rows both use the single key "name", which from and to map onto
			// text1 of the built-in layouts.
			groupData.add(Collections.singletonMap("name", letter));
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			for (Variety variety : byLetter.get(letter)) {
				children.add(Collections.singletonMap("name", variety.getName()));
			}
			childData.add(children);
			// Filled in the same loop and order as groupData, so positions stay aligned for
			// onChildClick.
			groups.add(byLetter.get(letter));
		}
		String[] from = { "name" };
		int[] to = { android.R.id.text1 };
		expandableListView.setAdapter(new SimpleExpandableListAdapter(this, groupData,
				android.R.layout.simple_expandable_list_item_1, from, to, childData,
				android.R.layout.simple_list_item_1, from, to));
		// Every group is expanded, so all children are visible without tapping a header.
		for (int i = 0; i < indexes.size(); i++) {
			expandableListView.expandGroup(i);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Intent intent = new Intent();
		// Variety is Serializable, so putExtra stores it as a Serializable extra; returning true
		// marks the click as handled.
		intent.putExtra("intent_variety", groups.get(groupPosition).get(childPosition));
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}
}
