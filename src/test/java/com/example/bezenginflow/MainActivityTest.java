/*
 * Robolectric tests of MainActivity's installer channel, called directly through dispatch with a
 * Reply that records what the Dart side would receive. Each test builds a fully set-up activity.
 * The tests check the intents the handlers start, the FileProvider URIs they hand out, the files
 * they write and the error codes for bad calls.
 */
package com.example.bezenginflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.FileActionHandler;
import unnamed.KeyEventResult;
import unnamed.MethodCall;
import unnamed.MethodResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ShadowActivity shadow;

    /** What the Dart side gets back from a call. */
    private static final class Reply implements MethodResult {
        Object value;
        String errorCode;
        boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, as on a real launch.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    private Reply call(String method, Map<String, ?> arguments) {
        Reply reply = new Reply();
        // Calls the handler directly, without a Dart side, on the channel the activity registered.
        activity.dispatch(activity.installerChannel, new MethodCall(method, arguments), reply);
        return reply;
    }

    private File fileIn(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // Writes four characters so the file exists and is not empty.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("veri");
        }
        return file;
    }

    private Intent chosen(String action) {
        // The handler wraps its intent in a chooser, and the real intent is the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    @Test
    public void appStartRegistersTheInstallerChannelAndStartsTheService() {
        assertEquals(BezenginBackgroundService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        // An argumentless openFile answered with INVALID_ARGS proves the channel handler is
        // registered.
        assertEquals("INVALID_ARGS", call("openFile", Map.of()).errorCode);
    }

    @Test
    public void installApkAsksForUnknownSourcesThenOpensTheInstaller() throws Exception {
        File apk = fileIn(activity.getCacheDir(), "guncelleme.apk");

        Reply reply = call("installApk", Map.of("filePath", apk.getPath()));

        assertEquals(Boolean.TRUE, reply.value);
        // the shadow hands back the started activities newest first
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // A file in the cache dir maps to the provider's cache path, and the authority is the
        // package name plus .fileprovider.
        assertEquals(Uri.parse("content://com.example.bezenginflow.fileprovider/cache/guncelleme.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The settings screen was started before the installer, so it comes second from the
        // newest-first shadow.
        Intent settings = shadow.getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        // The settings screen opens for this app's own package.
        assertEquals(Uri.parse("package:com.example.bezenginflow"), settings.getData());
    }

    @Test
    public void openFileShowsAChooserAroundView() throws Exception {
        // The space in the name tests URI encoding.
        File pdf = fileIn(activity.getFilesDir(), "rapor 1.pdf");

        assertEquals(Boolean.TRUE, call("openFile", Map.of("filePath", pdf.getPath(), "mimeType", "application/pdf")).value);

        Intent view = chosen(Intent.ACTION_VIEW);
        // A file in the files dir maps to the files path, and the space comes out as %20.
        assertEquals(Uri.parse("content://com.example.bezenginflow.fileprovider/files/rapor%201.pdf"), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void shareFileShowsAChooserAroundSend() throws Exception {
        File csv = fileIn(activity.getCacheDir(), "kayitlar.csv");

        assertEquals(Boolean.TRUE, call("shareFile", Map.of("filePath", csv.getPath(), "mimeType", "text/csv")).value);

        Intent send = chosen(Intent.ACTION_SEND);
        // For SEND, the file travels as EXTRA_STREAM rather than as the intent's data.
        assertEquals(Uri.parse("content://com.example.bezenginflow.fileprovider/cache/kayitlar.csv"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("text/csv", send.getType());
    }

    @Test
    public void saveToDownloadsWritesTheCacheAndPublicCopies() throws Exception {
        // The newline and the non-ASCII ₺ check that the text is written unchanged;
        // Files.readString decodes UTF-8, so equal strings mean UTF-8 bytes.
        Reply reply = call("saveToDownloads", Map.of("fileName", "ozet.csv", "content", "tarih;tutar\n1.1;5₺", "mimeType", "text/csv"));

        // The reply is a map with filePath in the cache, publicPath in Downloads and the file
        // name.
        Map<?, ?> saved = (Map<?, ?>) reply.value;
        File cached = new File(activity.getCacheDir(), "ozet.csv");
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ozet.csv");
        assertEquals(cached.getAbsolutePath(), saved.get("filePath"));
        assertEquals(exported.getAbsolutePath(), saved.get("publicPath"));
        assertEquals("ozet.csv", saved.get("fileName"));
        assertEquals("tarih;tutar\n1.1;5₺", Files.readString(cached.toPath()));
        assertEquals("tarih;tutar\n1.1;5₺", Files.readString(exported.toPath()));
    }

    @Test
    public void badCallsGetTheirErrors() {
        // One call per error: a missing argument, a file that does not exist, a file name with
        // '..', a directory given as the APK, and an unknown method.
        assertEquals("INVALID_ARGS", call("installApk", Map.of()).errorCode);
        assertEquals("FILE_NOT_FOUND", call("shareFile", Map.of("filePath", "/yok/dosya.txt")).errorCode);
        assertEquals("SAVE_ERROR", call("saveToDownloads", Map.of("fileName", "../x", "content", "veri")).errorCode);
        assertEquals("INSTALL_ERROR", call("installApk", Map.of("filePath", "/")).errorCode);
        assertTrue(call("deleteFile", Map.of()).notImplemented);
    }

    @Test
    public void keyEventReplyTellsWhetherItWasHandled() throws Exception {
        // Each start value is the opposite of what its check expects, so a pass proves the
        // callback wrote to it.
        boolean[] told = {false, true};
        // The cast gives the lambda its KeyEventResult type, and the outer handler takes the inner
        // one.
        FileActionHandler reply = new FileActionHandler(new FileActionHandler((KeyEventResult) handled -> told[0] = handled));
        // A message with handled true must reach the callback as true.
        reply.onMessage(new JSONObject("{\"handled\":true}"));
        assertTrue(told[0]);

        // A null message must be reported as not handled.
        new FileActionHandler(new FileActionHandler((KeyEventResult) handled -> told[1] = handled)).onMessage(null);
        assertFalse(told[1]);
    }
}
