package jcom.video.merger;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import jcom.video.merger.adapter.PSWM_MyWorkAdapter;

/**
 * The launcher: shows the merged videos in the app folder and starts a new merge.
 */
public class PSWM_MyWorkActivity extends AppCompatActivity {

    TextView title;
    GridView gridView;
    ImageView start;
    Context mContext;
    ArrayList<String> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pswm_activity_my_work);
        mContext = this;
        PSWM_Help.FS(this);

        title = findViewById(R.id.title);
        gridView = findViewById(R.id.gridView);
        start = findViewById(R.id.start);
        title.setTypeface(PSWM_Help.getTypeface(mContext, "arial-bold.ttf"));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PSWM_Help.mVideoPath = videos.get(position);
                PSWM_Help.next(mContext, PSWM_Video_Player.class);
            }
        });
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PSWM_Help.next(mContext, PSWM_FolderActivity.class);
            }
        });
    }

    /**
     * Reloads on every return, since a merge adds a video and the player can delete one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        videos = new ArrayList<>();
        // listFiles gives null while the folder cannot be created (no storage permission yet).
        File[] files = new File(PSWM_Help.getFolderPath(mContext)).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".mp4")) videos.add(file.getAbsolutePath());
            }
        }
        // Merges are named video_merge<millis>.mp4, so reverse name order puts the newest first.
        Collections.sort(videos, Collections.reverseOrder());
        gridView.setAdapter(new PSWM_MyWorkAdapter(mContext, videos));
    }
}
