package com.brivitec.brivitec.ui;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitec.brivitec.R;

/**
 * Base of the app's screens: the shared top bar, toasts and one progress dialog.
 */
public class BaseActivity extends FragmentActivity
{
	private ProgressDialog progressDialog;

	/** Wires the top bar of the current layout: the back button finishes, the title shows the label. */
	protected void initTopBar()
	{
		View back = findViewById(R.id.top_bar_back_btn);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}
		TextView title = (TextView) findViewById(R.id.titletxt);
		if (title != null) {
			title.setText(getTitle());
		}
	}

	protected void showToast(String msg)
	{
		if (msg != null) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(int resId)
	{
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showProgressDialog(String msg)
	{
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	protected void dismissProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
