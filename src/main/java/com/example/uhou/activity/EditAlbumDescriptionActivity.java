/*
 * Screen that edits an album description: it pre-fills the text box from the "content" extra and
 * posts the edited text with the user's token. On a 200 result it sets result code 5 and closes;
 * on any other result it stays open and shows a failure toast.
 */
package com.example.uhou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.uhou.R;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑相册描述的activity
 */

public class EditAlbumDescriptionActivity extends Activity {
    private EditText et_edit;
    private TextView tv_save;
    private String content;
    /**
     * initView must run before setData because it looks up and assigns the views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_description);
        initView();
        setData();
    }
    protected void initView() {
        ((TextView)this.findViewById(R.id.tv_text_title)).setText("编辑相册描述");
        this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EditAlbumDescriptionActivity.this.finish();
            }
        });
         tv_save = (TextView)this.findViewById(R.id.tv_save);
        // The listener reads et_edit, which is assigned a few lines below; this works because a
        // click can only happen after initView returns.
        tv_save.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Only a fully empty box is rejected; text made of spaces passes this check and is
                // posted as is.
                if(!et_edit.getText().toString().isEmpty()){
                    editSpaceDes();
                }else{
                    Toast.makeText(UiUtils.getContext(),"请输入内容",Toast.LENGTH_SHORT).show();
                }
            }
        });
        et_edit = (EditText)this.findViewById(R.id.et_edit);

        content = this.getIntent().getStringExtra("content");
        // Without the extra the box starts empty.
        if(content != null){
            et_edit.setText(content);
        }
    }
    protected void setData() {
    }

    protected void editSpaceDes() {
        HttpUtils httpUtils = new HttpUtils();
        // The endpoint is a format string from GlobalConstants; the stored token (empty if none is
        // stored) is inserted into it.
        String user_space_des = String.format(GlobalConstants.DEIT_SPACE_DES, PrefUtils.getString(this, "token", ""));
        RequestParams params = new RequestParams();
        httpUtils.configCurrentHttpCacheExpiry(0L);
        // The text is sent exactly as typed, without trimming.
        params.addBodyParameter("content",et_edit.getText().toString());
        httpUtils.send(HttpRequest.HttpMethod.POST, user_space_des, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject person = new JSONObject(result);
                    int resultid = person.getInt("result");
                    if(resultid == 200){
                        Toast.makeText(UiUtils.getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // The caller is given result code 5 with an empty intent; the new text is
                        // not passed back.
                        EditAlbumDescriptionActivity.this.setResult(5, intent);
                        finish();
                    } else {
                        Toast.makeText(UiUtils.getContext(), "修改失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Unparseable JSON only prints a trace, so the user gets no toast and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(UiUtils.getContext(), "修改失败", Toast.LENGTH_SHORT).show();
            }
        });


    }


}
