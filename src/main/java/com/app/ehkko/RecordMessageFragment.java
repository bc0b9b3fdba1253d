/*
 * Records a video message with the device camera and uploads it to the server. onCreateView finds
 * the views, starts the camera in video mode and attaches the click and camera listeners. The
 * start button begins capture to a file in external storage and runs an elapsed-time display, and
 * the stop button ends the capture. The camera listener's onVideoTaken then resets the controls
 * and passes the finished file to uploadFile. The lifecycle callbacks start, stop and destroy the
 * camera, and each cast of getActivity() assumes the host is MainActivity, which supplies the
 * messages and the stored user id.
 */
package com.app.ehkko;

import android.Manifest;
import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.SessionType;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class RecordMessageFragment extends Fragment {
    private KProgressHUD kProgressHUD;
    private CameraView cameraView;
    private Button startButton, stopButton;
    private TextView timeTextView;
    private LinearLayout timerLayout;
    private ImageView switchCameraImageView, switchFlashImageView;
    private String currentFileName = "";
    /**
     * Set again on every start tap; the upload uses the file the camera reports in onVideoTaken.
     */
    private File currentRecordingFile = null;
    /**
     * Replaced on every start tap so elapsed time restarts from zero; cancelled when a video is
     * taken or the camera reports an error.
     */
    private CountDownTimer countDownTimer;
    public RecordMessageFragment() {
        // Required empty public constructor
    }
    public static RecordMessageFragment newInstance(String param1, String param2) {
        RecordMessageFragment fragment = new RecordMessageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recordmessage, container, false);
        switchCameraImageView =(ImageView) view.findViewById(R.id.switchCameraImageView);
        switchFlashImageView =(ImageView) view.findViewById(R.id.switchFlashImageView);
        timerLayout =(LinearLayout) view.findViewById(R.id.timerLayout);
        timeTextView =(TextView) view.findViewById(R.id.timeTextView);
        startButton =(Button) view.findViewById(R.id.startButton);
        stopButton =(Button) view.findViewById(R.id.stopButton);
        cameraView =(CameraView)view.findViewById(R.id.cameraView);
        cameraView.setSessionType(SessionType.VIDEO);
        cameraView.start();
        // Flash starts OFF, so the first tap on the flash toggle turns it ON and shows the
        // flash_on icon.
        cameraView.setFlash(Flash.OFF);
        // The listeners and the first timer are created only after every view field above is
        // assigned, because they use those fields.
        buttonClickAction();
        cameraViewListener();
        countDownTimerAction();
        return view;
    }
    private void countDownTimerAction() {
        // Counts down from 59 minutes (3,540,000 ms) in 1,000 ms ticks. The remaining time is used
        // only to derive elapsed time, and onFinish does nothing, so the display stops advancing
        // at the 59-minute mark.
        countDownTimer = new CountDownTimer(59 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time is the total minus the remaining time. For example, 3,474,500 ms
                // remaining gives 65,500 ms elapsed, or 65 whole seconds, which shows as "01:05".
                long elapsedMillis = (59 * 60 * 1000) - millisUntilFinished;
                // Ticks inside the first second are skipped, which leaves the "00:00" set by the
                // start tap in place.
                if (elapsedMillis > 1000) {
                    int seconds = (int) (elapsedMillis / 1000);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    timeTextView.setText(String.format("%02d:%02d", minutes, seconds));
                }
            }
            @Override
            public void onFinish() {
            }
        };
    }
    private void buttonClickAction() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four permissions must already be granted. Otherwise they are requested, and
                // the user taps start again afterwards.
                String[] perms = {Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO};
                if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                    // The tap does nothing while a capture is running or while external storage is
                    // not mounted, so a second tap cannot start a second recording.
                    if (isExternalStorageWritable() && !cameraView.isCapturingVideo()) {
                        // The name uses the current time in tenths of a second. For example,
                        // 123,456 ms gives "MyRecordMsg_1234.mp4".
                        currentFileName = "MyRecordMsg_" + (Calendar.getInstance().getTimeInMillis() / 100) + ".mp4";
                        currentRecordingFile = getPublicAlbumStorageFile(currentFileName);
                        cameraView.startCapturingVideo(currentRecordingFile);
                        // Hiding the camera and flash switches during capture keeps the facing and
                        // the flash fixed for the whole recording.
                        startButton.setVisibility(View.GONE);
                        stopButton.setVisibility(View.VISIBLE);
                        switchCameraImageView.setVisibility(View.GONE);
                        switchFlashImageView.setVisibility(View.GONE);
                        timerLayout.setVisibility(View.VISIBLE);
                        timeTextView.setText("00:00");
                        // A fresh timer is built before it starts, so the elapsed time counts from
                        // this recording and does not continue from an earlier one.
                        countDownTimerAction();
                        countDownTimer.start();
                    }
                } else {
                    // Asks for every permission in perms, with the given rationale text and
                    // request code 799. Recording does not start from this tap.
                    EasyPermissions.requestPermissions(getActivity(),
                            "Permission For Video Recording", 799, perms);
                }
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only stops an active capture. The controls and the timer are reset later,
                // in onVideoTaken.
                if (cameraView.isCapturingVideo()) {
                    cameraView.stopCapturingVideo();
                }
            }
        });
        switchCameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Facing changes only while the camera is started; otherwise the tap does nothing.
                if (cameraView != null && cameraView.isStarted())
                    if (cameraView.getFacing() == Facing.BACK) {
                        cameraView.setFacing(Facing.FRONT);
                    } else {
                        cameraView.setFacing(Facing.BACK);
                    }
            }
        });
        switchFlashImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraView != null && cameraView.isStarted())
                    if (cameraView.getFlash() == Flash.ON) {
                        cameraView.setFlash(Flash.OFF);
                        switchFlashImageView.setImageResource(R.drawable.flash_off);
                    } else {
                        cameraView.setFlash(Flash.ON);
                        switchFlashImageView.setImageResource(R.drawable.flash_on);
                    }
            }
        });
    }
    private void cameraViewListener() {
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onCameraOpened(CameraOptions options) {
                // The controls appear once the camera opens, which puts the screen in its idle
                // state.
                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                switchCameraImageView.setVisibility(View.VISIBLE);
                switchFlashImageView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onCameraClosed() {
            }
            @Override
            public void onCameraError(@NonNull CameraException exception) {
                // On a camera error the screen returns to its idle state and the timer is
                // cancelled; the timer layout keeps its current visibility.
                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                switchCameraImageView.setVisibility(View.VISIBLE);
                switchFlashImageView.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).showToast("Error occurred.");
                countDownTimer.cancel();
            }
            @Override
            public void onVideoTaken(File video) {
                // Receives the file the camera wrote, and logs its path and size before the
                // upload.
                Log.e("onVideoTaken", video.toString() + "*************" + video.length());
                countDownTimer.cancel();
                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                switchCameraImageView.setVisibility(View.VISIBLE);
                switchFlashImageView.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).showToast_info("Uploading started...");
                uploadFile(video);
            }
            @Override
            public void onExposureCorrectionChanged(float newValue, @NonNull float[] bounds, @Nullable PointF[] fingers) {
            }
            @Override
            public void onZoomChanged(float newValue, @NonNull float[] bounds, @Nullable PointF[] fingers) {
            }
            @Override
            public void onFocusStart(PointF point) {
            }
            @Override
            public void onFocusEnd(boolean successful, PointF point) {
            }
            @Override
            public void onPictureTaken(byte[] jpeg) {
            }
            @Override
            public void onOrientationChanged(int orientation) {
            }
        });
    }
    public void onButtonPressed(Uri uri) {
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On the first attach the view has not been created yet, so cameraView is null; the camera
        // is then started from onCreateView and onResume.
        if (cameraView != null) {
            cameraView.start();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Start and stop are paired with resume and pause, so the camera is released while the
        // fragment is not in the foreground. destroy in onDetach frees it once the fragment leaves
        // its activity.
        cameraView.start();
    }
    @Override
    public void onPause() {
        super.onPause();
        cameraView.stop();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        if (cameraView != null) {
            cameraView.destroy();
        }
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Writable only when the state is MEDIA_MOUNTED; MEDIA_MOUNTED_READ_ONLY returns false
        // here.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            return true;
        }
        return false;
    }
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
    public File getPublicAlbumStorageDir() {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ehkko");
        if (!file.mkdirs()) {
            Log.e("PublicAlbumStorageDir", "Directory not created");
        }
        return file;
    }
    public File getPublicAlbumStorageFile(String fileName) {
        // File in the root of the external storage
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        if (!file.canWrite()) {
            Log.e("PublicAlbumStorageDir", "Directory not created");
        } else {
            Log.e("getPublicAlbumStoFile", "" + file.toString());
        }
        return file;
    }
    private void uploadFile(File file) {
        showProgress("Uploading...");
        // Sends the file as the multipart field "userfile", with MainActivity's getLoginInfo(0) as
        // "userId". The reply is parsed as a JSON object and handled by the listener below.
        AndroidNetworking.upload(AppConfig.BASE_URL + "/ehkko/api/user/uploadFile")
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addMultipartFile("userfile", file)
                .addMultipartParameter("userId", ((MainActivity) getActivity()).getLoginInfo(0))
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // Progress is only logged; the HUD shows an indeterminate spinner.
                        Log.e("onProgress", bytesUploaded + "----" + totalBytes);
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        Log.e("onResponse", "" + response);
                        // The success message and the hiding of the timer are delayed by one
                        // second. getActivity() is checked because the fragment may be detached
                        // during that delay.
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
                        // Error details go to the log and the user sees only a generic message.
                        // The timer layout is hidden, as on success.
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).showToast("Error!");
                        hideProgress();
                        Log.e("onError", error.getErrorBody() + error.getErrorDetail());
                        timerLayout.setVisibility(View.GONE);
                    }
                });
    }
    public void showProgress(String msg) {
        // Any exception while building the HUD, such as one caused by a null activity, is
        // swallowed, so the upload still runs without a spinner.
        try {
            kProgressHUD = KProgressHUD.
                    create(getActivity()).
                    setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(msg).setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary)).show();
        } catch (Exception e) {
        }
    }
    public void hideProgress() {
        try {
            // Dismisses only the most recent HUD, because showProgress replaces the reference on
            // each call.
            if (kProgressHUD != null)
                kProgressHUD.dismiss();
        } catch (Exception e) {
        }
    }
}
