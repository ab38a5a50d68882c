/*
 * Full-screen dialog showing a sender's nickname, message and round avatar, with open, link and
 * close controls. The setters and hide methods only store values that onCreate reads, so they must
 * be called before the first show. Each control forwards to its own listener, and every dismiss
 * sets the ChatFragment's isOpen to true.
 */
package com.example.uhou.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.easeui.utils.GlideCircleTransform;
import com.example.uhou.R;
import com.example.uhou.fragment.ChatFragment;

public class OpenRedEnvelopDialog extends Dialog implements View.OnClickListener {

    private LeaveMyDialogListener leavelistener;
    private ConfirmClickedListener confirmlistener;
    private LinkClickedListener linklistener;
    private Context context;

    /**
     * Optional; when null, dismiss only closes the dialog.
     */
    private ChatFragment fragment;

    private ImageView btnClose;
    private Button btnConfirm;
    private View btnLink;
    private TextView tvNick,tvMessage;
    private ImageView avart;
    private String nick,message,url;

    /**
     * Both flags are read in onCreate, to make the control invisible, and in onClick, to ignore
     * its taps.
     */
    private boolean isLinkShow=true ,isConfirmBtnShow = true;

    /**
     * Leaves all listeners and the fragment null.
     */
    public OpenRedEnvelopDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * All three listeners must be non-null; onClick uses them unchecked.
     */
    public OpenRedEnvelopDialog(Context context, int theme, LeaveMyDialogListener leavelistener,
                                ConfirmClickedListener confirmlistener,LinkClickedListener linklistener,ChatFragment fragment){
        super(context,theme);
        this.context = context;
        this.leavelistener = leavelistener;
        this.confirmlistener = confirmlistener;
        this.linklistener = linklistener;
        this.fragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_open_red_envelop_dialog);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);

        btnClose = (ImageView) findViewById(R.id.btn_close);
        btnConfirm = (Button) findViewById(R.id.btn_open_envelop);
        btnLink = findViewById(R.id.link_box);

        btnClose.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnLink.setOnClickListener(this);

        if (!isLinkShow)
            btnLink.setVisibility(View.INVISIBLE);

        if (!isConfirmBtnShow)
            btnConfirm.setVisibility(View.INVISIBLE);

        tvNick= (TextView) findViewById(R.id.tv_user_nick);
        tvMessage= (TextView) findViewById(R.id.tv_message);
        avart = (ImageView) findViewById(R.id.header_avart);

        tvNick.setText(nick);
        tvMessage.setText(message);

        // The avatar is cropped to a circle, the placeholder shows while it loads, and
        // DiskCacheStrategy.ALL caches both the source and the resized image.
        Glide.with(context)
                .load(url)
                .transform( new GlideCircleTransform(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.uhou_default_avatar)
                .into(avart);
    }

    /**
     * A nick left null shows as an empty nickname view.
     */
    public void setNick(String nick){
        this.nick=nick;
    }

    public void setMessage(String message){
        this.message=message;
    }

    public void setAvart(String url){
        this.url=url;
    }

    public void hideLink() {
        isLinkShow = false;
    }

    public void hideConfirmBtn() {
        isConfirmBtnShow = false;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btn_open_envelop:
                // This check also covers hideConfirmBtn being called after show: the button then
                // stays visible, but its taps are dropped.
                if (isConfirmBtnShow)
                confirmlistener.confirmClick(v);
                break;

            case R.id.link_box:
                if (isLinkShow)
                linklistener.linkClick(v);
                break;

            // Close does not dismiss here; the leave listener decides what happens.
            case R.id.btn_close:
                leavelistener.leaveClick(v);
                break;
            default:break;
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismiss call, including the one made by cancel.
        if (fragment != null)
        fragment.isOpen=true;
    }

    public interface LinkClickedListener {
        void linkClick(View v);
    }

    public interface LeaveMyDialogListener {
        void leaveClick(View v);
    }

    public interface ConfirmClickedListener {
        void confirmClick(View v);
    }

}
