/*
 * Robolectric test of the launcher screen. It puts one clip in the app's output folder and builds
 * the activity. It checks that the grid lists that clip, and that a tap on it starts the player
 * with PSWM_Help.mVideoPath set to the clip's path. It then checks that the start button is drawn
 * with a real size and opens the folder screen.
 */
package jcom.video.merger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The launcher: the app's start, run in its host. */
@RunWith(RobolectricTestRunner.class)
public class PSWM_MyWorkActivityTest {

    @Test
    public void listsMergedVideosAndPlaysTheTappedOne() throws Exception {
        // The clip must exist before setup, because the grid is asserted to hold exactly one entry
        // right after setup without any refresh.
        String video = Media.clip(new File(PSWM_Help.getFolderPath(RuntimeEnvironment.getApplication()), "video_merge1.mp4"), 64, 48, 1, true);
        PSWM_MyWorkActivity activity = Robolectric.buildActivity(PSWM_MyWorkActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        System.out.println("Screen: " + ((TextView) activity.findViewById(R.id.title)).getText() + ", "
                + grid.getCount() + " merged video(s): " + activity.videos + ", start button");
        assertEquals(1, grid.getCount());

        // performItemClick goes through the grid's item-click listener, so the intent and the
        // static path below are both set by the activity's own handler.
        shadowOf(grid).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PSWM_Video_Player.class.getName(), next.getComponent().getClassName());
        // The handler passes the clip to the player through the shared static
        // PSWM_Help.mVideoPath, not only through the intent.
        assertEquals(video, PSWM_Help.mVideoPath);

        ImageView start = activity.findViewById(R.id.start);
        // A non-null drawable and a laid-out width and height above zero show that the button is
        // visible and has room to be tapped.
        assertTrue(start.getDrawable() != null && start.getWidth() > 0 && start.getHeight() > 0);
        start.performClick();
        assertEquals(PSWM_FolderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
