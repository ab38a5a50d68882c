/*
 * Lets a group's leader edit the group announcement, while other members only read it. onCreate
 * loads the group from the local database using the "group_hx_id" extra and compares the current
 * chat user's uid with leader_uid. Only the leader gets an enabled field and a "完成" action that
 * calls updateGroupAnnouncement. A text watcher checks length against a 500-character limit and
 * sets isEdited, which exitEdit checks before leaving from the title's left button or the back
 * key. On a 200 reply the returned group is saved locally and the text goes back through
 * setResult.
 */
package com.example.uhou.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.model.GroupDetail;
import com.easemob.easeui.model.UserDetail;
import com.easemob.easeui.widget.EaseTitleBar_01;
import com.example.uhou.R;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.widget.CommonHintDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class AnnouncementActivity extends BaseActivity {
    EditText editText;
    TextView hint;
    EaseTitleBar_01 titleBar;
    GroupDetail group_detail;
    String group_hx_id;
    Context mContext;
    CommonHintDialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_announcement);
        titleBar = (EaseTitleBar_01) findViewById(R.id.title_bar);
        group_hx_id = getIntent().getStringExtra("group_hx_id");
        group_detail = DemoDBManager.getInstance().getGroupById(group_hx_id);
        // When the group is not in the local database, only a toast is shown and no view is set
        // up. The back key still closes the screen, because isEdited stays false.
        if(group_detail == null){
            toast("获取圈圈信息失败");
        }else{
            editText = (EditText) findViewById(R.id.content);
            UserDetail userDetail = DemoDBManager.getInstance().getUserById(EMChatManager.getInstance().getCurrentUser());
            String hints = "";
            // Without a local record for the current user, hints stays empty and the field keeps
            // whatever enabled state the layout gives it.
            if(null != userDetail){
                if (userDetail.uid.equals(group_detail.leader_uid)) {
                    editText.setEnabled(true);
                    hints = "来掌管你的圈公告吧 大王~";
                    titleBar.setRightText("完成");
                    // The done action starts disabled and is first enabled by the text watcher, so
                    // an untouched announcement cannot be submitted.
                    titleBar.setRightTextEnable(false);
                    titleBar.setRightTextClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               updateGroupAnnouncement();
                                                           }
                                                       }
                    );
                } else {
                    editText.setEnabled(false);
                    hints = "快呼叫你的女王大人玩弄你吧！！！";
                }
            }
            if(TextUtils.isEmpty(group_detail.announce)){
                editText.setHint(hints);
            }else{
                editText.setText(group_detail.announce);
                editText.setSelection(group_detail.announce.length());
            }
            hint = (TextView) findViewById(R.id.hint);
            // The watcher is attached after the prefill and after hint is found. Loading the
            // current announcement therefore neither marks the screen edited nor enables done, and
            // the watcher always finds hint set.
            editText.addTextChangedListener(contentWatcher);
            titleBar.setTitle("圈公告");
            titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        exitEdit();
                                                    }
                                                }
            );
        }
    }

    TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any change counts, even one that restores the original text.
            isEdited = true;
            if (s.length() <= 500) {
                titleBar.setRightTextEnable(true);
                hint.setText(s.length() + "/500");
                // Between 451 and 500 characters the count updates but its visibility is left as
                // it was. Typing to 501 and deleting back to 480 keeps "480/500" showing, and
                // dropping to 450 hides it.
                if (s.length() <= 450) {
                    hint.setVisibility(View.GONE);
                }
            } else {
                titleBar.setRightTextEnable(false);
                hint.setText(s.length() + "/500");
                hint.setVisibility(View.VISIBLE);
            }
        }
    };

    public void updateGroupAnnouncement() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams param = new RequestParams();
        // The trimmed text is both sent and handed back to the caller.
        final String Annoucement = editText.getText().toString().trim();
        param.addBodyParameter("text", Annoucement);
        // The URL template is filled with the group id and then the stored token, with an empty
        // string passed as the token's fallback.
        String url = String.format(GlobalConstants.UPDATE_GROUPS_ANNOUNCE, group_detail.group_id, PrefUtils.getString(this, "token", ""));
        showLoadingDialog(0, false);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Hidden first in both callbacks, before any parsing that could throw.
                hideLoadingDialog();
                String result = responseInfo.result;
                try {
                    JSONObject data = new JSONObject(result);
                    if (data.getInt("result") == 200) {
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        // The group object in the reply replaces group_detail, so the saved record
                        // reflects the server's copy rather than the local edit.
                        group_detail = gson.fromJson(parser.parse(data.get("group").toString()), new TypeToken<GroupDetail>() {
                        }.getType());
                        if (group_detail != null) {
                            DemoDBManager.getInstance().saveGroups(group_detail);
                        }
                        toast("圈圈公告已更新");
                        // Reuses the launching intent and adds the new text under the
                        // "Annoucement" key.
                        setResult(RESULT_OK, getIntent().putExtra("Annoucement", Annoucement));
                        AnnouncementActivity.this.finish();
                    } else {
                        toast("更新圈圈公告失败");
                    }
                } catch (Exception e) {
                    toast("更新圈圈公告失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideLoadingDialog();
                toast("更新圈圈公告失败，请稍后再试！");
            }
        });
    }

    /**
     * Set by the text watcher on the first change and never cleared.
     */
    private boolean isEdited = false;

    public void exitEdit() {
        if (!isEdited) {
            AnnouncementActivity.this.finish();
        } else {
            exitDialog = new CommonHintDialog(mContext, R.style.hintDialog, new CommonHintDialog.DialogClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        // Cancel only closes the dialog and keeps the editor open, while confirm
                        // closes both.
                        case R.id.btn_cancel:
                            exitDialog.dismiss();
                            break;
                        case R.id.btn_ok:
                            exitDialog.dismiss();
                            AnnouncementActivity.this.finish();
                            break;
                        default:
                            exitDialog.dismiss();
                            break;
                    }
                }
            }, "取消", "确认退出", "要放弃此次编辑吗？");
            exitDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitEdit();
            // Returning true consumes the back key, so the activity is not finished before
            // exitEdit decides.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
