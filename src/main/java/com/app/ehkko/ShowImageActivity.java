/*
 * Shows one remote image full screen in a zoomable PhotoView. The image URL is built from a base
 * address, a user id and a file name taken from the launching intent; the user id comes from an
 * intent extra or, failing that, from the stored login preferences. A progress dialog is shown
 * just before the Glide load starts and is hidden by the load listener on success or failure, so
 * showProgress and hideProgress share the kProgressHUD field. close takes a View, which fits the
 * signature of a layout onClick handler.
 */
package com.app.ehkko;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.app.ehkko.support.AppConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.kaopiz.kprogresshud.KProgressHUD;

public class ShowImageActivity extends Activity {

    /**
     * Assigned by showProgress and read by hideProgress; it stays null until showProgress first
     * succeeds.
     */
    private KProgressHUD kProgressHUD;

    private String userId;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_image);

        //Get login user info
        if(getIntent().hasExtra("userId")) {
            userId = getIntent().getStringExtra("userId");
            // Removing the extra after reading it means later checks of this intent no longer see
            // it.
            getIntent().removeExtra("userId");
        } else {
            // Index 0 is the stored User_id, which is an empty string if nothing was saved.
            userId = getLoginInfo(0).trim();
        }

        //generate file path
        filePath = AppConfig.BASE_URL + "/ehkko/assets/upload/files/"+ userId.trim() +"/"+
                getIntent().getStringExtra("fileName");

        //find widgets
        final PhotoView imv_photo = (PhotoView) findViewById(R.id.photoView);

        //show big image
        if (filePath.trim().length() > 0) {
            showProgress("Loading");
            Glide.with(this)
                    .load(filePath)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            hideProgress();
                            // Returning false lets Glide carry on with its default handling of the
                            // failure on the target view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            hideProgress();
                            // Returning false lets Glide set the loaded drawable on the PhotoView
                            // itself.
                            return false;
                        }
                    })
                    .into(imv_photo);
            imv_photo.setOnScaleChangeListener(new OnScaleChangedListener() {
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {

                }
            });
        }
    }

    //close this activity
    public void close(View v) {
        finish();
    }

    //Get login info
    public String getLoginInfo(int index){
        // The preferences file is named from the package name plus "LoginInfo". Each index from 0
        // to 14 reads one key, and a missing key or any other index yields an empty string.
        SharedPreferences preferences = getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE);
        switch (index){
            case 0: return preferences.getString("User_id", "");
            case 1: return preferences.getString("Device_id", "");
            case 2: return preferences.getString("UserName", "");
            case 3: return preferences.getString("FirstName", "");
            case 4: return preferences.getString("LastName", "");
            case 5: return preferences.getString("Email_id", "");
            case 6: return preferences.getString("Phone_number", "");
            case 7: return preferences.getString("Password", "");
            case 8: return preferences.getString("Profile_image", "");
            case 9: return preferences.getString("Created_date", "");
            case 10: return preferences.getString("Updated_date", "");
            case 11: return preferences.getString("nickName", "");
            case 12: return preferences.getString("address", "");
            case 13: return preferences.getString("homeNumber", "");
            case 14: return preferences.getString("comments", "");
            default: return "";
        }
    }

    //show progress dialog
    public void showProgress(String message) {
        try {
            // Each call creates a new dialog and overwrites the field, so hideProgress can reach
            // only the latest one. Because it is not cancellable, it stays up until hideProgress
            // runs.
            kProgressHUD = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(message)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .show();
        } catch (Exception ex){
        }
    }

    //close dialog
    public void hideProgress() {
        try {
            // The null check covers a call before any dialog was created, or after creating one
            // threw.
            if (kProgressHUD != null)
                kProgressHUD.dismiss();
        } catch (Exception ex) {
        }
    }
}
