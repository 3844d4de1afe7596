package jcom.video.merger;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Shared state and helpers for every screen. Sizes are given in pixels of a 1080-pixel-wide design
 * and scaled to the real screen width.
 */
public class PSWM_Help {

    /**
     * The picked video paths, at most 2, in the order they were picked.
     */
    public static ArrayList<String> myList = new ArrayList<>();
    /**
     * The video PSWM_Video_Player plays.
     */
    public static String mVideoPath;

    /**
     * Window flags only, so it may run after setContentView.
     */
    public static void FS(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Builds the dialog without showing it.
     */
    public static ProgressDialog setPD(Context context, String message, boolean cancelable) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(message);
        pd.setCancelable(cancelable);
        return pd;
    }

    public static Typeface getTypeface(Context context, String fontFile) {
        return Typeface.createFromAsset(context.getAssets(), fontFile);
    }

    /**
     * Scales a design size to the screen, e.g. 90 on a 720 px wide screen gives 60.
     */
    public static int w(int v) {
        return Resources.getSystem().getDisplayMetrics().widthPixels * v / 1080;
    }

    /**
     * Changes the view's existing layout params. The last argument is unused (every caller passes
     * false).
     */
    public static void setSize(View view, int w, int h, boolean same) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = w(w);
        params.height = w(h);
        view.setLayoutParams(params);
    }

    /**
     * The view's parent must use margin layout params. The last argument is unused, as in setSize.
     */
    public static void setMargin(View view, int l, int t, int r, int b, boolean same) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(w(l), w(t), w(r), w(b));
        view.setLayoutParams(params);
    }

    public static void next(Context context, Class activity) {
        context.startActivity(new Intent(context, activity));
    }

    public static void Toast(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String message) {
        Log.d("PSWM", message);
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    /**
     * The app's folder on external storage, holding the merged videos and the .temp work folder.
     * It is created if missing, and the path has no trailing slash.
     */
    public static String getFolderPath(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The file's last-modified day, e.g. "07 Mar 2021".
     */
    public static String getVideoDate(String path) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(new File(path).lastModified()));
    }

    /**
     * True if any track's MIME type starts with "audio/". An unreadable file counts as silent.
     */
    public static boolean isVideoHaveAudioTrack(String path) {
        boolean audio = false;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/"))
                    audio = true;
            }
        } catch (IOException e) {
            showLog(e.toString());
        }
        extractor.release();
        return audio;
    }

    /**
     * The duration in milliseconds.
     */
    public static long getVideoDurationL(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    public static String getVideoDurationS(String path) {
        return getDuration((int) getVideoDurationL(path));
    }

    /**
     * Milliseconds as "mm:ss", e.g. 7,900 gives "00:07" and 75,000 gives "01:15".
     */
    public static String getDuration(int ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    public static void showVideoResolution(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        showLog(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x"
                + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
    }

    public static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) deleteRecursive(child);
        }
        file.delete();
    }

    /**
     * Tapping the notification opens activity. Every call uses id 1, so a new one replaces the
     * last.
     */
    public static void showNotification(Context context, String title, String text, Class activity) {
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, activity),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }

    /**
     * Keeps the player's rate-us count.
     */
    public static class AppPreferences {
        SharedPreferences preferences;

        public AppPreferences(Context context) {
            preferences = context.getSharedPreferences("PSWM_Prefs", Context.MODE_PRIVATE);
        }

        public int getCount() {
            return preferences.getInt("count", 0);
        }

        public void setCount(int count) {
            preferences.edit().putInt("count", count).apply();
        }
    }
}
