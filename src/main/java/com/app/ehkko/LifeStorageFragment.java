/*
 * Shows the signed-in user's stored files as a list that can be filtered by type, and lets the
 * user upload, rename, delete and open them. Each fetch fills masterList from the server.
 * filterList then rebuilds dataList from masterList for the selected tab, and dataList is the list
 * the adapter shows. Network work runs in AsyncTask subclasses: each one shows a progress HUD
 * before it starts, posts JSON in the background, and updates the lists and the adapter on the UI
 * thread when it finishes. The storage meter is worked out from masterList, so it counts every
 * file whichever tab is selected.
 */
package com.app.ehkko;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.app.ehkko.adapter.LifeStorageAdapter;
import com.app.ehkko.model.LifeStorage;
import com.app.ehkko.support.AppConfig;
import com.app.ehkko.support.JSONParser;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The adapter calls back into this fragment through the public deleteFile and openFile methods. It
 * passes a position that indexes dataList, not masterList.
 */
public class LifeStorageFragment extends Fragment {

    /**
     * This is the filtered list the adapter shows. It is always cleared and refilled in place,
     * never reassigned, because the adapter holds this exact list object.
     */
    private List<LifeStorage> dataList;
    private RecyclerView recyclerView;
    private LifeStorageAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private KProgressHUD kProgressHUD;

    private TextView f1View;
    private ImageView f2View;
    private ImageView f3View;
    private ImageView f4View;
    private ImageView f5View;

    private View storageWeightView;

    private ImageView bottom_1ImageView;
    private ImageView bottom_2ImageView;
    private ImageView bottom_3ImageView;
    private ImageView bottom_4ImageView;
    private ImageView bottom_5ImageView;

    private ImageView uploadFileImageView;

    /**
     * Holds every file from the last successful fetch. dataList holds references to these same
     * objects, so changing an entry in one list shows in the other.
     */
    private List<LifeStorage> masterList;
    /**
     * Selects the tab: 1 means all files, 2 documents, 3 audio, 4 video and 5 images. It starts at
     * 1 so that the first fetch shows everything.
     */
    private int topSelFilter=1;
    /**
     * Keeps the file picker built by addFileAction. It is replaced each time the picker is opened.
     */
    FilePickerDialog dialog;

    public LifeStorageFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method that creates a new instance of this fragment.
     * The parameters are not used.
     */
    public static LifeStorageFragment newInstance(String param1, String param2) {
        LifeStorageFragment fragment = new LifeStorageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both lists are created here, before onCreateView runs, because the adapter is built
        // there around dataList.
        masterList=new ArrayList<>();

        dataList=new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_lifestorage, container, false);

        f1View=view.findViewById(R.id.f1View);
        f2View=view.findViewById(R.id.f2View);
        f3View=view.findViewById(R.id.f3View);
        f4View=view.findViewById(R.id.f4View);
        f5View=view.findViewById(R.id.f5View);

        storageWeightView=view.findViewById(R.id.storageWeightView);

        bottom_1ImageView=view.findViewById(R.id.bottom_1ImageView);
        bottom_2ImageView=view.findViewById(R.id.bottom_2ImageView);
        bottom_3ImageView=view.findViewById(R.id.bottom_3ImageView);
        bottom_4ImageView=view.findViewById(R.id.bottom_4ImageView);
        bottom_5ImageView=view.findViewById(R.id.bottom_5ImageView);

        uploadFileImageView=view.findViewById(R.id.uploadFileImageView);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);

        // The adapter gets this fragment so its rows can call deleteFile and openFile with their
        // positions.
        mAdapter = new LifeStorageAdapter(dataList,getActivity(),this);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, because AttemptGetFile shows its own
                // progress HUD while it loads.
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
                new AttemptGetFile().execute();
            }
        });

        uploadFileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFile();
            }
        });

        // The first load happens on every view creation. Until it finishes, masterList keeps
        // whatever it last held.
        new AttemptGetFile().execute();



        // Tab and bottom-bar listeners are attached only after the view fields above have been
        // looked up, because the handlers use them.
        topFilterClick();

        bottomMenuClick();

        return view;
    }

    private void topFilterClick(){
        f1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tab handler restyles all five tabs. The chosen tab gets a white background
                // and black color, and the others get a transparent background with white. f1View
                // is text, so it changes text color, while the icons change their tint.
                f1View.setTextColor(ContextCompat.getColor(getActivity(),R.color.black));
                f1View.setBackgroundResource(R.drawable.tab_white);

                f2View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f2View.setBackgroundResource(R.drawable.tab_trans);

                f3View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f3View.setBackgroundResource(R.drawable.tab_trans);

                f4View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f4View.setBackgroundResource(R.drawable.tab_trans);

                f5View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f5View.setBackgroundResource(R.drawable.tab_trans);

                // The tab number is set before filterList runs, because filterList reads it to
                // choose the branch.
                topSelFilter=1;

                filterList();
            }
        });

        f2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                f1View.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
                f1View.setBackgroundResource(R.drawable.tab_trans);

                f2View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.black));
                f2View.setBackgroundResource(R.drawable.tab_white);

                f3View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f3View.setBackgroundResource(R.drawable.tab_trans);

                f4View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f4View.setBackgroundResource(R.drawable.tab_trans);

                f5View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f5View.setBackgroundResource(R.drawable.tab_trans);

                topSelFilter=2;

                filterList();
            }
        });

        f3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                f1View.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
                f1View.setBackgroundResource(R.drawable.tab_trans);

                f2View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f2View.setBackgroundResource(R.drawable.tab_trans);

                f3View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.black));
                f3View.setBackgroundResource(R.drawable.tab_white);

                f4View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f4View.setBackgroundResource(R.drawable.tab_trans);

                f5View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f5View.setBackgroundResource(R.drawable.tab_trans);

                topSelFilter=3;

                filterList();
            }
        });

        f4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                f1View.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
                f1View.setBackgroundResource(R.drawable.tab_trans);

                f2View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f2View.setBackgroundResource(R.drawable.tab_trans);

                f3View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f3View.setBackgroundResource(R.drawable.tab_trans);

                f4View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.black));
                f4View.setBackgroundResource(R.drawable.tab_white);

                f5View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f5View.setBackgroundResource(R.drawable.tab_trans);

                topSelFilter=4;

                filterList();
            }
        });

        f5View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                f1View.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
                f1View.setBackgroundResource(R.drawable.tab_trans);

                f2View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f2View.setBackgroundResource(R.drawable.tab_trans);

                f3View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f3View.setBackgroundResource(R.drawable.tab_trans);

                f4View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
                f4View.setBackgroundResource(R.drawable.tab_trans);

                f5View.setColorFilter(ContextCompat.getColor(getActivity(),R.color.black));
                f5View.setBackgroundResource(R.drawable.tab_white);

                topSelFilter=5;

                filterList();
            }
        });
    }

    /**
     * Rebuilds dataList from masterList using topSelFilter, then refreshes the adapter. Any value
     * outside 1 to 5 leaves the list empty.
     */
    private void filterList(){
        

        // The list is cleared in place so the adapter's reference stays valid.
        if(dataList.size()>0){
            dataList.clear();
        }


        if(topSelFilter==1){
            dataList.addAll(masterList);
        }else if(topSelFilter==2){
            // Documents: everything that is neither video, audio nor image
            for(int i=0;i<masterList.size();i++){
                String fileName=masterList.get(i).getFileName().trim();

                // Names are matched with contains, so an extension can appear anywhere in the
                // name. For example, "report.pdf" matches none of the three groups and is kept as
                // a document, while "clip.mp4" matches the video group and is skipped.
                if(fileName.contains(".mkv") || fileName.contains(".mp4") || fileName.contains(".3gp") || fileName.contains(".webm")){
                    
                }else if(fileName.contains(".mp3") || fileName.contains(".ogg") || fileName.contains(".wav") || fileName.contains(".aac") || fileName.contains(".m4a")){
                    
                }else if(fileName.contains(".png") || fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".webp")){
                    
                }else{
                    // Only names that match no video, audio or image pattern reach this branch.
                    dataList.add(masterList.get(i));
                }

            }
        }else if(topSelFilter==3){
            for(int i=0;i<masterList.size();i++){
                String fileName=masterList.get(i).getFileName().trim();

                // This uses the same audio patterns as the exclusion in the documents branch, so
                // the two tabs stay disjoint.
                if(fileName.contains(".mp3") || fileName.contains(".ogg") || fileName.contains(".wav") || fileName.contains(".aac") || fileName.contains(".m4a")){
                    dataList.add(masterList.get(i));
                }

            }
        }else if(topSelFilter==4){
            for(int i=0;i<masterList.size();i++){
                String fileName=masterList.get(i).getFileName().trim();

                // This uses the same video patterns that the documents tab excludes.
                if(fileName.contains(".mkv") || fileName.contains(".mp4") || fileName.contains(".3gp") || fileName.contains(".webm")){
                    dataList.add(masterList.get(i));
                }

            }
        }else if(topSelFilter==5){
            for(int i=0;i<masterList.size();i++){
                String fileName=masterList.get(i).getFileName().trim();

                // This uses the same image patterns that the documents tab excludes.
                if(fileName.contains(".png") || fileName.contains(".jpg") || fileName.contains(".jpeg") || fileName.contains(".webp")){
                    dataList.add(masterList.get(i));
                }

            }
        }


        // A full notify is used because any number of rows may have changed.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A position at or past the end of dataList is ignored. A valid position sends that file's id
     * to the server, and nothing changes locally until AttemptRemoveFile succeeds.
     */
    public void deleteFile(int position){
       if(dataList.size()>position){
    new AttemptRemoveFile().execute(dataList.get(position).getFileId());
       }
    }

    /**
     * The position is used as given, so it must be a valid index into dataList.
     */
    public void openFile(int position){
        alertFile(dataList.get(position));
    }

    /**
     * Builds a title-less dialog with a transparent background. The user can rename the file (ok),
     * open it, or cancel.
     */
    private void alertFile(final LifeStorage file) {

        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View alertView = inflater.inflate(R.layout.alert_file, null);

        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(alertView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final TextView fileTypeView = (TextView) alertView.findViewById(R.id.fileTypeTextView);
        final TextView okView = (TextView) alertView.findViewById(R.id.okTextView);
        final TextView openView = (TextView) alertView.findViewById(R.id.openTextView);
        final TextView cancelView = (TextView) alertView.findViewById(R.id.cancelTextView);
        final EditText fileEditText = (EditText) alertView.findViewById(R.id.fileEditText);

        fileTypeView.setText(file.getFileType());
        // Only the base name is put in the box for editing. AttemptRenameFile adds the old
        // extension back on success.
        fileEditText.append(removeExtension(file.getFileName())+"");

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String newName=fileEditText.getText().toString().trim();

                // A blank name is ignored and the dialog stays open. Otherwise the rename request
                // starts and the dialog closes before the result is known.
                if(newName.length()>0){
                    new AttemptRenameFile().execute(file.getFileId(),newName);
                    alertDialog.dismiss();
                }

            }
        });

        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String newName=fileEditText.getText().toString().trim();

                // Opening also needs the text box to be non-empty, even though it opens the stored
                // file name and not the edited text.
                if(newName.length()>0){


                    // Files are matched on the server-given type string with contains. A type
                    // containing neither "video" nor "image" just closes the dialog.
                    if(file.getFileType().contains("video")){
                        Intent openVideoIntent = new Intent(getActivity(), VideoViewActivity.class);
                        openVideoIntent.putExtra("fileName", file.getFileName());
                        startActivity(openVideoIntent);
                    }else if(file.getFileType().contains("image")){
                        Intent openImageIntent = new Intent(getActivity(), ShowImageActivity.class);
                        openImageIntent.putExtra("fileName", file.getFileName());
                        startActivity(openImageIntent);
                    }


                    alertDialog.dismiss();
                }

            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Cuts at the last dot, but only when the first dot is not at index 0. For example,
     * "notes.v2.pdf" gives "notes.v2", while ".profile" and ".a.b" are returned unchanged.
     */
    public String removeExtension(String s) {
        if(s.indexOf(".")>0){
            return s.substring(0,s.lastIndexOf("."));
        }else{
            return s;
        }
    }

    /**
     * Returns the text after the last dot, or an empty string when there is no dot or the only
     * last dot is at index 0. For example, "a.b.c" gives "c" and ".hidden" gives "".
     */
    private String getFileExtension(String file) {
        String extension="";
        if (file.lastIndexOf(".") != -1 && file.lastIndexOf(".")!= 0)
            extension= file.substring(file.lastIndexOf(".")+1);
        return extension;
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
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Resizes storageWeightView by setting its LinearLayout weight to the used percentage, while
     * keeping its current width and height.
     */
    private void setStorageMeter(){

        float perOccu=loadStorageMeter();

        //Weight

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(storageWeightView.getLayoutParams().width,storageWeightView.getLayoutParams().height,perOccu);
        // A new LayoutParams is set, not the old one edited, so the weight takes effect on the
        // next layout.
        storageWeightView.setLayoutParams(param);

    }

    /**
     * Adds up the file sizes in masterList and returns them as a percentage of 15728640, which is
     * 15 × 1024 × 1024. The sizes are in whatever unit the server gives for fileSize.
     */
    public float loadStorageMeter(){

        float totalSize=0;
        for(int i=0;i<masterList.size();i++){
            LifeStorage storage=masterList.get(i);

            // Null, blank or non-numeric sizes are skipped, so one bad entry does not stop the
            // total.
            try{
                if(storage.getFileSize()!=null && storage.getFileSize().trim().length()>0){
                    totalSize=totalSize+Float.parseFloat(storage.getFileSize().trim());
                }
            }catch (NumberFormatException ex){

            }

        }


        float maxLimit=15728640f; //15MB

        // For example, a total of 7864320 gives 50. The value is not capped, so totals above the
        // limit give more than 100.
        float perOccu=(totalSize*100f)/maxLimit;

        Log.e("maxLimit",maxLimit+"");
        Log.e("totalFileSpace",totalSize+"");
        Log.e("totalPerOccu",perOccu+"");

        return perOccu;
    }

    /**
     * Each call builds and shows a new HUD and stores only the newest one in kProgressHUD. Any
     * exception, such as one from a detached fragment, is ignored.
     */
    public void showProgress(String msg) {
        try {
            kProgressHUD = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(msg)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                    .show();
        } catch (Exception ex) {

        }

    }

    /**
     * Dismisses only the HUD stored last. Errors are ignored, so calling it twice is harmless.
     */
    public void hideProgress() {
        try {
            if (kProgressHUD != null) {
                kProgressHUD.dismiss();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Opens the picker only when camera and both storage permissions are already granted.
     */
    public void selectFile(){

        String[] permissions = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            addFileAction();
        } else {
            // Otherwise it asks for them with request code 799, and the picker is not opened in
            // this call.
            EasyPermissions.requestPermissions(getActivity(), "Permission For Gallery", 799, permissions);
        }

    }

    /**
     * Sets up a picker that allows one file only, with directories not selectable, starting at the
     * library's default directory.
     */
    public void addFileAction(){

        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File(DialogConfigs.DEFAULT_DIR);
        properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);



        dialog = new FilePickerDialog(getActivity(),properties);
        dialog.setTitle("Select a File");

        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                //files is the array of the paths of files selected by the Application User.
                Log.e("files",files.length+" : "+files[0]);
                // Single mode means only the first path is used.
                File file=new File(files[0]);
                uploadFile(file);
            }
        });

        dialog.show();

    }

    /**
     * Sends the file as the multipart part "userfile", with the user id taken from
     * MainActivity.getLoginInfo(0). Progress is only logged.
     */
    private void uploadFile(File file){

        showProgress("Uploading...");

        AndroidNetworking.upload(AppConfig.BASE_URL + "/ehkko/api/user/uploadFile")
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .addMultipartFile("userfile",file)
                .addMultipartParameter("userId", ((MainActivity)getActivity()).getLoginInfo(0))
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        Log.e("onProgress",bytesUploaded+"----"+totalBytes);
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The HUD is hidden as soon as any JSON response arrives. The response
                        // body is only logged, and the success path follows.
                        hideProgress();
                        Log.e("onResponse",response+"");

                        Handler handler =new Handler();
                        // The success toast and the reload wait one second. getActivity is checked
                        // again because the fragment may have been detached in that time.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                ((MainActivity)getActivity()).showToast_success("File has been uploaded successfully.");


                                new AttemptGetFile().execute();

                            }
                        },1000);

                    }
                    @Override
                    public void onError(ANError error) {
                        // The toast is skipped when the fragment is detached, but the HUD is still
                        // dismissed.
                        if (getActivity() != null)
                            ((MainActivity)getActivity()).showToast("Error!");
                        hideProgress();
                        Log.e("onError",error.getErrorBody()+""+error.getErrorDetail());
                    }
                });


    }




    /**
     * Fetches the file list and replaces masterList with it. On success it redraws the meter and
     * reapplies the current tab filter.
     */
    class AttemptGetFile extends AsyncTask<String, String, String> {

        /**
         * Only issuccess decides what onPostExecute does. An exception leaves it false, so errors
         * end in the generic toast.
         */
        boolean failure = false;
        boolean issuccess = false;
        String errorMsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress("Please wait...");

        }

        @Override
        protected String doInBackground(String... args) {

            String finalURL=AppConfig.BASE_URL + "/ehkko/api/user/getFileList";

            try {
                // Building Parameters
                JSONObject object = new JSONObject();
                // This runs on the background thread and casts the host activity, so the fragment
                // must still be attached to MainActivity when it runs.
                object.put("userId", ((MainActivity)getActivity()).getLoginInfo(0));


                Log.e("finalURL", Calendar.getInstance().getTime()+"  -->"+finalURL);
                Log.e("request", object+"");

                JSONObject json = new JSONParser().makeHttpRequest(finalURL,
                        "POST", object);

                // check your log for json response
                Log.e("response", json + "");

                // json success tag
                if (json.has("status") && json.getInt("statusCode") == 200) {

                    // The list is parsed from the "contactData" array of the response with Gson.
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<LifeStorage>>(){}.getType();
                    List<LifeStorage> list = gson.fromJson(json.getJSONArray("contactData").toString().trim(), type);

                    // masterList is filled here, on the worker thread. dataList is rebuilt from it
                    // only in onPostExecute.
                    if(masterList.size()>0){
                        masterList.clear();
                    }
                    masterList.addAll(list);

                    issuccess = true;
                } else {
                    // The server's message, if there is one, is kept for the error toast.
                    if (json.has("message")) {

                        errorMsg = json.getString("message");
                    }
                    issuccess = false;
                }
            } catch (JSONException e) {
                // A missing statusCode or bad JSON ends up here, leaving issuccess false.
                failure = true;

            } catch (Exception ex) {
                failure = true;

            }

            return null;
        }

        /**
         * Runs on the UI thread. The HUD is always hidden first, and nothing else happens once the
         * fragment is detached.
         */
        protected void onPostExecute(String s) {
            hideProgress();
            if (getActivity() == null) return;
            if (issuccess) {
                // The meter is computed from the refreshed masterList, and then dataList is
                // rebuilt for the selected tab.
                setStorageMeter();
                filterList();
            } else {
                if(errorMsg!=null && errorMsg.trim().length()>0){
                    ((MainActivity)getActivity()).showToast(errorMsg);
                }else{
                    ((MainActivity)getActivity()).showToast("Please try later.");
                }
            }


        }
    }


    /**
     * Deletes one file on the server by id. On success it removes the matching object from both
     * lists.
     */
    private class AttemptRemoveFile extends AsyncTask<String, String, String> {

        boolean failure = false;
        boolean issuccess = false;
        String errorMsg = "";
        /**
         * Stays null when no row in dataList has the given id. If several rows match, the last one
         * found is kept.
         */
        LifeStorage removed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress("Please wait...");

        }

        @Override
        protected String doInBackground(String... args) {

            String finalURL=AppConfig.BASE_URL + "/ehkko/api/user/deleteData";

            try {
                // Building Parameters
                JSONObject object = new JSONObject();
                object.put("userId", ((MainActivity)getActivity()).getLoginInfo(0));
                object.put("fileId", args[0]);
                object.put("deleteData","files");


                Log.e("finalURL", Calendar.getInstance().getTime()+"  -->"+finalURL);
                Log.e("request", object+"");

                JSONObject json = new JSONParser().makeHttpRequest(finalURL,
                        "POST", object);

                // check your log for json response
                Log.e("response", json + "");

                // json success tag
                if (json.has("status") && json.getInt("statusCode") == 200) {

                    // The id is matched after trimming both sides and ignoring case. Only dataList
                    // is searched, so the file must be visible in the current tab.
                    for(int i=0;i<dataList.size();i++){

                        LifeStorage storage=dataList.get(i);

                        if(storage.getFileId().trim().equalsIgnoreCase(args[0].trim())){
                            removed = storage;

                        }
                    }
                    issuccess = true;
                } else {
                    if (json.has("message")) {

                        errorMsg = json.getString("message");
                    }
                    issuccess = false;
                }
            } catch (JSONException e) {
                failure = true;

            } catch (Exception ex) {
                failure = true;

            }

            return null;
        }

        protected void onPostExecute(String s) {
            hideProgress();
            if (getActivity() == null) return;
            if (issuccess) {
                // The same object is removed from both lists because dataList was filled with
                // references from masterList. The meter is then recomputed from the smaller
                // masterList.
                masterList.remove(removed);
                dataList.remove(removed);
                mAdapter.notifyDataSetChanged();
                setStorageMeter();
                ((MainActivity)getActivity()).showToast_success("File has been removed successfully.");
            } else {
                if(errorMsg!=null && errorMsg.trim().length()>0){
                    ((MainActivity)getActivity()).showToast(errorMsg);
                }else{
                    ((MainActivity)getActivity()).showToast("Please try later.");
                }
            }


        }
    }

    /**
     * Renames a file on the server. On success it updates the local name and keeps the old
     * extension.
     */
    private class AttemptRenameFile extends AsyncTask<String, String, String> {

        boolean failure = false;
        boolean issuccess = false;
        String errorMsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress("Please wait...");

        }

        @Override
        protected String doInBackground(String... args) {

            String finalURL=AppConfig.BASE_URL + "/ehkko/api/user/fileNameChange";

            try {
                // Building Parameters
                JSONObject object = new JSONObject();
                object.put("userId", ((MainActivity)getActivity()).getLoginInfo(0));
                object.put("fileId", args[0]);
                object.put("fileNewName",args[1]);


                Log.e("finalURL", Calendar.getInstance().getTime()+"  -->"+finalURL);
                Log.e("request", object+"");

                JSONObject json = new JSONParser().makeHttpRequest(finalURL,
                        "POST", object);

                // check your log for json response
                Log.e("response", json + "");

                // json success tag
                if (json.has("status") && json.getInt("statusCode") == 200) {

                    for(int i=0;i<dataList.size();i++){

                        LifeStorage storage=dataList.get(i);

                        if(storage.getFileId().trim().equalsIgnoreCase(args[0].trim())){

                            // For example, renaming "report.pdf" with "summary" gives
                            // "summary.pdf". A name with no extension ends with a bare dot.
                            storage.setFileName(args[1].trim()+"."+getFileExtension(storage.getFileName()));

                            // The same object is modified and set back, so the entry in masterList
                            // gets the new name too.
                            dataList.set(i,storage);
                        }
                    }
                    issuccess = true;
                } else {
                    if (json.has("message")) {

                        errorMsg = json.getString("message");
                    }
                    issuccess = false;
                }
            } catch (JSONException e) {
                failure = true;

            } catch (Exception ex) {
                failure = true;

            }

            return null;
        }

        protected void onPostExecute(String s) {
            hideProgress();
            if (getActivity() == null) return;
            if (issuccess) {
                // The filter is not run again. The extension is kept, so the file stays in the
                // same tab.
                mAdapter.notifyDataSetChanged();
                ((MainActivity)getActivity()).showToast_success("File has been updated successfully.");
            } else {
                if(errorMsg!=null && errorMsg.trim().length()>0){
                    ((MainActivity)getActivity()).showToast(errorMsg);
                }else{
                    ((MainActivity)getActivity()).showToast("Please try later.");
                }
            }


        }
    }

    /**
     * The first four bottom icons call navigation methods on MainActivity. Each cast needs the
     * fragment to be attached to a MainActivity when the icon is clicked.
     */
    private void bottomMenuClick(){
        bottom_1ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).loadDashboard();
            }
        });

        bottom_2ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).loadFriendFamilyDetail();
            }
        });

        bottom_3ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).loadEhkko();
            }
        });

        bottom_4ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).loadLifeStorage();
            }
        });
        bottom_5ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }




}
