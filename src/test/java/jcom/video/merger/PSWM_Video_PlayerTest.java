/*
 * Robolectric tests of the player screen for a merged video. open() writes a 2 s clip, points
 * PSWM_Help.mVideoPath at it and builds the player. Small helpers tap back, delete and dialog
 * buttons, then idle the main looper so posted work runs. A count kept in PSWM_Help.AppPreferences
 * decides what back does. Below three, back shows a rate dialog, and each answer adds one. From
 * three on, back shows the interstitial and no dialog.
 */
package jcom.video.merger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;

/** The player of a merged video: playback, seek, share, delete, and rate-us or interstitial on back. */
@RunWith(RobolectricTestRunner.class)
public class PSWM_Video_PlayerTest {
    static final String STORE = "details?id=jcom.video.merger", WEB = "https://play.google.com/store/apps/" + STORE;
    Application app = RuntimeEnvironment.getApplication();
    File file = new File(PSWM_Help.getFolderPath(app), "video_merge1.mp4");
    /**
     * These prefs hold the back count. Setting it before open() picks which back path a test
     * takes.
     */
    PSWM_Help.AppPreferences prefs = new PSWM_Help.AppPreferences(app);

    ActivityController<PSWM_Video_Player> controller;

    PSWM_Video_Player open() throws Exception {
        PSWM_Help.mVideoPath = Media.clip(file, 64, 48, 2, true);
        controller = Robolectric.buildActivity(PSWM_Video_Player.class).setup();
        return controller.get();
    }

    /**
     * This returns the newest dialog after back, or null when back showed none, as with a count of
     * three or more.
     */
    static Dialog back(PSWM_Video_Player p) {
        p.findViewById(R.id.back).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the tap lets work posted by the click handler, such as finishing, run before
     * the test checks it.
     */
    static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delete opens an AlertDialog. button selects BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    static void delete(PSWM_Video_Player p, int button) {
        p.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** A new user taps a merged video on the launcher: it plays with a banner, and once deleted the launcher drops it. */
    @Test
    public void playsTheTappedVideoAndDeletingItDropsItFromTheLauncher() throws Exception {
        String video = Media.clip(file, 64, 48, 2, true);
        ActivityController<PSWM_MyWorkActivity> launcher = Robolectric.buildActivity(PSWM_MyWorkActivity.class).setup();
        GridView grid = launcher.get().findViewById(R.id.gridView);
        shadowOf(grid).performItemClick(0);
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        // The launcher is paused here so that resume() later refreshes its grid after the file is
        // gone.
        launcher.pause();
        // The player is started with the launcher's own intent, so the path comes through the real
        // tap.
        PSWM_Video_Player p = Robolectric.buildActivity(PSWM_Video_Player.class, next).setup().get();
        VideoView v = p.findViewById(R.id.bg_video);
        assertEquals(video, shadowOf(v).getVideoPath());
        assertTrue(v.isPlaying());
        assertTrue(((FrameLayout) p.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        // A height above zero shows the video still gets room next to the empty banner container.
        assertTrue(v.getHeight() > 0);

        delete(p, DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        // The count starts at zero in this test, so after the delete a rate dialog appears.
        // Tapping no closes the screen.
        tap(ShadowDialog.getLatestDialog(), R.id.no);
        assertTrue(p.isFinishing());
        launcher.resume();
        assertEquals(0, grid.getCount());
    }

    /** Seek bar and times follow the video every 10 ms until the screen is gone; play/pause toggles playback and icon; only a user drag seeks. */
    @Test
    public void seekBarTimesAndPlayPauseFollowTheVideo() throws Exception {
        PSWM_Video_Player p = open();
        VideoView v = p.findViewById(R.id.bg_video);
        SeekBar bar = p.findViewById(R.id.player_seek);
        ImageView pp = p.findViewById(R.id.play_pause);
        // With a duration of 2000 and a position of 1000, 20 ms of idling is two 10 ms updates.
        // The bar then reads max 2000 and progress 1000, and the times read "00:01" and "00:02".
        shadowOf(v).setDuration(2000);
        v.seekTo(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(2000, bar.getMax());
        assertEquals(1000, bar.getProgress());
        assertEquals("00:01", ((TextView) p.findViewById(R.id.start_time)).getText().toString());
        assertEquals("00:02", ((TextView) p.findViewById(R.id.end_time)).getText().toString());

        pp.performClick();
        assertFalse(v.isPlaying());
        assertEquals(R.drawable.play2, icon(pp));
        pp.performClick();
        assertTrue(v.isPlaying());
        assertEquals(R.drawable.pause2, icon(pp));

        // Only a change with fromUser true seeks, to 1500. The setProgress(500) that follows is
        // not from the user, so the position stays 1500.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
        assertEquals(1500, v.getCurrentPosition());
        bar.setProgress(500);
        assertEquals(1500, v.getCurrentPosition());

        // Once the screen is destroyed, the updates stop. After the seek to 2000, the bar keeps
        // the 500 set above.
        controller.pause().stop().destroy();
        v.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(500, bar.getProgress());
    }

    /** Share sends the video file as video/* through a chooser, as a content URI that the receiver may read. */
    @Test
    public void shareSendsTheFileThroughAChooser() throws Exception {
        PSWM_Video_Player p = open();
        p.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        // The chooser wraps the SEND intent in EXTRA_INTENT, and the checks are made on the inner
        // intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying SIZE through the content resolver must give the file's real length. That shows
        // the URI resolves to the merged file.
        Cursor size = app.getContentResolver().query(stream, new String[]{OpenableColumns.SIZE}, null, null, null);
        assertTrue(size.moveToFirst());
        assertEquals(file.length(), size.getLong(0));
        size.close();
    }

    /** Delete asks first: NO keeps the file and stays; a file already gone gives no toast and the screen still leaves. */
    @Test
    public void deleteNoKeepsTheFileAndAGoneFileStillLeaves() throws Exception {
        // A count of 3 means back shows no rate dialog, so only the delete dialog is in play here.
        prefs.setCount(3);
        PSWM_Video_Player p = open();
        delete(p, DialogInterface.BUTTON_NEGATIVE);
        // Opening the delete dialog pauses playback. NO closes the dialog, keeps the file and
        // keeps the screen.
        assertFalse(((VideoView) p.findViewById(R.id.bg_video)).isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(file.exists());
        assertFalse(p.isFinishing());

        file.delete();
        // Here the file was removed beforehand. YES then shows no "File Deleted" toast, yet the
        // screen still finishes.
        delete(p, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(p.isFinishing());
    }

    /** Back under three asks to rate: yes opens the store (its web page when none answers), no and cancel close; each counts across screens. */
    @Test
    public void backUnderThreeAsksToRateAndCountsEachAnswer() throws Exception {
        PSWM_Video_Player p = open();
        tap(back(p), R.id.yes);
        assertEquals("market://" + STORE, shadowOf(p).getNextStartedActivity().getDataString());
        assertTrue(p.isFinishing());

        // checkActivities(true) makes starts fail when nothing resolves. Only the web page is
        // registered, so the market link fails and the player falls back to WEB.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), new ResolveInfo());
        p = open();
        tap(back(p), R.id.yes);
        assertEquals(WEB, shadowOf(p).getNextStartedActivity().getDataString());

        p = open();
        Dialog d = back(p);
        tap(d, R.id.no);
        assertFalse(d.isShowing());
        assertTrue(p.isFinishing());
        // Yes, yes and no each add one to the count, giving 3.
        assertEquals(3, new PSWM_Help.AppPreferences(app).getCount());

        prefs.setCount(1);
        p = open();
        d = back(p);
        // Cancelling counts as an answer too, so the count goes from 1 to 2.
        d.cancel();
        idle();
        assertFalse(d.isShowing());
        assertTrue(p.isFinishing());
        assertEquals(2, prefs.getCount());
    }

    /** From the third back on, back shows the interstitial and leaves when it closes, or at once when none is loaded. */
    @Test
    public void backFromTheThirdShowsTheInterstitialOrLeavesAtOnce() throws Exception {
        prefs.setCount(3);
        PSWM_Video_Player p = open();
        // At a count of 3, back shows no dialog at all.
        assertNull(back(p));
        // Here show() on a loaded ad clears its loaded flag and calls onAdClosed at once. The ad
        // reads as not loaded, and the close leaves the screen.
        assertFalse(p.interstitialAd.isLoaded());
        assertTrue(p.isFinishing());
        shadowOf(p).resetIsFinishing();
        // A second back finds no loaded ad and still leaves at once.
        p.onBackPressed();
        assertTrue(p.isFinishing());
    }
}
