/*
 * Backs a list whose position 0 is the detail header of one advert and whose later positions are
 * its comments. The constructor takes the advert and the screen width, and addList and clear
 * change only the comment rows. getView builds the header with an image grid, text, comment count,
 * time and an optional link button, and builds each comment row with avatar, name, text and time.
 * Long-pressing a comment stores its text, advert id and comment id in fields that the menu
 * listener given to the constructor can read back through getCopyStr, getAdv_id, getComment_id or
 * copyItem.
 */
package com.example.uhou.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.uhou.R;
import com.example.uhou.activity.AddFriendAcceptInfo;
import com.example.uhou.activity.ImagePagerActivity;
import com.example.uhou.activity.WebViewAvtivity;
import com.example.uhou.bean.AdvertDetails;
import com.example.uhou.bean.CommentList;
import com.example.uhou.utils.CurrentTime;
import com.example.uhou.utils.ImageCache;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.StringUtils;
import com.example.uhou.utils.UiUtils;
import com.example.uhou.widget.MenuShowDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DetailsAdapter extends BaseAdapter {

	/**
	 * Holds comment rows only, because the header is not stored here, so list index i maps to
	 * adapter position i + 1.
	 */
	private ArrayList<CommentList.AdvertComment> comment_list = new ArrayList<>();
	private AdvertDetails.AdvertDetail advertDetail;
	private int width;
	private Context context;
	/**
	 * Reassigned on each getView call to the holder of the row just inflated, so it only describes
	 * that row while getView runs.
	 */
	private ViewHolder holder;
	/**
	 * Written by every comment-row bind and by each comment long click, and copyItem copies
	 * whatever was written last.
	 */
	private String copyStr;
	private MenuShowDialog.OnSelectSearchMenuListener listener;
	private ArrayList<String> urlList;
	/**
	 * Set together with comment_id and copyStr from the last long-pressed comment, so the menu
	 * listener can act on that comment.
	 */
	private int adv_id;
	private int comment_id;
	/**
	 * Subtracted from both the width and the height of the header image grid.
	 */
	private int offsetLength = UiUtils.dip2px(10); // 偏移量

	public DetailsAdapter(Context context, AdvertDetails.AdvertDetail advertDetail, MenuShowDialog.OnSelectSearchMenuListener listener) {
		this.context = context;
		urlList = advertDetail.image_s;
		// The cast requires context to be an Activity, otherwise construction fails with
		// ClassCastException; width is the display width in pixels and sizes the image grid.
		width = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();// 屏幕宽度
		this.advertDetail = advertDetail;
		this.listener = listener;
	}

	public void addList(List<CommentList.AdvertComment> comments) {
		comment_list.addAll(comments);
	}

	public void clear() {
		comment_list.clear();
	}

	@Override
	public int getCount() {
		// Adds one position for the header row at position 0, so with no comments the count is 1.
		return comment_list.size() + 1;
	}

	@Override
	public CommentList.AdvertComment getItem(int position) {
		// Shifts by one to skip the header; getView calls it only for comment positions, never for
		// position 0.
		return comment_list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Uses the same shift as getItem, so the header row reports id -1.
		return position - 1;
	}

	public String getCopyStr() {
		return copyStr;
	}

	public int getAdv_id() {
		return adv_id;
	}

	public int getComment_id() {
		return comment_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mview;
		// convertView is never reused: each call inflates a fresh header or comment layout, so no
		// colour or listener from an earlier row carries over.
		if (position == 0) {
			mview = View.inflate(UiUtils.getContext(),
					R.layout.listitem_comment_header, null);
			holder = new ViewHolder();
			holder.iv_comment_photo = (ImageView) mview
					.findViewById(R.id.iv_comment_photo);
			holder.tv_nick_name = (TextView) mview
					.findViewById(R.id.tv_nick_name);
			holder.tv_comment_time = (TextView) mview
					.findViewById(R.id.tv_comment_time);
			holder.tv_comment_text = (TextView) mview
					.findViewById(R.id.tv_comment_text);
			holder.gv_details = (GridView) mview.findViewById(R.id.gv_details);
			holder.tv_details = (TextView) mview.findViewById(R.id.tv_details);
			holder.tv_comment_count = (TextView) mview
					.findViewById(R.id.tv_comment_count);
			holder.tv_time = (TextView) mview.findViewById(R.id.tv_time);
			holder.ib_link = (ImageButton) mview.findViewById(R.id.ib_link);
			holder.tv_tip = (TextView) mview.findViewById(R.id.tv_tip);
			mview.setTag(holder);
		} else {
			mview = View.inflate(UiUtils.getContext(),
					R.layout.listitem_comment, null);
			holder = new ViewHolder();
			holder.iv_comment_photo = (ImageView) mview
					.findViewById(R.id.iv_comment_photo);
			holder.tv_nick_name = (TextView) mview
					.findViewById(R.id.tv_nick_name);
			holder.tv_comment_time = (TextView) mview
					.findViewById(R.id.tv_comment_time);
			holder.tv_comment_text = (TextView) mview
					.findViewById(R.id.tv_comment_text);
			holder.ll_item = (LinearLayout) mview.findViewById(R.id.ll_item);
			mview.setTag(holder);
		}
		if (position == 0) {
			int columns = 0;

			// Picks the column count from the image count: 1 image gives 1 column, 2 to 4 give 2,
			// 5 to 9 give 3, and any other count, including 0, leaves columns at 0.
			switch (urlList.size()) {
			case 1:
				columns = 1;
				break;
			case 2:
				columns = 2;
				break;
			case 3:
				columns = 2;
				break;
			case 4:
				columns = 2;
				break;
			case 5:
				columns = 3;
				break;
			case 6:
				columns = 3;
				break;
			case 7:
				columns = 3;
				break;
			case 8:
				columns = 3;
				break;
			case 9:
				columns = 3;
				break;
			}

			int gridWidth = 0;
			int gridHeight = 0;
			// Sets the height as a share of the screen width: 2 images get half the width, 6 get
			// two thirds, and every other count gets a square. On a 1080-pixel screen with 6
			// images the grid is 1080 minus offsetLength wide and 720 minus offsetLength high.
			if (urlList.size() == 2) {
				gridHeight = width / 2;
			} else if (urlList.size() == 6) {
				gridHeight = width * 2 / 3;
			} else {
				gridHeight = width;
			}
			gridHeight = gridHeight - offsetLength;
			gridWidth = width - offsetLength;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					gridWidth, gridHeight);
			holder.gv_details.setLayoutParams(layoutParams);
			// 没有图片时不留空白的九宫格
			holder.gv_details.setVisibility(urlList.isEmpty() ? View.GONE : View.VISIBLE);
			holder.gv_details.setNumColumns(columns);// 九宫格样式
			holder.gv_details.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉点击时gridview的背景显示
			// A new ImageGridAdapter is made and filled from urlList on every header bind.
			ImageGridAdapter adapter = new ImageGridAdapter(context);
			adapter.addList(urlList);
			holder.gv_details.setAdapter(adapter);
			holder.gv_details.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The grid shows urlList (advertDetail.image_s), but the pager gets
					// advertDetail.image opened at the tapped position, so both lists are expected
					// in the same order.
					imageBrower(position, advertDetail.image);
				}
			});

			holder.tv_details.setText(advertDetail.text);
			holder.tv_details.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					// Builds a copy-only menu: the second button is hidden and selectFirst is the
					// only callback that does work.
					MenuShowDialog selectButtonDialog = new MenuShowDialog(
							context);
					WindowManager.LayoutParams lp = selectButtonDialog
							.getWindow().getAttributes();
					selectButtonDialog.getWindow().setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
					selectButtonDialog.getWindow().setAttributes(lp);

					selectButtonDialog.hideSecondButton();
					selectButtonDialog
							.setOnSelectSearchMenuListener(new MenuShowDialog.OnSelectSearchMenuListener() {
								@Override
								public void selectFirst() {
									// Copies the full advert text, then undoes the highlight
									// applied once the dialog is shown.
									copy(advertDetail.text, context);
									// 改变TextView显示
									((TextView) view)
											.setTextColor(context
													.getResources()
													.getColor(
															R.color.textcolor_importent));
									view.setBackgroundColor(Color.TRANSPARENT);

								}

								@Override
								public void selectSecond() {
								}

							});
					selectButtonDialog.show();

					((TextView) view).setTextColor(context.getResources()
							.getColor(R.color.white));
					// While the dialog is open the text is drawn white on a blue background;
					// selectFirst and the cancel listener both restore the normal colour.
					view.setBackgroundColor(0xFF007EED);
					selectButtonDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									((TextView) view)
											.setTextColor(context
													.getResources()
													.getColor(
															R.color.textcolor_importent));
									view.setBackgroundColor(Color.TRANSPARENT);

								}
							});
					// Returning false leaves the long click unconsumed.
					return false;
				}
			});
			if (comment_list != null) {
				holder.tv_comment_count.setText(""
						+ advertDetail.comment_count);
			}
			holder.tv_time.setText(CurrentTime
					.setCurrentTime(advertDetail.time));
			// tv_tip is shown only when there are no comment rows.
			if (getCount() > 1) {
				holder.tv_tip.setVisibility(View.GONE);
			} else {
				holder.tv_tip.setVisibility(View.VISIBLE);
			}
			// The link button appears only for a non-empty link_url, and its click opens
			// WebViewAvtivity with that URL under the "url" extra.
			if (!StringUtils.isEmpty(advertDetail.link_url)) {
				holder.ib_link.setVisibility(View.VISIBLE);
			} else {
				holder.ib_link.setVisibility(View.GONE);
			}
			holder.ib_link.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							WebViewAvtivity.class);
					intent.putExtra("url", advertDetail.link_url);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.slide_in_from_right,
							R.anim.slide_out_to_left);
				}
			});

		} else {
			// Position 1 maps to comment_list index 0.
			final CommentList.AdvertComment item = getItem(position);
			holder.iv_comment_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the commenter's uid to AddFriendAcceptInfo as a string under the
					// "uid" key.
					String uid = String.valueOf(item.uid);
					Intent intent = new Intent(UiUtils.getContext(),
							AddFriendAcceptInfo.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", uid);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			holder.iv_comment_photo.setTag(position);
			holder.tv_nick_name.setText(item.nick_name);
			holder.tv_comment_text.setText(item.text);
			// No branch resets the colour for other rows, and none is needed, because every row is
			// freshly inflated.
			if (item.act == true) {
				holder.tv_nick_name.setTextColor(Color.parseColor("#ff7e00"));
			}
			holder.ll_item.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					MenuShowDialog selectButtonDialog = new MenuShowDialog(
							context);
					WindowManager.LayoutParams lp = selectButtonDialog
							.getWindow().getAttributes();
					selectButtonDialog.getWindow().setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
					selectButtonDialog.getWindow().setAttributes(lp);

					// 不是自己的评论时隐藏第二个按钮
					int my_uid = PrefUtils.getInt(UiUtils.getContext(), "uid",
							0);
					// The stored uid defaults to 0, and with that default the second button is
					// hidden for every comment whose uid is non-zero.
					if (item.uid != my_uid)
						selectButtonDialog.hideSecondButton();
					// The listener passed to the constructor handles both buttons for every
					// comment row.
					selectButtonDialog.setOnSelectSearchMenuListener(listener);

					selectButtonDialog.show();
					// These fields are filled before the user can press a button, so the listener
					// reads the pressed comment's text and ids through the getters.
					copyStr = item.text;
					adv_id = advertDetail.adv_id;
					comment_id = item.comment_id;
					return false;
				}
			});
			holder.tv_comment_time.setText(CurrentTime
					.setCurrentTime(item.create_time));
			// A missing photo URL, or one ending in 未上传, falls back to the bundled assets image;
			// both branches use ImageCache.headDefaultOptions.
			if (StringUtils.isEmpty(item.photo_url) || item.photo_url.endsWith("未上传")) {
				ImageLoader
						.getInstance()
						.displayImage("assets/xiaoer/icon_xiao2.png",
								holder.iv_comment_photo,
								ImageCache.headDefaultOptions);
			} else {
				ImageLoader.getInstance().displayImage(item.photo_url,
						holder.iv_comment_photo,
						ImageCache.headDefaultOptions);
			}
			// Each comment bind overwrites copyStr, so until a long click it holds the text of the
			// most recently bound row.
			copyStr = item.text;
		}
		return mview;
	}

	/**
	 * Opens ImagePagerActivity at the given index with the whole URL list; the slide transition
	 * requires context to be an Activity.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	/**
	 * Header rows fill every field except ll_item, while comment rows fill only the first four
	 * fields and ll_item; the rest stay null.
	 */
	static class ViewHolder {
		// 头像
		public ImageView iv_comment_photo;
		// 昵称
		public TextView tv_nick_name;
		// 评论时间
		public TextView tv_comment_time;
		// 文字
		public TextView tv_comment_text;
		// 图片
		public GridView gv_details;
		// 详情文字
		public TextView tv_details;
		// 评论数
		public TextView tv_comment_count;
		// 时间
		public TextView tv_time;
		// 链接
		public ImageButton ib_link;
		// tip
		public TextView tv_tip;
		// item
		public LinearLayout ll_item;
	}

	/**
	 * 动态设置listview的高度
	 * 
	 * @param gridView
	 */
	public void setListViewHeightBasedOnChildren(GridView gridView) {
		// 获取listview的adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// 固定列宽，有多少列
		int col = 4;
		// Only the first item of each group of col items is measured, so with 9 items i takes 0, 4
		// and 8 and three item heights are summed.
		int totalHeight = 0;
		// i每次加4，相当于listAdapter.getCount()小于等于4时 循环一次，计算一次item的高度，
		// listAdapter.getCount()小于等于8时计算两次高度相加
		for (int i = 0; i < listAdapter.getCount(); i += col) {
			// 获取listview的每一个item
			View listItem = listAdapter.getView(i, null, gridView);
			// Passing 0 for both specs means unspecified, so the item reports its natural size.
			listItem.measure(0, 0);
			// 获取item的高度和
			totalHeight += listItem.getMeasuredHeight();
		}

		// 获取listview的布局参数
		android.view.ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// 设置高度
		params.height = totalHeight;
		// 设置margin
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		// 设置参数
		gridView.setLayoutParams(params);
	}

	/**
	 * content must be non-null because it is trimmed; leading and trailing whitespace is dropped
	 * before the text reaches the clipboard.
	 */
	public void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim()); // 将要复制粘贴的内容放入剪贴板中
	}

	/**
	 * Copies copyStr, which holds the text of the last long-pressed comment or of the last bound
	 * comment row.
	 */
	public void copyItem() {
		copy(copyStr, context);
	}
}
