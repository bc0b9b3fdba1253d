/*
 * Lists friend and family entries as cards and forwards user actions to the owning
 * FriendFamilyFragment. onBindViewHolder fills each row from a FriendFamily: full name, nickname,
 * email, relationship in brackets, and a thumbnail that Glide loads from the server's thumbs
 * folder. A tap calls openItem, a long press calls longPress, and the delete area calls
 * deleteItem, each with the row's position. The entry's isSelected flag decides whether the check
 * mark shows.
 */
package com.app.ehkko.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ehkko.FriendFamilyFragment;
import com.app.ehkko.R;
import com.app.ehkko.model.FriendFamily;
import com.app.ehkko.support.AppConfig;
import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class FriendFamilyAdapter extends RecyclerView.Adapter<FriendFamilyAdapter.MyViewHolder1> {

    private Context activity;
    private List<FriendFamily> dataList;

    int statusID = 0;
    /**
     * Receives every row callback. It is dereferenced directly in the listeners, so it must not be
     * null when a row is clicked.
     */
    private FriendFamilyFragment fragment;
    private boolean isLongClick = false;


    public FriendFamilyAdapter(List<FriendFamily> DataList, Context activity, FriendFamilyFragment fragment) {
        this.dataList = DataList;
        this.activity = activity;
        this.fragment = fragment;


    }

    @Override
    public MyViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_friendfamily, parent, false);
        return new MyViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder1 holder, final int position) {

        FriendFamily dto = dataList.get(position);

        // Visibility is set in both branches because holders are reused across positions.
        if (dto.isSelected()) {
            holder.checkImageView.setVisibility(View.VISIBLE);
        } else {
            holder.checkImageView.setVisibility(View.GONE);
        }


        String firstName = "", nickName = "", email = "";

        // The name is built piece by piece. "First" and "Last" give "First Last". A null first
        // name with a last name gives " Last" with a leading space, and both null give "".
        if (dto.getFirstName() != null) {
            firstName = dto.getFirstName();
        }
        if (dto.getLastName() != null) {
            firstName = firstName + " " + dto.getLastName();
        }

        if (dto.getNickName() != null) {
            nickName = dto.getNickName();
        }

        if (dto.getEmailId() != null) {
            email = dto.getEmailId();
        }

        holder.fNameTextView.setText(firstName);
        holder.nickNameTextView.setText("" + nickName);
        holder.emailTextView.setText("" + email);
        // A null relationship is shown as "[null]".
        holder.relationTextView.setText("[" + dto.getRelationship() + "]");

        // The image path is appended to BASE_URL plus the thumbs folder. When the load fails, for
        // example when the file is missing, Glide shows profile1.
        Glide.with(activity).load(AppConfig.BASE_URL + "/ehkko/assets/upload/images/thumbs/" + dto.getImagePath()).error(R.drawable.profile1).into(holder.photoCircleImageView);

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index passed is the one captured at bind time. After insertions or removals
                // the adapter must be notified so that rows are rebound and the indices match the
                // list again.
                fragment.deleteItem(position);
            }
        });

        holder.mainCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.openItem(position);
            }
        });
        holder.mainCardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                fragment.longPress(position);

                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire for the same gesture.
                return true;
            }

        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the row's child views once when the row is inflated, and reuses them on every bind.
     */
    public class MyViewHolder1 extends RecyclerView.ViewHolder {

        private SwipeLayout swipeLayout;
        private LinearLayout deleteLayout;
        private CardView mainCardView;
        private CircleImageView photoCircleImageView;
        private ImageView checkImageView;
        private TextView fNameTextView, relationTextView, nickNameTextView, emailTextView;


        public MyViewHolder1(View view) {
            super(view);

            swipeLayout = view.findViewById(R.id.swipeLayout);
            mainCardView = view.findViewById(R.id.mainCardView);
            photoCircleImageView = view.findViewById(R.id.photoCircleImageView);
            checkImageView = view.findViewById(R.id.checkImageView);
            fNameTextView = view.findViewById(R.id.fNameTextView);
            relationTextView = view.findViewById(R.id.relationTextView);
            nickNameTextView = view.findViewById(R.id.nickNameTextView);
            emailTextView = view.findViewById(R.id.emailTextView);

            deleteLayout = view.findViewById(R.id.deleteLayout);

        }

    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text and reformats it as "dd MMM yyyy". Text that cannot be
     * parsed gives "".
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
     * Formats epoch milliseconds in the default time zone and locale.
     */
    private String getFormatDateType_1(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String formattedDate = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        return formattedDate;
    }

    /**
     * Uses a 12-hour time with seconds and an AM/PM marker.
     */
    private String getTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String formattedTime = new SimpleDateFormat("hh:mm:ss a").format(calendar.getTime());
        return formattedTime;
    }

    /**
     * Returns day, full month name and two-digit year, joined by spaces.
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
