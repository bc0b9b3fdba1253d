/*
 * Lists stored files as alternately colored cards, each showing type, name and size in KB. The
 * constructor decides the mode for the adapter's lifetime. Without a LifeStorageFragment the rows
 * only display. With one, a card tap calls openFile and the delete area calls deleteFile with the
 * row's position. Both fragment checks in onBindViewHolder read the same field, so the delete
 * label and the listeners always appear together.
 */
package com.app.ehkko.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ehkko.LifeStorageFragment;
import com.app.ehkko.R;
import com.app.ehkko.model.LifeStorage;
import com.daimajia.swipe.SwipeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class LifeStorageAdapter extends RecyclerView.Adapter<LifeStorageAdapter.MyViewHolder1> {

    private Context activity;
    private List<LifeStorage> dataList;

    int statusID = 0;

    private LifeStorageFragment fragment;

    /**
     * Read-only variant: the fragment stays null, which hides the delete label and leaves every
     * listener unset.
     */
    public LifeStorageAdapter(List<LifeStorage> DataList, Context activity) {
        this.dataList = DataList;
        this.activity = activity;
        this.fragment = null;
    }

    /**
     * Interactive variant: the fragment receives open and delete callbacks for each row.
     */
    public LifeStorageAdapter(List<LifeStorage> DataList, Context activity, LifeStorageFragment fragment) {
        this.dataList = DataList;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public MyViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_lifestorage, parent, false);
        return new MyViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder1 holder, final int position) {

        LifeStorage dto = dataList.get(position);

        // Odd positions get white and even positions get white_off2, so rows 0, 2 and 4 share one
        // color and rows 1 and 3 the other. The color is set in both branches because holders are
        // recycled.
        if ((position % 2) == 1) {
            holder.mainCardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        } else {
            holder.mainCardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white_off2));

        }

        // Without a fragment the list is read-only
        if (fragment != null) {
            holder.deleteTextView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteTextView.setVisibility(View.GONE);
        }

        holder.typeTextView.setText(dto.getFileType());
        holder.nameTextView.setText(dto.getFileName());
        // The stored size is printed as it is with " KB" appended, so 250 becomes "250 KB". No
        // unit conversion happens here.
        holder.sizeTextView.setText("" + dto.getFileSize() + " KB");

        // The fragment never changes after construction, so every holder is either always wired or
        // never wired. No listener is left over from another mode.
        if (fragment != null) {

            holder.mainCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is the one captured at bind time. The list must be rebound
                    // after items are added or removed for this index to stay correct.
                    fragment.openFile(position);
                }
            });

            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.deleteFile(position);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHolder1 extends RecyclerView.ViewHolder {

        private SwipeLayout swipeLayout;
        private LinearLayout deleteLayout;
        private CardView mainCardView;
        private TextView typeTextView, nameTextView, sizeTextView, deleteTextView;


        public MyViewHolder1(View view) {
            super(view);

            swipeLayout = view.findViewById(R.id.swipeLayout);
            mainCardView = view.findViewById(R.id.mainCardView);
            typeTextView = view.findViewById(R.id.typeTextView);
            nameTextView = view.findViewById(R.id.nameTextView);
            sizeTextView = view.findViewById(R.id.sizeTextView);
            deleteLayout = view.findViewById(R.id.deleteLayout);
            deleteTextView = view.findViewById(R.id.deleteTextView);

        }

    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text and returns it as "dd MMM yyyy". Text that cannot be
     * parsed returns "".
     */
    private String getFormattedDate(String mDate) {
        String mRequestedTime = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calenderObj = Calendar.getInstance();
            calenderObj.setTime(format.parse(mDate));
            mRequestedTime = "" + getFormatDateType_1(calenderObj.getTimeInMillis());
        } catch (ParseException e) {

        }
        return mRequestedTime;
    }

    /**
     * Formats epoch milliseconds using the default time zone and locale.
     */
    private String getFormatDateType_1(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String formattedDate = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        return formattedDate;
    }

    /**
     * Formats a time as 12-hour with seconds and an AM/PM marker.
     */
    private String getTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String formattedTime = new SimpleDateFormat("hh:mm:ss a").format(calendar.getTime());
        return formattedTime;
    }

    /**
     * Returns day, full month name and two-digit year, separated by spaces.
     */
    private String getDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String day = new SimpleDateFormat("dd").format(calendar.getTime());
        String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
        String year = new SimpleDateFormat("yy").format(calendar.getTime());

        String formattedDate = day + " " + month + " " + year;
        return formattedDate;
    }

}
