// Stand-in replacement of xUtils 2's BitmapUtils, written for this project.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows a picture from an http(s) URL or a file path in a view: an ImageView gets it as its image,
 * any other view as its background. Loading and decoding run off the main thread; the picture is
 * scaled down near the view's size (or the screen's).
 */
public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The latest uri asked for each view, so a reused list cell shows only its newest picture. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImage = resId;
        return this;
    }

    public <T extends View> void display(final T container, final String uri) {
        pending.put(container, uri);
        if (TextUtils.isEmpty(uri)) {
            show(container, null);
            return;
        }
        final int width = container.getWidth() > 0 ? container.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        final int height = container.getHeight() > 0 ? container.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
        // This stub keeps no memory or disk cache, so every call downloads or reads and decodes
        // the picture again, unlike xUtils' BitmapUtils, which caches loaded pictures.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri, width, height);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(pending.get(container))) {
                            show(container, bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String uri, int width, int height) {
        try {
            InputStream in;
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                in = conn.getInputStream();
            } else {
                in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }

    private void show(View container, Bitmap bitmap) {
        if (bitmap == null && loadFailedImage == 0) {
            return;
        }
        if (container instanceof ImageView) {
            if (bitmap != null) {
                ((ImageView) container).setImageBitmap(bitmap);
            } else {
                ((ImageView) container).setImageResource(loadFailedImage);
            }
        } else if (bitmap != null) {
            container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        } else {
            container.setBackgroundResource(loadFailedImage);
        }
    }
}
