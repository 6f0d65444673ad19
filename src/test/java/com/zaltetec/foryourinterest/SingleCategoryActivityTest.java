/*
 * Runs FeedTestBase with the extra "category" set to "space", so only "a" and "b" appear and the
 * download is named after the title, "Moon.jpg". It also adds a test for a title that contains
 * "../".
 */
package com.zaltetec.foryourinterest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Shows category "space" only: the jobs of the home screen, and the download's file name rule.
 */
public class SingleCategoryActivityTest extends FeedTestBase {

    public SingleCategoryActivityTest() {
        super(2, "Moon\\.jpg");
    }

    @Override
    protected Activity start() {
        // query() in SingleCategoryActivity reads this extra to filter the documents.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleCategoryActivity.class).putExtra("category", "space");
        return Robolectric.buildActivity(SingleCategoryActivity.class, intent).setup().get();
    }

    @Test
    public void downloadRefusesTitleThatLeavesFyi() throws Exception {
        // The new title takes effect only after start() rebuilds the screen.
        put("b", "../escape", "space", 1500, 3, 0);
        activity = start();
        view(1, R.id.download).performClick();
        await(() -> view(1, R.id.download).getVisibility() == View.VISIBLE);
        // escape.jpg would land in Pictures, the folder above FYI. The download count must also
        // stay 0, both on screen and in the stored document.
        assertFalse(new File(fyi().getParentFile(), "escape.jpg").exists());
        assertEquals("0", text(1, R.id.downloadsCount));
        assertEquals(0, stored("b", "download"));
        assertEquals(View.GONE, view(1, R.id.downloadPb).getVisibility());
    }
}
