/*
 * Backs a grid of album image URLs that can be reordered by dragging and trimmed one item at a
 * time. The entry "add" is a marker drawn with the album_add drawable instead of being loaded
 * through ImageLoader. exchange moves one URL to a new index, then calls AlbumActivity.resetImg
 * before refreshing. setRemove marks a position that remove later deletes.
 */
package com.example.uhou.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.uhou.R;
import com.example.uhou.activity.AlbumActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖动排序的相册图片适配器
 * 
 * 
 */
public class DragAdapter extends BaseAdapter {
	private static final String TAG = "DragAdapter";
	/**
	 * This field is public and can be replaced through setListDate, so this list object may be
	 * shared with callers.
	 */
	public List<String> imgList = new ArrayList<String>();

	private boolean isItemShow = false;
	private AlbumActivity context;
	/** 是否可见 */
	boolean isVisible = true;
	/** 要删除的position */
	public int remove_position = -1;
	private int holdPosition;
	private boolean isChanged = false;

	public DragAdapter(AlbumActivity context) {
		this.context = context;
	}


	public void addList(List<String> list) {
		imgList.addAll(list);
	}

	public void clear() {
		imgList.clear();
	}
	
	public List<String> getImgList() {
		return imgList;
	}

	@Override
	public int getCount() {
		return imgList == null ? 0 : imgList.size();
	}

	@Override
	public String getItem(int position) {
		// Returns null for an empty list instead of throwing an index error.
		if (imgList == null || imgList.size() == 0) {
			return null;
		} else {
			return imgList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();

		// Inflates a new view for every position and ignores convertView.
		View view = LayoutInflater.from(context).inflate(R.layout.item_album_img,
				null);

		viewHolder.iv_img = (ImageView) view
				.findViewById(R.id.iv_img);

		String imgurl = getItem(position);
		if(imgurl.equals("add")) {
			viewHolder.iv_img.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.album_add));
		}else {
			ImageLoader.getInstance().displayImage(imgurl,
					viewHolder.iv_img);
		}

		// Tags the view with its URL so that code holding the view can read it back.
		view.setTag(R.id.tag_first, imgurl);
		return view;
	}

	public void addItem(String img) {
		imgList.add(img);
		notifyDataSetChanged();
	}

	/**
	 * 拖动变更相互位置
	 * 
	 * @param startPostion
	 * @param endPosition
	 */
	public void exchange(int startPostion, int endPosition) {
		holdPosition = endPosition;
		String startItem = getItem(startPostion);
		
		Log.d(TAG, "startPostion=" + startPostion + ";endPosition="
				+ endPosition);
		
		// Moves startItem to endPosition. Moving down inserts after the target and then removes
		// the original; moving up inserts first, which shifts the original to startPostion + 1.
		// With [a,b,c,d], exchange(0,2) gives [b,c,a,d] and exchange(3,1) gives [a,d,b,c].
		if(startPostion < endPosition){
			imgList.add(endPosition + 1, startItem);
			imgList.remove(startPostion);
		}else{
			imgList.add(endPosition, startItem);
			imgList.remove(startPostion + 1);
		}
		
		isChanged = true;
		context.resetImg();
		notifyDataSetChanged();
	}

	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	public void remove() {
		imgList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}

	public void setListDate(List<String> list) {
		// Replaces the list reference without notifying, so callers must call notifyDataSetChanged
		// afterwards.
		imgList = list;
	}


	
	public boolean isVisible() {
		return isVisible;
	}
	public void setVisible(boolean visible) {
		isVisible = visible;
	}
	/** 显示放下的ITEM */
	public void setShowDropItem(boolean show) {
		isItemShow = show;
	}

	/**
	 * ViewHolder 容器作用
	 * 
	 * 
	 */
	class ViewHolder {
		ImageView iv_img;
	}

}
