/*
 * Downloads a binary file and an image from two links into two numbered watch_skin_file folders,
 * and reports one Uri when the downloads finish. The folder paths are rewritten to point at
 * another package's external files directory. installSkin stores the callback, resets
 * completedCount, clears both folders and hands the resolved links to downloadFiles. downloadFiles
 * queues four serial tasks that share one listener. Its taskEnd counts completions, seeds
 * infos.xml in both folders through modifyInfoXml, and sends failures to onError. The callback and
 * the counter live in the singleton, so a second installSkin before the first finishes replaces
 * the callback and restarts the count.
 */
package app.skin;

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
import java.io.IOException;
import java.io.InputStream;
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

public class HealthSkinInstaller {
    /**
     * Last path segment of both download folders, shared with AppData.backupIdSuffix.
     */
    protected static final String idSuffix = AppData.backupIdSuffix;

    private static HealthSkinInstaller instance = null;

    private final DocumentBuilderFactory documentBuilderFactory;
    private final TransformerFactory transformerFactory;
    /**
     * Set by installSkin and read by onError and onSuccess. It is null until the first installSkin
     * call.
     */
    private OutcomeCallback<Uri> callback = null;
    /**
     * Counts tasks that end COMPLETED with a non-null file. Only installSkin resets it; a failed
     * task leaves it unchanged.
     */
    private int completedCount = 0;
    /**
     * Replaced on every downloadFiles call with the builder for the newest four-task queue.
     */
    private DownloadContext.Builder downloadContext = null;

    private HealthSkinInstaller() {
        // Both factories are built once and reused by every modifyInfoXml call.
        documentBuilderFactory = DocumentBuilderFactory.newInstance();
        transformerFactory = TransformerFactory.newInstance();
    }

    /**
     * Queues four tasks: both files into targetFolder and both again into backupFolder. Empty
     * links or folders return silently with no callback. The names are not checked.
     */
    private void downloadFiles(final Context context, String binLink, String binName, String imageLink, String imageName, String targetFolder, String backupFolder) {
        // This guard returns without calling onError, so the caller of installSkin is never told
        // about it.
        if (context == null || !StringHelper.getInstance().isNotEmpty(binLink) || !StringHelper.getInstance().isNotEmpty(imageLink) || !StringHelper.getInstance().isNotEmpty(targetFolder)
                || !StringHelper.getInstance().isNotEmpty(backupFolder)) {
            return;
        }
        File folder = new File(targetFolder);
        // With one connection each file downloads as a single block.
        // setPassIfAlreadyCompleted(false) downloads again even if a finished copy is already
        // recorded.
        DownloadTask binTask = new DownloadTask.Builder(binLink, folder)
                .setConnectionCount(1)
                .setFilename(binName)
                .setPassIfAlreadyCompleted(false)
                .build();

        DownloadTask imageTask = new DownloadTask.Builder(imageLink, folder)
                .setConnectionCount(1)
                .setFilename(imageName)
                .setPassIfAlreadyCompleted(false)
                .build();
        // The backup folder gets the same two links under the same two names.
        File folder2 = new File(backupFolder);
        DownloadTask binTask2 = new DownloadTask.Builder(binLink, folder2)
                .setConnectionCount(1)
                .setFilename(binName)
                .setPassIfAlreadyCompleted(false)
                .build();

        DownloadTask imageTask2 = new DownloadTask.Builder(imageLink, folder2)
                .setConnectionCount(1)
                .setFilename(imageName)
                .setPassIfAlreadyCompleted(false)
                .build();

        // Tasks are bound in the order bin, image, bin copy, image copy. startOnSerial runs them
        // one after another, so on a clean run the image in backupFolder is the one that completes
        // fourth.
        downloadContext = new DownloadContext.QueueSet().commit().bindSetTask(binTask).bindSetTask(imageTask).bindSetTask(binTask2).bindSetTask(imageTask2);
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
                        // Every end cause is logged here, including cancels and errors.
                        AppLogger.getInstance().info("cause: " + cause.name());
                        if (cause == EndCause.COMPLETED) {
                            File targetFile = task.getFile();
                            if (targetFile != null) {
                                // Only the fourth and last completed task is reported, so a full
                                // run delivers one Uri to the callback.
                                if (++completedCount == 4) {
                                    // Only the file of the fourth completion is reported. On a
                                    // clean run that is the image in backupFolder.
                                    onSuccess(Uri.fromFile(targetFile));
                                }

                                // Both info files are attempted after each of the four
                                // completions. modifyInfoXml writes only when createNewFile
                                // creates the file, so at most one call per folder writes it. If
                                // backupFolder does not exist yet, createNewFile throws an
                                // IOException, which is logged, and a later completion tries
                                // again.
                                File infoFile = new File(targetFolder, "infos.xml");

                                modifyInfoXml(context, infoFile);

                                File infoFile2 = new File(backupFolder, "infos.xml");

                                modifyInfoXml(context, infoFile2);


                            } else {
                                onError("Write file null !");
                            }
                        } else if (realCause != null) {
                            onError("Error download:" + realCause.getMessage());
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
     * Deletes depth-first and stops at the first child that fails. An unreadable directory listing
     * returns false. A path that does not exist is not a directory, and delete() on it returns
     * false.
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

    public static HealthSkinInstaller getInstance() {
        // Lazily creates the single shared instance under the class lock. Every caller therefore
        // shares one callback and one counter.
        synchronized (HealthSkinInstaller.class) {
            if (instance == null) {
                instance = new HealthSkinInstaller();
            }
            return instance;
        }
    }



    /**
     * Builds infos.xml from the raw resource R.raw.infos. The first time_stamp element gets the
     * current epoch milliseconds, the first name element gets the app_name string, and the DOM is
     * serialized to the file. An existing file is left untouched.
     */
    private void modifyInfoXml(Context context, File file) {
        if (file == null ||context == null || documentBuilderFactory == null || transformerFactory == null) {
            return;
        }

        AppLogger.getInstance().info("modifyInfoXmlToTargetApp: " + file);
        try {
            // Only write the info file when it does not exist yet
            boolean isCreate = file.createNewFile();
            if (!isCreate) {
                return;
            }
            // Parsing starts only after createNewFile has made an empty file at this path.
            Document doc;
            try (InputStream infoIs = context.getResources().openRawResource(R.raw.infos)) {
                DocumentBuilder dBuilder = documentBuilderFactory.newDocumentBuilder();
                doc = dBuilder.parse(infoIs);
            }
            if (doc != null) {
                NodeList timeStampNode = doc.getElementsByTagName("time_stamp");
                if (timeStampNode != null && timeStampNode.getLength() > 0) {
                    // Only the first matching element changes; any later time_stamp or name
                    // element keeps the resource's text.
                    timeStampNode.item(0).setTextContent("" + System.currentTimeMillis());
                }
                NodeList nameNode = doc.getElementsByTagName("name");
                if (nameNode != null && nameNode.getLength() > 0) {
                    nameNode.item(0).setTextContent("" + context.getString(R.string.app_name));
                }
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(doc);
                StreamResult result = new StreamResult(file);
                transformer.transform(source, result);
                AppLogger.getInstance().info("file: " + file);
            }
        } catch (Resources.NotFoundException | TransformerException | IOException | SAXException | ParserConfigurationException e) {
            AppLogger.getInstance().error("error modifyInfoXmlToTargetApp" + e.getMessage());
        }
    }

    /**
     * Logs every error. The callback is told only if installSkin has set one.
     */
    private void onError(String error) {
        AppLogger.getInstance().error(error);
        if (callback != null) {
            callback.onError(error);
        }
    }

    private void onSuccess(Uri uri) {
        // A null Uri is turned into an error instead of a result.
        if (uri == null) {
            onError("Null uri");
            return;
        }
        if (callback != null) {
            callback.onResult(uri);
        }
    }

    /**
     * The entry point; note that imageLink comes first. A null context or callback, or an empty
     * link, returns silently with no callback.
     */
    public void installSkin(String imageLink, String binLink, Context context, OutcomeCallback<Uri> callback) {
        if (context == null || callback == null || !StringHelper.getInstance().isNotEmpty(binLink) || !StringHelper.getInstance().isNotEmpty(imageLink)) {
            return;
        }

        this.callback = callback;
        completedCount = 0;
        // File names are built from the raw links, while downloadFiles gets the links after
        // StringHelper.resolve.
        String imageName = WatchfaceApiConfig.getInstance().buildFileName(imageLink);
        String binName = WatchfaceApiConfig.getInstance().buildFileName(binLink);

        // Folder 59 holds the target copy and folder 58 the backup copy. getExternalFilesDir
        // returns null when external storage is not available.
        File rootFile = context.getExternalFilesDir("watch_skin_file/59/" + idSuffix);
        File backupRoot = context.getExternalFilesDir("watch_skin_file/58/" + idSuffix);
        if (rootFile != null && backupRoot != null) {
            // Move the target folders into the health app's external files directory
            String targetFolder = rootFile.getAbsolutePath();
            // replace swaps every occurrence of this app's package name in the path. A path
            // without that name is used unchanged.
            targetFolder = targetFolder.replace("com.ralrenia.miband5", "com.xiaomi.hm.health");
            String backupFolder = backupRoot.getAbsolutePath();
            backupFolder = backupFolder.replace("com.ralrenia.miband5", "com.xiaomi.hm.health");
            File targetFile =  new File(targetFolder);
            File backupFile =  new File(backupFolder);
            // Clears old contents so the new downloads start from empty folders. The boolean
            // results are ignored.
            deleteRecursively(targetFile);
            deleteRecursively(backupFile);
            downloadFiles(context,
                    StringHelper.getInstance().resolve(binLink),
                    binName,
                    StringHelper.getInstance().resolve(imageLink),
                    imageName,
                    targetFolder, backupFolder);

        } else {
            onError("Fail File Path!");
        }
    }


}
