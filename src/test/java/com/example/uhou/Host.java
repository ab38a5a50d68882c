package com.example.uhou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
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
    /**
     * Counts background tasks submitted but not yet finished. It is raised before a task is
     * queued, so settle never sees zero in the gap before the task starts.
     */
    private final AtomicInteger background = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Every controller that start built, in start order, so after() can destroy whatever the test
     * left open.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        backend = new Backend();
        backend.start();
        // Published after start() because the URL is known only once the backend listens.
        System.setProperty("backend.url", backend.url());
        ChatService.getInstance().reset();
        GlobalConstants.refreshToken("");
        // Every media source reports a 300 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each task is counted for its whole run. The finally lowers the count even when the task
        // throws, so settle does not wait on it forever.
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
        // Only create() runs here, and after() destroys the service.
        restServer = Robolectric.buildService(RestServer_.class).create();
    }

    @Override
    protected void after() {
        // the phone closes the app: each screen still open is paused and destroyed, newest first
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).pause().stop().destroy();
        }
        // Runs after the screens are destroyed, so no activity is still running when its service
        // and backend go away.
        restServer.destroy();
        backend.stop();
        // shutdownNow interrupts background tasks still running instead of waiting for them.
        pool.shutdownNow();
        DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
        try {
            // EventBus keeps its default instance in this static field. Clearing it makes the next
            // test's getDefault build a fresh bus, with no subscribers left over from destroyed
            // activities.
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The network comes back after backend.stop(): the backend stand-in listens again, on a new port. */
    public void restartBackend() throws IOException {
        backend.start();
        // Published again because the old value names the old port.
        System.setProperty("backend.url", backend.url());
    }

    /** Runs the main looper until no request, background task or main-thread message is left. */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20000;
        // Counts consecutive rounds in which nothing was busy. Five rounds 10 ms apart are
        // required because one finished step can queue the next.
        int quiet = 0;
        while (quiet < 5) {
            looper.idle();
            boolean busy = HttpUtils.running() > 0 || background.get() > 0 || !looper.isIdle();
            // Any busy round resets the count, so a count of 4 followed by a running request
            // starts again from 0.
            quiet = busy ? 0 : quiet + 1;
            // Gives up after 20 s, so endless polling or a stuck request fails the test instead of
            // hanging it.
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
        // idleFor moves the looper clock forward and runs the delayed messages that fall due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    public <T extends Activity> T start(Class<T> activity) {
        return start(new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        try {
            // The intent must name its component, because the component's class name picks the
            // activity to build.
            Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
            // Added before setup, so after() still destroys the activity if creating it throws.
            activities.add(controller);
            // setup() takes the activity through create, start and resume before it is returned.
            T started = controller.setup().get();
            settle();
            return started;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user leaves the screen: it is paused, stopped and destroyed. */
    public void close(Activity activity) {
        // Matches by identity, so an activity not started through start() is ignored. Removing
        // inside the loop is fine because the method returns straight away.
        for (ActivityController<?> controller : activities) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                activities.remove(controller);
                return;
            }
        }
    }

    /** The activity the app asked to start last, or null. */
    public Intent nextStarted() {
        // Each call removes the intent it returns, so repeated calls drain the queue and end with
        // null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity the app asked for, as the phone would. */
    public Activity follow() {
        Intent intent = nextStarted();
        if (intent == null) {
            // Fails the test when nothing was asked for, instead of passing null on to start.
            throw new AssertionError("the app started no activity");
        }
        return start(intent);
    }

    /** Hands the result the finished activity set back to the caller that asked for it. */
    public void result(Activity caller, Activity finished) {
        // Passes on the code and intent the finished activity gave setResult.
        reply(caller, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The gallery: the user picks this picture, which the caller gets as a file Uri. */
    public Intent gallery(Activity caller, Bitmap picture) throws IOException {
        // Uses a fixed name in the app's cache dir, so each call overwrites the previous picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        save(picture, file);
        return reply(caller, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The camera: the user takes this photo, saved where the caller asked (EXTRA_OUTPUT). */
    public Intent camera(Activity caller, Bitmap photo) throws IOException {
        // peek leaves the request in place for reply to take. The caller must have set
        // EXTRA_OUTPUT, because its path is where the photo is written.
        Uri output = shadowOf(caller).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        save(photo, new File(output.getPath()));
        // No data intent is returned, since the photo reaches the caller only through the
        // EXTRA_OUTPUT file.
        return reply(caller, Activity.RESULT_OK, null);
    }

    /** The crop screen: the centre square of the caller's picture, scaled to outputX x outputY, in "data". */
    public Intent crop(Activity caller) throws IOException {
        Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
        Bitmap picture;
        try (InputStream in = caller.getContentResolver().openInputStream(request.getData())) {
            picture = BitmapFactory.decodeStream(in);
        }
        // The side of the square is the shorter edge. A 400x300 picture gives size 300, cut from x
        // 50 and y 0.
        int size = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - size) / 2, (picture.getHeight() - size) / 2, size, size);
        // A missing outputX or outputY leaves that edge at size, so with neither extra the square
        // is not scaled.
        Bitmap cropped = Bitmap.createScaledBitmap(square, request.getIntExtra("outputX", size), request.getIntExtra("outputY", size), true);
        return reply(caller, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /** The phone finds itself here by GPS; the geocoder names the place (test classes add @Config(shadows = Host.Places.class)). */
    public void locate(double latitude, double longitude, String address) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Kept in static fields because Robolectric creates Places on its own.
        Places.located = location;
        Places.address = address;
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Delivers the fix to the app's location listeners, and settle lets their work finish.
        shadowOf(manager).simulateLocation(location);
        settle();
    }

    /** The phone's contacts, as the contacts provider gives their phone numbers: names and numbers in turn. */
    public void contacts(String... namesAndNumbers) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        // Integer division drops an unpaired last name, so five arguments give two rows.
        Object[][] rows = new Object[namesAndNumbers.length / 2][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[] { namesAndNumbers[2 * i], namesAndNumbers[2 * i + 1] };
        }
        cursor.setResults(rows);
        // Any query on Phone.CONTENT_URI now gets this cursor.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
    }

    /** The geocoder: names the place the phone was put at by locate(). */
    @Implements(Geocoder.class)
    public static class Places {
        static Location located;
        static String address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            // Answers only the exact coordinates given to locate; any other point gets an empty
            // list.
            if (located != null && located.getLatitude() == latitude && located.getLongitude() == longitude) {
                found.add(new Address(Locale.CHINA));
                found.get(0).setAddressLine(0, address);
            }
            return found;
        }
    }

    private Intent reply(Activity caller, int resultCode, Intent data) {
        // Takes the caller's pending startActivityForResult request off the queue, so each request
        // is answered once. The returned intent lets a test check what was asked for.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, resultCode, data);
        settle();
        return request;
    }

    private static void save(Bitmap picture, File file) throws IOException {
        // Creates any missing directories of the target path, such as those of an EXTRA_OUTPUT
        // file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Logs the user in on the login screen, then into the chat service with the stored chat id and
     * password, and forgets the screens that login opened.
     */
    public void signIn(Backend.User user, String password) {
        Activity login = start(com.example.uhou.activity.LoginActivity.class);
        ((android.widget.EditText) login.findViewById(R.id.et_username)).setText(user.phone);
        ((android.widget.EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        settle();
        // Each nextStarted() call removes one intent, so this empty loop drains every screen the
        // login opened.
        while (nextStarted() != null) {
        }
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        com.easemob.chat.EMChatManager.getInstance().login(user.hx_uid, user.hx_password, new com.easemob.EMCallBack() {
            // Both outcomes release the latch, so a failed chat login does not hold signIn for the
            // whole wait.
            public void onSuccess() {
                done.countDown();
            }

            public void onError(int code, String message) {
                done.countDown();
            }

            public void onProgress(int progress, String status) {
            }
        });
        try {
            // Waits at most 10 s, and signIn carries on whether or not the chat login answered.
            done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** Saves what the activity's window shows as target/screens/NAME.png. */
    public void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each size is raised to at least 1 because Bitmap.createBitmap rejects a zero width or
        // height, which a window not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the directory the tests run in.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
