// Stand-in for Android-Image-Cropper's CropImageView: only its Guidelines enum, which the app passes
// to CropImage.ActivityBuilder. The replacement crop screen draws no guidelines.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /**
     * Only ON here, unlike the library's enum, which also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }
}
