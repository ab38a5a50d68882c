/*
 * Routes clicks from the contact page's top-right popup: each known item id closes the activity's
 * popup, then opens that activity's report or delete confirmation dialog.
 */
package com.example.uhou.activity;

import android.annotation.SuppressLint;
import android.view.View;

import com.example.uhou.R;

@SuppressLint("ShowToast") class OnClickLintener implements View.OnClickListener{
	final ContactInfoActivity activity;

	OnClickLintener(ContactInfoActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_report:
			activity.popWinShare.dismiss();
			activity.showMenuShotWindowRopert();
			break;
		case R.id.layout_delete:
			activity.popWinShare.dismiss();
			activity.showMenuShotWindowDelete();
		default:
			break;
		}

	}
}
