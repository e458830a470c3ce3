/*
 * Shows an image in a crop frame and, on confirm, saves the cropped bitmap as a timestamped JPEG
 * and returns its path to the caller. The caller supplies the source "path" and may set "trim",
 * "width" and "heigh" to control the frame's aspect ratio. The output path is chosen once during
 * init.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.widget.photoview.BitmapUtils;
import com.draretia.huiyanshihuo.widget.photoview.ClipImageLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 美图裁减
 */
public class PhotoClipActivity extends BaseActivity
{
    private ClipImageLayout mClipImageLayout;
    private Button bt_cancel, bt_ok;
    private Bitmap bitmap;
    private String tempCropFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_clip);
        init();
    }

    private void init()
    {
        bt_cancel = (Button) findViewById(R.id.bt_photo_cancle);
        bt_ok = (Button) findViewById(R.id.bt_photo_ok);
        Intent intent = getIntent();
        // Assumes the intent carries extras; getExtras() returning null would throw here.
        String path = (String) intent.getExtras().get("path");

        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        mClipImageLayout.setHorizontalPadding(1);

        // Without "trim" the frame is forced to 1:1; a non-zero width and heigh pair then
        // overrides either setting, e.g. width 4 and heigh 3 gives a 4:3 frame.
        boolean trim = intent.getBooleanExtra("trim", false);
        if (!trim)
        {
            mClipImageLayout.setProportion(1, 1);
        }
        int width = getIntent().getIntExtra("width", 0);
        int heigh = getIntent().getIntExtra("heigh", 0);
        //相机裁减自定义宽和高
        if (width != 0 && heigh != 0)
        {
            mClipImageLayout.setProportion(width, heigh);
        }

        mClipImageLayout.setImageDrawable(path);
        // Computed once per activity, so repeated crops in the same screen would write to the same
        // file.
        tempCropFilePath = getFilePath();

        bt_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If clip() returns null, nothing is saved and the screen stays open.
                bitmap = mClipImageLayout.clip();
                BitmapUtils bitmaputil = new BitmapUtils(activity);
                if (bitmap != null)
                {
                    bitmaputil.saveBitmapInSD(tempCropFilePath, bitmap);
                    Intent intent = new Intent();
                    intent.putExtra("path", tempCropFilePath);
                    setResult(RESULT_OK, intent);
                    finish();
                    // Frees the bitmap right after returning the result; the isRecycled check in
                    // recycle makes the second call from onDestroy a no-op.
                    recycle();
                }
            }

        });
    }


    /**
     * 获取绝对路径
     */
    public String getMydir()
    {
        // Uses the external storage root when it is mounted or built in, and otherwise the app's
        // cache directory; the returned path always ends with a separator.
        String mydir = null;
        //判断SD卡是否已经挂载和判断是否为可移动设备 ， 区分需要使用哪个路径
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
        {
            mydir = Environment.getExternalStorageDirectory().getPath() + File.separator;
        }
        else
        {
            mydir = activity.getCacheDir().getPath() + File.separator;
        }
        return mydir;
    }

    //根据当前时间生成图片的名称
    public String getFilePath()
    {
        String mydir = getMydir();
        // The pattern has one-second resolution, so two calls within the same second produce the
        // same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return mydir + timeStamp + ".jpg";
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        recycle();
    }

    public void recycle()
    {
        // 避免内存泄漏
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }
}
