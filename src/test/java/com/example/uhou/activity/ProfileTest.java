/*
 * Robolectric tests of the profile editor, EditUserDataActivity, for a user signed in through the
 * login screen itself. Birthdays are stored as yyyyMMdd integers built by birthday, and the ages
 * shown are whole years counted from that date. The helpers work the editor's own widgets: edit
 * fills and confirms the shared text dialog, and dragUp turns a date wheel by one row with raw
 * touch events. host.result hands a finished child screen's result back to the screen that opened
 * it. The tests check the stored-then-fetched profile, the cropped avatar upload, each field edit
 * reaching the backend user, the age dialog, and both ways of picking an area.
 */
package com.example.uhou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.uhou.Host;
import com.example.uhou.R;
import com.example.uhou.backend.Backend;
import com.example.uhou.db.DemoDBManager;
import com.example.uhou.utils.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the wheels measure their rows' text
@Config(shadows = Host.Places.class)
public class ProfileTest {

    @Rule
    public Host host = new Host();

    private Backend.User user;

    /** Logs in a user born 30 and a half years ago, as the login screen does. */
    private void logIn() {
        // The birthday lies 180 days past the 30th anniversary, far from a birthday edge. The
        // shown age is therefore 30, and a birthday one year later gives 29.
        user = host.backend.newUser("13800000001", "secret1", "小明");
        user.age = birthday(LocalDate.now().minusYears(30).minusDays(180));
        LoginActivity login = host.start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        host.settle();
    }

    /**
     * Formats the date as yyyyMMdd and parses it, so 2000-01-01 becomes 20000101, the form that
     * the backend user's age field holds.
     */
    private static int birthday(LocalDate date) {
        return Integer.parseInt(date.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editorShowsTheStoredProfileThenTheBackendOne() {
        logIn();
        user.nick_name = "大明";
        user.motto = "天天向上";
        user.gender = "f";
        user.district = "北京市 北京市朝阳区";
        user.age = 0; // no birthday
        EditUserDataActivity editor;
        synchronized (host.backend) { // the backend answers only after this block
            // The editor is built inside the lock, so its first frame can only show what the login
            // stored: the old name and the 30-year age.
            editor = Robolectric.buildActivity(EditUserDataActivity.class).setup().get();
            assertEquals("小明", text(editor, R.id.tv_user_name));
            assertEquals("男", text(editor, R.id.tv_user_gender));
            assertEquals("30岁", text(editor, R.id.tv_user_age));
        }
        // Once the lock is released, the editor's fetch completes and every field is replaced by
        // the changed backend profile. That includes an empty age for age 0.
        host.settle();
        assertEquals("大明", text(editor, R.id.tv_user_name));
        assertEquals("天天向上", text(editor, R.id.tv_user_signature));
        assertEquals("女", text(editor, R.id.tv_user_gender));
        assertEquals("北京市 北京市朝阳区", text(editor, R.id.tv_user_areas));
        assertEquals("", text(editor, R.id.tv_user_age));
        assertEquals(user.uhou_name, text(editor, R.id.tv_uhou_number));
    }

    /**
     * A solid red bitmap of the given size, handed to the gallery as the picked image.
     */
    private static Bitmap picture(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        return picture;
    }

    /** Types the text into the editor's input dialog opened from the row, and confirms. */
    private void edit(Activity editor, int row, String text) {
        editor.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.current_nick_name)).setText(text);
        dialog.findViewById(R.id.btn_confim).performClick();
        host.settle();
    }

    /** Drags the wheel up by one row, as a finger does. */
    private static void dragUp(View wheel) {
        // A seventh of the wheel's height counts as one row. The drag starts at the centre and
        // moves up by exactly that much, with 300 ms between the events.
        int x = wheel.getWidth() / 2, y = wheel.getHeight() / 2, row = wheel.getHeight() / 7;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - row, 0));
    }

    @Test
    public void avatarFromTheGalleryIsCroppedUploadedAndSet() throws Exception {
        logIn();
        EditUserDataActivity editor = host.start(EditUserDataActivity.class);
        editor.findViewById(R.id.rel_user_icon).performClick();
        // Clicking the avatar row opens a choice screen. Picking the gallery button there returns
        // its result to the editor.
        Activity menu = host.follow();
        menu.findViewById(R.id.btn_pick_photo).performClick();
        host.result(editor, menu);
        // host.gallery is given a 400 by 300 picture and returns the pick intent. The crop intent
        // follows, and after 1000 ms the upload has finished.
        assertEquals(Intent.ACTION_PICK, host.gallery(editor, picture(400, 300)).getAction());
        assertEquals("com.android.camera.action.CROP", host.crop(editor).getAction());
        host.advance(1000);
        assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
        // photo_url contains "/files/" followed by the stored file's key. Adding 7, the length of
        // that marker, cuts out the key used to look up the uploaded bytes.
        byte[] uploaded = host.backend.files.get(user.photo_url.substring(user.photo_url.indexOf("/files/") + 7));
        // The 400-pixel-wide picture arrives 250 pixels wide, so it is resized on the way to the
        // backend.
        assertEquals(250, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
        // The new URL is also saved in preferences under photo_url.
        assertEquals(user.photo_url, PrefUtils.getString(editor, "photo_url", ""));
    }

    @Test
    public void nicknameSignatureSchoolGenderAndBirthdayAreChanged() {
        logIn();
        EditUserDataActivity editor = host.start(EditUserDataActivity.class);
        edit(editor, R.id.rel_user_name, "大明");
        edit(editor, R.id.rel_user_signature, "天天向上");
        edit(editor, R.id.rel_user_university, "北京大学");
        // Gender is picked with a radio button in its own dialog, and the click applies it with no
        // confirm step.
        editor.findViewById(R.id.rel_user_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.femaleRadioButton).performClick();
        host.settle();
        editor.findViewById(R.id.rel_user_age).performClick();
        host.settle();
        Dialog age = ShadowDialog.getLatestDialog();
        // Dragging the year wheel up one row moves the birthday a year later, so the 30-year-old
        // shows 29.
        dragUp(age.findViewById(R.id.year));
        assertEquals("29岁", ((TextView) age.findViewById(R.id.ageTextView)).getText().toString());
        age.findViewById(R.id.btn_confim).performClick();
        host.settle();
        // One string compares all five displayed fields at once, so a failure shows every value.
        assertEquals("大明 天天向上 北京大学 女 29岁", text(editor, R.id.tv_user_name) + " " + text(editor, R.id.tv_user_signature)
                + " " + text(editor, R.id.tv_user_university) + " " + text(editor, R.id.tv_user_gender) + " " + text(editor, R.id.tv_user_age));
        // The backend user holds the gender as "f" while the screen shows its label.
        assertEquals("大明 天天向上 北京大学 f", user.nick_name + " " + user.motto + " " + user.school + " " + user.gender);
        // The saved birthday keeps the same month and day, one year later: 29 years and 180 days
        // ago.
        assertEquals(birthday(LocalDate.now().minusYears(29).minusDays(180)), user.age);
    }

    @Test
    public void ageDialogCountsWholeYearsJustBeforeABirthday() {
        logIn();
        // This birthday is 5 days short of the 27th anniversary, so the age in whole years is 26.
        // One row up on the year wheel gives 25, not the 26 that a plain year difference would
        // give.
        PrefUtils.putInt(RuntimeEnvironment.getApplication(), "age", birthday(LocalDate.now().minusYears(27).plusDays(5)));
        EditUserDataActivity editor = host.start(EditUserDataActivity.class);
        editor.findViewById(R.id.rel_user_age).performClick();
        host.settle();
        Dialog age = ShadowDialog.getLatestDialog();
        dragUp(age.findViewById(R.id.year));
        assertEquals("25岁", ((TextView) age.findViewById(R.id.ageTextView)).getText().toString());
    }

    @Test
    public void emptyNicknameIsRefused() {
        logIn();
        EditUserDataActivity editor = host.start(EditUserDataActivity.class);
        // Text made only of blanks counts as empty. The name is refused with a toast, and the
        // backend user keeps 小明.
        edit(editor, R.id.rel_user_name, "  ");
        assertEquals("请输入正确的昵称", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", user.nick_name);
    }

    @Test
    public void areaIsTakenFromTheLocation() {
        logIn();
        EditUserDataActivity editor = host.start(EditUserDataActivity.class);
        editor.findViewById(R.id.rel_user_areas).performClick();
        Activity area = host.follow();
        // host.locate feeds a position and address to the area screen, which shows the address.
        // Its confirm button returns the address to the editor, which saves it as the district.
        host.locate(39.91, 116.46, "北京市朝阳区建国路");
        assertEquals("北京市朝阳区建国路", text(area, R.id.locationId));
        area.findViewById(R.id.right_layout).performClick();
        host.settle();
        host.result(editor, area);
        assertEquals("北京市朝阳区建国路", text(editor, R.id.tv_user_areas));
        assertEquals("北京市朝阳区建国路", user.district);
    }

    @Test
    public void areaIsPickedFromProvinceCityAndDistrict() throws Exception {
        logIn();
        EditUserDataActivity editor = host.start(EditUserDataActivity.class);
        editor.findViewById(R.id.rel_user_areas).performClick();
        Activity area = host.follow();
        // Polls at most 200 times at 10 ms, about 2 seconds, until the areas table holds its 11
        // rows.
        for (int i = 0; i < 200 && DemoDBManager.getInstance().getAreaCounts() < 11; i++) {
            Thread.sleep(10); // the areas table is filled in the background
        }
        assertEquals(11, DemoDBManager.getInstance().getAreaCounts());
        // Clicking a province opens the branch screen. Its single list shows cities first, then
        // the chosen city's districts.
        shadowOf((ListView) area.findViewById(R.id.list_area_province)).clickFirstItemContainingText("广东省");
        Activity branch = host.follow();
        ListView list = branch.findViewById(R.id.list_area);
        shadowOf(list).clickFirstItemContainingText("深圳市");
        // Rebuilds the list's rows so that the districts loaded by the city click can be clicked.
        shadowOf(list).populateItems();
        // With the backend stopped, the first district click fails. After the restart the same
        // click must succeed, so a failed request leaves the screen usable.
        host.backend.stop();
        shadowOf(list).clickFirstItemContainingText("南山区");
        host.settle();
        host.restartBackend();
        shadowOf(list).clickFirstItemContainingText("南山区");
        host.settle();
        // Results pass back in order, from the branch to the area screen and then from the area
        // screen to the editor. The district ends up joined to its city and placed after the
        // province with a space.
        host.result(area, branch);
        host.result(editor, area);
        assertEquals("广东省 深圳市南山区", text(editor, R.id.tv_user_areas));
        assertEquals("广东省 深圳市南山区", user.district);
    }
}
