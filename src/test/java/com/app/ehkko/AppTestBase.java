package com.app.ehkko;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.ehkko.support.AppConfig;
import com.app.ehkko.support.JSONParser;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ehkkoserver.EhkkoServer;
import fi.iki.elonen.NanoHTTPD;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server's stand-in on loopback and points the app at it; helpers to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static EhkkoServer server;
    private static int users;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new EhkkoServer("127.0.0.1", 0, Files.createTempDirectory("ehkko").toFile());
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        AppConfig.BASE_URL = "http://127.0.0.1:" + server.getListeningPort();
        // AsyncTasks run their background work on the main looper, one after another, so that a
        // screen's lists never change while the test lays them out
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(task));
    }

    /** A call to the stand-in server, as the app makes it. */
    static JSONObject api(String endpoint, Object... keyValues) throws Exception {
        JSONObject request = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) request.put((String) keyValues[i], keyValues[i + 1]);
        return new JSONParser().makeHttpRequest(AppConfig.BASE_URL + "/ehkko/api/user/" + endpoint, "POST", request);
    }

    /** Makes a user on the server and stores its sign-in as LoginActivity does; returns its userId. */
    String signedInUser() throws Exception {
        String name = "user" + (++users) + System.nanoTime();
        api("createUser", "userName", name, "emailId", name + "@mail.com", "password", "secret",
                "deviceId", "", "firstName", "Ann");
        JSONObject user = api("userLogin", "userName", name, "emailId", "", "password", "secret")
                .getJSONArray("UserData").getJSONObject(0);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName() + "LoginInfo", Context.MODE_PRIVATE).edit()
                .putString("User_id", user.getString("userId")).putString("UserName", name)
                .putString("FirstName", "Ann").putString("LastName", "").putString("Email_id", name + "@mail.com")
                .putString("Password", "secret").putString("Profile_image", "").commit();
        return user.getString("userId");
    }

    MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Runs the main looper, its delayed posts (300 ms drawer delays, animations) included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Lets AsyncTasks and uploads finish: runs the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }

    /** Leaves the shown screen for the dashboard at once, through MainActivity's own navigation; idle() then runs what was pending. */
    static void leave(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        main.loadDashboard();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString().trim();
    }

    static void type(View v, int id, String s) {
        ((EditText) v.findViewById(id)).setText(s);
    }

    /** A tap on a list's row, as a finger gives it. */
    static void tap(RecyclerView list, View row) {
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps a photo button and answers the picker or camera it starts with that result; waits for the upload. */
    static Intent answer(MainActivity main, View button, Intent result) throws InterruptedException {
        button.performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
        Dialog uploading = ShadowDialog.getLatestDialog();
        waitFor(() -> !uploading.isShowing());
        idle();
        return asked;
    }

    /** A multipart upload, as the app's uploads send it; returns the reply. */
    static JSONObject upload(String call, String part, String name, byte[] bytes, String... userId) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(part, name, RequestBody.create(MediaType.parse("application/octet-stream"), bytes));
        if (userId.length > 0) body.addFormDataPart("userId", userId[0]);
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(AppConfig.BASE_URL + "/ehkko/api/user/" + call).post(body.build()).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** The text of the Snackbar that the screen shows, or "" when none shows. */
    static String snackbar(Activity activity) {
        TextView text = findText(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    private static TextView findText(View view, int id) {
        if (view.getId() == id && view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
