/*
 * Shows a list of BirthdayEvent as rows, one per event, each with the name and a date written with
 * or without its year. Row, delete and edit taps go to one EventClickListener, together with the
 * row's current adapter position. The list is held by reference, so the owner changes it and then
 * notifies the adapter. highlightItem tracks a single highlighted position and rebinds both the
 * old and the new row.
 */
package com.selronix.birthdaycards.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.notifications.BirthdayEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The birthdays of RemindersActivity: a row shows the name; its date and buttons show when the
 * activity's listener opens it. A newly added row is highlighted.
 */
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

    public interface EventClickListener {
        void onItemClick(View view, int pos);

        void onDelete(int pos);

        void onEdit(int pos);
    }

    private final List<BirthdayEvent> events;
    private final Context context;
    private EventClickListener listener;
    /**
     * Starts at NO_POSITION, so no row is highlighted until highlightItem is first called.
     */
    private int highlighted = RecyclerView.NO_POSITION;

    public EventAdapter(List<BirthdayEvent> events, Context context) {
        this.events = events;
        this.context = context;
    }

    public void setEventClickListener(EventClickListener listener) {
        this.listener = listener;
    }

    public void highlightItem(int position) {
        int previous = highlighted;
        highlighted = position;
        // Rebinding the old position clears its background; without this call, two rows would stay
        // coloured. For example, with 2 highlighted, highlightItem(5) rebinds rows 2 and 5, and
        // only row 5 matches.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to RecyclerView.
        return new EventViewHolder(LayoutInflater.from(context).inflate(R.layout.item_birthday, parent, false));
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        BirthdayEvent event = events.get(position);
        holder.name.setText(event.getName());
        // The format is built on every bind because its pattern depends on the event. A 5 March
        // date with year 1990 shows "5 March 1990", and a yearless one shows "5 March". Month
        // names follow the default locale.
        DateFormat format = new SimpleDateFormat(event.hasYear() ? "d MMMM yyyy" : "d MMMM", Locale.getDefault());
        holder.date.setText(format.format(event.getCalendar().getTime()));
        // Both colours are set on every bind because a recycled view keeps the background of the
        // row it showed before.
        holder.itemView.setBackgroundColor(position == highlighted
                ? ContextCompat.getColor(context, R.color.colorHighlight) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    class EventViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView date;

        EventViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.textBirthdayName);
            date = view.findViewById(R.id.textBirthdayDate);
            // The listener is read when the tap happens, not when the holder is created, so
            // setEventClickListener may be called after holders exist. getAdapterPosition gives
            // the row's current index and can be NO_POSITION while the list is changing, so the
            // listener must handle that value.
            view.setOnClickListener(v -> listener.onItemClick(v, getAdapterPosition()));
            view.findViewById(R.id.bDeleteBirthday).setOnClickListener(v -> listener.onDelete(getAdapterPosition()));
            view.findViewById(R.id.bEditBirthday).setOnClickListener(v -> listener.onEdit(getAdapterPosition()));
        }
    }
}
