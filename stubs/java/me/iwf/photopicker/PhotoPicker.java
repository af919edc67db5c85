// Stand-in for the PhotoPicker library (me.iwf), which no registry serves: starts PhotoPickerActivity,
// which lets the user pick images with the system picker and returns their file paths
// under KEY_SELECTED_PHOTOS.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int photoCount = 9;
        private boolean showCamera;
        private boolean showGif;
        private boolean previewEnabled;

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            this.showGif = showGif;
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            this.previewEnabled = previewEnabled;
            return this;
        }

        public void start(Activity activity) {
            start(activity, REQUEST_CODE);
        }

        /**
         * Only photoCount reaches the activity; showCamera, showGif and previewEnabled change
         * nothing here, unlike PhotoPicker, where they add a camera tile, GIFs and preview.
         */
        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra(EXTRA_MAX_COUNT, photoCount);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
