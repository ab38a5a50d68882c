/*
 * Two-button menu dialog whose content is inflated in the constructor, so the text and hide
 * methods work before show. Each button first dismisses the dialog and then calls the matching
 * listener method if a listener is set.
 */
package com.example.uhou.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.uhou.R;
import com.example.uhou.utils.StringUtils;

public class MenuShowDialog extends Dialog{

	Context context;
	TextView btn_first_button;
	TextView btn_second_button;
	View v_midline;
	OnSelectSearchMenuListener listener;

	public MenuShowDialog(Context context) {
		super(context, R.style.menudialog);
		this.context = context;
		setContentView(R.layout.dialog_copy);
		// A tap outside cancels the dialog without notifying the listener.
		setCanceledOnTouchOutside(true);
		findView();
	}

	private void findView() {
		btn_first_button = (TextView) findViewById(R.id.btn_first_button);
		btn_second_button = (TextView) findViewById(R.id.btn_second_button);
		v_midline=findViewById(R.id.v_midline);

		btn_first_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MenuShowDialog.this.dismiss();

				if (listener != null) {

					listener.selectFirst();
				}
			}
		});

		btn_second_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MenuShowDialog.this.dismiss();

				if (listener != null) {

					listener.selectSecond();
				}
			}
		});
	}

	public void setFirstText(String firstText) {

		btn_first_button.setText(firstText);
	}

	public void setSecondText(String secondtext) {

		btn_second_button.setText(secondtext);
		
		// Hides only the button; the midline stays unless hideSecondButton is used.
		if (StringUtils.isEmpty(secondtext)) {
			
			btn_second_button.setVisibility(View.GONE);
		} 
	}

	/**
	 * Also hides the divider between the two buttons.
	 */
	public void hideFirstButton(){
		btn_first_button.setVisibility(View.GONE);
		v_midline.setVisibility(View.GONE);
	}

	public void hideSecondButton(){
		btn_second_button.setVisibility(View.GONE);
		v_midline.setVisibility(View.GONE);
	}

	public interface OnSelectSearchMenuListener {

		void selectFirst();

		void selectSecond();
	}

	public void setOnSelectSearchMenuListener(OnSelectSearchMenuListener listener) {

		this.listener = listener;
	}

}
