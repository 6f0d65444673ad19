/*
 * Shared Robolectric tests that each subclass runs against its own screen. Before every test, the
 * setup writes three documents through FirebaseFirestore, marks "b" as liked in DatabaseHelper,
 * grants storage permission and only then calls start(). A subclass gives rows, its expected row
 * count, and savedName, the pattern a downloaded file name must match. stored reads counts back
 * from Firestore, view and text reach a row's widgets after the main looper idles, and await polls
 * until background work settles.
 */
package com.zaltetec.foryourinterest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zaltetec.foryourinterest.sqlite.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The jobs both screens share, run against the Firestore stand-in: documents "a" and "b" of
 * category "space" and "c" of "animals"; "b" is liked on this device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTestBase {
    /**
     * The expected adapter item count: 3 on the home screen and 2 for category "space".
     */
    private final int rows;
    /**
     * A regular expression that the single saved file's name must match.
     */
    private final String savedName;
    protected Activity activity;
    /**
     * The file URI of the PNG written in putDocuments. Every put uses it, so a test can change it
     * and put again.
     */
    private String url;

    protected FeedTestBase(int rows, String savedName) {
        this.rows = rows;
        this.savedName = savedName;
    }

    /**
     * Must return a set-up activity. Tests that rewrite documents call it again, because the
     * screen reads Firestore only while it is being created.
     */
    protected abstract Activity start();

    /**
     * Documents and the liked id must exist before start(), since onCreate reads both only once.
     */
    @Before
    public void putDocuments() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has its own external folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private field, so reflection must open it before it can be read.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A blank 40 by 30 PNG in the cache folder serves as the picture of every document.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fact.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        url = Uri.fromFile(picture).toString();
        // These counts exercise the short form: 999 shows as "999", 1500 as "1.5k" and 2300000 as
        // "2.3M". After one share, 999 becomes "1.0k".
        put("a", "Octopus", "space", 41, 999, 2300000);
        put("b", "Moon", "space", 1500, 3, 0);
        put("c", "Lion", "animals", 7, 0, 12);
        // Only "b" is liked, so row 0 shows the grey like and row 1 the red one.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).addData("b");
        // Granted here so that downloads can proceed; downloadWaitsForStoragePermission denies it
        // again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = start();
    }

    /**
     * set replaces the whole document, so a second put with the same id overwrites every field.
     * The counts are stored as int and read back as long through getLong.
     */
    protected void put(String id, String title, String category, int likes, int share, int download) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("title", title);
        doc.put("desc", title + " fact");
        doc.put("category", category);
        doc.put("url", url);
        doc.put("likes", likes);
        doc.put("share", share);
        doc.put("download", download);
        FirebaseFirestore.getInstance().collection("all images").document(id).set(doc);
    }

    /**
     * Reads the current stored value rather than what the screen shows. A missing id raises
     * AssertionError, and a missing field fails when the Long is unboxed.
     */
    protected static long stored(String id, String field) {
        CollectionReference images = FirebaseFirestore.getInstance().collection("all images");
        for (DocumentSnapshot doc : images.get().getResult().getDocuments()) {
            if (doc.getId().equals(id)) return doc.getLong(field);
        }
        throw new AssertionError("no document " + id);
    }

    protected View view(int row, int id) {
        // Idling first runs pending main-thread work, such as the adapter being set or a click's
        // effects. A row that is not laid out has no view holder, and the lookup fails.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    protected String text(int row, int id) {
        return ((TextView) view(row, id)).getText().toString();
    }

    /**
     * Re-checks the condition every 10 ms and idles the main looper between checks so that posted
     * callbacks run. It fails with "timed out" after 10 seconds.
     */
    protected static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The public Pictures/FYI folder where downloads are expected.
     */
    protected static File fyi() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FYI");
    }

    /**
     * Row 0 is "a" and row 1 is "b", in the order they were put.
     */
    @Test
    public void feedShowsTitlesShortCountsAndLikedState() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals("Octopus", text(0, R.id.heading));
        assertEquals("Octopus fact", text(0, R.id.desc));
        assertEquals("41", text(0, R.id.likesCount));
        assertEquals("999", text(0, R.id.shareCounts));
        assertEquals("2.3M", text(0, R.id.downloadsCount));
        assertEquals("1.5k", text(1, R.id.likesCount));
        assertEquals(View.VISIBLE, view(0, R.id.grey_like).getVisibility());
        assertNotEquals(View.VISIBLE, view(0, R.id.red_like).getVisibility());
        assertEquals(View.VISIBLE, view(1, R.id.red_like).getVisibility());
        assertNotEquals(View.VISIBLE, view(1, R.id.grey_like).getVisibility());
    }

    /**
     * A like must add one on screen, in Firestore and in the local table, and the unlike must undo
     * all three.
     */
    @Test
    public void likeThenUnlike() {
        DatabaseHelper db = new DatabaseHelper(activity);
        view(0, R.id.grey_like).performClick();
        assertEquals(View.VISIBLE, view(0, R.id.red_like).getVisibility());
        assertEquals("42", text(0, R.id.likesCount));
        assertEquals(42, stored("a", "likes"));
        assertTrue(db.hasData("a"));

        view(0, R.id.red_like).performClick();
        assertEquals(View.VISIBLE, view(0, R.id.grey_like).getVisibility());
        assertNotEquals(View.VISIBLE, view(0, R.id.red_like).getVisibility());
        assertEquals("41", text(0, R.id.likesCount));
        assertEquals(41, stored("a", "likes"));
        assertFalse(db.hasData("a"));
    }

    /**
     * Waits for the chooser, then checks that its SEND intent carries a content URI under the
     * app's provider authority. It reads the first two bytes of the shared file in the app's
     * external Pictures folder. The share count must go from 999 to 1000, shown as "1.0k", with
     * the button back and the progress bar gone.
     */
    @Test
    public void shareSendsWatermarkedJpegThroughProvider() throws Exception {
        view(0, R.id.share).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().startsWith("content://com.zaltetec.foryourinterest.provider/"));
        File shared = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), stream.getLastPathSegment());
        try (InputStream in = new FileInputStream(shared)) {
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{(byte) in.read(), (byte) in.read()});
        }
        assertEquals("1.0k", text(0, R.id.shareCounts));
        assertEquals(1000, stored("a", "share"));
        assertEquals(View.VISIBLE, view(0, R.id.share).getVisibility());
        assertEquals(View.GONE, view(0, R.id.sharePb).getVisibility());
    }

    /**
     * Downloads row 1 ("b") and waits for its button to return. FYI must then hold exactly one
     * file whose name matches savedName, and the download count must go from 0 to 1.
     */
    @Test
    public void downloadSavesJpegIntoPicturesFyi() throws Exception {
        view(1, R.id.download).performClick();
        await(() -> view(1, R.id.download).getVisibility() == View.VISIBLE);
        File[] saved = fyi().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches(savedName));
        assertEquals("Image downloaded successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(1, R.id.downloadsCount));
        assertEquals(1, stored("b", "download"));
        assertEquals(View.GONE, view(1, R.id.downloadPb).getVisibility());
    }

    /**
     * With the permission denied, the tap must request it and leave no file, a stored count of 0
     * and a hidden progress bar.
     */
    @Test
    public void downloadWaitsForStoragePermission() throws Exception {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(1, R.id.download).performClick();
        await(() -> view(1, R.id.download).getVisibility() == View.VISIBLE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(fyi().exists() && fyi().list().length > 0);
        assertEquals(0, stored("b", "download"));
        assertEquals(View.GONE, view(1, R.id.downloadPb).getVisibility());
    }

    /**
     * The screen still holds 41/999/2300000 while the stored values become 50/1010/2300005. The
     * expected 51, 50, 1011 and 2300006 hold only if each tap adds one to the stored value instead
     * of writing the screen's count.
     */
    @Test
    public void countsAddToWhatOthersStored() throws Exception {
        put("a", "Octopus", "space", 50, 1010, 2300005);
        view(0, R.id.grey_like).performClick();
        assertEquals(51, stored("a", "likes"));
        view(0, R.id.red_like).performClick();
        assertEquals(50, stored("a", "likes"));
        view(0, R.id.share).performClick();
        await(() -> stored("a", "share") == 1011);
        view(0, R.id.download).performClick();
        await(() -> stored("a", "download") == 2300006);
    }

    @Test
    public void shareAndDownloadCountTheTappedImageWhenItsRowGoes() throws Exception {
        // The views are taken before the row disappears, so the clicks belong to "a".
        View share = view(0, R.id.share), download = view(0, R.id.download);
        share.performClick();
        download.performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // imageList is a private field of the adapter, so reflection is used to remove the first
        // item behind the adapter's back.
        Field images = list.getAdapter().getClass().getDeclaredField("imageList");
        images.setAccessible(true);
        ((List<?>) images.get(list.getAdapter())).remove(0);
        list.getAdapter().notifyItemRemoved(0);
        // The counts must still land on "a", with share at 1000 and download at 2300001, while "b"
        // keeps 3 and 0.
        await(() -> stored("a", "download") == 2300001);
        assertEquals(1000, stored("a", "share"));
        assertEquals(3, stored("b", "share"));
        assertEquals(0, stored("b", "download"));
    }

    @Test
    public void shareAndDownloadComeBackWhenTheImageFailsToLoad() throws Exception {
        // Appending to the URL points "a" at a file that does not exist. The screen is restarted
        // so it reads the new url.
        url += ".missing";
        put("a", "Octopus", "space", 41, 999, 2300000);
        activity = start();
        view(0, R.id.share).performClick();
        view(0, R.id.download).performClick();
        await(() -> view(0, R.id.share).getVisibility() == View.VISIBLE && view(0, R.id.download).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(0, R.id.sharePb).getVisibility());
        assertEquals(View.GONE, view(0, R.id.downloadPb).getVisibility());
        // Neither tap may start an activity or change the stored share count of 999.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(999, stored("a", "share"));
    }
}
