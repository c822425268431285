/*
 * Shows one company's registration details, using the Gongsi object passed in the starting Intent
 * under INTENT_STORE. onCreate reads the extra before initView, which finds each TextView and
 * fills it with a fixed Chinese label followed by the matching getter value.
 */
package com.brivitec.brivitec.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.model.Gongsi;

/**
 * 企业详情
 * 
 * 
 */
public class StoreDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Callers must put a Serializable Gongsi under this key, as StoreListActivity does when a row
	 * is tapped.
	 */
	public static final String INTENT_STORE = "intent_store";
	public static final String COMMENT_FORMAT = "(共%s条)";
	private Gongsi mGongsi;
	private TextView name;
	private TextView sn;
	private TextView quyu;
	private TextView faren;
	private TextView leixing;
	private TextView chengliriqi;
	private TextView dengjijiguan;
	private TextView gongshangsuo;
	private TextView jingyingfanwei;
	private TextView zhusuo;
	private TextView zhuceziben;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail);
		// This must run before initView, which reads mGongsi without a null check, so starting
		// this screen without the extra throws.
		mGongsi = (Gongsi) getIntent().getSerializableExtra(INTENT_STORE);
		initView();
		initTopBar();
	}

	private void initView() {
		name = (TextView) findViewById(R.id.name);
		sn = (TextView) findViewById(R.id.sn);
		quyu = (TextView) findViewById(R.id.quyu);
		faren = (TextView) findViewById(R.id.faren);
		leixing = (TextView) findViewById(R.id.leixing);
		chengliriqi = (TextView) findViewById(R.id.chengliriqi);
		dengjijiguan = (TextView) findViewById(R.id.dengjijiguan);
		gongshangsuo = (TextView) findViewById(R.id.gongshangsuo);
		jingyingfanwei = (TextView) findViewById(R.id.jingyingfanwei);
		zhusuo = (TextView) findViewById(R.id.zhusuo);
		zhuceziben = (TextView) findViewById(R.id.zhuceziben);

		// Java string concatenation turns a null getter value into the text "null" after its
		// label, not an empty field.
		name.setText(mGongsi.getName());
		sn.setText("企业编码："+mGongsi.getSn());
		quyu.setText("注册区域："+mGongsi.getQuyu());
		faren.setText("企业法人："+mGongsi.getFaren());
		leixing.setText("公司类型："+mGongsi.getLeixing());
		chengliriqi.setText("成立日期："+mGongsi.getChengliriqi());
		dengjijiguan.setText("登记机关："+mGongsi.getDengjijiguan());
		gongshangsuo.setText("工 商 所："+mGongsi.getGongshangsuo());
		jingyingfanwei.setText("经营范围："+mGongsi.getJingyingfanwei());
		zhusuo.setText("公司住所："+mGongsi.getZhusuo());
		// For example, a getZhuceziben value of 500 is shown as "注册资本：￥500 万元".
		zhuceziben.setText("注册资本：￥"+mGongsi.getZhuceziben() + " 万元");
	}

	@Override
	public void onClick(View v) {

	}
}
