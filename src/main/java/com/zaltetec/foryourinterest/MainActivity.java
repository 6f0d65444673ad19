/*
 * Loads the documents of the Firestore collection "all images" once, in onCreate, and turns each
 * one into an Image carrying its counts and whether the local DatabaseHelper holds its id. The
 * finished list then goes to a RecyclerView adapter. query and adapter are hooks that a subclass
 * overrides to narrow the documents and to choose the row adapter. db is created before the fetch
 * starts, so the liked lookups and the adapter use the same helper.
 */
package com.zaltetec.foryourinterest;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.zaltetec.foryourinterest.adapters.AdapterHome;
import com.zaltetec.foryourinterest.model.Image;
import com.zaltetec.foryourinterest.sqlite.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: every image of the "all images" collection, newest state from Firestore, liked
 * ones marked from the local database.
 */
public class MainActivity extends Activity {
    /**
     * Protected so that a subclass's adapter() can pass the same helper to its own adapter.
     */
    protected DatabaseHelper db;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        db = new DatabaseHelper(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The get() is asynchronous, so the adapter is set only inside the success listener, after
        // every document has been read.
        query(FirebaseFirestore.getInstance().collection("all images")).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot snapshot) {
                        List<Image> list = new ArrayList<>();
                        for (DocumentSnapshot doc : snapshot.getDocuments()) {
                            // getLong(...).intValue() unboxes, so a document without a numeric
                            // likes, share or download field throws NullPointerException here.
                            // Each document also costs one SQLite lookup for the liked flag.
                            list.add(new Image(doc.getId(), doc.getString("title"), doc.getString("desc"), doc.getString("url"),
                                    doc.getLong("likes").intValue(), doc.getLong("share").intValue(),
                                    doc.getLong("download").intValue(), db.hasData(doc.getId())));
                        }
                        recyclerView.setAdapter(adapter(list));
                    }
                });
    }

    /**
     * The default hook returns the whole collection, unfiltered.
     */
    protected Query query(CollectionReference images) {
        return images;
    }

    /**
     * Called once per fetch, with the fully built list.
     */
    protected RecyclerView.Adapter<?> adapter(List<Image> list) {
        return new AdapterHome(list, this, db);
    }
}
