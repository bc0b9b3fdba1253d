/*
 * Renders a list of FriendFamily contacts as swipeable recipient rows for EhkkoFragment. Each bind
 * builds a display name from the first and last names and shows the nickname and email, using
 * empty text when either is absent. The relationship is shown in square brackets. Taps on the
 * row's delete area go to the fragment's removeItem with the bound position. The adapter keeps no
 * selection or edit state of its own, and what happens on delete is decided by the fragment.
 */
package com.app.ehkko.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ehkko.EhkkoFragment;
import com.app.ehkko.R;
import com.app.ehkko.model.FriendFamily;
import com.daimajia.swipe.SwipeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecipientAdapter extends RecyclerView.Adapter<RecipientAdapter.MyViewHolder1> {

    /**
     * Held by reference and read by index on each bind, so its order is what the delete position
     * refers to.
     */
    private List<FriendFamily> dataList;

    private Context activity;
    private EhkkoFragment fragment;


    int statusID = 0;


    public RecipientAdapter(List<FriendFamily> list, Context context, EhkkoFragment fragment) {
        this.dataList = list;
        this.activity = context;
        this.fragment = fragment;

    }

    @NonNull
    @Override
    public MyViewHolder1 onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only for layout params.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_recipient, viewGroup, false);
        return new MyViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder1 myViewHolder, final int position) {

        FriendFamily friendFamily = dataList.get(position);
        // Defaults of "" mean a null field shows as empty text instead of the word null.
        String firstName = "", lastName = "", nickName = "", email = "";

        if (friendFamily.getFirstName() != null) {
            firstName = friendFamily.getFirstName();
        }

        // The last name is appended after a space whenever it is non-null, even if the first name
        // was null. First A with last B gives "A B"; first null with last B gives " B", with a
        // leading space; first A with last null gives "A".
        if (friendFamily.getLastName() != null) {
            lastName = friendFamily.getLastName();
            firstName = firstName + " " + lastName;
        }

        if (friendFamily.getNickName() != null) {
            nickName = friendFamily.getNickName();
        }

        if (friendFamily.getEmailId() != null) {
            email = friendFamily.getEmailId();
        }


        myViewHolder.fNameTextView.setText(firstName);
        // nickName and email were defaulted to "", so these show empty text when the model value
        // is null.
        myViewHolder.nickNameTextView.setText("" + nickName);
        myViewHolder.emailTextView.setText("" + email);

        // String concatenation renders a null relationship as the text [null].
        myViewHolder.relationTextView.setText("[" + friendFamily.getRelationship() + "]");


        // The click passes the position captured when this row was bound, and removal itself
        // happens in the fragment.
        myViewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.removeItem(position);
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
     * Caches the row's views once per inflated layout; the bind step sets only the name, nickname,
     * email and relationship texts and the delete listener.
     */
    public class MyViewHolder1 extends RecyclerView.ViewHolder {

        private SwipeLayout swipeLayout;
        private CardView mainCardView;
        private CircleImageView photoCircleImageView;

        private TextView fNameTextView, relationTextView;

        private TextView nickNameTextView, emailTextView;

        private LinearLayout deleteLayout;


        public MyViewHolder1(@NonNull View view) {
            super(view);

            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
            mainCardView = (CardView) view.findViewById(R.id.mainCardView);
            photoCircleImageView = (CircleImageView) view.findViewById(R.id.photoCircleImageView);
            fNameTextView = (TextView) view.findViewById(R.id.fNameTextView);
            relationTextView = (TextView) view.findViewById(R.id.relationTextView);
            nickNameTextView = (TextView) view.findViewById(R.id.nickNameTextView);
            emailTextView = (TextView) view.findViewById(R.id.emailTextView);
            deleteLayout = (LinearLayout) view.findViewById(R.id.deleteLayout);
        }
    }

}
