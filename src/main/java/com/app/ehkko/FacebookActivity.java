/*
 * Shows a Facebook login button under the app toolbar with a coloured status bar, and logs the
 * login outcome. The login result comes back through onActivityResult, which hands it to the
 * CallbackManager created in onCreate. That manager then calls the success, cancel or error method
 * registered on the button. Nothing is stored or passed on: success only logs the user id of the
 * returned access token.
 */
package com.app.ehkko;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

public class FacebookActivity extends AppCompatActivity {

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        statusBarColor();

        // The manager must exist before registerCallback and before any activity result arrives,
        // since onActivityResult forwards to it.
        callbackManager = CallbackManager.Factory.create();

        LoginButton loginButton = (LoginButton) findViewById(R.id.fbButton);
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("onSuccess","Success Login" + "\nUser = "+loginResult.getAccessToken().getUserId());
            }
            @Override
            public void onCancel() {
                Log.e("onCancel","**********");
            }
            @Override
            public void onError(FacebookException exception) {
                Log.e("onError","**********");
                exception.printStackTrace();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the login flow's result never reaches the callbacks registered
        // in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The window flags are changed on every version, but the colour itself is set only on API 21
     * and later, where setStatusBarColor exists.
     */
    private void statusBarColor() {
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(FacebookActivity.this, R.color.colorPrimaryDark));
        }
    }
}
