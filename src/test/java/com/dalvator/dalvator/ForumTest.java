/*
 * Exercises the forum screens end to end in Robolectric against the local server. The tests cover
 * reading sections and post details, signing in through the WeChat button, writing posts and
 * replies with album or camera pictures, deleting, paging, and refusing bad content or failed
 * sends. Direct ServerApi calls wrapped by await() set up accounts and posts before the UI is
 * launched, and a @Before fills a MediaStoreHost photo library with three images. forum() opens a
 * section's list by fragment tag, row() brings an item into view, addImageTile() picks a picture
 * source, and Host steps from one started activity to the next.
 */
package com.dalvator.dalvator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.cjj.MaterialRefreshLayout;
import com.dalvator.dalvator.model.requestResult.SocialLoginResult;
import com.dalvator.dalvator.network.ServerApi;
import com.dalvator.dalvator.ui.phone.forum.ActivityCreatePost;
import com.dalvator.dalvator.ui.phone.forum.ActivityCreatePostReply;
import com.dalvator.dalvator.ui.phone.gallery.ActivityPhotoGallery;
import com.dalvator.dalvator.ui.phone.user.ActivityUserProfile;
import com.dalvator.host.Host;
import com.dalvator.host.MediaStoreHost;
import com.dalvator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForumTest extends AppTest {

    private static final String MEDIA = "stubs/server/data/media/";

    /**
     * Matches the listener pair that ServerApi methods take, so any call fits in a lambda for
     * await().
     */
    interface Call { void send(Response.Listener<String> ok, Response.ErrorListener fail); }

    private static String await(Call call) {
        // A one-element array carries the answer out of the lambdas, which can capture only
        // effectively final locals. An error answers the string "failed".
        String[] answer = {null};
        call.send(r -> answer[0] = r, e -> answer[0] = "failed");
        Host.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Signs in the device's WeChat account with the server as ActivityLogin does; returns the token. */
    private static String login(boolean keepToken) {
        SocialLoginResult.SocialLoginRecord r = JSON.parseObject(await((ok, fail) -> ServerApi
                .setDoSocialIdLoginSetBaseUserInfo("wx-1001", 1, "雪山飞燕", "", ok, fail)), SocialLoginResult.class).getRecord();
        // The user id is always stored, but the token only when keepToken is set; false leaves a
        // known user without a token, and those tests then go through the login screen.
        Preferences p = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        p.setSkiUserId(r.getUserinfo().getUid());
        p.setSkiUserToken(keepToken ? r.getUser().getToken() : null);
        return r.getUser().getToken();
    }

    /** The login screen the app opened: WeChat, then back to the caller. */
    private static void loginThrough(Activity caller) {
        Activity login = Host.next();
        // The login screen must finish by itself after the WeChat tap before its result is handed
        // back to the caller.
        login.findViewById(R.id.login_wechat).performClick();
        Host.waitFor(login::isFinishing);
        Host.returnResult(login, caller);
    }

    private static RecyclerView forum(Activity main, int tab) {
        // The forum tab must show its three section tabs before one is selected; tab is a 0-based
        // index.
        main.findViewById(R.id.tab_forum).performClick();
        TabLayout tabs = main.findViewById(R.id.tabs);
        Host.waitFor(() -> tabs.getTabCount() == 3);
        tabs.getTabAt(tab).select();
        // the section's page, under the tag its FragmentPagerAdapter gives it in the forum tab's manager
        FragmentManager pages = ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.video_id_pager + ":1").getChildFragmentManager();
        // The forum tab sits at position 1 of video_id_pager, so its child manager holds the
        // section pages, tagged by forum_pager and the tab index.
        String page = "android:switcher:" + R.id.forum_pager + ":" + tab;
        // Waits for both the fragment and its view, since a page fragment can exist before its
        // view is created.
        Host.waitFor(() -> pages.findFragmentByTag(page) != null && pages.findFragmentByTag(page).getView() != null);
        RecyclerView list = pages.findFragmentByTag(page).getView().findViewById(R.id.recyclerView);
        // Returns only after the section's first load has put items in the adapter.
        Host.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls first because findViewHolderForAdapterPosition finds only laid-out positions;
        // the 100 ms pass lets the layout run.
        list.scrollToPosition(position);
        Host.pass(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void clickText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects the views in the dialog's window whose text contains the
        // label, so a dialog option is chosen by what it says.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void confirmDelete(View row) {
        // The delete button opens a MaterialDialog, and its positive button confirms the deletion.
        row.findViewById(R.id.post_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void addImageTile(Activity screen, String source) {
        ViewGroup tiles = screen.findViewById(R.id.post_image_container);
        // The add tile is always the container's last child, so a click on its image opens the
        // picture source dialog.
        tiles.getChildAt(tiles.getChildCount() - 1).findViewById(R.id.image).performClick();
        clickText(ShadowDialog.getLatestDialog(), source);
    }

    private MediaStoreHost media;

    @Before
    public void photoLibrary() {
        // The picker sees these three images in this order; the tests pick them by grid position.
        media = MediaStoreHost.install();
        for (String name : new String[]{"list10.png", "list20.png", "list30.png"}) {
            media.add(new File(MEDIA + name).getAbsolutePath());
        }
    }

    /**
     * Reads both sections and a post's detail while signed out, so the author's delete button
     * stays hidden; then opens the author's profile.
     */
    @Test
    public void readingTabsPostsDetailAndAuthorProfile() {
        Activity main = Host.launch();
        RecyclerView general = forum(main, 0);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("综合", tabs.getTabAt(0).getText());
        assertEquals("装备", tabs.getTabAt(1).getText());
        assertEquals("欢迎来到社区", text(row(general, 0), R.id.post_title));

        RecyclerView gear = forum(main, 1);
        // The equipment section starts with exactly one seeded post, which has no replies.
        assertEquals(1, gear.getAdapter().getItemCount());
        View post = row(gear, 0);
        assertEquals("新板开箱", text(post, R.id.post_title));
        assertEquals("0", text(post, R.id.post_reply));
        post.performClick();
        Activity detail = Host.next();
        RecyclerView items = detail.findViewById(R.id.recyclerView);
        Host.waitFor(() -> items.getAdapter().getItemCount() == 1);
        View head = row(items, 0);
        assertEquals("今年换了一块全能板，硬度适中，刻滑和公园都能玩。", text(head, R.id.post_content));
        assertEquals("雪场老王", text(head, R.id.post_user_name));
        assertEquals(View.GONE, head.findViewById(R.id.post_delete).getVisibility());

        // The author is level 5 (expert).
        head.findViewById(R.id.post_user_image).performClick();
        Activity profile = Host.next();
        assertTrue(profile instanceof ActivityUserProfile);
        assertEquals("雪场老王", text(profile.getWindow().getDecorView(), R.id.profile_name));
    }

    /**
     * Native graphics mode makes bitmap encoding and decoding real, so the picture keeps its
     * 480x640 size through upload and display.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailShowsAPictureWithItsProportions() throws Exception {
        String token = login(true);
        File upright = File.createTempFile("upright", ".png");
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(upright)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Posts the picture in forum 2 through ServerApi; the test then finds it at the top of the
        // section at tab 1.
        await((ok, fail) -> ServerApi.createPost(token, 2, "竖图", "一张竖图", Arrays.asList(upright.getPath()), ok, fail));
        Activity main = Host.launch();
        row(forum(main, 1), 0).performClick();
        Activity detail = Host.next();
        RecyclerView items = detail.findViewById(R.id.recyclerView);
        Host.waitFor(() -> items.getAdapter().getItemCount() == 1);
        ImageView slot = row(items, 0).findViewById(R.id.post_image_0);
        Bitmap[] shown = new Bitmap[1];
        Host.waitFor(() -> {
            Drawable d = slot.getDrawable();
            // Glide may wrap the image in a TransitionDrawable for its fade, and layer 1 is the
            // image faded in.
            d = d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d;
            // The assignment inside the condition keeps the bitmap for the asserts once it
            // appears.
            return d instanceof GlideBitmapDrawable && (shown[0] = ((GlideBitmapDrawable) d).getBitmap()) != null;
        });
        // 480x640: as tall as it is wide times 4/3
        assertEquals(shown[0].getWidth() + "x" + shown[0].getHeight(), 4f / 3, (float) shown[0].getHeight() / shown[0].getWidth(), 0.02f);
        // The decoded bitmap must be at least half the slot's width, which rules out a much
        // smaller decode.
        assertTrue(shown[0].getWidth() + " of " + slot.getWidth(), shown[0].getWidth() >= slot.getWidth() / 2);
    }

    @Test
    public void writingPostWithTwoImagesAfterLogin() {
        // Only the user id is stored, so the FAB leads first to the login screen and then to the
        // create screen.
        login(false); // an account signed in before, now signed out
        Activity main = Host.launch();
        RecyclerView gear = forum(main, 1);
        main.findViewById(R.id.fab).performClick();
        loginThrough(main);
        Activity create = Host.next();
        assertTrue(create instanceof ActivityCreatePost);
        ((EditText) create.findViewById(R.id.post_title)).setText("雪板打蜡");
        ((EditText) create.findViewById(R.id.post_content)).setText("热蜡还是冷蜡？");

        addImageTile(create, "从相册选择");
        Activity picker = Host.next();
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        // Picks the first and third of the three photos; the done button counts the selections out
        // of nine.
        row(grid, 0).findViewById(R.id.image_select).performClick();
        row(grid, 2).findViewById(R.id.image_select).performClick();
        assertEquals("完成(2/9)", text(picker.getWindow().getDecorView(), R.id.top_aciton));
        picker.findViewById(R.id.top_aciton).performClick();
        // Delivers the picker's result to the create screen, which adds one tile per picture in
        // front of the add tile.
        Host.returnResult(picker, create);
        // two pictures and the add tile
        assertEquals(3, ((ViewGroup) create.findViewById(R.id.post_image_container)).getChildCount());

        // The screen finishes after a successful send, and the section list then holds two posts
        // with the new one first.
        create.findViewById(R.id.top_aciton).performClick();
        Host.waitFor(create::isFinishing);
        Host.waitFor(() -> gear.getAdapter().getItemCount() == 2);
        View post = row(gear, 0);
        assertEquals("雪板打蜡", text(post, R.id.post_title));
        // Two images fill slots 0 and 1, and slot 2 stays gone.
        assertEquals(View.VISIBLE, post.findViewById(R.id.post_image_1).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.post_image_2).getVisibility());

        post.performClick();
        Activity detail = Host.next();
        RecyclerView items = detail.findViewById(R.id.recyclerView);
        Host.waitFor(() -> items.getAdapter().getItemCount() == 1);
        View head = row(items, 0);
        assertEquals("热蜡还是冷蜡？", text(head, R.id.post_content));
        assertEquals(View.VISIBLE, head.findViewById(R.id.post_delete).getVisibility());
        // A tap on the second image opens the gallery at index 1, so its title reads 2/2.
        head.findViewById(R.id.post_image_1).performClick();
        Activity gallery = Host.next();
        assertTrue(gallery instanceof ActivityPhotoGallery);
        assertEquals("2/2", text(gallery.getWindow().getDecorView(), R.id.top_title));
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void createScreensKeepTheirPicturesWhenTurned() {
        // Both create screens are built with the extra each one needs, FORUM_ID for a post and
        // POST_ID for a reply.
        for (ActivityController<? extends Activity> screen : Arrays.asList(
                Robolectric.buildActivity(ActivityCreatePost.class, new Intent().putExtra("FORUM_ID", 1L)),
                Robolectric.buildActivity(ActivityCreatePostReply.class, new Intent().putExtra("POST_ID", 1L)))) {
            Activity create = screen.setup().get();
            addImageTile(create, "从相册选择");
            Activity picker = Host.next();
            RecyclerView grid = picker.findViewById(R.id.recyclerView);
            row(grid, 0).findViewById(R.id.image_select).performClick();
            row(grid, 1).findViewById(R.id.image_select).performClick();
            picker.findViewById(R.id.top_aciton).performClick();
            Host.returnResult(picker, create);
            // turning the device makes the screen anew from its saved state: two pictures and the add tile
            assertEquals(3, ((ViewGroup) screen.recreate().get().findViewById(R.id.post_image_container)).getChildCount());
        }
    }

    /**
     * With the server down the sections never load, so a tap on the FAB must start no activity.
     */
    @Test
    public void postButtonStartsNothingWhileTheSectionsAreMissing() {
        login(true);
        // Stopped before launch, so the forum tab's first request for sections fails.
        server.stop();
        Activity main = Host.launch();
        main.findViewById(R.id.tab_forum).performClick();
        main.findViewById(R.id.fab).performClick();
        assertNull(Host.nextIntent());
    }

    /**
     * Replies to someone else's post with a camera photo, signing in on the way, and checks where
     * the reply and its delete button appear.
     */
    @Test
    public void replyWithCameraPhotoShowsUnderOthersPost() throws Exception {
        login(false); // an account signed in before, now signed out
        Activity main = Host.launch();
        row(forum(main, 1), 0).performClick();
        Activity detail = Host.next();
        RecyclerView items = detail.findViewById(R.id.recyclerView);
        Host.waitFor(() -> items.getAdapter().getItemCount() == 1);
        detail.findViewById(R.id.fab).performClick();
        loginThrough(detail);
        Activity reply = Host.next();
        assertTrue(reply instanceof ActivityCreatePostReply);
        ((EditText) reply.findViewById(R.id.post_content)).setText("推荐冷蜡");

        // The camera writes its photo where the app asked, and answers OK.
        addImageTile(reply, "拍照");
        // The camera intent is only recorded, not run; the test plays the camera by filling
        // EXTRA_OUTPUT and answering RESULT_OK.
        ShadowActivity.IntentForResult camera = shadowOf(reply).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // media.path turns the output Uri into a file path, and avatar1.png is copied there as the
        // photo.
        Files.copy(Paths.get(MEDIA + "avatar1.png"), Paths.get(media.path(output)), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(reply).receiveResult(camera.intent, Activity.RESULT_OK, null);

        reply.findViewById(R.id.top_aciton).performClick();
        Host.waitFor(reply::isFinishing);
        Host.waitFor(() -> items.getAdapter().getItemCount() == 2);
        // The head post belongs to another user, so its delete stays hidden; the new reply is the
        // test user's own and shows delete.
        assertEquals(View.GONE, row(items, 0).findViewById(R.id.post_delete).getVisibility());
        View answer = row(items, 1);
        assertEquals("推荐冷蜡", text(answer, R.id.post_content));
        assertEquals("雪山飞燕", text(answer, R.id.post_user_name));
        // For a reply this field shows its floor number, which is 2 for the first reply.
        assertEquals("2楼", text(answer, R.id.post_user_level));
        assertEquals(View.VISIBLE, answer.findViewById(R.id.post_image_0).getVisibility());
        assertEquals(View.VISIBLE, answer.findViewById(R.id.post_delete).getVisibility());
        answer.findViewById(R.id.post_image_0).performClick();
        // The gallery intent carries the reply's single image in IMAGE_LIST.
        assertEquals(1, Host.nextIntent().getStringArrayListExtra("IMAGE_LIST").size());
    }

    @Test
    public void newPostShowsInASectionVisitedBefore() {
        // Visits section 0, then 1, then 2, so section 0's page is let go and made anew on return;
        // a post sent from there must still appear in the new list.
        login(true);
        Activity main = Host.launch();
        forum(main, 0);
        // a section at a time, two away (its page is let go) and back
        forum(main, 1);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // forum() is called again so the list belongs to the page made anew, not to the one let
        // go.
        RecyclerView general = forum(main, 0);
        main.findViewById(R.id.fab).performClick();
        Activity create = Host.next();
        ((EditText) create.findViewById(R.id.post_title)).setText("粉雪");
        ((EditText) create.findViewById(R.id.post_content)).setText("今天粉雪");
        create.findViewById(R.id.top_aciton).performClick();
        Host.waitFor(create::isFinishing);
        Host.waitFor(() -> general.getAdapter().getItemCount() == 2);
        assertEquals("粉雪", text(row(general, 0), R.id.post_title));
    }

    @Test
    public void deletingOwnReplyThenPost() {
        String token = login(true);
        // The post id is read from record.post.id in the create answer, then the reply is made
        // under it.
        long pid = JSON.parseObject(await((ok, fail) -> ServerApi.createPost(token, 2, "二手板", "出一块板", null, ok, fail)))
                .getJSONObject("record").getJSONObject("post").getLongValue("id");
        await((ok, fail) -> ServerApi.createPostReply(token, pid, "还在吗", null, ok, fail));
        Activity main = Host.launch();
        RecyclerView gear = forum(main, 1);
        // The list shows the reply count, 1 here.
        assertEquals("1", text(row(gear, 0), R.id.post_reply));
        row(gear, 0).performClick();
        Activity detail = Host.next();
        RecyclerView items = detail.findViewById(R.id.recyclerView);
        Host.waitFor(() -> items.getAdapter().getItemCount() == 2);

        // Deletes the reply in row 1 first, then the head post; deleting the post closes the
        // detail screen.
        confirmDelete(row(items, 1));
        Host.waitFor(() -> items.getAdapter().getItemCount() == 1);
        confirmDelete(row(items, 0));
        Host.waitFor(detail::isFinishing);

        // pull-down reloads the forum: only the seed post is left
        ((MaterialRefreshLayout) gear.getParent()).autoRefresh();
        Host.waitFor(() -> gear.getAdapter().getItemCount() == 1);
        assertEquals("新板开箱", text(row(gear, 0), R.id.post_title));
    }

    /**
     * Runs the same checks on the post screen and the reply screen, with the server and the login
     * restored at the end of each turn.
     */
    @Test
    public void createScreensRefuseEmptyAndOverlongContentAndKeepInputOnFailure() throws Exception {
        String token = login(true);
        Preferences user = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        // 2000 copies of one character, the longest content the screens accept; one more character
        // must be refused.
        String limit = new String(new char[2000]).replace('\0', '雪');
        Intent[] screens = {
                new Intent(RuntimeEnvironment.getApplication(), ActivityCreatePost.class).putExtra("FORUM_ID", 1L),
                new Intent(RuntimeEnvironment.getApplication(), ActivityCreatePostReply.class).putExtra("POST_ID", 1L)};
        for (Intent intent : screens) {
            Activity screen = Host.start(intent);
            EditText content = screen.findViewById(R.id.post_content);
            View send = screen.findViewById(R.id.top_aciton);
            send.performClick();
            assertEquals("帖子内容不能为空", ShadowToast.getTextOfLatestToast());
            // 2001 characters are refused with the too-long toast; no dialog opens and the screen
            // stays open.
            content.setText(limit + "!");
            send.performClick();
            assertEquals("帖子内容太长，超过2000个字", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(screen.isFinishing());
            // 2000 chars go (the post's title may be empty); the server refuses a stale token
            user.setSkiUserToken("stale");
            content.setText(limit);
            send.performClick();
            // The server refuses the stale token, and the screen shows the error toast and keeps
            // the typed content.
            Host.waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(screen.isFinishing());
            user.setSkiUserToken(token);
            send.performClick();
            Host.waitFor(screen::isFinishing);
            // Clears the latest dialog, so the next dialog check sees only dialogs opened after
            // this point.
            ShadowDialog.reset();
            // the same again with the server down fails, though the first send's reply was kept
            Activity again = Host.start(intent);
            ((EditText) again.findViewById(R.id.post_content)).setText(limit);
            server.stop();
            again.findViewById(R.id.top_aciton).performClick();
            // Waits for a dialog that has been shown and then dismissed once the send fails.
            Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("出错了", ShadowToast.getTextOfLatestToast());
            assertFalse(again.isFinishing());
            // Restarts the server on the same port and signs in again, so the next loop turn has a
            // token the server accepts.
            server = StandInServer.start(server.port(), dataDir());
            token = login(true);
            ShadowDialog.reset();
        }
    }

    @Test
    public void endOfListLoadsPostsPastTheFirstTwenty() {
        String token = login(true);
        // 21 new posts plus the seed post make 22; the first page holds 20, from 帖21 down to 帖2.
        for (int i = 1; i <= 21; i++) {
            String title = "帖" + i;
            await((ok, fail) -> ServerApi.createPost(token, 1, title, "内容", null, ok, fail));
        }
        Activity main = Host.launch();
        RecyclerView general = forum(main, 0);
        assertEquals(20, general.getAdapter().getItemCount());
        assertEquals("帖21", text(row(general, 0), R.id.post_title));
        // One large scroll reaches the end of the list, which loads the next page with 帖1 and the
        // seed post.
        general.scrollBy(0, 100000);
        Host.waitFor(() -> general.getAdapter().getItemCount() == 22);
        assertEquals("帖1", text(row(general, 20), R.id.post_title));
        assertEquals("欢迎来到社区", text(row(general, 21), R.id.post_title));
    }
}
