/*
 * Robolectric tests of the notifications list and its detail screen and of the My Account tabs,
 * each checked both on screen and through the server's api. The sender helper creates a second
 * user whose contact carries the signed-in user's email, and ehkko then sends that contact a
 * message due at an offset from now, so notifications() on the server and the list on screen both
 * see it. The rows, row and openNotifications helpers read the shown RecyclerView and wait for it
 * to fill. The save helper presses the bottom bar's save and waits for its progress dialog to go,
 * and setting reads the stored app settings back. signedInUser must run before sender, because
 * email() reads the signed-in user from the login preferences.
 */
package com.app.ehkko;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.ehkko.support.AppConfig;
import com.github.angads25.toggle.LabeledSwitch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications, my account and settings. */
public class NotificationsAccountTest extends AppTestBase {
    /**
     * Milliseconds in a minute, used for offsets: a negative offset gives an ehkko that is already
     * due.
     */
    private static final long MINUTE = 60_000;

    private static String email() {
        // An empty string comes back when no one has signed in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.app.ehkkoLoginInfo", 0).getString("Email_id", "");
    }

    /** Another user, with a contact whose email is the signed-in user's; returns {userId, contactId}. */
    private static String[] sender() throws Exception {
        // The nanoTime suffix gives every call its own user name and email, so several senders in
        // one run don't clash on the server.
        String name = "sender" + System.nanoTime();
        String id = "" + api("createUser", "userName", name, "emailId", name + "@mail.com", "password", "pw",
                "deviceId", "", "firstName", "Bob").getInt("userId");
        api("createContact", "userId", id, "nickName", "", "firstName", "Me", "lastName", "", "emailId", email(),
                "mobileNumber", "", "homeNumber", "", "city", "", "state", "", "zipCode", "", "comments", "",
                "relationship", "Friend", "imagePath", "");
        // The new user has only this one contact, so entry 0 is the contact that was just created.
        return new String[]{id, api("getContact", "userId", id).getJSONArray("contactData").getJSONObject(0).getString("contactId")};
    }

    /** Uploads a file for the user as the app does; returns its fileId. */
    private static String upload(String userId, String name) throws Exception {
        // Ten zero bytes are enough: these tests care about the name and kind, not the content.
        return upload("uploadFile", "userfile", name, new byte[10], userId).getString("fileId");
    }

    /** An ehkko from the sender to its contact, due at now + offset. */
    private static void ehkko(String[] from, String title, String files, long offset) throws Exception {
        // Both strings are formatted in the default time zone, from one Date, so the date and the
        // time describe the same moment.
        Date when = new Date(System.currentTimeMillis() + offset);
        api("createEhkko", "userId", from[0], "userName", "bob", "imageName", "", "fullName", "Bob Sender",
                "title", title, "message", title + " text", "recipients", from[1], "attachmentNotice", files,
                "ehkkoDate", new SimpleDateFormat("yyyy-MM-dd").format(when),
                "ehkkotime", new SimpleDateFormat("HH:mm:ss").format(when));
    }

    /**
     * A condition like waitFor's, but allowed to throw, so lambdas that call api can be passed to
     * until.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    /** waitFor for a condition that asks the server. */
    private static void until(Check check) throws InterruptedException {
        // Any exception counts as "not yet", so a server call that fails for a moment keeps the
        // polling going instead of ending the test.
        waitFor(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static JSONArray notifications() throws Exception {
        return api("getUserNotification", "emailId", email()).getJSONArray("ehkkoNotificationData");
    }

    /**
     * Gives 0 while another fragment is shown or the view is not created yet, so waitFor(rows > 0)
     * can poll safely during a fragment change.
     */
    private static int rows(MainActivity main) {
        Fragment f = shown(main);
        return f instanceof NotificationsFragment && f.getView() != null
                ? ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() : 0;
    }

    private static View row(MainActivity main, int position) throws InterruptedException {
        RecyclerView list = shown(main).getView().findViewById(R.id.recyclerView);
        // A view holder exists only once the list has been laid out, so the wait covers a list
        // whose data arrived before its layout.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null); // the list is drawn
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private MainActivity openNotifications() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.menuNotificationsLayout).performClick();
        idle();
        waitFor(() -> rows(main) > 0);
        return main;
    }

    // The ehkkos sent to the user are listed, one is opened with its files by kind, the other
    // deleted from the list, the first then from its detail.
    @Test
    public void notificationsListOpenWithFilesByKindAndDelete() throws Exception {
        // The recipient signs in before sender() reads email(). The old.txt id stays in the
        // attachment list after that file is deleted, so the detail screen must leave out a file
        // that is gone.
        signedInUser();
        String[] bob = sender();
        String gone = upload(bob[0], "old.txt");
        String files = upload(bob[0], "photo.jpg") + ", " + upload(bob[0], "clip.mp4") + ", "
                + upload(bob[0], "will.pdf") + ", " + gone;
        api("deleteData", "deleteData", "files", "userId", bob[0], "fileId", gone); // a file the sender has since deleted
        // Due two minutes and one minute ago, so both are listed, with "With files" at position 0.
        ehkko(bob, "With files", files, -2 * MINUTE);
        ehkko(bob, "Plain", "", -MINUTE);
        MainActivity main = openNotifications();

        assertEquals(2, rows(main));
        assertEquals("With files", text(row(main, 0), R.id.titleTextView));
        assertEquals("Bob Sender", text(row(main, 0), R.id.userNameTextView));
        row(main, 0).findViewById(R.id.mainCardView).performClick();
        waitFor(() -> shown(main) instanceof NotificationsDetailFragment);
        View detail = shown(main).getView();
        assertEquals("With files text", text(detail, R.id.msgTextView));
        // will.pdf counts under cnt1 and the deleted old.txt does not. Each other kind present
        // counts 1, and cnt2's kind has no file, so its counter is hidden.
        assertEquals("1", text(detail, R.id.cnt1TextView)); // will.pdf; old.txt is gone
        assertEquals("1", text(detail, R.id.cnt3TextView));
        assertEquals("1", text(detail, R.id.cnt4TextView));
        assertEquals(View.GONE, detail.findViewById(R.id.cnt2TextView).getVisibility());
        // Opening the detail marks it read on the server. optJSONObject and optString don't throw
        // while the list is empty, and until keeps polling until isRead becomes "1".
        until(() -> notifications().optJSONObject(0).optString("isRead").equals("1"));

        detail.findViewById(R.id.f4Layout).performClick(); // images only
        idle();
        RecyclerView files1 = detail.findViewById(R.id.recyclerView);
        assertEquals(1, files1.getAdapter().getItemCount());
        assertEquals("photo.jpg", text(files1.getChildAt(0), R.id.fileNameTextView));
        // The intent carries the file name and the sender's userId, so the image is loaded from
        // the sender's storage.
        tap(files1, files1.getChildAt(0));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("photo.jpg", open.getStringExtra("fileName"));
        assertEquals(bob[0], open.getStringExtra("userId"));

        main.onBackPressed();
        waitFor(() -> rows(main) > 0);
        // "With files" is now read and "Plain" is unread, so the badge shows 1; deleting "Plain"
        // (row 1) must drop it to 0 and leave a single notification on the server.
        assertEquals("1", ((TextView) main.findViewById(R.id.navNotiCnt)).getText().toString()); // "Plain", unread
        row(main, 1).findViewById(R.id.deleteLayout).performClick();
        waitFor(() -> snackbar(main).equals("Notification has been removed successfully."));
        assertEquals("0", ((TextView) main.findViewById(R.id.navNotiCnt)).getText().toString());
        assertEquals(1, notifications().length());
        assertEquals("With files", notifications().getJSONObject(0).getString("title"));

        // deleted from its detail, and the user goes back to the list before the answer
        row(main, 0).findViewById(R.id.mainCardView).performClick();
        waitFor(() -> shown(main) instanceof NotificationsDetailFragment);
        View again = shown(main).getView();
        // Delete is pressed and the bottom bar then leaves at once, before the server answers, yet
        // the deletion must still reach the server.
        again.findViewById(R.id.bottom_5ImageView).performClick();
        again.findViewById(R.id.bottom_1ImageView).performClick();
        idle();
        assertEquals(0, notifications().length());
        // the phone is turned on the list: it starts loading again, and MainActivity's start
        // replaces it with the dashboard before it loads
        main.recreate();
        // Recreating the activity must not crash, even though the list load begun on the way is
        // replaced by the dashboard before it arrives.
        idle();
    }

    /** The bottom bar's save, waiting until its progress dialog is gone. */
    private static void save(View v) throws InterruptedException {
        v.findViewById(R.id.bottom_4ImageView).performClick();
        // The dialog is taken right after the click. It may be null when validation stops the save
        // before any request, for example without a nickname.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> progress == null || !progress.isShowing());
    }

    private static JSONObject setting(String userId) throws Exception {
        return api("getAppSetting", "userId", userId).getJSONArray("appData").getJSONObject(0);
    }

    // The profile, its photo, the emergency contact and the settings are edited and saved.
    @Test
    public void myAccountEditsProfilePhotoEmergencyAndSettings() throws Exception {
        String me = signedInUser();
        // Read before the activity starts. Tab 3 must show this same value afterwards.
        String lastLogin = setting(me).getString("lastLogin");
        MainActivity main = startMain();
        main.findViewById(R.id.menuSettingsLayout).performClick();
        idle();
        View v = shown(main).getView();

        // With no nickname the save only shows the validation snackbar and sends nothing.
        save(v); // no nickname yet
        assertEquals("Please enter Nickname.", snackbar(main));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File image = new File(main.getCacheDir(), "face.png");
        Files.write(image.toPath(), Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0));
        // answer hands the gallery tap a result intent whose data is the file's URI, as a picked
        // image would be.
        answer(main, v.findViewById(R.id.t1_galleryImageView), new Intent().setData(Uri.fromFile(image)));
        type(v, R.id.t1_nNameEditText, "Annie");
        type(v, R.id.t1_lNameEditText, "Smith");
        type(v, R.id.t1_mPhoneEditText, "5551234");
        save(v);
        assertEquals("Annie", main.getLoginInfo(11));
        // Logging in again returns the server's copy of the profile, so the saved last name, phone
        // and image name can be compared with what the app keeps in getLoginInfo.
        JSONObject user = api("userLogin", "userName", main.getLoginInfo(2), "emailId", "", "password", "secret")
                .getJSONArray("UserData").getJSONObject(0);
        assertEquals("Smith", user.getString("lastName"));
        assertEquals("5551234", user.getString("phoneNumber"));
        assertTrue(user.getString("profileImage").endsWith(".png"));
        assertEquals(user.getString("profileImage"), main.getLoginInfo(8));

        v.findViewById(R.id.tab2Layout).performClick();
        type(v, R.id.t2_fNameEditText, "Eve");
        type(v, R.id.t2_lNameEditText, "Help");
        type(v, R.id.t2_emailEditText, "eve@mail.com");
        // The first save creates the emergency record and the second changes that same record, so
        // the server must hold exactly one, with the new comment.
        save(v);
        type(v, R.id.t2_commentEditText, "neighbour");
        save(v); // now an update of the same record
        assertEquals("Record has been updated successfully.", snackbar(main));
        JSONArray emergency = api("getEmergency", "userId", me).getJSONArray("emergencyData");
        assertEquals(1, emergency.length());
        assertEquals("eve@mail.com", emergency.getJSONObject(0).getString("emailId"));
        assertEquals("neighbour", emergency.getJSONObject(0).getString("comments"));

        v.findViewById(R.id.tab3Layout).performClick();
        assertEquals("Date Last accessed: " + lastLogin, text(v, R.id.t3_lastLogin));
        // The walkthrough switch starts on. Turning it off and saving must clear getIntro locally
        // and store isStartTut "0" on the server.
        LabeledSwitch walkthrough = v.findViewById(R.id.t3_LabeledSwitch);
        assertTrue(walkthrough.isOn());
        walkthrough.performClick();
        save(v);
        assertFalse(main.getIntro());
        assertEquals("0", setting(me).getString("isStartTut"));
    }

    // --- rules the jobs rest on ---

    // Leaving My Account by its bottom bar before its loads end, and they fail, leaves the app running.
    @Test
    public void leavingMyAccountWhileItLoadsKeepsTheAppRunning() throws Exception {
        signedInUser();
        MainActivity main = startMain();
        main.loadMyAccountSettings();
        // Running the transaction attaches the fragment, so its loads are queued on the looper.
        // BASE_URL is changed only afterwards, so those queued loads fail when they run after the
        // user has left.
        main.getSupportFragmentManager().executePendingTransactions(); // its loads wait on the looper
        AppConfig.BASE_URL = "http://127.0.0.1:1";
        main.findViewById(R.id.bottom_1ImageView).performClick();
        idle();
        assertTrue(shown(main) instanceof DashboardFragment);
    }

    // An ehkko whose date and time are still to come is not listed yet.
    @Test
    public void notificationsStillToComeAreHidden() throws Exception {
        signedInUser();
        String[] bob = sender();
        // Due in 90 minutes, due a minute ago, and due in 366 × 24 × 60 minutes (over a year).
        // Only "Due" may be listed, since both others are still to come.
        ehkko(bob, "Later today or tomorrow", "", 90 * MINUTE);
        ehkko(bob, "Due", "", -MINUTE);
        ehkko(bob, "Next year", "", 366L * 24 * 60 * MINUTE);
        MainActivity main = openNotifications();
        assertEquals(1, rows(main));
        assertEquals("Due", text(row(main, 0), R.id.titleTextView));
    }

    // Opening a notification marks that one read on the server, and the list then shows it read.
    @Test
    public void openingMarksThatNotificationRead() throws Exception {
        signedInUser();
        String[] bob = sender();
        ehkko(bob, "First", "", -2 * MINUTE);
        ehkko(bob, "Second", "", -MINUTE);
        MainActivity main = openNotifications();
        // Row 1 is "Second", and its new-marker shows while it is unread.
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.newNotiImageView).getVisibility());
        row(main, 1).findViewById(R.id.mainCardView).performClick();
        idle();
        assertEquals("Second", text(shown(main).getView(), R.id.titleTextView));
        // Index 1 on the server is "Second" too. Only the opened notification turns read, and
        // "First" stays "0".
        until(() -> notifications().getJSONObject(1).getString("isRead").equals("1"));
        assertEquals("0", notifications().getJSONObject(0).getString("isRead"));
        main.onBackPressed();
        waitFor(() -> rows(main) > 0);
        // The read marker becomes INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, row(main, 1).findViewById(R.id.newNotiImageView).getVisibility());
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.newNotiImageView).getVisibility());
    }

    // A changed password (even in case only) asks to confirm; a confirmation that differs is refused.
    @Test
    public void changedPasswordMustBeConfirmedExactly() throws Exception {
        signedInUser();
        MainActivity main = startMain();
        main.findViewById(R.id.menuSettingsLayout).performClick();
        idle();
        View v = shown(main).getView();
        type(v, R.id.t1_nNameEditText, "Annie");
        type(v, R.id.t1_lNameEditText, "Smith");
        // "SECRET" differs from the current password only in case, and that still counts as a
        // change that needs the confirm dialog.
        type(v, R.id.t1_passwordEditText, "SECRET");
        v.findViewById(R.id.bottom_4ImageView).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != null && confirm.isShowing());
        ((EditText) confirm.findViewById(R.id.fileEditText)).setText("secret");
        // A confirmation that differs is refused: the dialog stays open and the old password still
        // logs in.
        confirm.findViewById(R.id.okTextView).performClick();
        waitFor(() -> snackbar(main).equals("Password and Confirm password should be same."));
        assertTrue(confirm.isShowing());
        assertTrue(api("userLogin", "userName", main.getLoginInfo(2), "emailId", "", "password", "secret").getBoolean("status"));

        ((EditText) confirm.findViewById(R.id.fileEditText)).setText("SECRET");
        confirm.findViewById(R.id.okTextView).performClick();
        // getLoginInfo(7) takes the new password only after the confirmation matches exactly. The
        // dialog then closes and the server accepts the new password.
        waitFor(() -> main.getLoginInfo(7).equals("SECRET"));
        assertFalse(confirm.isShowing());
        assertTrue(api("userLogin", "userName", main.getLoginInfo(2), "emailId", "", "password", "SECRET").getBoolean("status"));
    }

    // The emergency interval's four choices are saved as "0", "3", "6", "12" and shown again.
    @Test
    public void emergencyIntervalChoicesSaveAsMonths() throws Exception {
        String me = signedInUser();
        MainActivity main = startMain();
        int[] buttons = {R.id.t3_1RadioButton, R.id.t3_2RadioButton, R.id.t3_3RadioButton, R.id.t3_4RadioButton};
        // Pass i taps buttons[(i + 1) % 4] and expects months[i]. Traced: t3_2 saves "3", t3_3
        // "6", t3_4 "12" and t3_1 "0". From the second pass on, the choice saved in the pass
        // before must show checked.
        String[] months = {"3", "6", "12", "0"};
        for (int i = 0; i < 4; i++) {
            main.findViewById(R.id.menuSettingsLayout).performClick();
            idle();
            View v = shown(main).getView();
            // "Date Last accessed: " is 20 characters, so a longer text means the loaded date has
            // been appended and the saved settings have arrived.
            waitFor(() -> text(v, R.id.t3_lastLogin).length() > 20);
            if (i > 0) assertTrue(((RadioButton) v.findViewById(buttons[i])).isChecked()); // the saved choice shows
            v.findViewById(R.id.tab3Layout).performClick();
            ((RadioButton) v.findViewById(buttons[(i + 1) % 4])).performClick();
            save(v);
            // The value is checked on the server, not only on screen.
            assertEquals(months[i], setting(me).getString("emergencyContact"));
        }
    }
}
