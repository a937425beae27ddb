/*
 * Implements three callbacks for an editor fragment, chosen by action. Action 0 handles a gallery
 * activity result and action 1 a camera activity result. In both, a result code of -1 leads to
 * setLoading(false) and an asynchronous bitmap load from a URI, and the bitmap goes to the
 * fragment method named in the callback object. Any other action value takes a boolean: true saves
 * the image if the canvas is laid out, and false shows a snackbar with a rationale string.
 */
package com.selronix.birthdaycards.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.utils.PreferenceUtils;

import checks.NullChecks;

import editor.EditorBinding;

import results.ResultCallback;

import unnamed.BitmapUtils;

import widgets.ValueCallback;

public final class EditorCallback implements ResultCallback, ValueCallback {
    /**
     * 0 is the gallery result, 1 the camera result, and any other value the boolean path.
     */
    public final int action;
    public final EditorFragment fragment;

    public EditorCallback(EditorFragment editorFragment, int i) {
        this.action = i;
        this.fragment = editorFragment;
    }

    @Override
    public final void onResult(Object obj) {
        EditorFragment editorFragment = this.fragment;
        switch (this.action) {
            case 0: {
                ActivityResult activityResult = (ActivityResult) obj;
                int i = EditorFragment.$stable;
                NullChecks.checkParameter("this$0", editorFragment);
                NullChecks.checkParameter("result", activityResult);
                // -1 equals Activity.RESULT_OK. Any other code, such as 0 for a cancelled pick,
                // leaves the fragment untouched.
                if (activityResult.e == -1) {
                    Intent intent = activityResult.x;
                    // A successful result with no intent or no data URI is also ignored, and
                    // setLoading is not called.
                    if (intent != null && intent.getData() != null) {
                        editorFragment.setLoading(false);
                        Context applicationContext = editorFragment.T().getApplicationContext();
                        NullChecks.checkExpression("getApplicationContext(...)", applicationContext);
                        // The strings name the target method and its JVM signature, which takes a
                        // Bitmap and an ImageType. The leading 2 matches those two parameters.
                        BitmapUtils.loadBitmap(applicationContext, intent.getData(), new EditorFragment$askForPhotoLauncher$1$1$1(2, editorFragment, EditorFragment.class, "loadGalleryPhotoToMotionView", "loadGalleryPhotoToMotionView(Landroid/graphics/Bitmap;Lcom/selronix/birthdaycards/viewmodel/ImageType;)V", 0));
                    }
                }
                return;
            }
            case 1: {
                ActivityResult activityResult = (ActivityResult) obj;
                int i = EditorFragment.$stable;
                NullChecks.checkParameter("this$0", editorFragment);
                NullChecks.checkParameter("it", activityResult);
                // A cancelled capture is ignored, as in case 0. Otherwise the image is read from
                // cameraPhotoUri, which must already hold a URI string.
                if (activityResult.e == -1) {
                    editorFragment.setLoading(false);
                    Uri parse = Uri.parse(editorFragment.cameraPhotoUri);
                    Context applicationContext = editorFragment.T().getApplicationContext();
                    NullChecks.checkExpression("getApplicationContext(...)", applicationContext);
                    // Same loading path as case 0, but the URI comes from the fragment's field
                    // rather than from the result intent.
                    BitmapUtils.loadBitmap(applicationContext, parse, new EditorFragment$askForCameraLauncher$1$1(2, editorFragment, EditorFragment.class, "loadCameraPhotoToMotionView", "loadCameraPhotoToMotionView(Landroid/graphics/Bitmap;Lcom/selronix/birthdaycards/viewmodel/ImageType;)V", 0));
                }
                return;
            }
            default: {
                boolean booleanValue = (Boolean) obj;
                int i = EditorFragment.$stable;
                NullChecks.checkParameter("this$0", editorFragment);
                if (booleanValue) {
                    EditorBinding binding = editorFragment.binding;
                    NullChecks.checkNotNull(binding);
                    // Until the canvas has gone through a layout pass, a true result is dropped,
                    // and nothing here retries the save.
                    if (binding.canvas.isLaidOut()) {
                        editorFragment.saveImage(true);
                    }
                } else {
                    EditorBinding binding = editorFragment.binding;
                    NullChecks.checkNotNull(binding);
                    // The root view is fetched twice and passed as both of the first two
                    // showSnackbar arguments.
                    ConstraintLayout root = binding.root;
                    NullChecks.checkExpression("getRoot(...)", root);
                    EditorBinding binding2 = editorFragment.binding;
                    NullChecks.checkNotNull(binding2);
                    ConstraintLayout root2 = binding2.root;
                    NullChecks.checkExpression("getRoot(...)", root2);
                    String s = editorFragment.s(R.string.permission_rationale);
                    NullChecks.checkExpression("getString(...)", s);
                    PreferenceUtils.showSnackbar(root, root2, s, EditorFragment$onViewCreated$1$1.INSTANCE);
                }
                return;
            }
        }
    }
}
