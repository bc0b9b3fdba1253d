/*
 * Records microphone audio to an .m4a file in the app's external cache and uploads it as a
 * multipart request once the user stops. A start tap checks permissions, builds a unique file
 * path, starts MediaRecorder and starts an elapsed-time display driven by a CountDownTimer. A stop
 * tap stops and releases the recorder, cancels the timer and sends the file. The recorder, the
 * file name and the timer are shared fields, so stop must follow a successful start. onDetach also
 * releases a recorder that is still running.
 */
package com.app.ehkko;

import android.Manifest;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.app.ehkko.support.AppConfig;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class RecordAudioFragment extends Fragment {

    private LinearLayout timerLayout;
    private MediaRecorder mRecorder;
    /**
     * Set on each start tap. stopRecording and the upload both read it to find the same file.
     */
    private String currentFileName = "";
    private TextView timeTextView;
    private ImageView startButton;
    private Button stopButton;
    /**
     * Replaced by a fresh instance on every start tap, so each recording counts from zero.
     */
    private CountDownTimer countDownTimer;
    private KProgressHUD kProgressHUD;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public static RecordAudioFragment newInstance(String param1, String param2) {
        RecordAudioFragment fragment = new RecordAudioFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recordaudio, container, false);

        timerLayout = (LinearLayout) view.findViewById(R.id.timerLayout);

        timeTextView = (TextView) view.findViewById(R.id.timeTextView);
        startButton = (ImageView) view.findViewById(R.id.startButton);
        stopButton = (Button) view.findViewById(R.id.stopButton);

        buttonClickAction();
        countDownTimerAction();
        return view;
    }

    /**
     * The calls run in the order MediaRecorder requires: source, then output format, then file,
     * then encoder, then prepare, then start. If prepare fails, the recorder is released and
     * mRecorder is left null, which the caller reads as failure.
     */
    private void startRecording(String fileName) {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(fileName);
        // API 16 and above record AAC at 48000 bps, which matches the MPEG_4 container and the
        // .m4a name. Older levels use AMR_NB at 64000 bps.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioEncodingBitRate(48000);
        }else{
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioEncodingBitRate(64000);
        }

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("startRecording", "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            return;
        }
        // start() is not guarded, so an exception thrown here goes to the click handler uncaught.
        mRecorder.start();
    }

    /**
     * Only builds the timer; start() is called separately by the start tap.
     */
    private void countDownTimerAction() {
        // Counts elapsed recording time as mm:ss
        countDownTimer = new CountDownTimer(3540000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Elapsed time is the total minus what remains. For example, 3,475,000 remaining
                // gives 65,000 ms, which is 65 s, shown as "01:05". The first tick, under 1000 ms,
                // leaves the "00:00" set by the start tap.
                long elapsedMillis = 3540000 - millisUntilFinished;
                if (elapsedMillis >1000) {
                    int sec = (int) (elapsedMillis / 1000);
                    int minute = sec / 60;
                    int remSec = sec % 60;
                    timeTextView.setText(String.format("%02d:%02d", minute, remSec));
                }
            }

            public void onFinish() {

            }
        };
    }

    /**
     * mRecorder must be non-null. stop() throws RuntimeException when no valid audio was captured.
     * In both cases the recorder is released and the field is cleared.
     */
    private void stopRecording() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any audio was written: the file is not a whole recording
            new File(currentFileName).delete();
        }
        mRecorder.release();
        mRecorder = null;
    }

    private void buttonClickAction() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                // If any of the three permissions is missing, the user is asked with request code
                // 799 and nothing is recorded on this tap.
                if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                    String extDir = getActivity().getExternalCacheDir().getAbsolutePath();
                    // System.nanoTime in the name keeps each recording's file apart from earlier
                    // ones in the same cache directory.
                    currentFileName = extDir + "/audioRec_" + System.nanoTime() + ".m4a";
                    startRecording(currentFileName);
                    // A null recorder here means prepare failed in startRecording, so the buttons
                    // and the timer are not switched.
                    if (mRecorder == null) {
                        ((MainActivity) getActivity()).showToast("Error!");
                        return;
                    }
                    startButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                    timerLayout.setVisibility(View.VISIBLE);
                    timeTextView.setText("00:00");
                    countDownTimerAction();
                    countDownTimer.start();
                } else {
                    EasyPermissions.requestPermissions(getActivity(), "Permission For Video Recording", 799, perms);
                }

            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
                // The timer layout stays visible until the upload callback hides it.
                countDownTimer.cancel();
                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                ((MainActivity) getActivity()).showToast_info("Uploading started...");

                // The upload is attempted even if stopRecording deleted the file.
                File file = new File(currentFileName);
                uploadFile(file);
            }
        });
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the microphone if the fragment leaves while recording, since only a stop tap
        // would otherwise release it.
        if (mRecorder != null)
            stopRecording();
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Writable only in the MEDIA_MOUNTED state.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read-only media also counts as readable.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public File getPublicAlbumStorageDir() {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Ehkko");
        // mkdirs also returns false when the directory already exists, so this log appears in that
        // case too.
        if (!file.mkdirs()) {
            Log.e("PublicAlbumStorageDir", "Directory not created");
        }
        return file;
    }

    public File getPublicAlbumStorageFile(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        // canWrite is false when the file does not yet exist, so the error branch is taken for a
        // new name.
        if (!file.canWrite()) {
            Log.e("PublicAlbumStorageDir", "Directory not created");
        } else {
            Log.e("getPublicAlbumStoFile", file.toString() + "");
        }
        return file;
    }


    /**
     * Sends the file as part "userfile", with userId from login index 0. The HUD is shown before
     * the request and dismissed in both callbacks.
     */
    private void uploadFile(File file) {
        Log.e("uploadFile", "**********" + file);

        showProgress("Uploading...");


        AndroidNetworking.upload(AppConfig.BASE_URL + "/ehkko/api/user/uploadFile")
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addMultipartFile("userfile", file)
                .addMultipartParameter("userId", ((MainActivity)getActivity()).getLoginInfo(0))
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        Log.e("onProgress", bytesUploaded + "----" + totalBytes);
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        Log.e("onResponse", response + "");
                        // The response body is not checked; any JSON reply counts as success. The
                        // message is delayed by one second, and the activity is checked again,
                        // because the fragment may detach in the meantime.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                ((MainActivity) getActivity()).showToast_success("Recorded Message has been uploaded successfully.");
                                timerLayout.setVisibility(View.GONE);
                            }
                        }, 1000);


                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).showToast("Error!");
                        hideProgress();
                        Log.e("onError", error.getErrorBody() + error.getErrorDetail());
                        timerLayout.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Exceptions are swallowed, so a missing activity just means no HUD. The instance is kept for
     * hideProgress.
     */
    public void showProgress(String msg){
        try{
            kProgressHUD = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(msg)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorPrimary))
                    .show();
        }catch (Exception ex){

        }
    }

    /**
     * Dismisses only the HUD most recently created by showProgress.
     */
    public void hideProgress(){
        try {
            if (kProgressHUD != null) {
                kProgressHUD.dismiss();
            }
        }catch (Exception ex){}
    }
}
