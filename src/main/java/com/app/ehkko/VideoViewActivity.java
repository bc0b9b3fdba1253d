/*
 * Plays one remote video in a fullscreen window. onCreate takes the owner's user id from the
 * launching intent's "userId" extra, or from the stored login data through getLoginInfo(0) when
 * that extra is absent. It joins that id and the intent's "fileName" extra under
 * AppConfig.BASE_URL to build the stream address, then passes it to the FullscreenVideoLayout.
 * Closing goes through onBackPressed, and onDestroy stops playback.
 */
package com.app.ehkko;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.app.ehkko.support.AppConfig;
import com.github.rtoshiro.view.video.FullscreenVideoLayout;

import java.io.IOException;

public class VideoViewActivity extends Activity {

    FullscreenVideoLayout videoview;
    private String userId;

    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView, because Android throws if
        // window features are requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view);

        if (getIntent().hasExtra("userId")) {
            userId = getIntent().getStringExtra("userId");
            // After removal, a later hasExtra("userId") check on this same intent returns false,
            // so it would use the stored login id instead.
            getIntent().removeExtra("userId");
        } else {
            // The stored id defaults to "" when no login was saved, which leaves an empty user
            // segment in the path below.
            userId = getLoginInfo(0).trim();
        }

        // For example, user id " 42 " and fileName "a.mp4" give BASE_URL +
        // "/ehkko/assets/upload/files/42/a.mp4". A missing fileName extra is concatenated as the
        // text "null".
        filePath = AppConfig.BASE_URL + "/ehkko/assets/upload/files/" + userId.trim() + "/" + getIntent().getStringExtra("fileName");
        videoview = (FullscreenVideoLayout) findViewById(R.id.videoview);
        videoview.setActivity(this);

        // The player starts in its embedded mode, while the window is already fullscreen because
        // of the flags set above.
        videoview.setFullscreen(false);

        Uri uri = Uri.parse(filePath);

        try {
            // setVideoURI declares IOException here. On failure a short toast is shown and the
            // activity finishes, so no empty player stays on screen.
            videoview.setVideoURI(uri);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            finish();
        }

    }


    /**
     * Has the View-argument signature of a click handler. It routes through onBackPressed so that
     * this path and the back key close the screen the same way.
     */
    public void close(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers onDestroy running before the view was looked up in onCreate.
        if (videoview != null) {
            videoview.stop();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Maps an index from 0 to 14 to one field in the "<package>LoginInfo" preferences. Any other
     * key, or a field that was never saved, returns "". Only key 0 is used in this class.
     */
    public String getLoginInfo(int key) {
        String data = "";
        SharedPreferences preferences = getSharedPreferences(getPackageName() + "LoginInfo", MODE_PRIVATE);
        switch (key) {
            case 0:
                data = preferences.getString("User_id", "");
                break;
            case 1:
                data = preferences.getString("Device_id", "");
                break;
            case 2:
                data = preferences.getString("UserName", "");
                break;
            case 3:
                data = preferences.getString("FirstName", "");
                break;
            case 4:
                data = preferences.getString("LastName", "");
                break;
            case 5:
                data = preferences.getString("Email_id", "");
                break;
            case 6:
                data = preferences.getString("Phone_number", "");
                break;
            case 7:
                data = preferences.getString("Password", "");
                break;
            case 8:
                data = preferences.getString("Profile_image", "");
                break;
            case 9:
                data = preferences.getString("Created_date", "");
                break;
            case 10:
                data = preferences.getString("Updated_date", "");
                break;
            case 11:
                data = preferences.getString("nickName", "");
                break;
            case 12:
                data = preferences.getString("address", "");
                break;
            case 13:
                data = preferences.getString("homeNumber", "");
                break;
            case 14:
                data = preferences.getString("comments", "");
                break;
        }
        return data;
    }

}
