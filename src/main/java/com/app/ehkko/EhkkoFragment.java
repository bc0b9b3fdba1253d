/*
 * Screen for composing, editing and deleting one ehkko, arranged in three tabs: details (title,
 * message, recipients, send date and time), attached files, and a help page loaded into a WebView.
 * The ehkko being edited is the Timeline passed in the arguments, or an empty one when none is
 * given. onCreateView wires the views and starts two background requests, one for contacts and one
 * for the file list; each, when it finishes, refills its list and then re-applies the Timeline's
 * stored recipient or attachment ids, because those ids can only be matched once the lists are
 * loaded. Files are attached by tapping them in a slide-up panel, which adds them to sfList.
 * Saving validates the details tab and posts to a create or update endpoint, while delete and
 * rename post to their own endpoints. When the stored send date and time is already reached,
 * isDisableField locks the editing controls and blocks saving.
 */
package com.app.ehkko;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.ehkko.adapter.LifeStorageAdapter;
import com.app.ehkko.adapter.RecipientAdapter;
import com.app.ehkko.adapter.SelectedFileAdapter;
import com.app.ehkko.model.FriendFamily;
import com.app.ehkko.model.LifeStorage;
import com.app.ehkko.model.Timeline;
import com.app.ehkko.support.AppConfig;
import com.app.ehkko.support.JSONParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All tasks and adapters share the list fields below by reference: tasks mutate them in place and
 * then call notifyDataSetChanged, so the list objects must never be replaced after onCreate.
 */
public class EhkkoFragment extends Fragment {
    /**
     * Full file list returned by the server and shown in the slide-up panel; setTab2_UI_Value and
     * AttemptRenameFile look files up in it by file id.
     */
    private List<LifeStorage> dataList_att;
    private RecyclerView recyclerView_att;
    private LifeStorageAdapter mAdapter_att;
    private LinearLayoutManager mLayoutManager_att;
    private KProgressHUD kProgressHUD;

    private FrameLayout tab1Layout, tab2Layout, tab3Layout;
    private LinearLayout detailsLayout, notificationLayout, timelineLayout;
    private TextView showSliderTextView, hideSliderTextView, selectedDateTextView, selectedTimeTextView;
    private View detailsLineView, notificationLineView, timelineLineView;
    private ImageView detailsArrowImageView, notificationArrowImageView, timelineArrowImageView;
    private ImageView bottom_1ImageView, bottom_2ImageView, bottom_3ImageView, bottom_4ImageView, bottom_5ImageView;

    /**
     * True when the Timeline's send date and time is at or before now, as computed once in
     * onCreate; it greys out the tab 1 controls, blocks saving, and makes removeItem and
     * deleteFileItem do nothing.
     */
    private boolean isDisableField = false;

    //----------Tab1 Layout----------
    private EditText tab1_titleEditText;
    private EditText tab1_msgEditText;
    private RadioGroup tab1_radioGroup;
    private RadioButton tab1_selectDateRadioButton;
    private RadioButton tab1_saveDateRadioButton;
    private ImageView tab1_addImageView;
    private Spinner tab1_recipientSpinner;
    private RecyclerView tab1_recipientRecyclerView, tab1_selectRecipientRecyclerView;
    private RecipientAdapter rAdapter;
    private LinearLayoutManager rLayoutManager;
    /**
     * Recipients chosen for this ehkko, shown in tab1_selectRecipientRecyclerView and joined into
     * the "recipients" field on save.
     */
    private List<FriendFamily> rList;
    private ArrayAdapter<FriendFamily> recipientAdapter;
    /**
     * Contacts offered by the spinner; index 0 is the placeholder entry added by
     * AttemptGetContact, so real contacts start at index 1.
     */
    private List<FriendFamily> recipientList;

    //----------Tab2 Layout----------
    private RecyclerView tab2_selectedFileRecyclerView;
    private SelectedFileAdapter sfAdapter;
    private LinearLayoutManager sfLayoutManager;
    /**
     * Files attached to this ehkko, a subset of dataList_att, joined into the "attachmentNotice"
     * field on save.
     */
    private List<LifeStorage> sfList;

    //----------Tab3 Layout----------
    private WebView t3_webview;

    private SlideUp slideUp;
    private FrameLayout slideView;
    private Animation animSlide_up, animSlide_down;
    /**
     * The ehkko being edited; AttemptSaveEhkko writes the saved values and any new id back into
     * it, and a non-blank ehkko id switches saving from create to update.
     */
    private Timeline global_Timeline;


    public EhkkoFragment() {
    }

    /**
     * The bundle carries no Timeline, so a fragment made here starts from an empty Timeline in
     * onCreate and isDisableField stays false.
     */
    public static EhkkoFragment newInstance(String param1, String param2) {
        EhkkoFragment fragment = new EhkkoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Timeline is read from the "global_Timeline" parcelable argument when arguments
        // exist.
        if (getArguments() != null) {
            global_Timeline = getArguments().getParcelable("global_Timeline");
        }
        // With no Timeline argument, an empty Timeline stands for a new ehkko: no id, so saving
        // creates rather than updates, and delete does nothing.
        if (global_Timeline == null) {
            global_Timeline = new Timeline();

        }
        // Must run after global_Timeline is set, since it reads the Timeline's date and time;
        // views do not exist yet, so only the flag is set here and setTab1_UI_Value applies it
        // later.
        setDisableFieldOption();
        // The lists are created before onCreateView because the adapters built there wrap these
        // exact instances.
        recipientList = new ArrayList<>();
        rList = new ArrayList<>();
        sfList = new ArrayList<>();
        // Both slide animations use the application context and are reused for every show and hide
        // of the panel.
        animSlide_down = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_down);
        animSlide_up = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_up);
        dataList_att = new ArrayList<>();
    }

    /**
     * The stored date and time are joined with a space and parsed as "yyyy-MM-dd HH:mm:ss"; fields
     * lock when the current time is equal to or later than that instant. If either value is null
     * or blank the flag stays false, and if parsing fails getFormattedDate_timeMilli returns 0, so
     * the comparison counts it as past and the fields lock.
     */
    private void setDisableFieldOption() {
        isDisableField = false;
        if (global_Timeline.getEhkkoDate() != null && global_Timeline.getEhkkotime() != null
                && global_Timeline.getEhkkoDate().trim().length() > 0 && global_Timeline.getEhkkotime().trim().length() > 0) {
            Calendar currentCalendar = Calendar.getInstance();
            Calendar setEhkkoCalendar = Calendar.getInstance();
            String selectedDate = global_Timeline.getEhkkoDate() + " " + global_Timeline.getEhkkotime();
            setEhkkoCalendar.setTimeInMillis(getFormattedDate_timeMilli(selectedDate));
            if (currentCalendar.getTimeInMillis() >= setEhkkoCalendar.getTimeInMillis()) {
                isDisableField = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup order matters: views are looked up first, adapters are attached by tab1_UI,
        // tab2_UI and attachmentView, and only then are values filled and network tasks started,
        // since the tasks' callbacks touch those adapters.
        View view = inflater.inflate(R.layout.fragment_ehkko, container, false);
        //--------Define--------
        tab1Layout = (FrameLayout) view.findViewById(R.id.tab1Layout);
        tab2Layout = (FrameLayout) view.findViewById(R.id.tab2Layout);
        tab3Layout = (FrameLayout) view.findViewById(R.id.tab3Layout);
        detailsLayout = (LinearLayout) view.findViewById(R.id.detailsLayout);
        notificationLayout = (LinearLayout) view.findViewById(R.id.notificationLayout);
        timelineLayout = (LinearLayout) view.findViewById(R.id.timelineLayout);
        bottom_1ImageView = (ImageView) view.findViewById(R.id.bottom_1ImageView);
        bottom_2ImageView = (ImageView) view.findViewById(R.id.bottom_2ImageView);
        bottom_3ImageView = (ImageView) view.findViewById(R.id.bottom_3ImageView);
        bottom_4ImageView = (ImageView) view.findViewById(R.id.bottom_4ImageView);
        bottom_5ImageView = (ImageView) view.findViewById(R.id.bottom_5ImageView);
        detailsLineView = view.findViewById(R.id.detailsLineView);
        notificationLineView = view.findViewById(R.id.notificationLineView);
        timelineLineView = view.findViewById(R.id.timelineLineView);
        detailsArrowImageView = (ImageView) view.findViewById(R.id.detailsArrowImageView);
        notificationArrowImageView = (ImageView) view.findViewById(R.id.notificationArrowImageView);
        timelineArrowImageView = (ImageView) view.findViewById(R.id.timelineArrowImageView);
        // tab1_UI builds rAdapter and the spinner adapter, which setTab1_UI_Value and
        // AttemptGetContact rely on later in this method.
        tab1_UI(view);
        tab2_UI(view);
        t3_webview = (WebView) view.findViewById(R.id.t3_webview);

        // attachmentView must run before recyclerClick, which adds its touch listener to
        // recyclerView_att.
        attachmentView(view);
        slideView = (FrameLayout) view.findViewById(R.id.slideView);
        showSliderTextView = (TextView) view.findViewById(R.id.showSliderTextView);
        hideSliderTextView = (TextView) view.findViewById(R.id.hideSliderTextView);
        // slideView has to be found before SlideUpBuilder wraps it.
        slideUpSetup();
        //-----------Set onClick Action----------
        showSliderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the ehkko is locked the panel cannot be opened, so no further files can be
                // attached from it.
                if (!isDisableField) {
                    showSlider();
                }
            }
        });
        hideSliderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSlider();
            }
        });
        // Listeners are registered after every view field is assigned, because tab clicks reach
        // views from all three tabs.
        tabClickAction();
        bottomMenuClick();
        // This first call sees an empty recipientList, so stored recipients cannot be matched yet;
        // AttemptGetContact calls it again once contacts are loaded.
        setTab1_UI_Value();
        // Contacts and files are fetched on every view creation; each task's onPostExecute refills
        // its list and restores the Timeline's selections.
        new EhkkoFragment.AttemptGetContact().execute();
        new EhkkoFragment.AttemptGetFile().execute();
        // The third tab shows a static help page bundled in the app's assets.
        t3_webview.loadUrl("file:///android_asset/help.html");
        recyclerClick();
        return view;
    }

    /**
     * Bottom bar actions: 1 and 3 hand navigation to MainActivity, 2 deletes the ehkko, 4 opens
     * the attachments tab, 5 saves.
     */
    private void bottomMenuClick() {
        bottom_1ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).loadDashboard();
            }
        });
        bottom_2ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting needs a server id; for a new, unsaved ehkko the tap does nothing.
                if (global_Timeline != null && global_Timeline.getEhkkoId() != null && global_Timeline.getEhkkoId().trim().length() > 0) {
                    new EhkkoFragment.AttemptRemoveEhkko().execute(global_Timeline.getEhkkoId().trim());
                }
            }
        });
        bottom_3ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).loadRecordAudio();
            }
        });
        bottom_4ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going through performClick reuses the tab listener, so the attachments tab looks
                // the same as when selected directly.
                tab2Layout.performClick();
            }
        });
        bottom_5ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A locked ehkko is never sent to saveEhkko; the user only gets a toast.
                if (isDisableField) {
                    ((MainActivity) getActivity()).showToast("Sent Ehkko could not be saved.");
                } else {
                    saveEhkko();
                }
            }
        });
    }

    /**
     * A tap on a file in the slide-up list attaches it; contains() on sfList keeps the same file
     * from being added twice.
     */
    private void recyclerClick() {
        recyclerView_att.addOnItemTouchListener(new MainActivity.RecyclerTouchListener(getActivity(),
                recyclerView_att, new MainActivity.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (!sfList.contains(dataList_att.get(position))) {
                    sfList.add(dataList_att.get(position));
                }
                // sfAdapter is refreshed even when nothing was added, which costs only a redraw.
                sfAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }


    /**
     * The selected-files list shows sfList; the adapter receives this fragment as well as the
     * list.
     */
    private void tab2_UI(View view) {
        tab2_selectedFileRecyclerView = (RecyclerView) view.findViewById(R.id.tab2_selectedFileRecyclerView);
        sfAdapter = new SelectedFileAdapter(sfList, getActivity(), this);
        sfLayoutManager = new LinearLayoutManager(getActivity());
        tab2_selectedFileRecyclerView.setLayoutManager(sfLayoutManager);
        tab2_selectedFileRecyclerView.setItemAnimator(new DefaultItemAnimator());
        tab2_selectedFileRecyclerView.setAdapter(sfAdapter);
    }

    /**
     * Finds the details tab views and connects the recipient spinner, the chosen-recipient list
     * and the date and time pickers.
     */
    private void tab1_UI(View view) {
        tab1_titleEditText = (EditText) view.findViewById(R.id.tab1_titleEditText);
        tab1_msgEditText = (EditText) view.findViewById(R.id.tab1_msgEditText);
        selectedDateTextView = (TextView) view.findViewById(R.id.selectedDateTextView);
        selectedTimeTextView = (TextView) view.findViewById(R.id.selectedTimeTextView);
        tab1_radioGroup = (RadioGroup) view.findViewById(R.id.tab1_radioGroup);
        tab1_selectDateRadioButton = (RadioButton) view.findViewById(R.id.tab1_selectDateRadioButton);
        tab1_saveDateRadioButton = (RadioButton) view.findViewById(R.id.tab1_saveDateRadioButton);
        tab1_addImageView = (ImageView) view.findViewById(R.id.tab1_addImageView);
        tab1_recipientSpinner = (Spinner) view.findViewById(R.id.tab1_recipientSpinner);
        tab1_selectRecipientRecyclerView = (RecyclerView) view.findViewById(R.id.tab1_selectRecipientRecyclerView);


        // The spinner renders recipientList, which starts empty and is filled in place by
        // AttemptGetContact, after which notifyDataSetChanged shows the entries.
        recipientAdapter = new ArrayAdapter<>(getActivity(), R.layout.row_spinner, recipientList);
        recipientAdapter.setDropDownViewResource(R.layout.row_spinner_dialog);
        tab1_recipientSpinner.setAdapter(recipientAdapter);

        // rAdapter wraps rList and receives this fragment as well.
        rAdapter = new RecipientAdapter(rList, getActivity(), this);
        rLayoutManager = new LinearLayoutManager(getActivity());
        tab1_selectRecipientRecyclerView.setLayoutManager(rLayoutManager);
        tab1_selectRecipientRecyclerView.setItemAnimator(new DefaultItemAnimator());
        tab1_selectRecipientRecyclerView.setAdapter(rAdapter);

        tab1_recipientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Position 0 is the placeholder, so only real contacts are added; selecting a
                // contact already in rList leaves the list unchanged.
                if (pos > 0) {
                    FriendFamily item = recipientList.get(pos);
                    if (!rList.contains(item)) {
                        rList.add(item);
                    }
                    rAdapter.notifyDataSetChanged();
                    // Resetting to 0 shows the placeholder again and lets the same contact be
                    // picked again later; the selection event this fires has pos 0 and is ignored.
                    tab1_recipientSpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        selectedDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Date and time can only be picked while "select date" is chosen; with the other
                // option the send time is taken at save time.
                if (tab1_selectDateRadioButton.isChecked()) {
                    // Each picker opens at the current moment, not at the value already shown.
                    openDatePicker(Calendar.getInstance());
                }
            }
        });

        selectedTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tab1_selectDateRadioButton.isChecked()) {
                    openTimePicker(Calendar.getInstance());
                }
            }
        });

        tab1_selectDateRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the checked state is handled; the unchecked event for the other button
                // arrives separately and is ignored.
                if (b) {
                    selectedDateTextView.setBackgroundResource(R.drawable.spinner_back_white);
                    selectedTimeTextView.setBackgroundResource(R.drawable.spinner_back_white);
                }
            }
        });

        tab1_saveDateRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Switching to the save-date option resets both fields to their placeholder texts,
                // so any date and time picked earlier is dropped.
                if (b) {
                    selectedDateTextView.setBackgroundResource(R.drawable.spinner_back_grey);
                    selectedTimeTextView.setBackgroundResource(R.drawable.spinner_back_grey);

                    // saveEhkko compares against these exact strings to detect that no date or
                    // time was picked.
                    selectedDateTextView.setText("Select Date to Send");
                    selectedTimeTextView.setText("Select Time to Send");
                }
            }
        });
    }

    /**
     * Copies the Timeline into the details tab and applies the lock. It runs twice: once from
     * onCreateView and again after contacts arrive, so every step has to give the same result when
     * repeated.
     */
    private void setTab1_UI_Value() {
        if (global_Timeline != null) {
            if (global_Timeline.getTitle() != null) {
                tab1_titleEditText.setText("" + global_Timeline.getTitle());
            }
            if (global_Timeline.getMessage() != null) {
                tab1_msgEditText.setText("" + global_Timeline.getMessage());
            }
            if (global_Timeline.getEhkkoDate() != null) {
                selectedDateTextView.setText("" + global_Timeline.getEhkkoDate());
            }
            if (global_Timeline.getEhkkotime() != null) {
                // The stored time is shown after conversion by MainActivity.getTime2; saving
                // converts the shown text back with getTime1.
                selectedTimeTextView.setText(((MainActivity) getActivity()).getTime2(global_Timeline.getEhkkotime().trim()));
            }

            // Recipients are stored as comma-separated contact ids; a null or blank value leaves
            // rList as it is.
            if (global_Timeline.getRecipients() != null && global_Timeline.getRecipients().trim().length() > 0) {
                // Clearing first keeps the second call from appending the same recipients again.
                if (rList.size() > 0) {
                    rList.clear();
                }
                // Each token is trimmed, so a stored "7, 12" yields ids "7" and "12", which
                // matches the ", " separator AttemptSaveEhkko writes.
                StringTokenizer stoken = new StringTokenizer(global_Timeline.getRecipients().trim(), ",");
                while (stoken.hasMoreTokens()) {
                    String contactId = stoken.nextToken().trim();
                    int val = getRecipientVal(contactId);
                    // Ids with no matching contact, including every id on the first call when
                    // recipientList is still empty, are skipped without notice.
                    if (val >= 0) {
                        rList.add(recipientList.get(val));
                    }
                }
                rAdapter.notifyDataSetChanged();
            }

            // Locking runs after the values are filled, so a sent ehkko stays readable but cannot
            // be edited.
            if (isDisableField) {
                tab1_titleEditText.setEnabled(false);
                tab1_titleEditText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey));

                tab1_msgEditText.setEnabled(false);
                tab1_msgEditText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey));

                tab1_recipientSpinner.setEnabled(false);
                tab1_recipientSpinner.setBackgroundResource(R.drawable.spinner_back_grey);
                tab1_selectDateRadioButton.setEnabled(false);
                tab1_saveDateRadioButton.setEnabled(false);

                selectedDateTextView.setEnabled(false);
                selectedDateTextView.setBackgroundResource(R.drawable.spinner_back_grey);

                selectedTimeTextView.setEnabled(false);
                selectedTimeTextView.setBackgroundResource(R.drawable.spinner_back_grey);
            }
        }
    }

    /**
     * Rebuilds sfList from the Timeline's comma-separated attachment file ids; it is called from
     * AttemptGetFile once dataList_att is loaded, because before then no id can match.
     */
    private void setTab2_UI_Value() {
        if (global_Timeline != null && global_Timeline.getAttachmentNotice() != null
                && global_Timeline.getAttachmentNotice().trim().length() > 0) {
            if (sfList.size() > 0) {
                sfList.clear();
            }
            // Tokens are trimmed, matching the ", " separator used when saving.
            StringTokenizer stoken = new StringTokenizer(global_Timeline.getAttachmentNotice().trim(), ",");
            while (stoken.hasMoreTokens()) {
                String fileId = stoken.nextToken().trim();
                int val = getSelectedFileVal(fileId);
                // Ids not found in the fetched file list are dropped.
                if (val >= 0) {
                    sfList.add(dataList_att.get(val));
                }
            }
            sfAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Case-insensitive scan over the whole list that returns the index of the last file whose id
     * matches, or -1 when none does.
     */
    private int getSelectedFileVal(String fileId) {
        int returnVal = -1;
        for (int i = 0; i < dataList_att.size(); i++) {
            if (dataList_att.get(i).getFileId().equalsIgnoreCase(fileId)) {
                returnVal = i;
            }
        }
        return returnVal;
    }

    /**
     * Same scan as getSelectedFileVal, over recipientList by contact id; the placeholder's id "0"
     * is matched too if it is ever stored.
     */
    private int getRecipientVal(String contactId) {
        int returnVal = -1;
        for (int i = 0; i < recipientList.size(); i++) {
            if (recipientList.get(i).getContactId().equalsIgnoreCase(contactId)) {
                returnVal = i;
            }
        }
        return returnVal;
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted: title, message, at least
     * one recipient, then date and time when "select date" is chosen. With no attached file the
     * user is asked to confirm, otherwise the save starts right away.
     */
    private void saveEhkko() {
        String title = tab1_titleEditText.getText().toString();
        String msg = tab1_msgEditText.getText().toString();
        // Titles made of spaces only count as empty; the untrimmed text is what gets sent.
        if (title != null && title.trim().length() < 1) {
            ((MainActivity) getActivity()).showToast("Please enter Ehkko Title.");
        } else if (msg != null && msg.trim().length() < 1) {
            ((MainActivity) getActivity()).showToast("Please enter Ehkko Message.");
        } else if (rList.size() == 0) {
            ((MainActivity) getActivity()).showToast("Please select Recipient(s).");
        } else if (tab1_selectDateRadioButton.isChecked() &&
                selectedDateTextView.getText().toString().equalsIgnoreCase("Select Date to Send")) {
            ((MainActivity) getActivity()).showToast("Please select Date.");
        } else if (tab1_selectDateRadioButton.isChecked() &&
                selectedTimeTextView.getText().toString().equalsIgnoreCase("Select Time to Send")) {
            ((MainActivity) getActivity()).showToast("Please select Time.");
        } else if (sfList.size() == 0) {
            // Saving without attachments goes through a confirmation dialog that starts the same
            // AttemptSaveEhkko.
            alertIsFileAdded(title, msg);
        } else {
            new EhkkoFragment.AttemptSaveEhkko().execute(title, msg);
        }
    }

    /**
     * The position refers to rList; on a locked ehkko the call is ignored and the list is
     * unchanged.
     */
    public void removeItem(int position) {
        if (!isDisableField) {
            rList.remove(position);
            rAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The position refers to sfList; only the attachment is removed, while the file stays in
     * dataList_att.
     */
    public void deleteFileItem(int position) {
        if (!isDisableField) {
            sfList.remove(position);
            sfAdapter.notifyDataSetChanged();
        }
    }

    /**
     * While the slide-up panel is open, a tap on an attached file closes the panel instead of
     * opening the file dialog.
     */
    public void openFileItem(int position) {
        if (slideUp.isVisible()) {
            hideSlider();
        } else {
            alertFile(sfList.get(position));
        }
    }

    /**
     * Binds the slide-up file list to dataList_att, which AttemptGetFile fills later.
     */
    private void attachmentView(View view) {
        recyclerView_att = (RecyclerView) view.findViewById(R.id.recyclerView_att);
        mAdapter_att = new LifeStorageAdapter(dataList_att, getActivity());
        mLayoutManager_att = new LinearLayoutManager(getActivity());
        recyclerView_att.setLayoutManager(mLayoutManager_att);
        recyclerView_att.setItemAnimator(new DefaultItemAnimator());
        recyclerView_att.setAdapter(mAdapter_att);
    }

    /**
     * The panel starts hidden at the bottom and hides the soft keyboard when it is shown.
     */
    private void slideUpSetup() {
        slideUp = new SlideUpBuilder(slideView)
                .withStartState(SlideUp.State.HIDDEN)
                .withStartGravity(Gravity.BOTTOM)
                .withHideSoftInputWhenDisplayed(true)
                .withListeners()
                .build();
    }

    /**
     * The show button is hidden while the panel is open; hideSlider brings it back.
     */
    public void showSlider() {
        slideUp.show();
        slideView.startAnimation(animSlide_up);
        showSliderTextView.setVisibility(View.GONE);
    }

    /**
     * Hides the panel and brings back the show button once the slide-down has had time to play.
     */
    public void hideSlider() {
        slideUp.hide();
        slideView.startAnimation(animSlide_down);
        final Handler handler = new Handler();
        // The 250 ms delay keeps the show button from appearing at once while the panel slides
        // out; the Handler is created on the main thread, so the Runnable runs there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSliderTextView.setVisibility(View.VISIBLE);
            }
        }, 250);
    }

    /**
     * Each tab header selects its tab by number through setTabSelection.
     */
    private void tabClickAction() {
        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabSelection(1);
            }
        });
        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabSelection(2);
            }
        });
        tab3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabSelection(3);
            }
        });
    }

    /**
     * Switches the underline colour, arrow and content for tabs 1 to 3. The slide-up panel is
     * hidden on every switch, and its show button appears only on tab 2, the attachments tab; any
     * other number changes nothing.
     */
    private void setTabSelection(int val) {
        switch (val) {
            case 1:
                detailsLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_selected));
                notificationLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));
                timelineLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));

                detailsArrowImageView.setVisibility(View.VISIBLE);
                notificationArrowImageView.setVisibility(View.GONE);
                timelineArrowImageView.setVisibility(View.GONE);

                detailsLayout.setVisibility(View.VISIBLE);
                notificationLayout.setVisibility(View.GONE);
                timelineLayout.setVisibility(View.GONE);

                showSliderTextView.setVisibility(View.GONE);
                slideView.setVisibility(View.GONE);

                break;
            case 2:
                detailsLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));
                notificationLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_selected));
                timelineLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));

                detailsArrowImageView.setVisibility(View.GONE);
                notificationArrowImageView.setVisibility(View.VISIBLE);
                timelineArrowImageView.setVisibility(View.GONE);

                detailsLayout.setVisibility(View.GONE);
                notificationLayout.setVisibility(View.VISIBLE);
                timelineLayout.setVisibility(View.GONE);

                // The button is shown even on a locked ehkko, but its click handler will not open
                // the panel then.
                showSliderTextView.setVisibility(View.VISIBLE);
                slideView.setVisibility(View.GONE);
                break;
            case 3:
                detailsLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));
                notificationLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));
                timelineLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_selected));

                detailsArrowImageView.setVisibility(View.GONE);
                notificationArrowImageView.setVisibility(View.GONE);
                timelineArrowImageView.setVisibility(View.VISIBLE);

                detailsLayout.setVisibility(View.GONE);
                notificationLayout.setVisibility(View.GONE);
                timelineLayout.setVisibility(View.VISIBLE);

                showSliderTextView.setVisibility(View.GONE);
                slideView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Kept empty; nothing in this fragment calls it.
     */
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
     * Callback interface declared for hosts of this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Opens the date picker at the given calendar and writes the chosen date as yyyy-MM-dd into
     * selectedDateTextView.
     */
    private void openDatePicker(Calendar c) {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, so 1 is added; month index 0 with day
                        // 5 gives "-01-05" after the year, with two-digit padding.
                        String date = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
                        selectedDateTextView.setText("" + date);
                    }
                }, c);
        datePickerDialog.setAccentColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.black));
        // The picker is shown with the activity's framework FragmentManager, not the support one
        // this fragment belongs to.
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Opens the time picker and writes the chosen time in 12-hour form with seconds and an AM or
     * PM suffix.
     */
    private void openTimePicker(Calendar c) {
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        String time;
                        // Hours 13 to 23 lose 12 and get PM, so 13:05:00 becomes "01:05:00 PM";
                        // hour 12 stays "12" with PM, and earlier hours keep their value with AM.
                        if (hourOfDay > 12) {
                            time = String.format("%02d", (hourOfDay - 12)) + ":"
                                    + String.format("%02d", minute) + ":"
                                    + String.format("%02d", second) + " PM";
                        } else {
                            time = String.format("%02d", hourOfDay) + ":"
                                    + String.format("%02d", minute) + ":"
                                    + String.format("%02d", second) + (hourOfDay == 12 ? " PM" : " AM");
                        }
                        // This text is what saveEhkko checks against the placeholder and what
                        // AttemptSaveEhkko hands to getTime1.
                        selectedTimeTextView.setText("" + time.trim());
                    }
                }, false);
        timePickerDialog.setAccentColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.black));
        timePickerDialog.show(getActivity().getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Each call replaces kProgressHUD, so hideProgress dismisses only the most recent HUD; any
     * exception while building it is swallowed and no HUD is shown.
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
     * Safe to call when no HUD was ever created; exceptions from dismiss are ignored.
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
     * Confirmation shown when saving with no attachments; OK starts the save with the same title
     * and message, Cancel just closes the dialog.
     */
    private void alertIsFileAdded(final String title, final String msg) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.alert_isfileadded, null);
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(promptsView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView okTextView, cancelTextView;
        okTextView = (TextView) promptsView.findViewById(R.id.okTextView);
        cancelTextView = (TextView) promptsView.findViewById(R.id.cancelTextView);

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the task starts, so only the progress HUD is on
                // screen during the request.
                alertDialog.dismiss();
                new EhkkoFragment.AttemptSaveEhkko().execute(title,msg);
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Dialog for one attached file: it shows the type, lets the name be edited and saved through
     * AttemptRenameFile, or opens images and videos in their viewer activities.
     */
    private void alertFile(final LifeStorage file) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.alert_file, null);
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(promptsView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView fileTypeTextView, okTextView, openTextView, cancelTextView;
        final EditText fileEditText;

        fileTypeTextView = (TextView) promptsView.findViewById(R.id.fileTypeTextView);
        okTextView = (TextView) promptsView.findViewById(R.id.okTextView);
        openTextView = (TextView) promptsView.findViewById(R.id.openTextView);
        cancelTextView = (TextView) promptsView.findViewById(R.id.cancelTextView);
        fileEditText = (EditText) promptsView.findViewById(R.id.fileEditText);

        fileTypeTextView.setText(file.getFileType());
        // The editable name has no extension; AttemptRenameFile adds the old extension back, so
        // the user cannot change it.
        fileEditText.append("" + removeExtension(file.getFileName()));
        // On a locked ehkko the name field is read-only, but OK still submits the unchanged name
        // as a rename.
        if (isDisableField) {
            fileEditText.setEnabled(false);
        }
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName = fileEditText.getText().toString().trim();
                // A blank name does nothing and leaves the dialog open.
                if (newName.length() > 0) {
                    alertDialog.dismiss();
                    new EhkkoFragment.AttemptRenameFile().execute(file.getFileId(), newName);
                }
            }
        });

        openTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName = fileEditText.getText().toString().trim();
                // The name check also gates opening, so a cleared name field keeps the file from
                // opening.
                if (newName.length() > 0) {
                    // The type is matched by substring, so any type containing "video" or "image"
                    // is handled; for other types the dialog simply closes.
                    if (file.getFileType().contains("video")) {
                        Intent videoIntent = new Intent(getActivity(), VideoViewActivity.class);
                        // The viewers receive the stored file name, not the edited text.
                        videoIntent.putExtra("fileName", file.getFileName());
                        startActivity(videoIntent);
                    } else if (file.getFileType().contains("image")) {
                        Intent imageIntent = new Intent(getActivity(), ShowImageActivity.class);
                        imageIntent.putExtra("fileName", file.getFileName());
                        startActivity(imageIntent);
                    }
                    alertDialog.dismiss();
                }
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Drops the text after the last dot, e.g. "clip.final.mp4" gives "clip.final"; names whose
     * first dot is at index 0 or that contain no dot are returned unchanged.
     */
    public static String removeExtension(String s) {
        String filename;

        int dotIndex = s.indexOf(".");
        if (dotIndex > 0) {
            filename = s.substring(0, s.lastIndexOf("."));
        } else {
            filename = s;
        }
        return filename;
    }

    /**
     * Returns the text after the last dot, e.g. "trip.mp4" gives "mp4"; a name with no dot, or
     * whose only dot starts the name, gives "".
     */
    private String getFileExtension(String s) {
        String extension = "";
        if (s.lastIndexOf(".") != -1 && s.lastIndexOf(".") != 0) {
            extension = s.substring(s.lastIndexOf(".") + 1);
        } else {
            return extension;
        }
        return extension;
    }

    /**
     * Posts a delete request for the ehkko id passed as the first argument; on success
     * MainActivity is told to load the timeline, otherwise the server message or a generic retry
     * toast is shown.
     */
    private class AttemptRemoveEhkko extends AsyncTask<String, String, String> {
        boolean issuccess = false, failure = false;
        String errorMsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                JSONObject request = new JSONObject();
                // The user id comes from MainActivity.getLoginInfo(0); getActivity() is called
                // from the background thread here.
                request.put("userId", ((MainActivity) getActivity()).getLoginInfo(0));
                request.put("ehkkoId", strings[0]);
                // "deleteData" tells the shared deleteData endpoint that an ehkko is being
                // removed.
                request.put("deleteData", "ehkko");
                String finallURL = AppConfig.BASE_URL + "/ehkko/api/user/deleteData";
                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->" + finallURL);
                Log.e("request", "" + request);
                JSONParser jsonParser = new JSONParser();
                JSONObject response = jsonParser.makeHttpRequest(finallURL, "POST", request);
                Log.e("response", "" + response);
                // Success needs a "status" key and a statusCode of 200; if "statusCode" is
                // missing, getInt throws and the request counts as failed, which ends in the
                // generic toast.
                if (response.has("status") && response.getInt("statusCode") == 200) {
                    issuccess = true;
                } else if (response.has("message")) {
                    errorMsg = response.getString("message");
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
            // The HUD is dismissed first so it cannot be left on screen when the fragment has
            // already been detached.
            if (getActivity() == null) return;
            if (issuccess) {
                ((MainActivity) getActivity()).showToast_success("Ehkko has been removed successfully.");
                ((MainActivity) getActivity()).loadTimeLine();
            } else if (errorMsg != null && errorMsg.trim().length() > 0) {
                ((MainActivity) getActivity()).showToast(errorMsg);
            } else {
                ((MainActivity) getActivity()).showToast("Please try later.");
            }
        }
    }

    /**
     * Posts a file rename given the file id and the new base name; on success it also renames the
     * matching entries in dataList_att and sfList so both lists show the new name without a
     * refetch.
     */
    private class AttemptRenameFile extends AsyncTask<String, String, String> {
        boolean issuccess = false, failure = false;
        String errorMsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                JSONObject request = new JSONObject();
                request.put("userId", ((MainActivity) getActivity()).getLoginInfo(0));
                request.put("fileId", strings[0]);
                request.put("fileNewName", strings[1]);
                String finallURL = AppConfig.BASE_URL + "/ehkko/api/user/fileNameChange";
                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->" + finallURL);
                Log.e("request", "" + request);
                JSONParser jsonParser = new JSONParser();
                JSONObject response = jsonParser.makeHttpRequest(finallURL, "POST", request);
                Log.e("response", "" + response);
                if (response.has("status") && response.getInt("statusCode") == 200) {
                    // Both lists are scanned because the same file can appear in each; ids are
                    // trimmed and compared case-insensitively.
                    for (int i = 0; i < dataList_att.size(); i++) {
                        LifeStorage item = dataList_att.get(i);
                        if (item.getFileId().trim().equalsIgnoreCase(strings[0].trim())) {
                            // The old extension is kept: renaming "trip.mp4" to "beach" stores
                            // "beach.mp4".
                            item.setFileName(strings[1].trim() + "." + getFileExtension(item.getFileName()));
                            dataList_att.set(i, item);
                        }
                    }
                    for (int i = 0; i < sfList.size(); i++) {
                        LifeStorage item = sfList.get(i);
                        if (item.getFileId().trim().equalsIgnoreCase(strings[0].trim())) {
                            item.setFileName(strings[1].trim() + "." + getFileExtension(item.getFileName()));
                            sfList.set(i, item);
                        }
                    }
                    issuccess = true;
                } else if (response.has("message")) {
                    errorMsg = response.getString("message");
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
                // The lists were changed on the background thread; the adapters are only told
                // here, on the main thread.
                mAdapter_att.notifyDataSetChanged();
                sfAdapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).showToast_success("File has been updated successfully.");
            } else if (errorMsg != null && errorMsg.trim().length() > 0) {
                ((MainActivity) getActivity()).showToast(errorMsg);
            } else {
                ((MainActivity) getActivity()).showToast("Please try later.");
            }
        }
    }

    /**
     * Fetches the user's files without a progress HUD, then replaces dataList_att and restores the
     * Timeline's attachments from it.
     */
    class AttemptGetFile extends AsyncTask<String, String, String> {
        boolean issuccess = false, failure = false;
        String errorMsg = "";
        List<LifeStorage> itemList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                JSONObject request = new JSONObject();
                request.put("userId", ((MainActivity) getActivity()).getLoginInfo(0));
                String finallURL = AppConfig.BASE_URL + "/ehkko/api/user/getFileList";
                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->" + finallURL);
                Log.e("request", "" + request);
                JSONParser jsonParser = new JSONParser();
                JSONObject response = jsonParser.makeHttpRequest(finallURL, "POST", request);
                Log.e("response", "" + response);
                if (response.has("status") && response.getInt("statusCode") == 200) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<LifeStorage>>() {
                    }.getType();
                    // The file list is read from the "contactData" array of the response and
                    // mapped to LifeStorage objects with Gson.
                    itemList = gson.fromJson(response.getJSONArray("contactData").toString().trim(), listType);
                    issuccess = true;
                } else if (response.has("message")) {
                    errorMsg = response.getString("message");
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
            if (getActivity() == null) return;
            if (issuccess) {
                // The list is cleared in place rather than replaced, because mAdapter_att holds
                // this same instance.
                if (dataList_att.size() > 0) {
                    dataList_att.clear();
                }
                dataList_att.addAll(itemList);
                mAdapter_att.notifyDataSetChanged();
                // Attachments are restored only after dataList_att is filled, since their ids are
                // resolved against it.
                setTab2_UI_Value();
            } else if (errorMsg != null && errorMsg.trim().length() > 0) {
                ((MainActivity) getActivity()).showToast(errorMsg);
            } else {
                ((MainActivity) getActivity()).showToast("Please try later.");
            }
        }
    }

    /**
     * Builds the full ehkko request from the chosen recipients, attached files, date and time, and
     * posts it to create or update; on success it copies the saved values into global_Timeline and
     * asks MainActivity to load the timeline.
     */
    class AttemptSaveEhkko extends AsyncTask<String, String, String> {
        boolean issuccess = false, failure = false;
        String errorMsg = "", recipient = "", attachedFile = "", date="",time="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Ids are joined with ", ": recipients with contact ids 7 and 12 give "7, 12"; an
                // empty rList would give "", but saveEhkko never starts the task then.
                for (int i = 0; i < rList.size(); i++) {
                    if (recipient.trim().length() > 0) {
                        recipient = recipient + ", ";
                    }
                    recipient = recipient + rList.get(i).getContactId();

                }
                // Attached file ids are joined the same way; with no attachments, confirmed in
                // alertIsFileAdded, the field is sent as "".
                for (int i = 0; i < sfList.size(); i++) {
                    if (attachedFile.trim().length() > 0) {
                        attachedFile = attachedFile + ", ";
                    }
                    attachedFile = attachedFile + sfList.get(i).getFileId();
                }
                // With "select date" the picked date is sent as shown and the shown time is
                // converted by getTime1; otherwise both are taken from the current moment through
                // MainActivity's formatters.
                if(tab1_selectDateRadioButton.isChecked()){
                    date = selectedDateTextView.getText().toString();
                    time = ((MainActivity)getActivity()).getTime1(selectedTimeTextView.getText().toString().trim());
                }else{
                    date = ((MainActivity)getActivity()).getFormatDateType_1(Calendar.getInstance().getTimeInMillis());
                    time = ((MainActivity)getActivity()).getTime(Calendar.getInstance().getTimeInMillis());
                }
                JSONObject request = new JSONObject();
                String finallURL = AppConfig.BASE_URL + "/ehkko/api/user/createEhkko";
                // A non-blank ehkko id switches the endpoint to update and adds the id to the
                // request; without one the ehkko is created.
                if (global_Timeline.getEhkkoId() != null && global_Timeline.getEhkkoId().trim().length() > 0) {
                    finallURL = AppConfig.BASE_URL + "/ehkko/api/user/updateEhkko";
                    request.put("ehkkoId", global_Timeline.getEhkkoId());
                }
                request.put("userId", ((MainActivity) getActivity()).getLoginInfo(0));
                request.put("userName", ((MainActivity) getActivity()).getLoginInfo(2));
                request.put("imageName", ((MainActivity) getActivity()).getLoginInfo(8));
                // First and last name come from getLoginInfo(3) and (4); the last name is appended
                // only when it is non-null and not the text "null".
                String fname = ((MainActivity) getActivity()).getLoginInfo(3);
                String lname = ((MainActivity) getActivity()).getLoginInfo(4);
                if(lname!=null && !lname.equalsIgnoreCase("null")){
                    fname = fname +" "+lname;
                }
                request.put("fullName", fname);
                // Title and message are the untrimmed strings passed from saveEhkko or the
                // confirmation dialog.
                request.put("title", strings[0]);
                request.put("message", strings[1]);
                request.put("recipients", recipient);
                request.put("attachmentNotice", attachedFile);
                request.put("ehkkoDate", date);
                request.put("ehkkotime", time);
                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->" + finallURL);
                Log.e("request", "" + request);
                JSONParser jsonParser = new JSONParser();
                JSONObject response = jsonParser.makeHttpRequest(finallURL, "POST", request);
                Log.e("response", "" + response);
                if (response.has("status") && response.getInt("statusCode") == 200) {
                    // Storing the returned id means the next save of this Timeline goes to the
                    // update endpoint; the id is read as an int and kept as a string.
                    if (response.has("ehkkoId")) {
                        global_Timeline.setEhkkoId("" + response.getInt("ehkkoId"));
                    }
                    // The Timeline is updated only after a successful response, so a failed save
                    // leaves it as it was.
                    global_Timeline.setTitle(strings[0]);
                    global_Timeline.setMessage(strings[1]);
                    global_Timeline.setRecipients(recipient);
                    global_Timeline.setAttachmentNotice(attachedFile);
                    global_Timeline.setEhkkoDate(date);
                    global_Timeline.setEhkkotime(time);
                    issuccess = true;
                } else if (response.has("message")) {
                    errorMsg = response.getString("message");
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
                ((MainActivity) getActivity()).showToast_success("Ehkko had been Saved successfully.");
                ((MainActivity) getActivity()).loadTimeLine();
            } else if (errorMsg != null && errorMsg.trim().length() > 0) {
                ((MainActivity) getActivity()).showToast(errorMsg);
            } else {
                ((MainActivity) getActivity()).showToast("Please try later.");
            }
        }
    }

    /**
     * Loads the user's contacts, puts a "Select Recipient(s)" placeholder at index 0 and keeps
     * only contacts whose email is longer than 4 characters; on success it refills recipientList
     * and re-runs setTab1_UI_Value so stored recipients can be matched.
     */
    class AttemptGetContact extends AsyncTask<String, String, String> {
        boolean issuccess = false, failure = false;
        String errorMsg = "";
        List<FriendFamily> fetched = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                JSONObject request = new JSONObject();
                request.put("userId", ((MainActivity) getActivity()).getLoginInfo(0));
                String finallURL = AppConfig.BASE_URL + "/ehkko/api/user/getContact";
                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->" + finallURL);
                Log.e("request", "" + request);
                JSONParser jsonParser = new JSONParser();
                JSONObject response = jsonParser.makeHttpRequest(finallURL, "POST", request);
                Log.e("response", "" + response);
                if (response.has("status") && response.getInt("statusCode") == 200) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<FriendFamily>>() {
                    }.getType();
                    List<FriendFamily> itemList = gson.fromJson(response.getJSONArray("contactData").toString().trim(), listType);
                    // Placeholder entry shown first in the recipient spinner
                    FriendFamily friendFamily = new FriendFamily();
                    friendFamily.setContactId("0");
                    friendFamily.setUserId("0");
                    friendFamily.setFirstName("Select");
                    friendFamily.setLastName(" Recipient(s)");
                    fetched.add(friendFamily);
                    // Contacts with a null email or one of 4 characters or fewer never reach the
                    // spinner, so a stored recipient among them cannot be restored.
                    for (int i = 0; i < itemList.size(); i++) {
                        FriendFamily ffm = itemList.get(i);
                        String emailId = ffm.getEmailId();
                        if(emailId != null && emailId.length() > 4){
                            fetched.add(ffm);
                        }
                    }
                    issuccess = true;
                } else if (response.has("message")) {
                    errorMsg = response.getString("message");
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
                // recipientList is refilled in place because the spinner adapter wraps this
                // instance.
                if (recipientList.size() > 0) {
                    recipientList.clear();
                }
                recipientList.addAll(fetched);
                recipientAdapter.notifyDataSetChanged();
                // Running setTab1_UI_Value again also re-applies the Timeline's title, message,
                // date and time, overwriting any edits made before the contacts arrived.
                setTab1_UI_Value();
            } else if (errorMsg != null && errorMsg.trim().length() > 0) {
                ((MainActivity) getActivity()).showToast(errorMsg);
            } else {
                ((MainActivity) getActivity()).showToast("Please try later.");
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's time zone and returns epoch milliseconds, or 0
     * when the text does not match, which setDisableFieldOption treats as a past time.
     */
    private long getFormattedDate_timeMilli(String str) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(str));
            return c.getTimeInMillis();
        } catch (ParseException e) {
            return 0;
        }
    }

}
