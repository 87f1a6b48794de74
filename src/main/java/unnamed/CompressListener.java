package unnamed;

import java.io.File;

/**
 * Hears how ImageCompressor does, on the main thread.
 */
public interface CompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
