package jcom.video.merger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Real clips made with Debian's ffmpeg, and a phone media framework that answers from the real files. */
public class Media {

    /** Makes a clip of the given size and seconds, with AAC sound or none, and tells MediaExtractor its tracks. */
    public static String clip(File file, int w, int h, double seconds, boolean sound) throws Exception {
        file.getParentFile().mkdirs();
        String t = "duration=" + seconds;
        run(sound ? new String[]{"ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=" + w + "x" + h + ":rate=10:" + t,
                "-f", "lavfi", "-i", "sine=" + t, "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", "-shortest", file.getPath()}
                : new String[]{"ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=" + w + "x" + h + ":rate=10:" + t,
                "-c:v", "libx264", "-preset", "ultrafast", file.getPath()});
        DataSource ds = DataSource.toDataSource(file.getPath());
        ShadowMediaExtractor.addTrack(ds, MediaFormat.createVideoFormat("video/avc", w, h), new byte[0]);
        if (sound) ShadowMediaExtractor.addTrack(ds, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[0]);
        return file.getPath();
    }

    /** ffprobe's width, height, duration in seconds and whether there is sound; null for a file it can't read. */
    public static String[] probe(String path) throws Exception {
        String out = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "default=nw=1", path);
        if (!out.contains("codec_type=video")) return null;
        return new String[]{value(out, "width"), value(out, "height"), value(out, "duration"), "" + out.contains("codec_type=audio")};
    }

    static String value(String out, String key) {
        return out.split(key + "=")[1].split("\\s")[0];
    }

    static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
        String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
        p.waitFor();
        return out;
    }

    /** Runs the main looper until the condition holds, while ffmpeg works on its own threads. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** MediaPlayer knows every readable file's duration and frame size; an unreadable one is refused. */
    @Implements(MediaPlayer.class)
    public static class FilePlayer extends ShadowMediaPlayer {
        String[] info;

        @Implementation
        protected void setDataSource(String path) throws java.io.IOException {
            try {
                info = probe(path);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (info != null)
                addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) (Double.parseDouble(info[2]) * 1000), 0));
            super.setDataSource(path);
        }

        @Implementation
        protected int getVideoWidth() {
            return Integer.parseInt(info[0]);
        }

        @Implementation
        protected int getVideoHeight() {
            return Integer.parseInt(info[1]);
        }
    }

    /** MediaMetadataRetriever reads duration and frame size from the file itself. */
    @Implements(MediaMetadataRetriever.class)
    public static class FileRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        protected void setDataSource(String path) {
            try {
                String[] info = probe(path);
                if (info != null) {
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info[0]);
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info[1]);
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + (int) (Double.parseDouble(info[2]) * 1000));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            super.setDataSource(path);
        }
    }
}
