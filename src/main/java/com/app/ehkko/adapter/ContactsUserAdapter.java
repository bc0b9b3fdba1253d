/*
 * Shows device contacts as selectable cards in a RecyclerView. Each row takes a SelectFriendFamily
 * from the list and shows its wrapped FriendFamily's first name, a dashed phone number and email.
 * The row photo comes from the Android contacts provider: getImage reads the bytes through
 * openPhoto and decodes them. The selected flag only switches the check mark and the card color.
 * The adapter sets no listeners, so a selection change only appears once the list item is updated
 * and the row is rebound.
 */
package com.app.ehkko.adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ehkko.R;
import com.app.ehkko.model.FriendFamily;
import com.app.ehkko.model.SelectFriendFamily;
import com.daimajia.swipe.SwipeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ContactsUserAdapter extends RecyclerView.Adapter<ContactsUserAdapter.MyViewHolder1> {

    /**
     * Holds the same instance as activity, typed as Activity.
     */
    private Activity activity_new;

    private Context activity;
    /**
     * Only the reference is stored, so later changes to the caller's list appear at the next bind
     * once the adapter is notified.
     */
    private List<SelectFriendFamily> dataList;

    public ContactsUserAdapter(List<SelectFriendFamily> DataList, Activity activity) {
        this.dataList = DataList;
        this.activity = activity;
        this.activity_new = activity;
    }

    @Override
    public MyViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_contactsusers, parent, false);
        return new MyViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder1 holder, int position) {

        SelectFriendFamily selectFriendFamily = dataList.get(position);
        FriendFamily dto = selectFriendFamily.getFriendFamily();

        // The "" + prefix turns a null first name into the text "null".
        holder.nameTextView.setText("" + dto.getFirstName());
        // The number is made into a string first, so a null value reaches the formatter as "null"
        // rather than as a null reference.
        holder.phoneTextView.setText("" + getFormattedPhoneNo("" + dto.getMobileNumber()));
        // A null, empty or all-blank email shows the literal placeholder "email".
        if (dto.getEmailId() != null && dto.getEmailId().trim().length() > 0) {
            holder.emailTextView.setText("" + dto.getEmailId());
        } else {
            holder.emailTextView.setText("email");
        }

        // The image path holds the contact id in the device's contacts provider
        Bitmap b = getImage(Long.parseLong(dto.getImagePath()));

        // A null bitmap means no photo could be decoded, so the bundled profile1 drawable is
        // shown.
        if (b != null) {
            holder.profileCircleImageView.setImageBitmap(b);
        } else {
            holder.profileCircleImageView.setImageResource(R.drawable.profile1);
        }

        // Both branches set visibility and color explicitly, because a recycled holder still
        // carries the previous row's state.
        if (selectFriendFamily.isSelected()) {
            holder.checkedImageView.setVisibility(View.VISIBLE);
            holder.mainCardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.unRead));
        } else {
            holder.checkedImageView.setVisibility(View.GONE);
            holder.mainCardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white_off));
        }


    }

    @Override
    public int getItemCount() {

        return dataList.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not search the view
     * hierarchy each time.
     */
    public class MyViewHolder1 extends RecyclerView.ViewHolder {

        private SwipeLayout swipeLayout;
        private LinearLayout deleteLayout, editLayout;
        private CardView mainCardView;
        private CircleImageView profileCircleImageView;
        private ImageView isAdminImageView, checkedImageView;
        private TextView nameTextView, phoneTextView, emailTextView;

        public MyViewHolder1(View view) {
            super(view);

            swipeLayout = view.findViewById(R.id.swipeLayout);
            mainCardView = view.findViewById(R.id.mainCardView);
            profileCircleImageView = view.findViewById(R.id.profileCircleImageView);
            isAdminImageView = view.findViewById(R.id.isAdminImageView);
            checkedImageView = view.findViewById(R.id.checkedImageView);
            nameTextView = view.findViewById(R.id.nameTextView);
            phoneTextView = view.findViewById(R.id.phoneTextView);
            emailTextView = view.findViewById(R.id.emailTextView);
            deleteLayout = view.findViewById(R.id.deleteLayout);
            editLayout = view.findViewById(R.id.editLayout);

        }

    }

    /**
     * Inserts dashes after the 3rd and 6th characters when the trimmed number is longer than 7
     * characters. For example, "1234567890" becomes "123-456-7890". Null or shorter input is
     * returned unchanged, and the substrings are cut from the untrimmed string.
     */
    private String getFormattedPhoneNo(String mobileNo) {
        if (mobileNo != null && mobileNo.trim().length() > 7) {
            mobileNo = mobileNo.substring(0, 3) + "-" + mobileNo.substring(3, 6) + "-" + mobileNo.substring(6, mobileNo.length());
        }
        return mobileNo;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text and reformats it through getFormatDateType_1. A string
     * that cannot be parsed yields "".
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
     * Formats epoch milliseconds as two-digit day, short month name and four-digit year, using the
     * default time zone and locale.
     */
    private String getFormatDateType_1(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String formattedDate = new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime());
        return formattedDate;
    }

    /**
     * Uses a 12-hour clock with seconds and an AM/PM marker.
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

    /**
     * Wraps the bytes from openPhoto in a buffered stream and decodes them into a Bitmap in one
     * pass.
     */
    private Bitmap getImage(long contactId) {

        InputStream photo_stream =
                openPhoto(contactId);
        BufferedInputStream buf = new BufferedInputStream(photo_stream);

        Bitmap my_btmp = BitmapFactory.decodeStream(buf);
        return my_btmp;
    }

    /**
     * Opens the contact's full-size display photo through an asset file descriptor in read mode. A
     * failed open returns null instead of throwing.
     */
    public InputStream openDisplayPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        try {
            AssetFileDescriptor fd = activity.getContentResolver().openAssetFileDescriptor(photoUri, "r");
            return fd.createInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the thumbnail from the contact's photo sub-directory, querying only the PHOTO column.
     * It returns the first row's blob as an in-memory stream. It returns null when the provider
     * gives no cursor, no rows or a null blob.
     */
    public InputStream openPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = activity.getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            // Closing in finally releases the cursor on every path, including the early return.
            // The returned stream reads a byte array that stays valid after the cursor is closed.
            cursor.close();
        }
        return null;
    }
}
