/*
 * Asks for an invitation phrase and checks it with the server before opening registration. After
 * the layout is set, ViewUtils fills the annotated view fields, then initView makes the close icon
 * call finish and the submit button check that the trimmed text is not empty. submit posts the
 * phrase held in coderwords. A result of 200 saves the phrase in preferences and opens
 * RegisterActivity; any other result, a parse error or a network failure shows a toast.
 */
package com.example.uhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.uhou.R;
import com.example.uhou.utils.PrefUtils;
import com.example.uhou.utils.StringUtils;
import com.example.uhou.utils.UiUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通关密语界面
 */
public class PassCodeordsActivity extends BaseActivity {
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.et_pass_coderwords)
    private EditText et_pass_coderwords;
    @ViewInject(R.id.iv_passcode_close)
    private ImageView iv_passcode_close;//关闭
    private String mUrl;
    /**
     * Set by the submit button's click just before submit runs, and read again in the success
     * callback to store it.
     */
    private String coderwords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_coderwords);
        // Must come after setContentView and before initView, since the annotated fields stay null
        // until injected.
        ViewUtils.inject(this);
        mUrl = "https://www.app.example/account/invitation";
        initView();
    }

    private void initView() {
        iv_passcode_close.setOnClickListener(new View.OnClickListener() {//点击关闭

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {//点击发送

            @Override
            public void onClick(View v) {

                // Trimming means input of only spaces counts as empty and is never sent.
                coderwords = et_pass_coderwords.getText().toString().trim();
                if (!StringUtils.isEmpty(coderwords)){
                    submit();
                }else{
                    Toast.makeText(UiUtils.getContext(), "通关密语不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected void submit() {//访问服务器(提交通关密语)
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("invitation_code", coderwords);
        httpUtils.send(HttpRequest.HttpMethod.POST,mUrl, params,new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject obj = new JSONObject(result);
                    // getInt throws when result is missing or not a number, which lands in the
                    // catch and shows the parse-failure toast.
                    int code = obj.getInt("result");
                    if (code==200){
                        Intent intent = new Intent(UiUtils.getContext(), RegisterActivity.class);
                        // Saved before RegisterActivity starts; this screen is not finished, so it
                        // stays behind the new one.
                        PrefUtils.putString(UiUtils.getContext(),"coderwords",coderwords);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open, 0);
                    }else {
                        Toast.makeText(UiUtils.getContext(), "无效的通关密语", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UiUtils.getContext(), "解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(UiUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void finish() {
        // Every finish, from the close icon or elsewhere, sets the closing animation first.
        overridePendingTransition(R.anim.activity_close_down, 0);
        super.finish();
    }
}
