/*
 * Describes one card frame, whose frameID also serves as a drawable resource id, and places its
 * bitmap on a MotionView as an ImageEntity scaled to the view's current width and height. The
 * export and default paths also write the scaled bitmap as a PNG named "design" into the project
 * directory and store that file's uri through the base class's setUri. The crash path only loads
 * the given uri, after recording it as a crash key. Only the four fields declared here are
 * parcelled, and the index set in the constructor is 0 again after a restore.
 */
package com.selronix.birthdaycards.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.selronix.birthdaycards.widget.MotionView
import com.google.android.gms.internal.play_billing.u_2
import crashreporting.CrashReporter
import crashreporting.CustomKeys
import entities.ImageEntity
import java.io.File
import unnamed.BitmapUtils

/**
 * Model class for Frame
 */
class FrameViewModel : BaseViewModel, Parcelable {

    val frameID: Int
    val premium: Boolean
    var isBackground : Boolean = false
        private set
    val templateName: String

    /**
     * Returns INITIAL_SCALE, which is 1.0, to the base class.
     */
    override fun getInitialScale(): Float {
        return INITIAL_SCALE
    }

    constructor(frameID: Int, premium: Boolean, isBackground: Boolean, templateName: String) {
        this.frameID = frameID
        this.premium = premium
        this.isBackground = isBackground
        this.templateName = templateName
        // Every construction, including a restore from a parcel, starts at index 0.
        setIndex(0)
    }

    constructor() : this(0, false, false, "")

    fun addFrameFromCrashToMotionView(motionView: MotionView, frameFile: String) {

        // Record the frame file so a crash while loading it can be traced
        u_2.x(CrashReporter.getInstance()) { customKeys: CustomKeys -> customKeys.builder.keysAndValues.put("crashed_frame_file", frameFile) }

        val uri = Uri.parse(frameFile)
        val selectedFrameBitmap = BitmapUtils.loadScaledBitmap(uri,
            motionView.width,
            motionView.height,
            motionView.context)
        // Unlike the two other paths, no file is saved here and the uri is left unchanged.
        motionView!!.addEntity(ImageEntity(
            this, selectedFrameBitmap!!, motionView.width,
            motionView.height
        ))

    }

    fun exportFrameToProject(motionView: MotionView, projectDirectory: File, frameFile: String) {

        val selectedFrame = BitmapUtils.loadScaledBitmap(
            Uri.parse(frameFile),
            motionView.width,
            motionView.height,
            motionView.context
        )!!

        // PNG is lossless, so the quality of 100 has no effect. The file uri is stored as a string
        // on the base model before the entity is added.
        val uri = Uri.fromFile(BitmapUtils.saveBitmap(selectedFrame, projectDirectory, "design", 100, Bitmap.CompressFormat.PNG)).toString()
        //Set uri in base view model
        this.setUri(uri)
        motionView.addEntity(ImageEntity(this,selectedFrame,motionView.width,motionView.height))

    }


    fun addDefaultFrameToMotionView(motionView: MotionView, projectDirectory: File) {
        // frameID is used as a resource id here, so it must name a drawable that BitmapFactory can
        // decode.
        val selectedFrame = BitmapFactory.decodeResource(motionView.context.resources, frameID)

        val scaledFrame = BitmapUtils.scaleBitmap(motionView.width, motionView.height, selectedFrame)

        val uri = Uri.fromFile(BitmapUtils.saveBitmap(scaledFrame,
            projectDirectory,
            "design",
            100,
            Bitmap.CompressFormat.PNG)).toString()
        //Set uri in base view model
        this.setUri(uri)
        motionView.addEntity(ImageEntity(this,scaledFrame,motionView.width,motionView.height))

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order matches CREATOR, and the two Booleans are written as ints. The uri and index from
     * the base model are not written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(frameID)
        dest.writeInt(if (premium) 1 else 0)
        dest.writeInt(if (isBackground) 1 else 0)
        dest.writeString(templateName)
    }

    companion object {
        const val INITIAL_SCALE = 1.0f

        @JvmField
        val CREATOR: Parcelable.Creator<FrameViewModel> =
            object : Parcelable.Creator<FrameViewModel> {
                override fun createFromParcel(parcel: Parcel): FrameViewModel {
                    return FrameViewModel(
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<FrameViewModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
