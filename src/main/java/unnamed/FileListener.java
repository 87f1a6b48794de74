package unnamed;

import java.io.File;

/**
 * Hears how FileDownloader does, on its worker thread.
 */
public interface FileListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
