/*
 * Sets up and wraps the XLog library so log lines go to the Android log and, when external storage
 * write permission is granted, to one fixed file under external storage. It also lets the log
 * files in that directory be emptied or uploaded as a multipart form. init builds a shared static
 * configuration and file printer when either of two switches is on, and printBasic calls init
 * lazily while the configuration is still null. The static wrappers d, i, v and e write only while
 * AssembleConstants.sOpenXLog is true, and uploadLog clears that flag for the length of an upload.
 * scanLocalFile runs right after a file-enabled init and keeps the file from growing past 2 MiB.
 */
package com.elvishew.xlog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.BackupStrategy;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;
import com.seltetra.config.AssembleConstants;
import com.seltetra.connection.MemoWifiManager;
import com.seltetra.http.MyTask;
import com.seltetra.tats.ZBuildConfig;
import com.seltetra.util.LogUtil;
import com.seltetra.util.ManifestUtil;
import com.seltetra.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 改xLog库 在默认输出的初始化基础上 可以按照自己的要求把log保存到文件
 * 可以它可把log在android studio 的androidMonitor控制台输出 也可看用户手机上按照可配置文件路径自动保存文件
 * 这个工具可以更有效更久远的去跟踪定位项目的bug
 */
public class XlogInstance {

    /**
     * Lazily created singleton; the instance holds no logging state of its own beyond TAG, since
     * the configuration and printer are static.
     */
    private static XlogInstance mXlogInstance;
    private String TAG = XlogInstance.class.getSimpleName();
    /**
     * Directory under external storage that holds both loggers' files and is scanned by uploadLog;
     * getLogFilePath and scanLocalFile build the same path from it.
     */
    public static final String sDirName = "xlog_tubi";
    public static final String sFileName = "TubiCast.txt";

    public static XlogInstance getInstance() {
        // Locking on the class for every call, not only the first, keeps two threads from each
        // creating an instance.
        synchronized (XlogInstance.class) {
            if (mXlogInstance == null) {
                mXlogInstance = new XlogInstance();
            }
            return mXlogInstance;
        }
    }

    public boolean isInit(){
        // True once init has run with a logging switch on; config stays null otherwise, so
        // printBasic retries init on each call.
        return config!=null;
    }


    /**
     * Set only inside init, so both fields stay null if neither switch is on.
     */
    static LogConfiguration config;
    /**
     * Holds the file printer built by init whether or not it was handed to XLog.
     */
    static Printer globalFilePrinter;

    /**
     * 初始化xlog 配置
     * @param context
     */
    public static void init(Context context){
        // Either switch enables setup, so a debug build gets logging even with sOpenXLog false,
        // though the d, i, v and e wrappers still check sOpenXLog alone.
        if (AssembleConstants.sOpenXLog || ZBuildConfig.sdebug){
            config = new LogConfiguration.Builder()
                    .logLevel(LogLevel.VERBOSE)         // Specify log level, logs below this level won't be printed, default: LogLevel.ALL
                    .tag("XlogInstance")                                         // Specify TAG, default: "X-LOG"
                    .nst()                                                 // Disable stack trace info
                    .build();

            Printer androidPrinter = new AndroidPrinter();             // Printer that print the log using android.util.Log
            // The file printer writes to the same file name and never rolls over to a backup, so
            // its size is bounded only by scanLocalFile.
            Printer filePrinter = new FilePrinter                      // Printer that print the log to the file system
                    .Builder(new File(Environment.getExternalStorageDirectory(),sDirName).getPath()) // Specify the path to save log file
                    .fileNameGenerator(new FileNameGenerator() {        // Default: ChangelessFileNameGenerator("log")
                        @Override
                        public boolean isFileNameChangeable() {
                            return false;
                        }

                        @Override
                        public String generateFileName(int logLevel, long timestamp) {
                            // A fixed name: entries of every level land in sFileName.
                            return sFileName;
                        }
                    })
                    .backupStrategy(new BackupStrategy() {
                        @Override
                        public boolean shouldBackup(File file) {
                            // Never backing up means the file printer keeps appending to one file;
                            // the size cap is enforced by scanLocalFile instead.
                            return false;
                        }
                    })
                    .logFlattener(new ClassicFlattener())
                    .build();

            // Without write permission the file printer is left out of XLog, so only the Android
            // log receives output and the file is not scanned.
            if (hasPermission(context)){
                XLog.init(config, androidPrinter, filePrinter);
                scanLocalFile();
            }else {
                XLog.init(config, androidPrinter);
            }

            globalFilePrinter = filePrinter;
            // globalFilePrinter is assigned and the second logger set up on every enabled init,
            // whatever the permission result.
            XlogInstance2.getInstance().init();
        }
    }


    /**
     * log保存文件 限制文件2M大小 超出就清空
     */
    public static void scanLocalFile(){
        // Checks only sOpenXLog, so an init enabled by the debug switch alone skips the size
        // check.
        if (AssembleConstants.sOpenXLog){
            File logDir = new File(Environment.getExternalStorageDirectory(),sDirName);
            if (logDir.exists()){
                File file = new File(getInstance().getLogFilePath());
                if (file.exists()){
                    // 2*1024*1024 is 2,097,152 bytes; a file of 2,097,153 bytes or more is deleted
                    // and recreated empty, while one of exactly 2 MiB is kept.
                    if (file.length()>2*1024*1024){
                        file.delete();
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else{
                // A missing directory is created so later writes under it have a parent.
                logDir.mkdirs();
            }
        }
    }

    /**
     * Adds a trailing newline to the message; e skips this and passes the throwable through
     * instead.
     */
    public static void d(String msg){
        if (AssembleConstants.sOpenXLog)
            XLog.d(msg+"\n");
    }

    public static void i(String msg){
        if (AssembleConstants.sOpenXLog)
            XLog.i(msg+"\n");
    }

    public static void e(String msg,Throwable throwable){
        if (AssembleConstants.sOpenXLog)
            XLog.e(msg, throwable);
    }

    public static void v(String msg){
        if (AssembleConstants.sOpenXLog)
            XLog.v(msg+"\n");
    }

    //检测是否getWriteExternalStorage权限
    public static boolean hasPermission(Context mContext) {
        // Checks the current grant state through ContextCompat; on platforms without runtime
        // permissions this reflects the manifest declaration.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }


    /**
     * 删除log文件
     */
    public void deleteLogs(Activity activity){
        // A null activity or disabled logging makes the call do nothing.
        if (AssembleConstants.sOpenXLog && activity !=null){
            // Empties both files, XlogInstance's and XlogInstance2's, in place, so the open file
            // printers go on writing to them.
            String[] logPaths = {getInstance().getLogFilePath(),XlogInstance2.getInstance().getLogFilePath()};
            for(String path:logPaths){
                File file = new File(path);
                try {
                    // Opening a FileOutputStream without append truncates the file to zero bytes,
                    // and creates it if it is absent.
                    new FileOutputStream(file).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                activity.finish();
            }
        }
    }


    /**
     * 上传Log
     *
     */
    public void uploadLog(Dialog dialog){
        if (AssembleConstants.sOpenXLog){
            // Logging is switched off before the background upload starts, so the wrappers stop
            // writing while the files are sent and emptied. Every way the upload ends closes the
            // dialog and turns it back on.
            AssembleConstants.sOpenXLog = false;
            MyTask.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The pause runs on the background thread, so the caller is not blocked;
                        // an interrupt only cuts it short.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        String url = String.format("%s/%s", "https://api.app.example", "collCrash");
                        MultipartBody.Builder builder = new MultipartBody.Builder();
                        //表单类型
                        builder.setType(MultipartBody.FORM);
                        // Values here become form fields: File values are sent as file parts and
                        // anything else as text through toString.
                        HashMap<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("model", Build.MODEL);    //手机型号
                        //添加文件
                        File logDir = new File(Environment.getExternalStorageDirectory(),sDirName);
                        // A missing or empty directory, or one whose listing returns null, ends
                        // the upload at once, restoring logging and closing the dialog.
                        if (!logDir.exists() || logDir.listFiles() ==null || logDir.listFiles().length == 0){
                            endUpload(dialog);
                            return;
                        }
                        for (File file : logDir.listFiles()) {
                            // Only the three known log file names are attached, matched
                            // case-insensitively; other files in the directory are skipped. Each
                            // key is prefixed with the file name, so every file gets its own map
                            // entry.
                            if (file.getName().equalsIgnoreCase(sFileName)
                                    || file.getName().equalsIgnoreCase(XlogInstance2.sActionsFileName)
                                    || file.getName().equalsIgnoreCase(XlogInstance2.sCrashFileName)){
                                paramsMap.put("logFile_" + file.getName(), file);
                                LogUtil.d(TAG,"upload file:"+file.getAbsolutePath());
                            }
                        }

                        for (String key : paramsMap.keySet()) {
                            Object object = paramsMap.get(key);
                            if (!(object instanceof File)) {
                                builder.addFormDataPart(key, object.toString());
                            } else {
                                File file = (File) object;
                                // Every file part uses the same field name logFile, so the map key
                                // only keeps entries apart; contentType is null, so no media type
                                // is declared for the part.
                                builder.addFormDataPart("logFile", file.getName(), createProgressRequestBody(null, file));
                            }
                        }
                        RequestBody requestBody = builder.build();
                        Request.Builder requestBuilder = new Request.Builder()
                                .url(url)
                                .post(requestBody);
                        Request request = requestBuilder.build();
                        // Derives a client from the shared one with a 50-second write timeout,
                        // leaving the shared client's settings unchanged.
                        OkHttpClient okHttpClient = Utils.sOkHttpClient.newBuilder().writeTimeout(50, TimeUnit.SECONDS).build();
                        Call call = okHttpClient.newCall(request);
                        // enqueue runs the request on OkHttp's dispatcher thread, so the
                        // callbacks, and endUpload with them, run there rather than on this
                        // background task or the main thread.
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                e.printStackTrace();
                                LogUtil.d("uploadlogs","upload fail");
                                endUpload(dialog);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (response.isSuccessful()) {
                                    String string = response.body().string();
                                    // On success every file in the directory is emptied in place,
                                    // including files that were not uploaded.
                                    for (File file : logDir.listFiles()){
                                        new FileOutputStream(file).close();
                                    }
                                    endUpload(dialog);
                                    LogUtil.d("uploadlogs","response ----->" + string);
                                    LogUtil.d("uploadlogs","upload success");
                                } else {
                                    LogUtil.d("uploadlogs","upload fail");
                                    // The unsuccessful body is closed to release the connection;
                                    // on success, string() reads the body to the end and closes
                                    // it.
                                    response.close();
                                    endUpload(dialog);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any exception while listing files, building the request or enqueueing it
                        // still restores logging and dismisses the dialog.
                        Log.e(TAG, e.toString());
                        endUpload(dialog);
                    }
                }
            },false);
        } else if (dialog != null) {
            // With logging already off, as while an upload is in progress, a second call just
            // closes the dialog without starting another upload.
            dialog.dismiss();
        }
    }

    private static void endUpload(Dialog dialog) {
        // Restores the flag that uploadLog cleared; the dialog may be null.
        AssembleConstants.sOpenXLog = true;
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Streams the file from disk rather than loading it whole; the declared length is read from
     * file.length() at call time, and logging is paused during the upload, which keeps that length
     * steady while the part is written.
     */
    public RequestBody createProgressRequestBody(final MediaType contentType, final File file) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                LogUtil.d("uploadlogs","file:" + file.getName() + ",contentLength:" + file.length());
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) {
                try {
                    Source source;
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    // Called only for its logging side effect; the returned length is discarded.
                    contentLength();
                    long sumWriten = 0;
                    long read;
                    // Each pass moves up to 2048 bytes from the file into buf and then into the
                    // sink, until the source returns -1 at end of file.
                    while ((read = source.read(buf, 2048)) != -1) {
                        sink.write(buf, read);
                        sumWriten += read;
                    }
                    source.close();
                } catch (Exception e) {
                    // A read or write error is printed and swallowed, so writeTo returns normally.
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * 用log记录基本信息.
     * @param context
     */
    public static void printBasic(Context context){
        if (AssembleConstants.sOpenXLog){
            // Sets up logging on first use, so printBasic can be called before any explicit init.
            if (!getInstance().isInit()){
                XlogInstance.init(context);
            }

            StringBuilder stringBuilder = new StringBuilder();
            String model = Build.MODEL;
            String androidOSVersion=Build.VERSION.RELEASE;
            int wlan_rssi = MemoWifiManager.getWifiStrength(context);
            String wifiName = MemoWifiManager.getWifiSSID(context);
            stringBuilder.append("======================================MainActivity OnCreate()===================================================");
            stringBuilder.append("\n Phone model="+model).
                    append("\n").append("Wifi SSID = "+wifiName).
                    append("\n").append("WIFI strength = "+wlan_rssi).append("\n").
                    append("Android Version="+androidOSVersion).append("\n").
                    append("Android VersionCode ="+ Build.VERSION.SDK_INT).append("\n").
                    append("apk VersionName ="+ ManifestUtil.getVersionName(context)).append("\n").
                    append("apk VersionCode ="+ManifestUtil.getVersionCode(context)).append("\n").
                    append("Carrier="+Build.BRAND);
            stringBuilder.append("================================================================================================================");

            // The same block is written through XLog and through XlogInstance2, so it reaches both
            // loggers' outputs.
            XLog.d(stringBuilder.toString());
            XlogInstance2.i(stringBuilder.toString());
        }
    }

    public String getLogFilePath(){
        // Builds the same path that init's file printer writes to, from sDirName and sFileName;
        // string concatenation calls toString on the storage directory File.
        return Environment.getExternalStorageDirectory()+"/"+sDirName+"/"+sFileName;
    }
}
