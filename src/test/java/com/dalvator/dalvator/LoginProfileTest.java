/*
 * Drives login, first-time registration, profile display and editing, and logout through Host and
 * the app's Preferences. Tests that call loggedIn or seedAccount point the wechat.account system
 * property at a properties file for the seed user, and the tests cleared of it take the
 * first-login path. Waiting helpers poll until server replies and Glide loads land, because those
 * results arrive after the click that triggers them. The picker in the editing tests is answered
 * directly with a copied stub image rather than through its grid.
 */
package com.dalvator.dalvator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.dalvator.dalvator.ui.phone.image.ActivityImageCrop;
import com.dalvator.dalvator.ui.phone.image.ActivityImagePicker;
import com.dalvator.dalvator.ui.phone.login.ActivityLogin;
import com.dalvator.dalvator.ui.phone.login.ActivityRegister;
import com.dalvator.dalvator.ui.phone.profile.ActivityListValueEditing;
import com.dalvator.dalvator.ui.phone.profile.ActivityProfileEditing;
import com.dalvator.dalvator.ui.phone.profile.ActivityTextEditing;
import com.dalvator.host.Host;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, first registration, the profile, editing it and logout. Native graphics, so the JPEGs
 * the app writes for upload decode when Glide shows them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginProfileTest extends AppTest {

    @After
    public void signOutOfWeChat() {
        // seedAccount sets this property, so clearing it here keeps one test's signed-in account
        // from reaching the next test.
        System.clearProperty("wechat.account");
    }

    private static void touch(Activity a, int id) {
        // Sends a lone ACTION_DOWN at (0, 0) at time 0, with no ACTION_UP. Most tests open the me
        // tab this way, while the forum tab is clicked.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int image(Activity a, int id) {
        // Returns the resource id that the view's current drawable was created from, as recorded
        // by the Robolectric shadow.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Waits until Glide has put a loaded image (not a placeholder) into the view. */
    private static void awaitImage(Activity a, int id) {
        Host.waitFor(() -> {
            Drawable shown = ((ImageView) a.findViewById(id)).getDrawable();
            // With a placeholder, Glide fades from it to the image.
            return (shown instanceof TransitionDrawable ? ((TransitionDrawable) shown).getDrawable(1) : shown) instanceof GlideDrawable;
        });
    }

    private static <T extends Activity> T awaitNext() {
        // The one-element array lets the lambda keep the Intent it polled. The next screen appears
        // only after asynchronous work, so Host.next could not be used straight away.
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = Host.nextIntent()) != null);
        return Host.start(next[0]);
    }

    private static Preferences prefs() {
        return Preferences.getPreferences(SkiApplication.getApplication());
    }

    /** WeChat is signed in with the seed user of data.tsv (id seed-1), who has logged in before. */
    private static void seedAccount() throws Exception {
        File file = File.createTempFile("account", ".properties");
        file.deleteOnExit();
        // The account file holds a uid, a name and an empty avatar value.
        Files.write(file.toPath(), "uid=seed-1\nname=x\navatar=\n".getBytes());
        System.setProperty("wechat.account", file.getPath());
    }

    /**
     * Runs the login path for the seed user. That user has logged in before, so no registration
     * follows. The test waits for the login screen to finish before passing its result back to
     * main.
     */
    private static Activity loggedIn() throws Exception {
        seedAccount();
        Activity main = Host.launch();
        touch(main, R.id.tab_me);
        ActivityLogin login = Host.next();
        login.findViewById(R.id.login_wechat).performClick();
        Host.waitFor(login::isFinishing);
        Host.returnResult(login, main);
        return main;
    }

    /** The host's picker hands back one image of the device. */
    private static void pick(ActivityProfileEditing editing, String media) throws Exception {
        ActivityImagePicker picker = Host.next();
        // The file is created in the editing screen's cache directory. REPLACE_EXISTING is needed
        // because createTempFile has already created the file that the copy overwrites.
        File photo = File.createTempFile("photo", ".png", editing.getCacheDir());
        Files.copy(Paths.get("stubs/server/data/media", media), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Builds the same result shape the picker returns: a one-path string list under
        // IMAGE_PICK_REQUEST_RESULT.
        picker.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                ActivityImagePicker.IMAGE_PICK_REQUEST_RESULT, new ArrayList<>(Arrays.asList(photo.getPath()))));
        picker.finish();
        Host.returnResult(picker, editing);
    }

    @Test
    public void firstLoginRegistersAndShowsTheProfile() {
        Activity main = Host.launch();
        touch(main, R.id.tab_me);
        ActivityLogin login = Host.next();
        login.findViewById(R.id.login_wechat).performClick();
        // No account is seeded here, so this WeChat login leads to the registration screen once
        // the server answers.
        ActivityRegister register = awaitNext();
        ((RadioButton) register.findViewById(R.id.double_board)).setChecked(true);
        ((RadioButton) register.findViewById(R.id.level_medium)).setChecked(true);
        ((RadioButton) register.findViewById(R.id.park)).setChecked(true);
        register.findViewById(R.id.action_go).performClick();
        Host.waitFor(register::isFinishing);
        // Registration returns to login, and login must itself report RESULT_OK before main gets
        // the result.
        Host.returnResult(register, login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Host.returnResult(login, main);

        assertTrue(((RadioButton) main.findViewById(R.id.tab_me)).isChecked());
        assertEquals("雪山飞燕", text(main, R.id.profile_name));
        awaitImage(main, R.id.profile_avatar);
        // Each of the three registration choices shows up as its own drawable on the profile.
        assertEquals(R.drawable.profile_double_board, image(main, R.id.profile_style));
        assertEquals(R.drawable.profile_level_medium, image(main, R.id.profile_level));
        assertEquals(R.drawable.profile_park, image(main, R.id.profile_preference));
    }

    @Test
    public void secondLoginSkipsRegistration() throws Exception {
        Activity main = loggedIn();

        // No Intent is waiting after login, so no registration screen was started.
        assertNull(Host.nextIntent());
        // The shown name is not the account file's name=x.
        assertEquals("雪场老王", text(main, R.id.profile_name));
        assertEquals("滑了十年单板", text(main, R.id.profile_intro));
        assertEquals("崇礼", text(main, R.id.profile_location));
    }

    @Test
    public void editedNameLevelAvatarAndBackgroundAreShownAndStored() throws Exception {
        Activity main = loggedIn();
        main.findViewById(R.id.main_top_aciton).performClick();
        ActivityProfileEditing editing = Host.next();

        editing.findViewById(R.id.profile_name_view).performClick();
        ActivityTextEditing name = Host.next();
        ((EditText) name.findViewById(R.id.text_editing)).setText("王教练");
        name.findViewById(R.id.top_aciton).performClick();
        Host.returnResult(name, editing);
        // Polls until the new name appears on the editing screen.
        Host.waitFor(() -> text(editing, R.id.profile_name).equals("王教练"));

        editing.findViewById(R.id.profile_level_view).performClick();
        ActivityListValueEditing level = Host.next();
        ((ViewGroup) level.findViewById(R.id.select_list)).getChildAt(1).performClick();
        Host.returnResult(level, editing);
        Host.waitFor(() -> text(editing, R.id.profile_level).equals("初级"));

        // The old avatar URL is kept so that the wait below notices when the stored value changes.
        String oldAvatar = prefs().getSkiUserImage();
        editing.findViewById(R.id.profile_avatar).performClick();
        pick(editing, "avatar1.png");
        ActivityImageCrop crop = Host.next();
        Host.waitFor(() -> ((ImageView) crop.findViewById(R.id.crop_view)).getDrawable() != null);
        crop.findViewById(R.id.ok).performClick();
        Host.returnResult(crop, editing);
        Host.waitFor(() -> !prefs().getSkiUserImage().equals(oldAvatar));
        // The new value is stored under the upload URL prefix, not as the local crop path.
        assertTrue(prefs().getSkiUserImage().startsWith(Constants.KS3_UPLOAD_URL));
        awaitImage(editing, R.id.profile_avatar);

        // The background goes straight from the pick to the upload, with no crop screen in
        // between.
        editing.findViewById(R.id.profile_background_touch).performClick();
        pick(editing, "list10.png");
        Host.waitFor(() -> prefs().getSkiUserBackground().startsWith(Constants.KS3_UPLOAD_URL));
        awaitImage(editing, R.id.profile_background);

        editing.findViewById(R.id.top_back).performClick();
        Host.returnResult(editing, main);
        assertEquals("王教练", text(main, R.id.profile_name));
        assertEquals(R.drawable.profile_level_junior, image(main, R.id.profile_level));
        awaitImage(main, R.id.profile_avatar);

        // After a restart the stored profile is shown.
        Activity again = Host.launch();
        again.findViewById(R.id.tab_me).performClick();
        assertEquals("王教练", text(again, R.id.profile_name));
        assertEquals(R.drawable.profile_level_junior, image(again, R.id.profile_level));
        assertEquals("滑了十年单板", text(again, R.id.profile_intro));
    }

    @Test
    public void logoutClearsTheUserAndALoginAgainShowsThem() throws Exception {
        Activity main = loggedIn();
        main.findViewById(R.id.main_top_aciton).performClick();
        ActivityProfileEditing editing = Host.next();
        editing.findViewById(R.id.profile_logout).performClick();
        Host.returnResult(editing, main);

        // Logout removes the stored token and name.
        assertNull(prefs().getSkiUserToken());
        assertNull(prefs().getSkiUserName());
        assertEquals("", text(main, R.id.profile_name));
        assertEquals(View.GONE, main.findViewById(R.id.profile_intro).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.profile_location).getVisibility());
        // The avatar falls back to the default resource only after reloading, hence the wait.
        Host.waitFor(() -> image(main, R.id.profile_avatar) == R.drawable.default_avatar);

        // 社区, then 我 asks for the login again, which shows the user once more
        main.findViewById(R.id.tab_forum).performClick();
        touch(main, R.id.tab_me);
        ActivityLogin login = Host.next();
        login.findViewById(R.id.login_wechat).performClick();
        // seedAccount's property is still set, so this login again skips registration.
        Host.waitFor(login::isFinishing);
        Host.returnResult(login, main);
        assertEquals("雪场老王", text(main, R.id.profile_name));
    }

    @Test
    public void cancelOrBackEndsLoginOnThePreviousTab() {
        Activity main = Host.launch();
        // Opens the forum tab first so that cancelling the login has an earlier tab to return to.
        main.findViewById(R.id.tab_forum).performClick();
        touch(main, R.id.tab_me);
        ActivityLogin login = Host.next();
        login.findViewById(R.id.login_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        Host.returnResult(login, main);
        assertTrue(((RadioButton) main.findViewById(R.id.tab_forum)).isChecked());
        // The forum tab goes with page 1 of the main pager.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.video_id_pager)).getCurrentItem());

        touch(main, R.id.tab_me);
        login = Host.next();
        // Back is the second way out of login and must also finish with RESULT_CANCELED and no
        // token.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertNull(prefs().getSkiUserToken());
    }

    @Test
    public void loginWithTheServerDownKeepsTheScreenOpen() throws Exception {
        ActivityLogin login = Host.start(new Intent(SkiApplication.getApplication(), ActivityLogin.class));
        // server comes from AppTest and is stopped only after the login screen is up, so the
        // failure comes from the WeChat login request.
        server.stop();
        login.findViewById(R.id.login_wechat).performClick();
        Host.waitFor(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(prefs().getSkiUserToken());
    }

    @Test
    public void registrationNeedsAllThreeChoicesAndCannotBeLeft() {
        ActivityRegister register = Host.start(new Intent(SkiApplication.getApplication(), ActivityRegister.class));
        ((RadioButton) register.findViewById(R.id.single_board)).setChecked(true);
        ((RadioButton) register.findViewById(R.id.level_expert)).setChecked(true);
        register.findViewById(R.id.action_go).performClick();
        // With one of the three choices missing, go is refused with this toast.
        assertEquals("请选择合适的个人设置", ShadowToast.getTextOfLatestToast());
        // Back is ignored while registering, so the screen does not finish.
        register.onBackPressed();
        assertFalse(register.isFinishing());
        // all three chosen, but the server refuses the save: the screen says so and stays
        prefs().setSkiUserToken("stale");
        ((RadioButton) register.findViewById(R.id.park)).setChecked(true);
        register.findViewById(R.id.action_go).performClick();
        Host.waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void unchangedOrEmptyNameSendsNothing() throws Exception {
        Activity main = loggedIn();
        main.findViewById(R.id.main_top_aciton).performClick();
        ActivityProfileEditing editing = Host.next();
        // Enters the unchanged name, then an empty one, each through its own text-editing screen.
        for (String typed : new String[]{"雪场老王", ""}) {
            editing.findViewById(R.id.profile_name_view).performClick();
            ActivityTextEditing name = Host.next();
            ((EditText) name.findViewById(R.id.text_editing)).setText(typed);
            name.findViewById(R.id.top_aciton).performClick();
            Host.returnResult(name, editing);
        }
        // Real time plus Host.pass gives any request started by the two edits time to answer, so
        // the check below is not just seeing an update that has not landed yet.
        Thread.sleep(500);
        Host.pass(java.time.Duration.ofSeconds(1));
        assertEquals("雪场老王", text(editing, R.id.profile_name));
        editing.onBackPressed();
        // After edits that changed nothing, leaving the editing screen reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editing).getResultCode());
    }
}
