/*
 * Downloads a watch-face binary and its preview image into a private external folder, copies each
 * into a content Uri the caller chooses, and reports one outcome through an OutcomeCallback.
 * downloadSkin checks its input, wipes the folder, writes a stamped copy of the bundled info XML
 * to infoUri, and hands both URLs to startDownload. startDownload runs the two downloads one after
 * the other through OkDownload. Each completed task is counted and copied to the target that
 * matches its file extension, and after two counted completions success is reported. The singleton
 * holds the callback and the completion count as shared state, so a new downloadSkin call replaces
 * both for any run still in progress.
 */
package app.skin;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.ralrenia.miband5.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import callback.OutcomeCallback;

public class WatchSkinDownloader {

    /**
     * Folder name under watch_skin_file/58, taken from the same AppData value that buildFileName
     * uses as the base of each downloaded file name.
     */
    protected static final String folderTag = AppData.backupIdSuffix;
    /**
     * Created lazily by getInstance; every caller shares this one object and its callback state.
     */
    private static WatchSkinDownloader instance = null;
    /**
     * Both factories are made once per instance and reused by every modifyInfoXml call.
     */
    private final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    private final TransformerFactory transformerFactory = TransformerFactory.newInstance();
    /**
     * Lower-case suffixes without a leading dot, which isImageFile matches against the lower-cased
     * file name.
     */
    private final String[] imageExtensions = {
            "jpg", "png", "gif", "jpeg"
    };
    /**
     * Counts the tasks of the current run that have completed and been copied; it is reset to 0 on
     * success, on a download error and on a copy error.
     */
    private int completedCount = 0;
    /**
     * Receives onError for each reported failure and onResult(true) once both files are done; each
     * downloadSkin call replaces it.
     */
    private OutcomeCallback<Boolean> callback = null;
    private DownloadContext.Builder downloadGroup = null;

    private WatchSkinDownloader() {


    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static synchronized WatchSkinDownloader getInstance() {
        if (null == instance) {
            synchronized (WatchSkinDownloader.class) {
                if (null == instance) {
                    instance = new WatchSkinDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns without calling the callback when context, callback or either target Uri is null, or
     * when either URL is empty; infoUri may be null, in which case modifyInfoXml skips the info
     * step.
     */
    public void downloadSkin(Uri infoUri, String imageUrl, Uri imageTargetFile, String binUrl, Uri binTargetFile, Context context, OutcomeCallback<Boolean> callback) {
        if (context == null || callback == null || imageTargetFile == null || binTargetFile == null || !StringHelper.getInstance().isNotEmpty(binUrl) || !StringHelper.getInstance().isNotEmpty(imageUrl)) {
            return;
        }
        this.callback = callback;
        // Starts the count at zero, even if an earlier run stopped partway.
        this.completedCount = 0;
        // When the AppData base has no dot, the two names differ only by the extension taken from
        // each URL, e.g. base "abc" gives "abc.bin" and "abc.png" for URLs ending in .bin and
        // .png.
        String binFileName = WatchfaceApiConfig.getInstance().buildFileName(binUrl);
        String imageFileName = WatchfaceApiConfig.getInstance().buildFileName(imageUrl);

        // getExternalFilesDir returns null when external storage is unavailable, which leads to
        // the "Fail File Path!" error below.
        File downloadDir = context.getExternalFilesDir("watch_skin_file/58/" + WatchSkinDownloader.folderTag);
        if (downloadDir != null) {
            String downloadDirPath = downloadDir.getAbsolutePath();
            // Removes files left from an earlier run, along with the folder itself; the boolean
            // result is not checked, so a partial delete still lets the download go ahead.
            deleteRecursive(new File(downloadDirPath));  // clean

            // Runs on the calling thread before the downloads start; its failures are only logged,
            // so the download goes ahead even if the info file was not written.
            modifyInfoXml(context, infoUri);

            // The URLs pass through StringHelper.resolve here, while the file names above were
            // built from the unresolved URLs.
            startDownload(context, StringHelper.getInstance().resolve(binUrl), binTargetFile, binFileName, StringHelper.getInstance().resolve(imageUrl), imageTargetFile, imageFileName, downloadDirPath);
        } else {
            reportError("Fail File Path!");
        }
    }

    /**
     * Repeats downloadSkin's checks and also requires a non-empty directory path; if a check fails
     * it returns without calling the callback.
     */
    private void startDownload(Context context, String binUrl, Uri binTargetFile, String binFileName, String imageUrl, Uri imageTargetFile, String imageFileName, String downloadDirPath) {
        if (context == null || binTargetFile == null || imageTargetFile == null || !StringHelper.getInstance().isNotEmpty(binUrl) || !StringHelper.getInstance().isNotEmpty(imageUrl) || !StringHelper.getInstance().isNotEmpty(downloadDirPath)) {
            return;
        }
        File downloadDir = new File(downloadDirPath);

        // One connection per task; setPassIfAlreadyCompleted(false) makes OkDownload fetch the
        // file again even when it has a completed record for the same task.
        DownloadTask binTask = new DownloadTask.Builder(binUrl, downloadDir)
                .setConnectionCount(1)
                .setFilename(binFileName)
                .setPassIfAlreadyCompleted(false)
                .build();

        DownloadTask imageTask = new DownloadTask.Builder(imageUrl, downloadDir)
                .setConnectionCount(1)
                .setFilename(imageFileName)
                .setPassIfAlreadyCompleted(false)
                .build();

        // The bin task is bound first, so startOnSerial downloads it before the image.
        downloadGroup = new DownloadContext.QueueSet()
                .commit()
                .bindSetTask(binTask)
                .bindSetTask(imageTask);
        // taskEnd is the only overridden method with a body. It handles each task's end state.
        downloadGroup.build().startOnSerial(new DownloadListener4WithSpeed() {
            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception e, SpeedCalculator info) {
                AppLogger.getInstance().info("cause: " + cause.name());
                // Example: the bin task completes, the count becomes 1 and the file goes to
                // binTargetFile; the image task completes, the count becomes 2 and the file goes
                // to imageTargetFile, then onResult(true) fires and the count returns to 0.
                if (cause == EndCause.COMPLETED) {
                    if (task.getFile() == null) {
                        reportError("Write file null !");
                        return;
                    }
                    // The count goes up before the copy; a failed copy reports its error and
                    // resets it, so onResult comes once, after both files are copied.
                    completedCount++;
                    copyDownloadedFile(context, binTargetFile, imageTargetFile, task.getFile());

                    if (completedCount >= 2) {
                        reportSuccess();
                        completedCount = 0;
                    }
                } else if (e != null) {
                    reportError("Error download:" + e.getMessage());
                    completedCount = 0;
                }
            }

            @Override
            public void taskStart(DownloadTask task) {

            }

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo cause, boolean realCause, Listener4SpeedAssistExtend.Listener4SpeedModel model) {

            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockInfo) {

            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long currentOffset, SpeedCalculator blockInfo) {

            }

            @Override
            public void progress(DownloadTask task, long totalLength, SpeedCalculator blockInfo) {

            }

            @Override
            public void connectStart(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void connectEnd(DownloadTask task, int requestCode, int responseCode, Map<String, List<String>> responseHeaderFields) {

            }
        });
    }

    /**
     * Deletes depth-first, removing children before their directory; the first failure stops the
     * walk and returns false, leaving the rest in place, and a null child list also returns false.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children == null) {
                return false;
            }
            for (String child : children) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Fills the bundled raw infos XML and writes it to uriFile: the first time_stamp element gets
     * the current epoch milliseconds and the first name element gets the app name; elements that
     * are absent are simply not set.
     */
    private void modifyInfoXml(Context context, Uri uriFile) {
        if (uriFile == null || context == null || documentBuilderFactory == null || transformerFactory == null) {
            return;
        }
        try (InputStream inputStream = context.getResources().openRawResource(R.raw.infos)) {
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            Document document = builder.parse(inputStream);

            if (document != null) {
                NodeList timeStampList = document.getElementsByTagName("time_stamp");
                if (timeStampList != null && timeStampList.getLength() > 0) {
                    Node timeStampNode = timeStampList.item(0);
                    timeStampNode.setTextContent(System.currentTimeMillis() + "");
                }

                NodeList nameList = document.getElementsByTagName("name");
                if (nameList != null && nameList.getLength() > 0) {
                    Node nameNode = nameList.item(0);
                    nameNode.setTextContent(context.getString(R.string.app_name) + "");
                }

                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(document);
                // Mode "rwt" opens the target for read-write and truncates it, so an older, longer
                // file leaves no trailing bytes.
                try (OutputStream outputStream = context.getContentResolver().openOutputStream(uriFile, "rwt")) { // Write mode
                    transformer.transform(source, new StreamResult(outputStream));
                }

                AppLogger.getInstance().info("file: " + uriFile);
            }
        } catch (Resources.NotFoundException | TransformerException | IOException | SAXException |
                 ParserConfigurationException ex) {
            // Errors here are logged only and never reach the download callback.
            AppLogger.getInstance().error("error modifyInfoXmlToTargetApp" + ex.getMessage());
        }
    }
    /**
     * Picks the destination from the downloaded file's extension; a file that matches neither
     * check, or whose matching target is null, is not copied and produces no callback.
     */
    private void copyDownloadedFile(Context context, Uri targetBinPath, Uri targetImgPath, File sourceFile) {
        if (context == null || sourceFile == null) {
            return;
        }
        Uri uriDocument = null;
        // The bin check comes first, so a name ending in "bin" goes to the bin target even when an
        // image target is also set.
        if (isBinFile(sourceFile) && targetBinPath != null) {
            uriDocument = targetBinPath;
        } else if (isImageFile(sourceFile) && targetImgPath != null) {
            uriDocument = targetImgPath;
        }
        if (uriDocument == null) {
            return;
        }

        Uri finalUriDocument = uriDocument;
        // copyFile runs synchronously on the listener's thread, so onError has already reset
        // completedCount before taskEnd checks it.
        copyFile(context.getContentResolver(), uriDocument, sourceFile.getAbsolutePath(), new OutcomeCallback<Boolean>() {
            @Override
            public void onError(String message) {
                reportError(message);
                completedCount = 0;
            }

            @Override
            public void onResult(Boolean success) {
                AppLogger.getInstance().info("uriDocument:" + finalUriDocument);
            }
        });
    }

    /**
     * Logs every error, then forwards it when a callback is set.
     */
    private void reportError(String errorMessage) {
        AppLogger.getInstance().error(errorMessage);
        if (callback != null) {
            callback.onError(errorMessage);
        }
    }

    private void reportSuccess() {
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Returns without a call when resultCallback is null. Any exception is reported through
     * onError and suppresses onResult.
     */
    private void copyFile(ContentResolver contentResolver, Uri destinationUri, String sourcePath, OutcomeCallback<Boolean> resultCallback) {
        if (resultCallback == null) {
            return;
        }
        // A null destination or an empty source path reports "Empty model" instead of copying.
        if (destinationUri != null && StringHelper.getInstance().isNotEmpty(sourcePath)) {
            try (InputStream inputStream = new FileInputStream(sourcePath)) {
                try (OutputStream outputStream = contentResolver.openOutputStream(destinationUri, "rwt")) {
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[1024];
                    int readLength;
                    while ((readLength = inputStream.read(buffer)) > 0) {
                        if (outputStream != null) {
                            outputStream.write(buffer, 0, readLength);
                        }
                    }
                }
            } catch (Exception ex) {
                resultCallback.onError("FileNotFoundException" + ex.getMessage());
                return;
            }
            resultCallback.onResult(true);
        } else {
            resultCallback.onError("Empty model");
        }
    }

    /**
     * Matches any existing file whose lower-cased name ends in the letters "bin", with or without
     * a dot before them.
     */
    public boolean isBinFile(File file) {
        if (file != null && file.exists()) {
            return file.getName().toLowerCase().endsWith("bin");
        }
        return false;
    }

    /**
     * True for an existing file whose lower-cased name ends with any imageExtensions entry, e.g.
     * "abc.PNG" matches "png".
     */
    public boolean isImageFile(File file) {
        if (file != null && file.exists()) {
            String name = file.getName().toLowerCase();
            for (String ext : imageExtensions) {
                if (name.endsWith(ext)) {
                    return true;
                }
            }
        }
        return false;
    }

}
