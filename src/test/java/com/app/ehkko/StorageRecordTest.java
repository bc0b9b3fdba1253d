package com.app.ehkko;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ehkko.support.AppConfig;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Life Storage, recording a video message, recording an audio message. */
@Config(qualifiers = "h1500dp")   // a tall screen: every row of the list is on it
public class StorageRecordTest extends AppTestBase {
    private static final String[] DEVICE = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private String userId;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        userId = signedInUser();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the device's storage
        main = startMain();
    }

    private void grant() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(DEVICE);
    }

    private void drawer(int item) {
        main.findViewById(item).performClick();
        idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A file on the device with that many bytes. */
    private File deviceFile(String name, int size) throws Exception {
        File f = new File(main.getExternalCacheDir(), name);
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /** Taps upload and picks the file in the picker's dialog, as the dialog hands it on: the upload starts. */
    private void pick(File file) throws Exception {
        main.findViewById(R.id.uploadFileImageView).performClick();
        idle();
        FilePickerDialog dialog = (FilePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((DialogSelectionListener) field(dialog, "callbacks")).onSelectedFilePaths(new String[]{file.getPath()});
        dialog.dismiss();
    }

    /** Uploads the file through the picker and waits for the list to be fetched again. */
    private void upload(File file) throws Exception {
        int before = serverFiles().length();
        pick(file);
        waitFor(() -> snackbar(main).equals("File has been uploaded successfully."));
        waitFor(() -> shown().size() == before + 1);   // the list is fetched again
    }

    private JSONArray serverFiles() throws Exception {
        return api("getFileList", "userId", userId).getJSONArray("contactData");
    }

    private List<String> serverNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < serverFiles().length(); i++) names.add(serverFiles().getJSONObject(i).getString("fileName"));
        return names;
    }

    private RecyclerView list() {
        return main.findViewById(R.id.recyclerView);
    }

    /** The names the Life Storage list shows. */
    private List<String> shown() {
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.nameTextView)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        return list().getChildAt(shown().indexOf(name));
    }

    /** Taps a file's row: the dialog to rename or open it. */
    private android.app.Dialog openRow(String name) {
        row(name).findViewById(R.id.mainCardView).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void lifeStorageUploadsRenamesOpensAndDeletesFiles() throws Exception {
        grant();
        drawer(R.id.menuLifeStorageLayout);
        upload(deviceFile("photo.jpg", 300000));
        upload(deviceFile("clip.mp4", 500000));
        assertEquals(Arrays.asList("photo.jpg", "clip.mp4"), shown());
        assertEquals(Arrays.asList("photo.jpg", "clip.mp4"), serverNames());
        // the storage meter: the files' sizes against 15 MB
        View meter = main.findViewById(R.id.storageWeightView);
        assertEquals(800000 * 100f / (15 * 1024 * 1024), ((LinearLayout.LayoutParams) meter.getLayoutParams()).weight, 1e-4);

        // rename: an empty name is not sent; a new name keeps the extension, on the server and in the list
        android.app.Dialog rename = openRow("photo.jpg");
        EditText name = rename.findViewById(R.id.fileEditText);
        assertEquals("photo", name.getText().toString());
        name.setText(" ");
        rename.findViewById(R.id.okTextView).performClick();
        idle();
        assertTrue(rename.isShowing());
        name.setText("holiday");
        rename.findViewById(R.id.okTextView).performClick();
        waitFor(() -> snackbar(main).equals("File has been updated successfully."));
        assertEquals(Arrays.asList("holiday.jpg", "clip.mp4"), shown());
        assertEquals(Arrays.asList("holiday.jpg", "clip.mp4"), serverNames());

        // open the image: ShowImageActivity loads it from the server
        openRow("holiday.jpg").findViewById(R.id.openTextView).performClick();
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
        ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, image).setup().get();
        ImageView photo = show.findViewById(R.id.photoView);
        waitFor(() -> photo.getDrawable() != null);

        // open the video: VideoViewActivity plays it from the server
        String videoUrl = AppConfig.BASE_URL + "/ehkko/assets/upload/files/" + userId + "/clip.mp4";
        assertEquals(500000, new URL(videoUrl).openStream().readAllBytes().length);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(4000, 0));
        openRow("clip.mp4").findViewById(R.id.openTextView).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        VideoViewActivity play = Robolectric.buildActivity(VideoViewActivity.class, video).setup().get();
        idle();
        assertEquals(4000, play.videoview.getDuration());

        // delete the video
        row("clip.mp4").findViewById(R.id.deleteLayout).performClick();
        waitFor(() -> snackbar(main).equals("File has been removed successfully."));
        assertEquals(Arrays.asList("holiday.jpg"), shown());
        assertEquals(Arrays.asList("holiday.jpg"), serverNames());

        // left before an upload's answer, and before the list comes: the file is stored all the same
        pick(deviceFile("late.png", 10));
        leaveDuringUpload();
        assertEquals(Arrays.asList("holiday.jpg", "late.png"), serverNames());
        main.loadLifeStorage();
        leave(main);
        idle();
    }

    // Each kind filter shows only its kind; a deleted file stays gone under every filter and leaves the meter
    @Test
    public void lifeStorageFiltersFilesByKind() throws Exception {
        grant();
        drawer(R.id.menuLifeStorageLayout);
        for (String f : new String[]{"notes.pdf", "song.mp3", "clip.mp4", "photo.jpg"}) upload(deviceFile(f, 10));
        int[] filters = {R.id.f2View, R.id.f3View, R.id.f4View, R.id.f5View, R.id.f1View};
        String[][] expected = {{"notes.pdf"}, {"song.mp3"}, {"clip.mp4"}, {"photo.jpg"},
                {"notes.pdf", "song.mp3", "clip.mp4", "photo.jpg"}};
        for (int i = 0; i < filters.length; i++) {
            main.findViewById(filters[i]).performClick();
            assertArrayEquals(expected[i], shown().toArray());
        }
        row("song.mp3").findViewById(R.id.deleteLayout).performClick();
        waitFor(() -> snackbar(main).equals("File has been removed successfully."));
        main.findViewById(R.id.f3View).performClick();
        assertTrue(shown().isEmpty());
        View meter = main.findViewById(R.id.storageWeightView);
        assertEquals(30 * 100f / (15 * 1024 * 1024), ((LinearLayout.LayoutParams) meter.getLayoutParams()).weight, 1e-9);
    }

    @Test
    public void recordMessageRecordsVideoAndUploadsIt() throws Exception {
        drawer(R.id.menuRecordMsgLayout);
        View start = main.findViewById(R.id.startButton);
        assertEquals(View.VISIBLE, start.getVisibility());
        // no camera permission yet: it is asked for, nothing records
        start.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.VISIBLE, start.getVisibility());

        grant();
        start.performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.stopButton).getVisibility());
        Object camera = main.findViewById(R.id.cameraView);
        String path = shadowOf((MediaRecorder) field(camera, "recorder")).getOutputPath();
        Files.write(new File(path).toPath(), new byte[1234]);   // what the camera recorded
        main.findViewById(R.id.stopButton).performClick();
        waitFor(() -> snackbar(main).equals("Recorded Message has been uploaded successfully."));
        assertEquals(View.GONE, main.findViewById(R.id.timerLayout).getVisibility());
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(new File(path).getName(), serverFiles().getJSONObject(0).getString("fileName"));
        assertEquals("1234", serverFiles().getJSONObject(0).getString("fileSize"));

        // recorded again, then left before the upload's answer: the recording is stored all the same
        start.performClick();
        idle();
        Files.write(new File(shadowOf((MediaRecorder) field(camera, "recorder")).getOutputPath()).toPath(), new byte[10]);
        main.findViewById(R.id.stopButton).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();   // the camera hands the video on: the upload starts
        leaveDuringUpload();
        assertEquals(2, serverFiles().length());
    }

    @Test
    public void recordAudioRecordsMicrophoneAndUploadsIt() throws Exception {
        // the dashboard's record button offers Video or Audio
        main.findViewById(R.id.bottom_2ImageView).performClick();
        idle();
        ViewGroup menu = (ViewGroup) shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Audio", ((TextView) menu.getChildAt(1)).getText().toString());
        menu.getChildAt(1).performClick();
        idle();
        View start = main.findViewById(R.id.startButton);
        // no microphone permission yet: it is asked for, nothing records
        start.performClick();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        assertEquals(View.VISIBLE, start.getVisibility());

        grant();
        start.performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.stopButton).getVisibility());
        Object fragment = main.getSupportFragmentManager().findFragmentById(R.id.placeholder);
        String path = shadowOf((MediaRecorder) field(fragment, "mRecorder")).getOutputPath();
        Files.write(new File(path).toPath(), new byte[2345]);   // what the microphone recorded
        main.findViewById(R.id.stopButton).performClick();
        waitFor(() -> snackbar(main).equals("Recorded Message has been uploaded successfully."));
        assertEquals(View.GONE, main.findViewById(R.id.timerLayout).getVisibility());
        assertEquals(new File(path).getName(), serverFiles().getJSONObject(0).getString("fileName"));
        assertEquals("2345", serverFiles().getJSONObject(0).getString("fileSize"));
        drawer(R.id.menuLifeStorageLayout);
        waitFor(() -> shown().size() == 1);
        main.findViewById(R.id.f3View).performClick();   // Audio lists the recording
        assertEquals(Arrays.asList(new File(path).getName()), shown());

        // recorded again, then left before the upload's answer: the recording is stored all the same
        main.loadRecordAudio();
        idle();
        main.findViewById(R.id.startButton).performClick();
        fragment = shown(main);
        Files.write(new File(shadowOf((MediaRecorder) field(fragment, "mRecorder")).getOutputPath()).toPath(), new byte[10]);
        main.findViewById(R.id.stopButton).performClick();
        leaveDuringUpload();
        assertEquals(2, serverFiles().length());
        // stopped at once, nothing recorded: the upload fails after the screen has gone
        main.loadRecordAudio();
        idle();
        main.findViewById(R.id.startButton).performClick();
        main.findViewById(R.id.stopButton).performClick();
        leaveDuringUpload();
        assertEquals(2, serverFiles().length());
    }

    /** Leaves the screen while its upload runs, and lets the upload's answer come. */
    private void leaveDuringUpload() throws Exception {
        Dialog uploading = ShadowDialog.getLatestDialog();
        assertTrue(uploading.isShowing());
        leave(main);
        waitFor(() -> !uploading.isShowing());
        idle();
    }
}
