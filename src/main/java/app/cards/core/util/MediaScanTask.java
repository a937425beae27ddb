/*
 * An AsyncTask whose doInBackground calls scan on each scanner given to execute, in order, and
 * returns no result.
 */
package app.cards.core.util;

import android.os.AsyncTask;

/**
 * Runs media scans off the main thread.
 */
public class MediaScanTask extends AsyncTask<LocalMediaScanner, Void, Void> {

    @Override
    protected Void doInBackground(LocalMediaScanner... scanners) {
        for (LocalMediaScanner scanner : scanners) {
            scanner.scan();
        }
        return null;
    }
}
