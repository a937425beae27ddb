/*
 * Builds the NavDirections that the gallery screen passes to its NavController. Each companion
 * function pairs an action id from the navigation graph with a Bundle of that action's arguments.
 * Action carries both for the routes that take arguments. The select-design route takes none and
 * uses ActionOnlyNavDirections.
 */
package com.selronix.birthdaycards.fragment

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.selronix.birthdaycards.R

/** The gallery's routes in the navigation graph, as Safe Args writes them. */
class GalleryFragmentDirections private constructor() {

    /**
     * Returns the same Bundle instance on every call to getArguments.
     */
    private class Action(private val actionId: Int, private val arguments: Bundle) : NavDirections {
        override fun getActionId() = actionId
        override fun getArguments() = arguments
    }

    companion object {
        /** Opens the editor on the saved design of that name (the editor's mode 2 reads "d"). */
        fun actionGalleryFragmentToEditFragment(projectPath: String): NavDirections =
            Action(R.id.action_galleryFragment_to_editFragment, bundleOf("d" to projectPath))

        fun actionGalleryFragmentToSelectDesignFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_galleryFragment_to_selectDesignFragment)

        /** Shows the card of that file name. */
        fun actionGalleryFragmentToDisplayFragment(name: String): NavDirections =
            Action(R.id.action_galleryFragment_to_displayFragment, bundleOf("filename" to name))
    }
}
