/*
 * Shows the signed-in user's notifications in a swipe-to-refresh list and lets the user open or
 * delete them. Every server call runs in its own AsyncTask that shows a progress HUD, posts JSON
 * and touches the shared dataList only on the UI thread in onPostExecute. A fetch keeps only
 * notifications whose date and time are already due. Opening a notification that has attachments
 * first loads the sender's file list, so the attachment ids can be swapped for file names before
 * MainActivity shows the detail screen. A bottom bar hands navigation to MainActivity.
 */
package com.app.ehkko;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.ehkko.adapter.NotificationsAdapter;
import com.app.ehkko.model.LifeStorage;
import com.app.ehkko.model.Notification;
import com.app.ehkko.support.AppConfig;
import com.app.ehkko.support.JSONParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MainActivity, because every navigation, toast and login lookup casts
 * getActivity() to it.
 */
public class NotificationsFragment extends Fragment {
    private KProgressHUD kProgressHUD;

    /**
     * Built once in onCreate, not in onCreateView, so it outlives view re-creation. Tasks clear,
     * fill or prune it in place, and the adapter is then notified.
     */
    private List<Notification> dataList;
    private RecyclerView recyclerView;
    private NotificationsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView bottom_1ImageView,bottom_2ImageView,bottom_3ImageView,bottom_4ImageView,bottom_5ImageView;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The returned Bundle is empty: param1 and param2 are not stored.
     */
    public static NotificationsFragment newInstance(String param1, String param2) {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        bottom_1ImageView = (ImageView)view.findViewById(R.id.bottom_1ImageView);
        bottom_2ImageView = (ImageView)view.findViewById(R.id.bottom_2ImageView);
        bottom_3ImageView = (ImageView)view.findViewById(R.id.bottom_3ImageView);
        bottom_4ImageView = (ImageView)view.findViewById(R.id.bottom_4ImageView);
        bottom_5ImageView = (ImageView)view.findViewById(R.id.bottom_5ImageView);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        mAdapter = new NotificationsAdapter(dataList,getActivity(),this);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // The swipe spinner is stopped at once, and the fetch shows the HUD instead, so there is
        // only one progress indicator on screen.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }

                new AttemptGetNotificationList().execute();
            }
        });

        bottomMenuClick();

        // Loads the list each time the view is created. A later swipe runs a new, separate task.
        new AttemptGetNotificationList().execute();

        return view;
    }


    /**
     * Tabs one to four call MainActivity loaders. Tab five does nothing because this screen is
     * already shown.
     */
    private void bottomMenuClick(){
        bottom_1ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).loadDashboard();
            }
        });

        bottom_2ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).loadFriendFamilyDetail();
            }
        });

        bottom_3ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).loadEhkko();
            }
        });

        bottom_4ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).loadTimeLine();
            }
        });

        bottom_5ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * The position is checked against dataList, so a stale adapter position past the end is
     * ignored. A non-blank attachment value sends the click through AttemptGetOthersFile; any
     * other item opens the detail screen directly.
     */
    public void recyclerviewClick(int position){
        if(position<dataList.size()) {
            Notification notification = dataList.get(position);
            if (notification.getAttachmentNotice()!=null && notification.getAttachmentNotice().trim().length()>0){
                // The index goes in as a String because the task's parameter type is String, and
                // doInBackground parses it back.
                new AttemptGetOthersFile().execute(""+position);
            }else {
                ((MainActivity) getActivity()).loadNotificationsDetail(dataList.get(position));
            }
        }
    }

    /**
     * Only the id is sent here; the row leaves dataList in
     * AttemptRemoveNotification.onPostExecute, and only after the server confirms.
     */
    public void deleteItem(int position){
        if(dataList.size()>position) {
            Notification notification = dataList.get(position);
            new AttemptRemoveNotification().execute(notification.getNotificationId());
        }
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }





    /**
     * Any exception, such as getActivity() being null after detach, is swallowed, so no HUD
     * appears. The created HUD is kept in kProgressHUD for hideProgress.
     */
    public void showProgress(String msg){
        try{
            kProgressHUD = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(msg)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorPrimary))
                    .show();
        }catch (Exception e){

        }
    }

    /**
     * Dismisses only the HUD created most recently by showProgress. A null field, meaning none was
     * created, is skipped.
     */
    public void hideProgress(){
        try {
            if (kProgressHUD != null) {
                kProgressHUD.dismiss();
            }
        }catch (Exception e){}
    }



    /**
     * Fetches the file list of the notification's sender, so that the comma-separated attachment
     * ids can be shown as file names.
     */
    class AttemptGetOthersFile extends AsyncTask<String, String, String> {
        boolean issuccess=false, failure=false;
        String errorMsg ="";
        List<LifeStorage> tempList;
        int itemPos = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // itemPos is kept in a field, because onPostExecute reads the same dataList entry
                // again.
                itemPos = Integer.parseInt(args[0]);
                JSONObject requestJson = new JSONObject();
                requestJson.put("userId", dataList.get(itemPos).getSenderId());

                Log.e("finalURL",Calendar.getInstance().getTime()+"  -->http://203.0.113.10/ehkko/api/user/getFileList");
                Log.e("request", ""+requestJson);

                JSONParser jsonParser = new JSONParser();
                JSONObject jsonResponse = jsonParser.makeHttpRequest(AppConfig.BASE_URL + "/ehkko/api/user/getFileList",
                        "POST",
                        requestJson);

                Log.e("response", ""+jsonResponse);

                // If "status" is present but "statusCode" is not, getInt throws JSONException. The
                // catch then leaves issuccess false, and the user sees "Please try later."
                if(jsonResponse.has("status") && jsonResponse.getInt("statusCode")==200){
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<LifeStorage>>(){}.getType();
                    tempList = gson.fromJson(jsonResponse.getJSONArray("contactData").toString().trim(), type);
                    issuccess = true;
                }else if(jsonResponse.has("message")){
                    errorMsg = jsonResponse.getString("message");
                    issuccess = false;
                }
            } catch (JSONException e) {
                failure = true;
            } catch (Exception e) {
                failure = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            hideProgress();
            // The HUD is dismissed before this check, so it never stays on screen after the
            // fragment is detached. The check also stops a null activity from being cast.
            if (getActivity() == null) return;
            if (issuccess) {
                if(tempList!=null) {
                    Notification notification = dataList.get(itemPos);
                    String selectedFileName = "";
                    // Each comma token is trimmed and looked up. For example, "12, 15", where 12
                    // is a.pdf and 15 is b.mp3, becomes "a.pdf, b.mp3". An id with no match gives
                    // "" and is skipped, so no stray separator is added.
                    StringTokenizer st = new StringTokenizer(notification.getAttachmentNotice().trim(), ",");
                    while (st.hasMoreTokens()) {
                        String fileId = st.nextToken().trim();
                        String fileName = getSelectedFileName(tempList, fileId);
                        if (fileName != null && fileName.trim().length() > 0) {
                            if (selectedFileName.trim().length() > 0)
                                selectedFileName += ", ";
                            selectedFileName += fileName.trim();
                        }
                    }
                    // The names replace the ids on the Notification object held in dataList
                    // itself, not on a copy.
                    notification.setAttachmentNotice(selectedFileName);
                    ((MainActivity) getActivity()).loadNotificationsDetail(notification);
                }else {
                    ((MainActivity) getActivity()).loadNotificationsDetail(dataList.get(itemPos));
                }

            }else{
                if(errorMsg!=null && errorMsg.trim().length()>0)
                    ((MainActivity)getActivity()).showToast(errorMsg);
                else
                    ((MainActivity)getActivity()).showToast("Please try later.");
            }
        }
    }

    /**
     * Compares ids case-insensitively and scans the whole list, so if an id repeats, the last
     * match wins. It returns "" when nothing matches or the list is empty.
     */
    private String getSelectedFileName(List<LifeStorage> lifeStorageList, String fileId){
        String selectedFileName = "";
        for (int i = 0; i < lifeStorageList.size(); i++) {
            LifeStorage lifeStorage = lifeStorageList.get(i);
            if(lifeStorage.getFileId().equalsIgnoreCase(fileId)){
                selectedFileName = lifeStorage.getFileName();
            }
        }
        return  selectedFileName;
    }

    /**
     * Posts the login value at index 5 of getLoginInfo and collects the due notifications into
     * fetched off the UI thread. dataList is replaced only in onPostExecute.
     */
    private class AttemptGetNotificationList extends AsyncTask<String, String, String> {
        boolean issuccess = false;
        boolean failure = false;
        String errorMsg = "";
        List<Notification> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }


        @Override
        protected String doInBackground(String... args) {

            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put("emailId", ((MainActivity)getActivity()).getLoginInfo(5));


                Log.e("finalURL",Calendar.getInstance().getTime()+"  -->http://203.0.113.10/ehkko/api/user/getUserNotification");
                Log.e("request", ""+requestJson);

                JSONParser jsonParser = new JSONParser();
                JSONObject responseJson = jsonParser.makeHttpRequest(AppConfig.BASE_URL + "/ehkko/api/user/getUserNotification", "POST", requestJson);
			    Log.e("response", ""+responseJson);

                // The same success test as in the file-list task applies: "status" must exist and
                // "statusCode" must be 200.
                if(responseJson.has("status") && responseJson.getInt("statusCode")==200) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Notification>>(){}.getType();
                    List<Notification> tempList = gson.fromJson(responseJson.getJSONArray("ehkkoNotificationData").toString().trim(), type);

                    // Only keep notifications whose scheduled time has already passed
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    for (int i=0; i < tempList.size(); i++) {
                        Notification notification = tempList.get(i);
                        // The date and time fields are joined with a space to fit the pattern
                        // "yyyy-MM-dd HH:mm:ss". One scheduled an hour from now parses to more
                        // than currentTime and is dropped. An unparseable value returns 0, so that
                        // item is always kept.
                        if(getFormattedDate_2(notification.getEhkkoDate() + " " +notification.getEhkkotime())<=currentTime) {
                            fetched.add(notification);
                        }
                    }

                    ((MainActivity) getActivity()).setNotiList(dataList);
                    issuccess = true;
                }else if(responseJson.has("message")){
                    errorMsg = responseJson.getString("message");
                    issuccess = false;
                }

            } catch (JSONException e) {
                failure = true;
            } catch (Exception e) {
                failure = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            hideProgress();
            if (getActivity() == null) return;
            if (issuccess) {
                // Clearing and then refilling the same list object keeps the reference the adapter
                // was built with.
                if(dataList.size()>0) dataList.clear();
                dataList.addAll(fetched);
                mAdapter.notifyDataSetChanged();
                ((MainActivity)getActivity()).updateNotiCounter();
            }else{
                if(errorMsg!=null && errorMsg.trim().length()>0)
                    ((MainActivity)getActivity()).showToast(errorMsg);
                else
                    ((MainActivity)getActivity()).showToast("Please try later.");
            }
        }

    }


    /**
     * Deletes one notification on the server by id. The matching rows are collected in the
     * background and removed from the list on the UI thread.
     */
    private class AttemptRemoveNotification extends AsyncTask<String, String, String> {
        boolean issuccess=false, failure=false;
        String errorMsg ="";
        List<Notification> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put("notificationId", args[0]);
                requestJson.put("deleteData", "notification");

                Log.e("finalURL",Calendar.getInstance().getTime()+"  -->http://203.0.113.10/ehkko/api/user/deleteData");
                Log.e("request", ""+requestJson);

                JSONParser jsonParser = new JSONParser();
                JSONObject jsonResponse = jsonParser.makeHttpRequest(AppConfig.BASE_URL + "/ehkko/api/user/deleteData",
                        "POST",
                        requestJson);

                Log.e("response", ""+jsonResponse);

                if(jsonResponse.has("status") && jsonResponse.getInt("statusCode")==200){
                    for (int i = 0; i < dataList.size(); i++) {
                        Notification notification = dataList.get(i);
                        // Both ids are trimmed and compared case-insensitively, so every row with
                        // that id is collected, duplicates included.
                        if(notification.getNotificationId().trim().equalsIgnoreCase(args[0].trim())){
                            removed.add(notification);
                        }
                    }
                    issuccess = true;
                }else if(jsonResponse.has("message")){
                    errorMsg = jsonResponse.getString("message");
                    issuccess = false;
                }
            } catch (JSONException e) {
                failure = true;
            } catch (Exception e) {
                failure = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            hideProgress();
            if (getActivity() == null) return;
            if (issuccess) {
                // removeAll drops the collected objects. If the list was refreshed meanwhile,
                // those objects may no longer be present, and nothing is removed.
                dataList.removeAll(removed);
                mAdapter.notifyDataSetChanged();
                ((MainActivity)getActivity()).updateNotiCounter();
                ((MainActivity)getActivity()).showToast_success("Notification has been removed successfully.");
            }else{
                if(errorMsg!=null && errorMsg.trim().length()>0)
                    ((MainActivity)getActivity()).showToast(errorMsg);
                else
                    ((MainActivity)getActivity()).showToast("Please try later.");
            }
        }

    }

    /**
     * Parses in the device's default time zone and returns epoch milliseconds. A ParseException
     * gives 0; other runtime errors from parse propagate to the caller's catch.
     */
    private long getFormattedDate_2(String dateString) {
        try {
            Calendar calendar = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(dateString);
            calendar.setTime(date);
            return calendar.getTimeInMillis();
        } catch (ParseException e) {
            return 0;
        }
    }
}
