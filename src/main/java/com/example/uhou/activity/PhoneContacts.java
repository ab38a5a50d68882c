/*
 * Reads the device's phone numbers and keeps those that normalize to 11-digit mobile numbers. Each
 * is hashed, and the server is asked which hashes belong to registered users; those users are then
 * listed under local contact names. getPhoneContacts fills mContacts with number to name, rekeys
 * it by hash and sends the joined hashes to request. Each user in the reply's user_list is matched
 * to a local name through phone_code and tagged with an uppercase initial or #. refresh then sorts
 * the list and loads the adapter.
 */
package com.example.uhou.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.easemob.easeui.model.UserDetail;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.example.uhou.R;
import com.example.uhou.adapter.UHouContactAdapter;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.MD5;
import com.example.uhou.utils.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/******************
 *混侯联系人
 *********************/
public class PhoneContacts extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contacts);
        mContext = this;
        mListView = (ListView) findViewById(R.id.contacts);
        // The adapter starts empty; list is filled only when the server reply arrives.
        adapter = new UHouContactAdapter(mContext, R.layout.row_phone_contact_item, list);
        mListView.setAdapter(adapter);

        titleBar = (EaseTitleBar) findViewById(R.id.ll_details_title);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getPhoneContacts();
    }

    Context mContext = null;

    /**
     * Column order here must match the two index constants below.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;

    private List<String> mobileNumber = new ArrayList<String>();
    /**
     * Holds number to display name while the cursor is read, then hash to name after
     * getPhoneContacts rekeys it.
     */
    private Map<String, String> mContacts = new HashMap<String, String>();

    ListView mListView = null;
    UHouContactAdapter adapter;

    private void getPhoneContacts() {
        ContentResolver resolver = mContext.getContentResolver();

        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String contactPhoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                contactPhoneNumber = formatMobileNum(contactPhoneNumber);
                // Skips numbers that do not normalize to a mobile number, and keeps only the first
                // name seen for a duplicate number.
                if (TextUtils.isEmpty(contactPhoneNumber) || mContacts.containsKey(contactPhoneNumber)) continue;
                String ContactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                mContacts.put(contactPhoneNumber, ContactName);
                mobileNumber.add(contactPhoneNumber);
            }

            phoneCursor.close();
        }

        StringBuilder sb = new StringBuilder();
        if (mobileNumber.size() > 0) {
            for (String s : mobileNumber) {

                // 手机号加盐后取MD5，联系人表改以MD5为键
                final String phoneNumber = MD5.GetMD5Code(s + "uhou" + "YOUR_PHONE_CODE_SALT" + "hx");
                mContacts.put(phoneNumber, mContacts.get(s));
                mContacts.remove(s);
                sb.append(phoneNumber + ",");
            }
            // Drops the trailing comma, so two numbers give h1,h2; with no numbers the builder
            // stays empty and an empty user_tel is still sent.
            sb.deleteCharAt(sb.length() - 1);
        }
        request(sb.toString());
    }

    private List<UserDetail> list = new ArrayList<UserDetail>();

    public void request(String path) {
        HttpUtils utils = new HttpUtils();
        String token = PrefUtils.getString(this, "token", "");
        RequestParams param = new RequestParams();
        param.addBodyParameter("user_tel", path);
        utils.configCurrentHttpCacheExpiry(0);
        // The token from preferences is formatted into the URL template, and an absent token puts
        // an empty string there.
        utils.send(HttpRequest.HttpMethod.POST, String.format(GlobalConstants.GET_PHONE_CONTACTS_FRIENDS, token), param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> res) {
                String result = res.result;
                try {
                    JSONObject data = new JSONObject(result);
                    // Clearing first means each reply replaces the whole list instead of appending
                    // to it.
                    list.clear();
                    List<UserDetail> Users = new Gson().fromJson(new JsonParser().parse(data.get("user_list").toString()),
                            new TypeToken<List<UserDetail>>() {
                            }.getType());
                    for (UserDetail friends : Users) {
                        friends.motto = "油厚:" + friends.nick_name;
                        // The server's nickname moves into motto and the local contact name takes
                        // its place.
                        friends.nick_name = mContacts.get(friends.phone_code);
                        // Takes the first character of the name, its pinyin, and the first letter
                        // of that in upper case. Any exception here, such as a phone_code with no
                        // local name, leaves the loop for the catch below, so refresh is not
                        // called for that reply.
                        String pingyin = HanziToPinyin.getInstance().get(friends.nick_name.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase();
                        friends.firstPinyin = pingyin;
                        char header = pingyin.toLowerCase().charAt(0);
                        // Initials outside a to z are grouped under #, for example a name starting
                        // with a digit.
                        if (header < 'a' || header > 'z') {
                            friends.firstPinyin = "#";
                        }

                        list.add(friends);
                    }
                    refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                EMLog.e("tag", msg);
            }

        });
    }

    EaseTitleBar titleBar;

    public void refresh() {
        // 对list进行排序
        Collections.sort(list, new Comparator<UserDetail>() {
            @Override
            public int compare(UserDetail lhs, UserDetail rhs) {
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

        // The sorted entries are copied before the adapter is cleared and refilled.
        List<UserDetail> sortList = new ArrayList<UserDetail>();
        sortList.addAll(list);
        adapter.clear();
        adapter.addAll(sortList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 格式化手机号
     */
    public String formatMobileNum(String mobile) {
        // Keeps the last 11 digits when at least 11 digits remain after non-digits are dropped and
        // the first of those 11 is 1; otherwise returns an empty string. Example: +86
        // 139-0000-0000 gives digits 8613900000000, the digit 11 from the end is 1, so 13900000000
        // is returned; 12345 returns empty.
        String s = "";
        if (mobile.trim().length() >= 11) {
            for (int i = 0; i < mobile.length(); i++) {
                if (Character.isDigit(mobile.charAt(i))) {
                    s += mobile.charAt(i);
                }
            }

            // The length check above counts spaces and symbols too, so this second check on the
            // digits alone is still needed.
            if (s.length() >= 11 && s.charAt(s.length() - 11) == '1') {
                s = s.substring(s.length() - 11, s.length());
            } else {
                return "";
            }
            return s;
        } else {
            return "";
        }
    }
}
