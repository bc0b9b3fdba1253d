/*
 * Shows the saved contacts of the user named by the host activity's login info in a list, filtered
 * by a relationship spinner, and lets the user open, select, delete or add contacts.
 * AttemptGetContact loads the server contacts into masterList, and loadSortedResult copies the
 * matching ones into dataList; the adapter is built from dataList, and the item callbacks take
 * positions into it. Single and bulk deletes post to the server and, on success, drop the affected
 * items from both lists. Adding a contact either calls the host activity's facebookLogin, or reads
 * the device address book in the background, skips numbers already in masterList and passes the
 * rest to AddUserFromContactActivity. Each AsyncTask shows a progress HUD first, and when it
 * finishes it returns early if the fragment no longer has an activity.
 */
package com.app.ehkko;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.ehkko.adapter.FriendFamilyAdapter;
import com.app.ehkko.model.FriendFamily;
import com.app.ehkko.support.AppConfig;
import com.app.ehkko.support.JSONParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class FriendFamilyFragment extends Fragment {

    private Spinner filterSpinner;
    private ImageView bottom_1ImageView;
    private ImageView bottom_2ImageView;
    private ImageView bottom_3ImageView;
    private ImageView bottom_4ImageView;
    private ImageView bottom_5ImageView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FriendFamilyAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Every contact from the last successful server load, minus those deleted since; both the
     * spinner filter and the duplicate check in isUserExist read from this list.
     */
    private List<FriendFamily> masterList;
    /**
     * The filtered subset shown in the list. The adapter is created with this list, so it is
     * cleared and refilled in place rather than replaced, and item positions from the row
     * callbacks index into it.
     */
    private List<FriendFamily> dataList;
    /**
     * Spinner labels. Position 0 means no filter; every other label is compared, ignoring case,
     * with a contact's relationship.
     */
    private List<String> relationshipList;
    private ArrayAdapter<String> relationshipAdapter;

    private KProgressHUD kProgressHUD;

    /**
     * Number of contacts currently marked selected. longPress keeps it in step with the selection
     * flags, and a reload or bulk delete resets it to 0; while it is above 0, a tap toggles
     * selection instead of opening details.
     */
    int checkCnt = 0;

    public FriendFamilyFragment() {
        // Required empty public constructor
    }

    public static FriendFamilyFragment newInstance(String param1, String param2) {
        FriendFamilyFragment fragment = new FriendFamilyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        masterList = new ArrayList<>();
        dataList = new ArrayList<>();
        relationshipList = new ArrayList<>();
        // Filled here, before onCreateView builds the spinner adapter over this same list.
        loadRelations();
    }

    private void loadRelations() {
        relationshipList.add("Show All");
        relationshipList.add("Friend");
        relationshipList.add("Family");
        relationshipList.add("Spouse");
        relationshipList.add("Parent");
        relationshipList.add("Son");
        relationshipList.add("Daughter");
        relationshipList.add("Brother");
        relationshipList.add("Sister");
        relationshipList.add("In-Law");
        relationshipList.add("Colleague");
        relationshipList.add("Partner");
        relationshipList.add("Other");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friendfamily, container, false);

        filterSpinner = (Spinner) view.findViewById(R.id.filterSpinner);
        bottom_1ImageView = (ImageView) view.findViewById(R.id.bottom_1ImageView);
        bottom_2ImageView = (ImageView) view.findViewById(R.id.bottom_2ImageView);
        bottom_3ImageView = (ImageView) view.findViewById(R.id.bottom_3ImageView);
        bottom_4ImageView = (ImageView) view.findViewById(R.id.bottom_4ImageView);
        bottom_5ImageView = (ImageView) view.findViewById(R.id.bottom_5ImageView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        //set layout manager
        mAdapter = new FriendFamilyAdapter(dataList, getActivity(), this);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        //relationshipAdapter
        relationshipAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, relationshipList);
        relationshipAdapter.setDropDownViewResource(R.layout.row_spinner_dialog);
        filterSpinner.setAdapter(relationshipAdapter);

        // Loads the server contacts each time the view is created; the result replaces masterList
        // and refilters the list.
        new AttemptGetContact().execute();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull-to-refresh indicator is stopped at once because the reload shows its
                // own progress HUD instead.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                new AttemptGetContact().execute();
            }
        });

        bottomMenuClick();

        filterSpinnerAction();

        return view;
    }


    private void filterSpinnerAction() {
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any selection, including Show All, rebuilds dataList from masterList.
                loadSortedResult();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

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
                ((MainActivity) getActivity()).loadFriendFamilyDetail();
            }
        });

        bottom_3ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).loadEhkko();
            }
        });

        bottom_4ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dialog that offers the ways to add contacts.
                alertChooseContact();
            }
        });


        bottom_5ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bulk delete runs only when at least one row is selected; with none selected the
                // tap does nothing.
                if (checkCnt > 0) {
                    new AttemptRemoveContact_multi().execute();
                }
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when coming back to the fragment, for example after adding contacts on another
        // screen. mAdapter is non-null only once the view exists, and execute runs onPreExecute
        // synchronously, so the first load's HUD is already showing on the first resume and no
        // duplicate load starts.
        if (mAdapter != null && kProgressHUD != null && !kProgressHUD.isShowing()) {
            new AttemptGetContact().execute();
        }
    }


    /**
     * Rebuilds dataList from masterList for the spinner's current position and redraws the list.
     * With an empty masterList the list simply ends up empty.
     */
    private void loadSortedResult() {
        if (dataList.size() > 0)
            dataList.clear();

        int pos = filterSpinner.getSelectedItemPosition();

        if (pos > 0) {
            // E.g. position 2 gives "Family", and a contact whose relationship is "family" is kept
            // because the comparison ignores case.
            String selRel = relationshipList.get(pos);
            for (int i = 0; i < masterList.size(); i++) {
                if (masterList.get(i).getRelationship().equalsIgnoreCase(selRel.trim())) {
                    dataList.add(masterList.get(i));
                }
            }
        } else {
            dataList.addAll(masterList);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new non-cancellable HUD on every call and keeps only the latest one in
     * kProgressHUD, which is the one hideProgress dismisses. Any exception while building it, such
     * as with no attached activity, is swallowed and no HUD appears.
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

    public void hideProgress() {
        try {
            if (kProgressHUD != null) {
                kProgressHUD.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * pos indexes the filtered dataList, and a position past its end is ignored. The contact id
     * goes to AttemptRemoveContact, which deletes on the server and then locally.
     */
    public void deleteItem(int pos) {
        if (dataList.size() > pos) {
            new AttemptRemoveContact().execute(dataList.get(pos).getContactId());
        }
    }

    public void openItem(int pos) {
        if (dataList.size() > pos) {
            // With no selection active, a tap opens the detail screen; once any row is selected, a
            // tap toggles that row like a long press.
            if (checkCnt == 0)
                ((MainActivity) getActivity()).loadFriendFamilyDetail(dataList.get(pos));
            else {
                longPress(pos);
            }
        }
    }

    /**
     * Flips the selected flag of the contact at pos and moves checkCnt by one in the same
     * direction, so the count matches the number of flagged rows.
     */
    public void longPress(int pos) {
        if (dataList.size() > pos) {
            FriendFamily vo = dataList.get(pos);
            if (vo.isSelected()) {
                checkCnt--;
                vo.setSelected(false);
            } else {
                checkCnt++;
                vo.setSelected(true);
            }

            dataList.set(pos, vo);
            // Redraws every row so the changed selection state shows.
            mAdapter.notifyDataSetChanged();
        }
    }


    public void openContactsClick() {
        String perms[] = {Manifest.permission.READ_CONTACTS};
        // With READ_CONTACTS already granted, the address book is read at once; otherwise
        // EasyPermissions asks for the permission.
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            new AttemptGetContacts().execute();
        } else {
            EasyPermissions.requestPermissions(FriendFamilyFragment.this, "Permission For Read Contact", 791, perms);
        }
    }


    /**
     * Reads the device contacts in display-name order and returns those that have a usable phone
     * number not already in masterList. Each kept contact gets the name, the last 10 digits of its
     * first phone number and an email address. It issues one phone query and one email query per
     * contact.
     */
    private ArrayList<FriendFamily> getAllContacts() {
        ArrayList<FriendFamily> vos = new ArrayList<>();

        ContentResolver cr = getActivity().getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // Contacts flagged as having no phone number are skipped without further queries.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    FriendFamily vo = new FriendFamily();
                    vo.setFirstName(name);

                    // only the first phone number of the contact is used
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    if (pCur.moveToNext()) {
                        String phoneNo = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Length is checked before non-digits are stripped. So "(555) 0102" passes
                        // here with 10 characters, shrinks to the 7 digits "5550102", and is then
                        // dropped by the check below.
                        if (phoneNo != null && phoneNo.trim().length() >= 10) {
                            phoneNo = phoneNo.replaceAll("[^0-9]", "");
                            vo.setMobileNumber(phoneNo);
                        }
                    }
                    pCur.close();

                    Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                    // Each email row overwrites the previous one, so the contact keeps the last
                    // address the cursor returns.
                    while (emailCur.moveToNext()) {
                        String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        if (email != null)
                            vo.setEmailId(email.trim());
                    }
                    emailCur.close();

                    // keep the last 10 digits as the mobile number
                    if (vo.getMobileNumber() != null && vo.getMobileNumber().trim().length() >= 10) {
                        // E.g. "+1 (555) 010-2000" was stripped to "15550102000", which is 11
                        // digits long, so substring(1) leaves "5550102000".
                        int len = vo.getMobileNumber().trim().length();
                        String contact = vo.getMobileNumber().substring((len - 10));
                        vo.setMobileNumber(contact);
                        // The contacts-provider row id is stored in the image path field.
                        vo.setImagePath(id);

                        // Numbers already saved on the server, as found in masterList, are left
                        // out, so only new contacts are offered.
                        if (!isUserExist(contact)) {
                            vos.add(vo);
                        }
                    }
                }
            }
        }
        cur.close();
        return vos;
    }

    /**
     * Scans all of masterList and reports whether any saved contact's trimmed number equals the
     * given number, ignoring case. With an empty masterList, every number counts as new.
     */
    private boolean isUserExist(String number) {
        boolean flg = false;
        for (int i = 0; i < masterList.size(); i++) {
            if (masterList.get(i).getMobileNumber().trim().equalsIgnoreCase(number))
                flg = true;
        }
        return flg;
    }

    /**
     * Reads the address book on a worker thread. Any exception while reading leads to a generic
     * toast instead of the contact picker.
     */
    class AttemptGetContacts extends AsyncTask<String, String, String> {

        ArrayList<FriendFamily> contactVOList;
        boolean failure = false;

        public AttemptGetContacts() {
            contactVOList = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                contactVOList.addAll(getAllContacts());
            } catch (Exception e) {
                e.printStackTrace();
                failure = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            hideProgress();
            // Results are dropped once the fragment is detached, because both the toast and the
            // next screen need the activity.
            if (getActivity() == null) return;
            if (failure)
                ((MainActivity) getActivity()).showToast("Please try later.");
            else
                gotoContacts(contactVOList);
        }
    }

    /**
     * The list goes into the intent as a Serializable extra, so every FriendFamily in it must
     * serialize as well.
     */
    private void gotoContacts(ArrayList<FriendFamily> list) {
        Intent intent = new Intent(getActivity(), AddUserFromContactActivity.class);
        intent.putExtra("contactList", list);
        startActivity(intent);
        // Called right after startActivity so that the slide animations apply to that transition.
        getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }


    /**
     * Fetches this user's saved contacts from the server. On success it replaces masterList,
     * clears the selection count and reapplies the current filter; otherwise it shows the server
     * message or a generic toast.
     */
    class AttemptGetContact extends AsyncTask<String, String, String> {
        // Check for success tag
        boolean issuccess = false;
        boolean failure = false;
        String errorMsg = "";
        List<FriendFamily> list;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        protected String doInBackground(String... args) {
            try {
                JSONObject js = new JSONObject();
                // The request body holds only the user id from getLoginInfo(0).
                js.put("userId", ((MainActivity) getActivity()).getLoginInfo(0));

                String finalUrl = AppConfig.BASE_URL + "/ehkko/api/user/getContact";
                Log.e("finalURL", "" + Calendar.getInstance().getTime() + "  -->" + finalUrl);
                Log.e("request", "" + js);
                JSONObject json = new JSONParser().makeHttpRequest(finalUrl, "POST", js);
                Log.e("response", "" + json);
                // Success needs a status key and a statusCode of 200. The contactData array is
                // then parsed by Gson into FriendFamily objects.
                if (json.has("status") && json.getInt("statusCode") == 200) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<FriendFamily>>() {
                    }.getType();
                    list = gson.fromJson(json.getJSONArray("contactData").toString().trim(), listType);

                    issuccess = true;
                } else {
                    // Without a message key, errorMsg stays empty and onPostExecute shows the
                    // generic toast. An exception leaves issuccess false and leads to that same
                    // toast.
                    if (json.has("message")) {
                        errorMsg = json.getString("message");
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

        protected void onPostExecute(String file_url) {
            hideProgress();
            if (getActivity() == null) return;
            if (issuccess) {
                // masterList is replaced only on success, so a failed reload keeps showing the
                // previous contacts.
                if (masterList.size() > 0)
                    masterList.clear();
                masterList.addAll(list);
                checkCnt = 0; // the reloaded contacts come unselected
                // Reapplies the spinner's current filter to the fresh data.
                loadSortedResult();
            } else {
                if (errorMsg != null && errorMsg.trim().length() > 0)
                    ((MainActivity) getActivity()).showToast(errorMsg);
                else
                    ((MainActivity) getActivity()).showToast("Please try later.");
            }
        }
    }


    /**
     * Deletes one contact by id on the server, then removes every local item with that id from
     * both lists.
     */
    private class AttemptRemoveContact extends AsyncTask<String, String, String> {
        // Check for success tag
        boolean issuccess = false;
        boolean failure = false;
        String errorMsg = "";
        List<FriendFamily> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        protected String doInBackground(String... args) {
            try {
                JSONObject js = new JSONObject();
                js.put("userId", ((MainActivity) getActivity()).getLoginInfo(0));
                // args[0] is the contact id passed in by deleteItem.
                js.put("contactId", args[0]);
                js.put("deleteData", "contacts");

                String finalUrl = AppConfig.BASE_URL + "/ehkko/api/user/deleteData";
                Log.e("finalURL", "" + Calendar.getInstance().getTime() + "  -->" + finalUrl);
                Log.e("request", "" + js);
                JSONObject json = new JSONParser().makeHttpRequest(finalUrl, "POST", js);
                Log.e("response", "" + json);
                if (json.has("status") && json.getInt("statusCode") == 200) {
                    // Matches are only gathered here; they are removed from the lists in
                    // onPostExecute on the UI thread. The id comparison trims both sides and
                    // ignores case.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getContactId().trim().equalsIgnoreCase(args[0].trim())) {
                            removed.add(dataList.get(i));
                        }
                    }

                    issuccess = true;
                } else {
                    if (json.has("message")) {
                        errorMsg = json.getString("message");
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

        protected void onPostExecute(String file_url) {
            hideProgress();
            if (getActivity() == null) return;
            if (issuccess) {
                // Removing from masterList as well keeps the deleted contact out of the list when
                // the filter changes.
                masterList.removeAll(removed);
                dataList.removeAll(removed);
                mAdapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).showToast_success("Contact has been removed successfully.");
            } else {
                if (errorMsg != null && errorMsg.trim().length() > 0)
                    ((MainActivity) getActivity()).showToast(errorMsg);
                else
                    ((MainActivity) getActivity()).showToast("Please try later.");
            }
        }
    }

    /**
     * Deletes every selected contact with one bulk request, then removes those contacts locally
     * and clears the selection count.
     */
    private class AttemptRemoveContact_multi extends AsyncTask<String, String, String> {
        // Check for success tag
        boolean issuccess = false;
        boolean failure = false;
        String errorMsg = "";
        List<FriendFamily> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        protected String doInBackground(String... args) {
            try {
                JSONObject js = new JSONObject();
                js.put("userId", ((MainActivity) getActivity()).getLoginInfo(0));
                JSONArray jsonArray = new JSONArray();
                // The request carries the ids of the selected rows in dataList as a JSON array.
                for (int i = 0; i < dataList.size(); i++) {
                    FriendFamily vo = dataList.get(i);
                    if (vo.isSelected()) {
                        jsonArray.put(vo.getContactId());
                    }
                }
                js.put("contactId", jsonArray);
                js.put("deleteData", "contacts");

                String finalUrl = AppConfig.BASE_URL + "/ehkko/api/user/deleteBulkData";
                Log.e("finalURL", "" + Calendar.getInstance().getTime() + "  -->" + finalUrl);
                Log.e("request", "" + js);
                JSONObject json = new JSONParser().makeHttpRequest(finalUrl, "POST", js);
                Log.e("response", "" + json);
                if (json.has("status") && json.getInt("statusCode") == 200) {
                    // After the server confirms, the same selected rows are collected for removal
                    // in onPostExecute.
                    for (int i = (dataList.size() - 1); i >= 0; i--) {
                        FriendFamily vo = dataList.get(i);
                        if (vo.isSelected()) {
                            removed.add(vo);
                        }
                    }
                    issuccess = true;
                } else {
                    if (json.has("message")) {
                        errorMsg = json.getString("message");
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

        protected void onPostExecute(String file_url) {
            hideProgress();
            if (getActivity() == null) return;
            if (issuccess) {
                masterList.removeAll(removed);
                dataList.removeAll(removed);
                mAdapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).showToast_success(checkCnt + " Contact(s) has been removed successfully.");
                checkCnt = 0;
            } else {
                if (errorMsg != null && errorMsg.trim().length() > 0)
                    ((MainActivity) getActivity()).showToast(errorMsg);
                else
                    ((MainActivity) getActivity()).showToast("Please try later.");
            }
        }
    }


    public void onButtonPressed(Uri uri) {
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Shows a titleless dialog with a transparent background and three options: a Facebook login,
     * the device contacts, or cancel. Each option dismisses the dialog after it acts.
     */
    private void alertChooseContact() {
        View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_choosecontact, null);

        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(alertView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView okTextView = (TextView) alertView.findViewById(R.id.okTextView);
        TextView openTextView = (TextView) alertView.findViewById(R.id.openTextView);
        TextView cancelTextView = (TextView) alertView.findViewById(R.id.cancelTextView);

        // The ok option calls the host activity's facebookLogin.
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).facebookLogin();
                alertDialog.dismiss();
            }
        });

        openTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The open option reads the device contacts, asking for READ_CONTACTS first if it
                // has not been granted.
                openContactsClick();
                alertDialog.dismiss();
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
}
