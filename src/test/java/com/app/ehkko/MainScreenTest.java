/*
 * Robolectric tests that start the main activity against the app's server and check the main
 * screen: drawer navigation, the dashboard's name, photo and record menu, the intro screen, the
 * walkthrough overlay's "don't show again" box, the unread-notification count and the storage
 * meter. Server state is set up first through the inherited api and upload helpers, then startMain
 * opens the activity, and waitFor or idle let its background loads finish before anything is
 * asserted. The overlay, hasText and slide helpers look inside the window's view tree and settle
 * the drawer, so the tests can see what a device would draw.
 */
package com.app.ehkko;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import me.toptas.fancyshowcase.FancyShowCaseView;

import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its drawer, the dashboard, the intro screen. */
public class MainScreenTest extends AppTestBase {
    /**
     * Base64 text that the dashboard test decodes with java.util.Base64 and uploads as the bytes
     * of the profile photo.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** The walkthrough overlay that shows over the window, or null. */
    private static FancyShowCaseView overlay(Activity a) {
        // Only direct children of the decor view are checked, and the first FancyShowCaseView
        // found is returned; the walkthrough tests use a null result to prove the overlay was
        // closed.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FancyShowCaseView) return (FancyShowCaseView) decor.getChildAt(i);
        }
        return null;
    }

    /**
     * Depth-first search for a TextView (Buttons count too) whose whole text equals the given
     * string exactly; it returns at the first match and is false on an empty tree.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Runs the drawer's slide: the frames a device would draw (the host draws none). */
    private static void slide(DrawerLayout drawer) {
        // The first idle runs the work the click posted, computeScroll moves the slide on as a
        // draw pass would, and the second idle runs what the settled drawer posts, so isDrawerOpen
        // then reflects the final state.
        idle();
        drawer.computeScroll();
        idle();
    }

    @Test
    public void drawerOpensEverySectionAndBackReturnsToDashboard() throws Exception {
        String userId = signedInUser();
        // The emergency contact is stored before the activity starts, so the dashboard's load can
        // bring it back and the wait below has something to see.
        api("createEmergency", "userId", userId, "firstName", "Bob", "lastName", "", "emailId", "bob@mail.com", "comments", "");
        MainActivity main = startMain();
        assertTrue(shown(main) instanceof DashboardFragment);
        // Waiting here keeps that background load from finishing in the middle of the drawer
        // clicks.
        waitFor(() -> "Bob".equals(main.getEmergency().getFirstName()));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Parallel arrays: menus[i] must open sections[i]. The dashboard comes last, so the loop
        // leaves the dashboard showing.
        int[] menus = {R.id.menuFriendLayout, R.id.menuLifeStorageLayout, R.id.menuCreateEhkkoLayout,
                R.id.menuTimeLineLayout, R.id.menuRecordMsgLayout, R.id.menuNotificationsLayout,
                R.id.menuSettingsLayout, R.id.menuDashboardLayout};
        Class<?>[] sections = {FriendFamilyFragment.class, LifeStorageFragment.class, EhkkoFragment.class,
                TimelineFragment.class, RecordMessageFragment.class, NotificationsFragment.class,
                MyAccountSettingsFragment.class, DashboardFragment.class};
        for (int i = 0; i < menus.length; i++) {
            for (int c = 0; c < toolbar.getChildCount(); c++) {
                // The toolbar's navigation icon is an ImageButton child, and clicking it asks the
                // drawer to open.
                if (toolbar.getChildAt(c) instanceof ImageButton) toolbar.getChildAt(c).performClick();
            }
            slide(drawer);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            main.findViewById(menus[i]).performClick();
            slide(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertEquals(sections[i], shown(main).getClass());
        }

        // A section is opened once more, and back must return to the dashboard rather than to the
        // section shown before it.
        main.findViewById(R.id.menuTimeLineLayout).performClick();
        idle();
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof DashboardFragment);
    }

    @Test
    public void dashboardShowsUserAndRecordButtonOffersVideoOrAudio() throws Exception {
        signedInUser();
        // The name the server gives the stored image is placed in the login preferences under
        // Profile_image, and commit writes it at once, before startMain reads it.
        String photo = upload("addPhoto", "image", "me.png", Base64.getDecoder().decode(PNG)).getString("imgName");
        RuntimeEnvironment.getApplication().getSharedPreferences("com.app.ehkkoLoginInfo", 0).edit()
                .putString("Profile_image", photo).commit();
        MainActivity main = startMain();
        assertEquals(main.getLoginInfo(2), ((TextView) main.findViewById(R.id.userNameTextView)).getText().toString());
        ImageView picture = main.findViewById(R.id.profilePicCircleImageview);
        // The wait ends only when Glide's drawable has replaced the placeholder.
        waitFor(() -> picture.getDrawable() instanceof GlideDrawable);  // the photo, not the placeholder

        String[] choices = {"Video", "Audio"};
        Class<?>[] screens = {RecordMessageFragment.class, RecordAudioFragment.class};
        // For each pass, i selects both the popup entry to tap and the fragment it must open. Back
        // after each pass brings the dashboard and its record button back for the next pass.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.bottom_2ImageView).performClick();
            idle();
            // The latest popup window is the record menu, and its content view holds the Video and
            // Audio choices as TextView children in that order.
            ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals("Video", ((TextView) menu.getChildAt(0)).getText().toString());
            assertEquals("Audio", ((TextView) menu.getChildAt(1)).getText().toString());
            menu.getChildAt(i).performClick();
            idle();
            assertEquals(choices[i], screens[i], shown(main).getClass());
            main.onBackPressed();
            idle();
        }
    }

    @Test
    public void introScreenOpens() {
        // setup takes the activity through create, start and resume, and idle runs its posted
        // work, so a screen that finished itself would show up here.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        assertFalse(intro.isFinishing());
        assertTrue(hasText(intro.getWindow().getDecorView(), "Ehkko"));
    }

    // --- rules the jobs rest on ---

    // "don't show again" ticked hides the walkthrough next time; unticked, it shows again
    @Test
    public void walkthroughDontShowAgain() throws Exception {
        signedInUser();
        MainActivity first = startMain();
        CheckBox box = overlay(first).findViewById(R.id.checkBox);
        // The box is ticked on step 1 and must still be ticked on step 2, so the choice carries
        // over from step to step.
        box.performClick();
        overlay(first).findViewById(R.id.nxtButton).performClick();
        idle();
        assertTrue(hasText(overlay(first), "Step 2 of 5"));
        // The box is looked up again in step 2's overlay, because step 2 may show a different view
        // than step 1.
        box = overlay(first).findViewById(R.id.checkBox);
        assertTrue(box.isChecked());
        // It is unticked again before closing, so the choice made at close decides the next start
        // and the overlay must come back.
        box.performClick();
        overlay(first).findViewById(R.id.closeImageView).performClick();
        assertNull(overlay(first));

        MainActivity second = startMain();
        // On the second start the box is ticked at once, it must stay ticked through steps 2 to 5,
        // and next on step 5 closes the overlay.
        overlay(second).findViewById(R.id.checkBox).performClick();
        for (int step = 2; step <= 5; step++) {
            overlay(second).findViewById(R.id.nxtButton).performClick();
            idle();
            assertTrue(hasText(overlay(second), "Step " + step + " of 5"));
            assertTrue(((CheckBox) overlay(second).findViewById(R.id.checkBox)).isChecked());
        }
        overlay(second).findViewById(R.id.nxtButton).performClick();
        assertNull(overlay(second));

        // A third start shows no overlay, because the walkthrough ended with the box ticked.
        assertNull(overlay(startMain()));
    }

    // Only unread notifications whose time has come count
    @Test
    public void drawerCountsUnreadNotificationsDue() throws Exception {
        String sender = signedInUser();
        // The email is read after this second sign-in, so it belongs to the recipient, and the
        // sender's contact points at that address.
        signedInUser();
        String email = RuntimeEnvironment.getApplication().getSharedPreferences("com.app.ehkkoLoginInfo", 0)
                .getString("Email_id", "");
        api("createContact", "userId", sender, "nickName", "", "firstName", "Me", "lastName", "", "emailId", email,
                "mobileNumber", "", "homeNumber", "", "city", "", "state", "", "zipCode", "", "comments", "",
                "relationship", "Friend", "imagePath", "");
        String contactId = api("getContact", "userId", sender).getJSONArray("contactData").getJSONObject(0).getString("contactId");
        // Three ehkkos go to that contact. Two are past, one of which is then marked read, and one
        // lies far in the future. Only the past unread one may count, so the badge must show "1".
        String[][] ehkkos = {{"read", "2020-01-01"}, {"unread", "2020-01-02"}, {"future", "2099-01-01"}};
        for (String[] e : ehkkos) {
            api("createEhkko", "userId", sender, "userName", "", "imageName", "", "fullName", "", "title", e[0],
                    "message", "hi", "recipients", contactId, "attachmentNotice", "", "ehkkoDate", e[1], "ehkkotime", "10:00:00");
        }
        JSONArray notes = api("getUserNotification", "emailId", email).getJSONArray("ehkkoNotificationData");
        for (int i = 0; i < notes.length(); i++) {
            if (notes.getJSONObject(i).getString("title").equals("read")) {
                api("updatereadStatus", "notificationId", notes.getJSONObject(i).getString("notificationId"));
            }
        }

        MainActivity main = startMain();
        TextView count = main.findViewById(R.id.navNotiCnt);
        // The badge starts at "0", so the wait ends when the loaded count arrives, and that count
        // must be exactly "1".
        waitFor(() -> !count.getText().toString().equals("0"));
        assertEquals("1", count.getText().toString());
    }

    // The storage meter sums the files' sizes against 15 MB
    @Test
    public void storageMeterSumsFileSizes() throws Exception {
        String userId = signedInUser();
        // 15 MB is 15 × 1048576 = 15728640 bytes. 1572864 is 10 % of that and 786432 is 5 %, and
        // (1572864 + 786432) × 100 / 15728640 gives the weight of 15 checked below.
        upload("uploadFile", "userfile", "a.pdf", new byte[1572864], userId);  // 10 % of 15 MB
        upload("uploadFile", "userfile", "b.pdf", new byte[786432], userId);   // 5 %
        MainActivity main = startMain();
        View weight = main.findViewById(R.id.storageWeightView);
        waitFor(() -> ((LinearLayout.LayoutParams) weight.getLayoutParams()).weight > 0);
        assertEquals(15f, ((LinearLayout.LayoutParams) weight.getLayoutParams()).weight, 0.01f);
    }
}
