/*
 * Robolectric tests of the layout chooser and the merge screen, with Media's file-backed player
 * and retriever shadows registered so that media calls see real clips. @Before writes three clips
 * into a Camera folder. open() seeds the shared PSWM_Help.myList, launches with a layout index and
 * waits for start-up to finish. merge() taps done, picks a resolution and waits for the single
 * output file. Because myList and mVideoPath are static and shared, each test sets them before
 * launching. Each test also deletes its output so that merge()'s count of one holds on the next
 * round.
 */
package jcom.video.merger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import jcom.video.merger.model.PSWM_VideoSliceSeekBar;

/** Choosing the layout, the merge screen, the three merges and "notify me", on real ffmpeg runs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Media.FilePlayer.class, Media.FileRetriever.class})
public class PSWM_VideoMergeActivityTest {
    // These are the paths Media.clip returns for the three source clips, rebuilt before each test.
    String two, one, silent;
    Context context = RuntimeEnvironment.getApplication();
    // Source clips go under external storage. Outputs land in out, the app's folder from
    // PSWM_Help.getFolderPath, which merge() scans for video_merge*.mp4.
    File camera = new File(Environment.getExternalStorageDirectory(), "Camera");
    File out = new File(PSWM_Help.getFolderPath(context));
    // The controller is kept in a field so a test can drive the lifecycle after open(), as the
    // notify test does with pause().
    ActivityController<PSWM_VideoMergeActivity> controller;

    @Before
    public void clips() throws Exception {
        // The arguments are the file, width, height, seconds and sound flag, as the later checks
        // use them. two lasts 2 s and shows "00:02", one lasts 1 s.
        two = Media.clip(new File(camera, "two.mp4"), 160, 120, 2, true);
        one = Media.clip(new File(camera, "one.mp4"), 128, 96, 1, true);
        // silent has no sound track and lasts 1.9 s. Merged in sequence after two, it gives 1.9 +
        // 2 = 3.9 s.
        silent = Media.clip(new File(camera, "silent.mp4"), 160, 120, 1.9, false);
    }

    /** Opens the merge screen on two picks and waits until its four start-up jobs are done. */
    PSWM_VideoMergeActivity open(int index, String path1, String path2) throws Exception {
        // The list is replaced, not added to, so leftovers from an earlier test or round cannot
        // become a third pick.
        PSWM_Help.myList = new ArrayList<>(Arrays.asList(path1, path2));
        controller = Robolectric.buildActivity(PSWM_VideoMergeActivity.class,
                new Intent(context, PSWM_VideoMergeActivity.class).putExtra("index", index)).setup();
        PSWM_VideoMergeActivity activity = controller.get();
        // Idling 500 ms runs the work the screen posts at start. Waiting for the progress dialog
        // to close then covers the ffmpeg jobs, whose callbacks come back through the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Media.waitFor(() -> !activity.progress.isShowing());
        return activity;
    }

    /** Done, then the 640 x 360 row of the resolution dialog; waits for the merged video. */
    String merge(PSWM_VideoMergeActivity activity) throws Exception {
        // Done opens the resolution dialog. Its row count is checked against R.array.sizesArray so
        // that row 3 really exists before it is clicked.
        activity.findViewById(R.id.done).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(context.getResources().getStringArray(R.array.sizesArray).length, list.getCount());
        // Row 3 is the 640 x 360 entry. Every merge test expects 640 and 360 from probe.
        shadowOf(list).performItemClick(3);
        // The screen finishes only after the merge has completed. The checks below therefore see
        // the final file and the removal of .temp.
        Media.waitFor(activity::isFinishing);
        // Exactly one match means earlier rounds deleted their outputs. A leftover would make the
        // count 2.
        String[] merged = out.list((d, n) -> n.startsWith("video_merge") && n.endsWith(".mp4"));
        assertEquals(1, merged.length);
        assertFalse(new File(out, ".temp").exists());
        assertEquals(new File(out, merged[0]).getPath(), PSWM_Help.mVideoPath);
        return PSWM_Help.mVideoPath;
    }

    // This returns null when nothing was started. The notify test uses that to show the player was
    // not opened directly.
    static String startedScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    // This gives the resource id the ImageView's drawable was inflated from, so the tests can
    // compare it with R.drawable ids.
    static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachLayoutButtonOpensTheMergeScreenWithItsIndex() {
        PSWM_Help.myList = new ArrayList<>(Arrays.asList(two, one));
        PSWM_SelectTypeActivity activity = Robolectric.buildActivity(PSWM_SelectTypeActivity.class).setup().get();
        // The button order gives the indexes: side_by_side is 1, sequence is 2 and up_down is 3.
        // The loop checks i + 1 against the "index" extra.
        int[] buttons = {R.id.side_by_side, R.id.sequence, R.id.up_down};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(PSWM_VideoMergeActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(i + 1, next.getIntExtra("index", 0));
        }
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mergeScreenPreparesTracksAndItsControlsWork() throws Exception {
        // Index 3 is the up-down layout. With two and silent as picks, start-up must leave two
        // audio files and two sound-free videos in .temp.
        PSWM_VideoMergeActivity activity = open(3, two, silent);
        File temp = new File(out, ".temp");
        for (String made : new String[]{"Audio1.aac", "Audio2.ogg", "noAudio1.mp4", "noAudio2.mp4"})
            assertTrue(made, new File(temp, made).exists());
        // Entry 3 of probe is the sound flag. "false" means noAudio1.mp4 really has its audio
        // stripped.
        assertEquals("false", Media.probe(new File(temp, "noAudio1.mp4").getPath())[3]);
        TextView duration1 = activity.findViewById(R.id.durationVideo1), duration2 = activity.findViewById(R.id.durationVideo2);
        assertEquals("00:02", duration1.getText().toString());
        // silent's 1.9 s shows as "00:01".
        assertEquals("00:01", duration2.getText().toString());
        PSWM_VideoSliceSeekBar trim = activity.findViewById(R.id.audio1_trim);
        assertEquals(0, trim.getLeftProgress());
        // A fresh trim bar spans the whole clip. Its max equals getVideoDurationL of the first
        // pick.
        assertEquals(trim.getMaxValue(), trim.getRightProgress());
        assertEquals(PSWM_Help.getVideoDurationL(two), trim.getMaxValue());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tick3).getVisibility());
        assertEquals(R.drawable.updown_press, image(activity.findViewById(R.id.up_and_down)));

        // Swap exchanges the picks, so the first duration now shows silent's "00:01".
        activity.findViewById(R.id.swap).performClick();
        assertEquals("00:01", duration1.getText().toString());
        activity.findViewById(R.id.side_by_side).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tick1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tick3).getVisibility());
        // Each tap on the audio row flips its radio image, so two taps bring it back to radio_on.
        activity.findViewById(R.id.lay_audio_on1).performClick();
        assertEquals(R.drawable.radio_off, image(activity.findViewById(R.id.audio_on1_img)));
        activity.findViewById(R.id.lay_audio_on1).performClick();
        assertEquals(R.drawable.radio_on, image(activity.findViewById(R.id.audio_on1_img)));

        // Pending main-thread work runs before trim.getWidth() is read for the drag below.
        shadowOf(Looper.getMainLooper()).idle();
        int max = trim.getMaxValue();
        long now = SystemClock.uptimeMillis();
        // Pressing at x = 1 catches the left thumb. Moving it to half the width must land the left
        // progress strictly between 0 and max. leftTime1 must then show that value formatted by
        // PSWM_Help.getDuration.
        trim.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 20, 0));
        trim.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, trim.getWidth() / 2f, 20, 0));
        assertTrue(trim.getLeftProgress() > 0 && trim.getLeftProgress() < max);
        assertEquals(PSWM_Help.getDuration(trim.getLeftProgress()), ((TextView) activity.findViewById(R.id.leftTime1)).getText().toString());
    }

    @Test
    public void eachLayoutMergesBothClipsWithSoundAndOpensThePlayer() throws Exception {
        // The folder screen is built first so the test can check, at the end, that merging
        // finishes it.
        Activity folder = Robolectric.buildActivity(PSWM_FolderActivity.class).setup().get();
        // Entry 0 is null because layout indexes start at 1. Sequence expects 3 s because it joins
        // 2 s and 1 s. The stacked layouts expect 2 s, the longer clip.
        String[][] sizes = {null, {"640", "360", "2"}, {"640", "360", "3"}, {"640", "360", "2"}};
        for (int index = 1; index <= 3; index++) {
            PSWM_VideoMergeActivity activity = open(index, two, one);
            String[] merged = Media.probe(merge(activity));
            assertEquals(sizes[index][0], merged[0]);
            assertEquals(sizes[index][1], merged[1]);
            // The duration is compared with a 0.5 s tolerance, since encoded lengths are not
            // exact.
            assertEquals(Double.parseDouble(sizes[index][2]), Double.parseDouble(merged[2]), 0.5);
            assertEquals("true", merged[3]);
            assertEquals(PSWM_Video_Player.class.getName(), startedScreen(activity));
            new File(PSWM_Help.mVideoPath).delete();
        }
        assertTrue(folder.isFinishing());
    }

    @Test
    public void soundFollowsTheTogglesAndTrims() throws Exception {
        // Sequence with both sound toggles off must give a result with no audio track.
        PSWM_VideoMergeActivity activity = open(2, two, silent);
        activity.findViewById(R.id.lay_audio_on1).performClick();
        activity.findViewById(R.id.lay_audio_on2).performClick();
        assertEquals("false", Media.probe(merge(activity))[3]);
        new File(PSWM_Help.mVideoPath).delete();

        // Side by side with only the first clip's sound on still gives sound, because two carries
        // audio.
        activity = open(1, two, silent);
        activity.findViewById(R.id.lay_audio_on2).performClick();
        assertEquals("true", Media.probe(merge(activity))[3]);
        new File(PSWM_Help.mVideoPath).delete();

        activity = open(2, two, one);
        ((PSWM_VideoSliceSeekBar) activity.findViewById(R.id.audio1_trim)).setLeftProgress(1000);
        String[] merged = Media.probe(merge(activity));
        assertEquals("true", merged[3]);
        assertEquals(3, Double.parseDouble(merged[2]), 0.5);
        new File(PSWM_Help.mVideoPath).delete();

        activity = open(2, silent, two);
        // With the silent clip first, the result is still 1.9 + 2 = 3.9 s.
        assertEquals(3.9, Double.parseDouble(Media.probe(merge(activity))[2]), 0.3);
    }

    /** Side by side of two long clips, one without sound: mixing the tracks takes longer than the picture, and the result has both. */
    @Test
    public void aStackedMergeWaitsForTheMixOfBothTracks() throws Exception {
        // Both clips last 10 s. Only the second one, loud.mp4, has sound, so any audible output
        // must come from mixing in its track.
        PSWM_VideoMergeActivity activity = open(1, Media.clip(new File(camera, "quiet.mp4"), 160, 120, 10, false),
                Media.clip(new File(camera, "loud.mp4"), 160, 120, 10, true));
        // Media.run returns ffmpeg's text output. volumedetect prints a "max_volume: <dB> dB"
        // line, which is parsed below.
        String volume = Media.run("ffmpeg", "-i", merge(activity), "-af", "volumedetect", "-f", "null", "-");
        // A peak above -50 dB shows the second clip's sound reached the output instead of silence.
        assertTrue(volume, Double.parseDouble(volume.split("max_volume: ")[1].split(" ")[0]) > -50);
    }

    @Test
    public void aClipThePhoneCannotOpenEndsWithoutOutput() throws Exception {
        PSWM_VideoMergeActivity activity = open(1, two, one);
        // An IOException is registered for path1's data source, so opening the first pick fails
        // once the merge starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity.path1), new IOException("unsupported"));
        activity.findViewById(R.id.done).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The failure must surface as this toast and close mDialog. No .mp4 may be written to out.
        assertEquals("Video 1 might not supported in your Device", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.mDialog.isShowing());
        assertEquals(0, out.list((d, n) -> n.endsWith(".mp4")).length);
    }

    @Test
    public void notifyMeSendsTheAppAwayAndANotificationOpensThePlayer() throws Exception {
        PSWM_VideoMergeActivity activity = open(1, two, one);
        activity.findViewById(R.id.done).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(3);
        Dialog loading = ShadowDialog.getLatestDialog();
        // notifyme is tapped on the loading dialog. The screen is then paused as if the user left
        // the app.
        loading.findViewById(R.id.notifyme).performClick();
        controller.pause();
        Media.waitFor(activity::isFinishing);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The merge finishes while the screen is paused. The user is told by a notification whose
        // content intent opens the player, and startedScreen stays null.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your Merge Video is ready to Play.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(PSWM_Video_Player.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(startedScreen(activity));
    }
}
