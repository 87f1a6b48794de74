/*
 * A builder that copies a local file into a folder under the same name. It is set up by chaining
 * load (source path), into (target folder) and listener. start then runs the copy in the task
 * passed to MyTask.runInBackground, using FileUtil.write2SDFromInput. The listener is called from
 * inside that task: onStart first, then onSuccess with the new file or onError.
 */
package unnamed;

import android.content.Context;

import com.seltetra.http.MyTask;
import com.seltetra.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Copies a file into a folder under its own name, off the main thread.
 */
public class FileDownloader {
    private String mPath;
    private String mDir;
    private FileListener mListener;

    public static FileDownloader with(Context context) {
        // Each call returns a new builder with nothing set.
        return new FileDownloader();
    }

    public FileDownloader load(String path) {
        mPath = path;
        return this;
    }

    public FileDownloader into(String dir) {
        mDir = dir;
        return this;
    }

    public FileDownloader listener(FileListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * load, into and listener must be called before this; a null listener or path fails inside the
     * task.
     */
    public void start() {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                mListener.onStart();
                try {
                    File src = new File(mPath);
                    // A missing source makes the FileInputStream constructor throw
                    // FileNotFoundException, which reaches onError. write2SDFromInput closes this
                    // stream.
                    File file = FileUtil.write2SDFromInput(mDir, src.getName(), new FileInputStream(src));
                    // write2SDFromInput logs write errors and returns null, so this turns the null
                    // into an IOException for onError.
                    if (file == null) {
                        throw new IOException("can't write into " + mDir);
                    }
                    mListener.onSuccess(file);
                } catch (IOException e) {
                    mListener.onError(e);
                }
            }
        }, false);
    }
}
