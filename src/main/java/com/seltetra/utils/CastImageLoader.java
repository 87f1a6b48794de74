/*
 * Loads an image into an ImageView. A placeholder resource is shown first. A background task then
 * reads the bitmap from a file cache under the image cache directory, or downloads it and writes
 * it to that cache. The result is handed back on the main thread. The single shared loader owns a
 * main-looper Handler, and each showImage call starts its own task bound to one ImageView.
 */
package com.seltetra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CastImageLoader {

    static CastImageLoader sCastImageLoader;
    private Handler mHandler = null;

    public static String sTag = CastImageLoader.class.getSimpleName();

    /**
     * Locking on the class keeps two threads from creating separate loaders on first use.
     */
    public static CastImageLoader getInstance() {
        synchronized (CastImageLoader.class) {
            if (sCastImageLoader == null) {
                sCastImageLoader = new CastImageLoader();
            }

            return sCastImageLoader;
        }
    }

    private CastImageLoader() {
        // Bound to the main looper so the placeholder is set on the UI thread whichever thread
        // calls showImage.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void showImage(final ImageView imageView, String url, final int placeIcon) {

        // The placeholder runnable is queued before the task starts, so it reaches the main queue
        // ahead of the task's result and cannot overwrite a loaded image.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(placeIcon);
            }
        });

        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(imageView);
        imageDownloadTask.execute(url);
    }

    class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        ImageView mImageView;

        public ImageDownloadTask(ImageView imageView) {
            mImageView = imageView;
        }

        /**
         * Gives null on any failure, such as a malformed URL, a connect timeout after 20 seconds,
         * an error status or undecodable data; the connection is disconnected in finally whenever
         * one was opened.
         */
        public Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            HttpURLConnection conn = null;

            try {
                URL imageUrl = new URL(url);
                conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setConnectTimeout(20 * 1000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                try (InputStream is = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(is);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }

            return bitmap;
        }

        @Override
        protected void onPreExecute() {
            TestXlog.i(sTag, "onPreExecute() called");
        }

        private String getLocalCache(String url) {
            String localCache;

            if (TextUtils.isEmpty(url)) {
                localCache = "empty.jpg";
            } else {
                // The cache name is the URL's hash code with any minus sign dropped, followed by
                // the URL's extension; e.g. a hash of -123 for ".../b.png?x=1" gives the cache
                // directory plus "123.png".
                String fileName = String.valueOf(url.hashCode()).replace("-", "");
                localCache = PathConstants.getImageCacheDir() + fileName + PathConstants.getSuffix(url);
            }

            return localCache;
        }


        @Override
        protected Bitmap doInBackground(String... params) {
            TestXlog.i(sTag, "doInBackground(Params... params) called");

            String url = params[0];
            String localPath = getLocalCache(url);

            File file = new File(localPath);
            Bitmap bitmap;

            // A cached file that fails to decode falls through to a fresh download, and the file
            // is then overwritten.
            if (file.exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                bitmap = BitmapFactory.decodeFile(localPath, opts);

                if (bitmap != null) {
                    TestXlog.i(sTag, "doInBackground tagBitmap is not null,return it");
                    return bitmap;
                }
            }

            bitmap = downloadBitmap(url);
            TestXlog.i(sTag, "getImageInputStream:" + url);

            if (bitmap == null) {
                return null;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Downloaded images are re-encoded as JPEG at quality 60 whatever the file extension;
            // the caller still gets the decoded bitmap, not the re-encoded one.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);//直接保存的是jpg

            try {
                TestXlog.i(sTag, "save image to:" + localPath);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(baos.toByteArray());
                    fos.flush();
                }
                baos.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Void... progresses) {

            TestXlog.i(sTag, "onProgressUpdate(Progress... progresses) called");
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            TestXlog.i(sTag, "onPostExecute(Result result) called");

            // A null result leaves the placeholder in place.
            if (mImageView != null && result != null) {
                mImageView.setImageBitmap(result);
            }
        }

        @Override
        protected void onCancelled() {
            TestXlog.i(sTag, "onCancelled() called");
        }

    }
}
