package com.example.uhou.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.example.uhou.R;

/**
 * 头像/相册图片来源菜单，以 startActivityForResult 启动；
 * 返回 0 取消、1 从相册选择、2 拍照
 */
public class HeaderSettingPup extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_setting_pup);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		setResult(id == R.id.btn_take_photo ? 2 : id == R.id.btn_pick_photo ? 1 : 0);
		finish();
	}
}
