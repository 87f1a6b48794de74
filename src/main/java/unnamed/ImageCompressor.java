/*
 * Copies one picture file into a target folder on a background thread and tells a listener the
 * result on the main thread. The chained setters only fill fields, so they must all run before
 * launch, which reads them from both threads. Without compression the bytes are copied as they
 * are; with it the file is decoded at a power-of-two sample size and re-encoded at quality 80.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.seltetra.http.MyTask;
import com.seltetra.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a copy of a picture into a folder, off the main thread: scaled down by powers of two until
 * its longer side is at most MAX_SIDE and re-encoded (PNG stays PNG, the rest becomes JPEG) when
 * compressing, else as it is; under its own name when retaining it, else under a new one. The
 * listener hears on the main thread.
 */
public class ImageCompressor {
    /**
     * The inSampleSize loop doubles until the sampled longer side is at or under this.
     */
    private static final int MAX_SIDE = 1920;
    /**
     * Shared by every instance; each listener call is posted here so it runs on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private String mPath;
    private String mTargetDir;
    private boolean mCompress;
    private boolean mRetainName;
    private CompressListener mListener;

    public static ImageCompressor with(Context context) {
        return new ImageCompressor();
    }

    public ImageCompressor load(String path) {
        mPath = path;
        return this;
    }

    public ImageCompressor setTargetDir(String dir) {
        mTargetDir = dir;
        return this;
    }

    public ImageCompressor setCompressEnabled(boolean compress) {
        mCompress = compress;
        return this;
    }

    public ImageCompressor setRetainName(boolean retainName) {
        mRetainName = retainName;
        return this;
    }

    public ImageCompressor setListener(CompressListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * onStart is posted before the background task starts, and the result is posted later to the
     * same queue, so the listener always hears onStart first.
     */
    public void launch() {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onStart();
            }
        });
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = write();
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess(file);
                        }
                    });
                } catch (final IOException e) {
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(e);
                        }
                    });
                }
            }
        }, false);
    }

    private File write() throws IOException {
        File src = new File(mPath);
        // With retainName off, cat.jpg becomes <millis>_cat.jpg, keeping the extension that picks
        // the output format below.
        String name = mRetainName ? src.getName() : System.currentTimeMillis() + "_" + src.getName();
        if (!mCompress) {
            File file = FileUtil.write2SDFromInput(mTargetDir, name, new FileInputStream(src));
            // A null result from the copy helper becomes an IOException so it reaches onError.
            if (file == null) {
                throw new IOException("can't write into " + mTargetDir);
            }
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, options);
        options.inSampleSize = 1;
        // Integer division: 4000x3000 gives 4000 > 1920, then 2000 > 1920, then 1000, so
        // inSampleSize is 4 and the bitmap about 1000x750. Bounds that can't be read are -1 and
        // stop the loop at 1.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(mPath, options);
        // A null bitmap means the full decode failed; it is reported through onError.
        if (bitmap == null) {
            throw new IOException("not a picture: " + mPath);
        }
        new File(mTargetDir).mkdirs();
        File file = new File(mTargetDir, name);
        // Only a .png output name keeps PNG; any other extension gets JPEG bytes under its old
        // name.
        boolean png = name.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            bitmap.recycle();
        }
        return file;
    }
}
