/*
 * Shows the signed-in user's friends as a sorted list with a sidebar index, plus a header of four
 * shortcuts (add friend, friend requests, create circle, circle requests) and a footer with the
 * friend count. onResume and refresh call requestContactList, which loads friends from the local
 * database, sorts them by initial and then by nickname, and refills the adapter. Tapping a friend
 * row fetches that user's details from the server, stores them locally with a computed initial,
 * and opens the details screen. The header badges are hidden when their shortcut is tapped and
 * shown again through showFriendApplyBubble.
 */
package com.example.uhou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.easeui.model.UserDetail;
import com.easemob.easeui.widget.EaseSidebar;
import com.easemob.easeui.widget.EaseTitleBar_01;
import com.easemob.util.HanziToPinyin;
import com.example.uhou.R;
import com.example.uhou.activity.AddFriendAcceptInfo;
import com.example.uhou.activity.AddFriendActivity;
import com.example.uhou.activity.ApplyCircleActivity;
import com.example.uhou.activity.ApplyFriendActivity_01;
import com.example.uhou.activity.BuildCircleActivity;
import com.example.uhou.adapter.UHouContactAdapter;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class ContactListFragment_01 extends BaseFragment {
    /**
     * Request code used when opening the details and friend-request screens from this fragment.
     */
    public static int REQUEST_CODE_REFRESH_CONTACT_LIST = 0x1;
    public static int RESULT_CODE_REFRESH_LIST_TRUE = 0x1;
    /**
     * Request code for circle creation; it is sent through the hosting activity, so that activity
     * receives the result rather than this fragment.
     */
    public static int REQUEST_CODE_CREATE_GROUP = 0x2;
    public static int RESULT_CODE_CREATE_GROUP_SUCCESS = 0x2;

    private View view;

    private EaseTitleBar_01 titleBar;
    private ListView contact_list;
    private View list_head_view;
    private View list_footer_view;

    private View rlayout_apply_circle;
    private View rlayout_apply_friend;
    private View rlayout_add_friend;
    private View rlayout_add_circle;
    private TextView tv_footer;
    UHouContactAdapter adapter;

    /**
     * Sorted friend list that row positions index into; requestContactList replaces it with a
     * fresh list on every reload.
     */
    private List<UserDetail> user_list = new ArrayList<UserDetail>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contact_01, null);
        list_head_view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contact_list_head, null);
        // The footer is inflated before initView so tv_footer already exists when
        // requestContactList first writes the count.
        list_footer_view = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view, null);
        tv_footer = (TextView) list_footer_view.findViewById(R.id.tv_list_footer);

        initView();
        return view;
    }

    private void initView() {
        rlayout_apply_circle = list_head_view.findViewById(R.id.rlayout_apply_circle);
        rlayout_apply_friend = list_head_view.findViewById(R.id.rlayout_apply_friend);
        rlayout_add_friend = list_head_view.findViewById(R.id.rlayout_add_friend);
        rlayout_add_circle = list_head_view.findViewById(R.id.rlayout_add_circle);

        titleBar = (EaseTitleBar_01) view.findViewById(R.id.ll_details_title);

        titleBar.setLeftLayoutVisibility(View.GONE);

        contact_list = (ListView) view.findViewById(R.id.lv_contact);
        // Header and footer are added before setAdapter, which older Android releases require.
        contact_list.addHeaderView(list_head_view);
        contact_list.addFooterView(list_footer_view);
        adapter = new UHouContactAdapter(getActivity(), 0, user_list);
        contact_list.setAdapter(adapter);
        EaseSidebar sidebar = (EaseSidebar) view.findViewById(R.id.sidebar);
        // The sidebar scrolls this list to the section for a tapped initial.
        sidebar.setListView(contact_list);

        // Unread badges in the header; showFriendApplyBubble needs onCreateView to have run first,
        // or these are still null.
        add_friends_point = (TextView) list_head_view.findViewById(R.id.add_friends_point);
        apply_circle_point = (TextView) list_head_view.findViewById(R.id.apply_circle_point);

        contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // position 0 is the header, positions past the list are the footer
                if (position < 1 || position > user_list.size()) {
                } else {
                    // The header takes position 0, so row position 1 maps to user_list index 0.
                    final String hx_id = user_list.get(position - 1).hx_uid;
                    final String token = PrefUtils.getString(getActivity(), "token", "");
                    HttpUtils httpUtils = new HttpUtils();
                    // A cache expiry of zero makes each tap fetch fresh details instead of a
                    // cached response.
                    httpUtils.configCurrentHttpCacheExpiry(0);
                    httpUtils.send(HttpRequest.HttpMethod.GET, String.format(GlobalConstants.GET_USER_DETAIL_BY_HX_UID, hx_id, token), new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Only the "user" object of the response is mapped onto
                                // UserDetail.
                                UserDetail userDetail = new Gson().fromJson(new JsonParser().parse(jsonObject.get("user").toString()), UserDetail.class);
                                // The first character of the nickname is converted to pinyin, and
                                // the first letter of the first token, upper-cased, becomes the
                                // section initial; an exception here, for example from an empty
                                // nickname, skips the save but still opens the screen.
                                userDetail.firstPinyin = HanziToPinyin.getInstance().get(userDetail.nick_name.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase();
                                char header = userDetail.firstPinyin.toLowerCase().charAt(0);
                                // An initial outside a..z is grouped under "#"; a target of "7"
                                // lowers to '7', which fails the range check.
                                if (header < 'a' || header > 'z') {
                                    userDetail.firstPinyin = "#";
                                }
                                DemoDBManager.getInstance().saveUserDetail(userDetail, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The details screen opens even when parsing or saving failed; only a
                            // network failure, or a screen already left, keeps it closed.
                            if (getActivity() == null) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), AddFriendAcceptInfo.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("hx_uid", hx_id);
                            intent.putExtras(bundle);
                            // When the details screen closes, onResume reloads the list from the
                            // database, which picks up the record saved above.
                            startActivityForResult(intent, REQUEST_CODE_REFRESH_CONTACT_LIST);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }
                    });
                }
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
                // The badge is hidden before the request list opens, so it stays off until
                // showFriendApplyBubble is called again.
                UiUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        add_friends_point.setVisibility(View.GONE);
                    }
                });
                Intent intent = new Intent(getActivity(), ApplyFriendActivity_01.class);
                startActivityForResult(intent, REQUEST_CODE_REFRESH_CONTACT_LIST);
            }
        });

        rlayout_add_circle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BuildCircleActivity.class);
                // startActivityForResult is called on the activity here, unlike the friend-request
                // shortcut, which uses the fragment's own method.
                getActivity().startActivityForResult(intent, REQUEST_CODE_CREATE_GROUP);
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
        // The list is read from the local database, so it only reflects what earlier saves have
        // stored there.
        user_list = DemoDBManager.getInstance().getFriends();
        // sort by initial, then nick name; "#" goes last
        Collections.sort(user_list, new Comparator<UserDetail>() {
            @Override
            public int compare(UserDetail lhs, UserDetail rhs) {
                // Example: initials "B", "#" and "A" sort to A, B, #; two entries with initial "A"
                // are ordered by comparing their nicknames.
                if (lhs.firstPinyin.equals(rhs.firstPinyin)) {
                    return lhs.nick_name.compareTo(rhs.nick_name);
                } else {
                    if ("#".equals(lhs.firstPinyin)) {
                        return 1;
                    } else if ("#".equals(rhs.firstPinyin)) {
                        return -1;
                    }
                    return lhs.firstPinyin.compareTo(rhs.firstPinyin);
                }
            }

        });

        if (tv_footer != null && user_list.size() > 0) {
            // With three friends the footer shows the count 3 followed by the label text.
            tv_footer.setText(user_list.size() + "位联系人");
        } else {
            tv_footer.setText("还没有陪你玩耍的小伙伴");
            // With no friends the footer shows an empty-state message and row dividers are hidden.
            contact_list.setDividerHeight(0);
        }

        // The adapter is refilled with clear and addAll rather than rebuilt, so its rows keep the
        // same order as user_list, which onItemClick relies on.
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

    /**
     * Called from outside the fragment to show the friend-request badge again.
     */
    public void showFriendApplyBubble() {
        add_friends_point.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Reloading on every resume keeps the list current after returning from any of the screens
        // opened here.
        super.onResume();
        requestContactList();
    }

}
