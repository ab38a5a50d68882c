/*
 * Collects user feedback text and posts it to the server. The title bar's back button closes the
 * screen, and its submit button trims the text, rejects empty input with a toast, and otherwise
 * posts the text as "text" to FEEDBACK_URL. On success the box is cleared and a toast confirms. A
 * text watcher keeps a length counter up to date as the user types.
 */
package com.example.uhou.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.uhou.R;
import com.example.uhou.global.GlobalConstants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 用户反馈
 * 
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mIbnBack;
	private TextView mFeedbackCommit;
	private EditText mEdFeedbackContent;
	private TextView mTvFeedbackContentSize;
	private String userFeedbackUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// 带有返回和提交按钮的title栏
		TextView mBarTvTitle = (TextView) findViewById(R.id.tv_text_title);
		// 设置title栏文字
		mBarTvTitle.setText("用户反馈");
		initView();
		initData();
		initListener();
	}

	private void initView() {
		// 返回按钮
		mIbnBack = (ImageView) findViewById(R.id.iv_back);
		// 提交按钮
		mFeedbackCommit = (TextView) findViewById(R.id.feedback_commit);
		// 反馈内容
		mEdFeedbackContent = (EditText) findViewById(R.id.ed_feedback_content);
		// 反馈字符数
		mTvFeedbackContentSize = (TextView) findViewById(R.id.tv_feedback_content_size);
		// 获取焦点
		mEdFeedbackContent.setFocusable(true);
		// toggleSoftInput flips the keyboard state, so it opens the keyboard when it is hidden as
		// the screen starts.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void initData() {

	}

	private void initListener() {
		// 返回
		mIbnBack.setOnClickListener(this);
		// 提交
		mFeedbackCommit.setOnClickListener(this);
		mEdFeedbackContent.setOnClickListener(this);
		// 显示反馈长度
		mEdFeedbackContent.addTextChangedListener(new TextWatcher() {
			// 最大字符数
			int maxSize = 140;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 显示输入字符数
				mTvFeedbackContentSize.setText(s.length() + "/" + maxSize);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_back:
			finish();
			break;
		// 提交
		case R.id.feedback_commit:
			// 获取请求的url
			userFeedbackUrl = GlobalConstants.FEEDBACK_URL;
			// Trimming makes whitespace-only input count as empty, so it gets the "请输入内容" toast
			// instead of being sent.
			final String fdc = mEdFeedbackContent.getText().toString().trim();
			if (!TextUtils.isEmpty(fdc)) {
				HttpUtils httpUtils = new HttpUtils();
				// 设置请求参数
				RequestParams params = new RequestParams();
				params.addBodyParameter("text", fdc);
				httpUtils.send(HttpRequest.HttpMethod.POST, userFeedbackUrl,
						params, new MyHttpCallBack() {
							@Override
							public void okHttp(String json) {
								// Runs only when MyHttpCallBack reports success; clearing the box
								// also resets the counter through the text watcher.
								mEdFeedbackContent.setText("");
								Toast.makeText(FeedbackActivity.this, "反馈成功",
										Toast.LENGTH_SHORT).show();
							}

						});
			} else {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
