/*
 * Shows a selectable list of contacts handed over by the launching intent and sends the checked
 * ones to the server's contact-list endpoint. onCreate wraps each incoming FriendFamily in an
 * unselected SelectFriendFamily. Taps and long presses on a row, detected by
 * RecyclerTouchListener, toggle that wrapper and keep checkCnt and the counter label in step. The
 * add button starts AttemptRegisterUsers only while checkCnt is above zero. That task builds the
 * JSON body from the selected rows off the main thread and, after a successful reply, drops those
 * rows from dataList on the main thread; the class also holds helpers for stored login data,
 * coloured snackbars, the progress overlay and the status bar colour.
 */
package com.app.ehkko;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ehkko.adapter.ContactsUserAdapter;
import com.app.ehkko.model.AppUser;
import com.app.ehkko.model.FriendFamily;
import com.app.ehkko.model.SelectFriendFamily;
import com.app.ehkko.support.AppConfig;
import com.app.ehkko.support.JSONParser;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUserFromContactActivity extends AppCompatActivity {

    /**
     * Progress overlay made anew by each showProgress call; hideProgress dismisses only the one
     * created last.
     */
    private KProgressHUD kProgressHUD;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private ContactsUserAdapter mAdapter;
    /**
     * One wrapper per contact, in the same order as contactList; the adapter is built over this
     * same list object, so changes to it appear after notifyDataSetChanged.
     */
    private List<SelectFriendFamily> dataList;

    /**
     * Contacts exactly as received in the intent extra; only onCreate reads them, and later work
     * goes through dataList.
     */
    private ArrayList<FriendFamily> contactList;

    private ImageView addUserImageView;
    private TextView cntTextView;
    /**
     * Number of entries in dataList whose selected flag is set; recycleAction moves it by one per
     * toggle and a successful upload resets it to zero.
     */
    private int checkCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_from_contact);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        statusBarColor();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // Each entry read from the "contactList" extra becomes one row, and every row starts
        // unselected, which matches checkCnt starting at 0.
        contactList = intent.getParcelableArrayListExtra("contactList");
        dataList = new ArrayList<SelectFriendFamily>();

        for (int i = 0; i < contactList.size(); i++) {
            SelectFriendFamily obj = new SelectFriendFamily(false, contactList.get(i));
            dataList.add(obj);
        }

        addUserImageView = (ImageView) findViewById(R.id.addUserImageView);
        cntTextView = (TextView) findViewById(R.id.cntTextView);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mAdapter = new ContactsUserAdapter(dataList, AddUserFromContactActivity.this);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // Pull to refresh reloads nothing; the listener only stops the spinner at once.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // A tap and a long press both go to recycleAction, so either gesture toggles the row.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(AddUserFromContactActivity.this, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                recycleAction(position);
            }

            @Override
            public void onLongClick(View view, int position) {
                recycleAction(position);
            }
        }));

        topMenuClick();
    }

    /**
     * Flips the selected flag of the row at position and moves checkCnt in the same direction, so
     * the label always shows how many rows are selected; e.g. tapping rows 0 and 2 shows " (2)",
     * then tapping row 0 again shows " (1)".
     */
    private void recycleAction(int position) {
        SelectFriendFamily obj = dataList.get(position);
        if (obj.isSelected()) {
            checkCnt--;
            obj.setSelected(false);
        } else {
            checkCnt++;
            obj.setSelected(true);
        }
        // The same object is written back in place; notifyDataSetChanged then redraws every row so
        // the new check state shows.
        dataList.set(position, obj);
        mAdapter.notifyDataSetChanged();
        cntTextView.setText(" (" + checkCnt + ")");
    }

    private void topMenuClick() {
        addUserImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard keeps a request with an empty contactData array from being sent; with
                // nothing selected only the info snackbar appears.
                if (checkCnt > 0) {
                    new AttemptRegisterUsers().execute();
                } else
                    showToast_info("Please select the users.");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds and shows a non-cancellable spinner with the given label over a dimmed screen; any
     * exception while building or showing it is swallowed, so a failure here never stops the
     * caller.
     */
    public void showProgress(String str) {
        try {
            kProgressHUD = KProgressHUD.create(AddUserFromContactActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(str)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(ContextCompat.getColor(AddUserFromContactActivity.this, R.color.colorPrimary))
                    .show();
        } catch (Exception e) {

        }
    }

    public void hideProgress() {
        try {
            // The null check covers a call made before any showProgress has run.
            if (kProgressHUD != null)
                kProgressHUD.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Writes each user field as text into the preferences file named by the package name plus
     * "LoginInfo"; joining with "" turns a null field into the text "null", and commit writes
     * synchronously.
     */
    public void setLoginInfo(AppUser objUser) {
        SharedPreferences preferences = getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("User_id", objUser.getUserId() + "");
        editor.putString("Device_id", objUser.getDeviceId() + "");
        editor.putString("UserName", objUser.getUserName() + "");
        editor.putString("FirstName", objUser.getFirstName() + "");
        editor.putString("LastName", objUser.getLastName() + "");
        editor.putString("Email_id", objUser.getEmailId() + "");
        editor.putString("Phone_number", objUser.getPhoneNumber() + "");
        editor.putString("Password", objUser.getPassword() + "");
        editor.putString("Profile_image", objUser.getProfileImage() + "");
        editor.putString("Created_date", objUser.getCreatedDate() + "");
        editor.putString("Updated_date", objUser.getUpdatedDate() + "");
        editor.putString("nickName", objUser.getNickName() + "");
        editor.putString("address", objUser.getAddress() + "");
        editor.putString("homeNumber", objUser.getHomeNumber() + "");
        editor.putString("comments", objUser.getComments() + "");
        editor.commit();
    }

    /**
     * Maps type 0 to 14 onto the keys written by setLoginInfo, in the same order; any other type,
     * or a key never stored, gives the empty string. AttemptRegisterUsers uses type 0 for the user
     * id.
     */
    public String getLoginInfo(int type) {
        String str = "";
        SharedPreferences preferences = getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE);
        if (type == 0) {
            str = preferences.getString("User_id", "");
        } else if (type == 1) {
            str = preferences.getString("Device_id", "");
        } else if (type == 2) {
            str = preferences.getString("UserName", "");
        } else if (type == 3) {
            str = preferences.getString("FirstName", "");
        } else if (type == 4) {
            str = preferences.getString("LastName", "");
        } else if (type == 5) {
            str = preferences.getString("Email_id", "");
        } else if (type == 6) {
            str = preferences.getString("Phone_number", "");
        } else if (type == 7) {
            str = preferences.getString("Password", "");
        } else if (type == 8) {
            str = preferences.getString("Profile_image", "");
        } else if (type == 9) {
            str = preferences.getString("Created_date", "");
        } else if (type == 10) {
            str = preferences.getString("Updated_date", "");
        } else if (type == 11) {
            str = preferences.getString("nickName", "");
        } else if (type == 12) {
            str = preferences.getString("address", "");
        } else if (type == 13) {
            str = preferences.getString("homeNumber", "");
        } else if (type == 14) {
            str = preferences.getString("comments", "");
        }
        return str;
    }

    public void showToast(String message) {
        // Error snackbar with a red background and white text; the three snackbar helpers differ
        // only in background colour, and each sets top gravity on the snackbar's view.
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.RED);
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(params);
        snackbar.show();
    }

    public void showToast_info(String message) {
        // Info variant, coloured from the calSelectedDate resource; used for the "select the
        // users" hint.
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.calSelectedDate));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(params);
        snackbar.show();
    }

    public void showToast_success(String message) {
        // Success variant, coloured from the app_green1 resource; used after a successful upload.
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.app_green1));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(params);
        snackbar.show();
    }

    /**
     * Clearing the translucent flag and adding the bar-background flag lets the window paint the
     * status bar itself; setStatusBarColor exists only from Lollipop on, hence the version check.
     */
    private void statusBarColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        }
    }

    /**
     * Callback given the touched row view and its position in the adapter.
     */
    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    /**
     * Feeds intercepted touches into a GestureDetector: taps are reported from
     * onInterceptTouchEvent, long presses from the detector's onLongPress callback.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // Returning true here is what makes gestureDetector.onTouchEvent return true on the
            // lifting event of a tap, which is the signal onInterceptTouchEvent uses to report a
            // click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Finds the row under the press point; a press over empty space yields null
                    // and no callback.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Because && short-circuits, the event reaches the detector only when a row lies under
            // it and a listener is set.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false never claims the touch stream, so the RecyclerView keeps handling
            // scrolls itself and the onTouchEvent below is never needed.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    // Sends the selected contacts to the server and removes them from the list
    class AttemptRegisterUsers extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute; the try ends by setting issuccess, and
         * every other path sets failure, so exactly one of them is true once the task has run.
         */
        boolean issuccess = false, failure = false;
        /**
         * Holds the server's "message" after a false status; left empty otherwise, which selects
         * the generic failure text.
         */
        String errorMsg = "";
        /**
         * The server's "Counter" value, shown in the success message.
         */
        int cnt = 0;
        /**
         * Selected wrappers collected in the background and removed from dataList later on the
         * main thread.
         */
        List<SelectFriendFamily> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay is not cancellable and stays up until hideProgress in onPostExecute.
            showProgress("Please wait...");
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jArray = new JSONArray();
                SelectFriendFamily obj;
                FriendFamily ff;
                // Builds {"contactData":[...]} with one object per selected row, in list order;
                // every object carries the stored user id and the fixed relationship "Friend".
                for (int i = 0; i < dataList.size(); i++) {
                    obj = dataList.get(i);
                    if (obj.isSelected()) {
                        ff = obj.getFriendFamily();

                        JSONObject jsonObject_ff = new JSONObject();
                        jsonObject_ff.put("userId", getLoginInfo(0));
                        jsonObject_ff.put("firstName", ff.getFirstName());
                        // Null last names and emails are sent as empty strings, because org.json's
                        // put with a null value removes the key rather than storing it.
                        if (ff.getLastName() != null)
                            jsonObject_ff.put("lastName", ff.getLastName());
                        else
                            jsonObject_ff.put("lastName", "");
                        if (ff.getEmailId() != null)
                            jsonObject_ff.put("emailId", ff.getEmailId());
                        else
                            jsonObject_ff.put("emailId", "");
                        jsonObject_ff.put("mobileNumber", ff.getMobileNumber());
                        jsonObject_ff.put("relationship", "Friend");

                        jArray.put(jsonObject_ff);
                    }
                }
                jsonObject.put("contactData", jArray);

                Log.e("jsonp", "" + jsonObject.toString());
                JSONParser jsonParser = new JSONParser();
                // POSTs the JSON object to BASE_URL plus the createContactList path; the parser's
                // result may be null.
                JSONObject jsonResponse = jsonParser.makeHttpRequest(AppConfig.BASE_URL + "/ehkko/api/user/createContactList", "POST", jsonObject);

                Log.e("finalURL", "" + Calendar.getInstance().getTime() + "  -->" + "http://203.0.113.10/ehkko/api/user/createContactList");
                Log.e("request", "" + jsonObject);
                Log.e("response", "" + jsonResponse);
                // Success needs a non-null response whose boolean "status" is true; a missing or
                // non-boolean "status" throws JSONException and ends in the failure branch.
                if (jsonResponse != null && jsonResponse.getBoolean("status")) {
                    cnt = jsonResponse.getInt("Counter");
                    // Collects every selected wrapper, walking from the end; nothing is removed
                    // here, since removal waits for the main thread.
                    for (int j = dataList.size() - 1; j >= 0; j--) {
                        obj = dataList.get(j);
                        if (obj.isSelected()) {
                            removed.add(obj);
                        }
                    }
                    issuccess = true;
                } else {
                    failure = true;
                    Log.e("Json Null!", "starting");
                    // A missing "message" key throws JSONException, which leaves errorMsg empty so
                    // the generic text is shown.
                    errorMsg = "" + jsonResponse.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                failure = true;
                Log.e("Json Exception !", "starting");
            } catch (Exception e) {
                e.printStackTrace();
                failure = true;
                Log.e("Exception !", "starting");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // onPostExecute runs on the main thread, which is why dataList and the views are
            // changed here rather than in doInBackground.
            hideProgress();

            if (issuccess) {
                // Drops the collected wrappers; e.g. five rows with two selected leave three, all
                // unselected.
                dataList.removeAll(removed);
                // the selected entries were removed, so nothing is selected any more
                checkCnt = 0;
                cntTextView.setText(" (" + checkCnt + ")");
                // The number shown comes from the server's Counter, not from the count of rows
                // removed.
                showToast_success(cnt + " Users have been registered successfully.");
                mAdapter.notifyDataSetChanged();
            }
            if (failure) {
                // Shows the server's message when one came back, otherwise the generic retry text.
                if (errorMsg.length() > 0)
                    showToast("" + errorMsg);
                else
                    showToast("Please try later.");
            }
        }
    }
}
