/*
 * Shows a one-to-one red envelope read from the "envelopDetail" extra as a SingleRedEnvelopDetail:
 * the giver's photo cropped to a circle with Glide, the giver's name, the message and the amount.
 * The back arrow closes the screen.
 */
package com.example.uhou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.easeui.model.SingleRedEnvelopDetail;
import com.easemob.easeui.utils.GlideCircleTransform;
import com.example.uhou.R;

//红包详情页
public class ShowHongBaoActivity extends BaseActivity {
	private ImageView clv_hongbao_photo,iv_show_hongbao_close;
	private TextView tv_hongbao_name, tv_hongbao_msg, tv_hongbao_money;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_show_hongbao);
		
		clv_hongbao_photo = (ImageView)findViewById(R.id.clv_hongbao_photo);
		tv_hongbao_name = (TextView)findViewById(R.id.tv_hongbao_name);
		tv_hongbao_msg = (TextView)findViewById(R.id.tv_hongbao_msg);
		tv_hongbao_money = (TextView)findViewById(R.id.tv_hongbao_money);
		Bundle bundle = this.getIntent().getExtras();
		SingleRedEnvelopDetail detail = (SingleRedEnvelopDetail) bundle.getSerializable("envelopDetail");
		// Without a detail, the views keep their layout defaults, while the title and the back
		// button still work.
		if(detail != null){
			Glide.with(this)
			.load(detail.giver.photo_url)
			.transform(new GlideCircleTransform(this))
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.icon_xiao2)
			.into(clv_hongbao_photo);
			tv_hongbao_name.setText(detail.giver.nick_name);
			tv_hongbao_msg.setText(detail.text);
			// Uses comma grouping and two decimals; for example, 1234.5 shows "1,234.50".
			tv_hongbao_money.setText(String.format("%1$,.2f", detail.money.doubleValue()));
			
		}
		TextView title = (TextView)findViewById(R.id.tv_text_title);
		title.setText("红包");
		ImageView back = (ImageView)findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
