package com.example.uhou.activity;

import android.os.Bundle;

import com.example.uhou.R;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
