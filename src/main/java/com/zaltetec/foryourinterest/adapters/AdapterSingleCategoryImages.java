/*
 * A RecyclerView adapter that shows a list of Image models as cards with a title, description,
 * picture and like, share and download counters, and lets the user like, share or save each
 * picture. onCreateViewHolder inflates a row, onBindViewHolder fills it from the shared imageList,
 * and the holder's onClick sends each tap, by view id, to the like, unlike, share or download
 * handler. Each handler changes the Image model in place, refreshes the counter text and
 * increments the matching field of the image's document in the Firestore "all images" collection.
 * Likes are also recorded in the local DatabaseHelper. Share and download load the full bitmap
 * with Glide in the background and watermark it before writing a JPEG, while a progress bar stands
 * in for the tapped button.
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

public class AdapterSingleCategoryImages extends RecyclerView.Adapter<AdapterSingleCategoryImages.ViewHolderAllCategoryImages> {

    private Context context;
    /**
     * Shared with the caller; the click handlers change these models in place, so new counts and
     * liked state are still there when a row is rebound.
     */
    private List<Image> imageList;
    /**
     * Stores the ids of liked images: likeMethod adds an id and unLikeMethod deletes it.
     */
    private DatabaseHelper db;
    private static final String TAG = "AdapterSingleCategoryIm";

    /**
     * The context starts chooser and settings activities, and the download path casts it to
     * Activity, so it must be an Activity for downloads to work.
     */
    public AdapterSingleCategoryImages(List<Image> imageList, Context context, DatabaseHelper db) {
        this.imageList = imageList;
        this.context = context;
        this.db = db;
    }

    @NonNull
    @Override
    public AdapterSingleCategoryImages.ViewHolderAllCategoryImages onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_main, parent, false);
        // Replaces the params from inflation so each row fills the list's width and wraps its
        // height.
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolderAllCategoryImages(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderAllCategoryImages holder, int position) {
        holder.descText.setText(imageList.get(position).getDesc());

        // The small icon always shows the app's own logo drawable, whatever the item.
        Glide.with(context).load(R.drawable.logo).into(holder.iconImage);

        // Every counter comes from the model, not from the old text, so a recycled holder shows
        // the current item's numbers.
        holder.likeCounter.setText(BindingUtils.convertToSuffix(imageList.get(position).getLikes()));
        holder.shareCounter.setText(BindingUtils.convertToSuffix(imageList.get(position).getShare()));
        holder.downloadCounter.setText(BindingUtils.convertToSuffix(imageList.get(position).getDownload()));
        holder.titleText.setText(imageList.get(position).getTitle());


        // load main image
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.placeholder);

        // load image using glide library by passing context,url & imageView
        Glide.with(context)
                .load(imageList.get(position).getUrl())
                .apply(options)
                .into(holder.imageView);

        Glide.with(context)
                .load(R.drawable.like_active)
                .into(holder.redLike);

        Glide.with(context)
                .load(R.drawable.like_unactive)
                .into(holder.greyLike);

        Glide.with(context)
                .load(R.drawable.download)
                .into(holder.download);

        Glide.with(context)
                .load(R.drawable.share)
                .into(holder.share);



        // Holders are reused, so both like icons are set on every bind: a liked model shows the
        // red icon and an unliked one the grey.
        if (imageList.get(position).isLiked()) {
            holder.greyLike.setVisibility(View.INVISIBLE);
            holder.redLike.setVisibility(View.VISIBLE);
        } else {
            holder.redLike.setVisibility(View.GONE);
            holder.greyLike.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    /**
     * An inner (non-static) class, so the handlers read the adapter's imageList, context and db
     * directly.
     */
    class ViewHolderAllCategoryImages extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView, share, download;
        TextView titleText;
        TextView descText;
        private ImageView iconImage;
        TextView likeCounter;
        TextView shareCounter;
        TextView downloadCounter;
        private ImageView redLike;

        private ImageView greyLike;
        ProgressBar sharePb;
        ProgressBar downloadPb;

        // Firestore collection references
        CollectionReference likeRef;
        CollectionReference shareRef;
        CollectionReference downloadRef;

        /**
         * Scratch values for the counter being changed, reloaded from the model at the start of
         * each action.
         */
        Integer previousLikes;
        Integer previousShare;
        Integer previousDownload;

        private ViewHolderAllCategoryImages(@NonNull View itemView) {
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


            share.setOnClickListener(this);
            download.setOnClickListener(this);
            redLike.setOnClickListener(this);
            greyLike.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, so the handler acts on the item the row
            // shows at that moment.
            switch (v.getId()) {
                case R.id.share:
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
         * Likes the row's image: the count goes up by one on screen and in the model (for example
         * 42 becomes 43), the red icon replaces the grey one, the id is stored locally and the
         * stored count is incremented.
         */
        private void likeMethod() {

            likeRef = FirebaseFirestore.getInstance().collection("all images");


            int position = getAdapterPosition();
            Image model = imageList.get(position);

            // The model, not the counter text, is the source for the current count, because the
            // text may be a shortened form.
            previousLikes = model.getLikes();

            previousLikes = previousLikes + 1;

            likeCounter.setText(BindingUtils.convertToSuffix(previousLikes));

            greyLike.setVisibility(View.INVISIBLE);
            redLike.setVisibility(View.VISIBLE);

            model.setLikes(previousLikes);

            Log.d(TAG, "likeMethod: number of likes when likes " + previousLikes);

            // The result is only logged; the like goes ahead either way.
            if (db.addData(model.getId())) {
                Log.d(TAG, "AddData: Document id is added successfully");

            } else {
                Log.d(TAG, "AddData: Document id is not added");
            }
            model.setLiked(true);
            // The update adds one to the stored count, not the locally computed total, so likes by
            // others since the list loaded are kept; it touches only the "likes" field.
            likeRef.document(model.getId())
                    .update("likes", FieldValue.increment(1));

        }

        /**
         * Undoes a like in the same steps as likeMethod, but in reverse: the count falls by one,
         * the id is deleted locally, the grey icon returns and the stored count is decremented.
         */
        private void unLikeMethod() {

            likeRef = FirebaseFirestore.getInstance().collection("all images");


            int position = getAdapterPosition();
            Image model = imageList.get(position);

            previousLikes = model.getLikes();

            // Unliking lowers the count by one, for example 42 to 41, and the stored count is
            // lowered by one the same way.
            previousLikes = previousLikes - 1;


            db.deleteData(model.getId());
            model.setLiked(false);


            model.setLikes(previousLikes);

            greyLike.setVisibility(View.VISIBLE);
            redLike.setVisibility(View.GONE);

            likeCounter.setText(BindingUtils.convertToSuffix(previousLikes));

            Log.d(TAG, "unLikeMethod: number of likes when dislikes " + previousLikes);
            likeRef.document(model.getId())
                    .update("likes", FieldValue.increment(-1));
        }

        /**
         * Shares the row's image: the button is hidden and its progress bar shown until
         * getLocalBitmapUri or onLoadFailed puts the button back.
         */
        private void shareWallpaper(final Image model) {

            share.setVisibility(View.INVISIBLE);

            sharePb.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .asBitmap()
                    .load(model.getUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The shared copy gets the text watermark; the file shown in the list
                            // is unchanged.
                            Bitmap mark = Utils.addWaterMark(resource, "FYI", context);

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_TEXT, "Find more facts in the app Download : http://app-download.example/fyi");
                            // If writing the file failed, the URI is null and nothing is
                            // shared or counted.
                            Uri uri = getLocalBitmapUri(mark);
                            // When it is null, getLocalBitmapUri has already put the share button
                            // back.
                            if (uri == null) return;
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            context.startActivity(Intent.createChooser(intent, "FYI"));


                            // when image is shared add 1 to its share count

                            // get firebase firestore reference
                            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                            // The count is changed only after the chooser is started, so a failed
                            // file write never counts as a share.
                            shareRef = firestore.collection("all images");

                            // The tapped image is counted, even if this holder shows another item
                            // or none by the time the bitmap arrives.

                            // get previous share value
                            previousShare = model.getShare();

                            previousShare += 1;

                            // The counter text changes only if this holder still shows the model
                            // at its index in the list, so a recycled row is not given another
                            // item's count.
                            if (getAdapterPosition() == imageList.indexOf(model))
                                shareCounter.setText(BindingUtils.convertToSuffix(previousShare));

                            shareRef.document(model.getId())
                                    .update("share", FieldValue.increment(1));
                            // Storing the count in the model makes the next bind show it even when
                            // the text was not changed above.
                            model.setShare(previousShare);

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            share.setVisibility(View.VISIBLE);
                            sharePb.setVisibility(View.GONE);
                        }
                    });


        }

        // getting bitmap uri using file provider
        private Uri getLocalBitmapUri(Bitmap bitmap) {
            // Writes the bitmap to the app's own external Pictures directory as a full-quality
            // JPEG and turns the file into a content URI. The time in the name makes each share a
            // new file. The authority string must match a FileProvider the app declares, with a
            // path that covers this directory. Success and both I/O failures restore the share
            // button.
            Uri bitmapUri = null;
            try {
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "For Your Interest" + System.currentTimeMillis() + ".jpeg");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                bitmapUri = FileProvider.getUriForFile(context,
                        "com.zaltetec.foryourinterest.provider", file);
                share.setVisibility(View.VISIBLE);
                sharePb.setVisibility(View.GONE);
            } catch (FileNotFoundException e) {
                share.setVisibility(View.VISIBLE);
                sharePb.setVisibility(View.GONE);
                e.printStackTrace();
            } catch (IOException e) {
                share.setVisibility(View.VISIBLE);
                sharePb.setVisibility(View.GONE);
                e.printStackTrace();
            }
            return bitmapUri;
        }

        /**
         * Opens the system details screen for this app, which is where the user can grant a
         * permission that was refused.
         */
        private void openSettings() {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        }

        /**
         * Saves the row's image to the device with the same button and progress bar swap as
         * sharing; the work continues in saveWallpaperAndGetUri once Glide delivers the bitmap.
         */
        private void downloadWallpaper(final Image model) {
            downloadPb.setVisibility(View.VISIBLE);

            download.setVisibility(View.INVISIBLE);


            Glide.with(context)
                    .asBitmap()
                    .load(model.getUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                            // The saved copy carries the same watermark as a shared one.
                            Bitmap mark = Utils.addWaterMark(resource, "FYI", context);

                            saveWallpaperAndGetUri(mark, model);

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            downloadPb.setVisibility(View.GONE);
                            download.setVisibility(View.VISIBLE);
                        }
                    });


        }

        /**
         * Writes the watermarked picture to the public Pictures/FYI folder, then counts the
         * download and has the media scanner index the file. Without write permission, it either
         * opens the settings screen (when the system says to show a rationale) or requests the
         * permission with code 100, whose result goes to the Activity.
         */
        private void saveWallpaperAndGetUri(Bitmap bitmap, Image model) {
            // Storage Permissions
            int REQUEST_EXTERNAL_STORAGE = 100;

            // Without the permission nothing is written: the button comes back, and the user taps
            // it again once the permission is granted.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openSettings();
                } else ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_EXTERNAL_STORAGE);
                downloadPb.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                return;
            }
            // The result of mkdirs is ignored; a folder that already exists is fine.
            File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/FYI");
            myDir.mkdirs();

            // The file is named after the title, so two saves of the same title write to the same
            // file.
            File imageFile = new File(myDir, model.getTitle() + ".jpg");

            FileOutputStream out;

            try {
                // A title with ".." or separators can point outside the folder: "../x" resolves to
                // Pictures/x.jpg, which does not start with the FYI folder's path, so it is
                // refused through the FileNotFoundException catch. The trailing separator stops a
                // sibling folder such as FYI2 from passing the prefix test.
                String dirPath = myDir.getCanonicalPath() + File.separator;
                if (!imageFile.getCanonicalPath().startsWith(dirPath)) {
                    throw new FileNotFoundException(imageFile.getPath());
                }
                out = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                downloadPb.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);


                // The user is told the picture was saved before the count is updated.
                toastMessage("Image downloaded successfully");

                downloadRef = FirebaseFirestore.getInstance().collection("all images");

                previousDownload = model.getDownload();

                previousDownload += 1;

                // Same guard as in sharing: only a holder that still shows this model has its
                // counter text changed.
                if (getAdapterPosition() == imageList.indexOf(model))
                    downloadCounter.setText(BindingUtils.convertToSuffix(previousDownload));

                downloadRef.document(model.getId())
                        .update("download", FieldValue.increment(1));
                model.setDownload(previousDownload);


                // Scanning the new file lets gallery apps find it; the callback only logs the path
                // and URI.
                MediaScannerConnection.scanFile(context, new String[]{imageFile.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            public void onScanCompleted(String path, Uri uri) {

                                Log.i("ExternalStorage", "Scanned " + path + ":");

                                Log.i("ExternalStorage", "-> uri=" + uri);

                            }

                        });
            } catch (FileNotFoundException e) {
                // Both failure paths only restore the button, so a failed save changes no count.
                downloadPb.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);

                e.printStackTrace();
            } catch (IOException e) {

                downloadPb.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        }

        /**
         * Shows a short toast in the adapter's context.
         */
        private void toastMessage(String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
