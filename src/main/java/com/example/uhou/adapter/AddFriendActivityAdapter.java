/*
 * Adapter that lists users found by a friend search. Each row shows the user's head photo,
 * nickname and a line of "油厚号：" followed by uhou_name. It uses the same row layout that
 * ApplyFriendListItem uses for requests, but hides that layout's accept button and accepted label.
 * Rows are recycled through a ViewHolder kept in the view tag, and all data comes from the list
 * passed to the constructor.
 */
package com.example.uhou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.uhou.R;
import com.example.uhou.bean.ContactList;
import com.example.uhou.utils.ImageCache;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 查询添加好友
 * 
 */
public class AddFriendActivityAdapter extends BaseAdapter {
        private Context context;
        private BitmapUtils bitmapUtils;
        private ArrayList<ContactList.ContactListInfo> user_list;
   
        /**
         * Keeps the caller's list rather than a copy; after the caller changes it,
         * notifyDataSetChanged is needed before the rows update.
         */
        public AddFriendActivityAdapter(Context context, ArrayList<ContactList.ContactListInfo> user_list) {
                this.context = context;
                this.user_list = user_list;
                this.bitmapUtils = new BitmapUtils(UiUtils.getContext());
                bitmapUtils.configDefaultLoadingImage(R.drawable.icon_xiao2);
        }
        
        @Override
        public int getCount() {
                // Row count is the list size, so a null list makes this throw.
                return user_list.size();
        }
   
        @Override
        public Object getItem(int position) {
                return user_list.get(position);
        }
   
        @Override
        public long getItemId(int position) {
                // The id is simply the position.
                return position;
        }
   
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A row is inflated and its views looked up only when no recycled view is offered;
                // otherwise the holder stored in the tag is reused.
                if (convertView == null) {
                        convertView = View.inflate(context,
                                        R.layout.add_friend_activity_listview_item, null);
                        holder = new ViewHolder();
                        // 获取控件
                        holder.accept_bt = (TextView) convertView.findViewById(R.id.bt_accept);
                        holder.contact_name = (TextView) convertView.findViewById(R.id.tv_name_contact);
                        holder.headImg=(ImageView) convertView.findViewById(R.id.iv_user_contact);
                        holder.contact_motton=(TextView) convertView.findViewById(R.id.tv_msg_contact_spick);
                        holder.accepted_tv=(TextView) convertView.findViewById(R.id.tv_accepted);
                        convertView.setTag(holder);
                } else {
                        holder=(ViewHolder) convertView.getTag();
                }
                
                // 对holder属性赋值
                ImageLoader.getInstance().displayImage(user_list.get(position).photo_url, holder.headImg, ImageCache.headDefaultOptions);
                // Both controls are hidden on every bind because this list offers no accept
                // action, and hiding them each time also covers recycled rows.
                holder.accept_bt.setVisibility(View.GONE);
                holder.accepted_tv.setVisibility(View.GONE);
                holder.contact_motton.setText("油厚号："+user_list.get(position).uhou_name);
                holder.contact_name.setText(user_list.get(position).nick_name);
                return convertView;
        }

        /**
         * Caches the row's views so findViewById runs once per inflated row.
         */
        static class ViewHolder {
                public TextView contact_name;
                public ImageView headImg;
                public TextView contact_motton;
                public TextView accept_bt;
                public TextView accepted_tv;
        }
}
