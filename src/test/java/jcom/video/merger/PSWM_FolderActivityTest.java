/*
 * Robolectric tests for the folder screen and the video list opened from it, run against real
 * clips. setUp writes four one-second silent clips with ffmpeg under external storage, gives them
 * one fixed modified time, and installs Store as the media provider so loadFolders' query returns
 * them. The helpers lay out a RecyclerView and read a row's texts, the counter or a checkbox
 * drawable. open taps a folder tile and starts the video list from the intent that tap produced.
 */
package jcom.video.merger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Folders and picking: the media store's videos grouped by folder, and the two picks the merge needs. */
@RunWith(RobolectricTestRunner.class)
public class PSWM_FolderActivityTest {
    /**
     * In this order Camera appears first (tile 0) and Movies second (tile 1); Camera's rows are a,
     * b and c, that is paths[0], paths[2] and paths[3].
     */
    static String[] files = {"Camera/a.mp4", "Movies/d.mp4", "Camera/b.mp4", "Camera/c.mp4"};
    String[] paths = new String[4];

    /** The phone's media store, listing the test's clips. */
    public static class Store extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and sort, and returns every clip with the first segment of
         * its relative path as the bucket name, the two columns loadFolders reads.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME});
            for (String f : files) c.addRow(new Object[]{new File(Environment.getExternalStorageDirectory(), f).getAbsolutePath(), f.split("/")[0]});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < 4; i++) {
            File f = new File(Environment.getExternalStorageDirectory(), files[i]);
            paths[i] = Media.clip(f, 64, 48, 1, false);
            // One fixed timestamp for every clip makes the date text on each row predictable.
            f.setLastModified(1615118400000L);
        }
        // Registered under the authority "media", the one MediaStore's video URI uses, so the
        // query in loadFolders reaches Store.
        Robolectric.setupContentProvider(Store.class, "media");
    }

    void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static View row(Activity a, int id, int i) {
        RecyclerView rv = a.findViewById(id);
        // Idling first runs posted work such as adapter updates before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(0, 0);
        // Without a measure and layout pass the RecyclerView binds no rows, leaving no view holder
        // to look up.
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String count(Activity a) {
        return ((TextView) a.findViewById(R.id.count)).getText().toString();
    }

    static int box(Activity a, int i) {
        // The drawable's source resource id tells a selected row from an unselected one.
        return shadowOf(((ImageView) row(a, R.id.videoList, i).findViewById(R.id.checkbox)).getDrawable()).getCreatedFromResId();
    }

    static PSWM_VideoListActivity open(PSWM_FolderActivity folders, int tile) {
        row(folders, R.id.folderList, tile).performClick();
        Intent next = shadowOf(folders).getNextStartedActivity();
        // Checks that the tapped tile's position is sent as the "value" extra; the list activity
        // is then built from that same intent.
        assertEquals(tile, next.getIntExtra("value", -1));
        return Robolectric.buildActivity(PSWM_VideoListActivity.class, next).setup().get();
    }

    PSWM_FolderActivity folders() {
        grant();
        return Robolectric.buildActivity(PSWM_FolderActivity.class).setup().get();
    }

    /** The launcher's start opens the folders, one tile per folder with its name and count, and a tile opens its folder. */
    @Test
    public void startShowsFolderTilesAndOpensTheTappedOne() {
        grant();
        PSWM_MyWorkActivity work = Robolectric.buildActivity(PSWM_MyWorkActivity.class).setup().get();
        work.findViewById(R.id.start).performClick();
        // Built from the intent the start button fired, so this checks that the launcher really
        // opens this screen.
        PSWM_FolderActivity activity = Robolectric.buildActivity(PSWM_FolderActivity.class, shadowOf(work).getNextStartedActivity()).setup().get();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.folderList)).getAdapter().getItemCount());
        View camera = row(activity, R.id.folderList, 0), movies = row(activity, R.id.folderList, 1);
        // Camera holds a, b and c and Movies only d, matching the grouping of Store's four rows.
        assertEquals("Camera 3", text(camera, R.id.foldername) + " " + text(camera, R.id.vid_count));
        assertEquals("Movies 1", text(movies, R.id.foldername) + " " + text(movies, R.id.vid_count));
        PSWM_VideoListActivity list = open(activity, 1);
        assertEquals("Movies", ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals("d.mp4", text(row(list, R.id.videoList, 0), R.id.foldername));
    }

    /** Without the permission the screen asks for it and lists nothing until it is granted. */
    @Test
    public void asksForPermissionAndListsOnlyOnceGranted() {
        // No permissions are granted here, so onCreate requests them with code 100.
        PSWM_FolderActivity activity = Robolectric.buildActivity(PSWM_FolderActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.folderList);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] perms = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, perms[0]);
        // One denial and then an empty, cancelled result must both leave the list without an
        // adapter, showing that loadFolders did not run.
        activity.onRequestPermissionsResult(100, perms, new int[]{0, -1});
        activity.onRequestPermissionsResult(100, perms, new int[0]);
        assertNull(rv.getAdapter());
        grant();
        // Only after the grant and an all-granted result do the two folder tiles appear.
        activity.onRequestPermissionsResult(100, perms, new int[]{0, 0});
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    /** Two taps pick two videos, shown by the checkbox, strip and counter; done then opens the merge choice. */
    @Test
    public void picksTwoVideosAndGoesOn() {
        PSWM_VideoListActivity list = open(folders(), 0);
        for (int i = 0; i < 3; i++) {
            // List rows 0, 1 and 2 show a, b and c, which are paths 0, 2 and 3, hence i + 1 after
            // the first.
            assertEquals(new File(paths[i == 0 ? 0 : i + 1]).getName(), text(row(list, R.id.videoList, i), R.id.foldername));
            assertEquals("07 Mar 2021", text(row(list, R.id.videoList, i), R.id.date));
        }
        row(list, R.id.videoList, 0).performClick();
        // Picking rows 0 and 2 fills the limit of two; row 1 stays unpicked.
        row(list, R.id.videoList, 2).performClick();
        assertEquals(R.drawable.select_button, box(list, 0));
        assertEquals(R.drawable.unselect_button, box(list, 1));
        assertEquals(R.drawable.select_button, box(list, 2));
        assertEquals(2, ((LinearLayout) list.findViewById(R.id.addLay)).getChildCount());
        assertEquals("(2/2)", count(list));
        list.findViewById(R.id.done).performClick();
        assertEquals(PSWM_SelectTypeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** A third pick is refused; a picked row or its strip close unpicks; done needs two. */
    @Test
    public void refusesThirdAndUnpicksByRowOrStrip() {
        PSWM_VideoListActivity list = open(folders(), 0);
        LinearLayout strip = list.findViewById(R.id.addLay);
        // The third tap hits the limit and is refused with a toast, so row 2 keeps its unselected
        // box.
        for (int i = 0; i < 3; i++) row(list, R.id.videoList, i).performClick();
        assertEquals("Max 2 Videos", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.unselect_button, box(list, 2));
        assertEquals(2, strip.getChildCount());
        // Tapping a picked row unpicks it, leaving only row 1's pick.
        row(list, R.id.videoList, 0).performClick();
        assertEquals(R.drawable.unselect_button, box(list, 0));
        assertEquals("(1/2)", count(list));
        // With one pick, done shows a toast and starts nothing.
        list.findViewById(R.id.done).performClick();
        assertEquals("2 Videos Require", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        // The strip's only remaining view belongs to row 1, so its close button unpicks row 1 and
        // empties both the strip and myList.
        strip.getChildAt(0).findViewById(R.id.close).performClick();
        assertEquals(R.drawable.unselect_button, box(list, 1));
        assertEquals(0, strip.getChildCount());
        assertEquals("(0/2)", count(list));
        assertEquals(0, PSWM_Help.myList.size());
    }

    /** A pick made in one folder stays when another folder is opened from the same folder screen. */
    @Test
    public void picksStayAcrossFolders() {
        PSWM_FolderActivity folders = folders();
        // Picks Camera row 1, that is b.mp4 (paths[2]), then opens Movies from the same folder
        // screen, whose onCreate does not run again.
        row(open(folders, 0), R.id.videoList, 1).performClick();
        PSWM_VideoListActivity movies = open(folders, 1);
        // The new list shows the earlier pick in its strip and counter.
        assertEquals(1, ((LinearLayout) movies.findViewById(R.id.addLay)).getChildCount());
        assertEquals("(1/2)", count(movies));
        row(movies, R.id.videoList, 0).performClick();
        assertEquals("(2/2)", count(movies));
        // myList keeps pick order across folders: b from Camera, then d (paths[1]) from Movies.
        assertEquals(paths[2] + "," + paths[1], String.join(",", PSWM_Help.myList));
    }
}
