/*
 * Shows the list of reminder events. Each row gets the event name, a date ordered to suit the
 * locale and a countdown, and a tapped row expands to show its date with edit and delete buttons.
 * selectedPosition is the one piece of shared state: toggleSelection and clearSelection change it
 * and ask RecyclerView to rebind the affected rows, and onBindViewHolder reads it to choose what
 * each row shows. The delete listener receives the holder; the edit listener receives the event
 * model.
 */
package com.selronix.birthdaycards.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.utils.PreferenceUtils;
import com.selronix.birthdaycards.viewmodel.EventViewModel;

import com.selronix.birthdaycards.databinding.ItemEventBinding;
import com.selronix.birthdaycards.utils.Helpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ArrayList events;
    // Position of the item whose buttons are shown, -1 for none
    public int selectedPosition;
    /**
     * Linear layout
     */
    public final LinearLayoutManager layoutManager;
    /**
     * Both listeners are read through the adapter when a button is tapped, so they can be assigned
     * after rows are bound.
     */
    public Function1 onDeleteClick;
    public Function1 onEditClick;

    public EventAdapter(ArrayList events, LinearLayoutManager layoutManager) {
        super();
        this.events = events;
        this.layoutManager = layoutManager;
        this.selectedPosition = -1;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = PreferenceUtils.inflate(parent, R.layout.item_event);
        return new EventHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EventHolder holder = (EventHolder) viewHolder;
        EventViewModel viewModel = (EventViewModel) events.get(position);
        ItemEventBinding holderBinding = holder.binding;
        TextView eventText = holderBinding.textName;
        eventText.setText(viewModel.getName());
        // The date text stays empty if the reference date cannot be parsed.
        String date = "";
        try {
            // Get locale
            Locale locale = Locale.getDefault();

            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
            // The fixed reference date has day, month and year as three different two-digit
            // numbers, so the locale's short format reveals its field order.
            Date ref_date = dateFormat.parse("10.11.12");
            DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT, locale);
            // For US English the short form is 11/10/12, where "10" comes after "11", so dayFirst
            // is false and the month leads. For German it is 10.11.12, so the day leads.
            String ref_pattern = formatter.format(ref_date);  // Get Date reference

            // Find valid pattern: true when the locale puts the day before the month
            boolean dayFirst = ref_pattern.indexOf("10") < ref_pattern.indexOf("11");
            // The date is built from the model's year, display month and day; when the year is
            // unknown, the patterns chosen below leave the year out.
            LocalDate eventDate = Helpers.localDateOf(viewModel.getYear(), viewModel.getDisplayMonth(), viewModel.getDay());
            DateTimeFormatter datePattern;
            if (dayFirst) {
                // Day before month
                if (viewModel.isYearUnknown()) {
                    datePattern = DateTimeFormatter.ofPattern("dd MMMM", locale);
                } else {
                    datePattern = DateTimeFormatter.ofPattern("dd MMMM, yyyy", locale);
                }
            } else {
                if (viewModel.isYearUnknown()) {
                    datePattern = DateTimeFormatter.ofPattern("MMMM dd", locale);
                } else {
                    datePattern = DateTimeFormatter.ofPattern("MMMM dd, yyyy", locale);
                }
            }
            date = eventDate.format(datePattern);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        TextView dateText = holderBinding.textDate;
        // The text is set here, but the date view is hidden below unless this row is selected.
        dateText.setText(date);

        TextView countdownText = holderBinding.textCountdown;
        long countdown = viewModel.getDaysUntil();
        Context context = holder.context;
        // A countdown of 0 shows the today text and 1 shows the tomorrow text. Any other value,
        // such as 5, builds the countdown title, a colon, 5 and the days word.
        String countdownTextResult = countdown == 0L ?
                context.getString(R.string.title_reminder_countdown_today) :
                (countdown == 1L ?
                        context.getString(R.string.title_reminder_countdown_tomorrow) :
                        context.getString(R.string.title_reminder_countdown) + ": " + viewModel.getDaysUntil() + " " + context.getString(R.string.title_reminder_countdown_days)
                );
        countdownText.setText(countdownTextResult);
        View itemView = holder.itemView;
        // The position is read when the row is tapped, so the listener still targets the right row
        // after items move.
        PreferenceUtils.setOnClickListener(itemView, view -> toggleSelection(holder.getAdapterPosition()));
        // Compares the holder's current adapter position, not the bound one, with selectedPosition.
        int adapterPosition = holder.getAdapterPosition();
        // A fresh binding over the same item view is created on every bind, rather than reusing
        // holder.binding.
        ItemEventBinding binding = ItemEventBinding.bind(itemView);
        if (this.selectedPosition == adapterPosition) {
            binding.textDate.setVisibility(View.VISIBLE);
            binding.buttonDeleteBirthday.setVisibility(View.VISIBLE);
            binding.buttonEditBirthday.setVisibility(View.VISIBLE);
            // Listeners are attached only while the row is selected, which is when its buttons are
            // visible.
            PreferenceUtils.setOnClickListener(binding.buttonDeleteBirthday, view -> Listeners.invoke(onDeleteClick, holder));
            PreferenceUtils.setOnClickListener(binding.buttonEditBirthday, view -> Listeners.invoke(onEditClick, events.get(holder.getAdapterPosition())));
        } else {
            binding.textDate.setVisibility(View.GONE);
            binding.buttonDeleteBirthday.setVisibility(View.GONE);
            binding.buttonEditBirthday.setVisibility(View.GONE);
        }
    }

    // A tap on a row shows its date and buttons, a second tap hides them again.
    private Unit toggleSelection(int position) {
        int previous = this.selectedPosition;
        // Clearing first redraws the old row. With row 2 selected, tapping row 5 redraws row 2,
        // then selects and redraws row 5; tapping row 2 again only redraws it and leaves nothing
        // selected.
        clearSelection();
        if (previous != position) {
            this.selectedPosition = position;
            notifyItemChanged(position);
        }
        return Unit.INSTANCE;
    }

    /**
     * No row stays selected; the row that was redraws without its buttons.
     */
    public final void clearSelection() {
        int previous = this.selectedPosition;
        this.selectedPosition = -1;
        // With nothing selected there is no row to redraw.
        if (previous != -1) {
            notifyItemChanged(previous);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public final int getItemCount() {
        return events.size();
    }
}
