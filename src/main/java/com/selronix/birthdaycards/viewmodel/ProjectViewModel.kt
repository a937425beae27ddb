/*
 * Wraps one saved card's image file and derives from its name the folder of design data under
 * filesDir, so listing, editing, deleting and sharing all key on the same base name. Only the
 * design folder is tied to filesDir; the image stays wherever the given file lies. The stored
 * context serves filesDir, while shareCard starts its chooser from the context passed to it.
 */
package com.selronix.birthdaycards.viewmodel

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.selronix.birthdaycards.R
import com.selronix.birthdaycards.utils.FileUtils
import com.selronix.birthdaycards.utils.getFileDate
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One saved card: its image file, named <timestamp>.<ext>, and its design data, saved by the
 * editor at filesDir/<timestamp>/<timestamp>.json when the card can be edited again.
 */
class ProjectViewModel(private val context: Context, private val file: File) {

    fun getFile() = file

    /** The image file's name, extension included. */
    fun getName(): String = file.name

    /** The name of the saved design: the file's name without its extension. */
    fun getProjectPath(): String = file.nameWithoutExtension

    /** The save time as yyyyMMdd'T'HHmmss. */
    fun getDate(): String =
        SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(Date(getFileDate(file)))

    /**
     * Recomputed on every call from the file name, so a card named abc.jpg maps to filesDir/abc
     * and its design to filesDir/abc/abc.json.
     */
    private val projectDirectory get() = File(context.filesDir.absoluteFile, getProjectPath())

    /** A card can be edited when its design data exists. */
    fun isEditable() = File(projectDirectory, getProjectPath() + ".json").exists()

    /** Deletes the card's image and its design data. */
    fun deleteProject() {
        FileUtils.deleteFile(file)
        // Runs after the image is deleted and removes the design folder together with its
        // contents.
        FileUtils.deleteFolderAndFiles(projectDirectory)
    }

    /** Offers the card's image to other apps. */
    fun shareCard(context: Context) {
        // The authority must match a provider declared as this package name plus .provider; a file
        // outside that provider's configured roots makes getUriForFile throw
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            // Every extension other than png, jpg included, is sent as JPEG.
            type = if (file.extension == "png") "image/png" else "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this grant the receiving app cannot open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_card)))
    }
}
