/*
 * Confirmation dialog with a title, a hint text and up to two buttons whose labels come from the
 * constructor. The layout is inflated in onCreate, so its views exist only once the dialog is
 * first shown. Both buttons call the same DialogClickListener, which tells them apart by view id.
 * An empty label hides its button and the divider between the buttons.
 */
package com.example.uhou.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.uhou.R;

public class CommonHintDialog extends Dialog implements View.OnClickListener {

    private DialogClickListener listener ;
    private Context context ;

    private TextView ok , cancel, hint,title;
    private View btn_divider;

    private String txt_ok , txt_cancel,txt_hint,txt_title;
    private int visible = View.VISIBLE;

    public CommonHintDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Arguments come in the order cancel label, ok label, hint; the title is fixed to the default
     * prompt text.
     */
    public CommonHintDialog(Context context, int theme , DialogClickListener listener,
                            String btn_cancel,String btn_ok,String title_hint){
        super(context,theme);
        this.context = context;
        this.listener = listener;
        this.txt_ok = btn_ok;
        this.txt_cancel = btn_cancel;
        this.txt_hint = title_hint;
        this.txt_title = "提示";
    }
    /**
     * Leaves the title text null and only sets the title view's visibility, e.g. View.GONE drops
     * the title row.
     */
    public CommonHintDialog(Context context, int theme , DialogClickListener listener,
                            String btn_cancel,String btn_ok,String title_hint, int visible){
        super(context,theme);
        this.context = context;
        this.listener = listener;
        this.txt_ok = btn_ok;
        this.txt_cancel = btn_cancel;
        this.txt_hint = title_hint;
        this.visible = visible;
    }
/**
 * Same as the first full constructor, but with a title chosen by the caller.
 */
public CommonHintDialog(Context context, int theme , DialogClickListener listener,
                            String btn_cancel,String btn_ok,String title_hint,String title){
        super(context,theme);
        this.context = context;
        this.listener = listener;
        this.txt_ok = btn_ok;
        this.txt_cancel = btn_cancel;
        this.txt_hint = title_hint;
       this.txt_title=title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_common_hint_dlg);

        ok = (TextView) findViewById(R.id.btn_ok);
        cancel = (TextView) findViewById(R.id.btn_cancel);
        hint = (TextView) findViewById(R.id.hint);
       title=(TextView) findViewById(R.id.title);
        btn_divider = findViewById(R.id.btn_divider);

        title.setVisibility(visible);
        title.setText(txt_title);
        ok.setText(txt_ok);
        cancel.setText(txt_cancel);
        hint.setText(txt_hint);

        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // If either button is missing, the divider goes too, so a lone button shows without a
        // separator.
        if (TextUtils.isEmpty(txt_cancel)){
            cancel.setVisibility(View.GONE);
            findViewById(R.id.btn_divider).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(txt_ok)){
            ok.setVisibility(View.GONE);
            findViewById(R.id.btn_divider).setVisibility(View.GONE);
        }

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

    }

    @Override
    public void onClick(View v) {
        // The receiver compares v.getId() with R.id.btn_ok or R.id.btn_cancel.
        listener.onClick(v);

    }

    public interface DialogClickListener{
        void onClick(View v);
    }

    /**
     * Usable only after the dialog has been shown, because ok and btn_divider are assigned in
     * onCreate.
     */
    public void setOkVisible(int visible){
        ok.setVisibility(visible);
        btn_divider.setVisibility(visible);
    }

}
