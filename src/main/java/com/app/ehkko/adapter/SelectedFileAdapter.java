/*
 * Lists LifeStorage file entries as swipeable cards showing type, name and size, and lets the
 * owning screen decide what a tap means. The constructor that is used sets the mode. Only the
 * constructor taking an EhkkoFragment leaves fragment non-null, and that field controls both the
 * visible delete label and the forwarding of delete and open taps. With the other two constructors
 * the rows are display-only, even though their click listeners are still attached.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ehkko.EhkkoFragment;
import com.app.ehkko.NotificationsDetailFragment;
import com.app.ehkko.R;
import com.app.ehkko.model.LifeStorage;
import com.daimajia.swipe.SwipeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectedFileAdapter extends RecyclerView.Adapter<SelectedFileAdapter.MyViewHolder1> {

    /**
     * Held by reference and read by index on every bind.
     */
    private List<LifeStorage> dataList;

    private Context activity;
    /**
     * Non-null only when the adapter is built with an EhkkoFragment; every interactive behavior in
     * onBindViewHolder checks it.
     */
    private EhkkoFragment fragment;
    private NotificationsDetailFragment notificationsDetailFragment;


    int statusID = 0;


    /**
     * Display-only mode: with no fragment set, rows hide the delete label and taps are ignored.
     */
    public SelectedFileAdapter(List<LifeStorage> list, Context context) {
        this.dataList = list;
        this.activity = context;
        this.fragment = null;
        this.notificationsDetailFragment = null;
    }


    /**
     * Editable mode: delete and open taps are forwarded to this fragment by position.
     */
    public SelectedFileAdapter(List<LifeStorage> list, Context context, EhkkoFragment fragment) {
        this.dataList = list;
        this.activity = context;
        this.fragment = fragment;
        this.notificationsDetailFragment = null;


    }


    /**
     * Sets only notificationsDetailFragment and leaves fragment null, so within this class these
     * rows behave as in the two-argument constructor.
     */
    public SelectedFileAdapter(List<LifeStorage> list, Context context, NotificationsDetailFragment fragment) {
        this.dataList = list;
        this.activity = context;
        this.notificationsDetailFragment = fragment;
        this.fragment = null;
    }

    @NonNull
    @Override
    public MyViewHolder1 onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row; the parent only supplies
        // layout params.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_selectedfile, viewGroup, false);
        return new MyViewHolder1(itemView);
    }

    /**
     * Colors alternate by parity: position 0 gets white_off2, 1 gets white, 2 gets white_off2.
     * Each visible property, including the delete label, is set in both branches because holders
     * are reused across rows.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder1 myViewHolder, final int position) {

        LifeStorage lifeStorage = dataList.get(position);

        // alternate row backgrounds
        if ((position % 2) == 1) {
            myViewHolder.mainCardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        } else {
            myViewHolder.mainCardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white_off2));
        }


        // files can only be deleted when the adapter belongs to an EhkkoFragment
        if (fragment != null) {
            myViewHolder.deleteTextView.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.deleteTextView.setVisibility(View.GONE);
        }

        myViewHolder.typeTextView.setText(lifeStorage.getFileType());
        myViewHolder.nameTextView.setText(lifeStorage.getFileName());
        // The size is shown as given with " KB" appended and no unit conversion, so a value of 512
        // shows as "512 KB".
        myViewHolder.sizeTextView.setText(lifeStorage.getFileSize() + " KB");


        // The listener is attached in every mode, but it calls deleteFileItem only when fragment
        // is set; otherwise the tap does nothing.
        myViewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (fragment != null) {
                    fragment.deleteFileItem(position);
                }


            }
        });


        // Opening a file is also forwarded only in EhkkoFragment mode, using the position from
        // bind time.
        myViewHolder.mainCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (fragment != null) {
                    fragment.openFileItem(position);
                }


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
     * Holds the views each bind fills; the swipe layout's reveal behavior comes from the row
     * layout itself.
     */
    public class MyViewHolder1 extends RecyclerView.ViewHolder {

        private SwipeLayout swipeLayout;
        private CardView mainCardView;
        private TextView typeTextView, nameTextView;

        private TextView sizeTextView;

        private LinearLayout deleteLayout;
        private TextView deleteTextView;


        public MyViewHolder1(@NonNull View view) {
            super(view);

            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
            mainCardView = (CardView) view.findViewById(R.id.mainCardView);
            typeTextView = (TextView) view.findViewById(R.id.typeTextView);
            nameTextView = (TextView) view.findViewById(R.id.nameTextView);

            sizeTextView = (TextView) view.findViewById(R.id.sizeTextView);
            deleteLayout = (LinearLayout) view.findViewById(R.id.deleteLayout);
            // deleteTextView is the label whose visibility reflects the mode, while deleteLayout
            // is the area that receives the tap.
            deleteTextView = (TextView) view.findViewById(R.id.deleteTextView);
        }
    }

}
