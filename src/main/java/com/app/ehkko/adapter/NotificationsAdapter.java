/*
 * Binds a list of Notification records to swipeable card rows for NotificationsFragment.
 * onCreateViewHolder inflates row_notification, and the view holder caches its child views once
 * per row. onBindViewHolder fills those views from the record at the given position. It picks read
 * or unread styling, formats the date through getFormattedDate_2 and getDay_2, and loads the
 * profile thumbnail with Glide. Taps on the card and on the delete area are not handled here; they
 * go back to the fragment as the row index, so that index refers to the order of the list held by
 * this adapter.
 */
package com.app.ehkko.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ehkko.NotificationsFragment;
import com.app.ehkko.R;
import com.app.ehkko.model.Notification;
import com.app.ehkko.support.AppConfig;
import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder1> {

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it live, so changes
     * made to this list elsewhere appear once the adapter is notified.
     */
    private List<Notification> dataList;

    /**
     * Used to resolve the card colors and as the context for the Glide request.
     */
    private Context activity;
    /**
     * Receives row taps and delete taps as positions.
     */
    private NotificationsFragment fragment;


    int statusID = 0;


    public NotificationsAdapter(List<Notification> list, Context context, NotificationsFragment fragment) {
        this.dataList = list;
        this.activity = context;
        this.fragment = fragment;

    }

    @NonNull
    @Override
    public MyViewHolder1 onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout params from row_notification apply.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_notification, viewGroup, false);
        return new MyViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder1 myViewHolder, final int position) {

        Notification notificationHistory = dataList.get(position);

        // Holders are recycled, so both branches must set visibility; otherwise a check mark from
        // a selected row would stay on an unselected row later bound to the same holder.
        if (notificationHistory.isSelected()) {
            myViewHolder.checkImageView.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.checkImageView.setVisibility(View.GONE);
        }

        // Only the string "1", compared ignoring case, counts as read; any other value gets the
        // unRead card tint and shows the new-notification marker. INVISIBLE rather than GONE keeps
        // the marker's space, so the row layout does not shift between states.
        if (notificationHistory.getIsRead().equalsIgnoreCase("1")) {
            myViewHolder.mainCardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            myViewHolder.newNotiImageView.setVisibility(View.INVISIBLE);
        } else {
            myViewHolder.mainCardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.unRead));
            myViewHolder.newNotiImageView.setVisibility(View.VISIBLE);
        }


        // The date string is expected to begin with yyyy-MM-dd; if it cannot be parsed, the date
        // text is set to empty.
        myViewHolder.dateTextView.setText("" + getFormattedDate_2(notificationHistory.getEhkkoDate()));
        myViewHolder.titleTextView.setText("" + notificationHistory.getTitle());
        myViewHolder.userNameTextView.setText("" + notificationHistory.getFullName());
        myViewHolder.msgTextView.setText("" + notificationHistory.getMessage());

        // The thumbnail URL is BASE_URL, then a fixed thumbs path, then the record's image name.
        String url = AppConfig.BASE_URL + "/ehkko/assets/upload/images/thumbs/" + notificationHistory.getImageName();

        // If the load fails, Glide shows the profile1 drawable instead, so a stale image from a
        // recycled row is replaced either way.
        Glide.with(activity)
                .load(url)
                .error(R.drawable.profile1)
                .into(myViewHolder.profileCircleImageView);


        // The listener captures the position passed to this bind and hands it to the fragment.
        myViewHolder.mainCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragment.recyclerviewClick(position);
            }
        });


        // Delete area of the swipe row; the fragment decides what removing that position does.
        myViewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.deleteItem(position);
            }
        });


    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    private String getFormattedDate(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = simpleDate.parse(date);
            calendar.setTime(d);

            return "" + getFormatDateType_1(calendar.getTimeInMillis());
        } catch (ParseException ex) {
            return "";
        }
    }


    /**
     * Parses the leading yyyy-MM-dd part of the string in the device's default time zone and
     * locale. DateFormat.parse(String) stops once the pattern is matched, so trailing text such as
     * a time part is ignored. The Calendar round trip keeps the same instant before getDay_2
     * formats it.
     */
    private String getFormattedDate_2(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
            Date d = simpleDate.parse(date);
            calendar.setTime(d);

            return "" + getDay_2(calendar.getTimeInMillis());
        } catch (ParseException ex) {
            return "";
        }
    }


    private String getFormatDateType_1(long time) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        String date = formatter.format(cal.getTime());

        return date;
    }


    private String getTime(long time) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss a");
        String timeStr = formatter.format(cal.getTime());

        return timeStr;
    }


    private String getDay(long time) {

        String date_DD, date_MM, date_YY;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);


        SimpleDateFormat formatter_1 = new SimpleDateFormat("dd");
        date_DD = formatter_1.format(cal.getTime());

        SimpleDateFormat formatter_2 = new SimpleDateFormat("MMMM");
        date_MM = formatter_2.format(cal.getTime());

        SimpleDateFormat formatter_3 = new SimpleDateFormat("yy");
        date_YY = formatter_3.format(cal.getTime());


        return date_DD + " " + date_MM + " " + date_YY;
    }


    /**
     * Formats an instant as full month name, space, zero-padded two-digit day, comma, space, and
     * the last two digits of the year (pattern MMMM dd, yy). The three formatters read one
     * Calendar, so every part comes from the same instant; the month name follows the default
     * locale.
     */
    private String getDay_2(long time) {

        String date_DD, date_MM, date_YY;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);


        SimpleDateFormat formatter_1 = new SimpleDateFormat("dd");
        date_DD = formatter_1.format(cal.getTime());

        SimpleDateFormat formatter_2 = new SimpleDateFormat("MMMM");
        date_MM = formatter_2.format(cal.getTime());

        SimpleDateFormat formatter_3 = new SimpleDateFormat("yy");
        date_YY = formatter_3.format(cal.getTime());


        return date_MM + " " + date_DD + ", " + date_YY;
    }


    /**
     * Looks up each child view once when a row is inflated, so later binds reuse the references
     * instead of searching the tree again.
     */
    public class MyViewHolder1 extends RecyclerView.ViewHolder {

        private SwipeLayout swipeLayout;
        private CardView mainCardView;
        private CircleImageView profileCircleImageView;
        private ImageView newNotiImageView, checkImageView;
        private TextView dateTextView, titleTextView;
        private TextView userNameTextView, msgTextView;
        private LinearLayout deleteLayout;


        public MyViewHolder1(@NonNull View view) {
            super(view);

            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
            mainCardView = (CardView) view.findViewById(R.id.mainCardView);
            profileCircleImageView = (CircleImageView) view.findViewById(R.id.profileCircleImageView);
            newNotiImageView = (ImageView) view.findViewById(R.id.newNotiImageView);
            checkImageView = (ImageView) view.findViewById(R.id.checkImageView);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            userNameTextView = (TextView) view.findViewById(R.id.userNameTextView);
            msgTextView = (TextView) view.findViewById(R.id.msgTextView);
            dateTextView = (TextView) view.findViewById(R.id.dateTextView);
            deleteLayout = (LinearLayout) view.findViewById(R.id.deleteLayout);
        }
    }

}
