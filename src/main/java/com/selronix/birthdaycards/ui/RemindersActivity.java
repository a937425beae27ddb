/*
 * Keeps a list of dated reminders: it shows them in a RecyclerView, lets the user add, edit and
 * delete them through dialogs, and saves the whole list as JSON in a private file after each
 * change. Each reminder gets an id from a counter in SharedPreferences, and that id is also the
 * request code of its one-shot AlarmManager broadcast to AlarmReceiver. The static helpers read
 * the saved file instead of the activity's list, so they work without a running activity. One of
 * them schedules every saved event again, and another builds the notification shown when an alarm
 * fires.
 */
package com.selronix.birthdaycards.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.notifications.AlarmReceiver;
import com.selronix.birthdaycards.notifications.BirthdayEvent;
import com.selronix.birthdaycards.utils.NotificationHelper;
import com.selronix.birthdaycards.ui.adapter.EventAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RemindersActivity extends AppCompatActivity{

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The in-memory list, kept in month/day order by addEvent, is the same list object the adapter
     * holds, so each change must be followed by a matching adapter notify call.
     */
    ArrayList<BirthdayEvent> events;
    private EventAdapter adapter;
    /**
     * Set by editEvent just before showEventDialog(true, ...) reads it, so edits always refer to
     * the row that was tapped.
     */
    private BirthdayEvent selectedEvent;
    /**
     * The row whose date and edit/delete controls are shown, or null when every row is collapsed.
     */
    private View selectedView;

    private void initRecyclerView(){
        recyclerView = (RecyclerView) findViewById( R.id.RecyclerEventos );
        layoutManager = new LinearLayoutManager( this );
        adapter = new EventAdapter( events, RemindersActivity.this );
        recyclerView.setLayoutManager( layoutManager );
        recyclerView.setAdapter( adapter );

        adapter.setEventClickListener( new EventAdapter.EventClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Collapses the previously opened row first. For example, with A open, tapping B
                // hides A and then opens B, so at most one row is ever expanded.
                if (selectedView != null) {
                    selectedView.findViewById(R.id.layoutFecha).setVisibility(View.GONE);
                    selectedView.findViewById(R.id.bEditBirthday).setVisibility(View.GONE);
                    selectedView.findViewById(R.id.bDeleteBirthday).setVisibility(View.GONE);
                }
                // A second tap on the open row leaves it collapsed and clears the selection
                // instead of opening it again.
                if (selectedView == view) {
                    view.findViewById(R.id.layoutFecha).setVisibility(View.GONE);
                    view.findViewById(R.id.bEditBirthday).setVisibility(View.GONE);
                    view.findViewById(R.id.bDeleteBirthday).setVisibility(View.GONE);
                    selectedView = null;
                } else {
                    view.findViewById(R.id.layoutFecha).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.bEditBirthday).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.bDeleteBirthday).setVisibility(View.VISIBLE);
                    selectedView = view;
                }
            }

            @Override
            public void onDelete(int pos) {
                confirmDelete(pos);
            }

            @Override
            public void onEdit(int pos) {
                editEvent(pos);
            }

        });


    }

    /**
     * A PendingIntent is matched on its target and request code, not its extras, so this bare
     * intent finds the alarm scheduleAlarm set for the same id. The receiver is disabled only
     * once no saved event is left, and stays so until the next scheduleAlarm call enables it again.
     */
    public static void cancelAlarm(Context context,int id) {

        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager pm = context.getPackageManager();

        if (loadEvents( context ).isEmpty()) {
            pm.setComponentEnabledSetting( receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP );
        }

        Intent alarm = new Intent( context, AlarmReceiver.class );
        PendingIntent pInt_alarm = PendingIntent.getBroadcast( context, id, alarm, PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager aManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        aManager.cancel( pInt_alarm );

        pInt_alarm.cancel();
    }

    /**
     * The event is removed only from the positive button, so cancelling or dismissing the dialog
     * leaves the list, the file and the alarm unchanged.
     */
    private void confirmDelete(final int pos) {

        AlertDialog.Builder dlg = new AlertDialog.Builder( RemindersActivity.this );
        dlg.setTitle(R.string.delete_event_dialog);
        dlg.setCancelable( true );
        dlg.setNegativeButton( R.string.delete_event_dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        } );
        dlg.setPositiveButton( R.string.delete_event_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteEvent( pos );
            }
        } );

        AlertDialog alert = dlg.create();
        alert.show();
    }

    private void editEvent(int pos) {
        selectedEvent = events.get( pos );
        showEventDialog(true,pos);
    }

    private void setupNewReminderButton() {
        findViewById( R.id.bNewReminder ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is ignored in add mode, because only the edit branch uses pos.
                showEventDialog(false,0);
                MyApp.analytics.logEvent("reminder_added",null);

            }
        } );
    }

    private void addEvent(int year, int month, int day, String eventName) {
        Calendar date = Calendar.getInstance();
        date.set( year, month, day );

        //Id de la notificación
        SharedPreferences pref = getSharedPreferences( "BirthdayCards", Context.MODE_PRIVATE );
        // The stored counter becomes the new event's id and alarm request code. It is increased
        // only after scheduling, so every added event, including an edited one that is added
        // again, gets a fresh id.
        int iterator = pref.getInt( getString( R.string.sIteratorNoti ), 0 );

        BirthdayEvent evento = new BirthdayEvent( eventName, iterator, year, month, day, true );

        // Inserts before the first event whose month and day come later, ignoring the year. For
        // example, with Mar 5 and Jul 10 saved, Apr 1 goes to index 1. An equal date is not
        // "before", so a duplicate lands after the existing one, and a date later than all of them
        // is appended.
        if (events.size() != 0) {
            boolean paso = false;
            for (int i = 0; i < events.size(); i++) {
                Calendar slot = events.get( i ).getCalendar();

                //Añado año de 1 en ambas fechas para comparación
                date.set( Calendar.YEAR, 1 );
                slot.set( Calendar.YEAR, 1 );

                if (date.before( slot )) {
                    events.add( i, evento );
                    paso = true;
                    notifyEventInserted( i );
                    break;
                }
            }

            if (!paso) {
                events.add( evento );
                notifyEventInserted( events.size() - 1 );
            }

        } else {
            events.add( evento );
            notifyEventInserted( 0 );
        }

        // The file is written before the alarm is set, so rescheduleAll and cancelAlarm see the
        // new event.
        saveEvents( serializeEvents() );

        //Introduzco el evento en el AlarmManager en caso de que sea antes de hoy pasa al año siguiente.
        scheduleAlarm( getApplicationContext(), evento, true );

        //Actualizo el contador de las notificaciones
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt( getString( R.string.sIteratorNoti ), iterator + 1 );
        editor.apply();
    }

    /**
     * A JSON string that Gson cannot parse yields null instead of an exception.
     */
    private static ArrayList<BirthdayEvent> parseEvents(String eventsJson, Context context) {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<BirthdayEvent>>() {
        }.getType();

        ArrayList<BirthdayEvent> eventslist;
        try {
            eventslist = gson.fromJson( eventsJson, type );

        } catch (Exception ex) {
            eventslist = null;
        }
        return eventslist;
    }

    private String serializeEvents() {
        Gson gson = new Gson();
        return gson.toJson( events );
    }

    /**
     * A missing or empty file gives an empty list. Only non-empty text is passed to parseEvents.
     */
    private static ArrayList<BirthdayEvent> loadEvents(Context context) {
        ArrayList<BirthdayEvent> birthdayEvents = new ArrayList<BirthdayEvent>();
        String jsonToParse = readEventsFile( context );

        if (jsonToParse != null) {
            if (!jsonToParse.equals( "" )) {
                birthdayEvents = parseEvents( jsonToParse, context );
            }
        }
        return birthdayEvents;
    }

    /**
     * The lines are joined without separators, which still gives valid JSON. When the file cannot
     * be opened or read, the stack trace is printed and whatever was read so far (empty if it
     * never opened) is returned.
     */
    public static String readEventsFile(Context context) {
        StringBuffer datax = new StringBuffer( "" );
        try {
            InputStreamReader InputRead = new InputStreamReader( context.openFileInput( context.getString( R.string.filenameJSON ) ) );
            BufferedReader reader = new BufferedReader( InputRead );
            String readString = reader.readLine();
            while (readString != null) {
                datax.append( readString );
                readString = reader.readLine();
            }

            InputRead.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return datax.toString();
    }

    /**
     * type is true for editing the event at pos (taken from selectedEvent) and false for adding a
     * new one. The checkbox marks an event saved without a real year.
     */
    private void showEventDialog(boolean type,int pos) {

        Calendar today = Calendar.getInstance();
        View mView = getLayoutInflater().inflate( R.layout.dialog_reminder_edit, null, false );
        final EditText input = (EditText) mView.findViewById( R.id.editTextName );
        CheckBox checkBox = (CheckBox) mView.findViewById( R.id.checkBoxYear );
        final DatePicker datePicker = (DatePicker) mView.findViewById( R.id.dialog_datePicker );
        // Future dates cannot be picked, so every stored date is today or earlier.
        datePicker.setMaxDate( today.getTimeInMillis() );

        if (type) {
            input.setText( selectedEvent.getName() );
            if (!selectedEvent.hasYear()) {
                // Being a leap year, 2000 lets a stored 29 February show unchanged while the year
                // is hidden behind the checked box.
                datePicker.updateDate( 2000, selectedEvent.getMonth(), selectedEvent.getDay() );
                checkBox.setChecked( true );
            } else {
                datePicker.updateDate( selectedEvent.getYear(), selectedEvent.getMonth(), selectedEvent.getDay() );
            }
        } else {
            // A new reminder starts one year before today, which is within the max date set above.
            datePicker.updateDate( today.get( Calendar.YEAR ) - 1, today.get( Calendar.MONTH ), today.get( Calendar.DAY_OF_MONTH ) );
        }

        AlertDialog.Builder builder = new AlertDialog.Builder( RemindersActivity.this );
        builder.setPositiveButton( this.getString( R.string.text_dialog_yes ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String eventName = input.getText().toString();
                if (type) {
                    selectedEvent.setDay( datePicker.getDayOfMonth() );
                    selectedEvent.setMonth( datePicker.getMonth() );
                    // A checked box stores 1900 in place of the picked year, the same as in add
                    // mode below.
                    if (checkBox.isChecked()) {
                        selectedEvent.setYear( 1900 );
                    } else {
                        selectedEvent.setYear( datePicker.getYear() );
                    }
                    selectedEvent.setName( eventName );
                    // The old row is removed here and addEvent inserts the edited copy at its
                    // sorted place. cancelAlarm runs while the saved file still holds the old
                    // list, so it never disables the receiver in this path.
                    events.remove(pos);
                    adapter.notifyItemRemoved( pos );
                    // The edited event is re-added under a new id, so the old alarm must go
                    cancelAlarm( getApplicationContext(), selectedEvent.getId() );
                    addEvent( selectedEvent.getYear(), selectedEvent.getMonth(), selectedEvent.getDay(), selectedEvent.getName() );
                } else {
                    if (checkBox.isChecked()) {
                        addEvent( 1900, datePicker.getMonth(), datePicker.getDayOfMonth(), eventName );
                    } else {
                        addEvent( datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), eventName );
                    }
                    dialog.cancel();
                }
            }
        } );
        builder.setNegativeButton( this.getString( R.string.text_dialog_no ), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        } );

        builder.setView( mView );

        builder.create();
        builder.show();
    }

    /**
     * The file is saved before cancelAlarm runs, so when this was the last event cancelAlarm finds
     * the file empty and disables AlarmReceiver.
     */
    private void deleteEvent(int position) {
        BirthdayEvent auxevent = events.get( position );
        events.remove( position );
        adapter.notifyItemRemoved( position );

        saveEvents( serializeEvents() );

        cancelAlarm( getApplicationContext(), auxevent.getId() );
    }

    /**
     * Reads the events from the saved file instead of an activity list, so it can run with no
     * activity open. Each event is set for its next coming date.
     */
    public static void rescheduleAll(Context context) {

        ArrayList<BirthdayEvent> elist = loadEvents( context );
        for (int i = 0; i < elist.size(); i++) {
            scheduleAlarm( context, elist.get( i ), true );
        }

    }

    /**
     * Replaces the whole file with the given JSON each time. Write errors are only printed, so a
     * failed save leaves the old file while the list on screen has changed.
     */
    private void saveEvents(String eventsJson) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    getApplicationContext().openFileOutput( getString( R.string.filenameJSON ), Context.MODE_PRIVATE ) );
            outputStreamWriter.write( eventsJson );
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls to the new row, tells the adapter about the insertion and then highlights it.
     */
    private void notifyEventInserted(int index) {
        recyclerView.smoothScrollToPosition( index );
        adapter.notifyItemInserted( index );
        adapter.highlightItem( index );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_reminders );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        // The events must be loaded before initRecyclerView, because the adapter is built on this
        // list and showEmptyDialog checks its size.
        events = loadEvents( this );

        initRecyclerView();
        showEmptyDialog();

        setupNewReminderButton();
    }

    /**
     * Sets the alarm for 00:01 on the event's month and day in the current year, and moves it on
     * by one year if that moment has passed or upcoming is false. For example, on June 10 an event
     * on March 3 fires next March 3, and one on August 20 fires this August 20.
     */
    public static void scheduleAlarm(Context context, BirthdayEvent event, boolean upcoming) {
        Calendar current = Calendar.getInstance();
        Calendar date = Calendar.getInstance();

        date.set( Calendar.YEAR, current.get( Calendar.YEAR ) );
        date.set( Calendar.MONTH, event.getMonth() );
        date.set( Calendar.DAY_OF_MONTH, event.getDay() );

        date.set( Calendar.HOUR_OF_DAY, 0 );
        date.set( Calendar.MINUTE, 1 );

        if (date.before( current ) || !upcoming) {
            date.add( Calendar.YEAR, 1 );
        }

        ComponentName receiver = new ComponentName( context, AlarmReceiver.class );
        PackageManager pm = context.getPackageManager();

        // The receiver is enabled again before each alarm, because cancelAlarm disables it once no
        // events are left.
        pm.setComponentEnabledSetting( receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP );

        Bundle bundle = new Bundle();
        bundle.putSerializable( "gEvento", event );

        Intent intent = new Intent( context, AlarmReceiver.class );
        intent.putExtra( "extra", bundle );

        // The event id as request code gives one pending alarm per event. FLAG_UPDATE_CURRENT
        // replaces the extras of an alarm that already exists for that id, and setting it again
        // replaces its time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast( context, event.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT );

        AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        am.set( AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent );

    }

    /**
     * Builds the notification with the given id as both the PendingIntent request code and the
     * notification id, so each event gets its own notification and tap action.
     */
    public static void showNotification(Context context, Class<?> cls, String eventName, int id) {
        // Opens the given activity when the notification is tapped
        Intent intent = new Intent( context, cls );

        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        TaskStackBuilder stackBuilder = TaskStackBuilder.create( context );
        // Adds the parent activities declared for cls, so Back from the opened screen goes up
        // through them instead of leaving the app.
        stackBuilder.addParentStack( cls );
        stackBuilder.addNextIntent( intent );
        PendingIntent pIntent = stackBuilder.getPendingIntent( id, PendingIntent.FLAG_UPDATE_CURRENT );
        String title;
        // Languages starting with "en" or "de" put the event name before the title string. All
        // other languages put it after.
        if (!Locale.getDefault().getLanguage().startsWith( "en" ) && !Locale.getDefault().getLanguage().startsWith( "de" )) {
            title = context.getString( R.string.notification_title ) + eventName;
        } else {
            title = eventName + context.getString( R.string.notification_title );
        }
        // Create Notification
        String content = context.getString( R.string.notification_content );
        NotificationHelper helper = new NotificationHelper( context );
        NotificationCompat.Builder notification = helper.buildNotification( title, content, pIntent );

        helper.getNotificationManager().notify( id, notification.build() );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * An info dialog is shown only when no events are saved. Its OK button has no action of its
     * own and just closes the dialog.
     */
    protected void showEmptyDialog() {
        if (events.size() == 0) {

            View mView = getLayoutInflater().inflate( R.layout.dialog_reminders, null, false );
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setView( mView );
            builder.setPositiveButton( R.string.reminder_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            } );
            builder.create();
            builder.show();
        }
    }


}
