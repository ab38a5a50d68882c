/*
 * Lists contacts held by DemoHelper as EaseUser entries, under the same four-shortcut header as
 * the other contact screen, with a sidebar index. requestContactList copies the contact map's
 * values into the adapter; it runs on each resume and on refresh. The inner Adapter lets the base
 * contact row draw first, then sets the nickname and avatar and shows the locally stored motto.
 * Tapping a contact fetches its details from the server, writes them both to the local database
 * and to DemoHelper's contact store, and opens the details screen.
 */
package com.example.uhou.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.easeui.adapter.EaseContactAdapter;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.model.UserDetail;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.EaseSidebar;
import com.example.uhou.DemoHelper;
import com.example.uhou.R;
import com.example.uhou.activity.AddFriendAcceptInfo;
import com.example.uhou.activity.AddFriendActivity;
import com.example.uhou.activity.ApplyCircleActivity;
import com.example.uhou.activity.ApplyFriendActivity;
import com.example.uhou.activity.BuildCircleActivity;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.UiUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContactListFragment_02 extends BaseFragment {
    public static int REQUEST_CODE_REFRESH_CONTACT_LIST = 0x1;
    public static int RESULT_CODE_REFRESH_LIST_TRUE = 0x1;

    private View view;

    private ListView contact_list;
    private View list_head_view;

    private View rlayout_apply_circle;
    private View rlayout_apply_friend;
    private View rlayout_add_friend;
    private View rlayout_add_circle;
    /**
     * Row adapter defined at the end of this class; it reads the motto from the local database for
     * each row it draws.
     */
    Adapter adapter;

    private List<EaseUser> user_list = new ArrayList<EaseUser>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contact_01, null);
        list_head_view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contact_list_head, null);
        initView();
        return view;
    }

    private void initView() {
        rlayout_apply_circle = list_head_view.findViewById(R.id.rlayout_apply_circle);
        rlayout_apply_friend = list_head_view.findViewById(R.id.rlayout_apply_friend);
        rlayout_add_friend = list_head_view.findViewById(R.id.rlayout_add_friend);
        rlayout_add_circle = list_head_view.findViewById(R.id.rlayout_add_circle);

        contact_list = (ListView) view.findViewById(R.id.lv_contact);
        contact_list.addHeaderView(list_head_view);
        adapter = new Adapter(getActivity(), 0, user_list);
        contact_list.setAdapter(adapter);
        EaseSidebar sidebar = (EaseSidebar) view.findViewById(R.id.sidebar);
        sidebar.setListView(contact_list);

        add_friends_point = (TextView) list_head_view.findViewById(R.id.add_friends_point);
        apply_circle_point = (TextView) list_head_view.findViewById(R.id.apply_circle_point);

        contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // position 0 is the header
                if (position < 1) {
                    return;
                }
                // The contact's username is used as its hx id in the detail request.
                final String hx_id = user_list.get(position - 1).getUsername();
                final String token = PrefUtils.getString(getActivity(), "token", "");
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.configCurrentHttpCacheExpiry(0);
                httpUtils.send(HttpRequest.HttpMethod.GET, String.format(GlobalConstants.GET_USER_DETAIL_BY_HX_UID, hx_id, token), new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            UserDetail userDetail = new Gson().fromJson(new JsonParser().parse(jsonObject.get("user").toString()), UserDetail.class);
                            // If the server omits the initial, the stored record's initial is
                            // reused; when no local record exists the lookup fails, the exception
                            // is caught, nothing is saved, and the details screen still opens.
                            if (TextUtils.isEmpty(userDetail.firstPinyin)) {
                                userDetail.firstPinyin = DemoDBManager.getInstance().getUserById(userDetail.hx_uid).firstPinyin;
                            }
                            DemoDBManager.getInstance().saveUserDetail(userDetail, "");
                            // An EaseUser copy with the new avatar, nickname and id is saved to
                            // DemoHelper, so the next requestContactList shows the updated values.
                            EaseUser user = new EaseUser();
                            user.setAvatar(userDetail.photo_url);
                            user.setNick(userDetail.nick_name);
                            user.setUsername(userDetail.hx_uid);
                            DemoHelper.getInstance().saveContact(user);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(getActivity(), AddFriendAcceptInfo.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("hx_uid", hx_id);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_CODE_REFRESH_CONTACT_LIST);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure the message is printed and no screen opens.
                        System.out.println(msg);
                    }
                });
            }
        });

        rlayout_add_friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddFriendActivity.class);
                getActivity().startActivity(intent);
            }
        });

        rlayout_apply_friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        add_friends_point.setVisibility(View.GONE);
                    }
                });
                Intent intent = new Intent(getActivity(), ApplyFriendActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REFRESH_CONTACT_LIST);
            }
        });

        rlayout_add_circle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BuildCircleActivity.class);
                // Circle creation is opened without a request code, so no result comes back here.
                getActivity().startActivity(intent);
            }
        });

        rlayout_apply_circle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        apply_circle_point.setVisibility(View.GONE);
                    }
                });
                Intent intent = new Intent(getActivity(), ApplyCircleActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /*
     * 请求联系人列表
     */
    public void requestContactList() {
        // No sort is applied here, so rows follow the order of the contact map's values.
        user_list = new ArrayList<EaseUser>(DemoHelper.getInstance().getContactList().values());
        adapter.clear();
        adapter.addAll(user_list);
        adapter.notifyDataSetChanged();
    }

    public void refreshList() {

    }

    private TextView add_friends_point;
    private TextView apply_circle_point;

    public void refresh() {
        requestContactList();
    }

    public void showFriendApplyBubble() {
        add_friends_point.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        requestContactList();
    }

    /**
     * Fills each contact row with nickname, avatar and motto on top of the base row layout.
     */
    private class Adapter extends EaseContactAdapter {

        public Adapter(Context context, int resource, List<EaseUser> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class builds or recycles the row first; the lines below then overwrite its
            // name, avatar and signature views.
            View view = super.getView(position, convertView, parent);

            String username = getItem(position).getUsername();

            ImageView avatarView = (ImageView) view.findViewById(R.id.avatar);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            TextView signatureView = (TextView) view.findViewById(R.id.signature);

            EaseUserUtils.setUserNick(username, nameView);
            EaseUserUtils.setUserAvatar(getActivity(), username, avatarView);
            UserDetail userDetail = DemoDBManager.getInstance().getUserById(username);
            // Recycled rows keep their previous visibility, so both branches set it: the motto
            // shows only when a local record exists.
            if (userDetail != null) {
                signatureView.setVisibility(View.VISIBLE);
                signatureView.setText(userDetail.motto);
            } else {
                signatureView.setVisibility(View.GONE);
            }

            return view;
        }
    }

}
