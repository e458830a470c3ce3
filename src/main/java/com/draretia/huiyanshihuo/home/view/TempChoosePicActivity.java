/*
 * Has no layout of its own: it opens the photo picker at once, adds the chosen paths to the static
 * list Bimp.drr, and closes when the picker answers.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.os.Bundle;

import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.widget.photoview.Bimp;

import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

public class TempChoosePicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The limit is the space left in Bimp.drr; if maxSize were 9 with 3 paths held, 6 more
        // could be picked.
        PhotoPicker.builder()
                .setPhotoCount(Bimp.maxSize-Bimp.drr.size())
                .setShowCamera(false)
                .setShowGif(false)
                .setPreviewEnabled(true)
                .start(TempChoosePicActivity.this, PhotoPicker.REQUEST_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE||requestCode==PhotoPreview.REQUEST_CODE) {

                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if (photos != null) {
                    Bimp.drr.addAll(photos);
                }
                setResult(RESULT_OK);
            }
        }
        // Any result ends this activity, but only a successful pick or preview sets RESULT_OK, so
        // a cancel reaches the caller as RESULT_CANCELED.
        finish();
    }
}
