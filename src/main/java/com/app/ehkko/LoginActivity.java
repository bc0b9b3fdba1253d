/*
 * Signs a user in against the server and remembers the account on the device. Credentials come
 * from the two text fields through onSignInClick, or from values a previous login saved, read in
 * onCreate. Both paths run AttemptLogin, which posts them as JSON from a worker thread. On a true
 * status the first UserData entry becomes an AppUser, which setLoginInfo writes to a private
 * preferences file before MainActivity opens; otherwise a red Snackbar appears.
 */
package com.app.ehkko;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ehkko.model.AppUser;
import com.app.ehkko.support.AppConfig;
import com.app.ehkko.support.FieldValidation;
import com.app.ehkko.support.JSONParser;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private EditText userNameEditText, passNameEditText;
    /**
     * Set by showProgress and dismissed by hideProgress; it stays null until a showProgress call
     * succeeds, which is why hideProgress checks it.
     */
    private KProgressHUD kProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        statusBarColor();
        userNameEditText = (EditText) findViewById(R.id.userNameEditText);
        passNameEditText = (EditText) findViewById(R.id.passNameEditText);
        // Auto-login with the stored user name (2) and password (7)
        if (getLoginInfo(2) != null && getLoginInfo(2).trim().length() > 0) {
            // The stored password is trimmed before it is sent again but the user name is not. Any
            // stored name with non-blank text starts a login without the form being touched.
            new AttemptLogin().execute(getLoginInfo(2), getLoginInfo(7).trim());
        }
    }

    /**
     * Finishing this activity keeps it off the back stack, so Back from MainActivity does not
     * return to the login form.
     */
    public void nextScreen() {
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Takes the clicked View, matching a click handler signature; like nextScreen it finishes this
     * activity.
     */
    public void registerScreen(View v) {
        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    //Login Click button
    public void onSignInClick(View view) {
        String userName = userNameEditText.getText().toString();
        String passName = passNameEditText.getText().toString();
        // The trim test rejects input made only of spaces, for example three spaces trim to length
        // 0. The values handed to AttemptLogin are still the untrimmed text.
        if (!(userName != null && userName.trim().length() >= 1)) {
            showToast("Please enter User Name OR Email.");
        } else if (!(passName != null && passName.trim().length() >= 1)) {
            showToast("Please enter Password.");
        } else {
            new AttemptLogin().execute(userName, passName);
        }
    }

    public void showProgress(String message) {
        try {
            // Cancellable is false so the spinner cannot be dismissed while a request runs. An
            // exception while building or showing it is ignored, and the login goes on without a
            // HUD.
            kProgressHUD = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(message)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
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
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so the
     * fields filled in the background are read only in onPostExecute. Each attempt needs a new
     * instance because an AsyncTask executes once.
     */
    class AttemptLogin extends AsyncTask<String, String, String> {
        /**
         * The only flag onPostExecute checks; it becomes true only after a true status and a
         * parsed user object.
         */
        boolean issuccess = false;
        boolean failure = false;
        String errorMsg = "";
        String authorization = "";
        AppUser appUser;
        String userName = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                userName = args[0];
                String android_id = "" + Settings.Secure.getString(LoginActivity.this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                JSONObject jsonObject = new JSONObject();
                // The trimmed input decides which field is filled. Text that passes the email
                // check is sent as emailId with an empty userName, and any other text goes the
                // other way round.
                if (FieldValidation.isValidEmail(args[0].trim())) {
                    jsonObject.put("userName", "");
                    jsonObject.put("emailId", args[0]);
                } else {
                    jsonObject.put("userName", args[0]);
                    jsonObject.put("emailId", "");
                }
                jsonObject.put("password", args[1]);
                String finalURL = AppConfig.BASE_URL + "/ehkko/api/user/userLogin";
                Log.e("finalURL", Calendar.getInstance().getTime() + "  -->" + finalURL);
                // Log the request without the password
                JSONObject loggedRequest = new JSONObject(jsonObject.toString());
                loggedRequest.put("password", "***");
                Log.e("request", "" + loggedRequest);
                JSONParser jParser = new JSONParser();
                JSONObject json = jParser.makeHttpRequest(finalURL, "POST", jsonObject);
                // Log the response without the user's password
                JSONObject loggedResponse = new JSONObject(json.toString());
                // Only the first UserData element is masked. An empty array makes getJSONObject(0)
                // throw a JSONException, and the catch turns that into a failed attempt before
                // status is read.
                if (loggedResponse.has("UserData")) {
                    loggedResponse.getJSONArray("UserData").getJSONObject(0).put("password", "***");
                }
                Log.e("response", "" + loggedResponse);
                // A missing or false status sets neither flag, so it ends like an exception:
                // onPostExecute shows the retry message.
                if (json.has("status") && json.getBoolean("status"))
                {
                    Gson gson = new Gson();
                    JSONArray jsonArray = json.getJSONArray("UserData");
                    appUser = gson.fromJson("" +jsonArray.getJSONObject(0), AppUser.class);
                    issuccess = true;
                }
            } catch (JSONException e) {
                failure = true;
            } catch (Exception e) {
                failure = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // The HUD is dismissed first so it is gone before the activity navigates away or shows
            // the Snackbar.
            hideProgress();
            if (issuccess) {
                // Saved before nextScreen finishes this activity, so the next launch finds the
                // user name and logs in automatically.
                setLoginInfo(appUser);
                nextScreen();
            } else {
                showToast("Please try later.");
            }
        }
    }

    //Store Object in SharedPreference
    private void setLoginInfo(AppUser appUser) {
        // getLoginInfo must open this same file name, the package name plus LoginInfo, to read
        // these values back.
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "LoginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Concatenating with an empty string turns a null field into the text null, so a missing
        // value is stored as that word instead of being left absent.
        editor.putString("User_id", "" + appUser.getUserId());
        editor.putString("Device_id", "" + appUser.getDeviceId());
        editor.putString("UserName", "" + appUser.getUserName());
        editor.putString("FirstName", "" + appUser.getFirstName());
        editor.putString("LastName", "" + appUser.getLastName());
        editor.putString("Email_id", "" + appUser.getEmailId());
        editor.putString("Phone_number", "" + appUser.getPhoneNumber());
        editor.putString("Password", "" + appUser.getPassword());
        editor.putString("Profile_image", "" + appUser.getProfileImage());
        editor.putString("Created_date", "" + appUser.getCreatedDate());
        editor.putString("Updated_date", "" + appUser.getUpdatedDate());
        editor.putString("nickName", "" + appUser.getNickName());
        editor.putString("address", "" + appUser.getAddress());
        editor.putString("homeNumber", "" + appUser.getHomeNumber());
        editor.putString("comments", "" + appUser.getComments());
        // commit writes synchronously on the calling thread, here the UI thread, so the values are
        // stored before nextScreen runs.
        editor.commit();
    }

    //Get store user info
    private String getLoginInfo(int _info) {
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "LoginInfo", Context.MODE_PRIVATE);
        // Each index maps to one key written by setLoginInfo, for example 2 reads UserName and 7
        // reads Password. A key never written returns the empty string, as does any index outside
        // 0 to 14.
        switch (_info) {
            case 0:
                return prefs.getString("User_id", "");
            case 1:
                return prefs.getString("Device_id", "");
            case 2:
                return prefs.getString("UserName", "");
            case 3:
                return prefs.getString("FirstName", "");
            case 4:
                return prefs.getString("LastName", "");
            case 5:
                return prefs.getString("Email_id", "");
            case 6:
                return prefs.getString("Phone_number", "");
            case 7:
                return prefs.getString("Password", "");
            case 8:
                return prefs.getString("Profile_image", "");
            case 9:
                return prefs.getString("Created_date", "");
            case 10:
                return prefs.getString("Updated_date", "");
            case 11:
                return prefs.getString("nickName", "");
            case 12:
                return prefs.getString("address", "");
            case 13:
                return prefs.getString("homeNumber", "");
            case 14:
                return prefs.getString("comments", "");
        }
        return "";
    }

    //showToast
    private void showToast(String msg) {
        // Requires a view with id coordinatorLayout in the current layout. Every error message on
        // this screen goes through this Snackbar.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.RED);//change Snackbar's background color;
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);// change Snackbar text color;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.gravity = Gravity.TOP;
        sbView.setLayoutParams(lp);
        snackbar.show();
    }

    private void statusBarColor() {
        Window window = getWindow();
        // setStatusBarColor only takes effect with the translucent flag cleared and the bar
        // background flag set. The color call exists only from Lollipop, hence the version check.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Mirrors the forward slides used by nextScreen and registerScreen, so leaving plays the
        // reverse animation.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
