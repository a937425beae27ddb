/*
 * Shows one saved card full screen and offers share, delete and, when an editable project exists,
 * reopening it in the editor. onCreate reads the file name from the launching intent and loads the
 * image from BirthdayCards under the external Pictures directory. It then looks in the internal
 * files directory for a folder named after the file without its extension that holds a matching
 * .json file. That result is kept in hasEditData and decides whether the edit button appears.
 * Deleting removes both the project folder and the image, starts a media scan and goes back.
 */
package com.selronix.birthdaycards.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.selronix.birthdaycards.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.cards.core.util.LocalMediaScanner;
import app.cards.core.util.MediaScanTask;
import app.cards.core.util.ToastHelper;

import java.io.File;
import java.io.IOException;

public class DisplayActivity extends AppCompatActivity {
    /**
     * Set in loadImage even when the file does not exist; share and delete both use it.
     */
    File imageFile;
    /**
     * Includes the extension; stripExtension gives the project name used for the internal folder.
     */
    String fileName;
    boolean hasEditData;

    private void showDeleteDialog() {
        final View subView = getLayoutInflater().inflate(R.layout.dialog_delete_image, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(subView);
        builder.setTitle(R.string.delete_dialog);
        builder.create();
        // show() builds and shows the dialog and returns it; the button listeners below need that
        // instance to close it.
        final AlertDialog dialog = builder.show();

        subView.findViewById(R.id.buttonDontDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        subView.findViewById(R.id.buttonDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The project folder goes first, under the name without extension: "card.png"
                // removes files/card.
                if ( hasEditData ) {
                    File projectDirectory = new File(getFilesDir().getAbsoluteFile(), stripExtension(fileName));
                    deleteRecursively(projectDirectory);
                }
                try {
                    // The media scan is started and the success toast shown only when the delete
                    // call returns true.
                    if ( imageFile.getCanonicalFile().delete() ) {
                        LocalMediaScanner file = new LocalMediaScanner(imageFile, getApplicationContext());
                        new MediaScanTask().execute(file);
                        ToastHelper.show(getString(R.string.toast_image_deleted), getApplicationContext(), DisplayActivity.this, Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.show(getString(R.string.toast_image_deleted_error), getApplicationContext(), DisplayActivity.this, Toast.LENGTH_SHORT);
                    }
                } catch ( IOException e) {
                    // An IOException from resolving the canonical path is only recorded; the
                    // dialog still closes and the activity still goes back.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                dialog.dismiss();
                onBackPressed();
            }
        });


    }

    /**
     * Uses the same extra keys as FrameSelectActivity.launchEditor, which sends 1 in "e"; "c" is
     * set to black here. finish() takes this screen off the back stack, so leaving the editor does
     * not return to it.
     */
    private void openEditor() {
        String bareFileName = stripExtension(fileName);
        Intent i = new Intent(this, EditActivity.class);
        i.putExtra("c", Color.BLACK);
        i.putExtra("d", bareFileName);                   //Extra parameter: FileName, same as project name, WITHOUT EXTENSION.
        i.putExtra("e", 2);            //Opens this saved project rather than a new frame.
        startActivity(i);
        finish();
    }

    /**
     * Returns "" when the intent has no extras and "nofile" when the extras lack the file name
     * key.
     */
    private String readFileName() {
        String filename = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            filename = bundle.getString(getString(R.string.gFilename), "nofile");
        }
        return filename;
    }

    private void setupButtons(boolean hasProjectData) {
        findViewById(R.id.bShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
        findViewById(R.id.bDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        findViewById(R.id.bClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The edit button is made visible and wired up only when project data was found; otherwise
        // it keeps the layout's visibility.
        if ( hasProjectData ) {
            Button b = findViewById(R.id.bEditCreation);
            b.setVisibility(View.VISIBLE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditor();
                }
            });
        }
    }

    /**
     * Checks for files/<name>/<name>.json; for "card" that is files/card/card.json, and the folder
     * alone is not enough.
     */
    private boolean hasProjectData(String bareFileName) {
        File projectDir = new File(getFilesDir().getAbsoluteFile() + "/" + bareFileName);
        File jsonFile = new File(projectDir, bareFileName + ".json");
        if (!jsonFile.exists())
            return false;
        else
            return true;
    }

    /**
     * The first dot is tested but the cut is made at the last one: "my.card.png" gives "my.card".
     * A name with no dot, or one that starts with a dot such as ".png", comes back unchanged.
     */
    private String stripExtension (String str) {
        // Get position of first '.'.
        int pos = str.indexOf(".");
        // If there is a '.', cut the string at the last one.
        if (pos > 0) {
            return str.substring(0, str.lastIndexOf(".")); //Now using lastIndex, to allow file names that contain dots.
        }
        // Otherwise return the string as is.
        else {
            return str;
        }
    }

    private void loadImage(String name) {
        // Resolved under the external Pictures directory, so the name passed in already carries
        // the "BirthdayCards/" folder.
        imageFile = new File(getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), name);
        if ( imageFile.exists() ) {
            ImageView imageView = findViewById(R.id.savedView);
            imageView.setImageURI(Uri.fromFile(imageFile));
        }
    }

    /**
     * Children are deleted first because File.delete fails on a directory that is not empty.
     */
    public void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        fileOrDirectory.delete();
    }

    public void shareImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this, "com.selronix.birthdaycards.provider" ,imageFile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.shareTitle)));
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.shareTitle)));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        fileName = readFileName();
        String relativePath = "BirthdayCards/" + fileName;          //Start from folder Pictures.
        loadImage(relativePath);

        // The result is kept in hasEditData so the delete handler knows whether a project folder
        // must also be removed.
        hasEditData = hasProjectData(stripExtension(fileName));
        setupButtons(hasEditData);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
