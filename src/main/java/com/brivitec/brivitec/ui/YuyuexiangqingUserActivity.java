/*
 * Shows one reservation's details to the user who booked it and lets them act on it. Loading runs
 * as a chain: getDatas fetches the Dianzhuang record by dianzhuangid, and its callback stores
 * dianzhuang and calls getInfo. getInfo fetches the reservation with the activity itself as
 * listener, and onTaskFinished stores yuyue and calls SetValue to fill the views and rewire the
 * buttons from the status text. Complete and cancel re-run getDatas on success so the screen shows
 * the new status, while delete returns REQUEST_YUYUE to the caller and closes.
 */
package com.brivitec.brivitec.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.Dianzhuang;
import com.brivitec.brivitec.model.NULLResult;
import com.brivitec.brivitec.model.Yuyue;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;

/**
 * Implements ITaskFinishListener so getInfo can pass the activity itself as the reservation
 * request's callback; every other request uses its own anonymous listener.
 */
public class YuyuexiangqingUserActivity extends BaseActivity implements
		View.OnClickListener, ITaskFinishListener {
	private static final int DATE_DIALOG = 0;
	private LinearLayout wanchengyuyue;
	/**
	 * Passed as the result code to setResult after a successful delete, so the launching screen
	 * can tell from onActivityResult that the reservation was removed.
	 */
	public static final int REQUEST_YUYUE = 8809;
	private TextView wanchengyuyue_btn;
	private TextView dianzhuangmingcheng;
	private TextView chongdianleixing;
	private TextView feiyongxinxi;
	private TextView tel;
	private TextView juli;
	private TextView yuyueshijian;
	private TextView tijiaoshijian;
	private TextView yueyuren;
	private TextView yueyuezhuangtai;
	private TextView jieshou;
	private TextView jujue;
	/**
	 * Set only by getDatas on success and never cleared, so after the first load it keeps the last
	 * good record even when a later refresh fails.
	 */
	private Dianzhuang dianzhuang;
	private RelativeLayout dianzhuangbtn;
	private TextView dianzhuangzhu;

	/**
	 * Both ids come from the launching Intent in onCreate; yuyueid is null if the extra is absent,
	 * and dianzhuangid falls back to 0.
	 */
	private String yuyueid;
	private int dianzhuangid;
	/**
	 * Set only in onTaskFinished; SetValue and the tel listener read it, so neither may run before
	 * the first reservation request succeeds.
	 */
	private Yuyue yuyue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyuexiangqinguser);
		initTopBar();
		initView();
		// The extras must be read after initView but before getDatas, which needs dianzhuangid
		// and, through getInfo, yuyueid.
		yuyueid = getIntent().getStringExtra("yuyueid");
		dianzhuangid = getIntent().getIntExtra("dianzhuangid", 0);
		getDatas();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	private void initView() {
		dianzhuangmingcheng = (TextView) findViewById(R.id.dianzhuangmingcheng);
		chongdianleixing = (TextView) findViewById(R.id.chongdianleixing);
		feiyongxinxi = (TextView) findViewById(R.id.feiyongxinxi);
		tel = (TextView) findViewById(R.id.tel);
		juli = (TextView) findViewById(R.id.juli);
		yuyueshijian = (TextView) findViewById(R.id.yuyueshijian);
		tijiaoshijian = (TextView) findViewById(R.id.tijiaoshijian);
		yueyuren = (TextView) findViewById(R.id.yueyuren);
		yueyuezhuangtai = (TextView) findViewById(R.id.yueyuezhuangtai);
		jieshou = (TextView) findViewById(R.id.jieshou);
		jujue = (TextView) findViewById(R.id.jujue);
		dianzhuangbtn = (RelativeLayout) findViewById(R.id.dianzhuangbtn);
		// jieshou starts with this activity as listener, which runs the cancel flow; SetValue may
		// replace it with a no-op for closed reservations, and nothing sets it back.
		jieshou.setOnClickListener(this);
		dianzhuangbtn.setOnClickListener(this);

		dianzhuangzhu = (TextView) findViewById(R.id.dianzhuangzhu);

		wanchengyuyue = (LinearLayout) findViewById(R.id.wanchengyuyue);
		wanchengyuyue_btn = (TextView) findViewById(R.id.wanchengyuyue_btn);
		// The complete flow is wired to the outer layout; SetValue decides on each load whether
		// that layout accepts taps.
		wanchengyuyue.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.wanchengyuyue:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage("确定完成该预约？");
			builder1.setNegativeButton("取消", null);
			builder1.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							// On success the server message is shown and getDatas re-runs the
							// whole load chain so the status and buttons update; the user id comes
							// from the application's stored user info.
							NetworkController.wancheng(
									YuyuexiangqingUserActivity.this,
									new ITaskFinishListener() {
										@Override
										public void onTaskFinished(
												TaskResult result) {
											if (result != null
													&& result.retObj != null) {
												NULLResult nullResult = (NULLResult) result.retObj;
												Toast.makeText(
														YuyuexiangqingUserActivity.this,
														nullResult.getMsg(),
														Toast.LENGTH_SHORT)
														.show();
												getDatas();
											} else {
												Toast.makeText(
														YuyuexiangqingUserActivity.this,
														R.string.network_error,
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}, yuyueid, DianzhuangApplication
											.getdUserInfo().getUid());

						}
					});
			builder1.show();
			break;

		case R.id.jieshou:

			AlertDialog.Builder builder = new AlertDialog.Builder(
					YuyuexiangqingUserActivity.this);
			builder.setMessage("确定取消该预约？");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Same pattern as complete: toast the server message, then reload
							// through getDatas so SetValue can grey out the cancel button.
							NetworkController.quxiaoyuyue(
									YuyuexiangqingUserActivity.this,
									new ITaskFinishListener() {
										@Override
										public void onTaskFinished(
												TaskResult result) {
											if (result != null
													&& result.retObj != null) {
												NULLResult nullResult = (NULLResult) result.retObj;
												Toast.makeText(
														YuyuexiangqingUserActivity.this,
														nullResult.getMsg(),
														Toast.LENGTH_SHORT)
														.show();
												getDatas();
											} else {
												Toast.makeText(
														YuyuexiangqingUserActivity.this,
														R.string.network_error,
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}, yuyueid, DianzhuangApplication
											.getdUserInfo().getUid());

						}
					});
			builder.show();
			break;
		case R.id.dianzhuangbtn:
			// Needs dianzhuang from getDatas. A tap before that request returns, or after it
			// failed, does nothing.
			if (dianzhuang == null) {
				break;
			}
			Intent intent = new Intent(this, DianzhuangxiangqingActivity.class);
			intent.putExtra("dianzhuangid", dianzhuang.getId());
			startActivity(intent);

			break;

		}
	}

	/**
	 * Builds the review dialog from view_addpinglunfroyuyue and sends its text and star rating for
	 * the current dianzhuang. It is reached only from the jujue listener set in SetValue, which
	 * runs after getDatas has stored dianzhuang, so dianzhuang.getId() has a record to read.
	 */
	private void Addpinglun() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(
				R.layout.view_addpinglunfroyuyue, null);
		final EditText pinglun = (EditText) dialogView
				.findViewById(R.id.pingluntext);
		final RatingBar ratingBar = (RatingBar) dialogView
				.findViewById(R.id.ratingBar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ratingBar.setRating(rating);

			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.sym_action_chat);
		builder.setTitle("提交评价");
		builder.setView(dialogView);

		builder.setPositiveButton("提交",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Empty text is checked before the rating, and in either failing case
						// nothing is sent. The positive button closes the dialog as AlertDialog
						// buttons do, so after the rating toast the user must open the dialog
						// again.
						if (pinglun.getText().toString().length() > 0) {
							String pingluntxt = pinglun.getText().toString();
							float pingfen = ratingBar.getRating();
							if (pingfen == 0) {
								showToast("请选择评分！");
							} else {

								NetworkController
										.DianzhuangAddpinglun(
												YuyuexiangqingUserActivity.this,
												new ITaskFinishListener() {

													@Override
													public void onTaskFinished(
															TaskResult result) {
														if (result != null
																&& result.retObj != null) {
															NULLResult nullResult = (NULLResult) result.retObj;
															// The keyboard is hidden only after a successful
															// submit; on a network error it is left as it is.
															InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
															imm.hideSoftInputFromWindow(
																	getWindow().getDecorView().getWindowToken(),
																	InputMethodManager.HIDE_NOT_ALWAYS);
															Toast.makeText(
																	YuyuexiangqingUserActivity.this,
																	nullResult
																			.getMsg(),
																	Toast.LENGTH_SHORT)
																	.show();

														} else {
															Toast.makeText(
																	YuyuexiangqingUserActivity.this,
																	R.string.network_error,
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}

												}, dianzhuang.getId(),
														DianzhuangApplication
																.getdUserInfo()
																.getUid(),
														pingfen, pingluntxt);

							}

						} else {
							Toast.makeText(YuyuexiangqingUserActivity.this,
									"请填写评论内容！", Toast.LENGTH_SHORT).show();
							dialog.cancel();
						}
					}
				});
		builder.setNegativeButton("取消", null);

		builder.show();

	}

	/**
	 * First step of the load chain: the reservation is requested only after the Dianzhuang request
	 * succeeds. On failure a toast is shown and getInfo is not called, so the views keep their
	 * previous content.
	 */
	private void getDatas() {
		String lat = DianzhuangApplication.getLatitude();
		String lng = DianzhuangApplication.getLongitude();
		NetworkController.getDianzhuangInfo(this,
				new ITaskFinishListener() {

					@Override
					public void onTaskFinished(TaskResult result) {
						if (result != null && result.retObj != null) {
							dianzhuang = (Dianzhuang) result.retObj;
							getInfo();
						} else {
							Toast.makeText(YuyuexiangqingUserActivity.this,
									R.string.network_error, Toast.LENGTH_SHORT)
									.show();
						}
					}

				}, dianzhuangid, lat, lng);
	}

	private void getInfo() {
		String lat = DianzhuangApplication.getLatitude();
		String lng = DianzhuangApplication.getLongitude();
		// The activity itself is the listener, so the result arrives in onTaskFinished below.
		NetworkController.getYuyueInfo(this, this, yuyueid,
				DianzhuangApplication.getdUserInfo().getUid(), lat, lng);
	}

	@Override
	public void onTaskFinished(TaskResult result) {
		// A null result or null retObj leaves yuyue unchanged and only shows the network error.
		if (result != null && result.retObj != null) {
			yuyue = (Yuyue) result.retObj;
			SetValue();
		} else {
			showToast(R.string.network_error);
		}
	}

	/**
	 * Fills every text view from yuyue and re-applies the status rules on each reload. The checks
	 * compare exact status strings from the server, so an unknown status keeps jieshou as it was,
	 * gets the grey complete button and the review action.
	 */
	private void SetValue() {
		dianzhuangmingcheng.setText(yuyue.getDianzhuangname());
		chongdianleixing.setText("适配车型：" + yuyue.getChexing());
		feiyongxinxi.setText("充电价格：" + yuyue.getPrice());
		tel.setText(yuyue.getTel());
		tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dial screen opens only for a non-empty number; ACTION_DIAL fills in the
				// dialer without placing the call.
				if (!yuyue.getTel().equals("")) {
					Uri uri = Uri.parse("tel:" + yuyue.getTel());
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
				}
			}
		});
		juli.setText(yuyue.getDistance());
		yuyueshijian.setText("预约时间：" + yuyue.getYuyueshijian());
		tijiaoshijian.setText("提交时间：" + yuyue.getAddtime());
		yueyuren.setText("桩主名称：" + yuyue.getDianzhuangzhu());
		yueyuren.setText("预约用户：" + yuyue.getNickname());
		yueyuezhuangtai.setText("预约状态：" + yuyue.getStatus());
		dianzhuangzhu.setText("绵阳掌上工商桩主：" + yuyue.getDianzhuangzhu());
		// Closed reservations can no longer be cancelled
		if (yuyue.getStatus().equals("已取消")
				|| yuyue.getStatus().equals("已拒绝")
				|| yuyue.getStatus().equals("已完成")) {
			// Grey plus an empty listener: taps still land on jieshou but do nothing.
			jieshou.setBackgroundColor(Color.parseColor("#CCCCCC"));
			jieshou.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		// Only an accepted reservation gets the active colour and a tappable wanchengyuyue. Every
		// other status gets grey, a no-op listener on wanchengyuyue_btn and an untappable
		// wanchengyuyue around it.
		if (yuyue.getStatus().equals("已接受")) {
			wanchengyuyue_btn.setBackgroundColor(Color.parseColor("#ff1e00"));
			wanchengyuyue.setClickable(true);
		} else {
			wanchengyuyue_btn.setBackgroundColor(Color.parseColor("#CCCCCC"));
			wanchengyuyue.setClickable(false);
			wanchengyuyue_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		// A pending reservation turns jujue into delete and every other status turns it into
		// review. Because both branches set the text and the listener, each reload fully replaces
		// jujue's previous behaviour.
		if(yuyue.getStatus().equals("待处理")){
			jujue.setText("删除预约");
			jujue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(
							YuyuexiangqingUserActivity.this);
					builder.setMessage("确定删除该预约？");
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									NetworkController.shanchuyuyue(
											YuyuexiangqingUserActivity.this,
											new ITaskFinishListener() {
												@Override
												public void onTaskFinished(
														TaskResult result) {
													if (result != null
															&& result.retObj != null) {
														NULLResult nullResult = (NULLResult) result.retObj;
														Toast.makeText(
																YuyuexiangqingUserActivity.this,
																nullResult
																		.getMsg(),
																Toast.LENGTH_SHORT)
																.show();

														// An empty Intent with REQUEST_YUYUE as the result
														// code, followed by finish, sends the user back
														// instead of reloading a reservation that no longer
														// exists.
														Intent intent = new Intent();
														setResult(
																REQUEST_YUYUE,
																intent);
														finish();
													} else {
														Toast.makeText(
																YuyuexiangqingUserActivity.this,
																R.string.network_error,
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											},
											yuyueid,
											DianzhuangApplication
													.getdUserInfo().getUid());

								}
							});
					builder.show();
					
					
				}
			});
			
		}else{
		jujue.setText("评价预约");
		jujue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Addpinglun();
			}
			});
		}
	}
}
