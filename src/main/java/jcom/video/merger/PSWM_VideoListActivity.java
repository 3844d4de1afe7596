/*
 * Shows the videos of one folder from PSWM_FolderActivity.al_images in a single-column grid,
 * chosen by the "value" extra. Below the grid sits a strip of thumbnails for the paths in
 * PSWM_Help.myList, with a "(n/2)" counter. The adapter and this screen share myList: each
 * thumbnail's close button removes its path from the list and refreshes the grid. The done button
 * moves on to the type screen only when exactly two videos are selected.
 */
package jcom.video.merger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import jcom.video.merger.adapter.PSWM_VideoList_Adapter;

public class PSWM_VideoListActivity extends AppCompatActivity {

    RecyclerView videoList;
    RecyclerView.LayoutManager lm;
    PSWM_VideoList_Adapter videoList_adapter;
    int int_position;
    ImageView back, done;
    TextView title, count;
    Context mContext;
    public static Activity mActivity;
    LinearLayout addLay, bottom_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pswm_activity_video_list);
        mActivity = this;
        mContext = this;
        PSWM_Help.FS(this);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        videoList = findViewById(R.id.videoList);

        Intent i = getIntent();
        // Defaults to the first folder when the extra is missing; the index must be valid for
        // al_images, or get below throws.
        int_position = i.getIntExtra("value", 0);
        lm = new GridLayoutManager(this, 1);
        videoList.setLayoutManager(lm);
        videoList_adapter = new PSWM_VideoList_Adapter(this, PSWM_FolderActivity.al_images, int_position);
        title.setText(PSWM_FolderActivity.al_images.get(int_position).getStr_folder());
        videoList.setAdapter(videoList_adapter);
        title.setTypeface(PSWM_Help.getTypeface(mContext, "arial-bold.ttf"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        init();
        // Rebuilds the strip from selections that are already in myList, so a new instance shows
        // earlier picks.
        for (int j = 0; j < PSWM_Help.myList.size(); j++) {
            addLay(PSWM_Help.myList.get(j));
        }
        setLayout();
    }

    private void init() {
        bottom_lay = findViewById(R.id.bottom_lay);
        addLay = findViewById(R.id.addLay);
        done = findViewById(R.id.done);
        count = findViewById(R.id.count);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly two videos are required, which matches the type screen's reading of
                // myList entries 0 and 1.
                if (PSWM_Help.myList.size() == 2)
                    PSWM_Help.next(mContext, PSWM_SelectTypeActivity.class);
                else PSWM_Help.Toast(mContext, "2 Videos Require");
            }
        });
    }

    public void setLayout() {
        PSWM_Help.setSize(back, 66, 66, false);
        PSWM_Help.setSize(done, 90, 90, false);
        PSWM_Help.setSize(bottom_lay, 1080, 222, false);
    }

    public void addLay(String path) {
        // The counter reads the list size at call time, so the path should already be in myList
        // when this runs.
        count.setText("(" + PSWM_Help.myList.size() + "/2)");
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        View myview = layoutInflater.inflate(R.layout.pswm_myview, null, false);
        RelativeLayout mainLay = myview.findViewById(R.id.mainLay);
        RoundedImageView thumb = myview.findViewById(R.id.thumb);
        ImageView close = myview.findViewById(R.id.close);

        PSWM_Help.setSize(mainLay, 185, 185, false);
        PSWM_Help.setSize(thumb, 140, 140, false);
        PSWM_Help.setSize(close, 90, 90, false);

        thumb.setCornerRadius(PSWM_Help.w(15));

        addLay.addView(myview);

        Glide.with(mContext)
                .load(path)
                .into(thumb);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addLay.removeView(myview);
                // List.remove removes only the first matching entry, so a path selected twice
                // loses one copy per tap.
                PSWM_Help.myList.remove(path);
                count.setText("(" + PSWM_Help.myList.size() + "/2)");
                // Refreshes the grid so that it reflects the removed selection.
                videoList_adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The index is a position in the strip, which has to follow myList order; the counter uses the
     * size after removal.
     */
    public void removeView(int index) {
        addLay.removeViewAt(index);
        count.setText("("+PSWM_Help.myList.size()+"/2)");
    }
}
