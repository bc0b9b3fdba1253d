/*
 * Registration screen that checks a user name, email and password, then sends them to the server's
 * createUser endpoint on a background thread. On success it stores the new account in the private
 * SharedPreferences file named after the package plus "LoginInfo", then opens MainActivity.
 * setLoginInfo writes the same keys, logoutAction blanks them, and getLoginInfo reads them by a
 * numeric column index. If a user name is already stored when this screen opens, the stored login
 * is cleared and LoginActivity opens instead, so a registered user who comes back here is logged
 * out.
 */
package com.app.ehkko;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ehkko.model.AppUser;
import com.app.ehkko.support.AppConfig;
import com.app.ehkko.support.FieldValidation;
import com.app.ehkko.support.JSONParser;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    private KProgressHUD kProgressHUD;
    private EditText userNameEditText, passNameEditText, emailEditText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        statusBarColor();
        userNameEditText = (EditText) findViewById(R.id.userNameEditText);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        passNameEditText = (EditText) findViewById(R.id.passNameEditText);
        // Column 2 is "UserName". Any non-blank stored name triggers logoutAction, which finishes
        // this activity.
        if (getLoginInfo(2) != null && getLoginInfo(2).trim().length() > 0) {
            logoutAction();
        }
    }

    public void nextScreen() {
        // finish() removes the registration screen, so Back from MainActivity does not return
        // here.
        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Takes a View so it can act as a click handler. It opens LoginActivity with the same
     * left-to-right slide that Back uses.
     */
    public void loginScreen(View view) {
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
    private void logoutAction() {
        // Every key is overwritten with "" rather than removed, and getLoginInfo treats both cases
        // the same because its default is also "". commit() writes synchronously, so the blank
        // values are saved before LoginActivity starts.
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).edit();
        editor.putString("User_id", "");
        editor.putString("Device_id", "");
        editor.putString("UserName", "");
        editor.putString("FirstName", "");
        editor.putString("LastName", "");
        editor.putString("Email_id", "");
        editor.putString("Phone_number", "");
        editor.putString("Password", "");
        editor.putString("Profile_image", "");
        editor.putString("Created_date", "");
        editor.putString("Updated_date", "");
        editor.putString("nickName", "");
        editor.putString("address", "");
        editor.putString("homeNumber", "");
        editor.putString("comments", "");
        editor.commit();
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
    public void onSignUpClick(View view) {
        String userNameString = userNameEditText.getText().toString();
        String emailString = emailEditText.getText().toString();
        String passwordString = passNameEditText.getText().toString();
        // The checks run in order and only the first failure is shown. For example, a user name of
        // "   " trims to length 0 and is reported before the email is examined.
        if (userNameString == null || userNameString.trim().length() < 1) {
            showToast("Please enter User Name.");
        } else if (emailString == null || emailString.trim().length() < 1) {
            showToast("Please enter Email Address.");
        } else if (emailString == null || !FieldValidation.isValidEmail(emailString.trim())) {
            showToast("Please enter valid Email Address.");
        } else if (passwordString == null || passwordString.trim().length() < 1) {
            showToast("Please enter Password.");
        } else {
            // The argument order matters: doInBackground reads args[0] as the user name, args[1]
            // as the email and args[2] as the password.
            new AttemptRegister().execute(userNameString,emailString,passwordString);
        }
    }
    
    public void showProgress(String msg) {
        try {
            kProgressHUD = KProgressHUD.
                    create(this).
                    setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(msg).setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary)).show();
        } catch (Exception e) {
        }
    }

    public void hideProgress() {
        try {
            if (kProgressHUD != null)
                kProgressHUD.dismiss();
        } catch (Exception e) {
        }
    }
    /**
     * Runs the createUser request off the UI thread. doInBackground only fills the fields below,
     * and onPostExecute reads them on the UI thread to store the login and navigate, or to show a
     * message.
     */
    class AttemptRegister extends AsyncTask<String, String, String> {
        /**
         * issuccess becomes true only for a 200 statusCode, errorMsg holds the server's message
         * otherwise, and appUser gets its id, name, email and password only on success.
         */
        boolean issuccess = false;
        boolean failure = false;
        String errorMsg = "";
        String authorization = "",userName="";
        AppUser appUser = new AppUser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...");
        }
        @Override
        protected String doInBackground(String... args) {
            try {
                userName=args[0];
                // The "" prefix turns a null ANDROID_ID into the text "null", so the JSON never
                // holds a null value here.
                String deviceId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userName", args[0]);
                jsonObject.put("emailId", args[1]);
                jsonObject.put("password", args[2]);
                jsonObject.put("deviceId", deviceId);
                jsonObject.put("firstName", "");
                String finalURL = AppConfig.BASE_URL + "/ehkko/api/user/createUser";
                Log.e("finalURL", "" + Calendar.getInstance().getTime() + "  -->" + finalURL);
                JSONParser jsonParser = new JSONParser();
                JSONObject jsonResObj = jsonParser.makeHttpRequest(finalURL, "POST", jsonObject);
                Log.e("response", "" + jsonResObj);
                // Success needs a "status" key and a statusCode of 200. If statusCode or userId is
                // missing, getInt throws, the exception is caught below, and the user sees the
                // generic retry message.
                if (jsonResObj.has("status") && jsonResObj.getInt("statusCode") == 200) {
                    Log.e("status", jsonResObj.has("userId")+"   "+jsonResObj.getInt("userId"));
                    // userId is read as an int and stored as its decimal string, so 42 becomes
                    // "42".
                    appUser.setUserId(""+jsonResObj.getInt("userId"));
                    appUser.setUserName(args[0]);
                    appUser.setEmailId(args[1]);
                    appUser.setPassword(args[2]);
                    issuccess=true;
                } else {
                    if (jsonResObj.has("message")) {
                        errorMsg = jsonResObj.getString("message");
                        issuccess = false;
                    }
                }
            } catch (JSONException e) {
                // Any exception, including one from a null response, leaves issuccess false and
                // errorMsg empty, so onPostExecute shows "Please try later."
                failure = true;
            } catch (Exception e) {
                failure = true;
            }
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            // The progress HUD is hidden before either outcome, and a server message is shown in
            // place of the generic text.
            hideProgress();
            if (issuccess) {
                setLoginInfo(appUser);
                nextScreen();
            } else if (errorMsg != null && errorMsg.trim().length() > 0) {
                showToast(errorMsg);
            } else {
                showToast("Please try later.");
            }
        }
    }
    private void setLoginInfo(AppUser appUser) {
        // Each value is built as "" + getter, so a getter that returns null is stored as the text
        // "null". AttemptRegister sets only the id, name, email and password.
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).edit();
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
        editor.commit();
    }

    private String getLoginInfo(int column) {
        // Maps a column index to a key, from 0 for "User_id" to 14 for "comments", in the same
        // order setLoginInfo writes them. Any other index, or a missing key, returns "".
        switch (column) {
            case 0:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("User_id", "");
            case 1:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("Device_id", "");
            case 2:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("UserName", "");
            case 3:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("FirstName", "");
            case 4:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("LastName", "");
            case 5:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("Email_id", "");
            case 6:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("Phone_number", "");
            case 7:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("Password", "");
            case 8:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("Profile_image", "");
            case 9:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("Created_date", "");
            case 10:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("Updated_date", "");
            case 11:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("nickName", "");
            case 12:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("address", "");
            case 13:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("homeNumber", "");
            case 14:
                return getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE).getString("comments", "");
        }
        return "";
    }
    private void showToast(String msg) {
        // Despite its name, this shows a red Snackbar with white text in the coordinatorLayout
        // view. Its layout params are replaced with full-width LinearLayout params whose gravity
        // is TOP.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), msg, Snackbar.LENGTH_LONG);
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(Color.RED);
        TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.gravity = Gravity.TOP;
        snackView.setLayoutParams(params);
        snackbar.show();
    }
    private void statusBarColor() {
        // The flags let the window draw its own status bar background. setStatusBarColor exists
        // only from Lollipop, which is why the color is set behind a version check.
        Window window = getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back uses the left-to-right slide, the same direction as loginScreen and logoutAction.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
