/*
 * Robolectric tests for the Friends & Family list, the contact detail screen, importing phone
 * contacts and the Facebook entry point. Contacts are seeded through the API, and the list is
 * opened from the drawer. Rows are then read from the RecyclerView's laid-out children, which is
 * why the class asks for a tall screen. PhoneContacts answers queries on the contacts authority
 * from a static table, so the import screen reads a known set of people. Each test checks both the
 * screens and the records the API returns afterwards.
 */
package com.app.ehkko;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends & Family, contact details, importing phone contacts, Facebook. */
@Config(qualifiers = "h1000dp") // a tall screen: the list shows all its rows
public class FriendsTest extends AppTestBase {

    private static void addContact(String userId, String firstName, String relationship) throws Exception {
        api("createContact", "userId", userId, "nickName", "", "firstName", firstName, "lastName", "",
                "emailId", firstName.toLowerCase() + "@mail.com", "mobileNumber", "", "homeNumber", "", "city", "",
                "state", "", "zipCode", "", "comments", "", "relationship", relationship, "imagePath", "");
    }

    private static JSONArray contacts(String userId) throws Exception {
        return api("getContact", "userId", userId).getJSONArray("contactData");
    }

    /** Drawer -> Friends & Family; waits for the list to load. */
    private static View openFriends(MainActivity main, int count) throws Exception {
        main.findViewById(R.id.menuFriendLayout).performClick();
        idle();
        View v = shown(main).getView();
        // Waits until exactly count rows are laid out; with count 0 this holds at once, so it does
        // not prove the load has finished.
        waitFor(() -> rows(v).size() == count);
        return v;
    }

    /**
     * Reads only the laid-out children, not the adapter's items, in screen order; rows that do not
     * fit are missed.
     */
    private static List<View> rows(View screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> names(View screen, int id) {
        List<String> names = new ArrayList<>();
        for (View row : rows(screen)) names.add(text(row, id));
        return names;
    }

    /**
     * bottom_4 on the list opens the choose-contact dialog, read back as the latest dialog shown.
     */
    private static Dialog chooseContactDialog(View friends) {
        friends.findViewById(R.id.bottom_4ImageView).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void friendsListDeletesBySwipeAndSelectionAndOpensContact() throws Exception {
        String me = signedInUser();
        for (String name : new String[]{"Amy", "Ben", "Cal", "Dan"}) addContact(me, name, "Friend");
        // The controller is kept so the test can later pause, resume and recreate the activity.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = app.get();
        View friends = openFriends(main, 4);
        assertEquals(Arrays.asList("Amy", "Ben", "Cal", "Dan"), names(friends, R.id.fNameTextView));

        // delete with nothing selected does nothing
        friends.findViewById(R.id.bottom_5ImageView).performClick();
        idle();
        // With nothing selected, the delete button sends nothing, and all four contacts remain on
        // the server.
        assertEquals(4, contacts(me).length());

        // The swipe-revealed delete button is clicked directly, without the swipe gesture; it
        // removes Amy.
        rows(friends).get(0).findViewById(R.id.deleteLayout).performClick(); // swiped open
        waitFor(() -> rows(friends).size() == 3);
        assertEquals("Contact has been removed successfully.", snackbar(main));

        // a selection, then the list reloads as the screen comes back: nothing is selected any more
        rows(friends).get(2).findViewById(R.id.mainCardView).performLongClick();
        idle();
        app.pause().resume();
        waitFor(() -> rows(friends).get(2).findViewById(R.id.checkImageView).getVisibility() == View.GONE);

        rows(friends).get(0).findViewById(R.id.mainCardView).performLongClick();
        idle();
        // While a selection is active, a plain click toggles a row instead of opening it, so Ben
        // and Cal are both selected.
        rows(friends).get(1).findViewById(R.id.mainCardView).performClick(); // selects while selecting
        idle();
        assertEquals(View.VISIBLE, rows(friends).get(1).findViewById(R.id.checkImageView).getVisibility());
        friends.findViewById(R.id.bottom_5ImageView).performClick();
        waitFor(() -> rows(friends).size() == 1);
        assertEquals("2 Contact(s) has been removed successfully.", snackbar(main));
        // Ben and Cal are deleted together, leaving only Dan.
        assertEquals(1, contacts(me).length());
        assertEquals("Dan", contacts(me).getJSONObject(0).getString("firstName"));

        // With no selection, a click opens the contact's detail screen.
        rows(friends).get(0).findViewById(R.id.mainCardView).performClick();
        idle();
        assertTrue(shown(main) instanceof ContactDetailFragment);
        View detail = shown(main).getView();
        waitFor(() -> text(detail, R.id.t1_fNameEditText).equals("Dan"));
        assertEquals("dan@mail.com", text(detail, R.id.t1_emailEditText));

        // back to the list; the phone is turned: the list starts loading again, and MainActivity's
        // start replaces it with the dashboard before it loads
        main.onBackPressed();
        waitFor(() -> shown(main) instanceof FriendFamilyFragment && rows(shown(main).getView()).size() == 1);
        // Recreating the activity brings it up on the dashboard, not the list.
        app.recreate();
        idle();
        assertTrue(shown(app.get()) instanceof DashboardFragment);
    }

    @Test
    public void contactDetailAddsWithPhotoEditsMakesEmergencyAndDeletes() throws Exception {
        String me = signedInUser();
        // An existing emergency contact, so making Eve the emergency contact must replace "Old"
        // and keep its id.
        String oldId = api("createEmergency", "userId", me, "firstName", "Old", "lastName", "", "emailId",
                "old@mail.com", "comments", "").getString("emergencyId");
        // Permissions are granted in advance so the gallery and camera actions start their intents
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        View friends = openFriends(main, 0);
        friends.findViewById(R.id.bottom_2ImageView).performClick();
        idle();
        View d = shown(main).getView();
        Spinner states = d.findViewById(R.id.t1_stateSpinner);
        // The state list loads asynchronously; a selection made before it arrives would have
        // nothing to select.
        waitFor(() -> states.getCount() > 2);
        type(d, R.id.t1_nNameEditText, "Evie");
        type(d, R.id.t1_fNameEditText, "Eve");
        type(d, R.id.t1_lNameEditText, "Stone");
        type(d, R.id.t1_emailEditText, "eve-at-mail");
        d.findViewById(R.id.bottom_2ImageView).performClick();
        idle();
        // An address without "@" fails the email check.
        assertEquals("Please enter valid Email-Id.", snackbar(main));

        type(d, R.id.t1_emailEditText, "eve@mail.com");
        type(d, R.id.t1_mobile1EditText, "5551234567");
        type(d, R.id.t1_cityEditText, "Springfield");
        type(d, R.id.t1_zipEditText, "12345");
        ((Spinner) d.findViewById(R.id.t1_relationshipSpinner)).setSelection(2);
        states.setSelection(2);
        String state = states.getSelectedItem().toString();

        // the gallery: the test hands back the image a picker would return
        File image = new File(main.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = answer(main, d.findViewById(R.id.t2_galleryImageView), new Intent().setData(Uri.fromFile(image)));
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        d.findViewById(R.id.bottom_2ImageView).performClick();
        // Going back straight after saving still lets the save finish, and the list shows the new
        // contact.
        d.findViewById(R.id.bottom_1ImageView).performClick(); // back to the list before the save answers
        waitFor(() -> shown(main) instanceof FriendFamilyFragment && rows(shown(main).getView()).size() == 1);
        JSONObject saved = contacts(me).getJSONObject(0);
        assertEquals("Evie Eve Stone eve@mail.com 5551234567 Springfield 12345 Spouse " + state,
                String.join(" ", saved.getString("nickName"), saved.getString("firstName"), saved.getString("lastName"),
                        saved.getString("emailId"), saved.getString("mobileNumber"), saved.getString("city"),
                        saved.getString("zipCode"), saved.getString("relationship"), saved.getString("state")));
        // The uploaded photo is named photo, digits, then .png.
        assertTrue(saved.getString("imagePath"), saved.getString("imagePath").matches("photo\\d+\\.png"));

        // open it again: make it the emergency contact in place of the old one, edit it
        rows(shown(main).getView()).get(0).findViewById(R.id.mainCardView).performClick();
        idle();
        View e = shown(main).getView();
        waitFor(() -> String.valueOf(((Spinner) e.findViewById(R.id.t1_stateSpinner)).getSelectedItem()).equals(state));
        assertEquals("Spouse", ((Spinner) e.findViewById(R.id.t1_relationshipSpinner)).getSelectedItem());
        // bottom_3 makes this the emergency contact; because one already exists, a dialog naming
        // "Old" asks first.
        e.findViewById(R.id.bottom_3ImageView).performClick();
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.msgTextView)).getText().toString().startsWith("Old already added"));
        ask.findViewById(R.id.okTextView).performClick();
        waitFor(() -> snackbar(main).equals("Record has been updated successfully."));
        JSONObject emergency = api("getEmergency", "userId", me).getJSONArray("emergencyData").getJSONObject(0);
        // The emergency record keeps Old's id but now holds Eve's name and email, so it was
        // updated in place.
        assertEquals(oldId + " Eve Stone eve@mail.com", emergency.getString("emergencyId") + " "
                + emergency.getString("firstName") + " " + emergency.getString("lastName") + " " + emergency.getString("emailId"));
        type(e, R.id.t1_cityEditText, "Shelbyville");
        // the camera: the test answers as a camera app does, with the picture as the "data" Bitmap
        Intent shot = answer(main, e.findViewById(R.id.t2_cameraImageView),
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        e.findViewById(R.id.bottom_2ImageView).performClick();
        waitFor(() -> shown(main) instanceof FriendFamilyFragment && rows(shown(main).getView()).size() == 1);
        assertEquals(1, contacts(me).length());
        assertEquals("Shelbyville", contacts(me).getJSONObject(0).getString("city"));
        String photo = contacts(me).getJSONObject(0).getString("imagePath");
        // The camera's bitmap is uploaded as a .jpg.
        assertTrue(photo, photo.matches("photo\\d+\\.jpg")); // the camera's picture, uploaded in place of the first

        // open it and delete it
        rows(shown(main).getView()).get(0).findViewById(R.id.mainCardView).performClick();
        idle();
        // bottom_4 on the detail screen deletes the contact and returns to the list.
        shown(main).getView().findViewById(R.id.bottom_4ImageView).performClick();
        waitFor(() -> shown(main) instanceof FriendFamilyFragment);
        assertEquals("Contact has been removed successfully.", snackbar(main));
        assertEquals(0, contacts(me).length());
    }

    /** The phone's contacts provider, as a device holds it: name, number, email ("" for none). */
    public static class PhoneContacts extends ContentProvider {
        /**
         * One row per person: {name, phone, email}, where "" means none; it is static so a test
         * fills it before the provider is queried.
         */
        static String[][] people = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> path = uri.getPathSegments();
            // A single path segment is the contacts table: ids run from 1, and has_phone_number is
            // 0 when the phone is "".
            if (path.size() == 1) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
                for (int i = 0; i < people.length; i++) c.addRow(new Object[]{i + 1, people[i][0], people[i][1].isEmpty() ? 0 : 1});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"data1"});
            // Otherwise the second segment names the data kind: "phones" reads column 1 and
            // "emails" column 2, and any other kind gives an empty cursor; e.g. phones with args
            // {"3"} returns "+1 555 333 4444".
            int column = path.get(1).equals("phones") ? 1 : path.get(1).equals("emails") ? 2 : 0;
            // args[0] must be the contact's _id; the selection text itself is ignored.
            if (column > 0 && !people[Integer.parseInt(args[0]) - 1][column].isEmpty())
                c.addRow(new Object[]{people[Integer.parseInt(args[0]) - 1][column]});
            return c;
        }

        /**
         * Only query is used by the tests; the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // Phone contacts without a number or already added are not offered
    @Test
    public void importAddsChosenPhoneContactsNotYetAdded() throws Exception {
        String me = signedInUser();
        // Al is already saved with 5551112222, so the phone's Al (555-111-2222) is treated as
        // already added once the punctuation is removed, and Bo has no number.
        api("createContact", "userId", me, "firstName", "Al", "mobileNumber", "5551112222", "relationship", "Friend");
        PhoneContacts.people = new String[][]{{"Al", "555-111-2222", ""}, {"Bo", "", "bo@mail.com"},
                {"Cy", "+1 555 333 4444", "cy@mail.com"}, {"Di", "(555) 777-8888", ""}};
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = startMain();
        View friends = openFriends(main, 1);
        ((Spinner) friends.findViewById(R.id.filterSpinner)).setSelection(3); // Spouse: Al, a Friend, is hidden
        idle();
        chooseContactDialog(friends).findViewById(R.id.openTextView).performClick();
        // The activity starts after asynchronous work, so the test waits for it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddUserFromContactActivity.class.getName(), next.getComponent().getClassName());

        AddUserFromContactActivity add = Robolectric.buildActivity(AddUserFromContactActivity.class, next).setup().get();
        View screen = add.getWindow().getDecorView();
        idle();
        assertEquals(Arrays.asList("Cy", "Di"), names(screen, R.id.nameTextView));
        // Numbers are shown as 555-333-4444: the +1 and spaces, or the parentheses, are dropped.
        assertEquals(Arrays.asList("555-333-4444", "555-777-8888"), names(screen, R.id.phoneTextView));
        add.findViewById(R.id.addUserImageView).performClick();
        idle();
        assertEquals("Please select the users.", snackbar(add));

        RecyclerView list = add.findViewById(R.id.recyclerView);
        tap(list, rows(screen).get(0));
        tap(list, rows(screen).get(1));
        idle();
        // The counter shows the number of tapped rows.
        assertEquals("(2)", text(screen, R.id.cntTextView));
        add.findViewById(R.id.addUserImageView).performClick();
        waitFor(() -> rows(screen).isEmpty());
        assertEquals("2 Users have been registered successfully.", snackbar(add));
        JSONArray all = contacts(me);
        assertEquals(3, all.length());
        // Imported contacts store digits only, with the Friend relationship; Di, who has no email,
        // is imported as well.
        assertEquals("Cy 5553334444 cy@mail.com Friend", all.getJSONObject(1).getString("firstName") + " "
                + all.getJSONObject(1).getString("mobileNumber") + " " + all.getJSONObject(1).getString("emailId")
                + " " + all.getJSONObject(1).getString("relationship"));
        assertEquals("Di 5557778888", all.getJSONObject(2).getString("firstName") + " "
                + all.getJSONObject(2).getString("mobileNumber"));
    }

    @Test
    public void chooseContactDialogOpensFacebookLogin() throws Exception {
        signedInUser();
        MainActivity main = startMain();
        View friends = openFriends(main, 0);
        // The dialog's OK is the Facebook option, which starts FacebookActivity.
        chooseContactDialog(friends).findViewById(R.id.okTextView).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), next.getComponent().getClassName());

        // The Facebook SDK's init provider is registered under the app's authority before
        // FacebookActivity is built.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.app.ehkko.FacebookInitProvider");
        FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class, next).setup().get();
        fb.findViewById(R.id.fbButton).performClick();
        idle();
        // The login button starts the SDK's own FacebookActivity.
        assertEquals(com.facebook.FacebookActivity.class.getName(),
                shadowOf(fb).getNextStartedActivity().getComponent().getClassName());
    }

    // Rule: the relationship filter shows only the contacts of the chosen relationship;
    // a contact deleted under one filter, by swipe or by selection, stays gone under the others
    @Test
    public void relationshipFilterShowsOnlyChosenRelationship() throws Exception {
        String me = signedInUser();
        addContact(me, "Fay", "Friend");
        addContact(me, "Sam", "Spouse");
        addContact(me, "Pat", "Friend");
        MainActivity main = startMain();
        View friends = openFriends(main, 3);
        Spinner filter = friends.findViewById(R.id.filterSpinner);
        // Filter positions: 0 all, 1 Friend, 3 Spouse.
        filter.setSelection(3);
        idle();
        assertEquals("Spouse", filter.getSelectedItem());
        assertEquals(Arrays.asList("Sam"), names(friends, R.id.fNameTextView));
        assertEquals("[Spouse]", text(rows(friends).get(0), R.id.relationTextView));
        filter.setSelection(1);
        idle();
        assertEquals(Arrays.asList("Fay", "Pat"), names(friends, R.id.fNameTextView));
        // Swiping removes Pat under the Friend filter; Pat is then absent under all.
        rows(friends).get(1).findViewById(R.id.deleteLayout).performClick();
        waitFor(() -> rows(friends).size() == 1);
        filter.setSelection(0);
        idle();
        assertEquals(Arrays.asList("Fay", "Sam"), names(friends, R.id.fNameTextView));
        // Sam is selected and deleted under the all filter, so the Spouse filter then shows
        // nobody.
        rows(friends).get(1).findViewById(R.id.mainCardView).performLongClick();
        idle();
        friends.findViewById(R.id.bottom_5ImageView).performClick();
        waitFor(() -> rows(friends).size() == 1);
        filter.setSelection(3);
        idle();
        assertTrue(names(friends, R.id.fNameTextView).isEmpty());
    }
}
