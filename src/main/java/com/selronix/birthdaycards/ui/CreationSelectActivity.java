/*
 * Shows the user's saved cards as a grid of thumbnails and opens a tapped one in DisplayActivity.
 * Every onResume rescans the BirthdayCards folder under the app's external Pictures directory,
 * sorts the files oldest first and builds a new CreationAdapter, so a card deleted in
 * DisplayActivity is gone on return. The adapter asks the media store for each thumbnail and falls
 * back to decoding the file at reduced size. Its view holders send taps back to the activity
 * through getOuter.
 */
package com.selronix.birthdaycards.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.R;

import app.cards.core.util.ToastHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class CreationSelectActivity extends AppCompatActivity {
    /**
     * Assigned in onResume rather than onCreate; both branches of onResume look it up again.
     */
    RecyclerView recyclerView;

    /**
     * Returns null when the folder is missing, when listFiles gives null, or when the folder is
     * empty, because a zero-length array falls through to the final return; callers therefore
     * never get an empty array and treat null as nothing to show.
     */
    private File[] listCreationFiles() {
        File folder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "BirthdayCards");
        if (folder.isDirectory()) {
            File[] fileList = folder.listFiles();
            if (fileList != null) {
                if (fileList.length == 1) {                             //Returns an array with just 1 item.
                    return fileList;
                } else if (fileList.length > 1) {
                    // Long.compare avoids the int overflow that subtracting two millisecond
                    // timestamps could cause; files modified at 5000 and 1000 ms end up as [1000,
                    // 5000].
                    Arrays.sort(fileList, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            return Long.compare(f1.lastModified(), f2.lastModified());      //Oldest first.
                        }
                    });
                    return fileList;
                }
            }
        }
        // There is no creation in the folder.
        return null;
        //If null, folder does not exist or has no files.
    }

    private void openDisplay(File file) {
        Intent i = new Intent(this, DisplayActivity.class);
        // Only the bare name is sent; DisplayActivity reads the same key and adds the
        // "BirthdayCards/" folder itself.
        i.putExtra(getString(R.string.gFilename), file.getName());               //Extra parameter: File name that includes the extension.
        startActivity(i);
    }

    private void setupRecyclerView(File[] fileList) {
        recyclerView = findViewById(R.id.creations_recycler_view);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns));       //Recupera el número de columnas desde resources de Android.
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = new CreationSelectActivity.CreationAdapter(fileList, this);   //"this" es el Context de esta actividad.
        recyclerView.setAdapter(adapter);

        // The gallery size is logged every time the grid is rebuilt, which is every resume that
        // finds files.
        Bundle bundle = new Bundle();
        bundle.putInt("gallery_size", fileList.length);
        MyApp.analytics.logEvent("gallery", bundle);
    }

    private void onFileSelected(File file) { //Opens the selected creation.
        openDisplay(file);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow is handled like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Check that there is creation content in folder.
        File[] fileList = listCreationFiles();

        if (fileList != null) { //The folder still contains files. Show recycler view.
            setupRecyclerView(fileList);
        } else {
            // With no files the grid only gets a layout manager, and a toast tells the user the
            // gallery is empty.
            recyclerView = findViewById(R.id.creations_recycler_view);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns));       //Recupera el número de columnas desde resources de Android.
            recyclerView.setLayoutManager(layoutManager);
            ToastHelper.show(getString(R.string.toast_no_gallery), getApplicationContext(), this, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Finds the media store row whose DATA column equals the file path and returns its thumbnail,
     * or null when there is no cursor or no matching row. Above KITKAT_WATCH the larger MINI_KIND
     * is requested, otherwise MICRO_KIND.
     */
    public static Bitmap loadThumbnail(ContentResolver cr, String path) {
        String[] projection = { MediaStore.Images.ImageColumns._ID };
        Cursor cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.ImageColumns.DATA + "=?",
                new String[] {path}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            // Only the id is needed, so the cursor is closed before the thumbnail call.
            cursor.close();

            return MediaStore.Images.Thumbnails.getThumbnail(
                    cr,
                    imageId,
                    Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.MICRO_KIND,
                    null );
        }
        // Also closes a cursor that came back with no rows.
        if (cursor != null)
            cursor.close();
        return null;
    }

    /**
     * Keeps the sorted array it is given, so position 0 is the oldest creation.
     */
    class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.CreationViewHolder> {       // <MyAdapter.MyViewHolder> contiene nuestro ViewHolder.
        private final LayoutInflater inflater;
        private final File[] files;

        CreationAdapter(File[] data, Context context) {
            this.files = data;
            inflater = LayoutInflater.from(context);
        }

        private File getItem(int position) {
            return files[position];
        }
        /*
        The following methods are overridden in our adapter definition.
         */

        @Override
        public int getItemCount() {
            return files.length;
        }

        @Override
        public CreationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //inflate the view, and create the view holder:
            return new CreationViewHolder(inflater.inflate(R.layout.item_creation, parent, false));
        }

        @Override
        public void onBindViewHolder(CreationViewHolder holder, int position) {
            //Bind the data for an item in the adapter to a view holder. Called whenever recyclerView needs to update its content.
            //Retrieves the thumbnail for this file
            Bitmap thumbnail = null;
            ContentResolver cr = getContentResolver();
            // Any exception from the media store lookup is caught and handled like a missing
            // thumbnail.
            try {
                thumbnail = loadThumbnail(cr, getItem(position).getPath());
            } catch (Exception e) { //No file thumbnail.
                e.printStackTrace();
            }
            if (thumbnail == null) { // The media store does not list the app's own folder on newer systems.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 keeps every fourth pixel in each direction, so a 2000x1600
                // image decodes to 500x400, one sixteenth of the memory.
                options.inSampleSize = 4;
                thumbnail = BitmapFactory.decodeFile(getItem(position).getPath(), options);
            }
            // If decoding also fails the bitmap is null, which clears the image a recycled holder
            // was still showing.
            holder.image.setImageBitmap(thumbnail);
        }

        class CreationViewHolder extends RecyclerView.ViewHolder {       //We will always need a ViewHolder object to update RecyclerViews.
            ImageView image;

            CreationViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.creation_image);

                view.setOnClickListener(new View.OnClickListener() {        //View is the itemView
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns -1 (NO_POSITION) while the item is being
                        // removed or not yet laid out, so those taps are ignored.
                        int position = getAdapterPosition();   //Position of this ViewHolder in the adapter
                        if (position >= 0) {
                            CreationSelectActivity.CreationAdapter.this.getOuter().onFileSelected(getItem(position));
                        }
                    }
                });
            }
        }

        /**
         * Gives the view holder's anonymous click listener a reference to the enclosing activity,
         * since inside that listener "this" is the listener.
         */
        final CreationSelectActivity getOuter() {
            return CreationSelectActivity.this;
        }

    }
}
