// Stand-in replacement of the PhotoPicker library's PhotoPreview, written for this project.
package me.iwf.photopicker;

public class PhotoPreview {
    /** The request code a preview's result comes back under. */
    public static final int REQUEST_CODE = 666;
}
