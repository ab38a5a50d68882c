/*
 * Runs the first-launch guide: a pager of four downsampled images, a row of gray dots with a
 * yellow dot marking the current page, and a start button on the last page. initData builds the
 * page images and dots before the adapter is attached, and the adapter hands out those same views.
 * The spacing between dots is measured once after the first layout, then onPageSelected uses it to
 * place the yellow dot. Pressing start opens the login screen and clears is_first_in.
 */
package com.example.uhou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.uhou.R;
import com.example.uhou.animation.MyAnimation;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 新手引导页面
 */
public class GuideActivity extends BaseActivity
{

	@ViewInject(R.id.vp_pager)
	private ViewPager vp_pager;
	
	@ViewInject(R.id.btn_start)
	private Button btn_start;
	
	@ViewInject(R.id.ll_container)
	private LinearLayout ll_container;
	
	@ViewInject(R.id.ll_start)
	private LinearLayout ll_start;
	
	/**
	 * The adapter count, the number of dots and the last-page check all come from this array's
	 * length.
	 */
	private int[] mImageIds = new int[]{R.drawable.guide_1,R.drawable.guide_2,R.drawable.guide_3,R.drawable.guide_4};
	private ArrayList<ImageView> mImageViewList;
	
	@ViewInject(R.id.iv_point_yellow)
	private ImageView iv_point_yellow;
	
	/**
	 * 两个小灰点之间的距离
	 */
	private int mPointDistance;
	private ImageView point;
	private AnimationSet animationSet;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_guide);
		// Injection must run before any annotated field is touched.
		ViewUtils.inject(this);
		
		animationSet = MyAnimation.splashAnimation();
		btn_start.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				PrefUtils.putBoolean(getApplicationContext(), "is_first_in", false);
				finish();
			}
		});
		
		initData();
		
		GuideAdapter adapter = new GuideAdapter();
		vp_pager.setAdapter(adapter);
		
		// With four pages, this keeps up to two pages on each side of the current one attached.
		vp_pager.setOffscreenPageLimit(2);
		
		vp_pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.pager_margin));
		
		vp_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			
			@Override
			public void onPageSelected(int position)
			{
				// With four images the last index is 3, so the button shows only there.
				if (position == (mImageIds.length - 1))// 最后一个界面
				{
					btn_start.setVisibility(View.VISIBLE);
					ll_start.startAnimation(animationSet);
				}
				else
				{
					btn_start.setVisibility(View.GONE);
				}
				
				// For example, page 2 with a 40px spacing moves the yellow dot 80px from the left.
				int leftMoveMargin = position * mPointDistance;
				
				RelativeLayout.LayoutParams params =
					(RelativeLayout.LayoutParams)iv_point_yellow.getLayoutParams();
				params.leftMargin = leftMoveMargin;
				
				iv_point_yellow.setLayoutParams(params);
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
				
			}
		});
		
		// 获取视图树,输出视图执行结束以后回调
		iv_point_yellow.getViewTreeObserver()
			.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout()
				{
					// The spacing is the left edge of the second dot minus that of the first, so
					// it includes the 14dp margin. It stays 0 until this first layout pass, and
					// the container needs at least two dots.
					mPointDistance = (ll_container.getChildAt(1).getLeft() - ll_container.getChildAt(0).getLeft());
					System.out.println("mPointDistance:" + mPointDistance);
					
					// Removed right away so the spacing is measured only once.
					iv_point_yellow.getViewTreeObserver().removeGlobalOnLayoutListener(this); // 从控件树中移除监听
				}
			});
		
	}
	
	private void initData()
	{
		mImageViewList = new ArrayList<ImageView>();
		
		for (int i = 0; i < mImageIds.length; i++)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();  
	        opts.inSampleSize = 2; // 宽高压缩为原来的1/2
	        
			ImageView view = new ImageView(getApplicationContext());
			
			// Sampling at 2 halves width and height, so each bitmap takes about a quarter of the
			// full-size memory.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mImageIds[i], opts);
			view.setImageBitmap(bitmap);
			mImageViewList.add(view);
			
			//根据图片数量, 准备小灰点
			point = new ImageView(this);
			point.setImageResource(R.drawable.point_gray);
			//准备一个布局参数对象，设置包裹内容
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			if (i > 0)//除第一个点外，设置左边距为14dp
			{
				params.leftMargin = UiUtils.dip2px(14);
			}
			
			point.setLayoutParams(params);
			
			ll_container.addView(point);
			
		}
		
	}
	
	class GuideAdapter extends PagerAdapter
	{
		
		@Override
		public int getCount()
		{
			return mImageIds.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The same ImageView objects are reused; destroyItem detaches them, so they can be
			// added again when a page returns.
			ImageView view = mImageViewList.get(position);
			
			container.addView(view);
			
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}
		
	}
	
}
