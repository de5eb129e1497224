/*
 * Turns a list of reminder entries into RecyclerView rows and lets the user search them by text.
 * Rows are always bound from the filtered list. setReminders points both the full list and the
 * filtered list at the new data, and the Filter builds a new filtered list from the full list,
 * then publishes it and refreshes the rows. Each bind reads the text-size, 12/24-hour and
 * date-order preferences and formats the due time. It then picks text colours and a status icon
 * from the alarm status and from where the entry's colour sits in a colour resource array. Finally
 * it sets the row background from the night mode and from whether the entry is in the public
 * selection list, which this class only reads.
 */
package metu.mobi.aareminder.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import metu.mobi.aareminder.R;
import metu.mobi.aareminder.database.ReminderEntry;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> implements Filterable {

    private static final String TIME_FORMAT = "hh:mm a";
    /**
     * 24-hour pattern; "kk" counts hours 1 to 24, so midnight shows as "24:00" rather than
     * "00:00".
     */
    private static final String TIME_FORMAT_Military = "kk:mm";
    private static final String DAY_FORMAT = "EEEE";
    /**
     * Three date orders chosen by the "date_format" preference string: "1" and any unknown value
     * use month-day-year, "2" uses day-month-year and "3" uses year-month-day.
     */
    private static final String DATE_FORMAT_ONE = "MM-dd-yyyy";
    private static final String DATE_FORMAT_TWO = "dd-MM-yyyy";
    private static final String DATE_FORMAT_THREE = "yyyy-MM-dd";
    /**
     * Full, unfiltered data set; the Filter always searches this list, not the filtered one.
     */
    public List<ReminderEntry> mReminderEntries;
    /**
     * Entries the rows should show as selected; binding only checks membership with contains (that
     * is, equals), and nothing in this class adds or removes entries.
     */
    public List<ReminderEntry> mSelectedReminderEntries = new ArrayList<>();
    /**
     * Entries actually displayed; adapter positions index into this list, and it stays null until
     * setReminders or a filter result is published.
     */
    private List<ReminderEntry> mReminderEntriesFiltered;
    /**
     * Used for inflation, preferences, resource arrays and colour lookups on every bind.
     */
    private final Context mContext;


    public ReminderAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; the parent
        // is passed only so the layout params resolve.
        View view = LayoutInflater.from(mContext).inflate(R.layout.reminder_list_item, parent, false);
        return new ReminderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReminderViewHolder holder, int position) {

        String time_format_to_show;

        Calendar calendar = Calendar.getInstance();

        String dateTxt;
        String dayTxt = "";


        // Preferences are read again on every bind, so a change to text size or format shows up as
        // soon as rows are rebound.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The stored size must be a numeric string, or parseFloat throws a NumberFormatException.
        String sharedPrefTextSize = pref.getString("text_size", "18");
        boolean timeFormat = pref.getBoolean("time_format", true);
        String dateFormat = pref.getString("date_format", "1");

        // Date, time, body and priority text are drawn 3 units smaller than the title; with the
        // default "18" the title is 18 and the rest are 15.
        float small_txt = Float.parseFloat(sharedPrefTextSize) - 3;

        // Update the views
        ReminderEntry reminderEntry = mReminderEntriesFiltered.get(position);
        String title = reminderEntry.getTitle();
        String body = reminderEntry.getBody();
        int priority = reminderEntry.getPriority();
        long dateMilliSeconds = reminderEntry.getReminder_date_time();
        calendar.setTime(new Date(dateMilliSeconds));
        // Starts from the 24-hour pattern and switches to the 12-hour pattern only when the
        // "time_format" preference is false. For example, a due time of 14:05 shows "14:05" when
        // true and "02:05 PM" (in an English locale) when false.
        String timePattern = TIME_FORMAT_Military;
        // Create a string in the format of the user preference
        if (timeFormat) {
            time_format_to_show = new SimpleDateFormat(timePattern, Locale.getDefault()).format(calendar.getTime());
        } else {
            timePattern = TIME_FORMAT;
            time_format_to_show = new SimpleDateFormat(timePattern, Locale.getDefault()).format(calendar.getTime());
        }

        // Each branch also takes the full weekday name, so every format yields a day-and-date
        // pair.
        switch (dateFormat) {
            case "2":
                dateTxt = new SimpleDateFormat(DATE_FORMAT_TWO, Locale.getDefault()).format(calendar.getTime());
                dayTxt = getDayofTheWeek(calendar);
                break;
            case "3":
                dateTxt = new SimpleDateFormat(DATE_FORMAT_THREE, Locale.getDefault()).format(calendar.getTime());
                dayTxt = getDayofTheWeek(calendar);
                break;
            default:
                // Little fallback
                dateTxt = new SimpleDateFormat(DATE_FORMAT_ONE, Locale.getDefault()).format(calendar.getTime());
                dayTxt = getDayofTheWeek(calendar);
                break;
        }

        // Taken once per bind, so a reminder that passes its due time while on screen keeps its
        // earlier colours until the row is rebound.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Weekday, two spaces, date, two spaces, for example "Monday  MM-dd-yyyy  ". The Filter
        // builds the same string, so a search matches what the row shows.
        String date = dayTxt + "  " + dateTxt + "  ";
        // The view named for date-time gets the weekday and date, and the view named for the day
        // gets the formatted time.
        holder.reminderDateTimeView.setText(date);
        holder.reminderDateTimeView.setTextSize(small_txt);
        holder.reminderDayView.setText(time_format_to_show);
        holder.reminderDayView.setTextSize(small_txt);

        // This value is used as an ARGB background colour below; 0 means the entry has no colour
        // of its own.
        int bgItemViewColor = reminderEntry.getReminder_icon_id();

        // Position of the background color in the color list (1-based), 0 when no color is set
        int colorPosition;
        if (bgItemViewColor != 0) {
            // Takes the hex string, upper-cases it and drops its first two digits (the alpha byte
            // of an 8-digit value). For example, 0xFF112233 gives "ff112233", then "FF112233",
            // then "#112233".
            String colorHex = "#" + Integer.toHexString(bgItemViewColor).toUpperCase().substring(2);
            // The resource array is loaded on every bind. Its entries must be upper-case "#RRGGBB"
            // strings for indexOf to find a match.
            List<String> colorHexValues = Arrays.asList(mContext.getResources().getStringArray(R.array.colors_hex_values));
            // Adding 1 turns a missing colour (indexOf returns -1) into 0, so an unlisted colour
            // is treated the same as no colour.
            colorPosition = (colorHexValues.indexOf(colorHex) + 1);
        } else
            colorPosition = 0;

        holder.reminderTitleView.setText(title);
        holder.reminderTitleView.setTextSize(Float.parseFloat(sharedPrefTextSize));
        holder.reminderBodyView.setText(body);
        holder.reminderBodyView.setTextSize(small_txt);
        holder.priorityView.setText(String.valueOf(priority));
        holder.priorityView.setTextSize(small_txt);

        // The row layout's background for the priority view must be a GradientDrawable, or this
        // cast throws ClassCastException.
        GradientDrawable priorityCircle = (GradientDrawable) holder.priorityView.getBackground();

        int priorityColor = getPriorityColor(priority);
        // For a priority outside 1 to 3 the colour is 0, a fully transparent ARGB value, so the
        // circle gets no visible fill.
        priorityCircle.setColor(priorityColor);

        String imagePath = reminderEntry.getPhoto_path();

        //check alarm status
        switch (reminderEntry.getAlarm_status()) {
            // Stopped alarm: the date and time text get a red or orange shade picked by colour
            // position, with the same mapping as setOutdatedTextColors.
            case 0:
                //  alarm stopped
                switch (colorPosition) {
                    case 1:
                    case 2:
                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_900));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_900));
                        break;
                    case 3:
                    case 4:
                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_deep_orange_300));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_deep_orange_300));
                        break;
                    case 11:
                    case 13:
                    case 17:
                    case 26:
                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_900));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_900));
                        break;
                    case 12:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_deep_orange_300));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_deep_orange_300));
                        break;
                    case 0:
                    case 37:
                    case 38:
                    case 39:
                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_600));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_600));
                        break;
                    case 36:
                    case 40:
                    case 41:
                    case 42:
                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_900));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_900));
                        break;
                    default:
                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_A400));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_A400));
                        break;

                }
                // A non-empty photo path loads that file, with the status icon as both placeholder
                // and error image. Without a path, the status icon itself is loaded, so a recycled
                // row never keeps the previous entry's picture.
                if (imagePath != null && imagePath.length() > 0) {
                    File imgFile = new File(reminderEntry.getPhoto_path());
                    Picasso.get()
                            .load(imgFile)
                            .placeholder(R.drawable.ico_stop)
                            .error(R.drawable.ico_stop)
                            .into(holder.imageView);
                } else {
                    Picasso.get()
                            .load(R.drawable.ico_stop)
                            .placeholder(R.drawable.ico_stop)
                            .error(R.drawable.ico_stop)
                            .into(holder.imageView);
                }

                break;
            // Active alarm: the result depends on whether the due time has already passed.
            case 1:
                //  alarm is on
                if (dateMilliSeconds <= currentTime) {
                    //  alarm is outdated
                    setOutdatedTextColors(holder, colorPosition);
                    if (imagePath != null && imagePath.length() > 0) {
                        File imgFile = new File(reminderEntry.getPhoto_path());
                        Picasso.get()
                                .load(imgFile)
                                .placeholder(R.drawable.ico_stop)
                                .error(R.drawable.ico_stop)
                                .into(holder.imageView);
                    } else {
                        Picasso.get()
                                .load(R.drawable.ico_stop)
                                .placeholder(R.drawable.ico_stop)
                                .error(R.drawable.ico_stop)
                                .into(holder.imageView);
                    }
                } else {
                    //  alarm is working normal
                    switch (colorPosition) {
                        case 1:
                            holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_green_800));
                            holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_green_800));
                            break;
                        case 23:
                            holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_green_800));
                            holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_green_800));
                            break;
                        case 19:
                        case 20:
                        case 21:
                            holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_green_800));
                            holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_green_800));
                            break;
                        case 40:
                            holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_green_800));
                            holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_green_800));
                            break;
                        case 0:
                        case 37:
                        case 38:
                        case 39:

                            holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.flat_green_dark));
                            holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.flat_green_dark));
                            break;
                        default:
                            holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_green_A400));
                            holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_green_A400));
                            break;
                    }
                    if (imagePath != null && imagePath.length() > 0) {
                        File imgFile = new File(reminderEntry.getPhoto_path());
                        Picasso.get()
                                .load(imgFile)
                                .placeholder(R.drawable.ico_normal)
                                .error(R.drawable.ico_normal)
                                .into(holder.imageView);
                    } else {
                        Picasso.get()
                                .load(R.drawable.ico_normal)
                                .placeholder(R.drawable.ico_normal)
                                .error(R.drawable.ico_normal)
                                .into(holder.imageView);
                    }

                }
                break;
            // Snoozed alarm: blue-grey shades and the snooze icon.
            case 4:
                //  snoozed
                switch (colorPosition) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:

                    case 9:
                    case 10:

                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_grey_400));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_grey_400));
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:

                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_grey_200));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_grey_200));
                        break;
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:

                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_grey_400));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_grey_400));
                        break;
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:

                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_grey_400));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_grey_400));
                        break;
                    case 0: /*default*/

                    default:
                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_grey_800));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_blue_grey_800));
                        break;

                }
                if (imagePath != null && imagePath.length() > 0) {
                    File imgFile = new File(reminderEntry.getPhoto_path());
                    Picasso.get()
                            .load(imgFile)
                            .placeholder(R.drawable.ico_snooze)
                            .error(R.drawable.ico_snooze)
                            .into(holder.imageView);
                } else {
                    Picasso.get()
                            .load(R.drawable.ico_snooze)
                            .placeholder(R.drawable.ico_snooze)
                            .error(R.drawable.ico_snooze)
                            .into(holder.imageView);
                }
                break;

            // Any status other than 0, 1 or 4 gets cyan or green text and the repeat icon.
            default:
                // any other alarm status (repeat icon)
                switch (colorPosition) {
                    case 1:
                    case 2:
                    case 19:
                    case 20:
                    case 21:
                    case 37:
                    case 40:
                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_cyan_800));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_cyan_800));
                        break;
                    case 0:
                    case 38:
                    case 39:
                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.green4));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.green4));
                        break;
                    default:
                        holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_cyan_A400));
                        holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_cyan_A400));
                        break;
                }
                if (imagePath != null && imagePath.length() > 0) {
                    File imgFile = new File(reminderEntry.getPhoto_path());
                    Picasso.get()
                            .load(imgFile)
                            .placeholder(R.drawable.ico_repeat_new)
                            .error(R.drawable.ico_repeat_new)
                            .into(holder.imageView);
                } else {
                    Picasso.get()
                            .load(R.drawable.ico_repeat_new)
                            .placeholder(R.drawable.ico_repeat_new)
                            .error(R.drawable.ico_repeat_new)
                            .into(holder.imageView);
                }
                break;

        }

        // Masking uiMode leaves only the night bits. If the mode is undefined, neither case below
        // runs, and the row background and title/body colours stay as the layout or a previous
        // bind left them.
        int nightModeFlags =
                mContext.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                //dark mode
                if (bgItemViewColor != 0) {
                    // A selected row keeps its own colour at half opacity. An uncoloured row
                    // instead uses a grey, which is darker in night mode than in light mode.
                    if (mSelectedReminderEntries.contains(mReminderEntriesFiltered.get(position))) {
                        holder.linear_list_item.setBackgroundColor(getAlphaTxtColor(bgItemViewColor));

                    } else {
                        holder.linear_list_item.setBackgroundColor(bgItemViewColor);
                    }

                } else {
                    if (mSelectedReminderEntries.contains(mReminderEntriesFiltered.get(position))) {
                        holder.linear_list_item.setBackgroundColor(ContextCompat.getColor(mContext, R.color.md_grey_700));

                    } else {
                        // Uncoloured, unselected rows follow the theme background: black here,
                        // white in light mode.
                        holder.linear_list_item.setBackgroundColor(Color.BLACK);

                    }

                }

                // In night mode an uncoloured row (position 0) sits on black, so it gets white
                // text. Only positions 19, 38 and 39 are treated as light enough to need black
                // text.
                switch (colorPosition) {
                    case 19:
                    case 38:
                    case 39:
                        holder.reminderTitleView.setTextColor(Color.BLACK);
                        holder.reminderBodyView.setTextColor(Color.BLACK);
                        break;
                    default:
                        holder.reminderTitleView.setTextColor(Color.WHITE);
                        holder.reminderBodyView.setTextColor(Color.WHITE);
                }

                break;
            case Configuration.UI_MODE_NIGHT_NO:
                // lightMode;
                if (bgItemViewColor != 0) {
                    if (mSelectedReminderEntries.contains(mReminderEntriesFiltered.get(position))) {
                        holder.linear_list_item.setBackgroundColor(getAlphaTxtColor(bgItemViewColor));

                    } else {
                        holder.linear_list_item.setBackgroundColor(bgItemViewColor);
                    }
                } else {
                    if (mSelectedReminderEntries.contains(mReminderEntriesFiltered.get(position))) {
                        holder.linear_list_item.setBackgroundColor(ContextCompat.getColor(mContext, R.color.md_grey_400));
                    } else {
                        holder.linear_list_item.setBackgroundColor(Color.WHITE);

                    }

                }

                // In light mode, position 0 is added to the black-text group because uncoloured
                // rows sit on white.
                switch (colorPosition) {
                    case 0: /*default*/
                    case 19:
                    case 38:
                    case 39:
                        holder.reminderTitleView.setTextColor(Color.BLACK);
                        holder.reminderBodyView.setTextColor(Color.BLACK);
                        break;
                    default:
                        holder.reminderTitleView.setTextColor(Color.WHITE);
                        holder.reminderBodyView.setTextColor(Color.WHITE);
                }

                break;

        }


    }

    /**
     * Keeps the RGB part and sets alpha to 128 of 255, roughly half opacity. For example,
     * 0xFF112233 becomes 0x80112233.
     */
    private int getAlphaTxtColor(int color) {
        return ColorUtils.setAlphaComponent(color, 128);
    }


    /**
     * Text colours for an active alarm whose due time has passed; the position groups and shades
     * match those for a stopped alarm.
     */
    private void setOutdatedTextColors(@NonNull ReminderViewHolder holder, int colorPosition) {
        switch (colorPosition) {
            case 1:
            case 2:
                holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_900));
                holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_900));
                break;
            case 3:
            case 4:
                holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_deep_orange_300));
                holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_deep_orange_300));
                break;
            case 11:
            case 13:
            case 17:
            case 26:

                holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_900));
                holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_900));
                break;
            case 12:
            case 14:
            case 15:
            case 16:
            case 18:

                holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_deep_orange_300));
                holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_deep_orange_300));
                break;
            case 0:
            case 37:
            case 38:
            case 39:

                holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_600));
                holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_600));
                break;

            case 36:
            case 40:
            case 41:
            case 42:
                holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_900));
                holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_900));
                break;

            default:
                holder.reminderDateTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_A400));
                holder.reminderDayView.setTextColor(ContextCompat.getColor(mContext, R.color.md_red_A400));
                break;
        }
    }

    /**
     * "EEEE" gives the full weekday name in the default locale, for example "Monday" in English.
     * Only the calendar's current time is read.
     */
    private String getDayofTheWeek(Calendar reminderDateAndTime) {
        SimpleDateFormat dayFormat = new SimpleDateFormat(DAY_FORMAT, Locale.getDefault());
        return dayFormat.format(reminderDateAndTime.getTime());
    }

    /**
     * Method to get the color with which the circle around the priority number will fill up
     * The following mapping of priority of color will be applied:
     * Priority -  Color
     * 1 - RED
     * 2 - ORANGE
     * 3 - YELLOW
     *
     * @param priority The priority of the task
     * @return The color in an integer format
     */
    private int getPriorityColor(int priority) {
        // Starts at 0, and the default branch leaves it there, so callers get a transparent colour
        // for any priority outside 1 to 3.
        int color = 0;

        switch (priority) {
            case 1:
                color = ContextCompat.getColor(mContext, R.color.materialRed);
                break;
            case 2:
                color = ContextCompat.getColor(mContext, R.color.materialOrange);
                break;
            case 3:
                color = ContextCompat.getColor(mContext, R.color.materialYellow);
                break;
            default:
                break;
        }
        return color;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until a list has been set, so the RecyclerView shows nothing instead of
        // reading a null list.
        if (mReminderEntriesFiltered != null)
            return mReminderEntriesFiltered.size();
        else return 0;
    }

    /**
     * Returns the displayed (filtered) list itself, so its positions match adapter positions.
     */
    public List<ReminderEntry> getReminders() {
        return mReminderEntriesFiltered;
    }

    /**
     * When data changes, this method updates the list of reminderEntries
     * and notifies the adapter to update the RecyclerView
     *
     * @param reminderEntries The new list of reminderEntries
     */
    public void setReminders(List<ReminderEntry> reminderEntries) {
        // Both fields refer to the same list object, so setting new data also clears any active
        // search result until the filter runs again.
        mReminderEntries = reminderEntries;
        mReminderEntriesFiltered = reminderEntries;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call. Under the Android Filter contract,
        // performFiltering runs on a worker thread and publishResults runs on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<ReminderEntry> entriesFiltered;
                // An empty query publishes the full list itself, restoring every row.
                if (charString.isEmpty()) {
                    entriesFiltered = mReminderEntries;
                } else {
                    SharedPreferences pref;

                    pref = PreferenceManager.getDefaultSharedPreferences(mContext);

                    // Uses the same preferences and patterns as onBindViewHolder, so each entry is
                    // searched by the exact date and time text its row shows.
                    boolean timeFormat = pref.getBoolean("time_format", true);
                    String dateFormat = pref.getString("date_format", "1");
                    String timeTxt;

                    Calendar calendar = Calendar.getInstance();

                    String dateTxt;
                    String dayTxt = "";


                    List<ReminderEntry> filteredList = new ArrayList<>();
                    // Every entry is formatted again for each query, so the cost grows with the
                    // number of entries. Title and body must not be null, because they are
                    // lower-cased below.
                    for (ReminderEntry reminderEntry : mReminderEntries) {
                        long dateMilliSeconds = reminderEntry.getReminder_date_time();
                        calendar.setTime(new Date(dateMilliSeconds));
                        String timePattern = TIME_FORMAT_Military;
                        // Create a string in the format of the user preference
                        if (timeFormat) {
                            timeTxt = new SimpleDateFormat(timePattern, Locale.getDefault()).format(calendar.getTime());
                        } else {
                            timePattern = TIME_FORMAT;
                            timeTxt = new SimpleDateFormat(timePattern, Locale.getDefault()).format(calendar.getTime());
                        }

                        switch (dateFormat) {
                            case "2":
                                dateTxt = new SimpleDateFormat(DATE_FORMAT_TWO, Locale.getDefault()).format(calendar.getTime());
                                dayTxt = getDayofTheWeek(calendar);
                                break;
                            case "3":
                                dateTxt = new SimpleDateFormat(DATE_FORMAT_THREE, Locale.getDefault()).format(calendar.getTime());
                                dayTxt = getDayofTheWeek(calendar);
                                break;
                            default:
                                // Little fallback
                                dateTxt = new SimpleDateFormat(DATE_FORMAT_ONE, Locale.getDefault()).format(calendar.getTime());
                                dayTxt = getDayofTheWeek(calendar);
                                break;
                        }
                        String dateAndTime = dayTxt + "  " + dateTxt + "  ";


                        // Title, body and the weekday-and-date string are compared without regard
                        // to case, but the time string is compared as is. So in 12-hour mode "pm"
                        // does not match "PM", while "PM" and "14:" do match where they appear.
                        if (reminderEntry.getTitle().toLowerCase().contains(charString.toLowerCase()) || reminderEntry.getBody().toLowerCase().contains(charString.toLowerCase()) || timeTxt.contains(charString) || dateAndTime.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(reminderEntry);
                        }
                    }
                    entriesFiltered = filteredList;
                }
                // The chosen list is carried as the result's values, and publishResults installs
                // it.
                FilterResults filterResults = new FilterResults();
                filterResults.values = entriesFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The published values are cast to ArrayList before becoming the displayed list.
                // notifyDataSetChanged then rebinds every row, because positions may have moved.
                mReminderEntriesFiltered = (ArrayList<ReminderEntry>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the row's child views so each lookup happens once per inflated row rather than on
     * every bind.
     */
    static class ReminderViewHolder extends RecyclerView.ViewHolder {

        final TextView reminderTitleView;
        final TextView reminderBodyView;
        final TextView reminderDateTimeView;
        final TextView reminderDayView;
        final TextView priorityView;
        final ImageView imageView;
        final LinearLayout linear_list_item;

        /**
         * The IDs must exist in the reminder_list_item layout; otherwise findViewById returns null
         * and the first bind that uses that view fails.
         */
        ReminderViewHolder(View itemView) {
            super(itemView);

            reminderTitleView = itemView.findViewById(R.id.txt_reminder_title);
            reminderBodyView = itemView.findViewById(R.id.txt_reminder_body);
            reminderDateTimeView = itemView.findViewById(R.id.txt_date_time);
            reminderDayView = itemView.findViewById(R.id.txt_day);
            priorityView = itemView.findViewById(R.id.priorityTextView);
            imageView = itemView.findViewById(R.id.imgage_ico);
            linear_list_item = itemView.findViewById(R.id.linear_list_item);

        }
    }
}
