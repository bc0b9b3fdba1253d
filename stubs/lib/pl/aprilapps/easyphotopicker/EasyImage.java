// Stand-in for EasyImage (com.github.jkwiecien:EasyImage), which no registry here serves: opens
// the system's image picker or camera and turns the result into a file in the app's cache. The camera
// hands its picture back as the result's "data" Bitmap: no file:// address is handed to another app.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class EasyImage {

    public enum ImageSource { GALLERY, CAMERA }

    private static final int REQUEST_GALLERY = 0x3E01;
    private static final int REQUEST_CAMERA = 0x3E02;

    // What the open picker or camera was asked for, read back when its result arrives.
    private static int lastType;
    private static File cameraFile;

    public static void openGallery(Fragment fragment, int type) {
        lastType = type;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public static void openCamera(Fragment fragment, int type) {
        lastType = type;
        cameraFile = new File(fragment.getContext().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // No EXTRA_OUTPUT is passed, so the camera app returns only its small thumbnail Bitmap.
        // EasyImage instead hands the camera a file to write the full-size picture into.
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
        // A cancelled request returns without any callback. EasyImage also reports cancellation,
        // through onCanceled.
        if ((requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA) || resultCode != Activity.RESULT_OK) {
            return;
        }
        ImageSource source = requestCode == REQUEST_GALLERY ? ImageSource.GALLERY : ImageSource.CAMERA;
        try {
            File file = source == ImageSource.CAMERA ? saveCameraPicture(data) : copyToCache(activity, data.getData());
            callback.onImagesPicked(Collections.singletonList(file), source, lastType);
        } catch (Exception e) {
            callback.onImagePickerError(e, source, lastType);
        }
    }

    private static File saveCameraPicture(Intent data) throws Exception {
        Bitmap picture = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (picture == null) {
            throw new IllegalStateException("The camera returned no picture");
        }
        try (OutputStream out = new FileOutputStream(cameraFile)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return cameraFile;
    }

    private static File copyToCache(Activity activity, Uri uri) throws Exception {
        String name = uri.getLastPathSegment();
        String extension = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + extension);
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
