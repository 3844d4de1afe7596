/*
 * Lists the device's videos grouped by folder as a two-column grid of tiles. onCreate clears the
 * shared pick list PSWM_Help.myList, then loads at once if both storage permissions are already
 * held, or requests them and waits for onRequestPermissionsResult. loadFolders reads each video's
 * path and bucket name from the media store, groups the paths by bucket, replaces the static
 * al_images with the groups and hands that list to PSWM_Folder_Adapter.
 */
package jcom.video.merger;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jcom.video.merger.adapter.PSWM_Folder_Adapter;
import jcom.video.merger.model.PSWM_VideoData;

/**
 * Shows every folder that holds videos. A new pick starts here, so the previous selection is
 * cleared.
 */
public class PSWM_FolderActivity extends AppCompatActivity {

    /**
     * The folders in order of first appearance in the media store; PSWM_VideoListActivity indexes
     * it.
     */
    public static ArrayList<PSWM_VideoData> al_images = new ArrayList<>();
    /**
     * Public and static, it holds the most recently created instance, set in onCreate.
     */
    public static Activity mActivity;
    ImageView back;
    TextView title;
    RecyclerView folderList;
    Context mContext;
    /**
     * onCreate checks index 0 and index 1 of this array and requests both together under code 100.
     */
    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pswm_activity_folder);
        mContext = this;
        mActivity = this;
        PSWM_Help.FS(this);
        // Clearing here rather than per folder lets a pick made in one folder survive while
        // another folder is opened from this same screen.
        PSWM_Help.myList.clear();

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        folderList = findViewById(R.id.folderList);
        title.setTypeface(PSWM_Help.getTypeface(mContext, "arial-bold.ttf"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both permissions must already be granted to load at once; otherwise the grant results
        // arrive in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mContext, permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    /**
     * Loads only when every permission was granted; an empty result means the request was
     * cancelled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false for an empty result, then each denial clears it: {0, -1} and {} give false,
        // {0, 0} gives true.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted) loadFolders();
    }

    /**
     * Groups the media store's videos by folder name into a new al_images. A null cursor (no
     * provider) leaves the list empty.
     */
    void loadFolders() {
        LinkedHashMap<String, ArrayList<String>> folders = new LinkedHashMap<>();
        // No selection or sort order is passed, so rows come in the provider's order, and that
        // order sets the tile order.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            int data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int name = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                String folder = cursor.getString(name);
                // Keyed by bucket display name only, so two directories with the same name share
                // one tile; the LinkedHashMap keeps first-seen order, e.g. rows Camera, Movies,
                // Camera, Camera give Camera with 3 paths, then Movies with 1.
                if (!folders.containsKey(folder)) folders.put(folder, new ArrayList<String>());
                folders.get(folder).add(cursor.getString(data));
            }
            cursor.close();
        }
        // A fresh list rather than clear(), so anything still holding the old list keeps it
        // unchanged.
        al_images = new ArrayList<>();
        for (String folder : folders.keySet()) al_images.add(new PSWM_VideoData(folder, folders.get(folder)));

        folderList.setLayoutManager(new GridLayoutManager(this, 2));
        folderList.setAdapter(new PSWM_Folder_Adapter(this, al_images, false));
    }
}
