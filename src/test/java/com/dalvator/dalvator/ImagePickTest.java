/*
 * Tests the image-picking flows in a Robolectric app run with native graphics. Five solid-colour
 * images are written to files and registered with the MediaStoreHost before each test, and the
 * tests refer to them by their position in the picker grid. The tests cover the picker grid and
 * its full-screen gallery, which share one selection and a pick limit, the camera path from the
 * post screen, and the avatar path, which sends the single pick to the crop screen. Host moves
 * between started activities and hands each result back to the caller.
 */
package com.dalvator.dalvator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvator.dalvator.ui.phone.forum.ActivityCreatePost;
import com.dalvator.dalvator.ui.phone.image.ActivityGalleryImagePicker;
import com.dalvator.dalvator.ui.phone.image.ActivityImageCrop;
import com.dalvator.dalvator.ui.phone.image.ActivityImagePicker;
import com.dalvator.dalvator.ui.phone.profile.ActivityProfileEditing;
import com.dalvator.host.Host;
import com.dalvator.host.MediaStoreHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickTest extends AppTest {

    /**
     * Installed again before each test; the camera test also uses it to turn the camera's output
     * Uri back into a file path.
     */
    private MediaStoreHost media;
    /** In grid order, newest first. */
    private final List<String> paths = new ArrayList<>();

    @Before
    public void putImages() throws IOException {
        // Makes img0.jpg, img1.png, img2.jpg, img3.png and img4.jpg, so both encoders are used.
        // Widths run 40 to 80 and the red channel runs 0 to 200, so the five files all differ.
        media = MediaStoreHost.install();
        for (int i = 0; i < 5; i++) {
            String path = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "img" + i + (i % 2 == 0 ? ".jpg" : ".png")),
                    40 + 10 * i, 30, Color.rgb(50 * i, 0, 0));
            media.add(path);
            // Each file is inserted at the front, so paths.get(0) is img4, the last one added.
            // This matches grid position 0 in the newest-first grid the tests index into.
            paths.add(0, path);
        }
    }

    /**
     * Writes a solid bitmap as PNG only when the name ends in ".png" and as JPEG otherwise, and
     * returns the path. The quality of 90 only matters for JPEG.
     */
    private static String write(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * Takes the picker that Host started and waits until all five cells are laid out. Without this
     * wait, the getChildAt calls in cell() could return null.
     */
    private static ActivityImagePicker nextPicker() {
        ActivityImagePicker picker = Host.next();
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        Host.waitFor(() -> grid.getChildCount() == 5);
        return picker;
    }

    /**
     * Position is the index among laid-out children. It equals the grid position only while all
     * five cells are on screen, which nextPicker waits for.
     */
    private static View cell(Activity picker, int position, int view) {
        return ((RecyclerView) picker.findViewById(R.id.recyclerView)).getChildAt(position).findViewById(view);
    }

    private static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    @Test
    public void picksUpToTheLimitInTheGridAndFullScreen() {
        // Starts the picker from a bare host activity with a limit of 3 picks, which the counter
        // shows as "/3".
        ActivityImagePicker.start(Robolectric.buildActivity(Activity.class).setup().get(), 7, 3);
        ActivityImagePicker picker = nextPicker();
        cell(picker, 1, R.id.image_select).performClick();
        cell(picker, 2, R.id.image_select).performClick();
        assertEquals("完成(2/3)", text(picker, R.id.top_aciton));
        assertEquals("2", text(picker, R.id.single_number));
        assertEquals(View.VISIBLE, cell(picker, 1, R.id.image_select_frame).getVisibility());

        // Tapping the picture rather than its select box opens the full-screen gallery at that
        // image, so the title reads 1/5.
        cell(picker, 0, R.id.image).performClick();
        ActivityGalleryImagePicker gallery = Host.next();
        assertEquals("1/5", text(gallery, R.id.top_title));
        CheckBox box = gallery.findViewById(R.id.is_selected);
        box.performClick();
        assertEquals("完成(3/3)", text(gallery, R.id.top_aciton));
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(3);
        box.performClick();
        assertEquals("最多选择3图片", ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        assertEquals("完成(3/3)", text(gallery, R.id.top_aciton));
        gallery.findViewById(R.id.top_aciton).performClick();
        Host.returnResult(gallery, picker);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result keeps the order of picking (grid 1, 2, then 0), not grid order.
        assertEquals(Arrays.asList(paths.get(1), paths.get(2), paths.get(0)),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(ActivityImagePicker.IMAGE_PICK_REQUEST_RESULT));
    }

    @Test
    public void previewShowsOnlyThePicksAndBackKeepsItsChanges() {
        ActivityImagePicker.start(Robolectric.buildActivity(Activity.class).setup().get(), 7, 3);
        ActivityImagePicker picker = nextPicker();
        picker.findViewById(R.id.preview).performClick();
        // With nothing picked, the preview starts no screen.
        assertNull(Host.nextIntent());

        cell(picker, 3, R.id.image_select).performClick();
        cell(picker, 4, R.id.image_select).performClick();
        picker.findViewById(R.id.preview).performClick();
        ActivityGalleryImagePicker gallery = Host.next();
        // The preview pages through only the two picks, starting with grid cell 3.
        assertEquals("1/2", text(gallery, R.id.top_title));
        CheckBox box = gallery.findViewById(R.id.is_selected);
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals("完成(1/3)", text(gallery, R.id.top_aciton));
        // Leaves with back rather than done, to show that the uncheck made in the gallery still
        // reaches the grid.
        gallery.onBackPressed();
        Host.returnResult(gallery, picker);

        assertEquals("完成(1/3)", text(picker, R.id.top_aciton));
        assertEquals("1", text(picker, R.id.single_number));
        // A hidden frame on cell 3 shows it was the pick removed in the preview. The test waits
        // because the grid redraws after the result comes back.
        Host.waitFor(() -> cell(picker, 3, R.id.image_select_frame).getVisibility() == View.GONE);
        // Clicking cell 4 unpicks the last image. Done then returns an empty list rather than no
        // result.
        cell(picker, 4, R.id.image_select).performClick();
        picker.findViewById(R.id.top_aciton).performClick();
        assertEquals(Arrays.asList(), shadowOf(picker).getResultIntent()
                .getStringArrayListExtra(ActivityImagePicker.IMAGE_PICK_REQUEST_RESULT));
    }

    @Test
    public void cameraPhotoComesBackAsAPickedImage() throws IOException {
        Activity post = Host.start(new Intent(RuntimeEnvironment.getApplication(), ActivityCreatePost.class));
        ViewGroup tiles = post.findViewById(R.id.post_image_container);
        tiles.getChildAt(0).findViewById(R.id.image).performClick();
        // The dialog's custom view wraps one container whose children are the menu items.
        ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("拍照", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();

        // The camera writes its photo where the intent's output points.
        ShadowActivity.IntentForResult camera = shadowOf(post).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(media.path(output)), 64, 48, Color.BLUE);
        // The result carries no data Intent, so the post screen has to find the photo at the
        // output Uri it handed to the camera.
        shadowOf(post).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals(2, tiles.getChildCount());
        View tile = tiles.getChildAt(0).findViewById(R.id.image);
        // Draws the tile into a bitmap and samples its centre. The check is polled until it shows
        // the solid-blue photo written above.
        Host.waitFor(() -> {
            Bitmap shown = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
            tile.draw(new Canvas(shown));
            int colour = shown.getPixel(tile.getWidth() / 2, tile.getHeight() / 2);
            return Color.blue(colour) > 200 && Color.red(colour) < 50;
        });
    }

    @Test
    public void cropsThePickedAvatarToASquareJpeg() {
        Activity editing = Host.start(new Intent(RuntimeEnvironment.getApplication(), ActivityProfileEditing.class));
        editing.findViewById(R.id.profile_avatar).performClick();
        ActivityImagePicker picker = nextPicker();
        cell(picker, 0, R.id.image_select).performClick();
        cell(picker, 1, R.id.image_select).performClick();
        // The avatar picker allows only one image, so the second pick is refused with this toast.
        assertEquals("最多选择1图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.top_aciton).performClick();
        Host.returnResult(picker, editing);

        ActivityImageCrop crop = Host.next();
        // The crop view gets its picture after it opens, so OK is pressed only once a drawable is
        // set.
        Host.waitFor(() -> ((ImageView) crop.findViewById(R.id.crop_view)).getDrawable() != null);
        crop.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // A bounds-only decode reads the format and size of the saved crop without loading its
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra(ActivityImageCrop.IMAGE_CROP_REQUEST_RESULT), size);
        assertEquals("image/jpeg", size.outMimeType);
        assertTrue(size.outWidth > 0);
        // The crop is saved as a square: equal width and height.
        assertEquals(size.outWidth, size.outHeight);
    }
}
