/*
 * Keeps one file and a context so that scan can later ask MediaScannerConnection to index the
 * file's absolute path. It passes no MIME type and no completion callback.
 */
package app.cards.core.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Tells the media store about a saved or deleted file, so galleries list what is on disk.
 */
public class LocalMediaScanner {

    private final File file;
    private final Context context;

    public LocalMediaScanner(File file, Context context) {
        this.file = file;
        this.context = context;
    }

    public void scan() {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
