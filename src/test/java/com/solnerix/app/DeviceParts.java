package com.solnerix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's parts the complaint and repair jobs use, played as the device would: pictures in
 * the gallery (the media store), the camera app, the microphone, and the notifications the push
 * channel shows.
 */
public final class DeviceParts {

    private DeviceParts() {
    }

    /** A picture file on the phone's storage. */
    public static File picture(String name, int color) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        write(file, color);
        return file;
    }

    private static void write(File file, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.write(file.getName().getBytes("UTF-8"));
        }
    }

    /**
     * The user has let the app read pictures and use the camera and the microphone. Each test's
     * storage is a new folder, so the FileProvider forgets the folders it kept from an earlier one.
     */
    public static void grant() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
    }

    /** The media store lists these pictures. */
    public static void gallery(File... pictures) {
        Gallery.paths.clear();
        for (File f : pictures) {
            Gallery.paths.add(f.getAbsolutePath());
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** The media store's images, as the gallery app keeps them. */
    public static final class Gallery extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : paths) {
                cursor.addRow(new Object[]{p});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The camera app the activity opened takes a picture into the file the intent names (empty
     * when the shot failed) and hands back RESULT_OK.
     */
    public static void camera(Activity activity, boolean picture) throws Exception {
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        if (shot == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(shot.intent.getAction())) {
            throw new AssertionError("no camera opened");
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (started != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File target = new File(out.getPath());
        if ("content".equals(out.getScheme())) { // the app's FileProvider names the file
            java.lang.reflect.Method strategy = android.support.v4.content.FileProvider.class
                    .getDeclaredMethod("getPathStrategy", android.content.Context.class, String.class);
            strategy.setAccessible(true);
            Object paths = strategy.invoke(null, activity, out.getAuthority());
            java.lang.reflect.Method file = paths.getClass().getDeclaredMethod("getFileForUri", Uri.class);
            file.setAccessible(true);
            target = (File) file.invoke(paths, out);
        }
        target.getParentFile().mkdirs();
        try (OutputStream file = new FileOutputStream(target)) {
            if (picture) {
                Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.GREEN);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
        }
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gallery app the activity opened hands back the picture the user picked. */
    public static void pick(Activity activity, File picture) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        if (pick == null || !Intent.ACTION_PICK.equals(pick.intent.getAction())) {
            throw new AssertionError("no gallery opened");
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (started != null && Intent.ACTION_PICK.equals(started.getAction())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps the notification with the title once the push channel has shown it. */
    public static void tapNotification(String title) throws PendingIntent.CanceledException {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        AppHost.waitUntil(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                    shown[0] = n;
                }
            }
            return shown[0] != null;
        });
        shown[0].contentIntent.send();
    }

    /** The microphone: what MediaRecorder records lands in its output file when it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (OutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{(byte) 0xff, (byte) 0xf1, 0x50, (byte) 0x80, 0x02, 0x1f, (byte) 0xfc});
                out.write("voice".getBytes("UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
