/*
 * Shows the saved birthday-card images as a grid, newest first, and sends taps on a card to the
 * edit, display, share or delete actions. The project list is read once from the app's external
 * Pictures/BirthdayCards folder and kept for the fragment's lifetime, so it outlives view
 * rebuilds. The same list is handed to ProjectAdapter, and both deletions and returns from the
 * display screen change it in place. The column count comes from a stored preference and falls
 * back to the install-versus-update check. A preference, written by the dialog's checkbox, can
 * turn off the delete confirmation.
 */
package com.selronix.birthdaycards.fragment

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selronix.birthdaycards.R
import com.selronix.birthdaycards.adapter.ProjectAdapter
import com.selronix.birthdaycards.databinding.DialogDeleteProjectBinding
import com.selronix.birthdaycards.databinding.FragmentGalleryBinding
import com.selronix.birthdaycards.utils.getFileDate
import com.selronix.birthdaycards.utils.navigateSafe
import com.selronix.birthdaycards.utils.setSafeOnClickListener
import com.selronix.birthdaycards.viewmodel.ProjectViewModel
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import java.io.File
import java.util.Arrays

class GalleryFragment : Fragment() {

    private var _binding: FragmentGalleryBinding? = null
    /**
     * Non-null accessor that is valid only between onCreateView and onDestroyView; reading it
     * outside that window throws.
     */
    private val binding get() = _binding!!
    private val prefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(
            requireContext()
        )
    }
    private val navController: NavController by lazy {
        findNavController()
    }
    /**
     * Loaded on first access in onViewCreated and never reloaded, so a rebuilt view reuses this
     * list with any earlier removals already applied.
     */
    private val projects by lazy {
        getFileList()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    // Span count: one column on a fresh install, two once the app has been updated
    private val startingLayout: Int by lazy {
        val packageInfo =
            requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
        // Used only when no layout-style preference is stored; equal timestamps mean the package
        // has never been updated.
        if (packageInfo.firstInstallTime == packageInfo.lastUpdateTime) {
            1
        } else {
            2
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentGalleryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not only when the fragment is first created.
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundleOf(FirebaseAnalytics.Param.SCREEN_NAME to "GalleryFragment"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assumes the host is an AppCompatActivity; the cast throws for any other host.
        val activity = this.activity as AppCompatActivity
        val currentLayout: Int

        activity.supportActionBar?.apply {
            title = getString(R.string.gallery_fragment_title)
            show()
        }

        // With no projects, no adapter is attached, which is why later code reaches the adapter
        // through a safe call.
        if (projects.size != 0) {
            currentLayout =
                prefs.getInt(getString(R.string.preference_currentLayoutStyle), startingLayout)
            val layoutManager = GridLayoutManager(context, currentLayout)
            binding.recyclerViewProjects.layoutManager = layoutManager
            // The adapter receives the same list instance that this fragment edits, and its
            // callbacks are bound as method references.
            binding.recyclerViewProjects.adapter = ProjectAdapter(projects, layoutManager).apply {
                onEditListener = ::goToEditFragment
                onDisplayListener = ::goToDisplayFragment
                onDeleteListener = ::chooseDeleteProjectDialog
                onShareListener = ::shareProjectImage
            }
        } else {
            binding.groupZeroProjectsGallery.visibility = View.VISIBLE
        }

        binding.buttonNewProjectGallery.setSafeOnClickListener {
            goToSelectDesignFragment()
        }

        // Remove the project whose filename was handed back under "display_gallery"
        val backstackEntryDisplayGallery =
            findNavController().currentBackStackEntry?.savedStateHandle?.get<String>("display_gallery")
        // Matches by getName, the same value that goToDisplayFragment passes to the display
        // screen. The if body is empty, so the condition runs only for the side effects inside
        // also.
        if (backstackEntryDisplayGallery != null && projects.find { project ->
                project.getName() == backstackEntryDisplayGallery
            }?.also { project ->
                projects.remove(project)
                binding.recyclerViewProjects.adapter?.notifyDataSetChanged()
                if (projects.size == 0) {
                    binding.textViewZeroProjectsGallery.visibility = View.VISIBLE
                }
            } != null
        ) {
        }
    }

    private fun getFileList(): ArrayList<ProjectViewModel> {
        val projectList: ArrayList<ProjectViewModel>

        val pictures = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val birthdayCardDirectory = File(pictures, "BirthdayCards")

        // A missing directory and a null listFiles result both give an empty list.
        if (birthdayCardDirectory.isDirectory) {
            val files = birthdayCardDirectory.listFiles()
            if (files?.size == 1) {
                return arrayListOf(ProjectViewModel(requireContext(), files[0]))
            } else if (files != null && files.size > 1) {
                // Sorted ascending by getFileDate and then reversed, so the newest comes first:
                // dates 1, 3, 2 sort to 1, 2, 3 and come out as 3, 2, 1. A single file skips the
                // sort.
                Arrays.sort(files) { first, second ->
                    getFileDate(first).compareTo(getFileDate(second))
                }
                projectList = files.mapTo(arrayListOf()) { file -> ProjectViewModel(requireContext(), file) }
                return ArrayList(projectList.reversed())
            } else {
                return arrayListOf()
            }
        }
        return arrayListOf()
    }

    private fun goToEditFragment(project: ProjectViewModel) {
        // The editor gets the project's path, while the display screen gets its name.
        navController.navigateSafe(
            GalleryFragmentDirections.actionGalleryFragmentToEditFragment(project.getProjectPath())
        )
    }

    private fun goToSelectDesignFragment() {
        navController.navigateSafe(GalleryFragmentDirections.actionGalleryFragmentToSelectDesignFragment())
    }

    private fun goToDisplayFragment(project: ProjectViewModel) {
        navController.navigateSafe(
            GalleryFragmentDirections.actionGalleryFragmentToDisplayFragment(project.getName())
        )
    }

    private fun chooseDeleteProjectDialog(viewHolder: RecyclerView.ViewHolder) {
        // The warning is on by default when the preference has never been written.
        if (prefs.getBoolean(getString(R.string.preference_warnDeleteProject), true)) {
            val bindingAlert = DialogDeleteProjectBinding.inflate(layoutInflater)

            val dialog = AlertDialog.Builder(requireContext()).apply {
                setView(bindingAlert.root)
                create()
            }.show()

            dialog.window?.apply {
                setBackgroundDrawableResource(R.drawable.dialog_rounded_background)
            }

            // Checking the box writes false at once, before either button is pressed; unchecking
            // it writes nothing, so the preference does not go back to true.
            bindingAlert.checkboxWarnDeleteProject.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    prefs.edit {
                        putBoolean(getString(R.string.preference_warnDeleteProject), false)
                    }
                }
            }

            bindingAlert.buttonKeepDeleteProject.setSafeOnClickListener {
                dialog.dismiss()
            }

            bindingAlert.buttonDeleteDeleteProject.setSafeOnClickListener {
                dialog.dismiss()
                // The index comes from the holder's position before removeItem runs, because
                // removal shifts positions; deleting the file first makes it target the tapped
                // row.
                projects[viewHolder.adapterPosition].deleteProject()
                (binding.recyclerViewProjects.adapter as ProjectAdapter).removeItem(viewHolder)

                // This reads projects after removeItem, so the empty message appears only if the
                // removal shrinks this same list.
                if (projects.size == 0) {
                    binding.textViewZeroProjectsGallery.visibility = View.VISIBLE
                }
            }

            bindingAlert.buttonCloseDeleteProject.setSafeOnClickListener {
                dialog.dismiss()
            }
        } else {
            // Skips the dialog once the warning preference is false and follows the same order as
            // the confirm button.
            projects[viewHolder.adapterPosition].deleteProject()
            (binding.recyclerViewProjects.adapter as ProjectAdapter).removeItem(viewHolder)
            if (projects.size == 0) {
                binding.textViewZeroProjectsGallery.visibility = View.VISIBLE
            }
        }
    }

    private fun shareProjectImage(project: ProjectViewModel) {
        // Sharing is handed to the project along with the fragment's context.
        project.shareCard(requireContext())
    }
}
