package com.zaltetec.foryourinterest;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its host, against the Firestore stand-in holding the
 * documents of FeedTestBase, and prints each row as the screen shows it. Not part of the suite:
 * see the README.
 */
public class Start extends FeedTestBase {

    public Start() {
        super(0, "");
    }

    @Override
    protected Activity start() {
        String category = System.getProperty("category");
        if (category == null) return Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleCategoryActivity.class).putExtra("category", category);
        return Robolectric.buildActivity(SingleCategoryActivity.class, intent).setup().get();
    }

    @Test
    public void showRows() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        System.out.println(activity.getClass().getSimpleName() + ", " + list.getAdapter().getItemCount() + " rows:");
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            list.scrollToPosition(row);
            System.out.println(text(row, R.id.heading) + " | " + text(row, R.id.desc) + " | likes " + text(row, R.id.likesCount)
                    + (view(row, R.id.red_like).isShown() ? " (liked)" : "") + " | shares " + text(row, R.id.shareCounts)
                    + " | downloads " + text(row, R.id.downloadsCount));
        }
    }
}
