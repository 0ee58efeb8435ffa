/*
 * Serves method-channel calls for file tasks on an Android activity: installing an APK, opening or
 * sharing a file through a system chooser, and saving text to the app cache and, when possible, to
 * the public Downloads folder. onMethodCall picks a branch by method name, reads that branch's
 * arguments from the call, and answers through result with a value or an error code. Files handed
 * to other apps travel as FileProvider content URIs with read permission granted. onMessage
 * separately unpacks a JSON reply carrying a handled flag. fileInside keeps saved file names
 * inside their target directory.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.example.bezenginflow.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileActionHandler implements CallHandler, ReplyHandler {
    /**
     * Held as Object and cast at each use: onMethodCall treats it as MainActivity, while onMessage
     * treats it as a FileActionHandler whose own activity field is a KeyEventResult.
     */
    public final Object activity;

    public FileActionHandler(Object obj) {
        this.activity = obj;
    }

    @Override
    public void onMessage(Object obj) {
        // A null reply, or one whose handled key is missing or not convertible to a boolean,
        // leaves handled false; the parse error is only logged.
        FileActionHandler handler = (FileActionHandler) this.activity;
        boolean handled = false;
        if (obj != null) {
            try {
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResult) handler.activity).onHandled(handled);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        Context context = (MainActivity) this.activity;
        // The method name selects one of four branches; any other name falls through to
        // notImplemented.
        String method = call.method;
        if (method.equals("installApk")) {
            String filePath = (String) call.argument("filePath");
            if (filePath != null) {
                try {
                    // Canonicalising resolves relative segments and links before the existence
                    // check and URI building; an IOException from it is reported as INSTALL_ERROR.
                    File canonicalFile = new File(filePath).getCanonicalFile();
                    if (!canonicalFile.exists()) {
                        result.error("FILE_NOT_FOUND", "APK file does not exist at ".concat(filePath), null);
                        return;
                    }
                    // On Android O and later, lacking permission to install unknown apps opens
                    // this package's settings screen; the code does not wait for the user and
                    // starts the installer right after.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                        settingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(settingsIntent);
                    }
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    // The authority is the package name plus .fileprovider; getUriForFile throws
                    // if no such provider is declared or the file lies outside its configured
                    // paths, and that ends as INSTALL_ERROR.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", canonicalFile);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Every activity that could take the intent is explicitly given read access to
                    // the URI.
                    List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resolveInfos) {
                        context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    context.startActivity(installIntent);
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    result.error("INSTALL_ERROR", e.getLocalizedMessage(), null);
                    return;
                }
            }
            // Reached only when filePath is absent, since every other installApk path returns
            // earlier.
            result.error("INVALID_ARGS", "filePath is required", null);
        } else if (method.equals("openFile")) {
            String filePath = (String) call.argument("filePath");
            String mimeType = (String) call.argument("mimeType");
            if (mimeType == null) {
                mimeType = "*/*";
            }
            if (filePath == null) {
                result.error("INVALID_ARGS", "filePath is required", null);
                return;
            }
            try {
                // Unlike installApk, the path is used as given, without canonicalising.
                File file = new File(filePath);
                if (!file.exists()) {
                    result.error("FILE_NOT_FOUND", "File does not exist at ".concat(filePath), null);
                    return;
                }
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                viewIntent.setDataAndType(uri, mimeType);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser makes the system list matching apps each time instead of using a
                // default; NEW_TASK is set on the chooser as well, because the chooser is the
                // intent that gets started.
                Intent chooser = Intent.createChooser(viewIntent, "Dosyayı Aç");
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
                result.success(Boolean.TRUE);
            } catch (Exception e) {
                result.error("OPEN_FILE_ERROR", e.getLocalizedMessage(), null);
            }
        } else if (method.equals("shareFile")) {
            String filePath = (String) call.argument("filePath");
            String mimeType = (String) call.argument("mimeType");
            if (mimeType == null) {
                mimeType = "*/*";
            }
            if (filePath == null) {
                result.error("INVALID_ARGS", "filePath is required", null);
                return;
            }
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    result.error("FILE_NOT_FOUND", "File does not exist at ".concat(filePath), null);
                    return;
                }
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType(mimeType);
                // The file travels as an EXTRA_STREAM content URI that the receiving app may read.
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Read access is granted only through this flag; there is no per-package
                // grantUriPermission loop as in installApk.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(sendIntent, "Dosyayı Paylaş");
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
                result.success(Boolean.TRUE);
            } catch (Exception e) {
                result.error("SHARE_FILE_ERROR", e.getLocalizedMessage(), null);
            }
        } else if (method.equals("saveToDownloads")) {
            String fileName = (String) call.argument("fileName");
            if (fileName == null) {
                // Example: a clock reading of 1234 ms gives the name export_1234; no extension is
                // added.
                fileName = "export_" + System.currentTimeMillis();
            }
            String content = (String) call.argument("content");
            String mimeType = (String) call.argument("mimeType");
            if (mimeType == null) {
                mimeType = "*/*";
            }
            // A null content ends the call before any file is created.
            if (content == null) {
                result.error("INVALID_ARGS", "content is required", null);
                return;
            }
            try {
                File cacheDir = context.getCacheDir();
                // fileInside throws IOException for names resolving outside the cache directory,
                // which ends as SAVE_ERROR.
                File cacheFile = fileInside(cacheDir, fileName);
                Charset charset = CharsetConstants.charset;
                FileOutputStream cacheOut = new FileOutputStream(cacheFile);
                try {
                    OutputUtils.writeText(cacheOut, content, charset);
                } catch (Throwable th) {
                    // On this path closing is left to closeFinally and the throwable is rethrown,
                    // so an Exception here ends as SAVE_ERROR and neither the public copy nor the
                    // reply is produced.
                    StreamUtils.closeFinally(cacheOut, th);
                    throw th;
                }
                cacheOut.close();
                // publicPath starts as the cache path and is replaced only after the Downloads
                // copy is fully written and closed.
                String publicPath = cacheFile.getAbsolutePath();
                try {
                    File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    // Without a usable Downloads folder only the cache copy is reported
                    if (externalStoragePublicDirectory != null && (externalStoragePublicDirectory.exists() || externalStoragePublicDirectory.mkdirs())) {
                        File publicFile = fileInside(externalStoragePublicDirectory, fileName);
                        FileOutputStream publicOut = new FileOutputStream(publicFile);
                        try {
                            OutputUtils.writeText(publicOut, content, charset);
                        } catch (Throwable th) {
                            StreamUtils.closeFinally(publicOut, th);
                            throw th;
                        }
                        publicOut.close();
                        publicPath = publicFile.getAbsolutePath();
                        // Asks the media scanner to index the new file under the given MIME type,
                        // with no completion callback.
                        MediaScannerConnection.scanFile(context, new String[]{publicFile.getAbsolutePath()}, new String[]{mimeType}, null);
                    }
                } catch (Exception e) {
                    // The public copy is optional; on failure the cache path is reported
                }
                // filePath is always the cache copy, publicPath is the Downloads copy or the cache
                // copy again, and LinkedHashMap keeps these keys in this order.
                KeyValuePair[] pairs = new KeyValuePair[]{new KeyValuePair("filePath", cacheFile.getAbsolutePath()), new KeyValuePair("publicPath", publicPath), new KeyValuePair("fileName", fileName)};
                Map map = new LinkedHashMap<>(MapUtils.mapCapacity(3));
                for (KeyValuePair pair : pairs) {
                    map.put(pair.key, pair.value);
                }
                result.success(map);
            } catch (Exception e) {
                result.error("SAVE_ERROR", e.getLocalizedMessage(), null);
            }
        } else {
            result.notImplemented();
        }
    }

    /**
     * Rejects name unless its canonical path lies strictly inside base's canonical path. Appending
     * the separator stops a sibling from passing: with base /data/cache, the name ../cacheX/a
     * resolves to /data/cacheX/a and fails, as do . and ../x. Subfolders in name pass the check
     * but must already exist for the caller's write to succeed.
     */
    private static File fileInside(File base, String name) throws IOException {
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }
}
