/*
 * Long-press style menu dialog offering copy, delete, report and revoke items. It is built from a
 * layout supplied by the caller, which must contain every id looked up in onCreate. Each item
 * sends its click to its own listener interface, while a tap on any other wired view, such as
 * container, dismisses the dialog. The hide*Menu flags are read only in onCreate, so they must be
 * set before the first show.
 */
package com.example.uhou.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.uhou.R;

public class ContextMenuDialog extends Dialog implements View.OnClickListener {

    private MenuCopyListener menuCopyListener;
    private MenuDeleteListener menuDeleteListener;
    private MenuReportListener menuReportListener;
    private MenuRevokeListener menuRevokeListener;

    /**
     * Layout resource passed to setContentView; stays 0 when the single-argument constructor is
     * used.
     */
    private int content_view_id = 0;

    private TextView tvCopy, tvDelete, tvReport,tvRevoke;
    private View container;
    /**
     * When true, onCreate sets the item to VISIBLE; when false, the item keeps the visibility from
     * the layout, so hiding works only if the layout declares the item hidden.
     */
    private boolean isShowCopy=true,isShowDelete=true,isShowReport=true,isShowRevoke=true;

    public ContextMenuDialog(Context context) {
        super(context);
    }

    /**
     * The report and revoke listeners stay null here, so tv_report and tv_revoke get no click
     * handler.
     */
    public ContextMenuDialog(Context context, int theme, MenuCopyListener copyListener,
                             MenuDeleteListener deleteListener,int contentViewId){
        super(context,theme);
        this.menuCopyListener = copyListener;
        this.menuDeleteListener = deleteListener;
        this.content_view_id = contentViewId;
    }

    public ContextMenuDialog(Context context, int theme, MenuCopyListener copyListener,
                             MenuDeleteListener deleteListener,MenuReportListener reportListener,
                             MenuRevokeListener  menuRevokeListener,int contentViewId){
        super(context,theme);
        this.menuCopyListener = copyListener;
        this.menuDeleteListener = deleteListener;
        this.menuReportListener = reportListener;
        this.menuRevokeListener = menuRevokeListener;
        this.content_view_id = contentViewId;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(content_view_id);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The window fills the screen; taps on container reach the default branch of onClick and
        // dismiss the dialog.
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);

        tvCopy = (TextView) findViewById(R.id.tv_copy);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        tvRevoke= (TextView) findViewById(R.id.tv_revoke);
        container = findViewById(R.id.container);

        tvCopy.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        container.setOnClickListener(this);

        // tv_revoke, like tv_report, is wired only when its listener exists.
        if (null != menuRevokeListener){
            tvRevoke.setOnClickListener(this);
        }

        if (null != menuReportListener){
            // tvReport is looked up only here, so it stays null when there is no report listener.
            tvReport = (TextView) findViewById(R.id.tv_report);
            tvReport.setOnClickListener(this);
        }

        if (isShowCopy){
            findViewById(R.id.menu_item_copy).setVisibility(View.VISIBLE);
        }
        if (isShowDelete){
            findViewById(R.id.menu_item_delete).setVisibility(View.VISIBLE);
        }

        if (isShowReport){
            findViewById(R.id.menu_item_report).setVisibility(View.VISIBLE);
        }

        if (isShowRevoke){
            findViewById(R.id.menu_item_revoke).setVisibility(View.VISIBLE);
        }



    }

    @Override
    public void onClick(View v) {
        // The listener cases leave the dialog open; only the default branch dismisses it, so a
        // receiver must call dismiss itself if it wants the dialog closed.
        switch (v.getId()){
            case R.id.tv_copy:
                // The copy and delete listeners must be non-null, since those items are always
                // clickable.
                menuCopyListener.copyClick(v);
                break;
            case R.id.tv_delete:
                menuDeleteListener.deleteClick(v);
                break;
            case R.id.tv_report:
                menuReportListener.reportClick(v);
                break;
            case R.id.tv_revoke:
                menuRevokeListener.revokeClick(v);
                break;
            // container, and any other view without a matching case, dismisses without notifying a
            // listener.
            default:
                this.dismiss();
                break;
        }


    }

    public interface MenuCopyListener {
        void copyClick(View v);
    }

    public interface MenuDeleteListener {
        void deleteClick(View v);
    }

    public interface MenuReportListener {
        void reportClick(View v);
    }

    public interface MenuRevokeListener {
        void revokeClick(View v);
    }

    /**
     * Takes effect only before the first show; see isShowCopy.
     */
    public void hideCopyMenu(){
        isShowCopy = false;
    }

    public void hideDeleteMenu(){
        isShowDelete = false;
    }

    public void hideReportMenu(){
        isShowReport = false;
    }

    public void hideRevokeMenu(){
        isShowRevoke = false;
    }

}
