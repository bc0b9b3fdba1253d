/*
 * Robolectric tests that drive MainActivity's Create Ehkko screen and its Timeline through their
 * views, seeding contacts, files and ehkkos through the API helpers and checking both what the
 * screens show and what the API then returns. Each test first sets userId from signedInUser,
 * because every seeding helper sends it, and then sets main through startMain or openEhkkoScreen
 * before any view helper runs. The view helpers look inside whichever fragment fills
 * R.id.placeholder. Loading is asynchronous, so tests wait with waitFor for a list or snackbar to
 * appear before asserting.
 */
package com.app.ehkko;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create or edit an Ehkko, the Timeline; and the rules they rest on. */
public class EhkkoTimelineTest extends AppTestBase {
    /**
     * The activity under test; view, click, text and the pickers all read through it, so it must
     * be assigned before they are called.
     */
    private MainActivity main;
    private String userId;

    /**
     * Today in the same yyyy-MM-dd form the API returns in ehkkoDate, computed once when the class
     * loads.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Creates the contact, then reads the whole list back and takes its last entry's id, so it
     * relies on the API listing the newest contact last.
     */
    private String contact(String first, String email) throws Exception {
        api("createContact", "userId", userId, "firstName", first, "lastName", "X", "emailId", email, "relationship", "Friend");
        JSONArray all = api("getContact", "userId", userId).getJSONArray("contactData");
        return all.getJSONObject(all.length() - 1).getString("contactId");
    }

    /**
     * Uploads three fixed bytes; only the name matters, since tests later match it among the
     * attached files.
     */
    private void upload(String name) throws Exception {
        upload("uploadFile", "userfile", name, new byte[]{1, 2, 3}, userId);
    }

    /**
     * Seeds an ehkko directly through the API, without the screen: date is yyyy-MM-dd, time is
     * 24-hour HH:mm:ss, and recipients is contact ids joined by ", " (as the screen saves them) or
     * "" for none.
     */
    private void ehkko(String title, String date, String time, String recipients) throws Exception {
        api("createEhkko", "userId", userId, "userName", "", "imageName", "", "fullName", "Ann", "title", title,
                "message", "m", "recipients", recipients, "attachmentNotice", "", "ehkkoDate", date, "ehkkotime", time);
    }

    private JSONArray ehkkos() throws Exception {
        return api("getEhkko", "userId", userId).getJSONArray("ehkkoData");
    }

    /**
     * The lookup follows whatever fragment is shown, so after a drawer click or a row tap the same
     * id resolves inside the new screen.
     */
    private View view(int id) {
        return main.getSupportFragmentManager().findFragmentById(R.id.placeholder).getView().findViewById(id);
    }

    /**
     * Idling after the click lets its handlers and any fragment transaction finish before the
     * caller asserts.
     */
    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Drawer entries belong to the activity's layout, not the placeholder fragment, so they are
     * found through main.
     */
    private void drawer(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** A finger's tap on a RecyclerView row, as the app's RecyclerTouchListener reads it. */
    private void tapRow(int recyclerId, int position) {
        RecyclerView rv = (RecyclerView) view(recyclerId);
        // findViewByPosition only returns a laid-out row; a position scrolled off screen gives
        // null.
        tap(rv, rv.getLayoutManager().findViewByPosition(position));
    }

    private int rows(int recyclerId) {
        return ((RecyclerView) view(recyclerId)).getAdapter().getItemCount();
    }

    /** The texts a list's rows show in one view (each row bound as the list binds it, shown or scrolled away), sorted. */
    @SuppressWarnings("unchecked")
    private List<String> rowTexts(int recyclerId, int textId) {
        RecyclerView rv = (RecyclerView) view(recyclerId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // A fresh holder of view type 0 is bound for every item, so rows that are off screen
            // are counted too.
            RecyclerView.ViewHolder row = a.createViewHolder(rv, 0);
            a.bindViewHolder(row, i);
            texts.add(((TextView) row.itemView.findViewById(textId)).getText().toString());
        }
        // Sorting makes assertions such as "[Early, Late]" compare contents, not the list's
        // display order.
        Collections.sort(texts);
        return texts;
    }

    private List<String> timeline() {
        return rowTexts(R.id.recyclerView, R.id.titleTextView);
    }

    /** Opens a PowerMenu (by its anchor) and clicks its item. */
    private void menu(int anchor, int item) {
        click(anchor);
        // The popup that the anchor's click opened is taken as the newest one the application
        // shadow has recorded; item is a child index in its content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
        idle();
    }

    /** Steps the Timeline one period back, returns what it shows there, and steps forth to where it was. */
    private List<String> previousPeriod() {
        String period = text(R.id.timeLineTextView);
        click(R.id.preImageView);
        List<String> shown = timeline();
        // The period label must change on stepping back, and stepping forward must restore it
        // exactly, so later assertions see the original period.
        assertNotEquals(period, text(R.id.timeLineTextView));
        click(R.id.nxtImageView);
        assertEquals(period, text(R.id.timeLineTextView));
        return shown;
    }

    private void pickDate(int y, int m, int d) {
        click(R.id.selectedDateTextView);
        // The picker is found in the platform fragment manager by its tag, and its listener is
        // called as if OK were pressed; m is zero-based, as Calendar.MONTH gives it.
        DatePickerDialog dlg = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Datepickerdialog");
        dlg.getOnDateSetListener().onDateSet(dlg, y, m, d);
        dlg.dismiss();
        idle();
    }

    private void pickTime(int h, int min) {
        click(R.id.selectedTimeTextView);
        TimePickerDialog dlg = (TimePickerDialog) main.getFragmentManager().findFragmentByTag("Timepickerdialog");
        // h is 24-hour and seconds are 0, so (23, 59) shows as "11:59:00 PM".
        dlg.getOnTimeSetListener().onTimeSet(dlg, h, min, 0);
        dlg.dismiss();
        idle();
    }

    /**
     * Position 0 is the placeholder; from 1 on come contacts with an email, and each selection
     * adds that contact to the selected-recipients list.
     */
    private void chooseRecipient(int position) {
        ((Spinner) view(R.id.tab1_recipientSpinner)).setSelection(position);
        idle();
    }

    private void typeEhkko(String title, String msg) {
        ((EditText) view(R.id.tab1_titleEditText)).setText(title);
        ((EditText) view(R.id.tab1_msgEditText)).setText(msg);
    }

    /** Save; with no files attached the app asks to confirm, and the user says yes. */
    private void saveWithoutFiles() throws Exception {
        // bottom_5 saves on this screen; with no attachment the confirm dialog appears, and its OK
        // is pressed.
        click(R.id.bottom_5ImageView);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.okTextView).performClick();
        waitFor(() -> snackbar(main).equals("Ehkko had been Saved successfully."));
    }

    /** The drawer's Create Ehkko, once its recipient list (a placeholder + those with an email) has come. */
    private void openEhkkoScreen(int recipients) throws Exception {
        main = startMain();
        drawer(R.id.menuCreateEhkkoLayout);
        // Waiting for 1 + recipients entries ensures the contact list has arrived before a
        // recipient is chosen.
        waitFor(() -> ((Spinner) view(R.id.tab1_recipientSpinner)).getCount() == 1 + recipients);
    }

    @Test
    public void ehkkoForTwoContactsWithTwoFilesIsSavedReopenedAndDeleted() throws Exception {
        userId = signedInUser();
        String bob = contact("Bob", "bob@mail.com"), cid = contact("Cid", "cid@mail.com");
        // A contact without an email is not offered, which is why the screen is opened expecting
        // two recipients.
        contact("Nomail", "");
        upload("a.png");
        upload("b.png");
        openEhkkoScreen(2);
        assertEquals("Cid X", ((Spinner) view(R.id.tab1_recipientSpinner)).getItemAtPosition(2).toString().trim());

        click(R.id.tab3Layout);
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) view(R.id.t3_webview)).getLastLoadedUrl());
        // The help tab loads a bundled asset; reading its first byte shows the asset exists and is
        // not empty.
        assertTrue(main.getAssets().open("help.html").read() > 0);

        click(R.id.tab1Layout);
        typeEhkko("Hello", "For you both");
        click(R.id.bottom_5ImageView);
        // Recipients are checked before the date: with a title typed, the first save complains
        // about recipients.
        assertEquals("Please select Recipient(s).", snackbar(main));
        chooseRecipient(1);
        chooseRecipient(2);
        assertEquals("[bob@mail.com, cid@mail.com]", rowTexts(R.id.tab1_selectRecipientRecyclerView, R.id.emailTextView).toString());
        click(R.id.bottom_5ImageView);
        assertEquals("Please select Date.", snackbar(main));

        Calendar now = Calendar.getInstance();
        pickDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        pickTime(23, 59);
        assertEquals("11:59:00 PM", text(R.id.selectedTimeTextView));

        // bottom_4 opens the attachments tab; the slider lists uploaded files and each tapped row
        // is attached.
        click(R.id.bottom_4ImageView);
        click(R.id.showSliderTextView);
        assertEquals(View.VISIBLE, view(R.id.slideView).getVisibility());
        tapRow(R.id.recyclerView_att, 0);
        tapRow(R.id.recyclerView_att, 1);
        click(R.id.hideSliderTextView);
        assertEquals(View.GONE, view(R.id.slideView).getVisibility());
        assertEquals("[a.png, b.png]", rowTexts(R.id.tab2_selectedFileRecyclerView, R.id.nameTextView).toString());

        // With files attached, no confirm dialog appears, unlike saveWithoutFiles.
        click(R.id.bottom_5ImageView);
        waitFor(() -> snackbar(main).equals("Ehkko had been Saved successfully."));
        JSONObject saved = ehkkos().getJSONObject(0);
        // Recipients are saved as contact ids in the order chosen, joined by ", ".
        assertEquals(bob + ", " + cid, saved.getString("recipients"));
        JSONArray files = api("getFileList", "userId", userId).getJSONArray("contactData");
        assertEquals(files.getJSONObject(0).getString("fileId") + ", " + files.getJSONObject(1).getString("fileId"),
                saved.getString("attachmentNotice"));
        // The 11:59 PM pick is stored in 24-hour form as 23:59:00.
        assertEquals(TODAY + " 23:59:00", saved.getString("ehkkoDate") + " " + saved.getString("ehkkotime"));

        // the Timeline shows it; opened again, it comes back whole, and is deleted
        waitFor(() -> timeline().size() == 1);
        // Tapping a Timeline row reopens that ehkko in the editor, and its recipient and file
        // lists fill asynchronously.
        tapRow(R.id.recyclerView, 0);
        waitFor(() -> rows(R.id.tab1_selectRecipientRecyclerView) == 2 && rows(R.id.tab2_selectedFileRecyclerView) == 2);
        assertEquals("[bob@mail.com, cid@mail.com]", rowTexts(R.id.tab1_selectRecipientRecyclerView, R.id.emailTextView).toString());
        assertEquals("[a.png, b.png]", rowTexts(R.id.tab2_selectedFileRecyclerView, R.id.nameTextView).toString());
        assertEquals("Hello", text(R.id.tab1_titleEditText));
        assertEquals("11:59:00 PM", text(R.id.selectedTimeTextView));
        // bottom_2 deletes the open ehkko.
        click(R.id.bottom_2ImageView);
        waitFor(() -> snackbar(main).equals("Ehkko has been removed successfully."));
        assertEquals(0, ehkkos().length());
    }

    @Test
    public void timelineListsEhkkosAndOpensOneForEditing() throws Exception {
        userId = signedInUser();
        String bob = contact("Bob", "bob@mail.com");
        // Times at the two ends of the day keep both ehkkos on today.
        ehkko("Early", TODAY, "00:00:02", bob);
        ehkko("Late", TODAY, "23:59:58", bob);
        main = startMain();
        main.loadTimeLine();
        // Leaving before the Timeline's answer arrives must not throw when it does arrive.
        leave(main);   // left before its list comes
        idle();
        drawer(R.id.menuTimeLineLayout);
        waitFor(() -> timeline().size() == 2);
        assertEquals("[Early, Late]", timeline().toString());

        // Layout position 1 holds "Late", as the wait on its title confirms.
        tapRow(R.id.recyclerView, 1);
        waitFor(() -> text(R.id.tab1_titleEditText).equals("Late"));
        typeEhkko("", "changed");
        click(R.id.bottom_5ImageView);
        // An empty title is rejected before anything is sent.
        assertEquals("Please enter Ehkko Title.", snackbar(main));
        typeEhkko("Later", "changed");
        saveWithoutFiles();
        waitFor(() -> timeline().contains("Later"));
        assertEquals("[Early, Later]", timeline().toString());
        // The edit updates the same record in place: the second ehkko now holds the new message.
        assertEquals("changed", ehkkos().getJSONObject(1).getString("message"));

        // opened and saved again, then left before the answer comes
        tapRow(R.id.recyclerView, 1);
        waitFor(() -> text(R.id.tab1_titleEditText).equals("Later"));
        click(R.id.bottom_5ImageView);
        ShadowDialog.getLatestDialog().findViewById(R.id.okTextView).performClick();
        // The test passes when the save's late answer arrives on a left activity without an
        // exception.
        leave(main);
        idle();
    }

    // Rule: a time picked at half past noon is saved as 12:30:00 and shows 12:30 when opened again
    @Test
    public void noonPickIsSavedAsHalfPastTwelve() throws Exception {
        userId = signedInUser();
        contact("Bob", "bob@mail.com");
        openEhkkoScreen(1);
        typeEhkko("Lunch", "at noon");
        chooseRecipient(1);
        Calendar now = Calendar.getInstance();
        pickDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        click(R.id.bottom_5ImageView);
        // The time is checked only after a date is set.
        assertEquals("Please select Time.", snackbar(main));
        pickTime(12, 30);
        saveWithoutFiles();
        // A 12:30 pick is stored as 12:30:00, not 00:30:00.
        assertEquals("12:30:00", ehkkos().getJSONObject(0).getString("ehkkotime"));
        waitFor(() -> timeline().size() == 1);
        tapRow(R.id.recyclerView, 0);
        waitFor(() -> text(R.id.tab1_titleEditText).equals("Lunch"));
        assertEquals("12:30:00 PM", text(R.id.selectedTimeTextView));
    }

    // Rule: an ehkko sent now carries today's date (yyyy-MM-dd) and lands on the Timeline under today
    @Test
    public void sendNowLandsOnTimelineUnderToday() throws Exception {
        userId = signedInUser();
        contact("Bob", "bob@mail.com");
        openEhkkoScreen(1);
        typeEhkko("Now", "right away");
        chooseRecipient(1);
        // The send-now option supplies today's date, so no date or time is picked.
        click(R.id.tab1_saveDateRadioButton);
        saveWithoutFiles();
        assertEquals(TODAY, ehkkos().getJSONObject(0).getString("ehkkoDate"));
        waitFor(() -> timeline().size() == 1);
        // Item 2 of the period menu is the current week.
        menu(R.id.timeLineTextView, 2); // this week
        assertEquals("[Now]", timeline().toString());
        String shown = rowTexts(R.id.recyclerView, R.id.dateTextView).get(0);
        // The row's date starts with today as dd MMM yyyy, e.g. "05 Mar 2024 ...".
        assertTrue(shown, shown.startsWith(new SimpleDateFormat("dd MMM yyyy").format(new Date())));
    }

    // Rule: year, month and week filters, stepping back and forth, scheduled vs sent
    @Test
    public void timelineFiltersShowTheRightEhkkos() throws Exception {
        userId = signedInUser();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so subtracting it lands on the previous
        // Saturday; on a Wednesday (4) the 18th, it gives Saturday the 14th.
        c.add(Calendar.DAY_OF_MONTH, -c.get(Calendar.DAY_OF_WEEK)); // last week's Saturday: weeks run Sunday to Saturday
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        ehkko("Sent", TODAY, "00:00:02", "");
        ehkko("Due", TODAY, "23:59:58", "");
        ehkko("PrevSat", day.format(c.getTime()), "23:30:00", "");
        // Six more days back is that week's Sunday.
        c.add(Calendar.DAY_OF_MONTH, -6);
        ehkko("PrevSun", day.format(c.getTime()), "00:00:00", "");   // the very start of that week
        // 1 July of last year, shown only after stepping back one year.
        ehkko("LastYear", (year - 1) + "-07-01", "12:00:00", "");
        main = startMain();
        drawer(R.id.menuTimeLineLayout);
        waitFor(() -> timeline().contains("Due"));
        // The Timeline opens on the current year, labelled by the year alone.
        assertEquals("" + year, text(R.id.timeLineTextView));
        assertTrue(timeline().containsAll(Arrays.asList("Due", "Sent")) && !timeline().contains("LastYear"));

        // The bottom_5 menu filters by state: 0 all, 1 scheduled, 2 sent; Due (23:59:58 today) is
        // still ahead, while Sent has passed.
        menu(R.id.bottom_5ImageView, 1); // scheduled
        assertEquals("[Due]", timeline().toString());
        menu(R.id.bottom_5ImageView, 2); // sent
        assertTrue(timeline().contains("Sent") && !timeline().contains("Due"));
        menu(R.id.bottom_5ImageView, 0); // all

        assertEquals("[LastYear]", previousPeriod().toString());

        menu(R.id.timeLineTextView, 2); // week
        // The week view holds only today's two ehkkos, and the previous week holds the
        // Sunday-to-Saturday pair.
        assertEquals("[Due, Sent]", timeline().toString());
        assertEquals("[PrevSat, PrevSun]", previousPeriod().toString());
        assertEquals("[Due, Sent]", timeline().toString());

        menu(R.id.timeLineTextView, 1); // month
        // The month label ends with ", " and the year.
        assertTrue(text(R.id.timeLineTextView).endsWith(", " + year));
        assertTrue(timeline().containsAll(Arrays.asList("Due", "Sent")) && !timeline().contains("LastYear"));
        assertTrue(!previousPeriod().contains("Due"));
    }
}
