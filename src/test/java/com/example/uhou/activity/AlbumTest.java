/*
 * Tests the photo album: the user's own editable album, another user's read-only album and the
 * full-screen image pager. `album` signs in through the login screen with a backend user whose
 * album description and photo URLs are preset, then opens `AlbumActivity`. Helpers make JPEG
 * photos stored in the backend, add photos through the add tile and its menu, and drag grid cells
 * by raw touch events. Assertions check the grid, toasts and the backend's `userSpace` afterwards,
 * and read stored bytes back through `stored`. Time is advanced with `host.advance` where uploads
 * or long presses need it.
 */
package com.example.uhou.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.uhou.Host;
import com.example.uhou.R;
import com.example.uhou.backend.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    @Rule
    public Host host = new Host();

    /**
     * Set by `album` or by a test itself; its `userSpace` is where the screen's saves are checked.
     */
    private Backend.User user;

    private static Bitmap picture(int width, int height) {
        // Solid blue ARGB bitmap of the given size, so decoded widths can be compared after
        // upload.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        return picture;
    }

    private String photo(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a 60×60 picture as JPEG at quality 90, stores it in the backend under the name
        // and returns its URL.
        picture(60, 60).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return host.backend.keepFile(name, out.toByteArray());
    }

    /** Logs in a user whose album holds the given photos, and opens the album. */
    private AlbumActivity album(String... photos) {
        user = host.backend.newUser("13800000001", "secret1", "小明");
        user.userSpace.content = "我的相册";
        user.userSpace.image = photos;
        // Signs in through the login screen's own fields and button rather than `host.signIn`.
        LoginActivity login = host.start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        host.settle();
        return host.start(AlbumActivity.class);
    }

    private static GridView grid(Activity album) {
        return album.findViewById(R.id.dg_img);
    }

    private static void tap(GridView grid, int position) {
        // Passes the position as child index, position and id alike.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Adds a photo through the "add" tile and the menu's button (gallery or camera). */
    private Activity addFrom(AlbumActivity album, int button) {
        // The grid's last cell is the add tile, after all photos.
        tap(grid(album), grid(album).getCount() - 1);
        Activity menu = host.follow();
        menu.findViewById(button).performClick();
        // Hands the menu's result back to the album, which then starts the chosen gallery or
        // camera request.
        host.result(album, menu);
        return menu;
    }

    /** Long-presses the grid's cell at one position, drags it to another and lets go. */
    private void drag(GridView grid, int fromPosition, int toPosition) {
        View from = grid.getChildAt(fromPosition), to = grid.getChildAt(toPosition);
        long t = SystemClock.uptimeMillis();
        // Presses inside the source cell and holds for 1000 ms so a long press starts the drag
        // before moving.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 10, from.getTop() + 10, 0));
        host.advance(1000);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, to.getLeft() + 10, to.getTop() + 10, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, to.getLeft() + 10, to.getTop() + 10, 0));
        host.settle();
    }

    private byte[] stored(String url) {
        // The backend file key is everything after "/files/", which is 7 characters long.
        return host.backend.files.get(url.substring(url.indexOf("/files/") + 7));
    }

    @Test
    public void ownAlbumShowsItsDescriptionAndPhotosAndTheDescriptionIsEdited() {
        String a = photo("a.jpg");
        AlbumActivity album = album(a);
        assertEquals("我的相册", ((TextView) album.findViewById(R.id.tv_album_des)).getText().toString());
        // One photo plus the add tile, which is tagged "add".
        assertEquals(2, grid(album).getCount());
        assertEquals("add", grid(album).getChildAt(1).getTag(R.id.tag_first));
        album.findViewById(R.id.rl_content).performClick();
        Activity editor = host.follow();
        EditText text = editor.findViewById(R.id.et_edit);
        assertEquals("我的相册", text.getText().toString());
        text.setText("去年夏天");
        editor.findViewById(R.id.tv_save).performClick();
        host.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The editor's result makes the album show the saved description.
        host.result(album, editor);
        assertEquals("去年夏天", user.userSpace.content);
        assertEquals("去年夏天", ((TextView) album.findViewById(R.id.tv_album_des)).getText().toString());
    }

    @Test
    public void emptyDescriptionIsRefused() {
        AlbumActivity album = album();
        album.findViewById(R.id.rl_content).performClick();
        Activity editor = host.follow();
        ((EditText) editor.findViewById(R.id.et_edit)).setText("");
        editor.findViewById(R.id.tv_save).performClick();
        host.settle();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals("我的相册", user.userSpace.content);
    }

    @Test
    public void photosAreAddedFromTheGalleryAndTheCamera() throws Exception {
        AlbumActivity album = album();
        addFrom(album, R.id.btn_pick_photo);
        // `host.gallery` answers the pick request with a 1200×900 picture, which is stored 1000
        // wide.
        assertEquals(Intent.ACTION_PICK, host.gallery(album, picture(1200, 900)).getAction());
        // Advancing time lets the upload finish before the next add starts.
        host.advance(1000);
        addFrom(album, R.id.btn_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.camera(album, picture(300, 400)).getAction());
        host.advance(1000);
        addFrom(album, R.id.btn_take_photo); // cancelled: the last photo's file is still there
        // Cancelling the capture must not upload again the file left from the previous photo.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        host.advance(1000);
        assertEquals(2, user.userSpace.image.length);
        byte[] fromGallery = stored(user.userSpace.image[0]);
        byte[] fromCamera = stored(user.userSpace.image[1]);
        // The 1200-pixel gallery picture was scaled to 1000 wide, while the 300-pixel camera
        // picture kept its width.
        assertEquals(1000, BitmapFactory.decodeByteArray(fromGallery, 0, fromGallery.length).getWidth());
        assertEquals(300, BitmapFactory.decodeByteArray(fromCamera, 0, fromCamera.length).getWidth());
        assertEquals(3, grid(album).getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes for real, so a text file gives no picture
    public void anUnreadablePictureAddsNothing() throws Exception {
        // A text file returned from the gallery cannot be decoded, so no photo is uploaded.
        AlbumActivity album = album();
        addFrom(album, R.id.btn_pick_photo);
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notes)));
        host.advance(1000);
        assertEquals(0, user.userSpace.image.length);
    }

    @Test
    public void descriptionEditorOpensEmptyAndTellsOfAFailedSaveWhenTheServerIsUnreachable() {
        user = host.backend.newUser("13800000001", "secret1", "小明");
        host.signIn(user, "secret1");
        // With the backend stopped before the album opens, the description never loads, so the
        // editor starts empty and saving fails.
        host.backend.stop();
        AlbumActivity album = host.start(AlbumActivity.class);
        album.findViewById(R.id.rl_content).performClick();
        Activity editor = host.follow();
        assertEquals("", ((EditText) editor.findViewById(R.id.et_edit)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_edit)).setText("去年夏天");
        editor.findViewById(R.id.tv_save).performClick();
        host.settle();
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        // A failed save keeps the editor open so the text is not lost.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void photoIsDeleted() {
        String a = photo("a.jpg"), b = photo("b.jpg");
        AlbumActivity album = album(a, b);
        tap(grid(album), 0);
        // Tapping a photo of one's own album opens a dialog whose second button deletes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_second_button).performClick();
        host.settle();
        assertArrayEquals(new String[] { b }, user.userSpace.image);
        // One photo left plus the add tile.
        assertEquals(2, grid(album).getCount());
    }

    @Test
    public void photosAreReorderedByDragging() {
        String a = photo("a.jpg"), b = photo("b.jpg"), c = photo("c.jpg");
        AlbumActivity album = album(a, b, c);
        drag(grid(album), 0, 2);
        // Moving the first photo to the end shifts the others forward, and the new order is saved.
        assertArrayEquals(new String[] { b, c, a }, user.userSpace.image);
        assertEquals(a, grid(album).getAdapter().getItem(2));
    }

    @Test
    public void anotherUsersAlbumIsReadOnlyAndOpensPhotosFullScreen() {
        String a = photo("a.jpg"), b = photo("b.jpg"), mine = photo("mine.jpg");
        user = host.backend.newUser("13800000001", "secret1", "小明");
        user.userSpace.image = new String[] { mine };
        host.signIn(user, "secret1");
        Bundle map = new Bundle();
        map.putStringArray("imgs", new String[] { a, b });
        // Another user's photos come in the "imgs" array of a "map" bundle, with the type set to
        // the other-album constant.
        AlbumActivity album = host.start(new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("type", AlbumActivity.ALBUM_TYPE_OTHER).putExtra("map", map));
        assertEquals("暂未描述", ((TextView) album.findViewById(R.id.tv_album_des)).getText().toString());
        assertEquals(View.GONE, album.findViewById(R.id.iv_next).getVisibility());
        // No add tile, so the count is just the two photos.
        assertEquals(2, grid(album).getCount());
        album.findViewById(R.id.rl_content).performClick();
        // The description is not editable here: tapping it starts nothing.
        assertNull(host.nextStarted());
        tap(grid(album), 1);
        Intent pager = host.nextStarted();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(Arrays.asList(a, b), pager.getSerializableExtra("image_urls"));
        assertEquals(1, pager.getIntExtra("image_index", -1));
        // Dragging still reorders what is shown, but the signed-in user's own album is left
        // unchanged.
        drag(grid(album), 0, 1);
        assertEquals(a, grid(album).getAdapter().getItem(0));
        assertArrayEquals(new String[] { mine }, user.userSpace.image);
    }

    @Test
    public void imagePagerStartsAtTheIndexAndSwipes() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(photo("a.jpg"), photo("b.jpg"), photo("c.jpg")));
        Activity pager = host.start(new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putExtra("image_urls", urls).putExtra("image_index", 1));
        ViewPager view = pager.findViewById(R.id.pager);
        assertEquals(1, view.getCurrentItem());
        int y = view.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Swipes from near the right edge to near the left, which moves one page forward.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, view.getWidth() / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        // Lets the page settle after the fling before checking the current item.
        host.advance(1000);
        assertEquals(2, view.getCurrentItem());
    }
}
