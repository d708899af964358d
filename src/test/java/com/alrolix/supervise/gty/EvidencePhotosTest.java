/*
 * Drives the evidence form and its picture album through intents hosted in FragmentHostActivity,
 * with a fake MediaStore holding three real JPEG files, one in DCIM and two in Pictures. The
 * form's last tile opens the album for a result. The album's grid shows a camera tile at position
 * 0 and then the pictures newest first, and its result carries the chosen paths comma-separated in
 * IMAGE_PATH. Robolectric does not pass results between these activities, so the tests hand them
 * back with returnToForm. The tests cover copying picks into the cache, repeated picks, the
 * camera, the selection limit across folders with the preview, and removal by long press.
 */
package com.alrolix.supervise.gty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.supervise.gty.bean.Evidence;
import com.alrolix.supervise.gty.bean.ImageItem;
import com.alrolix.supervise.gty.view.PhotoView;
import com.alrolix.supervise.gty.view.ViewPagerFixed;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class EvidencePhotosTest extends AppTestBase {

    /**
     * Every screen is opened by an intent whose action is this prefix plus a screen name.
     */
    private static final String ACTION = "com.alrolix.supervise.guangdong.lite.ydzf.";

    /** The pictures' paths, newest first. */
    private final List<String> pictures = new ArrayList<>();

    @Before
    public void placePicturesInMediaStore() throws Exception {
        // Registers the fake provider under the MediaStore authority so the test's and the app's
        // resolver calls reach it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Each row is a relative path, a bucket id and a display name.
        String[][] rows = {{"DCIM/", "1", "a.jpg"}, {"Pictures/", "2", "b.jpg"}, {"Pictures/", "2", "c.jpg"}};
        // DATE_ADDED starts here and rises by one per row, so c.jpg is the newest and a.jpg the
        // oldest.
        long added = 1700000000;
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, row[0]);
            values.put(MediaStore.Images.Media.BUCKET_ID, row[1]);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, row[2]);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            values.clear();
            values.put(MediaStore.Images.Media.DATE_ADDED, added++);
            resolver.update(uri, values, null, null);
            // The provider assigns each file's path; a real JPEG is then written there.
            try (Cursor c = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                // Inserting at 0 leaves the list as c, b, a.
                pictures.add(0, writeJpeg(new File(c.getString(0))));
            }
        }
    }

    private static String writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static void idle(int millis) {
        // Advances the main looper clock, running every post due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Activity host(Intent intent) {
        // A copy, since the controller sets the component on the intent (the request is matched by it).
        Activity activity = Robolectric.buildActivity(FragmentHostActivity.class, new Intent(intent)).setup().get();
        // Gives the hosted screen 400ms of posted work after setup.
        idle(400);
        return activity;
    }

    private static Activity openForm() throws Exception {
        logInSeedUser();
        return host(new Intent(ACTION + "SUPERVISE"));
    }

    private static ViewGroup tiles(Activity form) {
        return (ViewGroup) form.findViewById(R.id.evidences_container);
    }

    /** Taps the form's "+" tile and opens the album it asks for. */
    private static Activity openAlbumFromForm(Activity form) {
        ViewGroup tiles = tiles(form);
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        // Peeks, so the request stays queued; returnToForm takes it later to hand back the album's
        // result.
        Intent intent = shadowOf(form).peekNextStartedActivityForResult().intent;
        assertEquals(ACTION + "IMAGE_BROWSER", intent.getAction());
        return host(intent);
    }

    private static void tapGrid(Activity album, int position) {
        GridView grid = (GridView) album.findViewById(R.id.image_grid);
        // The child index is the position minus the first visible position; the position doubles
        // as the id.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
    }

    /** A finger drag leftwards across three quarters of the pager. */
    private static void swipeLeft(View view) {
        float w = view.getWidth();
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Eleven events 20ms apart move x from 0.8 to 0.1 of the width.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, w * (0.8f - i * 0.07f), y, 0));
        }
    }

    private static String label(Activity album, int id) {
        return ((TextView) album.findViewById(id)).getText().toString();
    }

    /** Hands the album's result back to the form, as the system does when the album finishes. */
    private static void returnToForm(Activity form, Activity album) {
        assertTrue(album.isFinishing());
        IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        // Delivers the album's result code and data against the form's original request intent.
        shadowOf(form).receiveResult(request.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        idle(100);
    }

    private Activity formWithTwoPickedTiles() throws Exception {
        Activity form = openForm();
        Activity album = openAlbumFromForm(form);
        GridView grid = (GridView) album.findViewById(R.id.image_grid);
        // The camera tile, then the pictures, newest first.
        assertEquals(4, grid.getCount());
        assertEquals(pictures.get(0), ((ImageItem) grid.getItemAtPosition(1)).imagePath);
        tapGrid(album, 1);
        // Grid position p shows pictures[p - 1], so these are the newest and the oldest picture,
        // joined in that order.
        tapGrid(album, 3);
        assertEquals("选择(2)", label(album, R.id.complete));
        album.findViewById(R.id.complete).performClick();
        Intent result = shadowOf(album).getResultIntent();
        assertEquals(pictures.get(0) + "," + pictures.get(2), result.getStringExtra("IMAGE_PATH"));
        assertEquals(2, result.getParcelableArrayListExtra("IMAGE_ITEMS").size());
        returnToForm(form, album);
        return form;
    }

    private static String evidencePath(View tile) {
        return ((Evidence) tile.getTag()).getLocalPath();
    }

    @Test
    public void twoPickedPicturesBecomeTwoCompressedTiles() throws Exception {
        Activity form = formWithTwoPickedTiles();
        ViewGroup tiles = tiles(form);
        // Two picture tiles and the + tile.
        assertEquals(3, tiles.getChildCount());
        File first = new File(evidencePath(tiles.getChildAt(0)));
        // The copy keeps the picture's file name in the external cache dir and is not empty.
        assertEquals(new File(form.getExternalCacheDir(), new File(pictures.get(0)).getName()), first);
        assertTrue(first.length() > 0);
        // The thumbnail loads in the background, so the looper is run until the drawable appears.
        waitUntil("thumbnail", () -> ((ImageView) tiles.getChildAt(1)).getDrawable() != null);
    }

    @Test
    public void pickingAnAddedPictureAgainAddsNoTile() throws Exception {
        Activity form = formWithTwoPickedTiles();
        Activity album = openAlbumFromForm(form);
        tapGrid(album, 1);
        // Position 1 is the picture already on the form and position 2 is new, so only one tile is
        // added and 3 tiles become 4.
        tapGrid(album, 2);
        album.findViewById(R.id.complete).performClick();
        returnToForm(form, album);
        assertEquals(4, tiles(form).getChildCount());
    }

    @Test
    public void cameraPhotoPathReturnsToFormAsTile() throws Exception {
        Activity form = openForm();
        Activity album = openAlbumFromForm(form);
        // A cancelled camera keeps the album open.
        tapGrid(album, 0);
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(album.isFinishing());

        tapGrid(album, 0);
        IntentForResult camera = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output is shared through the app's FileProvider; the camera writes the photo there.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String photo = writeJpeg(new File(SystemConfig.getInstance().getFileRootPath() + "evidence/", output.getLastPathSegment()));
        // RESULT_OK with no data; the album returns the path it gave the camera.
        shadowOf(album).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(photo, shadowOf(album).getResultIntent().getStringExtra("IMAGE_PATH"));
        returnToForm(form, album);
        // One photo tile and the + tile.
        assertEquals(2, tiles(form).getChildCount());
    }

    @Test
    public void limitHoldsAcrossFoldersAndPreviewSwipesThroughTwo() throws Exception {
        // RESULT_NUM caps the selection at 2.
        Activity album = host(new Intent(ACTION + "IMAGE_BROWSER").putExtra("RESULT_NUM", 2));
        assertFalse(album.findViewById(R.id.complete).isEnabled());
        tapGrid(album, 1);
        tapGrid(album, 2);
        // The third pick is refused with a toast, and the count stays at 2.
        tapGrid(album, 3);
        assertEquals("已经达到最大数量", ShadowToast.getTextOfLatestToast());
        assertEquals("选择(2)", label(album, R.id.complete));

        // Back shows the folders; a folder shows its pictures with the ticks kept.
        album.onBackPressed();
        ListView folders = (ListView) album.findViewById(R.id.album_folder_list);
        assertTrue(folders.isShown());
        idle(100);
        assertEquals("DCIM(1)", ((TextView) folders.getChildAt(0).findViewById(R.id.folder_name)).getText().toString());
        // The second folder row: its grid has the camera tile and two pictures, and the newest
        // keeps the tick set in the earlier grid.
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        GridView grid = (GridView) album.findViewById(R.id.image_grid);
        assertEquals(3, grid.getCount());
        assertTrue(((ImageItem) grid.getItemAtPosition(1)).isSelected());

        album.findViewById(R.id.preview_image).performClick();
        Intent preview = shadowOf(album).getNextStartedActivityForResult().intent;
        Activity show = host(preview);
        ViewPagerFixed pager = (ViewPagerFixed) show.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, show.findViewById(R.id.btu_delete).getVisibility());
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        // Every page the pager holds has its picture loaded.
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertNotNull(((PhotoView) pager.getChildAt(i)).getDrawable());
        }
    }

    @Test
    public void longPressRemovesTileAndTapPreviewsTheRightOne() throws Exception {
        Activity form = formWithTwoPickedTiles();
        ViewGroup tiles = tiles(form);
        // Read before the removal, since the second tile then becomes the first.
        String second = evidencePath(tiles.getChildAt(1));
        tiles.getChildAt(0).performLongClick();
        assertEquals("您是否要移除该证据？", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.alert_dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.bright_dialog_positive).performClick();
        // One picture tile and the + tile remain.
        assertEquals(2, tiles.getChildCount());

        tiles.getChildAt(0).performClick();
        Intent preview = shadowOf(form).getNextStartedActivity();
        assertEquals(ACTION + "IMAGE_SHOW", preview.getAction());
        // The preview carries exactly the remaining tile's path.
        assertEquals(second, preview.getStringExtra("image_paths"));
    }
}
