/*
 * Shows a list of Timeline items in a RecyclerView, one row_timeline row per item, with its title,
 * message and send time. onCreateViewHolder inflates a row and MyViewHolder1 looks up its three
 * text views once. onBindViewHolder then fills them from the item at that position, and
 * getItemCount sets how many positions there are.
 */
package com.app.ehkko.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.ehkko.R;
import com.app.ehkko.model.Timeline;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lists the user's ehkkos: title, message and when it is sent. Taps are handled by the fragment.
 */
public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.MyViewHolder1> {

    /**
     * This is the caller's own list, not a copy, so the caller's later changes to it show once the
     * adapter is told of them.
     */
    private List<Timeline> dataList;
    private Context activity;

    public TimelineAdapter(List<Timeline> list, Context context) {
        this.dataList = list;
        this.activity = context;
    }

    @NonNull
    @Override
    public MyViewHolder1 onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_timeline, viewGroup, false);
        return new MyViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder1 holder, int position) {
        // Title and message are shown as stored. The time below is formatted as day, short month,
        // year and a 12-hour clock with an AM/PM marker, so hour 14 shows as 02 PM.
        Timeline dto = dataList.get(position);
        holder.titleTextView.setText(dto.getTitle());
        holder.msgTextView.setText(dto.getMessage());
        // timeMilliSec is computed by TimelineFragment from ehkkoDate and ehkkotime
        holder.dateTextView.setText(new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(dto.getTimeMilliSec())));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHolder1 extends RecyclerView.ViewHolder {

        private TextView titleTextView, msgTextView, dateTextView;

        public MyViewHolder1(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.titleTextView);
            msgTextView = view.findViewById(R.id.msgTextView);
            dateTextView = view.findViewById(R.id.dateTextView);
        }
    }
}
