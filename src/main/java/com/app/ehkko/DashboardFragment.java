/*
 * Builds the dashboard screen: it binds the header, storage bar and five bottom icons, and sends
 * taps to navigation methods on the hosting MainActivity. When the view is created it shows the
 * user's name and thumbnail, then starts a background request for the user's file list. If the
 * activity's intro flag is set, it also runs a five-step tutorial overlay. The request refills
 * lifeStorageList off the main thread. Its completion callback then sums the file sizes into a
 * percentage of a fixed quota and applies that as the layout weight of the storage bar view.
 */
package com.app.ehkko;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ehkko.model.LifeStorage;
import com.app.ehkko.support.AppConfig;
import com.app.ehkko.support.JSONParser;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click handler and tutorial step casts getActivity() to MainActivity, so hosting this
 * fragment in any other activity throws a ClassCastException on first use.
 */
public class DashboardFragment extends Fragment {

    private ImageView bottom_1ImageView,bottom_2ImageView,bottom_3ImageView,bottom_4ImageView,bottom_5ImageView;
    private FrameLayout storageLayout;
    private View storageWeightView;
    private ImageView timeLineImageView, friendImageView;
    private CircleImageView profilePicCircleImageview;
    private TextView userNameTextView;
    /**
     * One overlay per tutorial step, kept in fields so that the Close, Previous and Next buttons
     * inside each overlay's inflate callback can hide their own overlay.
     */
    private FancyShowCaseView mFancyShowCaseView1,mFancyShowCaseView2,mFancyShowCaseView3,mFancyShowCaseView4,mFancyShowCaseView5;
    private Button createEhkkoButton;

    private String filePath = "";
    /**
     * Created in onCreate and refilled in place by AttemptGetFileList; loadStorageMeter reads it,
     * so until the request finishes the list is empty and the meter computes zero.
     */
    private List<LifeStorage> lifeStorageList;

    public DashboardFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a new fragment with an empty arguments Bundle attached.
     */
    public static DashboardFragment newInstance(String param1, String param2) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // The list must exist before onCreateView starts the request that clears and fills it, and
        // before any meter calculation reads it.
        lifeStorageList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // Every view is bound before any listener, setVal_UI or the tutorial runs, because all of
        // them dereference these fields.
        storageWeightView = rootView.findViewById(R.id.storageWeightView);
        storageLayout = (FrameLayout) rootView.findViewById(R.id.storageLayout);

        bottom_1ImageView = (ImageView) rootView.findViewById(R.id.bottom_1ImageView);
        bottom_2ImageView = (ImageView) rootView.findViewById(R.id.bottom_2ImageView);
        bottom_3ImageView = (ImageView) rootView.findViewById(R.id.bottom_3ImageView);
        bottom_4ImageView = (ImageView) rootView.findViewById(R.id.bottom_4ImageView);
        bottom_5ImageView = (ImageView) rootView.findViewById(R.id.bottom_5ImageView);

        createEhkkoButton = (Button)rootView.findViewById(R.id.createEhkkoButton);
        timeLineImageView = (ImageView) rootView.findViewById(R.id.timeLineImageView);
        friendImageView = (ImageView) rootView.findViewById(R.id.friendImageView);
        userNameTextView = (TextView) rootView.findViewById(R.id.userNameTextView);
        profilePicCircleImageview = (CircleImageView) rootView.findViewById(R.id.profilePicCircleImageview);

        // The header actions only delegate to MainActivity; this fragment keeps no navigation
        // state of its own.
        createEhkkoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).loadEhkko();
            }
        });

        timeLineImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).loadTimeLine();
            }
        });

        friendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).loadFriendFamily();
            }
        });

        profilePicCircleImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).loadMyAccountSettings();
            }
        });

        // The order matters: the user data and bottom menu need the bound views, the request then
        // runs concurrently, and the tutorial starts last because its steps focus on the fields
        // bound above.
        setVal_UI();

        bottomMenuClick();

        // A new request is started each time onCreateView runs, so the list is reloaded and the
        // meter redrawn whenever the view is recreated.
        new AttemptGetFileList().execute();

        // When getIntro() returns true, the tutorial starts from step 1 with its checkbox cleared.
        if(((MainActivity)getActivity()).getIntro()){
            startTutorial();
        }

        return rootView;
    }

    private void setVal_UI() {
        // Login info entry 2 is shown as the user name; concatenating with an empty string makes a
        // null entry display as the text null.
        userNameTextView.setText((((MainActivity)getActivity()).getLoginInfo(2)) + "");
        // The thumbnail URL is the base URL, a fixed thumbs path and login info entry 8; if the
        // load fails, Glide shows the bundled profile1 drawable instead.
        Glide.with(getActivity())
                .load(AppConfig.BASE_URL + "/ehkko/assets/upload/images/thumbs/" + (((MainActivity)getActivity()).getLoginInfo(8)))
                .error(R.drawable.profile1)
                .into(profilePicCircleImageview);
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
     * Icon 2 opens the recording menu anchored to itself, and icons 3 to 5 ask MainActivity to
     * switch screens; icon 5 makes the same account settings call as the profile picture.
     */
    private void bottomMenuClick() {
        bottom_1ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        bottom_2ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupRecordingOption();
            }
        });
        bottom_3ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).loadLifeStorage();
            }
        });
        bottom_4ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).loadNotifications();
            }
        });
        bottom_5ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).loadMyAccountSettings();
            }
        });
    }

    /**
     * Applies the storage percentage as the layout weight of storageWeightView and keeps its
     * current width and height values. The new params are LinearLayout params, so the weight only
     * acts when the view sits in a LinearLayout. The space it takes then depends on the parent's
     * weightSum or its siblings' weights.
     */
    private void setStorageMeter() {
        float totalPerOccu = loadStorageMeter();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                storageWeightView.getLayoutParams().width,
                storageWeightView.getLayoutParams().height, totalPerOccu);
        storageWeightView.setLayoutParams(lp);
    }

    /**
     * Sums the fileSize strings of every entry in lifeStorageList and returns the total as a
     * percentage of a 15 × 1024 × 1024 limit, in the same units as the sizes. Entries whose size
     * is null, blank or not a parseable float add nothing, and the sum carries on.
     */
    public float loadStorageMeter() {
        float totalFileSpace = 0, totalPerOccu=0;
        // 15 × 1024 × 1024 = 15728640, computed within int range and then stored as a float.
        float maxLimit = 1024 * 1024 * 15;
        for (int i = 0; i < lifeStorageList.size(); i++) {
            LifeStorage lifeStorage = lifeStorageList.get(i);
            try {
                if(lifeStorage.getFileSize()!=null && lifeStorage.getFileSize().trim().length()>0){
                    totalFileSpace += Float.parseFloat(lifeStorage.getFileSize().trim());
                }
            } catch (NumberFormatException nfe) {

            }
        }
        // For example, sizes 5242880 and 2621440 sum to 7864320, and 100 × 7864320 / 15728640 =
        // 50. The result is not capped, so totals over the limit give values above 100, and an
        // empty list gives 0.
        totalPerOccu = 100 * totalFileSpace / maxLimit;
        Log.e("maxLimit" ,   ""+maxLimit);
        Log.e("totalFileSpace" ,   ""+totalFileSpace);
        Log.e("totalPerOccu" , "" + totalPerOccu);
        return totalPerOccu;
    }

    /**
     * Shows a two-item popup at the second bottom icon. The item's position, not its label, picks
     * the recording screen, so reordering the addItem calls changes which screen each label opens.
     */
    private void popupRecordingOption(){
        final PowerMenu powerMenu = new PowerMenu.Builder(getActivity())
                .setAnimation(MenuAnimation.SHOWUP_BOTTOM_LEFT)
                .setMenuRadius(5f)
                .setMenuShadow(5f)
                .setHeight(350)
                .setTextColor(getActivity().getResources().getColor(R.color.black))
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(Color.WHITE)
                .setSelectedMenuColor(getActivity().getResources().getColor(R.color.colorPrimary))
                .build();
        PowerMenuItem powerMenuItem = new PowerMenuItem("Video", false);
        PowerMenuItem powerMenuItem2 = new PowerMenuItem("Audio", false);
        powerMenu.addItem(powerMenuItem);
        powerMenu.addItem(powerMenuItem2);

        powerMenu.showAsAnchorLeftBottom(bottom_2ImageView);
        powerMenu.setOnMenuItemClickListener(new OnMenuItemClickListener<PowerMenuItem>() {
            @Override
            public void onItemClick(int position, PowerMenuItem item) {
                // Position 0 is the first item added (Video) and position 1 the second (Audio);
                // the menu is dismissed after either one.
                if(position == 0){
                    ((MainActivity)getActivity()).loadRecordMessage();
                }
                if(position == 1){
                    ((MainActivity)getActivity()).loadRecordAudio();
                }
                powerMenu.dismiss();
            }
        });
    }

    public void onButtonPressed(Uri uri) {

    }

    /**
     * The tutorial always begins at step 1 with its checkbox unticked.
     */
    private void startTutorial(){
        startT_1(false);
    }
    /**
     * Step 1 of five highlights friendImageView with a circular focus. Each step receives the
     * checkbox state from the step before, so a tick survives moving forward and back. Ticking or
     * unticking the box immediately calls setIntro with the opposite value.
     */
    private void startT_1(final boolean isChecked) {
        // Steps after the first are started from delayed Handler callbacks, so the fragment may be
        // detached by then; this check stops the builder from receiving a null activity.
        if (getActivity() == null) return;
        mFancyShowCaseView1 = new FancyShowCaseView.Builder(getActivity())
                .focusOn(friendImageView)
                .focusShape(FocusShape.CIRCLE)
                .customView(R.layout.view_intro1,new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(View view) {
                        // Each intro layout must contain preButton, nxtButton, checkBox and
                        // closeImageView, or these lookups return null and the calls that follow
                        // throw.
                        final Button previousButton = (Button) view.findViewById(R.id.preButton);
                        final Button nextButton = (Button) view.findViewById(R.id.nxtButton);
                        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                        // The state is set before the change listener is attached, so restoring
                        // the carried-over value does not call setIntro again.
                        checkBox.setChecked(isChecked);

                        ImageView closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
                        closeImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Close hides the overlay without scheduling another step, which
                                // ends the tutorial.
                                mFancyShowCaseView1.hide();
                            }
                        });
                        // A ticked box calls setIntro(false) and an unticked one calls
                        // setIntro(true).
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                ((MainActivity)getActivity()).setIntro(!b);
                            }
                        });
                        // Step 1 has no earlier step, so Previous does nothing here.
                        previousButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The current overlay is hidden first, and the next step is shown
                                // 500 ms later through a Handler created on the main thread by
                                // this click. The checkbox value is read when the delayed task
                                // runs.
                                mFancyShowCaseView1.hide();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startT_2(checkBox.isChecked());
                                    }
                                }, 500);
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();
        // closeOnTouch(false) means touches outside the buttons do not dismiss the overlay, so
        // only Close, Previous or Next leave a step.
        mFancyShowCaseView1.show();
    }
    /**
     * Step 2 highlights the profile picture with the default focus shape; Previous returns to step
     * 1 and Next goes on to step 3.
     */
    private void startT_2(final boolean isChecked) {
        if (getActivity() == null) return;
        mFancyShowCaseView2 = new FancyShowCaseView.Builder(getActivity())
                .focusOn(profilePicCircleImageview)
                .customView(R.layout.view_intro2,new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(View view) {
                        final Button previousButton = (Button) view.findViewById(R.id.preButton);
                        final Button nextButton = (Button) view.findViewById(R.id.nxtButton);
                        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                        checkBox.setChecked(isChecked);
                        ImageView closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
                        closeImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mFancyShowCaseView2.hide();
                            }
                        });
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                ((MainActivity)getActivity()).setIntro(!b);
                            }
                        });
                        previousButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mFancyShowCaseView2.hide();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startT_1(checkBox.isChecked());
                                    }
                                }, 500);
                            }
                        });
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mFancyShowCaseView2.hide();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startT_3(checkBox.isChecked());
                                    }
                                }, 500);
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();
        mFancyShowCaseView2.show();
    }
    /**
     * Step 3 highlights the create button; Previous returns to step 2 and Next goes on to step 4.
     */
    private void startT_3(final boolean isChecked) {
        if (getActivity() == null) return;
        mFancyShowCaseView3 = new FancyShowCaseView.Builder(getActivity())
                .focusOn(createEhkkoButton)
                .customView(R.layout.view_intro3,new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(View view) {
                        final Button previousButton = (Button) view.findViewById(R.id.preButton);
                        final Button nextButton = (Button) view.findViewById(R.id.nxtButton);
                        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                        checkBox.setChecked(isChecked);
                        ImageView closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
                        closeImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mFancyShowCaseView3.hide();
                            }
                        });
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                ((MainActivity)getActivity()).setIntro(!b);
                            }
                        });
                        previousButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mFancyShowCaseView3.hide();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startT_2(checkBox.isChecked());
                                    }
                                }, 500);
                            }
                        });
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mFancyShowCaseView3.hide();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startT_4(checkBox.isChecked());
                                    }
                                }, 500);
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();
        mFancyShowCaseView3.show();
    }
    /**
     * Step 4 highlights the timeline icon; Previous returns to step 3 and Next goes on to step 5.
     */
    private void startT_4(final boolean isChecked) {
        if (getActivity() == null) return;
        mFancyShowCaseView4 = new FancyShowCaseView.Builder(getActivity())
                .focusOn(timeLineImageView)
                .customView(R.layout.view_intro4,new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(View view) {
                        final Button previousButton = (Button) view.findViewById(R.id.preButton);
                        final Button nextButton = (Button) view.findViewById(R.id.nxtButton);
                        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                        checkBox.setChecked(isChecked);
                        ImageView closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
                        closeImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mFancyShowCaseView4.hide();
                            }
                        });
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                ((MainActivity)getActivity()).setIntro(!b);
                            }
                        });
                        previousButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mFancyShowCaseView4.hide();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startT_3(checkBox.isChecked());
                                    }
                                }, 500);
                            }
                        });
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mFancyShowCaseView4.hide();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startT_5(checkBox.isChecked());
                                    }
                                }, 500);
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();
        mFancyShowCaseView4.show();
    }
    /**
     * The final step focuses on a view supplied by MainActivity rather than one of this fragment's
     * own views.
     */
    private void startT_5(final boolean isChecked) {
        if (getActivity() == null) return;
        mFancyShowCaseView5 = new FancyShowCaseView.Builder(getActivity())
                .focusOn(((MainActivity)getActivity()).getDummyView())
                .customView(R.layout.view_intro5,new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(View view) {
                        final Button previousButton = (Button) view.findViewById(R.id.preButton);
                        final Button nextButton = (Button) view.findViewById(R.id.nxtButton);
                        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                        checkBox.setChecked(isChecked);
                        ImageView closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
                        closeImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mFancyShowCaseView5.hide();
                            }
                        });
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                ((MainActivity)getActivity()).setIntro(!b);
                            }
                        });
                        previousButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mFancyShowCaseView5.hide();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startT_4(checkBox.isChecked());
                                    }
                                }, 500);
                            }
                        });
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // On the last step, Next only hides the overlay, so the tutorial
                                // ends here just as it does with Close.
                                mFancyShowCaseView5.hide();
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();
        mFancyShowCaseView5.show();
    }

    /**
     * Posts the user id to the getFileList endpoint and replaces lifeStorageList with the parsed
     * contactData array. doInBackground runs off the main thread and records the outcome only in
     * issuccess, failure and errorMsg. onPostExecute then updates the meter and shows any toast on
     * the main thread.
     */
    class AttemptGetFileList extends AsyncTask<String, String, String> {
        /**
         * issuccess starts false, so every path that misses the success branch ends in a toast,
         * including exceptions and replies without a message.
         */
        boolean failure = false, issuccess = false;
        String errorMsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... urls) {
            try {
                JSONObject jsonObject = new JSONObject();
                // Login info entry 0 is sent as userId; if the fragment is detached and
                // getActivity() returns null, the NullPointerException is caught below and the run
                // counts as unsuccessful.
                jsonObject.put("userId", (((MainActivity)getActivity()).getLoginInfo(0)));
                String finalURL = AppConfig.BASE_URL + "/ehkko/api/user/getFileList";
                Log.e("finalURL",Calendar.getInstance().getTime()+"  -->"+ finalURL);
                Log.e("request", "" + jsonObject);
                JSONObject json = new JSONParser().makeHttpRequest(finalURL, "POST", jsonObject);
                Log.e("response", "" + json);
                // Success needs a status key and a statusCode of 200; a reply with status but no
                // statusCode makes getInt throw a JSONException, which is caught as a failure.
                if (json.has("status") && json.getInt("statusCode") == 200) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<LifeStorage> type
                    // that erasure would otherwise drop, so Gson builds LifeStorage objects rather
                    // than maps.
                    Type jsonType = new TypeToken<List<LifeStorage>> () {}.getType();
                    List<LifeStorage> list = gson.fromJson((json.getJSONArray("contactData").toString()).trim(), jsonType);
                    // The list is cleared and refilled in place, not reassigned, so the object the
                    // meter reads is updated. If contactData is missing, getJSONArray throws
                    // before the clear and the old contents stay.
                    if(lifeStorageList.size()>0) lifeStorageList.clear();
                    lifeStorageList.addAll(list);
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
            // Results travel to onPostExecute through the fields above, not through the return
            // value.
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            // The meter is redrawn on every outcome; after a failure it reflects whatever the list
            // already held, which is zero on the first load.
            setStorageMeter();
            // Only the toast needs the activity, so it is skipped if the fragment was detached
            // while the request ran.
            if (!issuccess && getActivity() != null)
                ((MainActivity)getActivity()).showToast(errorMsg.trim().length() > 0 ? errorMsg : "Please try later.");
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
