// Stand-in for com.theartofdev.edmodo.cropper.CropImageView of Android-Image-Cropper, which no
// registry here serves. The app uses only its nested types (the crop view itself is not used), so
// only those are here.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    public enum Guidelines {
        ON
    }

    /** The outcome of a crop: the cropped image's URI, or the error that stopped it. */
    public static class CropResult {

        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
