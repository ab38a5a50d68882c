package com.example.uhou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.easemob.chat.ChatService;
import com.example.uhou.backend.Backend;
import com.example.uhou.db.DbOpenHelper;
import com.example.uhou.global.GlobalConstants;
import com.example.uhou.server.RestServer_;
import com.lidroid.xutils.HttpUtils;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

/**
 * Plays the phone's part for the app under Robolectric: starts the backend stand-in and points the app at
 * it, creates the service the app starts, answers the media player, runs the main looper and waits for
 * background work, and starts the activities the app asks for.
 */
public class Host extends ExternalResource {

    public Backend backend;
    private ServiceController<RestServer_> restServer;
    private final AtomicInteger background = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    @Override
    protected void before() throws Throwable {
        backend = new Backend();
        backend.start();
        System.setProperty("backend.url", backend.url());
        ChatService.getInstance().reset();
        GlobalConstants.refreshToken("");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        BackgroundExecutor.setExecutor(task -> {
            background.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    background.decrementAndGet();
                }
            });
        });
        restServer = Robolectric.buildService(RestServer_.class).create();
    }

    @Override
    protected void after() {
        restServer.destroy();
        backend.stop();
        pool.shutdownNow();
        DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until no request, background task or main-thread message is left. */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 5) {
            looper.idle();
            boolean busy = HttpUtils.running() > 0 || background.get() > 0 || !looper.isIdle();
            quiet = busy ? 0 : quiet + 1;
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not settle");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the given time pass on the main looper's clock, then settles. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    public <T extends Activity> T start(Class<T> activity) {
        return start(new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        try {
            Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T started = Robolectric.buildActivity(activity, intent).setup().get();
            settle();
            return started;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity the app asked to start last, or null. */
    public Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity the app asked for, as the phone would. */
    public Activity follow() {
        Intent intent = nextStarted();
        if (intent == null) {
            throw new AssertionError("the app started no activity");
        }
        return start(intent);
    }

    /** Saves what the activity's window shows as target/screens/NAME.png. */
    public void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
