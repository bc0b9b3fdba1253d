/*
 * Shows and edits the signed-in user's account in three switchable panels: profile, emergency
 * contact and app settings. The profile panel is filled from MainActivity's stored login info. The
 * other two panels start with empty model objects that background AsyncTasks replace from the
 * server after the view is built. One bottom-bar button saves the panel that selectedTabNo names,
 * and another discards edits by re-running that panel's fill method. For discard to show saved
 * values, each save task writes what the server accepted back into the model or login info that
 * the fill method reads. Profile photos are picked through EasyImage and uploaded at once, and the
 * returned name goes out with the next profile save.
 */
package com.app.ehkko;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.app.ehkko.model.AppSetting;
import com.app.ehkko.model.AppUser;
import com.app.ehkko.model.Emergency;
import com.app.ehkko.support.AppConfig;
import com.app.ehkko.support.JSONParser;
import com.bumptech.glide.Glide;
import com.github.angads25.toggle.LabeledSwitch;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Almost every method casts getActivity() to MainActivity, so hosting this fragment in any other
 * activity throws ClassCastException on first use.
 */
public class MyAccountSettingsFragment extends Fragment {


    /**
     * The first three buttons ask MainActivity to switch screens, the fourth saves the current
     * panel and the fifth discards its edits.
     */
    private ImageView bottom_1ImageView, bottom_2ImageView, bottom_3ImageView, bottom_4ImageView, bottom_5ImageView;
    private ImageView t1_galleryImageView,  t1_cameraImageView;
    private CircleImageView t1_profileCircleImageView;
    /**
     * Tap targets for the three panel headers; each pairs with a content layout, an underline view
     * and an arrow below, and setTabSelection shows one set at a time.
     */
    private FrameLayout tab1Layout, tab2Layout, tab3Layout;
    private LinearLayout profileLayout, emergencyLayout, settingsLayout;
    private View profileLineView, emergencyLineView, settingsLineView;
    private ImageView profileArrowImageView, emergencyArrowImageView, settingsArrowImageView;
    private EditText t1_nNameEditText, t1_fNameEditText, t1_lNameEditText, t1_emailEditText, t1_passwordEditText, t1_confirmPasswordEditText, t1_mPhoneEditText, t1_hPhoneEditText, t1_addressEditText, t1_commentEditText;
    private EditText t2_fNameEditText, t2_lNameEditText, t2_emailEditText, t2_commentEditText;
    private RadioGroup t3_RadioGroup;
    private RadioButton t3_1RadioButton, t3_2RadioButton, t3_3RadioButton, t3_4RadioButton;
    private LabeledSwitch t3_LabeledSwitch;
    private TextView t3_lastLogin;
    /**
     * Emergency contact being edited: created empty in onCreate, replaced by the fetched record,
     * and updated after a successful save so that discard refills the saved values.
     */
    private Emergency emergency;
    /**
     * App settings being edited, with the same lifecycle as emergency: empty model, then fetched
     * record, then the saved contact value after an accepted save.
     */
    private AppSetting appSetting;
    /**
     * Profile image file name that the next profile save sends as profileImage; setTab1Value
     * resets it from login info and uploadImage replaces it with the server's name.
     */
    private String imagePath = "";
    /**
     * Holds only the most recently shown HUD, which is the one hideProgress dismisses.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Panel on screen, from 1 to 3; the save and discard buttons branch on it, and any other value
     * makes them do nothing.
     */
    private int selectedTabNo = 1;

    public MyAccountSettingsFragment() {
    }


    public static MyAccountSettingsFragment newInstance(String param1, String param2) {
        MyAccountSettingsFragment fragment = new MyAccountSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both models need the user id before any view exists, because the fetch tasks started
        // from onCreateView send it in their requests.
        emergency = new Emergency();
        emergency.setUserId(((MainActivity)getActivity()).getLoginInfo(0));
        appSetting = new AppSetting();
        appSetting.setUserId(((MainActivity)getActivity()).getLoginInfo(0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_myaccountsettings, container, false);

        // Every panel view is bound here, before the tab*_UI calls, since those fill fields or
        // start fetches whose results write into these views.
        bottom_1ImageView = (ImageView)view.findViewById(R.id.bottom_1ImageView);
        bottom_2ImageView = (ImageView)view.findViewById(R.id.bottom_2ImageView);
        bottom_3ImageView = (ImageView)view.findViewById(R.id.bottom_3ImageView);
        bottom_4ImageView = (ImageView)view.findViewById(R.id.bottom_4ImageView);
        bottom_5ImageView = (ImageView)view.findViewById(R.id.bottom_5ImageView);
        tab1Layout  = view.findViewById(R.id.tab1Layout);
        tab2Layout  = view.findViewById(R.id.tab2Layout);
        tab3Layout  = view.findViewById(R.id.tab3Layout);
        profileLayout = view.findViewById(R.id.profileLayout);
        emergencyLayout = view.findViewById(R.id.emergencyLayout);
        settingsLayout = view.findViewById(R.id.settingsLayout);
        profileLineView = view.findViewById(R.id.profileLineView);
        emergencyLineView = view.findViewById(R.id.emergencyLineView);
        settingsLineView = view.findViewById(R.id.settingsLineView);
        profileArrowImageView = (ImageView)view.findViewById(R.id.profileArrowImageView);
        emergencyArrowImageView = (ImageView)view.findViewById(R.id.emergencyArrowImageView);
        settingsArrowImageView = (ImageView)view.findViewById(R.id.settingsArrowImageView);

        // tab2_UI and tab3_UI each start a network task; their results arrive later on the main
        // thread, after this method has returned the view, and fill the emergency and settings
        // panels.
        tab1_UI(view);
        tab2_UI(view);
        tab3_UI(view);
        tabClickAction();

        bottomMenuClick();


        return view;
    }

    /**
     * Wires the bottom bar; save and discard act on the panel last chosen by a header tap, or on
     * the profile panel before any tap.
     */
    private void bottomMenuClick() {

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

                // Example: after tapping the emergency header selectedTabNo is 2, so this button
                // runs saveEmergency and its field checks.
                if(selectedTabNo == 1){
                    saveProfile();
                }else if(selectedTabNo == 2){
                    saveEmergency();
                }else if(selectedTabNo == 3){
                    saveSetting();
                }
            }
        });

        bottom_5ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showToast_info("Discard your changes.");
                if(selectedTabNo == 1){
                    setTab1Value();
                }else if(selectedTabNo == 2){
                    setTab2Value();
                }else if(selectedTabNo == 3){
                    setTab3Value();
                }
            }
        });


    }

    /**
     * Binds the profile panel, fills it from login info and wires the two photo buttons, both of
     * which lead to onActivityResult and then uploadImage.
     */
    private void tab1_UI(View view){
        t1_galleryImageView = (ImageView)view.findViewById(R.id.t1_galleryImageView);
        t1_cameraImageView = (ImageView)view.findViewById(R.id.t1_cameraImageView);
        t1_profileCircleImageView = view.findViewById(R.id.t1_profileCircleImageView);
        t1_nNameEditText = view.findViewById(R.id.t1_nNameEditText);
        t1_fNameEditText = view.findViewById(R.id.t1_fNameEditText);
        t1_lNameEditText = (EditText)view.findViewById(R.id.t1_lNameEditText);
        t1_emailEditText = (EditText)view.findViewById(R.id.t1_emailEditText);
        t1_passwordEditText = (EditText)view.findViewById(R.id.t1_passwordEditText);
        t1_confirmPasswordEditText = (EditText)view.findViewById(R.id.t1_confirmPasswordEditText);
        t1_mPhoneEditText = (EditText)view.findViewById(R.id.t1_mPhoneEditText);
        t1_hPhoneEditText = (EditText)view.findViewById(R.id.t1_hPhoneEditText);
        t1_addressEditText = (EditText)view.findViewById(R.id.t1_addressEditText);
        t1_commentEditText = (EditText)view.findViewById(R.id.t1_commentEditText);

        setTab1Value();

        t1_galleryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both photo buttons need the same three permissions; when any is missing this
                    // branch only asks for them through EasyPermissions and does not open the
                    // picker itself.
                    String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                        // The picked image comes back through this fragment's onActivityResult,
                        // where EasyImage decodes it.
                        EasyImage.openGallery( MyAccountSettingsFragment.this, 801);
                    } else {
                        EasyPermissions.requestPermissions(getActivity(), "Permission For Gallery", 799, perms);
                    }
                }
            });

        t1_cameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                    // Camera capture uses the same request code and result path as the gallery
                    // pick.
                    EasyImage.openCamera(MyAccountSettingsFragment.this, 801);
                } else {
                    EasyPermissions.requestPermissions(getActivity(), "Permission For Gallery", 799, perms);
                }
            }
        });

    }

    private void tab2_UI(View view){
        t2_fNameEditText = view.findViewById(R.id.t2_fNameEditText);
        t2_lNameEditText = view.findViewById(R.id.t2_lNameEditText);
        t2_emailEditText = view.findViewById(R.id.t2_emailEditText);
        t2_commentEditText = view.findViewById(R.id.t2_commentEditText);

        // The emergency fields stay as laid out until AttemptGetEmergency finishes and, on
        // success, calls setTab2Value.
        new AttemptGetEmergency().execute();

    }

    private void tab3_UI(View view){
        t3_RadioGroup = view.findViewById(R.id.t3_RadioGroup);
        t3_1RadioButton = (RadioButton)view.findViewById(R.id.t3_1RadioButton);
        t3_2RadioButton = (RadioButton)view.findViewById(R.id.t3_2RadioButton);
        t3_3RadioButton = (RadioButton)view.findViewById(R.id.t3_3RadioButton);
        t3_4RadioButton = (RadioButton)view.findViewById(R.id.t3_4RadioButton);
        t3_LabeledSwitch = (LabeledSwitch)view.findViewById(R.id.t3_LabeledSwitch);
        t3_lastLogin = view.findViewById(R.id.t3_lastLogin);

        // setTab3Value runs when AttemptGetAppSetting finishes, whether the fetch succeeded or
        // not.
        new AttemptGetAppSetting().execute();
    }


    /**
     * Copies login info into the profile fields and resets imagePath from it, so discarding also
     * drops the name of an uploaded but unsaved photo.
     */
    private void setTab1Value(){

        imagePath = ((MainActivity)getActivity()).getLoginInfo(8);
        // The thumbnail is loaded by file name from the server's thumbs folder; if loading fails
        // Glide shows the profile1 drawable.
        Glide.with(getActivity()).load(AppConfig.BASE_URL + "/ehkko/assets/upload/images/thumbs/" + imagePath).error(R.drawable.profile1).into(t1_profileCircleImageView);
        String nNameVal = ((MainActivity)getActivity()).getLoginInfo(11);
        String fNameVal = ((MainActivity)getActivity()).getLoginInfo(3);
        String lNameVal = ((MainActivity)getActivity()).getLoginInfo(4);
        String emailVal = ((MainActivity)getActivity()).getLoginInfo(5);
        String passwordVal = ((MainActivity)getActivity()).getLoginInfo(7);
        String phoneNumber = ((MainActivity)getActivity()).getLoginInfo(6);
        String homeNumber = ((MainActivity)getActivity()).getLoginInfo(13);
        String addressVal = ((MainActivity)getActivity()).getLoginInfo(12);
        String commentsVal = ((MainActivity)getActivity()).getLoginInfo(14);

        // A value is skipped when it is null or reads "null" in any case after trimming; a skipped
        // field keeps whatever text it already holds.
        if(nNameVal != null && !nNameVal.trim().equalsIgnoreCase("null")){
            t1_nNameEditText.setText(nNameVal);
        }
        if(fNameVal != null && !fNameVal.trim().equalsIgnoreCase("null")){
            t1_fNameEditText.setText(fNameVal);
        }
        if(lNameVal != null && !lNameVal.trim().equalsIgnoreCase("null")){
            t1_lNameEditText.setText(lNameVal);
        }
        if(emailVal != null && !emailVal.trim().equalsIgnoreCase("null")){
            t1_emailEditText.setText(emailVal);
        }
        if(passwordVal != null && !passwordVal.trim().equalsIgnoreCase("null")){
            t1_passwordEditText.setText(passwordVal);
        }
        // Phone numbers also need at least two non-blank characters: "5" is skipped, "55" is
        // shown.
        if(phoneNumber != null && !phoneNumber.trim().equalsIgnoreCase("null") && phoneNumber.trim().length()>1){
            t1_mPhoneEditText.setText(phoneNumber);
        }
        if(homeNumber != null && !homeNumber.trim().equalsIgnoreCase("null") && homeNumber.trim().length()>1){
            t1_hPhoneEditText.setText(homeNumber);
        }
        if(addressVal != null && !addressVal.trim().equalsIgnoreCase("null")){
            t1_addressEditText.setText(addressVal);
        }
        if(commentsVal != null && !commentsVal.trim().equalsIgnoreCase("null")){
            t1_commentEditText.setText(commentsVal);
        }
    }

    /**
     * Fills the emergency panel from the model; a null field leaves its EditText unchanged.
     */
    private void setTab2Value(){
        if(emergency != null){
            if(emergency.getFirstName() != null){
                t2_fNameEditText.setText(emergency.getFirstName());
            }
            if(emergency.getLastName() != null){
                t2_lNameEditText.setText(emergency.getLastName());
            }
            if(emergency.getEmailId() != null){
                t2_emailEditText.setText(emergency.getEmailId());
            }
            if(emergency.getComments() != null){
                t2_commentEditText.setText(emergency.getComments());
            }
        }
    }

    /**
     * Sets the settings panel from appSetting and MainActivity; it runs after the settings fetch
     * and on discard.
     */
    private void setTab3Value(){
        if(appSetting != null){
            // The switch follows MainActivity's intro flag rather than a field of appSetting;
            // AttemptAddUpdateAppSetting updates that flag after an accepted save.
            if(((MainActivity)getActivity()).getIntro()){
                t3_LabeledSwitch.setOn(true);
            }else{
                t3_LabeledSwitch.setOn(false);
            }
            // Maps the stored contact value to a radio button: "3", "6" and "12" pick the second
            // to fourth buttons, and anything else, null included, picks the first. saveSetting
            // applies the reverse mapping and sends "0" for the first button.
            if(appSetting.getEmergencyContact() != null && appSetting.getEmergencyContact().trim().equalsIgnoreCase("3")){
                t3_2RadioButton.setChecked(true);
            }else if(appSetting.getEmergencyContact() != null && appSetting.getEmergencyContact().trim().equalsIgnoreCase("6")){
                t3_3RadioButton.setChecked(true);
            }else if(appSetting.getEmergencyContact() != null && appSetting.getEmergencyContact().trim().equalsIgnoreCase("12")){
                t3_4RadioButton.setChecked(true);
            }else {
                t3_1RadioButton.setChecked(true);
            }
            if(emergency.getEmailId() != null){
                t2_emailEditText.setText(emergency.getEmailId());
            }
            // A null last-login value still shows the label, with nothing after it.
            if(appSetting.getLastLogin() != null){
                t3_lastLogin.setText("Date Last accessed: "+appSetting.getLastLogin());
            }else{
                t3_lastLogin.setText("Date Last accessed: ");
            }

        }
    }

    // For Tab Action
    private void tabClickAction(){
        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedTabNo is set with the view change so that save and discard follow the
                // panel on screen.
                selectedTabNo = 1;
                setTabSelection(1);
            }
        });
        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTabNo = 2;
                setTabSelection(2);
            }
        });
        tab3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTabNo = 3;
                setTabSelection(3);
            }
        });
    }


    // Set Tab
    private void setTabSelection(int tabNo) {
        // Each case colours one underline as selected and the other two as unselected, and shows
        // exactly one arrow and one content layout; an unknown number leaves the views as they
        // were.
        switch (tabNo) {
            case 1:
                profileLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_selected));
                emergencyLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));
                settingsLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));

                profileArrowImageView.setVisibility(View.VISIBLE);
                emergencyArrowImageView.setVisibility(View.GONE);
                settingsArrowImageView.setVisibility(View.GONE);

                profileLayout.setVisibility(View.VISIBLE);
                emergencyLayout.setVisibility(View.GONE);
                settingsLayout.setVisibility(View.GONE);

                break;

            case 2:
                profileLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));
                emergencyLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_selected));
                settingsLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));

                profileArrowImageView.setVisibility(View.GONE);
                emergencyArrowImageView.setVisibility(View.VISIBLE);
                settingsArrowImageView.setVisibility(View.GONE);

                profileLayout.setVisibility(View.GONE);
                emergencyLayout.setVisibility(View.VISIBLE);
                settingsLayout.setVisibility(View.GONE);


                break;
            case 3:
                profileLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));
                emergencyLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));
                settingsLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_selected));

                profileArrowImageView.setVisibility(View.GONE);
                emergencyArrowImageView.setVisibility(View.GONE);
                settingsArrowImageView.setVisibility(View.VISIBLE);

                profileLayout.setVisibility(View.GONE);
                emergencyLayout.setVisibility(View.GONE);
                settingsLayout.setVisibility(View.VISIBLE);

                break;
        }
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
     * Builds a fresh non-cancellable HUD on each call; any exception while building or showing it
     * is swallowed, leaving no HUD on screen.
     */
    public void showProgress(String message) {
        try {
            kProgressHUD = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(message)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                    .show();
        } catch (Exception ex) {

        }
    }

    /**
     * A null HUD means none was shown yet; errors while dismissing are ignored.
     */
    public void hideProgress() {
        try {
            if (kProgressHUD != null)
                kProgressHUD.dismiss();
        } catch (Exception ex) {

        }
    }

    // Post Data
    private void saveEmergency(){
        String firstNameVal = t2_fNameEditText.getText().toString();
        String lastNameVal = t2_lNameEditText.getText().toString();
        String emailIdVal = t2_emailEditText.getText().toString();
        String commentsVal = t2_commentEditText.getText().toString();

        // Fields are checked in order and only the first blank one is reported; comments may be
        // empty. The values go to the task untrimmed, and the task trims them before sending.
        if(firstNameVal!=null && firstNameVal.trim().length()< 1){
            ((MainActivity)getActivity()).showToast("Please enter First Name.");
        }else if(lastNameVal!=null && lastNameVal.trim().length()< 1){
            ((MainActivity)getActivity()).showToast("Please enter Last Name.");
        }else if(emailIdVal!=null && emailIdVal.trim().length()< 1){
            ((MainActivity)getActivity()).showToast("Please enter Email.");
        }else {
            new AttemptAddUpdateEmergency().execute(firstNameVal, lastNameVal, emailIdVal, commentsVal);
        }

    }

    private void saveSetting(){
        // The switch state becomes "1" or "0" for isStartTut.
        String isStartTutVal = "0";
        if(t3_LabeledSwitch.isOn()){
            isStartTutVal = "1";
        }
        // Starts as "0", which is kept for the first button or when no button is checked; e.g. the
        // third button sends "6".
        String emergencyContactVal = "0";
        switch (t3_RadioGroup.getCheckedRadioButtonId()){
            case R.id.t3_2RadioButton:
                emergencyContactVal = "3";
                break;
            case R.id.t3_3RadioButton:
                emergencyContactVal = "6";
                break;
            case R.id.t3_4RadioButton:
                emergencyContactVal = "12";
                break;
        }
        new AttemptAddUpdateAppSetting().execute(isStartTutVal, emergencyContactVal);
    }

    /**
     * Validates the profile fields, then saves at once when the password is unchanged, or asks for
     * confirmation through alertConfirmPass when it differs.
     */
    private void saveProfile(){
        String nNameVal = t1_nNameEditText.getText().toString();
        String fNameVal = t1_fNameEditText.getText().toString();
        String lNameVal = t1_lNameEditText.getText().toString();
        String passwordVal = t1_passwordEditText.getText().toString();
        String confirmPasswordVal = t1_confirmPasswordEditText.getText().toString();
        // The stored password, which decides whether the typed one counts as a change.
        String savedPasswordVal = ((MainActivity)getActivity()).getLoginInfo(7);
        String phoneNumberVal = t1_mPhoneEditText.getText().toString();
        String homeNumberVal = t1_hPhoneEditText.getText().toString();
        String addressVal = t1_addressEditText.getText().toString();
        String commentsVal = t1_commentEditText.getText().toString();
        // Checks run in this order and stop at the first blank field; phone, home number, address
        // and comments may be empty.
        if(passwordVal!=null && passwordVal.trim().length()< 1){
            ((MainActivity)getActivity()).showToast("Please enter Password.");
        }else  if(nNameVal!=null && nNameVal.trim().length()< 1){
            ((MainActivity)getActivity()).showToast("Please enter Nickname.");
        }else  if(fNameVal!=null && fNameVal.trim().length()< 1){
            ((MainActivity)getActivity()).showToast("Please enter First Name.");
        }else  if(lNameVal!=null && lNameVal.trim().length()< 1){
            ((MainActivity)getActivity()).showToast("Please enter Last Name.");
        }else  if(passwordVal.trim().equals(savedPasswordVal+"")){
            // The typed password is trimmed before comparing, and a null stored value becomes the
            // text "null" through +"". E.g. stored "abc" and typed "abc " are equal and save at
            // once, while typed "abd" opens the dialog.
            new AttemptUpdateUser().execute(nNameVal, fNameVal, lNameVal, passwordVal, phoneNumberVal, homeNumberVal, addressVal, commentsVal);
        }else {
            // Changed password: the dialog must receive the same text again before
            // AttemptUpdateUser runs.
            alertConfirmPass(nNameVal, fNameVal, lNameVal, passwordVal, phoneNumberVal, homeNumberVal, addressVal, commentsVal);
        }
    }


    /**
     * Every activity result is passed to EasyImage, which acts on its own picker results; the
     * preview changes before the upload starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Handle the image
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {

               ((MainActivity)getActivity()).showToast("Error!");
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // Only the first picked file is used; it is shown at once as a preview, before the
                // server has accepted it.
                Glide.with(getActivity()).load(imageFiles.get(0)).error(R.drawable.profile1).into(t1_profileCircleImageView);
                uploadImage(imageFiles.get(0));
            }
        });
    }

    /**
     * Uploads the file as the multipart part "image" and keeps the server's "imgName" as
     * imagePath. The profile record does not point at the image until the next profile save sends
     * imagePath as profileImage.
     */
    private void uploadImage(File imageFile){
        Log.e("file", ""+imageFile);
        showProgress("Uploading...");
        AndroidNetworking.upload(AppConfig.BASE_URL + "/ehkko/api/user/addPhoto")
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addMultipartFile("image",imageFile)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        hideProgress();
                        Log.e("onResponse", ""+response);
                        // Keep the uploaded image name for the next profile update
                        Handler handler = new Handler();
                        // The zero-delay post runs the assignment after this callback returns, on
                        // the looper of the thread that created the Handler. A response without
                        // imgName throws JSONException, shows an error toast and leaves imagePath
                        // as it was.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    imagePath = ""+response.getString("imgName");
                                } catch (JSONException e) {
                                    // The fragment may be detached by the time this runs, and then
                                    // there is no activity to show the toast.
                                    if (getActivity() == null) return;
                                    ((MainActivity)getActivity()).showToast("Error!!!!!");
                                    e.printStackTrace();
                                }
                            }
                        }, 0);
                    }
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        if (getActivity() != null)
                            ((MainActivity)getActivity()).showToast("Error! "+error.getErrorDetail());
                        // The HUD is hidden on failure as on success.
                        hideProgress();
                    }
                });
    }

    // Confirm password dialog
    private void alertConfirmPass(final String nNameVal, final String fNameVal, final String lNameVal, final String passwordVal, final String phoneNumberVal, final String homeNumberVal, final String addressVal, final String commentsVal) {
        // Shows a title-less dialog with a transparent window background, so only the custom
        // layout is visible.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.alert_confirmpass, null);
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.setContentView(v);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView okTextView = v.findViewById(R.id.okTextView);
        TextView cancelTextView = v.findViewById(R.id.cancelTextView);
        // The confirmation field has the id fileEditText in this layout.
        final EditText confirmPassEditText = v.findViewById(R.id.fileEditText);


        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is trimmed and compared with the trimmed new password. E.g. new
                // "abc" and typed " abc" match, while typed "abd" shows the mismatch toast and
                // keeps the dialog open.
                String confirmPass = confirmPassEditText.getText().toString().trim();
                if(confirmPass != null && confirmPass.trim().length() > 0){
                    if(confirmPass.equals(passwordVal.trim())){
                        // The untrimmed password is passed on, and AttemptUpdateUser trims it
                        // before sending.
                        new AttemptUpdateUser().execute(nNameVal, fNameVal, lNameVal, passwordVal, phoneNumberVal, homeNumberVal, addressVal, commentsVal);
                        alertDialog.dismiss();
                    }else {
                        ((MainActivity)getActivity()).showToast("Password and Confirm password should be same.");
                    }
                }else{
                    ((MainActivity)getActivity()).showToast("Please enter Confirm Password.");
                }
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without saving; the profile fields keep the typed
                // values.
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }
    // Attept Get App Setting
    private class AttemptGetAppSetting extends AsyncTask<String, String, String> {
        /**
         * Each task here uses the same flags: issuccess picks the result toast, errorMsg holds the
         * server's message, and failure records an exception.
         */
        boolean issuccess = false;
        boolean failure = false;
        String errorMsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                JSONObject params = new JSONObject();
                // Runs on a background thread; the request carries only the user id set in
                // onCreate.
                params.put("userId", appSetting.getUserId());

                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->http://203.0.113.10/ehkko/api/user/getAppSetting");
                Log.e("request", "" + params);
                JSONObject jsonObject =
                        new JSONParser().makeHttpRequest(AppConfig.BASE_URL + "/ehkko/api/user/getAppSetting", "POST",
                                params);
                Log.e("response", "" + jsonObject);
                // Success needs a "status" key and a statusCode of 200. A missing statusCode
                // throws JSONException and ends in the failure path with no message.
                if (jsonObject.has("status") && jsonObject.getInt("statusCode") == 200) {
                    if(jsonObject.getJSONArray("appData").length()>0){
                        // Only the first record is used, and it replaces the whole appSetting
                        // object; an empty array keeps the model from onCreate.
                        appSetting = new Gson().fromJson(""+jsonObject.getJSONArray("appData").getJSONObject(0), AppSetting.class);
                    }
                    issuccess = true;

                } else {
                    if (jsonObject.has("message")) {
                        errorMsg = jsonObject.getString("message");
                        issuccess = false;
                    }

                }

            } catch (JSONException e) {
                failure = true;
            } catch (Exception e) {
                failure = true;
            }

            return null;
        }

        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread; returning when the fragment is detached
            // avoids casting a null activity.
            if (getActivity() == null) return;
            // setTab3Value runs even after a failure, so the panel still shows defaults: the first
            // radio button and MainActivity's intro flag.
            setTab3Value();
            // Without a server message, for example after a network exception, the generic "Please
            // try later." toast is shown.
            if (!issuccess)
                ((MainActivity)getActivity()).showToast(errorMsg != null && errorMsg.trim().length() > 0 ? errorMsg : "Please try later.");
        }
    }

    // Attept Get Emergency
    private class AttemptGetEmergency extends AsyncTask<String, String, String> {
        boolean issuccess = false;
        boolean failure = false;
        String errorMsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                JSONObject params = new JSONObject();
                // Sends the user id from onCreate; the fetched record replaces the model only if
                // the server returns one.
                params.put("userId", emergency.getUserId());

                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->http://203.0.113.10/ehkko/api/user/getEmergency");
                Log.e("request", "" + params);
                JSONObject jsonObject =
                        new JSONParser().makeHttpRequest(AppConfig.BASE_URL + "/ehkko/api/user/getEmergency", "POST",
                                params);
                Log.e("response", "" + jsonObject);
                if (jsonObject.has("status") && jsonObject.getInt("statusCode") == 200) {
                    if(jsonObject.getJSONArray("emergencyData").length()>0){
                        // An empty array keeps the empty model from onCreate, so its emergencyId
                        // stays unset and the next save uses the create endpoint.
                        emergency = new Gson().fromJson(""+jsonObject.getJSONArray("emergencyData").getJSONObject(0), Emergency.class);
                    }
                    issuccess = true;

                } else {
                    if (jsonObject.has("message")) {
                        errorMsg = jsonObject.getString("message");
                        issuccess = false;
                    }

                }

            } catch (JSONException e) {
                failure = true;
            } catch (Exception e) {
                failure = true;
            }

            return null;
        }

        protected void onPostExecute(String result) {
            if (getActivity() == null) return;
            // Unlike the settings task, a failure here does not run setTab2Value, so the fields
            // keep their layout contents.
            if (issuccess) {
                setTab2Value();
            } else {
                if (errorMsg != null && errorMsg.trim().length() > 0)
                    ((MainActivity)getActivity()).showToast(errorMsg);
                else
                    ((MainActivity)getActivity()).showToast("Please try later.");

            }
        }
    }

    // Add update App Setting
    private class AttemptAddUpdateAppSetting extends AsyncTask<String, String, String> {
        boolean issuccess = false;
        boolean failure = false;
        String errorMsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The HUD shows from here until onPostExecute hides it.
            showProgress("Please wait...");
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                JSONObject params = new JSONObject();
                // userId is read from login info here, not from appSetting.
                params.put("userId", ((MainActivity)getActivity()).getLoginInfo(0));
                params.put("isStartTut", args[0].trim());
                params.put("emergencyContact", args[1].trim());

                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->http://203.0.113.10/ehkko/api/user/updateAppSetting");
                Log.e("request", "" + params);
                JSONObject jsonObject =
                        new JSONParser().makeHttpRequest(AppConfig.BASE_URL + "/ehkko/api/user/updateAppSetting", "POST",
                                params);
                Log.e("response", "" + jsonObject);
                if (jsonObject.has("status") && jsonObject.getInt("statusCode") == 200) {
                    // After the server accepts, the local model and MainActivity's intro flag take
                    // the sent values, so a later discard shows them.
                    appSetting.setEmergencyContact(args[1].trim());
                    // Example: switch on sends "1" and sets the intro flag to true; "0" sets it to
                    // false.
                    if(args[0].trim().equalsIgnoreCase("1")){
                        ((MainActivity)getActivity()).setIntro(true);
                    }else {
                        ((MainActivity)getActivity()).setIntro(false);
                    }

                    issuccess = true;

                } else {
                    if (jsonObject.has("message")) {
                        errorMsg = jsonObject.getString("message");
                        issuccess = false;
                    }
                }
            } catch (JSONException e) {
                failure = true;
            } catch (Exception e) {
                failure = true;
            }

            return null;
        }

        protected void onPostExecute(String result) {
            // The HUD is hidden before the detach check, so it is dismissed even when the result
            // UI is skipped.
            hideProgress();
            if (getActivity() == null) return;
            if (issuccess) {

                ((MainActivity)getActivity()).showToast_success("Record has been updated successfully.");
            } else {
                if (errorMsg != null && errorMsg.trim().length() > 0)
                    ((MainActivity)getActivity()).showToast(errorMsg);
                else
                    ((MainActivity)getActivity()).showToast("Please try later.");

            }
        }
    }

    // Add/ Update Emergency
    private class AttemptAddUpdateEmergency extends AsyncTask<String, String, String> {
        boolean issuccess = false;
        boolean failure = false;
        String errorMsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                String WEBSERVICE = "";
                JSONObject params = new JSONObject();

                // An existing emergencyId selects the update endpoint and is sent with the record;
                // without one the create endpoint is used and no id is sent.
                if(emergency.getEmergencyId() != null && emergency.getEmergencyId().trim().length()> 0){
                    WEBSERVICE = AppConfig.BASE_URL + "/ehkko/api/user/updateEmergency";
                    params.put("emergencyId", emergency.getEmergencyId().trim());
                }else {
                    WEBSERVICE = AppConfig.BASE_URL + "/ehkko/api/user/createEmergency";
                }
                params.put("userId", emergency.getUserId());
                params.put("firstName", args[0].trim());
                params.put("lastName", args[1].trim());
                params.put("emailId", args[2].trim());
                params.put("comments", args[3].trim());

                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->" + WEBSERVICE);
                Log.e("request", "" + params);
                JSONObject jsonObject =
                        new JSONParser().makeHttpRequest(WEBSERVICE, "POST",
                                params);
                Log.e("response", "" + jsonObject);
                if (jsonObject.has("status") && jsonObject.getInt("statusCode") == 200) {
                    // Keeping the id returned by a create makes the next save an update. E.g. a
                    // create returning emergencyId "7" sends the next save to updateEmergency with
                    // "7".
                    if(jsonObject.has("emergencyId")){
                        emergency.setEmergencyId(""+jsonObject.getString("emergencyId"));
                    }
                    // The trimmed values are kept, so a discard after the save refills the fields
                    // with exactly what was sent.
                    emergency.setFirstName(args[0].trim());
                    emergency.setLastName(args[1].trim());
                    emergency.setEmailId(args[2].trim());
                    emergency.setComments(args[3].trim());

                    issuccess = true;

                } else {
                    if (jsonObject.has("message")) {
                        errorMsg = jsonObject.getString("message");
                        issuccess = false;
                    }
                }
            } catch (JSONException e) {
                failure = true;
            } catch (Exception e) {
                failure = true;
            }

            return null;
        }

        protected void onPostExecute(String result) {
            hideProgress();
            if (getActivity() == null) return;
            if (issuccess) {

                ((MainActivity)getActivity()).showToast_success("Record has been updated successfully.");
            } else {
                if (errorMsg != null && errorMsg.trim().length() > 0)
                    ((MainActivity)getActivity()).showToast(errorMsg);
                else
                    ((MainActivity)getActivity()).showToast("Please try later.");

            }
        }
    }


    // Update user
    class AttemptUpdateUser extends AsyncTask<String, String, String> {
        boolean issuccess = false;
        boolean failure = false;
        String errorMsg = "";
        String authorization = "";
        /**
         * Filled only after the server accepts, then handed to MainActivity.setLoginInfo, so
         * setTab1Value and later saves read the new values.
         */
        AppUser appUser = new AppUser();
        String nickName = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                nickName = args[0];
                // The Settings.Secure.ANDROID_ID value, with "" + turning a null result into the
                // text "null".
                String deviceId = "" + Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                appUser.setDeviceId(deviceId);


                JSONObject params = new JSONObject();
                params.put("userId", ((MainActivity) getActivity()).getLoginInfo(0));
                // userName and emailId come from login info, not from the profile fields, so an
                // edit to the email field is not sent here.
                params.put("userName", ((MainActivity) getActivity()).getLoginInfo(2).trim());
                params.put("emailId", ((MainActivity) getActivity()).getLoginInfo(5));
                // Names and password are trimmed, while phone numbers, address and comments go out
                // as typed; age and gender are sent empty.
                params.put("nickName", args[0].trim());
                params.put("firstName", args[1].trim());
                params.put("lastName", args[2].trim());
                params.put("password", args[3].trim());
                params.put("phoneNumber", args[4]);
                params.put("homeNumber", args[5]);
                params.put("address", args[6]);
                params.put("comments", args[7]);
                params.put("age", "");
                params.put("gender", "");
                // The name from the last upload, or the stored name when no upload happened since
                // setTab1Value last ran.
                params.put("profileImage", imagePath);
                params.put("deviceId", deviceId);

                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->http://203.0.113.10/ehkko/api/user/updateUser");
                JSONObject jsonObject =
                        new JSONParser().makeHttpRequest(AppConfig.BASE_URL + "/ehkko/api/user/updateUser", "POST",
                                params);
                Log.e("response", "" + jsonObject);
                if (jsonObject.has("status") && jsonObject.getInt("statusCode") == 200) {

                    // The stored user copies exactly the values that were sent, including the
                    // trimming.
                    appUser.setUserId(((MainActivity) getActivity()).getLoginInfo(0));
                    appUser.setUserName(((MainActivity) getActivity()).getLoginInfo(2).trim());
                    appUser.setEmailId(((MainActivity) getActivity()).getLoginInfo(5));
                    appUser.setNickName(args[0].trim());
                    appUser.setFirstName(args[1].trim());
                    appUser.setLastName(args[2].trim());
                    appUser.setPassword(args[3].trim());
                    appUser.setPhoneNumber(args[4]);
                    appUser.setHomeNumber(args[5]);
                    appUser.setAddress(args[6]);
                    appUser.setComments(args[7]);
                    appUser.setProfileImage(imagePath);
                    issuccess = true;

                } else {
                    if (jsonObject.has("message")) {
                        errorMsg = jsonObject.getString("message");
                        issuccess = false;
                    }
                }
            } catch (JSONException e) {
                failure = true;
            } catch (Exception e) {
                failure = true;
            }

            return null;
        }

        protected void onPostExecute(String result) {
            hideProgress();
            if (getActivity() == null) return;
            // On success the new AppUser replaces the login info that setTab1Value, saveProfile
            // and the other tasks read.
            if (issuccess) {

                ((MainActivity)getActivity()).showToast_success("Record has been updated successfully.");
                ((MainActivity)getActivity()).setLoginInfo(appUser);

            } else {
                if (errorMsg != null && errorMsg.trim().length() > 0)
                    ((MainActivity)getActivity()).showToast(errorMsg);
                else
                    ((MainActivity)getActivity()).showToast("Please try later.");

            }
        }
    }


    public void onButtonPressed(Uri uri) {
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
