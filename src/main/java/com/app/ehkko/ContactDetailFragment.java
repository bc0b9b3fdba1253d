/*
 * Shows and edits one friend-or-family contact inside MainActivity, with a details form, an avatar
 * picker and actions to save, delete or copy the contact into the user's single emergency contact.
 * onCreate takes the contact from the fragment arguments and the emergency record from
 * MainActivity. onCreateView binds the views, shows the stored avatar and starts the state-list
 * download; the form is filled in only when that download finishes, because the state spinner
 * needs the list first. The bottom icons check the form and start AsyncTasks that post JSON
 * through JSONParser, and the results come back to MainActivity as toasts, navigation or an
 * updated emergency record. The tasks and the image upload share friendFamily, emergency,
 * imagePath and the single progress HUD.
 */
package com.app.ehkko;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.app.ehkko.model.Emergency;
import com.app.ehkko.model.FriendFamily;
import com.app.ehkko.model.MyState;
import com.app.ehkko.support.AppConfig;
import com.app.ehkko.support.FieldValidation;
import com.app.ehkko.support.JSONParser;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Every getActivity() result is cast to MainActivity, so this fragment only works when
 * MainActivity hosts it.
 */
public class ContactDetailFragment extends Fragment {

    /**
     * Clickable tab headers. Each one calls setTabSelection with its own number, 1 to 3.
     */
    private FrameLayout tab1Layout, tab2Layout, tab3Layout;

    /**
     * Content panes for the three tabs; setTabSelection shows exactly one of them and hides the
     * other two.
     */
    private LinearLayout detailsLayout, avatarLayout, timelineLayout;
    /**
     * Bottom action bar. In order, the icons go back to the list, save the contact, set it as the
     * emergency contact, delete it, and open its detail screen.
     */
    private ImageView bottom_1ImageView, bottom_2ImageView, bottom_3ImageView, bottom_4ImageView, bottom_5ImageView;
    private View detailsLineView, avatarLineView, timelineLineView;
    private ImageView detailsArrowImageView, avatarArrowImageView, timelineArrowImageView;

    /**
     * The contact being edited. An empty contactId means a new contact, and the save and delete
     * code checks this field to decide between create, update or no action.
     */
    private FriendFamily friendFamily;
    /**
     * The user's emergency contact, shared with MainActivity. A non-blank emergencyId turns the
     * emergency request into an update, and a non-blank first name makes the confirmation dialog
     * appear first.
     */
    private Emergency emergency;

    //Tab1
    private ImageView t1_submitImageView;
    private EditText t1_nNameEditText, t1_fNameEditText, t1_lNameEditText, t1_emailEditText;
    private EditText t1_mobile1EditText, t1_mobile2EditText, t1_addressEditText, t1_cityEditText, t1_zipEditText, t1_commentEditText;
    private Spinner t1_relationshipSpinner, t1_stateSpinner;
    /**
     * Backing list for the relationship spinner. Index 0 is a placeholder, so a selected position
     * of 0 means nothing was chosen.
     */
    private List<String> relationshipList;
    private ArrayAdapter<String> relationshipAdapter;
    /**
     * Backing list for the state spinner. stateAdapter holds this same list object, so it must be
     * changed in place and never reassigned, or the spinner would stop showing updates.
     */
    private List<MyState> stateList;
    private ArrayAdapter<MyState> stateAdapter;

    //Tab2
    private ImageView t2_galleryImageView, t2_cameraImageView;
    private CircleImageView t2_profileCircleImageView;
    /**
     * Server-side image name that is sent with the contact on save. It starts empty, takes the
     * contact's stored name in onCreateView, and is replaced by the name returned after an upload
     * succeeds.
     */
    private String imagePath = "";

    /**
     * The one progress HUD in use. Each showProgress call replaces this reference, so hideProgress
     * can only dismiss the one shown last.
     */
    private KProgressHUD kProgressHUD;


    public ContactDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a fragment with an empty argument bundle. With no "friendFamily" entry, onCreate
     * falls back to a blank contact, so the screen acts as a create form.
     */
    public static ContactDetailFragment newInstance(String param1, String param2) {
        ContactDetailFragment fragment = new ContactDetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A contact passed under the "friendFamily" key opens the form in edit mode. Without one,
        // a blank FriendFamily is used so later getters can be called without null checks on the
        // object itself.
        if (getArguments() != null) {
            friendFamily = getArguments().getParcelable("friendFamily");
        }
        if (friendFamily == null) {
            friendFamily = new FriendFamily();
        }
        // Both lists are created here, before onCreateView, because tab1_UI hands these same list
        // objects to the spinner adapters.
        stateList = new ArrayList<>();
        relationshipList = new ArrayList<>();
        loadRelations();

        // Reuses the emergency record MainActivity already holds, or a blank one. The user id is
        // then stamped on it either way, so AttemptAddUpdateEmergency can send it.
        emergency = ((MainActivity) getActivity()).getEmergency();
        if (emergency == null) {
            emergency = new Emergency();
        }
        emergency.setUserId(((MainActivity) getActivity()).getLoginInfo(0));
    }

    private void loadRelations() {
        // Placeholder at index 0. The save handler treats position 0 as "no relationship chosen".
        relationshipList.add("Relationship");
        relationshipList.add("Friend");
        relationshipList.add("Spouse");
        relationshipList.add("Parent");
        relationshipList.add("Son");
        relationshipList.add("Daughter");
        relationshipList.add("Brother");
        relationshipList.add("Sister");
        relationshipList.add("In-Law");
        relationshipList.add("Colleague");
        relationshipList.add("Partner");
        // "Other" must stay last: setTab1_value selects the last entry when a stored relationship
        // matches none of the names.
        relationshipList.add("Other");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contactdetail, container, false);

        // Bind all tab and bottom-bar views first, because the listener setup below uses every one
        // of these fields.
        tab1Layout = (FrameLayout) view.findViewById(R.id.tab1Layout);
        tab2Layout = (FrameLayout) view.findViewById(R.id.tab2Layout);
        tab3Layout = (FrameLayout) view.findViewById(R.id.tab3Layout);
        detailsLayout = (LinearLayout) view.findViewById(R.id.detailsLayout);
        avatarLayout = (LinearLayout) view.findViewById(R.id.avatarLayout);
        timelineLayout = (LinearLayout) view.findViewById(R.id.timelineLayout);
        bottom_1ImageView = (ImageView) view.findViewById(R.id.bottom_1ImageView);
        bottom_2ImageView = (ImageView) view.findViewById(R.id.bottom_2ImageView);
        bottom_3ImageView = (ImageView) view.findViewById(R.id.bottom_3ImageView);
        bottom_4ImageView = (ImageView) view.findViewById(R.id.bottom_4ImageView);
        bottom_5ImageView = (ImageView) view.findViewById(R.id.bottom_5ImageView);
        detailsLineView = view.findViewById(R.id.detailsLineView);
        avatarLineView = view.findViewById(R.id.avatarLineView);
        timelineLineView = view.findViewById(R.id.timelineLineView);
        detailsArrowImageView = (ImageView) view.findViewById(R.id.detailsArrowImageView);
        avatarArrowImageView = (ImageView) view.findViewById(R.id.avatarArrowImageView);
        timelineArrowImageView = (ImageView) view.findViewById(R.id.timelineArrowImageView);

        // tab2_UI must run before setTab2_value, since Glide loads into the avatar view it binds.
        // tab1_UI must run before the state task starts, because that task's onPostExecute uses
        // stateAdapter and the form fields.
        tab1_UI(view);
        tab2_UI(view);

        // Start from the contact's stored image, so saving without a new upload keeps the current
        // avatar.
        if (friendFamily.getImagePath() != null) {
            imagePath = friendFamily.getImagePath();
        }

        setTab2_value();

        // Loads the states in the background. Its onPostExecute fills the spinner and then calls
        // setTab1_value, which is the only place the form fields get filled.
        new AttemptGetStateList().execute();

        // Listeners are attached last, after all fields they use have been bound.
        tabClickAction();
        bottomMenuClick();
        buttonAction();

        return view;
    }

    private void bottomMenuClick() {
        // Goes back to the contact list without saving.
        bottom_1ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadFriendFamily();
            }
        });

        // Saves the contact. It reads every form field, checks the required ones, then passes the
        // values to AttemptSubmitData as eleven strings whose order must match the args indexes
        // used there.
        bottom_2ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = t1_nNameEditText.getText().toString();
                String fName = t1_fNameEditText.getText().toString();
                String lName = t1_lNameEditText.getText().toString();
                // When the placeholder (position 0) is still selected, the contact is saved with
                // relationship "Friend" instead of an empty value.
                String relation = "Friend";
                if (t1_relationshipSpinner.getSelectedItemPosition() > 0) {
                    relation = relationshipList.get(t1_relationshipSpinner.getSelectedItemPosition());
                }
                String emailId = t1_emailEditText.getText().toString();
                String mobile1 = t1_mobile1EditText.getText().toString();
                String mobile2 = t1_mobile2EditText.getText().toString();
                String city = t1_cityEditText.getText().toString();
                // The state stays empty unless a real state is selected. The spinner position is
                // used as an index into stateList, which works because the adapter shows that same
                // list.
                String state = "";
                if (t1_stateSpinner.getSelectedItemPosition() > 0) {
                    state = stateList.get(t1_stateSpinner.getSelectedItemPosition()).getState();
                }
                String zipCode = t1_zipEditText.getText().toString();
                String comment = t1_commentEditText.getText().toString();

                // Checks run in order and stop at the first problem. For example, nickname "Sam"
                // with a blank first name shows only "Please enter First Name." An email check
                // happens only after the email is known to be non-blank.
                if (nickName != null && nickName.trim().length() < 1) {
                    ((MainActivity) getActivity()).showToast("Please enter Nickname.");
                } else if (fName != null && fName.trim().length() < 1) {
                    ((MainActivity) getActivity()).showToast("Please enter First Name.");
                } else if (lName != null && lName.trim().length() < 1) {
                    ((MainActivity) getActivity()).showToast("Please enter Last Name.");
                } else if (emailId != null && emailId.trim().length() < 1) {
                    ((MainActivity) getActivity()).showToast("Please enter Email-Id.");
                } else if (!FieldValidation.isValidEmail(emailId)) {
                    ((MainActivity) getActivity()).showToast("Please enter valid Email-Id.");
                } else {
                    // The address field is not part of this list. The order is nickname, first,
                    // last, relation, email, mobile1, mobile2, city, state, zip, comment.
                    new AttemptSubmitData().execute(nickName, fName, lName, relation, emailId, mobile1, mobile2, city, state, zipCode, comment);
                }


            }
        });

        // Makes this form's person the emergency contact. It runs the same checks as save, then
        // sends only first name, last name, email and an empty comment.
        bottom_3ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = t1_nNameEditText.getText().toString();
                String fName = t1_fNameEditText.getText().toString();
                String lName = t1_lNameEditText.getText().toString();
                String relation = "";
                if (t1_relationshipSpinner.getSelectedItemPosition() > 0) {
                    relation = relationshipList.get(t1_relationshipSpinner.getSelectedItemPosition());
                }
                String emailId = t1_emailEditText.getText().toString();
                String mobile1 = t1_mobile1EditText.getText().toString();
                String mobile2 = t1_mobile2EditText.getText().toString();
                String city = t1_cityEditText.getText().toString();
                String state = "";
                if (t1_stateSpinner.getSelectedItemPosition() > 0) {
                    state = stateList.get(t1_stateSpinner.getSelectedItemPosition()).getState();
                }
                String zipCode = t1_zipEditText.getText().toString();
                String comment = t1_commentEditText.getText().toString();

                if (nickName != null && nickName.trim().length() < 1) {
                    ((MainActivity) getActivity()).showToast("Please enter Nickname.");
                } else if (fName != null && fName.trim().length() < 1) {
                    ((MainActivity) getActivity()).showToast("Please enter First Name.");
                } else if (lName != null && lName.trim().length() < 1) {
                    ((MainActivity) getActivity()).showToast("Please enter Last Name.");
                } else if (emailId != null && emailId.trim().length() < 1) {
                    ((MainActivity) getActivity()).showToast("Please enter Email-Id.");
                } else if (!FieldValidation.isValidEmail(emailId)) {
                    ((MainActivity) getActivity()).showToast("Please enter valid Email-Id.");
                } else if (emergency.getFirstName() != null && emergency.getFirstName().trim().length() > 0) {
                    alertEmergency(fName, lName, emailId, "");
                } else {
                    new AttemptAddUpdateEmergency().execute(fName, lName, emailId, "");
                }
            }
        });

        bottom_4ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletes only a contact the server already knows about. On a new, unsaved contact
                // the icon does nothing.
                if (friendFamily != null && friendFamily.getContactId() != null && friendFamily.getContactId().trim().length() > 0) {
                    new AttemptRemoveContact().execute(friendFamily.getContactId().trim());
                }
            }
        });

        // Opens MainActivity's detail screen for the current contact object.
        bottom_5ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).loadFriendFamilyDetail(friendFamily);
            }
        });

    }

    private void buttonAction() {
        t1_submitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Binds the details-tab fields and attaches both spinner adapters. Each adapter uses
     * row_spinner for the closed spinner and row_spinner_dialog for the dropdown rows.
     */
    private void tab1_UI(View view) {
        t1_submitImageView = (ImageView) view.findViewById(R.id.t1_submitImageView);
        t1_nNameEditText = (EditText) view.findViewById(R.id.t1_nNameEditText);
        t1_fNameEditText = (EditText) view.findViewById(R.id.t1_fNameEditText);
        t1_lNameEditText = (EditText) view.findViewById(R.id.t1_lNameEditText);
        t1_emailEditText = (EditText) view.findViewById(R.id.t1_emailEditText);
        t1_mobile1EditText = (EditText) view.findViewById(R.id.t1_mobile1EditText);
        t1_mobile2EditText = (EditText) view.findViewById(R.id.t1_mobile2EditText);
        t1_addressEditText = (EditText) view.findViewById(R.id.t1_addressEditText);
        t1_cityEditText = (EditText) view.findViewById(R.id.t1_cityEditText);
        t1_zipEditText = (EditText) view.findViewById(R.id.t1_zipEditText);
        t1_commentEditText = (EditText) view.findViewById(R.id.t1_commentEditText);

        t1_relationshipSpinner = (Spinner) view.findViewById(R.id.t1_relationshipSpinner);
        t1_stateSpinner = (Spinner) view.findViewById(R.id.t1_stateSpinner);

        // The adapter wraps relationshipList directly, so the list's index order is the spinner's
        // position order.
        relationshipAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, relationshipList);
        relationshipAdapter.setDropDownViewResource(R.layout.row_spinner_dialog);
        t1_relationshipSpinner.setAdapter(relationshipAdapter);

        // The state list is still empty at this point. AttemptGetStateList fills the same list
        // later and calls notifyDataSetChanged.
        stateAdapter = new ArrayAdapter<MyState>(getActivity(), R.layout.row_spinner, stateList);
        stateAdapter.setDropDownViewResource(R.layout.row_spinner_dialog);
        t1_stateSpinner.setAdapter(stateAdapter);

    }

    private void tab2_UI(View view) {
        t2_galleryImageView = (ImageView) view.findViewById(R.id.t2_galleryImageView);
        t2_cameraImageView = (ImageView) view.findViewById(R.id.t2_cameraImageView);
        t2_profileCircleImageView = (CircleImageView) view.findViewById(R.id.t2_profileCircleImageView);

        t2_galleryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery and the camera both ask for the same three permissions. When any is
                // missing, permissions are requested instead of opening the picker, and the user
                // must tap again after granting them.
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                    // The fragment is passed as the caller, so the picked image comes back through
                    // this fragment's onActivityResult. The 201 is passed along as the picker's
                    // type value.
                    EasyImage.openGallery(ContactDetailFragment.this, 201);
                } else {
                    // Asks for the permissions through the activity, with 799 as the request code.
                    // Any result handling for that code is not in this fragment.
                    EasyPermissions.requestPermissions(getActivity(), "Permission For Gallery", 799, perms);
                }
            }
        });

        t2_cameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                    // Same flow as the gallery icon, but takes a new photo, which returns through
                    // onActivityResult in the same way.
                    EasyImage.openCamera(ContactDetailFragment.this, 201);
                } else {
                    EasyPermissions.requestPermissions(getActivity(), "Permission For Gallery", 799, perms);
                }
            }
        });
    }

    private void tabClickAction() {
        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelection(1);
            }
        });

        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelection(2);
            }
        });

        tab3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelection(3);
            }
        });
    }

    /**
     * Highlights the line of the chosen tab, shows only its arrow and content pane, and hides the
     * other two. A number outside 1 to 3 changes nothing.
     */
    private void setTabSelection(int tabNumber) {
        switch (tabNumber) {
            case 1:
                detailsLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_selected));
                avatarLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));
                timelineLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));

                detailsArrowImageView.setVisibility(View.VISIBLE);
                avatarArrowImageView.setVisibility(View.GONE);
                timelineArrowImageView.setVisibility(View.GONE);

                detailsLayout.setVisibility(View.VISIBLE);
                avatarLayout.setVisibility(View.GONE);
                timelineLayout.setVisibility(View.GONE);

                break;

            case 2:
                detailsLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));
                avatarLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_selected));
                timelineLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));

                detailsArrowImageView.setVisibility(View.GONE);
                avatarArrowImageView.setVisibility(View.VISIBLE);
                timelineArrowImageView.setVisibility(View.GONE);

                detailsLayout.setVisibility(View.GONE);
                avatarLayout.setVisibility(View.VISIBLE);
                timelineLayout.setVisibility(View.GONE);

                break;

            case 3:
                detailsLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));
                avatarLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_unselected));
                timelineLineView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_selected));

                detailsArrowImageView.setVisibility(View.GONE);
                avatarArrowImageView.setVisibility(View.GONE);
                timelineArrowImageView.setVisibility(View.VISIBLE);

                detailsLayout.setVisibility(View.GONE);
                avatarLayout.setVisibility(View.GONE);
                timelineLayout.setVisibility(View.VISIBLE);

                break;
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
     * Builds and shows a new modal spinner that cannot be cancelled. Any exception, such as a
     * detached activity, is ignored, so a failed show just means no HUD is displayed.
     */
    public void showProgress(String message) {
        try {
            kProgressHUD = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(message)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorPrimary))
                    .show();
        } catch (Exception ee) {
        }
    }

    /**
     * Dismisses the HUD shown last, if there is one. Exceptions are ignored so a task finishing
     * after the screen has gone does not crash.
     */
    public void hideProgress() {
        try {
            if (kProgressHUD != null) {
                kProgressHUD.dismiss();
            }
        } catch (Exception ed) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage turns the raw activity result into picked files or an error. Results that do
        // not belong to the picker are left alone.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                ((MainActivity) getActivity()).showToast("Error!");
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // Only the first picked file is used. It is shown right away as a local preview,
                // with profile1 shown if loading fails.
                Glide.with(getActivity())
                        .load(imageFiles.get(0))
                        .error(R.drawable.profile1)
                        .into(t2_profileCircleImageView);

                // Uploads the same file so the server returns a name that can be saved with the
                // contact.
                uploadImage(imageFiles.get(0));
            }
        });
    }

    /**
     * Sends the image as a multipart "image" part and shows "Uploading..." until a response or an
     * error comes back. If the contact is saved before this finishes, the previous imagePath is
     * sent.
     */
    private void uploadImage(File imageFile) {
        showProgress("Uploading...");
        AndroidNetworking.upload(AppConfig.BASE_URL + "/ehkko/api/user/addPhoto")
                .addHeaders("Content-Type","application/x-www-form-urlencoded")
                .addMultipartFile("image", imageFile)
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
                        Log.e("onResponse",""+response);
                        // The response field is read inside a Runnable posted with zero delay, so
                        // imagePath changes on a later pass of the current thread's message loop
                        // rather than inside the callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                try {
                                    // Stores the server's "imgName" value. If the response has no
                                    // such field, imagePath keeps its previous value and an error
                                    // toast is shown.
                                    imagePath = ""+response.getString("imgName");
                                } catch (JSONException e) {
                                    if (getActivity() == null) return;
                                    ((MainActivity) getActivity()).showToast("Error!!!!!");
                                    e.printStackTrace();
                                }
                            }
                        }, 0);
                    }
                    @Override
                    public void onError(ANError anError) {
                        // On a network or server error the preview still shows the local image,
                        // but imagePath is not changed.
                        Log.e("anError",""+anError);
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).showToast("Error! "+anError.getErrorDetail());
                        hideProgress();
                    }
                });
    }

    /**
     * Creates or updates the contact on the server. On success it copies the sent values into
     * friendFamily and returns to the list. The eleven args follow the order built by the save
     * handler.
     */
    class AttemptSubmitData extends AsyncTask<String, String, String> {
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
                JSONObject request = new JSONObject();

                // Uses the create endpoint by default. A non-blank contactId switches to the
                // update endpoint and adds the id to the body.
                String finalURL = AppConfig.BASE_URL + "/ehkko/api/user/createContact";

                if (friendFamily.getContactId() != null && friendFamily.getContactId().trim().length() > 0) {
                    finalURL = AppConfig.BASE_URL + "/ehkko/api/user/updateContact";
                    request.put("contactId", friendFamily.getContactId().trim());
                }

                // The user id comes from MainActivity's login info at index 0, the same value used
                // for the emergency record.
                request.put("userId", ((MainActivity) getActivity()).getLoginInfo(0));
                request.put("nickName", args[0]);
                request.put("firstName", args[1]);
                request.put("lastName", args[2]);
                request.put("relationship", args[3]);
                request.put("emailId", args[4]);
                request.put("mobileNumber", args[5]);
                request.put("homeNumber", args[6]);
                request.put("city", args[7]);
                request.put("state", args[8]);
                request.put("zipCode", args[9]);
                request.put("comments", args[10]);
                // Sends the latest imagePath, which is the uploaded name if an upload finished, or
                // else the contact's stored one.
                request.put("imagePath", imagePath);

                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->" + finalURL);
                Log.e("request", "" + request);

                // A blocking HTTP POST, so it runs here in doInBackground, off the UI thread.
                JSONObject json = new JSONParser().makeHttpRequest(finalURL, "POST", request);
                Log.e("response", "" + json);

                // Success needs both a "status" key and statusCode 200. If "status" exists but
                // "statusCode" does not, getInt throws, and the result becomes the generic "Please
                // try later." message.
                if (json.has("status") && json.getInt("statusCode") == 200) {
                    friendFamily.setUserId(((MainActivity) getActivity()).getLoginInfo(0));
                    friendFamily.setNickName(args[0]);
                    friendFamily.setFirstName(args[1]);
                    friendFamily.setLastName(args[2]);
                    friendFamily.setRelationship(args[3]);
                    friendFamily.setEmailId(args[4]);
                    friendFamily.setMobileNumber(args[5]);
                    friendFamily.setHomeNumber(args[6]);
                    friendFamily.setCity(args[7]);
                    friendFamily.setState(args[8]);
                    friendFamily.setZipCode(args[9]);
                    friendFamily.setComments(args[10]);
                    friendFamily.setImagePath(imagePath);
                    issuccess = true;
                } else if (json.has("message")) {
                    errorMsg = json.getString("message");
                    issuccess = false;
                } else if (json.has("errorMessage")) {
                    errorMsg = json.getString("errorMessage");
                    issuccess = false;
                }
            } catch (JSONException e) {
                // Any failure, including a null response or a missing field, leaves issuccess
                // false, so onPostExecute shows an error toast.
                failure = true;
            } catch (Exception e) {
                failure = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The HUD is hidden before the activity check, so it is dismissed even when the screen
            // has already gone.
            hideProgress();
            if (getActivity() == null) return;
            if (issuccess) {
                ((MainActivity) getActivity()).showToast_success("Record had been added successfully.");
                ((MainActivity) getActivity()).loadFriendFamily();
            } else {
                if (errorMsg != null && errorMsg.trim().length() > 0) {
                    ((MainActivity) getActivity()).showToast(errorMsg);
                } else {
                    ((MainActivity) getActivity()).showToast("Please try later.");
                }
            }
        }
    }

    /**
     * Fetches the state list, puts it in the state spinner, and then fills the form. It runs once
     * from onCreateView.
     */
    private class AttemptGetStateList extends AsyncTask<String, String, String> {
        boolean issuccess = false;
        boolean failure = false;
        String errorMsg = "";
        List<MyState> list;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                JSONObject request = new JSONObject();

                String finalURL = AppConfig.BASE_URL + "/ehkko/api/user/getStateList";
                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->" + finalURL);
                Log.e("request", "" + request);

                JSONObject json = new JSONParser().makeHttpRequest(finalURL, "POST", request);
                Log.e("response", "" + json);

                if (json.has("status") && json.getInt("statusCode") == 200) {

                    // parse the state list with Gson
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<MyState>>() {
                    }.getType();
                    // Gson reads the "stateList" array straight into MyState objects. A missing
                    // array throws JSONException, and the result is treated as a failure.
                    list = gson.fromJson(json.getJSONArray("stateList").toString().trim(), listType);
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

        @Override
        protected void onPostExecute(String file_url) {
            hideProgress();
            try {
                if (issuccess) {
                    // The list is cleared in place instead of replaced, because the adapter holds
                    // this same list object.
                    if (stateList.size() > 0) {
                        stateList.clear();
                    }
                    // A placeholder at index 0 keeps real states at index 1 and up, matching the
                    // "> 0" checks in the save handlers. For example, three states from the server
                    // make a list of four.
                    stateList.add(new MyState("0", "State", "0"));
                    stateList.addAll(list);
                    // Tells the spinner its shared list has changed.
                    stateAdapter.notifyDataSetChanged();
                } else {
                    if (errorMsg != null && errorMsg.trim().length() > 0) {
                        ((MainActivity) getActivity()).showToast(errorMsg);
                    } else {
                        ((MainActivity) getActivity()).showToast("Please try later.");
                    }
                }
                // Runs after both success and failure, so the text fields are always filled. On
                // failure the state spinner is empty and no state is selected.
                setTab1_value();
            } catch (Exception ed) {
            }
        }
    }

    /**
     * Deletes the contact whose id is passed as the first argument, then returns to the list on
     * success.
     */
    private class AttemptRemoveContact extends AsyncTask<String, String, String> {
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
                JSONObject request = new JSONObject();

                String finalURL = AppConfig.BASE_URL + "/ehkko/api/user/deleteData";

                request.put("userId", ((MainActivity) getActivity()).getLoginInfo(0));
                request.put("contactId", args[0]);
                // The delete endpoint is shared; "deleteData":"contacts" says which kind of record
                // contactId refers to.
                request.put("deleteData", "contacts");

                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->" + finalURL);
                Log.e("request", "" + request);

                JSONObject json = new JSONParser().makeHttpRequest(finalURL, "POST", request);
                Log.e("response", "" + json);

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

        @Override
        protected void onPostExecute(String file_url) {
            hideProgress();
            if (getActivity() == null) return;

            if (issuccess) {
                // Drops the deleted contact, so nothing on this screen still points at a record
                // that is gone from the server.
                friendFamily = null;
                ((MainActivity) getActivity()).showToast_success("Contact has been removed successfully.");
                ((MainActivity) getActivity()).loadFriendFamily();
            } else {
                if (errorMsg != null && errorMsg.trim().length() > 0) {
                    ((MainActivity) getActivity()).showToast(errorMsg);
                } else {
                    ((MainActivity) getActivity()).showToast("Please try later.");
                }
            }
        }
    }


    /**
     * Copies the contact into the form. Only non-null values overwrite a field, so a field the
     * contact lacks keeps its current text.
     */
    private void setTab1_value() {
        if (friendFamily != null) {

            if (friendFamily.getNickName() != null) {
                t1_nNameEditText.setText(friendFamily.getNickName());
            }

            if (friendFamily.getFirstName() != null) {
                t1_fNameEditText.setText(friendFamily.getFirstName());
            }

            if (friendFamily.getLastName() != null) {
                t1_lNameEditText.setText(friendFamily.getLastName());
            }

            if (friendFamily.getEmailId() != null) {
                t1_emailEditText.setText(friendFamily.getEmailId());
            }

            if (friendFamily.getMobileNumber() != null) {
                t1_mobile1EditText.setText(friendFamily.getMobileNumber());
            }

            if (friendFamily.getHomeNumber() != null) {
                t1_mobile2EditText.setText(friendFamily.getHomeNumber());
            }

            if (friendFamily.getCity() != null) {
                t1_cityEditText.setText(friendFamily.getCity());
            }

            if (friendFamily.getZipCode() != null) {
                t1_zipEditText.setText(friendFamily.getZipCode());
            }

            if (friendFamily.getComments() != null) {
                t1_commentEditText.setText(friendFamily.getComments());
            }

            // Matches without regard to case against each trimmed entry, and the last match wins.
            // A stored "son" selects "Son" at position 4, while "Cousin" matches nothing and falls
            // back to "Other".
            if (friendFamily.getRelationship() != null && friendFamily.getRelationship().trim().length() > 0) {

                int relationshipPosition = -1;
                for (int i = 0; i < relationshipList.size(); i++) {
                    if (relationshipList.get(i).trim().equalsIgnoreCase(friendFamily.getRelationship())) {
                        relationshipPosition = i;
                    }
                }
                if (relationshipList.size() > 0) {
                    if (relationshipPosition >= 0) {
                        t1_relationshipSpinner.setSelection(relationshipPosition);
                    } else {
                        // The last position is "Other", because loadRelations adds it last.
                        t1_relationshipSpinner.setSelection(relationshipList.size() - 1);
                    }
                }

            }
            // Matches the stored state against each entry's getState(), case-insensitive. Unlike
            // the relationship spinner, no match leaves the current selection unchanged.
            if (friendFamily.getState() != null && friendFamily.getState().trim().length() > 0) {

                int statePosition = -1;
                for (int i = 0; i < stateList.size(); i++) {
                    if (stateList.get(i).getState().trim().equalsIgnoreCase(friendFamily.getState())) {
                        statePosition = i;
                    }
                }
                if (stateList.size() > 0) {
                    if (statePosition >= 0) {
                        t1_stateSpinner.setSelection(statePosition);
                    }
                }

            }

        }
    }

    /**
     * Loads the small server copy of the contact's stored image into the avatar, with profile1
     * shown if the load fails.
     */
    private void setTab2_value() {
        Glide.with(getActivity())
                .load(AppConfig.BASE_URL + "/ehkko/assets/upload/images/small/" + friendFamily.getImagePath())
                .error(R.drawable.profile1)
                .into(t2_profileCircleImageView);
    }

    /**
     * Creates or updates the user's emergency contact from this form's person. On success it
     * stores the values in the shared emergency object and hands that object back to MainActivity.
     */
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
                JSONObject request = new JSONObject();

                String finalURL = AppConfig.BASE_URL + "/ehkko/api/user/createEmergency";

                // A non-blank emergencyId selects the update endpoint and is sent in the body.
                // Otherwise a new record is created.
                if (emergency.getEmergencyId() != null && emergency.getEmergencyId().trim().length() > 0) {
                    finalURL = AppConfig.BASE_URL + "/ehkko/api/user/updateEmergency";
                    request.put("emergencyId", emergency.getEmergencyId().trim());
                }

                request.put("userId", emergency.getUserId());
                // Every value is trimmed before it is sent, and the same trimmed values are
                // written back on success, so the local copy matches what the server got.
                request.put("firstName", args[0].trim());
                request.put("lastName", args[1].trim());
                request.put("emailId", args[2].trim());
                request.put("comments", args[3].trim());

                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->" + finalURL);
                Log.e("request", "" + request);

                JSONObject json = new JSONParser().makeHttpRequest(finalURL, "POST", request);
                Log.e("response", "" + json);

                if (json.has("status") && json.getInt("statusCode") == 200) {
                    // Only on create does the response carry the new emergencyId. Storing it makes
                    // the next request from this screen an update.
                    if (emergency.getEmergencyId() == null || emergency.getEmergencyId().trim().length() <= 0) {
                        emergency.setEmergencyId("" + json.getString("emergencyId"));
                    }

                    emergency.setFirstName(args[0].trim());
                    emergency.setLastName(args[1].trim());
                    emergency.setEmailId(args[2].trim());
                    emergency.setComments(args[3].trim());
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

        @Override
        protected void onPostExecute(String file_url) {
            hideProgress();
            if (getActivity() == null) return;
            if (issuccess) {
                ((MainActivity) getActivity()).showToast_success("Record has been updated successfully.");
                ((MainActivity) getActivity()).setEmergency(emergency);
            } else {
                if (errorMsg != null && errorMsg.trim().length() > 0) {
                    ((MainActivity) getActivity()).showToast(errorMsg);
                } else {
                    ((MainActivity) getActivity()).showToast("Please try later.");
                }
            }

        }

    }

    /**
     * Asks before replacing an existing emergency contact. The four values are captured so OK can
     * send exactly what was checked on the form.
     */
    private void alertEmergency(final String fName, final String lName, final String emailId, final String comments) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.alert_emergency, null);
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(dialogLayout);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView okTextView = (TextView) dialogLayout.findViewById(R.id.okTextView);
        TextView cancelTextView = (TextView) dialogLayout.findViewById(R.id.cancelTextView);
        TextView msgTextView = (TextView) dialogLayout.findViewById(R.id.msgTextView);
        // Names the current emergency contact, which the calling branch has already checked for a
        // non-blank first name.
        msgTextView.setText(emergency.getFirstName() + " already added as your Emergency contact. Are you still want to update emergency Contact?");

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The dialog is dismissed before the request starts, so the progress HUD is not
                // stacked on top of it.
                new AttemptAddUpdateEmergency().execute(fName, lName, emailId, comments);
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
