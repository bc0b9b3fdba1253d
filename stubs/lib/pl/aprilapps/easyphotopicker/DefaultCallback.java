// Stand-in for EasyImage's DefaultCallback (com.github.jkwiecien:EasyImage), which no registry
// here serves: what EasyImage.handleActivityResult reports.
package pl.aprilapps.easyphotopicker;

import java.io.File;
import java.util.List;

public abstract class DefaultCallback {
    public abstract void onImagePickerError(Exception e, EasyImage.ImageSource source, int type);

    public abstract void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type);
}
