/*
 * Runs FeedTestBase on the home screen: three rows, and a download saved under a digits-only name.
 */
package com.zaltetec.foryourinterest;

import android.app.Activity;

import org.robolectric.Robolectric;

public class MainActivityTest extends FeedTestBase {

    public MainActivityTest() {
        super(3, "\\d+\\.jpg");
    }

    @Override
    protected Activity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
