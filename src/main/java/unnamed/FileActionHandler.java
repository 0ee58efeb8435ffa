package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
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

/**
 * The constructor argument decides which callback works: onMessage needs a FileActionHandler whose
 * activity is a KeyEventResult, onMethodCall needs a MainActivity.
 */
public final class FileActionHandler implements CallHandler, ReplyHandler {
    public final Object activity;

    public FileActionHandler(Object obj) {
        this.activity = obj;
    }

    @Override // unnamed.ReplyHandler
    public void onMessage(Object obj) {
        FileActionHandler handler = (FileActionHandler) this.activity;
        // A null message, or one without a readable boolean "handled" field, is reported as not
        // handled.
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

    @Override // unnamed.CallHandler
    public void onMethodCall(MethodCall call, MethodResult result) {
        Context PermissionRequest = (MainActivity) this.activity;
        int i = MainActivity.RESERVED;
        String method = (String) call.method;
        if (method.equals("installApk")) {
            String filePath = (String) call.argument("filePath");
            if (filePath != null) {
                try {
                    // Resolving ".." and symlinks first means the existence check and the
                    // FileProvider lookup both see the real target.
                    File canonicalFile = new File(filePath).getCanonicalFile();
                    if (!canonicalFile.exists()) {
                        result.error("FILE_NOT_FOUND", "APK file does not exist at ".concat(filePath), null);
                        return;
                    }
                    // From API 26 the app needs the per-app unknown-sources grant; the settings
                    // screen is opened, but the install intent below is still launched without
                    // waiting.
                    if (Build.VERSION.SDK_INT >= 26 && !PermissionRequest.getPackageManager().canRequestPackageInstalls()) {
                        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                        intent.setData(Uri.parse("package:" + PermissionRequest.getPackageName()));
                        intent.addFlags(268435456);
                        PermissionRequest.startActivity(intent);
                    }
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    PermissionRequest.getClass();
                    // The authority must match a provider declared as package name plus
                    // ".fileprovider"; files outside its configured paths throw, ending as
                    // INSTALL_ERROR.
                    Uri uri = FileProvider.getUriForFile(PermissionRequest, PermissionRequest.getPackageName() + ".fileprovider", canonicalFile);
                    uri.getClass();
                    intent2.setDataAndType(uri, "application/vnd.android.package-archive");
                    // 1 is FLAG_GRANT_READ_URI_PERMISSION, 268435456 FLAG_ACTIVITY_NEW_TASK,
                    // 67108864 FLAG_ACTIVITY_CLEAR_TOP.
                    intent2.addFlags(1);
                    intent2.addFlags(268435456);
                    intent2.addFlags(67108864);
                    // 65536 is MATCH_DEFAULT_ONLY; every activity that could take the intent is
                    // explicitly given read access to the URI.
                    List<ResolveInfo> queryIntentActivities = PermissionRequest.getPackageManager().queryIntentActivities(intent2, 65536);
                    queryIntentActivities.getClass();
                    for (ResolveInfo resolveInfo : queryIntentActivities) {
                        PermissionRequest.grantUriPermission(resolveInfo.activityInfo.packageName, uri, 1);
                    }
                    PermissionRequest.startActivity(intent2);
                    result.success(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    result.error("INSTALL_ERROR", e.getLocalizedMessage(), null);
                    return;
                }
            }
            result.error("INVALID_ARGS", "filePath is required", null);
        } else if (method.equals("openFile")) {
            String filePath2 = (String) call.argument("filePath");
            String mimeType = (String) call.argument("mimeType");
            if (mimeType == null) {
                mimeType = "*/*";
            }
            if (filePath2 == null) {
                result.error("INVALID_ARGS", "filePath is required", null);
                return;
            }
            try {
                File file = new File(filePath2);
                if (!file.exists()) {
                    result.error("FILE_NOT_FOUND", "File does not exist at ".concat(filePath2), null);
                    return;
                }
                Intent intent3 = new Intent("android.intent.action.VIEW");
                PermissionRequest.getClass();
                Uri uri2 = FileProvider.getUriForFile(PermissionRequest, PermissionRequest.getPackageName() + ".fileprovider", file);
                uri2.getClass();
                intent3.setDataAndType(uri2, mimeType);
                intent3.addFlags(1);
                intent3.addFlags(268435456);
                Intent createChooser = Intent.createChooser(intent3, "Dosyayı Aç");
                // The chooser is what gets started, so it needs its own new-task flag.
                createChooser.addFlags(268435456);
                PermissionRequest.startActivity(createChooser);
                result.success(Boolean.TRUE);
            } catch (Exception e2) {
                result.error("OPEN_FILE_ERROR", e2.getLocalizedMessage(), null);
            }
        } else if (method.equals("shareFile")) {
            String filePath3 = (String) call.argument("filePath");
            String mimeType = (String) call.argument("mimeType");
            if (mimeType == null) {
                mimeType = "*/*";
            }
            if (filePath3 == null) {
                result.error("INVALID_ARGS", "filePath is required", null);
                return;
            }
            try {
                File file2 = new File(filePath3);
                if (!file2.exists()) {
                    result.error("FILE_NOT_FOUND", "File does not exist at ".concat(filePath3), null);
                    return;
                }
                PermissionRequest.getClass();
                Uri uri3 = FileProvider.getUriForFile(PermissionRequest, PermissionRequest.getPackageName() + ".fileprovider", file2);
                uri3.getClass();
                Intent intent4 = new Intent("android.intent.action.SEND");
                intent4.setType(mimeType);
                // The file travels as an EXTRA_STREAM content URI; flag 1 grants the receiving app
                // read access.
                intent4.putExtra("android.intent.extra.STREAM", uri3);
                intent4.addFlags(1);
                Intent createChooser2 = Intent.createChooser(intent4, "Dosyayı Paylaş");
                createChooser2.addFlags(268435456);
                PermissionRequest.startActivity(createChooser2);
                result.success(Boolean.TRUE);
            } catch (Exception e3) {
                result.error("SHARE_FILE_ERROR", e3.getLocalizedMessage(), null);
            }
        } else if (method.equals("saveToDownloads")) {
            String fileName = (String) call.argument("fileName");
            if (fileName == null) {
                // Default name is "export_" followed by the current epoch milliseconds, with no
                // extension.
                fileName = "export_" + System.currentTimeMillis();
            }
            String content = (String) call.argument("content");
            String mimeType = (String) call.argument("mimeType");
            if (mimeType == null) {
                mimeType = "*/*";
            }
            if (content == null) {
                result.error("INVALID_ARGS", "content is required", null);
                return;
            }
            try {
                PermissionRequest.getClass();
                File cacheDir = PermissionRequest.getCacheDir();
                // fileInside rejects names that resolve outside the directory, so a name like
                // "../x" ends as SAVE_ERROR.
                File file3 = fileInside(cacheDir, fileName);
                Charset charset = CharsetConstants.charset;
                // The cache copy is always written first; any failure here aborts the whole call.
                FileOutputStream fileOutputStream = new FileOutputStream(file3);
                try {
                    OutputUtils.writeText(fileOutputStream, content, charset);
                } catch (Throwable th) {
                    StreamUtils.closeFinally(fileOutputStream, th);
                    throw th;
                }
                fileOutputStream.close();
                // publicPath starts as the cache path and changes only if the Downloads copy
                // succeeds.
                String absolutePath = file3.getAbsolutePath();
                try {
                    File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    // Without a usable Downloads folder only the cache copy is reported
                    if (externalStoragePublicDirectory != null && (externalStoragePublicDirectory.exists() || externalStoragePublicDirectory.mkdirs())) {
                        File file4 = fileInside(externalStoragePublicDirectory, fileName);
                        FileOutputStream fileOutputStream2 = new FileOutputStream(file4);
                        try {
                            OutputUtils.writeText(fileOutputStream2, content, charset);
                        } catch (Throwable th) {
                            StreamUtils.closeFinally(fileOutputStream2, th);
                            throw th;
                        }
                        fileOutputStream2.close();
                        absolutePath = file4.getAbsolutePath();
                        // Lets the media index and file apps see the new Downloads file; no
                        // completion callback is needed.
                        MediaScannerConnection.scanFile(PermissionRequest, new String[]{file4.getAbsolutePath()}, new String[]{mimeType}, null);
                    }
                } catch (Exception e4) {
                    // The public copy is optional; on failure the cache path is reported
                }
                KeyValuePair[] pairs = new KeyValuePair[]{new KeyValuePair("filePath", file3.getAbsolutePath()), new KeyValuePair("publicPath", absolutePath), new KeyValuePair("fileName", fileName)};
                // LinkedHashMap keeps the keys in the order filePath, publicPath, fileName.
                Map map = new LinkedHashMap<>(MapUtils.mapCapacity(3));
                for (KeyValuePair pair : pairs) {
                    map.put(pair.key, pair.value);
                }
                result.success(map);
            } catch (Exception e5) {
                result.error("SAVE_ERROR", e5.getLocalizedMessage(), null);
            }
        } else {
            result.notImplemented();
        }
    }

    /**
     * Returns base/name only if its canonical path lies strictly inside base; with base
     * /data/cache, "../x" resolves to /data/x and throws.
     */
    private static File fileInside(File base, String name) throws IOException {
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling like /data/cache2 passing the prefix test; "."
        // resolves to base itself and is rejected too.
        if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }
}
