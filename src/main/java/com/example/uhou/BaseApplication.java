/*
 * Sets up process-wide state when the Android app starts. It stores itself, the application
 * context, a Handler and the main thread's ID in static fields, initialises the chat helper and
 * the image loader, and then configures analytics. The static getters return null or zero until
 * onCreate has run. The class also keeps an atomic reference count and starts or stops the REST
 * service.
 */
package com.example.uhou;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.example.uhou.server.RestServer_;
import com.example.uhou.utils.ImageCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.atomic.AtomicInteger;

public class BaseApplication extends Application {

	private static BaseApplication instance;
	private static Context context;

	private static Handler handler;
	private static int mainThreadId;

	/**
	 * 当前用户nickname
	 */
	public static String currentUserNick = "";

	public final String PREF_USERNAME = "username";
	
	public AtomicInteger refCount = new AtomicInteger(0);


	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
		context = getApplicationContext();

		// Built inside onCreate, which runs on the main thread, so this Handler posts work to the
		// main looper.
		handler = new Handler();
		mainThreadId = android.os.Process.myTid();

        DemoHelper.getInstance().init(context);

        globalInit();

        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.setDebugMode(false);

	}

    protected void globalInit() {
        // Uses five loader threads and caches only one size of each image in memory; disk file
        // names come from a hash code of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(5)
                .defaultDisplayImageOptions(ImageCache.adDefaultOptions)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();
        ImageLoader.getInstance().init(config);
    }
	
	public static BaseApplication getInstance() {
		return instance;
	}
	
	public static Context getContext() {
		return context;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static int getMainThreadId() {
		return mainThreadId;
	}

    /**
     * 增加一次引用，引用计数加一
     * @return 返回引用计数
     */
    public int acquire() {
        return refCount.incrementAndGet();
    }

    /**
     * 释放一次引用，引用计数减一
     */
    public int release() {
        // Has no lower bound, so more release calls than acquire calls drive the count below zero.
        return refCount.decrementAndGet();
    }

    public void startService() {
        RestServer_.intent(this).start();
    }
    public void stopService() {
        RestServer_.intent(this).stop();
    }

}
