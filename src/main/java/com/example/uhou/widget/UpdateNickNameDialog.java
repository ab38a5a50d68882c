/*
 * Shows a dialog for editing a nickname, with a title, a remark and the current value in an edit
 * box. Constructor arguments are only stored, and onCreate applies them once the layout is
 * inflated. Both buttons report to one DialogClickListener, which tells them apart by the clicked
 * view. With maxnum above zero, input is capped at maxnum and a counter shows "trimmed
 * length/maxnum". Otherwise input is capped at 30 and the counter is hidden. The soft keyboard is
 * requested 300 ms after creation.
 */
package com.example.uhou.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.uhou.R;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateNickNameDialog extends Dialog implements android.view.View.OnClickListener,EditText.OnEditorActionListener{
	
	private DialogClickListener listener;
	private Context context;
	private Button btnCancel,btnConfim;
	private EditText currentNickName;
	private TextView thisRemark,thisTitle;
	private String remark,title,default_nickName;
	private TextWatcher tWatcher;
	private TextView tvNameValueChange;
	/**
	 * Zero is the default, and the first constructor leaves it at zero. Zero makes onCreate fall
	 * back to a 30-character cap and hide the counter.
	 */
	private int maxnum=0;
	

	public UpdateNickNameDialog(Context context, int theme,String remark,String title,String default_nickName,DialogClickListener listener) {
		super(context, theme);
		this.listener=listener;
		this.context=context;
		this.remark=remark;
		this.title=title;
		this.default_nickName=default_nickName;
	}
	
	public UpdateNickNameDialog(Context context, int theme,String remark,String title,String default_nickName,DialogClickListener listener,TextWatcher tWatcher,int maxnum) {
		super(context, theme);
		this.listener=listener;
		this.context=context;
		this.remark=remark;
		this.title=title;
		this.default_nickName=default_nickName;
		this.tWatcher=tWatcher;
		this.maxnum=maxnum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_nick_name_dialog);
		
		btnCancel=(Button) findViewById(R.id.btn_cancel);
		btnConfim=(Button) findViewById(R.id.btn_confim);
		currentNickName=(EditText) findViewById(R.id.current_nick_name);
		thisRemark=(TextView) findViewById(R.id.thisRemark);
		thisTitle=(TextView) findViewById(R.id.thisTitle);
		

			thisRemark.setText(remark);
			thisTitle.setText(title);
			currentNickName.setText(default_nickName);
			// Places the cursor after the default text, so typing appends to the name instead of
			// inserting before it.
			currentNickName.setSelection(currentNickName.getText().length());
			
			btnConfim.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			tvNameValueChange=(TextView) findViewById(R.id.tv_name_value_change);
			if(tWatcher!=null){
				currentNickName.addTextChangedListener(tWatcher);
			}
			if(maxnum>0){
				currentNickName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxnum)});
				// The counter counts the trimmed text. For example, a default of " Tom " with
				// maxnum 10 shows "3/10", even though all 5 characters count toward the filter.
				tvNameValueChange.setText(currentNickName.getText().toString().trim().length()+"/"+maxnum);
			}else{
				currentNickName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
				tvNameValueChange.setVisibility(View.GONE);
			}


		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// WRAP_CONTENT in both directions sizes the window to the inflated layout.
		lp.width=WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		
		// Show the soft keyboard shortly after the dialog appears
		Timer timer = new Timer();
		// The task runs once on the Timer's own background thread, not the UI thread. Calling
		// timer.cancel() inside run lets that thread end after this single run.
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				InputMethodManager inputManager =( InputMethodManager)currentNickName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(currentNickName, 0);
				timer.cancel();
			}
			
		}, 300);
	}


	@Override
	public void onClick(View v) {
		// Both buttons land here. The listener gets the clicked View, so it must compare its id
		// with btn_cancel or btn_confim. The dialog does not dismiss itself on either button.
		listener.onClick(v);
		
	}
	
	public interface DialogClickListener {
		public void onClick(View v);
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves any editor action to the default handling.
		return false;
	}

}
