/*
 * Shows one notification in detail: its title, sender name, message and sender thumbnail, plus a
 * list of its attachments grouped into four categories by file extension. onCreate reads the
 * notification from the arguments. onCreateView binds the views and splits the comma-separated
 * attachment string into masterList (every entry) and dataList (the rows on screen). It also shows
 * a count badge for each non-empty category and reports the notification as read to the server
 * when its flag is "0". The category buttons rebuild dataList from masterList and refresh the
 * adapter, and tapping a row opens a video or image viewer. The delete icon posts a removal
 * request in the background and then returns to the notification list through MainActivity.
 */
package com.app.ehkko;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ehkko.adapter.OtherFileAdapter;
import com.app.ehkko.model.Notification;
import com.app.ehkko.support.AppConfig;
import com.app.ehkko.support.JSONParser;
import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects to be hosted by MainActivity, because the bottom icons, the row touch listener and the
 * delete result all cast getActivity() to it.
 */
public class NotificationsDetailFragment extends Fragment {
    private ImageView bottom_1ImageView, bottom_2ImageView, bottom_3ImageView, bottom_4ImageView, bottom_5ImageView;
    private Notification notification;
    private TextView titleTextView, nameTextView, msgTextView;
    private CircleImageView profileCircleImageView;
    private TextView cnt1TextView, cnt2TextView, cnt3TextView, cnt4TextView, cnt5TextView;
    /**
     * Attachment counts set while parsing: f1 counts entries that match no known extension, f2
     * audio, f3 video and f4 image; the filter buttons read them to decide whether to scan
     * masterList at all.
     */
    int f1 = 0, f2 = 0, f3 = 0, f4 = 0;
    private KProgressHUD kProgressHUD;
    private FrameLayout f1Layout, f2Layout, f3Layout, f4Layout, f5Layout;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private OtherFileAdapter mAdapter;
    /**
     * dataList holds the rows currently passed to the adapter and indexed by row clicks, and it is
     * rebuilt on each filter tap; fTypeList only collects the non-empty tokens.
     */
    private List<String> fTypeList, dataList;
    /**
     * The full attachment list in parse order, used as the source every time a filter rebuilds
     * dataList.
     */
    private List<String> masterList;

    public NotificationsDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored and the arguments bundle is left empty, so onCreate finds no
     * "notification" parcelable and uses a blank Notification unless the caller fills the bundle
     * first.
     */
    public static NotificationsDetailFragment newInstance(String param1, String param2) {
        NotificationsDetailFragment fragment = new NotificationsDetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            notification = getArguments().getParcelable("notification");
        }
        // Falls back to an empty Notification so the getters called in onCreateView and the
        // background tasks have an object to work on.
        if (notification == null) {
            notification = new Notification();
        }
        fTypeList = new ArrayList<>();
        masterList = new ArrayList<>();
        dataList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notificationsdetail, container, false);
        bottom_1ImageView = (ImageView) view.findViewById(R.id.bottom_1ImageView);
        bottom_2ImageView = (ImageView) view.findViewById(R.id.bottom_2ImageView);
        bottom_3ImageView = (ImageView) view.findViewById(R.id.bottom_3ImageView);
        bottom_4ImageView = (ImageView) view.findViewById(R.id.bottom_4ImageView);
        bottom_5ImageView = (ImageView) view.findViewById(R.id.bottom_5ImageView);

        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        msgTextView = (TextView) view.findViewById(R.id.msgTextView);
        profileCircleImageView = (CircleImageView) view.findViewById(R.id.profileCircleImageView);
        cnt5TextView = (TextView) view.findViewById(R.id.cnt5TextView);

        cnt4TextView = (TextView) view.findViewById(R.id.cnt4TextView);

        cnt3TextView = (TextView) view.findViewById(R.id.cnt3TextView);

        cnt2TextView = (TextView) view.findViewById(R.id.cnt2TextView);

        cnt1TextView = (TextView) view.findViewById(R.id.cnt1TextView);
        f1Layout = (FrameLayout) view.findViewById(R.id.f1Layout);
        f2Layout = (FrameLayout) view.findViewById(R.id.f2Layout);
        f3Layout = (FrameLayout) view.findViewById(R.id.f3Layout);
        f4Layout = (FrameLayout) view.findViewById(R.id.f4Layout);
        f5Layout = (FrameLayout) view.findViewById(R.id.f5Layout);
        titleTextView.setText("" + notification.getTitle());
        nameTextView.setText(notification.getFullName() + "");
        msgTextView.setText(notification.getMessage() + "");
        // The thumbnail URL is the base URL plus a fixed upload path plus the sender's image name;
        // if loading fails, Glide shows the profile1 drawable instead.
        Glide.with(getActivity()).load(AppConfig.BASE_URL + "/ehkko/assets/upload/images/thumbs/" + notification.getImageName()).error(R.drawable.profile1).into(profileCircleImageView);
        // The counters are zeroed before counting so each pass over the attachment string starts
        // from scratch.
        f1 = 0;
        f2 = 0;
        f3 = 0;
        f4 = 0;
        // StringTokenizer skips empty fields between consecutive commas. For example, "a.mp4,
        // b.pdf,c.jpg" yields "a.mp4", "b.pdf" and "c.jpg", giving f3=1, f1=1 and f4=1.
        StringTokenizer st = new StringTokenizer(notification.getAttachmentNotice(), ",");
        while (st.hasMoreTokens()) {
            String value = st.nextToken().trim();
            if (value != null && value.length() > 0) {
                fTypeList.add(value);
                // Matching is a case-sensitive substring test checked in a fixed order: video,
                // then audio, then image, and anything else counts as other. So "x.mp4.png" counts
                // as video, and "A.MP4" counts as other.
                if (value.contains(".mkv") || value.contains(".mp4") || value.contains(".3gp") || value.contains(".webm")) {
                    f3++;
                } else if (value.contains(".mp3") || value.contains(".ogg") || value.contains(".wav") || value.contains(".aac") || value.contains(".m4a")) {
                    f2++;
                } else if (value.contains(".png") || value.contains(".jpg") || value.contains(".jpeg") || value.contains(".webp")) {
                    f4++;
                } else {
                    f1++;
                }
            }

            masterList.add(value);
            dataList.add(value);
        }
        // A badge is made visible and given its number only when its count is positive; otherwise
        // it keeps the visibility set in the layout. The fifth button has no badge.
        if (f1 > 0) {
            cnt1TextView.setVisibility(View.VISIBLE);
            cnt1TextView.setText(f1 + "");
        }
        if (f2 > 0) {
            cnt2TextView.setVisibility(View.VISIBLE);
            cnt2TextView.setText(f2 + "");
        }
        if (f3 > 0) {
            cnt3TextView.setVisibility(View.VISIBLE);
            cnt3TextView.setText(f3 + "");
        }
        if (f4 > 0) {
            cnt4TextView.setVisibility(View.VISIBLE);
            cnt4TextView.setText(f4 + "");
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The adapter gets dataList, the activity and this fragment. The filter handlers later
        // change dataList and call notifyDataSetChanged on this adapter.
        mAdapter = new OtherFileAdapter(dataList, getActivity(), this);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The read-status request runs only when the flag, after trimming, equals "0" ignoring
        // case; a null flag or any other value skips it.
        if (notification.getIsRead() != null && notification.getIsRead().trim().equalsIgnoreCase("0")) {
            new AttemptUpdateReadStatus().execute();
        }
        // These listener setups need the view fields assigned above, so they must run after all
        // findViewById calls.
        bottomMenuClick();
        recyclerViewClick();
        fileSorting();
        return view;
    }

    /**
     * Each of the first four buttons clears dataList and refills it from masterList with only the
     * entries of its category, using the same extension checks and order as the parse loop. The
     * fifth button clears the list and shows nothing.
     */
    private void fileSorting() {
        f1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataList.size() > 0) {
                    dataList.clear();
                }
                // When the matching count is zero, the scan is skipped and the list stays empty.
                // For example, with f2=0 the audio button just empties the list.
                if (f1 > 0) {
                    for (int f = 0; f < masterList.size(); f++) {
                        String value = masterList.get(f).trim();
                        // The empty branches reject video, audio and image entries, so only
                        // entries that reach the final else are added. This mirrors how f1 was
                        // counted.
                        if (value.contains(".mkv") || value.contains(".mp4") || value.contains(".3gp") || value.contains(".webm")) {
                        } else if (value.contains(".mp3") || value.contains(".ogg") || value.contains(".wav") || value.contains(".aac") || value.contains(".m4a")) {
                        } else if (value.contains(".png") || value.contains(".jpg") || value.contains(".jpeg") || value.contains(".webp")) {
                        } else {
                            dataList.add(value);
                        }
                    }
                }
                // The RecyclerView only redraws after this call, because dataList was changed in
                // place.
                mAdapter.notifyDataSetChanged();
            }
        });
        f2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataList.size() > 0) {
                    dataList.clear();
                }
                if (f2 > 0) {
                    for (int f = 0; f < masterList.size(); f++) {
                        String value = masterList.get(f).trim();
                        if (value.contains(".mp3") || value.contains(".ogg") || value.contains(".wav") || value.contains(".aac") || value.contains(".m4a")) {
                            dataList.add(value);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        f3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataList.size() > 0) {
                    dataList.clear();
                }
                if (f3 > 0) {
                    for (int f = 0; f < masterList.size(); f++) {
                        String value = masterList.get(f).trim();
                        if (value.contains(".mkv") || value.contains(".mp4") || value.contains(".3gp") || value.contains(".webm")) {
                            dataList.add(value);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        f4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataList.size() > 0) {
                    dataList.clear();
                }
                if (f4 > 0) {
                    for (int f = 0; f < masterList.size(); f++) {
                        String value = masterList.get(f).trim();
                        if (value.contains(".png") || value.contains(".jpg") || value.contains(".jpeg") || value.contains(".webp")) {
                            dataList.add(value);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        f5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataList.size() > 0) {
                    dataList.clear();
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Row taps are detected through MainActivity's touch helper rather than the adapter. The
     * position indexes the current dataList, so which file opens depends on the active filter.
     */
    private void recyclerViewClick() {
        recyclerView.addOnItemTouchListener(new MainActivity.RecyclerTouchListener(getActivity(), recyclerView, new MainActivity.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                openFile(dataList.get(position));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    public void openFileItem(int position) {
    }

    /**
     * Videos open VideoViewActivity and images open ShowImageActivity, each with the file name and
     * the sender id as extras. An empty path, audio files and other types do nothing. The type
     * checks use the same substring order as the parse loop.
     */
    private void openFile(String path) {
        if (path.length() > 0) {
            if (path.contains(".mkv") || path.contains(".mp4") || path.contains(".3gp") || path.contains(".webm")) {
                Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                intent.putExtra("fileName", path);
                intent.putExtra("userId", notification.getSenderId());
                startActivity(intent);
            } else if (path.contains(".png") || path.contains(".jpg") || path.contains(".jpeg") || path.contains(".webp")) {
                Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                intent.putExtra("fileName", path);
                intent.putExtra("userId", notification.getSenderId());
                startActivity(intent);
            }
        }
    }

    /**
     * The first four icons switch MainActivity to another screen, and the fifth starts deleting
     * this notification with its id as the task argument.
     */
    private void bottomMenuClick() {
        bottom_1ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadNotifications();
            }
        });
        bottom_2ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadFriendFamilyDetail();
            }
        });
        bottom_3ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadEhkko();
            }
        });
        bottom_4ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadTimeLine();
            }
        });
        bottom_5ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AttemptRemoveNotification().execute(notification.getNotificationId());
            }
        });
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
     * Builds and shows a non-cancellable spinner tinted with the primary color, storing it in
     * kProgressHUD so hideProgress can dismiss it. Any exception, for example from a missing
     * activity, is swallowed and no spinner is shown.
     */
    public void showProgress(String msg) {
        try {
            kProgressHUD = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(msg)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                    .show();
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the most recently created spinner, if any, and ignores errors from dismissing it.
     */
    public void hideProgress() {
        try {
            if (kProgressHUD != null) {
                kProgressHUD.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the notification whose id is passed as the first argument. doInBackground records
     * the outcome in issuccess and errorMsg, and onPostExecute reports it on the UI thread.
     */
    private class AttemptRemoveNotification extends AsyncTask<String, String, String> {
        boolean issuccess = false, failure = false;
        String errorMsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner appears before the request starts and stays up until onPostExecute hides
            // it.
            showProgress("Please wait...");
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The request body names the notification and sets deleteData to "notification".
                jsonObject.put("notificationId", args[0]);
                jsonObject.put("deleteData", "notification");

                String finalURL = AppConfig.BASE_URL + "/ehkko/api/user/deleteData";
                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->" + finalURL);
                Log.e("request", "" + jsonObject);
                JSONParser jsonParser = new JSONParser();
                JSONObject json = jsonParser.makeHttpRequest(finalURL, "POST", jsonObject);
                Log.e("response", "" + json);
                // Success needs a "status" key and a statusCode of 200. If statusCode is absent,
                // getInt throws, which sets failure and leaves issuccess false. A non-200 code
                // uses the server's message, if any, for the error toast.
                if (json.has("status") && json.getInt("statusCode") == 200) {
                    issuccess = true;
                } else if (json.has("message")) {
                    errorMsg = json.getString("message");
                    issuccess = false;
                }
            } catch (JSONException e) {
                failure = true;
            } catch (Exception e) {
                failure = true;
            }
            // The return value is unused; the result travels through the task's fields.
            return null;
        }

        protected void onPostExecute(String args) {
            // The spinner is hidden before the activity check, so it is dismissed even if the
            // fragment has been detached; the check then stops the MainActivity casts from running
            // on a null activity.
            hideProgress();
            if (getActivity() == null) return;
            // On success the user is sent back to the notification list, which leaves this detail
            // screen.
            if (issuccess) {
                ((MainActivity) getActivity()).showToast_success("Notification has been removed successfully.");
                ((MainActivity) getActivity()).loadNotifications();
            } else {
                // The server's message is shown when it has visible text; otherwise a generic
                // retry message is used.
                if (errorMsg != null && errorMsg.trim().length() > 0) {
                    ((MainActivity) getActivity()).showToast(errorMsg);
                } else {
                    ((MainActivity) getActivity()).showToast("Please try later.");
                }
            }
        }
    }

    /**
     * Reports this notification as read. It takes the id from the outer notification field, not
     * from execute arguments, and starts without a spinner.
     */
    private class AttemptUpdateReadStatus extends AsyncTask<String, String, String> {
        boolean issuccess = false, failure = false;
        String errorMsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("notificationId", notification.getNotificationId());

                String finalURL = AppConfig.BASE_URL + "/ehkko/api/user/updatereadStatus";
                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->" + finalURL);
                Log.e("request", "" + jsonObject);
                JSONParser jsonParser = new JSONParser();
                JSONObject json = jsonParser.makeHttpRequest(finalURL, "POST", jsonObject);
                Log.e("response", "" + json);
                // Success and error fields are set by the same rules as in the delete task, but
                // nothing reads them afterwards.
                if (json.has("status") && json.getInt("statusCode") == 200) {
                    issuccess = true;
                } else if (json.has("message")) {
                    errorMsg = json.getString("message");
                    issuccess = false;
                }
            } catch (JSONException e) {
                failure = true;
            } catch (Exception e) {
                failure = true;
            }
            return null;
        }

        /**
         * Nothing is shown to the user, so the read-status update gives no feedback whether it
         * succeeds or fails.
         */
        protected void onPostExecute(String args) {
        }
    }

    /**
     * Declares a single callback that takes a Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
