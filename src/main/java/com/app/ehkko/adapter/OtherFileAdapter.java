/*
 * Shows a plain list of file name strings for NotificationsDetailFragment, one card per entry,
 * inflated from row_otherfile. onBindViewHolder only sets the name and alternates the card
 * background by position. No click listener is attached anywhere, so the rows are display-only,
 * and the list is the only state the bind reads.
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
import android.widget.TextView;

import com.app.ehkko.NotificationsDetailFragment;
import com.app.ehkko.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OtherFileAdapter extends RecyclerView.Adapter<OtherFileAdapter.MyViewHolder1> {

    /**
     * Held by reference and read by index on every bind; each entry is shown exactly as stored.
     */
    private List<String> dataList;

    private Context activity;
    private NotificationsDetailFragment fragment;


    int statusID = 0;


    public OtherFileAdapter(List<String> list, Context context, NotificationsDetailFragment fragment) {
        this.dataList = list;
        this.activity = context;
        this.fragment = fragment;

    }

    @NonNull
    @Override
    public MyViewHolder1 onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false so that RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_otherfile, viewGroup, false);
        return new MyViewHolder1(itemView);
    }

    /**
     * Background color follows position parity: position 0 gets white_off2, position 1 gets white,
     * position 2 gets white_off2 again. Both branches set a color because a recycled holder keeps
     * whatever color its previous row had.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder1 myViewHolder, final int position) {

        // alternate row backgrounds
        if ((position % 2) == 1) {
            myViewHolder.mainCardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        } else {
            myViewHolder.mainCardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white_off2));
        }


        // The list entry is set directly as the text, with no formatting or trimming.
        myViewHolder.fileNameTextView.setText(dataList.get(position));

    }


    @Override
    public int getItemCount() {
        // An empty list gives zero rows, and onBindViewHolder is then never called.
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


    private long getFormattedDate_timeMilli(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = simpleDate.parse(date);
            calendar.setTime(d);

            return calendar.getTimeInMillis();
        } catch (ParseException ex) {
            return 0;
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

        SimpleDateFormat formatter_3 = new SimpleDateFormat("yyyy");
        date_YY = formatter_3.format(cal.getTime());


        return date_MM + " " + date_DD + ", " + date_YY;
    }


    /**
     * Caches the card and the file name view so each bind only sets values.
     */
    public class MyViewHolder1 extends RecyclerView.ViewHolder {

        private CardView mainCardView;
        private TextView fileNameTextView;


        public MyViewHolder1(@NonNull View view) {
            super(view);

            // Both views are looked up in row_otherfile, and the bind step relies on both being
            // present there.
            mainCardView = (CardView) view.findViewById(R.id.mainCardView);
            fileNameTextView = (TextView) view.findViewById(R.id.fileNameTextView);

        }
    }

}
