/*
 * Downloads a skin's binary and image into one local watch_skin_file folder. Each finished file is
 * copied through the ContentResolver into document Uris from two SkinSource objects. Before the
 * downloads, both sources' info documents are rewritten from the bundled XML resource. exportSkin
 * stores the callback, resets completedCount, clears the folder, rewrites both info Uris and then
 * calls downloadFiles. downloadFiles queues two serial tasks. Their taskEnd passes each completed
 * file to copyFileForTarget once per source and calls onSuccess when the count reaches 2. The
 * callback and the count belong to the singleton and are replaced by each exportSkin call.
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
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import callback.OutcomeCallback;
import app.model.SkinPathPair;
import app.model.SkinSource;

public class SkinExporter {


    /**
     * AppData.backupIdSuffix, as in HealthSkinInstaller, so both classes build paths under the same
     * numbered subfolder of watch_skin_file.
     */
    protected static final String idSuffix = AppData.backupIdSuffix;
    /**
     * Lazily created by getInstance and shared by every caller.
     */
    private static SkinExporter instance = null;

    private final DocumentBuilderFactory documentBuilderFactory;
    private final TransformerFactory transformerFactory;
    /**
     * Suffixes are matched without a dot, against the lowercased file name.
     */
    private final String[] imageExtensions = {"jpg", "png", "gif", "jpeg"};
    /**
     * Counts COMPLETED events that carry a file, across both tasks. It is reset in exportSkin,
     * after reaching 2, and on a download or copy error.
     */
    private int completedCount = 0;
    /**
     * Set by exportSkin, used by onError and onSuccess.
     */
    private OutcomeCallback<Boolean> callback = null;
    /**
     * Replaced on each downloadFiles call with the newest two-task queue.
     */
    private DownloadContext.Builder downloadContext = null;

    private SkinExporter() {
        documentBuilderFactory = DocumentBuilderFactory.newInstance();
        transformerFactory = TransformerFactory.newInstance();
    }

    private void downloadFiles(final Context context, SkinPathPair imagePair, SkinPathPair binPair, final SkinSource healthSource, final SkinSource skinSource, String targetFolder) {
        // Returns without calling onError, so exportSkin's caller hears nothing from this guard.
        if (context == null || healthSource == null || skinSource == null || imagePair == null || binPair == null || !StringHelper.getInstance().isNotEmpty(targetFolder)) {
            return;
        }

        File folder = new File(targetFolder);
        // The link and file name come from each SkinPathPair. The binary task is queued first and
        // both tasks write into targetFolder.
        DownloadTask binTask = new DownloadTask.Builder(binPair.getLink(), folder)
                .setConnectionCount(1)
                .setFilename(binPair.getName())
                .setPassIfAlreadyCompleted(false)
                .build();

        DownloadTask imageTask = new DownloadTask.Builder(imagePair.getLink(), folder)
                .setConnectionCount(1)
                .setFilename(imagePair.getName())
                .setPassIfAlreadyCompleted(false)
                .build();
        // startOnSerial runs the binary task before the image task.
        downloadContext = new DownloadContext.QueueSet().commit().bindSetTask(binTask).bindSetTask(imageTask);
        downloadContext.build()
                .startOnSerial(new DownloadListener4WithSpeed() {
                    @Override
                    public void taskStart(DownloadTask task) {

                    }

                    @Override
                    public void infoReady(DownloadTask task, BreakpointInfo cause, boolean realCause, Listener4SpeedAssistExtend.Listener4SpeedModel info) {

                    }

                    @Override
                    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo cause, SpeedCalculator info) {

                    }

                    @Override
                    public void progressBlock(DownloadTask task, int blockIndex, long currentOffset, SpeedCalculator info) {

                    }

                    @Override
                    public void progress(DownloadTask task, long totalLength, SpeedCalculator info) {

                    }

                    @Override
                    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator info) {
                        AppLogger.getInstance().info("cause: " + cause.name());
                        // Each completed file is offered to both sources. For a .bin file the
                        // first call targets healthSource and the second targets skinSource. A
                        // failed copy reports its error and resets the count, so onResult(true)
                        // comes once, after both files are copied.
                        if (cause == EndCause.COMPLETED) {
                            File targetFile = task.getFile();
                            if (targetFile != null) {
                                // The count rises before the copies run, and a file that matches
                                // no Uri is skipped but still counts. copyFileToUri runs
                                // synchronously, so a failed copy resets the count before the
                                // check below. If the binary copy fails, the count drops to 0. The
                                // image then brings it only to 1, and the run ends with onError
                                // and no onSuccess.
                                completedCount++;
                                copyFileForTarget(context, healthSource.getBinUri(), healthSource.getImageUri(), targetFile);
                                copyFileForTarget(context, skinSource.getBinUri(), skinSource.getImageUri(), targetFile);
                                // Both downloads have finished
                                if (completedCount >=2) {
                                    onSuccess();
                                    // Reset after success so a later completion starts counting
                                    // from 0 again.
                                    completedCount  = 0;
                                }
                            } else {
                                onError("Write file null !");
                            }
                        } else if (realCause != null) {
                            onError("Error download:" + realCause.getMessage());
                            // A download error also clears progress. An end that is not completed
                            // and has no realCause changes nothing and is only logged.
                            completedCount  = 0;
                        }
                    }

                    @Override
                    public void connectStart(DownloadTask task, int blockCount, Map<String, List<String>> requestHeaderFields) {

                    }

                    @Override
                    public void connectEnd(DownloadTask task, int blockIndex, int contentLength, Map<String, List<String>> responseHeaderFields) {

                    }
                });
    }

    /**
     * Depth-first delete that stops at the first failure. A missing path or an unreadable listing
     * returns false.
     */
    private boolean deleteRecursively(File item) {
        if (item.isDirectory()) {
            String[] children = item.list();
            if (children == null) {
                return false;
            }
            for (String child : children) {
                boolean isDeleted = deleteRecursively(new File(item, child));
                if (!isDeleted) {
                    return false;
                }
            }
        }
        return item.delete();
    }

    public static SkinExporter getInstance() {
        // Creates the single instance under the class lock.
        synchronized (SkinExporter.class) {
            if (instance == null) {
                instance = new SkinExporter();
            }
            return instance;
        }
    }



    /**
     * Builds the same info document as the file-based installer but writes it to a content Uri.
     * The "rwt" mode truncates, so each call replaces whatever the Uri held.
     */
    private void modifyInfoXml(Context context, Uri mDocument) {
        if (mDocument == null ||context == null || documentBuilderFactory == null || transformerFactory == null) {
            return;
        }
        try (InputStream infoIs = context.getResources().openRawResource(R.raw.infos)) {
            DocumentBuilder dBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(infoIs);
            if (doc != null) {
                NodeList timeStampNode = doc.getElementsByTagName("time_stamp");
                if (timeStampNode != null && timeStampNode.getLength() > 0) {
                    // Only the first time_stamp and the first name element change, to epoch
                    // milliseconds and the app_name string.
                    timeStampNode.item(0).setTextContent("" + System.currentTimeMillis());
                }
                NodeList nameNode = doc.getElementsByTagName("name");
                if (nameNode != null && nameNode.getLength() > 0) {
                    nameNode.item(0).setTextContent("" + context.getString(R.string.app_name));
                }
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(doc);
                // The output stream is closed by try-with-resources once the transform finishes.
                try (OutputStream outputStream = context.getContentResolver().openOutputStream(mDocument, "rwt")) {
                    StreamResult fileResult = new StreamResult(outputStream);
                    transformer.transform(source, fileResult);
                }
                AppLogger.getInstance().info("file: " + mDocument);
            }
        } catch (Resources.NotFoundException | TransformerException | IOException | SAXException | ParserConfigurationException e) {
            AppLogger.getInstance().error("error modifyInfoXmlToTargetApp" + e.getMessage());
        }
    }

    /**
     * binUri receives .bin files and imageUri receives images. Any other file, or a null
     * matching Uri, is skipped without calling any callback.
     */
    private void copyFileForTarget(Context context, Uri binUri, Uri imageUri, File targetFile) {
        if (context == null || targetFile == null) {
            return;
        }
        // .bin files go to the first target, images to the second
        Uri destFile = null;
        // isBinFile is checked first. Both checks need the file to exist on disk, so a file that
        // is gone matches neither.
        if (isBinFile(targetFile) && binUri != null) {
            destFile = binUri;
        } else if (isImageFile(targetFile) && imageUri != null) {
            destFile = imageUri;
        }

        if (destFile == null) {
            return;
        }
        // A final copy of the chosen Uri, captured for logging in the anonymous callback.
        final Uri uriDocument = destFile;
        copyFileToUri(context.getContentResolver(), destFile, targetFile.getAbsolutePath(), new OutcomeCallback<Boolean>() {
            @Override
            public void onError(String message) {
                SkinExporter.this.onError(message);
                // A failed copy is reported to the export callback and clears the completed count.
                completedCount = 0;
            }

            @Override
            public void onResult(Boolean value) {
                AppLogger.getInstance().info("uriDocument:" + uriDocument);
            }
        });


    }

    /**
     * Always logs. Forwards to the callback only when exportSkin has set one.
     */
    private void onError(String error) {
        AppLogger.getInstance().error(error);
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Sends a single true. The caller is not told which files were copied.
     */
    private void onSuccess() {
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Copies a local file into destUri in 1024-byte chunks, then reports through the given
     * callback. A null callback returns at once. A null Uri or an empty path reports "Empty
     * model". If openOutputStream returns null, the loop reads the whole source, writes nothing,
     * and onResult(true) still follows.
     */
    private void copyFileToUri(ContentResolver contentResolver, Uri destUri, String sourceFilepath, OutcomeCallback<Boolean> callback) {
        if (callback == null) {
            return;
        }

        if (destUri == null || !StringHelper.getInstance().isNotEmpty(sourceFilepath)) {
            callback.onError("Empty model");
            return;
        }
        // Both streams close before onResult or onError runs.
        try (FileInputStream inputStream = new FileInputStream(sourceFilepath);
             OutputStream outputStream = contentResolver.openOutputStream(destUri, "rwt")) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                if (outputStream != null) {
                    outputStream.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            // Any exception is reported under a "FileNotFoundException" prefix, whatever its real
            // type.
            callback.onError("FileNotFoundException"  + e.getMessage());
            return;
        }
        // Runs only after the copy loop finishes without an exception.
        callback.onResult(true);
    }

    /**
     * Clears the download folder, rewrites both info files, then starts the downloads. A null
     * context, callback or source returns without any callback. imageLink, under its built name,
     * goes in as the first pair and binLink as the second.
     */
    public void exportSkin(Context context, String binLink, String imageLink, SkinSource healthSource, SkinSource skinSource, OutcomeCallback<Boolean> callback) {
        if (context == null || callback == null || healthSource == null || skinSource == null) {
            return;
        }

        this.callback = callback;
        // Resets before any download starts, so a previous run's leftover count cannot reach 2
        // early.
        completedCount = 0;
        // Names are built from the links as given; unlike the installer, these links are not
        // passed through StringHelper.resolve.
        String binName = WatchfaceApiConfig.getInstance().buildFileName(binLink);
        String imageName = WatchfaceApiConfig.getInstance().buildFileName(imageLink);

        // Only this app's folder 58 is used, with no package rewrite of the path.
        File rootFile = context.getExternalFilesDir("watch_skin_file/58/" + idSuffix);
        if (rootFile != null) {
            String targetFolder = rootFile.getAbsolutePath();
            File targetFile =  new File(targetFolder);
            // Clears previous downloads; the boolean result is ignored.
            deleteRecursively(targetFile);
            // Both info Uris are rewritten before any download starts, so they change even if the
            // downloads later fail.
            modifyInfoXml(context, healthSource.getInfoUri());
            modifyInfoXml(context, skinSource.getInfoUri());
            downloadFiles(context,
                    new SkinPathPair(imageName, imageLink),
                    new SkinPathPair(binName, binLink),
                    healthSource, skinSource, targetFolder);

        } else {
            // A null external files directory means external storage is not available.
            onError("Fail File Path!");
        }
    }

    /**
     * Lowercases the name and checks the last three letters with no dot. "face.BIN" and "cabin"
     * both match, while a missing file never does.
     */
    public boolean isBinFile(File skinFile) {
        if (skinFile == null || !skinFile.exists()) {
            return false;
        }

        String fileName = skinFile.getName().toLowerCase();
        return fileName.endsWith("bin");
    }

    /**
     * Matches the listed suffixes after lowercasing, so "Photo.JPEG" becomes "photo.jpeg" and
     * matches "jpeg". A file that does not exist returns false.
     */
    public boolean isImageFile(File skinFile) {
        if (skinFile == null || !skinFile.exists()) {
            return false;
        }

        String fileName = skinFile.getName().toLowerCase();
        for (String ext : imageExtensions) {
            if (fileName.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }


}
