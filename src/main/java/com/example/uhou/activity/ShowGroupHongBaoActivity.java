/*
 * Shows the details of a group red envelope, passed in as a serialized GroupRedEnvelopDetail under
 * "envelopDetail". The header shows the sender's avatar, name, message, claimed count and an
 * optional background image; when a "tipmsg" extra is present, the tip replaces the amount row.
 * The list below, driven by the inner Adapter, shows each receiver's avatar, name, claim time and
 * amount. A scroll listener fades the title bar from transparent to black over the first 120dp of
 * scrolling.
 */
package com.example.uhou.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.easeui.model.GroupEnvelopReceivers;
import com.easemob.easeui.model.GroupRedEnvelopDetail;
import com.easemob.easeui.utils.GlideCircleTransform;
import com.example.uhou.R;
import com.example.uhou.utils.ImageCache;
import com.example.uhou.utils.StringUtils;
import com.example.uhou.utils.UiUtils;
import com.example.uhou.utils.ViewHolder;
import com.example.uhou.widget.MyScrollView;
import com.example.uhou.widget.ScrollListView;
import com.example.uhou.widget.ScrollViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

//红包详情页
public class ShowGroupHongBaoActivity extends BaseActivity {
	private ImageView clv_hongbao_photo;
	private TextView tv_hongbao_name, tv_hongbao_msg, tv_hongbao_money, tv_show_tip;
	private ImageView iv_ad;
	private RelativeLayout rl_title_bar, rl_money;
	
	private LayoutInflater mInflater;
	private MyScrollView scrollView;
	/**
	 * Read once in onCreate. The adapter reads its receivers list for every row, so it must be set
	 * before the list asks for views.
	 */
	private GroupRedEnvelopDetail detail;
	private int oldScrollSet;
	/**
	 * Scroll distance in pixels over which the title bar reaches full opacity.
	 */
	private int scrollLength;
	ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_show_group_hongbao);
		Bundle bundle = this.getIntent().getExtras();
		mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		clv_hongbao_photo = (ImageView)findViewById(R.id.clv_hongbao_photo);
		tv_hongbao_name = (TextView)findViewById(R.id.tv_hongbao_name);
		tv_hongbao_msg = (TextView)findViewById(R.id.tv_hongbao_msg);
		tv_hongbao_money = (TextView)findViewById(R.id.tv_hongbao_money);
		iv_ad = (ImageView)findViewById(R.id.iv_ad);
		rl_title_bar = (RelativeLayout)findViewById(R.id.rl_title_bar);
		
		rl_money = (RelativeLayout)findViewById(R.id.rl_money);
		tv_show_tip = (TextView)findViewById(R.id.tv_show_tip);
		
		TextView title = (TextView)findViewById(R.id.tv_text_title);
		title.setText("红包");
		ImageView back = (ImageView)findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		this.detail = (GroupRedEnvelopDetail) bundle.getSerializable("envelopDetail");
		
		String tipMsg = "";
		// Without a detail, every header view keeps its layout defaults.
		if(detail != null){
			tipMsg = bundle.getString("tipmsg");
			if(tipMsg == null){
				String url;
				// Prefers the envelope's own picture and falls back to the giver's photo when
				// pic_url is empty.
				if(StringUtils.isEmpty(detail.pic_url)){
					url = detail.giver.photo_url;
				} else {
					url = detail.pic_url;
				}
				Glide.with(this)
				.load(url)
				.transform(new GlideCircleTransform(this))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.icon_xiao2)
				.into(clv_hongbao_photo);
				tv_hongbao_name.setText(detail.giver.nick_name);
				tv_hongbao_msg.setText(detail.text);
				// Shows the average share, the total divided by the count, with grouping
				// separators and two decimals; for example, money_sum 10 over num 4 gives "2.50".
				tv_hongbao_money.setText(String.format("%1$,.2f", detail.money_sum.doubleValue()/detail.num));
				
				
				((TextView)findViewById(R.id.pick_up_count)).setText("已领取" + String.valueOf(detail.receivers.size()) + "/" + String.valueOf(detail.num) + "个");

				// The background image loads only when a URL is given; otherwise iv_ad keeps its
				// layout content.
				if(!StringUtils.isEmpty(detail.background_url)){
					ImageLoader.getInstance().displayImage(detail.background_url, iv_ad, ImageCache.adDefaultOptions);
				}
				
			} else {
				String url;
				if(StringUtils.isEmpty(detail.pic_url)){
					url = detail.giver.photo_url;
				} else {
					url = detail.pic_url;
				}
				Glide.with(this)
				.load(url)
				.transform(new GlideCircleTransform(this))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.icon_xiao2)
				.into(clv_hongbao_photo);
				tv_hongbao_name.setText(detail.giver.nick_name);
				tv_hongbao_msg.setText(detail.text);
				tv_show_tip.setText(tipMsg);
				// INVISIBLE rather than GONE keeps the space of the amount row, so the rest of the
				// header does not shift.
				rl_money.setVisibility(View.INVISIBLE);
				
				((TextView)findViewById(R.id.pick_up_count)).setText("已领取" + String.valueOf(detail.receivers.size()) + "/" + String.valueOf(detail.num) + "个");
				
				if(!StringUtils.isEmpty(detail.background_url)){
					ImageLoader.getInstance().displayImage(detail.background_url, iv_ad, ImageCache.adDefaultOptions);
				}
			}
			
		}

        listView = (ScrollListView)findViewById(R.id.list_view);
        listView.setDividerHeight(0);
        listView.setAdapter(new Adapter());
        
        scrollLength = UiUtils.dip2px(120);
        
        scrollView = (MyScrollView)findViewById(R.id.scrollView);
        
       // 标题栏背景随滚动距离逐渐变为不透明
       scrollView.setScrollViewListener(new ScrollViewListener() {
			
			@Override
			public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
				if(y >= 0){
					// Alpha grows linearly with y up to 255. With scrollLength 360 px (120dp at
					// density 3), a y of 180 gives 180*255/360 = 127, about half opaque; at 360 or
					// more the bar is fully black.
					int a = y >= (scrollLength) ? 255 : y * 255 / (scrollLength);
					int color = Color.argb(a, 0, 0, 0);
					rl_title_bar.setBackgroundColor(color);
					
				} else {
					// Negative offsets, as from overscroll, reset the bar to fully transparent.
					rl_title_bar.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		});
       
       // Puts the page back at the top, so the title bar starts transparent.
       scrollView.smoothScrollTo(0, 0);
       
	}
	
	public class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null receivers list gives an empty list instead of a crash.
			return detail.receivers == null ? 0 : detail.receivers.size();
		}

		@Override
		public GroupEnvelopReceivers getItem(int position) {
			return detail.receivers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is offered and inflates only otherwise;
			// resetItemForStyle then rebinds every field, so no stale data from a recycled row is
			// left.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.list_group_envelop_receivers_item, parent, false);
			}
			resetItemForStyle(position, convertView);
			return convertView;
		}
		
		private void resetItemForStyle(int position, View view){
			GroupEnvelopReceivers receiver = detail.receivers.get(position);
			
			ImageView avart = ViewHolder.get(view, R.id.avart);
			TextView receiver_nick = ViewHolder.get(view, R.id.receiver_nick);
			TextView receive_time = ViewHolder.get(view, R.id.receive_time);
			TextView receive_amount = ViewHolder.get(view, R.id.receive_amount);
			// receive_time is treated as epoch milliseconds and shown only as a 24-hour clock
			// time, without the date.
			Date date = new Date(receiver.receive_time);   
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");  
			
			ImageLoader.getInstance().displayImage(receiver.receiver_photo, avart, ImageCache.headDefaultOptions);
			receiver_nick.setText(receiver.receiver_name);
			receive_time.setText(format.format(date));
			// Two decimals with no grouping separator, followed by the 元 suffix; for example, 1.5
			// shows "1.50元".
			receive_amount.setText(String.format("%1$.2f", receiver.money.doubleValue())+"元");
		}
	}
}
