package com.zaltetec.foryourinterest;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.Query;
import com.zaltetec.foryourinterest.adapters.AdapterSingleCategoryImages;
import com.zaltetec.foryourinterest.model.Image;

import java.util.List;

/**
 * The images of the one category named in the Intent's extra "category", read and shown as on
 * the home screen.
 */
public class SingleCategoryActivity extends MainActivity {

    @Override
    protected Query query(CollectionReference images) {
        return images.whereEqualTo("category", getIntent().getStringExtra("category"));
    }

    @Override
    protected RecyclerView.Adapter<?> adapter(List<Image> list) {
        return new AdapterSingleCategoryImages(list, this, db);
    }
}
