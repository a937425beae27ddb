/*
 * Runs the card editor screen: it fills a MotionView canvas with a frame or background image,
 * photos, stickers and text entities, lets the user restyle, reorder and delete them, and saves
 * the result. onCreate wires the views and listeners, then readIntentExtras picks the starting
 * content from intent extras: a single frame drawable, or a JSON design read from the assets or
 * from internal storage. Every add method posts its work to the MotionView, so entities are
 * created on the UI thread after layout and in the order they were queued. Saving renders the
 * canvas to an image file and can also write the entity list as JSON next to copies of each
 * bitmap. It then opens DisplayActivity, showing an interstitial ad first for users without the
 * full version. Fields such as textColor, selectedFont, templateMode and the camera file path are
 * state shared by dialogs, activity results and the saved instance state.
 */
package com.selronix.birthdaycards.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import app.cards.core.model.ImageModel;
import app.cards.core.model.TextModel;
import app.cards.core.model.TextStyle;
import app.cards.core.util.FontProvider;
import app.cards.core.util.LocalMediaScanner;
import app.cards.core.util.MediaScanTask;
import app.cards.core.util.ToastHelper;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.ui.adapter.FontAdapter;
import com.selronix.birthdaycards.widget.MotionView;
import com.selronix.birthdaycards.widget.entity.Entity;
import com.selronix.birthdaycards.widget.entity.ImageEntity;
import com.selronix.birthdaycards.widget.entity.TextEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class EditActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * The one permission checked before camera capture, gallery picking and saving; permission
     * request codes 0, 1 and 2 each belong to one of those actions.
     */
    final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Full display size, read once when the activity object is built; it bounds photo decoding and
     * the Glide size override, independently of the MotionView's own size.
     */
    final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    final int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    /**
     * Drawable resource of the frame shown as the background; its entry name is also logged in the
     * frame_selected analytics event when saving.
     */
    int frameResId;
    /**
     * True only when the editor was opened on a design saved earlier (mode 2); it suppresses the
     * selection analytics events in buildDesignData.
     */
    boolean savedDesignMode;
    /**
     * Passed as the second constructor argument to each ImageModel created for frames, photos and
     * stickers, and overwritten by the value stored in any design that gets loaded.
     */
    boolean templateMode;
    String templateName;
    /**
     * Colour for newly added text and the tint of the colour button; the colour picker updates it,
     * and so does each text entity loaded from a design, so the last loaded text wins.
     */
    int textColor = Color.BLACK;
    /**
     * Font for the next text entity; starts as the provider's default and follows the last pick in
     * the font dialog.
     */
    String selectedFont;

    /**
     * Content URI of the pending camera file, produced by FileProvider and kept across recreation
     * by onSaveInstanceState.
     */
    Uri cameraImageUri;
    /**
     * file:-prefixed path of the same camera file. onActivityResult parses it for request code 1,
     * so it must survive the activity being recreated while the camera app is in front.
     */
    private String cameraImagePath;

    /**
     * Whether deleting asks for confirmation; bindControls reads it from preferences, and the
     * delete dialog can turn it off.
     */
    boolean warnOnDelete = true;

    ImageButton deleteButton;
    ImageButton layerButton;

    /**
     * Its compound drawable tint shows textColor on API 23 and later.
     */
    Button colorButton;
    SeekBar sizeSeekBar;

    /**
     * The editing canvas holding every entity; all add methods post their work to it, and its
     * entity list order is what buildDesignData saves as layers.
     */
    protected MotionView motionView;
    /**
     * Bold, italic, shadow, colour, font and edit buttons for text; visible only while a text
     * entity is selected.
     */
    protected View textEditPanel;

    /**
     * Numbers the "p" and "s" file names given to photos and loaded stickers. Both kinds draw from
     * one counter, so these names never repeat within an activity instance and their saved bitmaps
     * do not overwrite each other.
     */
    private int entityCounter = 0;

    /**
     * Supplies font names, the default font and typeface lookups to TextEntity and FontAdapter; it
     * is created in initViews and is null until then.
     */
    private FontProvider fontHelper;

    /**
     * Interstitial ad attached to Activity
     */
    private InterstitialAd interstitialAd;

    /**
     * Creates an empty JPEG file in the shared Pictures folder for the camera to fill.
     * createTempFile appends random digits to the prefix, so two captures in the same second still
     * get distinct files. The path is stored with a file: scheme so that Uri.parse later yields a
     * file URI.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        cameraImagePath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Attaches click listeners to the toolbar buttons, the text panel buttons and the size slider,
     * then loads the delete-warning preference. initViews must run first, because deleteButton,
     * layerButton and sizeSeekBar are fields that it assigns.
     */
    private void bindControls() {
        findViewById(R.id.text_entity_shadow).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleShadow();
                    }
                });

        findViewById(R.id.text_entity_bold).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleBold();
                    }
                });

        findViewById(R.id.text_entity_italic).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleItalic();
                    }
                });

        findViewById(R.id.text_entity_color_change).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickTextColor();
                    }
                });

        findViewById(R.id.text_entity_font_change).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickFont();
                    }
                });

        findViewById(R.id.text_entity_edit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTextInputDialog(false);
                    }
                });

        deleteButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog only adds a confirmation step, and that step can be switched
                        // off for good.
                        if (warnOnDelete) {
                            showDeleteDialog();
                        } else {
                            motionView.deleteSelectedEntity();
                            hideEditControls();
                        }
                    }
                });

        layerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Entity selected = motionView.getSelectedEntity();
                        if (selected != null) {
                            motionView.moveEntityToFront(selected);
                            // Once moved to the front the entity is on top, so the button is
                            // hidden.
                            layerButton.setVisibility(View.GONE);
                        }
                    }
                });

        findViewById(R.id.edit_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        findViewById(R.id.edit_photo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The choice dialog with a camera option appears only when the device
                        // reports a camera and runs API 21 or later; otherwise the gallery picker
                        // opens directly.
                        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) &&
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            showSelectPhotoDialog();
                        } else {
                            askForImage();
                        }
                    }
                });

        findViewById(R.id.edit_sticker).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final Intent intent = new Intent(EditActivity.this, StickerSelectActivity.class);
                        // Request code 2 is matched in onActivityResult, which reads the chosen
                        // drawable id from the extra_sticker_id extra.
                        startActivityForResult(intent, 2);
                    }
                });

        findViewById(R.id.edit_text).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTextInputDialog(true);
                    }
                });

        findViewById(R.id.edit_save).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSaveDialog();
                    }
                });

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last value from onProgressChanged so the text size is applied once, when
            // the drag ends, and not on every step.
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                progress = progressValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TextEntity selected = getSelectedTextEntity();
                if (selected != null) {
                    // Size grows in steps of 0.03 starting at progress 0; for example progress 2
                    // gives 0.03 × 3 = 0.09, the size that showTextInputDialog gives to new text.
                    selected.getModel().getTextStyle().setSize((0.03f * (progress + 1)));
                    selected.update();
                    motionView.invalidate();
                }
            }
        });

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so confirmation stays on until the user ticks the checkbox in the
        // delete dialog.
        warnOnDelete = preferences.getBoolean(getString(R.string.sWarnDelete), true);
    }

    /**
     * Maps the image format preference to a compress format: "0" (the default) or a null value
     * gives JPEG, and any other string gives PNG.
     */
    private Bitmap.CompressFormat getImageFormat(SharedPreferences preferences) {
        String format = preferences.getString(getString(R.string.sImageFormat), "0");
        if (format == null) {
            return Bitmap.CompressFormat.JPEG;
        } else {
            return format.equals("0") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        }
    }

    /**
     * Turns the quality preference index into a compress quality: 0 → 30, 1 → 50, 2 (the default)
     * → 80, 3 → 100, and any other number → 80. For PNG it returns 100 without reading the
     * preference.
     */
    private int getImageQuality(SharedPreferences preferences, Bitmap.CompressFormat format) {
        // PNG format ignores quality parameter
        if (format == Bitmap.CompressFormat.PNG) {
            return 100;
        }

        String quality = preferences.getString(getString(R.string.sImageQuality), "2");
        if (quality == null) {
            quality = "2";
        }

        // Integer.valueOf throws NumberFormatException if the stored string is not a whole number.
        int qValue = Integer.valueOf(quality);
        int compression;
        switch (qValue) {
            case 0:
                compression = 30;
                break;
            case 1:
                compression = 50;
                break;
            case 2:
                compression = 80;
                break;
            case 3:
                compression = 100;
                break;
            default:
                compression = 80;
        }
        return compression;
    }

    /**
     * Adds a frame drawable as a type 0 image entity, named after its resource entry so that
     * buildDesignData saves it under that name. The work is posted so the view's width and height
     * are known when the entity is sized.
     */
    private void addDrawableEntity(final int resID) {
        motionView.post(new Runnable() {
            @Override
            public void run() {
                final ImageModel model = new ImageModel(0, templateMode);
                model.setFileName(getResources().getResourceEntryName(resID));

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID);

                final ImageEntity entity = new ImageEntity(model, bitmap, motionView.getWidth(), motionView.getHeight());
                motionView.addEntity(entity, true);
            }
        });
    }

    /**
     * Adds the background of a design. From storage it decodes the URI at the view's size and
     * names the model "design"; otherwise it looks the name up as a drawable resource and keeps it
     * as the file name. isEditable goes straight to the ImageModel constructor.
     */
    private void addImageEntity(final String filename, final boolean fromStorage, final boolean isEditable) {
        motionView.post(new Runnable() {
            @Override
            public void run() {
                final ImageModel model = new ImageModel(0, isEditable);
                Bitmap bitmap;
                if (fromStorage) {
                    Uri uri = Uri.parse(filename);
                    bitmap = decodeSampledBitmap(uri, motionView.getWidth(), motionView.getHeight());
                    model.setFileName("design");
                } else {
                    // getIdentifier returns 0 when no drawable has that name.
                    int resID = getDrawableId(filename);
                    bitmap = BitmapFactory.decodeResource(getResources(), resID);
                    model.setFileName(filename);
                }

                final ImageEntity entity = new ImageEntity(model, bitmap, motionView.getWidth(), motionView.getHeight());
                motionView.addEntity(entity, true);
            }
        });
    }

    /**
     * Adds a type 1 photo entity. Null data means a fresh pick whose bitmap is already decoded.
     * Otherwise position, rotation, scale and angle come from the saved ImageData, and the bitmap
     * is decoded from its URI at screen size. The flag given to addEntity is true only for fresh
     * picks.
     */
    private void addPhotoEntity(final Bitmap photo, final ImageData data) {
        motionView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                boolean singleFrame = true;
                final ImageModel model = new ImageModel(1, templateMode);
                // Post-increment: the first photo or sticker of an activity instance gets 0.
                String counter = String.valueOf(entityCounter++);
                if (data == null) {
                    // A photo or gallery selection has been made
                    bitmap = photo;
                    model.setFileName("p" + counter);
                } else {
                    // Load data from file
                    model.setX(data.x());
                    model.setY(data.y());
                    model.setRotation(data.rotation());
                    model.setScale(data.scale());
                    model.setAngle(data.angle());
                    model.setFileName("p" + counter);

                    Uri uri = Uri.parse(data.uri());
                    bitmap = decodeSampledBitmap(uri, screenWidth, screenHeight);
                    singleFrame = false;
                }

                final ImageEntity entity = new ImageEntity(model, bitmap, motionView.getWidth(), motionView.getHeight());
                motionView.addEntity(entity, singleFrame);
            }
        });
    }

    /**
     * Adds a type 2 sticker entity. With null data it decodes the built-in drawable resID and
     * names the model after the resource. With data it restores the saved transform and reads the
     * bitmap either from a stored URI or, for bundled templates, from the drawable named in
     * data.uri(); resID is then unused.
     */
    private void addStickerEntity(final int resID, final StickerData data, final boolean fromStorage) {
        motionView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                boolean singleFrame;
                final ImageModel model = new ImageModel(2, templateMode);
                String counter = String.valueOf(entityCounter++);
                if (data == null) {
                    singleFrame = true;
                    // Add built-in sticker
                    bitmap = BitmapFactory.decodeResource(getResources(), resID);
                    model.setFileName(getResources().getResourceEntryName(resID));
                } else {
                    singleFrame = false;

                    // Load data from file
                    model.setX(data.x());
                    model.setY(data.y());
                    model.setRotation(data.rotation());
                    model.setScale(data.scale());
                    model.setAngle(data.angle());
                    model.setFileName("s" + counter);

                    if (fromStorage) {
                        // A sticker made by this user
                        Uri uri = Uri.parse(data.uri());
                        bitmap = decodeSampledBitmap(uri, screenWidth, screenHeight);
                    } else {
                        // A sticker from a template
                        bitmap = BitmapFactory.decodeResource(getResources(), getDrawableId(data.uri()));
                    }
                }

                // Stickers are sized against the frame dimensions reported by MotionView, not the
                // view's own width and height used for photos.
                final ImageEntity entity = new ImageEntity(model, bitmap, motionView.getFrameWidth(), motionView.getFrameHeight());
                motionView.addEntity(entity, singleFrame);
            }
        });
    }

    /**
     * Builds a TextEntity from TextData, copying transform and style and replacing an unmatched
     * font with the default. Serves both new text (layer -1) and text restored from a design.
     */
    protected void addTextEntity(final TextData data) {
        motionView.post(new Runnable() {
            @Override
            public void run() {
                final TextModel model = new TextModel();

                model.setX(data.x());
                model.setY(data.y());
                model.setRotation(data.rotation());
                model.setText(data.text());
                model.setScale(data.scale());

                TextStyle textStyle = model.getTextStyle();
                textStyle.setBold(data.bold());
                textStyle.setItalic(data.italic());
                textStyle.setColor(data.color());
                textStyle.setShadow(data.shadow());
                textStyle.setSize(data.size());
                textStyle.setFontName(validateFont(data.font()));

                model.setTextStyle(textStyle);

                final TextEntity entity = new TextEntity(model, motionView.getFrameWidth(), motionView.getFrameHeight(), fontHelper);

                // New text from the input dialog carries layer -1, so only it is added with the
                // flag set; restored text has a real layer index.
                boolean singleFrame = (data.layer() == -1);
                motionView.addEntity(entity, singleFrame);
                // update runs after addEntity and before invalidate, so the view is redrawn with
                // the style just applied.
                entity.update();

                motionView.invalidate();
            }
        });
    }

    /**
     * Falls back to the provider's default font if the saved font does not exist
     */
    private String validateFont(String font) {
        // Linear scan of the provider's names; a null or unmatched name falls through to the
        // default, since equals is called on the list entry.
        for (String fontName : fontHelper.getFontNames()) {
            if (fontName.equals(font)) {
                return font;
            }
        }
        return fontHelper.getDefaultFontName();
    }

    /**
     * Same pattern as createImageFile. The value names the design folder, its JSON file and the
     * exported image, which is how loadDesignData later finds the JSON.
     */
    private String createTimestamp() {
        return new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date());
    }

    /**
     * Hands the file to LocalMediaScanner through MediaScanTask; used after saving an image or a
     * thumbnail.
     */
    private void scanFile(File imageFile) {
        LocalMediaScanner scanner = new LocalMediaScanner(imageFile, getApplicationContext());
        new MediaScanTask().execute(scanner);
    }

    /**
     * Writes a JSON string to a file
     */
    private void writeJson(File rootFolder, String filename, String json) {
        // Any IOException is swallowed, so a failed write leaves no JSON and the caller gets no
        // signal; the save still goes on to write the image. FileWriter replaces any earlier
        // content of the file.
        try {
            File gradesfile = new File(rootFolder, filename + ".json");
            if (!gradesfile.exists()) {
                gradesfile.createNewFile();
            }
            FileWriter writer = new FileWriter(gradesfile);

            writer.append(json);
            writer.flush();
            writer.close();
        } catch (IOException ioException) {
        }
    }

    /**
     * Builds a JSON data tree from the materials in MotionView
     */
    private DesignData buildDesignData(File directory) {
        // Walks the MotionView entities in stacking order and stores each entity's list index as
        // its layer, which loadTemplateEntities replays to rebuild the same order. Text is kept
        // inline in the JSON, while each image entity is first written as a file into directory at
        // quality 100 and referenced by its file URI.
        List<TextData> textList = new ArrayList<>();
        List<StickerData> stickerList = new ArrayList<>();
        List<ImageData> imageList = new ArrayList<>();
        List<Entity> entityList = motionView.getEntities();

        // Stays empty if there is no type 0 entity; with several, the last one wins.
        String frameUri = "";
        for (int i = 0; i < entityList.size(); i++) {
            Entity entity = entityList.get(i);
            if (entity instanceof TextEntity) {
                TextModel model = (TextModel) entity.getModel();
                // Argument order matches the TextData constructor as used in showTextInputDialog:
                // layer, text, x, y, rotation, scale, font, size, colour twice, italic, bold,
                // shadow.
                textList.add(new TextData(i, model.getText(), model.getX(), model.getY(), model.getRotation(), model.getScale(),
                        model.getTextStyle().getFontName(), model.getTextStyle().getSize(), model.getTextStyle().getColor(),
                        model.getTextStyle().getColor(), model.getTextStyle().isItalic(), model.getTextStyle().isBold(),
                        model.getTextStyle().hasShadow()));

                // Analytics events fire only when saving a new card, not when saving again a
                // design that was opened from storage.
                if (!savedDesignMode) {
                    Bundle bundle = new Bundle();
                    bundle.putString("font_name", model.getTextStyle().getFontName());
                    MyApp.analytics.logEvent("font_selected", bundle);
                }
            } else {
                ImageModel model = entity.getModel();
                Bitmap bitmap = ((ImageEntity) entity).getBitmap();

                // Photos (type 1) are stored as JPEG; frames and stickers as PNG, which keeps any
                // alpha channel.
                Bitmap.CompressFormat format = (model.getType() == 1) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
                // The model's file name is used as it is, with no extension, so names such as "p3"
                // or a drawable entry name become the file names in the design folder.
                File file = saveBitmap(bitmap, directory, model.getFileName(), 100, format);
                // A design missing one of its images is not saved at all.
                if (file == null) {
                    return null;
                }
                Uri uri = Uri.fromFile(file);

                // Type codes match the constructors above: 0 frame or background, 1 photo, 2
                // sticker.
                switch (model.getType()) {
                    case 0:
                        frameUri = uri.toString();
                        if (!savedDesignMode) {
                            Bundle bundle = new Bundle();
                            bundle.putString("frame_name", getResourceName(frameResId));
                            MyApp.analytics.logEvent("frame_selected", bundle);
                        }
                        break;
                    case 1:
                        imageList.add(new ImageData(i, uri.toString(), model.getX(), model.getY(), model.getRotation(),
                                model.getScale(), model.getAngle()));
                        break;
                    case 2:
                        stickerList.add(new StickerData(i, uri.toString(), model.getX(), model.getY(), model.getRotation(),
                                model.getScale(), model.getAngle()));
                        if (!savedDesignMode) {
                            Bundle bundle = new Bundle();
                            bundle.putString("sticker_name", model.getFileName());
                            MyApp.analytics.logEvent("sticker_selected", bundle);
                        }
                        break;
                }
            }
        }

        // entityCount counts every entity, the frame included, so the layer loop in
        // loadTemplateEntities covers every index even though the frame is in none of the lists.
        return new DesignData(frameUri, templateMode, entityList.size(), textList, stickerList, imageList, savedDesignMode);
    }

    /**
     * Marks the hint as seen before showing it, so later calls skip it even if this dialog was
     * never confirmed.
     */
    private void showGesturesHintOnce() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preferences.getBoolean(getString(R.string.sWatchedGestures), false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getString(R.string.sWatchedGestures), true);
            editor.apply();

            View layout = getLayoutInflater().inflate(R.layout.dialog_gestures, null, false);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.create();

            final AlertDialog alertDialog = builder.show();

            layout.findViewById(R.id.buttonOkGesture).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Creates the interstitial and starts loading it at once, so it may already be ready when the
     * user saves.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this.getApplicationContext());
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");

        AdRequest request;
        // Check for non-personal ad preference
        if (MyApp.getInstance(this).allowsPersonalizedAds()) {
            request = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        interstitialAd.loadAd(request);
    }

    /**
     * Loads a picked or captured image through Glide as a bitmap capped at 70% of the display,
     * e.g. 756 × 1344 on a 1080 × 1920 screen, and hands it to addPhotoEntity on success. submit()
     * starts the load without a view target; both callbacks return false, so Glide's own handling
     * still runs.
     */
    private void loadImageFromUri(Uri uri) {
        RequestBuilder<Bitmap> load = Glide.with(getApplicationContext())
                .asBitmap();
        load = load.load(uri);

        // Limit the decoded image to 70% of the screen size
        RequestBuilder<Bitmap> sized = load.override((int) (screenWidth * 0.7), (int) (screenHeight * 0.7));
        sized = sized.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                        boolean isFirstResource) {
                ToastHelper.show(getString(R.string.toast_no_imagefile), getApplicationContext(), EditActivity.this, Toast.LENGTH_SHORT);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // addPhotoEntity posts to MotionView, so the entity is added on the UI thread
                // whichever thread delivers this callback.
                addPhotoEntity(resource, null);
                return false;
            }
        });

        sized.submit();
    }

    /**
     * Camera capture, run again by EasyPermissions after a grant for request code 0. The camera is
     * started only when some app handles ACTION_IMAGE_CAPTURE and the target file was created.
     */
    @AfterPermissionGranted(0)
    private void askForCamera() {
        if (EasyPermissions.hasPermissions(this, storagePermissions)) {
            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (pictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }

                if (photoFile != null) {
                    // The camera app writes the full-size photo to this FileProvider URI; the
                    // authority string has to match the provider declared for the app, and read
                    // access to the URI is granted.
                    cameraImageUri = FileProvider.getUriForFile(getApplicationContext(), "com.selronix.birthdaycards.provider", photoFile);
                    pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    // Request code 1; the result is read from cameraImagePath, since the returned
                    // intent is not used for this code.
                    startActivityForResult(pictureIntent, 1);
                }
            }
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(EditActivity.this, getString(R.string.permission_rationale_camera),
                    0, storagePermissions);
        }
    }

    @AfterPermissionGranted(1)
    private void askForImage() {
        if (EasyPermissions.hasPermissions(this, storagePermissions)) {
            Intent openGalleryIntent = new Intent();
            openGalleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            openGalleryIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(openGalleryIntent,
                    getString(R.string.select_photo)), 0);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(EditActivity.this, getString(R.string.permission_rationale),
                    1, storagePermissions);
        }
    }

    /**
     * Resolves a drawable by name for bundled template stickers and backgrounds; the result is 0
     * when nothing matches.
     */
    private int getDrawableId(String resName) {
        return getResources().getIdentifier(resName, "drawable", getPackageName());
    }

    private String getResourceName(int resId) {
        return getResources().getResourceEntryName(resId);
    }

    /**
     * Bundled templates store string resource names in place of text; this turns such a name into
     * an id for getString.
     */
    private int getStringId(String  resName) {
        return getResources().getIdentifier(resName, "string", getPackageName());
    }

    /**
     * Returns the selection only if it is text. Any other selection, no selection, or a view not
     * yet bound gives null, which the styling actions treat as nothing to change.
     */
    private TextEntity getSelectedTextEntity() {
        if (motionView != null && (motionView.getSelectedEntity() instanceof TextEntity)) {
            return (TextEntity) motionView.getSelectedEntity();
        } else {
            return null;
        }
    }

    /**
     * Same visibility changes as onSelectionCleared, plus clearing the selection in MotionView;
     * used after a deletion.
     */
    private void hideEditControls() {
        motionView.deselectEntity();
        textEditPanel.setVisibility(View.GONE);
        sizeSeekBar.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        layerButton.setVisibility(View.GONE);
    }

    /**
     * Looks up views and creates the FontProvider; it must run before bindControls and
     * readIntentExtras, which use these fields.
     */
    private void initViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        fontHelper = new FontProvider(getResources());
        selectedFont = fontHelper.getDefaultFontName();

        motionView = findViewById(R.id.main_motion_view);
        textEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);
        // bringToFront raises the panel above its sibling views.
        textEditPanel.bringToFront();

        deleteButton = findViewById(R.id.fBorrar);
        layerButton = findViewById(R.id.fLayer);

        motionView.setMotionViewCallback(motionViewCallback);

        sizeSeekBar = findViewById(R.id.seekBarSize);
        colorButton = findViewById(R.id.text_entity_color_change);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Request codes are 0 for the gallery chooser, 1 for camera capture and 2 for the sticker
     * picker; cancelled or failed results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0: {
                if (result != null) {
                    Uri selectedUri = result.getData();
                    loadImageFromUri(selectedUri);
                    break;
                }
                // No break. Falls through to load the image from the camera file path
            }
            case 1:
                // createImageFile set this path, and onRestoreInstanceState brings it back after
                // recreation.
                Uri selectedUri = Uri.parse(cameraImagePath);
                loadImageFromUri(selectedUri);
                break;
            case 2: {
                if (result != null) {
                    // 0 is the fallback for a missing extra and is treated as no selection.
                    int stickerId = result.getIntExtra("extra_sticker_id", 0);
                    if (stickerId != 0) {
                        addStickerEntity(stickerId, null, false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Only a permanent denial leads anywhere: the settings dialog lets the user grant the
     * permission by hand. Any other denial just leaves the action undone.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Back always asks for confirmation; the activity finishes only from the close dialog's
     * button.
     */
    @Override
    public void onBackPressed() {
        showCloseDialog();
    }

    /**
     * Renders a PNG thumbnail for each frame in FrameCatalog. For each frame it loads the bundled
     * template, waits, captures the MotionView and writes the image as <frame resource name>t.png
     * into a drawable-pt folder under shared Pictures. It runs in an AsyncTask and is reached only
     * through intent mode 3.
     */
    @SuppressLint("StaticFieldLeak")
    private void exportTemplateThumbnails() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (FrameDesign frame : FrameCatalog.frames) {
                    int resID = frame.getImageResId();
                    templateMode = frame.isTemplateMode();
                    String templateName = frame.getName();
                    loadTemplateEntities(templateName, false, resID);

                    try {
                        // Gives the posted add runnables time to run on the UI thread before the
                        // canvas is captured; the delay is fixed and not tied to their completion.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Bitmap bitmap = motionView.createBitmap(true);

                    // Uses the frame's resource entry name, so each thumbnail is named after its
                    // frame.
                    saveStickerThumbnail(bitmap, getResourceName(resID), "pt");
                }
                return null;
            }
        }.execute();
    }

    /**
     * Order matters: views first, then listeners on them, then content from the intent, which
     * relies on colorButton and fontHelper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);

        initViews();
        bindControls();

        readIntentExtras();

        loadInterstitialIfNeeded();
    }

    /**
     * Save state values to restore them when the activity is recreated
     */
    @Override
    protected void onSaveInstanceState(Bundle save) {
        super.onSaveInstanceState(save);

        // Only these fields are stored; each key is read back one to one in
        // onRestoreInstanceState.
        save.putParcelable("file_uri", cameraImageUri);
        save.putInt("f", frameResId);
        save.putBoolean("g", templateMode);
        save.putInt("h", textColor);
        save.putString("i", templateName);
        save.putString("j", cameraImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle save) {
        // Android calls this after onCreate, so the restored values replace the ones
        // readIntentExtras set from the intent.
        super.onRestoreInstanceState(save);

        cameraImageUri = save.getParcelable("file_uri");
        frameResId = save.getInt("f");
        templateMode = save.getBoolean("g");
        textColor = save.getInt("h");
        templateName = save.getString("i");
        cameraImagePath = save.getString("j");
    }

    private void loadInterstitialIfNeeded() {
        // Unless user is Premium, an interstitial is loaded to be shown after saving
        if (!MyApp.getInstance(this).isFullVersion()) {
            loadInterstitialAd();
        }
    }

    /**
     * Open the next Activity to show the created card
     */
    private void openDisplayActivity(File imageFile) {
        // Only the file name is passed, under the gFilename string key; finish removes the editor
        // from the back stack, so Back from the display screen does not return here.
        Intent displayIntent = new Intent(this, DisplayActivity.class);
        displayIntent.putExtra(getString(R.string.gFilename), imageFile.getName());

        startActivity(displayIntent);
        finish();
    }

    /**
     * Save the created bitmap to an image file and save entities to JSON file.
     * If the ad was loaded, show it and open the Display activity  when ad is closed.
     */
    @AfterPermissionGranted(2)
    private void saveMethod() {
        // Run again by EasyPermissions after a grant for request code 2. One timestamp names the
        // design folder, its JSON file and the exported image, so both outputs of one save can be
        // matched.
        if (EasyPermissions.hasPermissions(this, storagePermissions)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            String timeStamp = createTimestamp();

            // Save json data
            if (preferences.getBoolean(getString(R.string.sEditable), true)) {
                // The design folder is <filesDir>/<timestamp>/ and holds the entity bitmaps and
                // <timestamp>.json, the layout that loadDesignData reads back for mode 2.
                File directory = createDirectory(getFilesDir().getAbsoluteFile(), timeStamp);
                if (directory.exists()) {
                    DesignData data = buildDesignData(directory);

                    // Null means an entity bitmap failed to save; the JSON is then skipped, but
                    // the image export below still runs.
                    if (data != null) {
                        Gson gson = new Gson();
                        String json = gson.toJson(data);
                        writeJson(directory, timeStamp, json);
                    }
                }
            }

            // Save image
            File dir = createDirectory(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "BirthdayCards");

            if (dir.exists()) {
                Bitmap.CompressFormat format = getImageFormat(preferences);
                int quality = getImageQuality(preferences, format);
                // ".jpg" only for JPEG; every other format from getImageFormat is PNG.
                String ext = (format == Bitmap.CompressFormat.JPEG) ? ".jpg" : ".png";

                Bitmap bitmap = motionView.createBitmap(false);

                // This filename already carries its extension, unlike the bitmaps written without
                // one in buildDesignData.
                File file = saveBitmap(bitmap, dir, timeStamp + ext, quality, format);
                // A failed write leaves the editor open, as a missing folder does.
                if (file == null) {
                    return;
                }

                // Make the image available in the Gallery
                scanFile(file);

                MyApp.analytics.logEvent("image_saved", null);

                if (MyApp.getInstance(this).isFullVersion()) {
                    // User is premium, so go directly to the Display activity
                    openDisplayActivity(file);
                } else {
                    // When the ad is available, show it and later go to Display activity
                    showAdThenOpen(file);
                }
            }
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(EditActivity.this, getString(R.string.permission_rationale),
                    2, storagePermissions);
        }
    }

    /**
     * Shows an ad when loaded and goes to the Display activity after ad is closed
     */
    private void showAdThenOpen(final File file) {
        // The listener is attached after show(); onAdClosed clears it and drops the reference
        // before moving on, so each ad instance is shown at most once.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd.setAdListener(null);
                    interstitialAd = null;
                    openDisplayActivity(file);
                }
            });
        } else {
            // Ad is not loaded, skip it and continue
            openDisplayActivity(file);
        }
    }

    /**
     * Extras "b" and "c" set template mode and text colour. "e" chooses how the canvas is filled:
     * 0 a lone frame drawable from "a", 1 a bundled template "d" over frame "a", 2 a design "d"
     * saved under internal files, 3 the thumbnail export; other values leave it empty. Without
     * extras it loads from the assets using the current field values.
     */
    private void readIntentExtras() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            templateMode = extras.getBoolean("b");
            textColor = extras.getInt("c");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setCompoundDrawableTintList needs API 23, so older devices keep the default
                // tint.
                colorButton.setCompoundDrawableTintList(ColorStateList.valueOf(textColor));
            }

            switch (extras.getInt("e")) {
                case 0:
                    frameResId = extras.getInt("a");
                    addDrawableEntity(frameResId);
                    showGesturesHintOnce();
                    break;
                case 1:
                    frameResId = extras.getInt("a");
                    templateName = extras.getString("d");
                    loadTemplateEntities(templateName, false, frameResId);
                    showGesturesHintOnce();
                    break;
                case 2:
                    templateName = extras.getString("d");
                    loadTemplateEntities(templateName, true, 0);
                    // Set after loading starts; the add methods only post work, and
                    // savedDesignMode is read only when saving.
                    savedDesignMode = true;
                    break;
                case 3:
                    exportTemplateThumbnails();
                    break;
            }
        } else {
            loadTemplateEntities(templateName, false, frameResId);
        }
    }

    /**
     * Flips bold on the selected text; update followed by invalidate, the pair every style change
     * uses, refreshes the entity and redraws the view.
     */
    private void toggleBold() {
        TextEntity selected = getSelectedTextEntity();
        if (selected != null) {
            if (selected.getModel().getTextStyle().isBold()) {
                selected.getModel().getTextStyle().setBold(false);
            } else {
                selected.getModel().getTextStyle().setBold(true);
            }
            selected.update();
            motionView.invalidate();
        }
    }

    /**
     * Same pattern as toggleBold, applied to italic.
     */
    private void toggleItalic() {
        TextEntity selected = getSelectedTextEntity();
        if (selected != null) {
            if (selected.getModel().getTextStyle().isItalic()) {
                selected.getModel().getTextStyle().setItalic(false);
            } else {
                selected.getModel().getTextStyle().setItalic(true);
            }
            selected.update();
            motionView.invalidate();
        }
    }

    /**
     * Same pattern as toggleBold, applied to the shadow.
     */
    private void toggleShadow() {
        TextEntity selected = getSelectedTextEntity();
        if (selected != null) {
            if (selected.getModel().getTextStyle().hasShadow()) {
                selected.getModel().getTextStyle().setShadow(false);
            } else {
                selected.getModel().getTextStyle().setShadow(true);
            }
            selected.update();
            motionView.invalidate();
        }
    }

    /**
     * Replaces the selected text's content; an identical string causes no refresh.
     */
    private void updateTextContent(String text) {
        TextEntity entity = getSelectedTextEntity();
        if (entity != null) {
            TextModel model = entity.getModel();

            if (!text.equals(model.getText())) {
                model.setText(text);
                entity.update();
                motionView.invalidate();
            }

        }
    }

    /**
     * Shows a dialog to let the user enter or edit the text of a text entity
     */
    private void showTextInputDialog(final boolean addEntity) {
        // With addEntity false and a text selected, the field starts with that text; otherwise it
        // starts empty. Confirming with unchanged or empty text does nothing, so text cannot be
        // cleared to an empty string from here.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_dialog));

        final EditText input = new EditText(this);
        final String currentText;

        final TextEntity selected = getSelectedTextEntity();

        if (selected != null && !addEntity) {
            currentText = selected.getModel().getText();
            input.setText(currentText);
        } else {
            currentText = "";
        }

        builder.setView(input);
        builder.setPositiveButton(getString(R.string.text_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newText = input.getText().toString();
                if (!currentText.equals(newText) && !newText.equals("")) {
                    if (addEntity) {
                        // Defaults for new text: layer -1, x 0, y 0.4, rotation 0, scale 0, the
                        // current font, size 0.09 (slider progress 2), the current colour for both
                        // colour arguments, and no italic, bold or shadow.
                        TextData data = new TextData(-1, newText, 0f, .4f, 0f, 0f, selectedFont, 0.09f,
                                textColor, textColor, false, false, false);
                        addTextEntity(data);
                    } else {
                        updateTextContent(newText);
                    }
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.text_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final Dialog alertDialog = builder.create();
        alertDialog.show();

        // Let the dialog's input receive focus and the soft keyboard
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Show keyboard
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Does nothing without a selected text entity. The wheel starts at the current colour, except
     * black, which starts as white. Confirming updates textColor, so the pick also becomes the
     * colour of the next new text, then restyles the entity and tints the button; cancel changes
     * nothing.
     */
    private void pickTextColor() {
        TextEntity selected = getSelectedTextEntity();
        if (selected == null) {
            return;
        }

        final int bkgColor;

        if (textColor == Color.BLACK) {
            bkgColor = Color.WHITE;
        } else {
            bkgColor = textColor;
        }

        ColorPickerDialogBuilder dialogBuilder = ColorPickerDialogBuilder.with(this);

        dialogBuilder.initialColor(bkgColor);
        dialogBuilder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        dialogBuilder.density(5);
        dialogBuilder.lightnessSliderOnly();

        dialogBuilder.setPositiveButton(R.string.ok, new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                textColor = selectedColor;
                TextEntity entity = getSelectedTextEntity();
                if (entity != null) {
                    entity.getModel().getTextStyle().setColor(textColor);
                    entity.update();
                    motionView.invalidate();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        colorButton.setCompoundDrawableTintList(ColorStateList.valueOf(textColor));
                    }
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.build().show();
    }

    /**
     * A pick always updates selectedFont for future text, and also restyles the selected text if
     * there is one.
     */
    private void pickFont() {
        final List<String> fonts = fontHelper.getFontNames();
        FontAdapter adapter = new FontAdapter(this, fonts, fontHelper);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(R.string.select_font);
        alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedFont = fonts.get(which);

                TextEntity entity = getSelectedTextEntity();
                if (entity != null) {
                    entity.getModel().getTextStyle().setFontName(selectedFont);
                    entity.update();
                    motionView.invalidate();
                }
            }
        });
        alertDialog.setNegativeButton(getString(R.string.text_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = alertDialog.show();
        // Keeps the list's scrollbar visible rather than letting it fade.
        dialog.getListView().setScrollbarFadingEnabled(false);
    }

    /**
     * Reads a design from <filesDir>/<name>/<name>.json when inFilesDir is true, or from
     * assets/templates/<name> otherwise, and parses it with Gson into DesignData. Open failures
     * are only printed to the log.
     */
    private DesignData loadDesignData(String filename, boolean inFilesDir) {
        InputStream inputStream;
        BufferedReader bufferedReader = null;
        if (inFilesDir) {
            // Same nesting that saveMethod creates: the folder and the file share the timestamp
            // name.
            File file = new File(getFilesDir().getAbsoluteFile() + "/" + filename, filename + ".json");
            Uri uri = Uri.fromFile(file);

            try {
                inputStream = getContentResolver().openInputStream(uri);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            } catch (FileNotFoundException ioException) {
                ioException.printStackTrace();
            }
        } else {
            // Open from assets
            try {
                AssetManager manager = getResources().getAssets();
                inputStream = manager.open("templates/" + filename);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }

        DesignData data = new Gson().fromJson(bufferedReader, DesignData.class);
        try {
            bufferedReader.close();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return data;
    }

    /**
     * Loads a design from a json file and adds its entities
     */
    private void loadTemplateEntities(String filename, boolean inFilesDir, int resID) {
        // Loads the file first, because the background choice and the template flag depend on its
        // contents.
        DesignData data = loadDesignData(filename, inFilesDir);
        // The design's own template flag replaces the one from the intent.
        templateMode = data.isTemplateMode();

        // Saved designs carry their background as a stored file URI; bundled templates use the
        // frame drawable resID.
        if (inFilesDir) {
            // Load background image
            addImageEntity(data.designUri(), inFilesDir, data.isTemplateMode());
        } else {
            addDrawableEntity(resID);
        }

        int numEntities = data.entityCount();

        // Each layer index from 0 to entityCount − 1 is matched against every list, and the add
        // methods post to MotionView in call order, so entities are queued in their saved stacking
        // order. Each list is scanned once per layer, so the work grows with layers times list
        // sizes.
        for (int i = 0; i < numEntities; i++) {
            // Search for all entities belonging to that index layer
            for (int j = 0; j < data.textList().size(); j++) {
                TextData textData = data.textList().get(j);
                if (textData.layer() == i) {
                    if (!inFilesDir) {
                        // When loading a bundled template, translate the text ID to string and set it
                        String text = getString(getStringId(textData.text()));
                        textData.setText(text);
                    }

                    // Save color and apply to button's drawable tint
                    textColor = textData.color();
                    textData.setColor(textColor);
                    addTextEntity(textData);
                }
            }

            for (int j = 0; j < data.imageList().size(); j++) {
                ImageData imageData = data.imageList().get(j);
                if (imageData.layer() == i) {
                    addPhotoEntity(null, imageData);
                }
            }

            for (int j = 0; j < data.stickerList().size(); j++) {
                StickerData stickerData = data.stickerList().get(j);
                if (stickerData.layer() == i) {
                    addStickerEntity(0, stickerData, inFilesDir);
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The button ends up tinted with the last loaded text's colour, or with the intent
            // colour when the design has no text.
            colorButton.setCompoundDrawableTintList(ColorStateList.valueOf(textColor));
        }
    }


    /**
     * Both buttons close the dialog and apply the checkbox: ticked stores false under sWarnDelete
     * and stops warnings, unticked keeps them on without writing anything. Only the delete button
     * removes the selected entity and hides the edit controls.
     */
    private void showDeleteDialog() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_delete_element, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setTitle(R.string.element_dialog);
        builder.create();

        final AlertDialog alertDialog = builder.show();

        final CheckBox checkBox = layout.findViewById(R.id.checkBoxWarn);

        layout.findViewById(R.id.buttonDeleteElement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                warnOnDelete = shouldWarnOnDelete(checkBox.isChecked());

                motionView.deleteSelectedEntity();
                hideEditControls();
            }
        });

        layout.findViewById(R.id.buttonDontDeleteElement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                warnOnDelete = shouldWarnOnDelete(checkBox.isChecked());
            }
        });
    }

    /**
     * Returns the new warnOnDelete value; the preference is written only when the box was ticked
     * and is never set back to true here.
     */
    private boolean shouldWarnOnDelete(boolean dontShow) {
        if (dontShow) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(EditActivity.this).edit();
            editor.putBoolean(getString(R.string.sWarnDelete), false);
            editor.apply();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Continue only closes the dialog; close editing finishes the activity without saving.
     */
    private void showCloseDialog() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_close_editing, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setTitle(R.string.quit_dialog);
        builder.setMessage(R.string.quit_dialog_message);
        builder.create();

        final AlertDialog alertDialog = builder.show();

        layout.findViewById(R.id.buttonContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        layout.findViewById(R.id.buttonCloseEditing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                finish();
            }
        });
    }

    /**
     * The dialog is dismissed right after the request starts, whether or not permission still has
     * to be asked.
     */
    private void showSelectPhotoDialog() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_select_photo, null, false);

        Button bGallery = layout.findViewById(R.id.bFromGallery);
        Button bCamera = layout.findViewById(R.id.bFromCamera);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.create();

        final AlertDialog alertDialog = builder.show();

        bGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForImage();
                alertDialog.dismiss();
            }
        });

        bCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForCamera();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Saving starts only from this dialog's save button; the other button just closes it.
     */
    private void showSaveDialog() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_save, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setTitle(R.string.save_dialog);
        builder.create();

        final AlertDialog alertDialog = builder.show();

        layout.findViewById(R.id.buttonSaveImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();

                saveMethod();
            }
        });

        layout.findViewById(R.id.buttonContinueEditing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * The mkdirs result is ignored; callers check exists() on the returned folder before writing
     * into it.
     */
    private File createDirectory(File rootDirectory, String folder) {
        File direct = new File(rootDirectory, folder);
        if (!direct.exists()) {
            direct.mkdirs();
        }

        return direct;
    }

    /**
     * Writes bitmap to rootDirectory/filename with the given format and quality. An IOException is
     * reported to Crashlytics and turns the result into null, which buildDesignData and saveMethod
     * both treat as a failed save.
     */
    private File saveBitmap(Bitmap bitmap, File rootDirectory, String filename, int quality, Bitmap.CompressFormat format) {
        File file = new File(rootDirectory, filename);

        try {
            OutputStream fOut = new FileOutputStream(file);
            bitmap.compress(format, quality, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException ioException) {
            FirebaseCrashlytics.getInstance().recordException(ioException);
            file = null;
        }

        return file;
    }

    /**
     * Saves the main MotionView bitmap to a single file for use as a thumbnail
     */
    private String saveStickerThumbnail(Bitmap bitmap, String filename, String density) {
        // Writes a PNG named <filename>t.png into Pictures/drawable-<density> on shared storage
        // and returns that name. Write errors are only printed, and the name is returned whether
        // or not the file was written.
        String name = filename + "t.png";

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "drawable-" + density);

        boolean success = true;

        if (!dir.exists()) {
            success = dir.mkdirs();
        }

        if (success) {
            File imageFile = new File(dir, name);

            try {
                OutputStream fOut = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            scanFile(imageFile);
        }

        return name;
    }

    /**
     * Decodes and resizes a Bitmap from an Uri.
     *
     * @param uri       Uri of the bitmap file
     * @param reqWidth  Requested width for the bitmap
     * @param reqHeight Requested height for the bitmap
     * @return the resized bitmap
     */
    private Bitmap decodeSampledBitmap(Uri uri, int reqWidth, int reqHeight) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);

            // Second InputStream is required
            InputStream inputStream2 = getContentResolver().openInputStream(uri);

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // The second pass decodes pixels at the sample size; BitmapFactory rounds it down to a
            // power of two, so for example 3 acts as 2.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream2, null, options);
            inputStream2.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure, a missing file included, is logged and reported to Crashlytics, and the
            // method returns null.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return null;
    }

    /**
     * Returns 1 when the image already fits. Otherwise it returns the longer side divided by its
     * requested size, rounded. For example, 4000 × 3000 into 1080 × 1920: width is longer, 4000 /
     * 1080 ≈ 3.70, so 4. A square image takes the height branch.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Scale down by the ratio of the longer side to its requested size
            if (width > height) {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            } else {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            }
        }

        return inSampleSize;
    }

    /**
     * Keeps the edit controls in step with MotionView's selection and taps; registered in
     * initViews.
     */
    private final MotionView.MotionViewCallback motionViewCallback = new MotionView.MotionViewCallback() {
        @Override
        public void onEntitySelected(Entity entity) {
            if (entity instanceof TextEntity) {
                sizeSeekBar.setVisibility(View.VISIBLE);

                // Inverse of the slider mapping in bindControls: size / 0.03 − 1, truncated to an
                // int.
                sizeSeekBar.setProgress((int) (getSelectedTextEntity().getModel().getTextStyle().getSize() / 0.03f)-1);

                deleteButton.setVisibility(View.VISIBLE);

                // The layer button appears only when the entity is not already on top.
                if (!motionView.isTopEntity(entity)) {
                    layerButton.setVisibility(View.VISIBLE);
                }

                textEditPanel.setVisibility(View.VISIBLE);
            } else if (entity.getModel().getType() != 0) {
                // Photos and stickers get delete and layer controls but no size slider or text
                // panel; a type 0 frame or background matches neither branch, so selecting it
                // shows no controls.
                sizeSeekBar.setVisibility(View.GONE);

                deleteButton.setVisibility(View.VISIBLE);

                if (!motionView.isTopEntity(entity)) {
                    layerButton.setVisibility(View.VISIBLE);
                }
                textEditPanel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStartHint() {
            ToastHelper.show(getString(R.string.toast_start), getApplicationContext(),
                    EditActivity.this, Toast.LENGTH_SHORT);
        }

        @Override
        public void onSelectionCleared() {
            textEditPanel.setVisibility(View.GONE);
            sizeSeekBar.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            layerButton.setVisibility(View.GONE);
        }

        @Override
        public void onEntityTapped(Entity entity) {
            // Tapping text opens the edit dialog for the current selection; tapping any image
            // entity, frames included, calls flip on its model.
            if (entity instanceof TextEntity) {
                // Show text dialog
                showTextInputDialog(false);
            } else {
                entity.getModel().flip();
            }
        }
    };

}
