/*
 * Stand-in for androidx.core's FileProvider, which no registry reached here serves as a jar. Only
 * getUriForFile is used by the app: it maps a file under a root of the provider's paths file
 * (res/xml/file_paths.xml) to content://<authority>/<root name>/<path under the root>. The provider
 * itself serves nothing here; its ContentProvider methods only exist to satisfy the manifest.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    /**
     * Throws IllegalArgumentException for a file outside every configured root, or an authority
     * with no paths.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        XmlResourceParser paths = info == null ? null : info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS);
        if (paths == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data for " + authority);
        }
        try {
            String filePath = file.getCanonicalPath();
            int type;
            while ((type = paths.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) continue;
                File base = rootOf(context, paths.getName());
                if (base == null) continue;
                String subPath = paths.getAttributeValue(null, "path");
                String rootPath = (subPath == null ? base : new File(base, subPath)).getCanonicalPath();
                String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
                // Here the first root in file order whose prefix matches wins, while the AndroidX
                // FileProvider picks the most specific, longest matching root.
                if (filePath.startsWith(prefix)) {
                    String name = paths.getAttributeValue(null, "name");
                    return new Uri.Builder().scheme("content").authority(authority)
                            .encodedPath("/" + Uri.encode(name) + "/" + Uri.encode(filePath.substring(prefix.length()), "/"))
                            .build();
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to read the paths of " + authority, e);
        } finally {
            paths.close();
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    /**
     * Only these three tags map to a directory here, so root-path, external-files-path and
     * external-cache-path entries are skipped, unlike the AndroidX class, which maps them.
     */
    private static File rootOf(Context context, String tag) {
        switch (tag) {
            case "cache-path":
                return context.getCacheDir();
            case "files-path":
                return context.getFilesDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            default:
                return null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The AndroidX class answers query, getType and delete for its own URIs, while this stub
     * throws for every one.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("not served by this stand-in");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("not served by this stand-in");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("not served by this stand-in");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not served by this stand-in");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not served by this stand-in");
    }
}
