// Stand-in for xUtils' BitmapUtils: loads a picture over HTTP in the background and shows it in a view,
// with the configured default until it arrives or when it cannot be had.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;

public class BitmapUtils {

    private final Context context;
    private int defaultImage;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        defaultImage = resId;
        return this;
    }

    public void display(final View view, final String url) {
        if (defaultImage != 0) {
            show(view, BitmapFactory.decodeResource(context.getResources(), defaultImage));
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        view.setTag(url);
        HttpUtils.background(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection conn = HttpUtils.open(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, url, null, 15 * 1000);
                    byte[] data = HttpUtils.read(conn.getInputStream(), null);
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        HttpUtils.main(new Runnable() {
                            public void run() {
                                if (url.equals(view.getTag())) {
                                    show(view, bitmap);
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }
    }
}
