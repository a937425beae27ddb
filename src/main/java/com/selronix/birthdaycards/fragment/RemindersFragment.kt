/*
 * Shows the user's reminders in a vertical list and lets them add, edit and delete entries through
 * dialogs. One list, built once by EventViewModel.jsonToEventList, is shared by the adapter and
 * every dialog. Each dialog changes that list through EventViewModel methods and then tells
 * EventAdapter which rows to redraw, select and scroll to. Adding a reminder may first go through
 * a notification-permission request, whose callback opens the new-reminder dialog. After each add
 * or delete, updateEmptyView switches between the list and an explanatory text.
 */
package com.selronix.birthdaycards.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selronix.birthdaycards.R
import com.selronix.birthdaycards.adapter.EventAdapter
import com.selronix.birthdaycards.databinding.DialogDeleteEventBinding
import com.selronix.birthdaycards.databinding.FragmentRemindersBinding
import com.selronix.birthdaycards.databinding.ReminderDialogBinding
import com.selronix.birthdaycards.utils.PreferenceUtils
import com.selronix.birthdaycards.viewmodel.EventViewModel
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import java.util.ArrayList

class RemindersFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the !! accesses below only hold while
     * the view exists.
     */
    private var binding: FragmentRemindersBinding? = null
    private lateinit var permissionLauncher: ActivityResultLauncher<String>
    private val prefs by lazy {
        PreferenceManager.getDefaultSharedPreferences(requireContext())
    }
    /**
     * Built lazily on first access, which needs an attached context, and then kept for the
     * fragment's lifetime. The adapter receives this same ArrayList, so in-place adds and removals
     * are what it displays.
     */
    private val eventList: ArrayList<EventViewModel> by lazy {
        EventViewModel.jsonToEventList(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentRemindersBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen logs another screen view.
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundleOf(FirebaseAnalytics.Param.SCREEN_NAME to "RemindersFragment"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as AppCompatActivity).supportActionBar?.also { actionBar ->
            actionBar.title = getString(R.string.title_reminders_fragment)
            actionBar.show()
        }

        // Registered in onViewCreated, which comes before the fragment reaches STARTED; the result
        // contract requires registration before that point.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(), this::requestOrAskPermissionCallback
        )

        PreferenceUtils.setOnClickListener(binding!!.buttonNewReminder) {
            // The dialog opens directly only when the permission check succeeds and the SDK is
            // below TIRAMISU. In every other case, including a missing context, the launcher runs
            // and requestOrAskPermissionCallback decides.
            var requestUserPermission = true
            context?.also {
                if (ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                ) {
                    requestUserPermission = false
                    dialogNewReminder()
                }
            }
            if (requestUserPermission) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        val layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )

        binding!!.recyclerViewEvents.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            // The adapter gets the shared list and the layout manager it later scrolls with; row
            // delete and edit clicks are routed back to this fragment.
            adapter = EventAdapter(getEvents(), layoutManager).apply {
                onDeleteClick = this@RemindersFragment::deleteReminder
                onEditClick = this@RemindersFragment::editReminder
            }
        }

        updateEmptyView()
    }

    private fun updateDatePickerYear(
        dialogBinding: ReminderDialogBinding,
        timeInMillis: Long,
        yearUnknown: Boolean
    ) {
        // Looks up the picker's internal year view through the platform "android" package id
        // "year".
        val yearView = dialogBinding.datePicker.findViewById<View>(
            resources.getIdentifier("year", "id", "android")
        )
        // With the year unknown, the limit becomes the maxDate captured in setupDatePicker and the
        // year header is hidden; otherwise the limit is now, so a known date cannot lie in the
        // future.
        if (yearUnknown) {
            dialogBinding.datePicker.maxDate = timeInMillis
            yearView.visibility = View.GONE
        } else {
            dialogBinding.datePicker.maxDate = System.currentTimeMillis()
            yearView.visibility = View.VISIBLE
        }
    }

    private fun dialogNewReminder() {

        val dialogBinding = ReminderDialogBinding.inflate(
            LayoutInflater.from(context)
        )
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(dialogBinding.root)
        builder.create()
        val dialog = builder.show()
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_rounded_background)

        setupDatePicker(dialogBinding)

        PreferenceUtils.setOnClickListener(dialogBinding.buttonAddReminder) {
            val name = dialogBinding.editTextName.text.toString()
            val month = dialogBinding.datePicker.month
            val day = dialogBinding.datePicker.dayOfMonth
            // 1900 is what gets stored whenever the year-unknown box is ticked.
            var year = 1900
            if (!dialogBinding.checkboxYearUnknown.isChecked) {
                year = dialogBinding.datePicker.year
            }
            // The counter is read, incremented and saved before the name check, so even a press
            // rejected for an empty name advances it. With nothing stored yet, the first id is
            // DEFAULT_ID + 1 = 1; a stored 5 gives the new event id 6 and saves 6.
            val iteratorNoti = prefs.getInt(getString(R.string.sIteratorNoti), DEFAULT_ID) + 1
            PreferenceUtils.putInt(prefs, getString(R.string.sIteratorNoti), iteratorNoti)
            if (name != "") {
                val newEvent = EventViewModel(name, iteratorNoti, year, month, day, true, 0L)
                // Inserts the event into the shared list and returns its row, which the adapter is
                // then told was inserted.
                val index = newEvent.addAndGetPosition(getEvents(), requireContext())
                updateEmptyView()
                val eventViewAdapter = (binding!!.recyclerViewEvents.adapter as EventAdapter)
                eventViewAdapter.notifyItemInserted(index)
                // Redraws the previously selected row so its highlight clears, then selects and
                // redraws the new row and scrolls to it.
                eventViewAdapter.notifyItemChanged(eventViewAdapter.selectedPosition)
                eventViewAdapter.selectedPosition = index
                eventViewAdapter.notifyItemChanged(index)

                eventViewAdapter.layoutManager?.scrollToPosition(eventViewAdapter.selectedPosition)
                dialog.cancel()
            } else {
                PreferenceUtils.showToast(context, getString(R.string.toast_reminders_warning_event_without_name))
            }
        }

        PreferenceUtils.setOnClickListener(dialogBinding.buttonCloseEditProject) {
            dialog.dismiss()
        }
    }

    /**
     * Opens the new-reminder dialog only on a grant; a denial is only logged, so the button does
     * nothing visible.
     */
    private fun requestOrAskPermissionCallback(isGranted: Boolean) {
        if (isGranted) {
            // Permission is granted
            Log.i("Permission: ", "Granted")
            dialogNewReminder()
        } else {
            Log.i("Permission: ", "Denied")
        }
    }

    fun getEvents(): ArrayList<EventViewModel> {
        return eventList
    }

    private fun setupDatePicker(dialogBinding: ReminderDialogBinding) {
        // Reads the picker's maxDate before updateDatePickerYear changes it. Ticking "year
        // unknown" later can then restore this original limit instead of the current-time one.
        val tomorrow: Long = dialogBinding.datePicker.maxDate
        updateDatePickerYear(dialogBinding, tomorrow, dialogBinding.checkboxYearUnknown.isChecked)
        // Attached after the checkbox state is already set. In editReminder this means
        // pre-checking the box does not trigger the listener; the call just above applies that
        // state once.
        dialogBinding.checkboxYearUnknown.setOnCheckedChangeListener { _, isChecked ->
            updateDatePickerYear(dialogBinding, tomorrow, isChecked)
        }
    }

    private fun updateEmptyView() {
        if (getEvents().size > 0) {
            binding!!.textViewReminderPurpose.visibility = View.GONE
            binding!!.recyclerViewEvents.visibility = View.VISIBLE
        } else {
            binding!!.textViewReminderPurpose.visibility = View.VISIBLE
            binding!!.recyclerViewEvents.visibility = View.GONE
        }
    }

    /**
     * The confirmation dialog's close and keep buttons both just dismiss it; only the delete
     * button changes data.
     */
    private fun deleteReminder(holder: RecyclerView.ViewHolder) {
        val dialogBinding = DialogDeleteEventBinding.inflate(LayoutInflater.from(context))

        val close = dialogBinding.buttonCloseDeleteEvent
        val buttonDelete = dialogBinding.buttonDeleteDeleteEvent
        val buttonKeep = dialogBinding.buttonKeepDeleteEvent

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(dialogBinding.root)
        builder.create()
        val dialog = builder.show()
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_rounded_background)


        PreferenceUtils.setOnClickListener(close) {
            dialog.dismiss()
        }
        PreferenceUtils.setOnClickListener(buttonKeep) {
            dialog.dismiss()
        }
        PreferenceUtils.setOnClickListener(buttonDelete) {
            dialog.dismiss()
            val eventList = getEvents()
            // The row position is read once, when the button is clicked, not when the dialog
            // opened, so it reflects any list changes made in between. After notifyItemRemoved
            // the holder has no adapter position any more.
            val position = holder.adapterPosition
            // Removal goes by the item found at that row. ArrayList.remove then drops the first
            // element equal to it.
            val item = eventList[position]
            val ctx = requireContext()
            eventList.remove(item)
            // Saves the shortened list first, then schedules notifications again from that same
            // list.
            EventViewModel.saveEventList(ctx, eventList)
            EventViewModel.scheduleNotifications(ctx, eventList)

            val viewAdapter = (binding!!.recyclerViewEvents.adapter as EventAdapter)
            // Clears the selection, since the highlighted row may be the one that is gone. The
            // range-changed call redraws the one row that now occupies the removed slot.
            viewAdapter.selectedPosition = -1
            viewAdapter.notifyItemRemoved(position)
            viewAdapter.notifyItemRangeChanged(position, 1)
            updateEmptyView()
        }
    }

    private fun editReminder(item: EventViewModel) {
        val dialogBinding = ReminderDialogBinding.inflate(
            LayoutInflater.from(context)
        )
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(dialogBinding.root)
        builder.create()
        val dialog = builder.show()

        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_rounded_background)

        // Filled in before setupDatePicker so its first updateDatePickerYear call sees the item's
        // year-unknown state and its stored date.
        dialogBinding.checkboxYearUnknown.isChecked = item.isYearUnknown
        dialogBinding.datePicker.updateDate(item.pickerYear, item.month, item.day)
        dialogBinding.editTextName.setText(item.name)
        dialogBinding.buttonAddReminder.text = getString(R.string.button_edit_reminder)

        setupDatePicker(dialogBinding)

        PreferenceUtils.setOnClickListener(dialogBinding.buttonAddReminder) {
            val name = dialogBinding.editTextName.text.toString()
            val month = dialogBinding.datePicker.month
            val day = dialogBinding.datePicker.dayOfMonth
            // Same 1900 convention as in dialogNewReminder. No new notification id is drawn here:
            // the item keeps its existing one.
            var year = 1900
            if (!dialogBinding.checkboxYearUnknown.isChecked) {
                year = dialogBinding.datePicker.year
            }

            if (name != "") {
                val eventList = getEvents()
                // Updates the item in place in the shared list and returns the row it now
                // occupies, which may differ from its old row.
                val index = item.editAndGetPosition(eventList, requireContext(), name, year, month, day)
                val eventViewAdapter = binding!!.recyclerViewEvents.adapter
                eventViewAdapter as EventAdapter

                // The selection is cleared and the row at selectedPosition is redrawn before the
                // edited row is selected, redrawn and scrolled to.
                eventViewAdapter.clearSelection()
                eventViewAdapter.notifyItemChanged(eventViewAdapter.selectedPosition)
                eventViewAdapter.selectedPosition = index
                eventViewAdapter.notifyItemChanged(index)

                eventViewAdapter.layoutManager?.scrollToPosition(eventViewAdapter.selectedPosition)
                dialog.cancel()
            } else {
                PreferenceUtils.showToast(context, getString(R.string.toast_reminders_warning_event_without_name))
            }
        }

        PreferenceUtils.setOnClickListener(dialogBinding.buttonCloseEditProject) {
            dialog.dismiss()
        }
    }

    companion object {
        /**
         * Fallback for the notification counter when no value is stored; new reminders receive ids
         * counting up from DEFAULT_ID + 1.
         */
        const val DEFAULT_ID = 0
    }
}
