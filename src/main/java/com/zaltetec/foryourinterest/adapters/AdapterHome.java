/*
 * Binds a list of Image records into feed cards and handles the like, share and download actions
 * on each card. onBindViewHolder fills the titles, the counters (formatted by
 * BindingUtils.convertToSuffix) and the pictures (through Glide), and shows one of two overlapping
 * like icons. Taps go to ViewHolderRecent.onClick, which finds the Image at the holder's current
 * adapter position. A like or unlike changes the Image, the local DatabaseHelper store and the
 * "likes" field in the Firestore "all images" collection. Share and download first fetch the full
 * bitmap with Glide and add an "FYI" watermark, then write a JPEG and add one to the matching
 * Firestore field.
 */
package com.zaltetec.foryourinterest.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zaltetec.foryourinterest.R;
import com.zaltetec.foryourinterest.model.Image;
import com.zaltetec.foryourinterest.sqlite.DatabaseHelper;
import com.zaltetec.foryourinterest.utils.BindingUtils;
import com.zaltetec.foryourinterest.utils.Utils;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The Image objects in imageList are shared state: the actions change their counts and liked
 * flags, so a later bind of the same position shows the new values.
 */
public class AdapterHome extends RecyclerView.Adapter<AdapterHome.ViewHolderRecent> {
    private List<Image> imageList;
    /**
     * Used for Glide, intents, toasts and files; the download path casts it to Activity when the
     * storage permission is missing, so it must be an Activity there.
     */
    private Context context;
    /**
     * Holds the document ids of liked images: an id is added on like and removed on unlike.
     */
    private DatabaseHelper db;


    public AdapterHome(List<Image> list, Context context, DatabaseHelper db) {
        imageList = list;
        this.context = context;
        this.db = db;
    }

    @NonNull
    @Override
    public ViewHolderRecent onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_main, viewGroup, false);
        // Replaces the inflated params so each card fills the list width and takes its height from
        // its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolderRecent(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderRecent viewHolderRecent, int i) {

        viewHolderRecent.titleText.setText(imageList.get(i).getTitle());
        viewHolderRecent.descText.setText(imageList.get(i).getDesc());

        // Uses the same formatter as the action handlers, so a bound count and a count updated by
        // a tap look the same.
        viewHolderRecent.likeCounter.setText(BindingUtils.convertToSuffix(imageList.get(i).getLikes()));
        viewHolderRecent.shareCounter.setText(BindingUtils.convertToSuffix(imageList.get(i).getShare()));
        viewHolderRecent.downloadCounter.setText(BindingUtils.convertToSuffix(imageList.get(i).getDownload()));

        // set the default images to the action buttons
        Glide.with(context).load(R.drawable.download).into(viewHolderRecent.download);
        Glide.with(context).load(R.drawable.logo).into(viewHolderRecent.iconImage);

        // set image
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.placeholder);
        // The placeholder shows until the picture at the image URL has loaded into the card.
        Glide.with(context).load(imageList.get(i).getUrl()).apply(requestOptions).into(viewHolderRecent.imageView);
        // set like's images

        Glide.with(context).load(R.drawable.like_active).into(viewHolderRecent.redLike);
        Glide.with(context).load(R.drawable.like_unactive).into(viewHolderRecent.greyLike);
        Glide.with(context).load(R.drawable.share).into(viewHolderRecent.share);

        // The red and grey icons overlap, and each branch sets both of them because a recycled
        // holder keeps the last item's visibility. For example, a liked image shows only the red
        // icon, and tapping it runs unLikeMethod.
        if (imageList.get(i).isLiked()) {
            viewHolderRecent.greyLike.setVisibility(View.INVISIBLE);
            viewHolderRecent.redLike.setVisibility(View.VISIBLE);
        } else {
            viewHolderRecent.redLike.setVisibility(View.INVISIBLE);
            viewHolderRecent.greyLike.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // Positions passed to onBindViewHolder and onClick index into this same list.
        return imageList.size();
    }

    /**
     * An inner, non-static holder, so it reads the adapter's imageList, context and db directly;
     * the Firestore references and counts below are set again on each action.
     */
    class ViewHolderRecent extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final static String TAG = "ViewHolderRecent";
        CollectionReference likeRef, shareRef, downloadRef;
        /**
         * Scratch values for the count an action is about to show and store.
         */
        Integer previousLikes, previousShare, previousDownload;

        private ImageView imageView, share, download, iconImage, redLike, greyLike;

        TextView titleText, descText, likeCounter, shareCounter, downloadCounter;

        /**
         * Each spinner takes the place of its button while Glide fetches the bitmap.
         */
        ProgressBar sharePb, downloadPb;

        private ViewHolderRecent(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            share = itemView.findViewById(R.id.share);
            download = itemView.findViewById(R.id.download);
            iconImage = itemView.findViewById(R.id.icon);
            titleText = itemView.findViewById(R.id.heading);
            descText = itemView.findViewById(R.id.desc);

            likeCounter = itemView.findViewById(R.id.likesCount);
            shareCounter = itemView.findViewById(R.id.shareCounts);
            downloadCounter = itemView.findViewById(R.id.downloadsCount);

            redLike = itemView.findViewById(R.id.red_like);
            greyLike = itemView.findViewById(R.id.grey_like);

            sharePb = itemView.findViewById(R.id.sharePb);
            downloadPb = itemView.findViewById(R.id.downloadPb);

            // All four views share one listener; onClick tells them apart by view id.
            share.setOnClickListener(this);
            download.setOnClickListener(this);
            redLike.setOnClickListener(this);
            greyLike.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share:
                    // Share and download take the Image object itself, so their asynchronous
                    // callbacks keep working on the tapped item; the like methods look the item up
                    // again when they run.
                    shareWallpaper(imageList.get(getAdapterPosition()));
                    break;
                case R.id.download:
                    downloadWallpaper(imageList.get(getAdapterPosition()));
                    break;
                case R.id.red_like:
                    unLikeMethod();
                    break;

                case R.id.grey_like:
                    likeMethod();
                    break;
            }
        }

        /**
         * Updates the local count, icon and Image first, then adds one to the count in Firestore,
         * so likes by others since the feed loaded are kept. The count shows at once without
         * waiting on the network.
         */
        private void likeMethod() {
            likeRef = FirebaseFirestore.getInstance().collection("all images");
            Image image = imageList.get(getAdapterPosition());
            previousLikes = image.getLikes();
            // For example, 41 likes become 42, and 42 is shown before the Firestore write is sent.
            previousLikes = previousLikes + 1;
            likeCounter.setText(BindingUtils.convertToSuffix(previousLikes));
            greyLike.setVisibility(View.INVISIBLE);
            redLike.setVisibility(View.VISIBLE);
            image.setLikes(previousLikes);
            Log.d(TAG, "likeMethod: number of likes when likes " + previousLikes);
            AddData(image.getId());
            image.setLiked(true);
            // No completion listener is attached, so the local count and icon stay as set whatever
            // the outcome of the write.
            likeRef.document(image.getId()).update("likes", FieldValue.increment(1));
        }

        /**
         * Mirrors likeMethod: removes the id from the local store, clears the flag, swaps the
         * icons back and lowers the count by one. For example, 42 likes show as 41, and Firestore
         * gets increment(-1).
         */
        private void unLikeMethod() {
            likeRef = FirebaseFirestore.getInstance().collection("all images");
            Image image = imageList.get(getAdapterPosition());
            previousLikes = image.getLikes();
            previousLikes = previousLikes - 1;
            DeleteData(image.getId());
            image.setLiked(false);
            image.setLikes(previousLikes);
            greyLike.setVisibility(View.VISIBLE);
            redLike.setVisibility(View.INVISIBLE);
            likeCounter.setText(BindingUtils.convertToSuffix(previousLikes));
            Log.d(TAG, "unLikeMethod: number of likes when dislikes " + previousLikes);

            likeRef.document(image.getId()).update("likes", FieldValue.increment(-1));
        }


        /**
         * Hides the share button behind its spinner, then shares a watermarked copy once Glide
         * delivers the bitmap; the spinner is cleared in getLocalBitmapUri or onLoadFailed.
         */
        private void shareWallpaper(final Image image) {
            share.setVisibility(View.INVISIBLE);
            sharePb.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .asBitmap()
                    .load(image.getUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            Bitmap bitmap = Utils.addWaterMark(resource, "FYI", context);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            // The chooser lets the user pick the receiving app; the picture goes
                            // in EXTRA_STREAM and the link text in EXTRA_TEXT.
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Find more facts in the app Download : http://bit.ly/2TC2qJZ_FYI");
                            Uri uri = getLocalBitmapUri(bitmap);
                            // If the file could not be written, nothing is shared and the share
                            // count is left unchanged.
                            if (uri == null) return;
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            context.startActivity(Intent.createChooser(shareIntent, "Choose"));

                            shareRef = FirebaseFirestore.getInstance().collection("all images");
                            // The tapped image is counted: the load is asynchronous, and by now
                            // this holder may show another item or none.
                            previousShare = image.getShare();
                            previousShare = previousShare + 1;
                            // For example, if the image was tapped at position 3 and the holder
                            // now shows position 10, the text is left alone, while setShare still
                            // stores the new count for the next bind of position 3.
                            if (getAdapterPosition() == imageList.indexOf(image))
                                shareCounter.setText(BindingUtils.convertToSuffix(previousShare));
                            shareRef.document(image.getId()).update("share", FieldValue.increment(1));
                            image.setShare(previousShare);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // On a failed load the button comes back and nothing is shared or
                            // counted.
                            share.setVisibility(View.VISIBLE);
                            sharePb.setVisibility(View.GONE);
                        }
                    });
        }

        /**
         * Writes the bitmap as a JPEG at quality 75 into the app's own external Pictures folder
         * and returns a content URI for it from FileProvider. The timestamp in the name gives each
         * share a new file. The authority string must match the provider declared for the app.
         */
        private Uri getLocalBitmapUri(Bitmap bitmap) {
            Uri bmpUri = null;
            try {
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "For Your Interest" + System.currentTimeMillis() + ".jpeg");
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
                fileOutputStream.close();
                // A content URI lets the receiving app read the file through the provider instead
                // of through a raw file path.
                bmpUri = FileProvider.getUriForFile(context,
                        "com.zaltetec.foryourinterest.provider",
                        file);
                // Every path restores the share button and hides its spinner. On failure the
                // method returns null and nothing is shared.
                share.setVisibility(View.VISIBLE);
                sharePb.setVisibility(View.GONE);
            } catch (FileNotFoundException e) {
                share.setVisibility(View.VISIBLE);
                sharePb.setVisibility(View.GONE);
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                share.setVisibility(View.VISIBLE);
                sharePb.setVisibility(View.GONE);
            }
            return bmpUri;
        }


        /**
         * Follows the same pattern as shareWallpaper, but saves the watermarked bitmap to public
         * storage instead of sending it.
         */
        private void downloadWallpaper(final Image image) {

            downloadPb.setVisibility(View.VISIBLE);
            download.setVisibility(View.INVISIBLE);

            Glide.with(context)
                    .asBitmap()
                    .load(image.getUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            Bitmap bitmap = Utils.addWaterMark(resource, "FYI", context);
                            saveWallpaperAndGetUri(bitmap, image);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // The load failed, so the button is restored without a message or a
                            // count change.
                            downloadPb.setVisibility(View.GONE);
                            download.setVisibility(View.VISIBLE);
                        }
                    });
        }

        /**
         * Saves the bitmap under the public Pictures/FYI folder, asks the media scanner to index
         * it, then adds one to the download count locally and in Firestore.
         */
        private void saveWallpaperAndGetUri(Bitmap bitmap, Image image) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // If Android suggests showing a rationale, the user is sent to the app's settings
                // screen; otherwise the system permission dialog opens with request code 100.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openSettings();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                // Nothing is written without the permission; the user taps download again once
                // it is granted.
                downloadPb.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                return;
            }
            // mkdirs returns false when the folder already exists; the result is not checked, and
            // a failed create surfaces as the FileNotFoundException below.
            final File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/FYI");
            directory.mkdirs();
            // file name from the current time
            final File fileName = new File(directory, System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(fileName);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
                fileOutputStream.close();
                // The button is restored and the toast shown before the scan, which runs
                // asynchronously and only logs its result.
                downloadPb.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                toastMessage("Image downloaded successfully");
                MediaScannerConnection.scanFile(context, new String[]{fileName.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

                downloadRef = FirebaseFirestore.getInstance().collection("all images");
                previousDownload = image.getDownload();
                previousDownload = previousDownload + 1;
                // Same check as in shareWallpaper: the visible counter changes only if the holder
                // still shows this image. The Image always gets the new count, for example 9
                // downloads become 10.
                if (getAdapterPosition() == imageList.indexOf(image))
                    downloadCounter.setText(BindingUtils.convertToSuffix(previousDownload));
                downloadRef.document(image.getId()).update("download", FieldValue.increment(1));
                image.setDownload(previousDownload);
            } catch (FileNotFoundException e) {
                toastMessage("Something went wrong !!");
                downloadPb.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                e.printStackTrace();
            } catch (IOException e) {
                toastMessage("Something went wrong !!");
                downloadPb.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        }

        // add data to sqlite database
        private void AddData(String docId) {
            // addData reports success as a boolean, which is used only for logging here.
            boolean insertData = db.addData(docId);

            if (insertData) {
                Log.d(TAG, "AddData: Document id is added successfully");
            } else {
                Log.d(TAG, "AddData: Document id is not added");
            }
        }

        // delete data from sqlite database
        private void DeleteData(String docId) {
            // The result of deleteData is not checked.
            db.deleteData(docId);
        }

        // method to open app settings
        private void openSettings() {
            // Opens this app's details screen, where the user can grant the storage permission by
            // hand.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        }

        private void toastMessage(String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
