/*
 * Lists the videos of one folder, chosen by index, and lets the user pick up to two of them for
 * merging. Picks are stored as absolute paths in the shared PSWM_Help.myList, and each change is
 * mirrored in the hosting PSWM_VideoListActivity through addLay or removeView. After each tap the
 * whole list is rebound so every checkbox shows whether its path is in myList.
 */
package jcom.video.merger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;

import jcom.video.merger.PSWM_Help;
import jcom.video.merger.PSWM_VideoListActivity;
import jcom.video.merger.R;
import jcom.video.merger.model.PSWM_VideoData;

public class PSWM_VideoList_Adapter extends RecyclerView.Adapter<PSWM_VideoList_Adapter.MyViewHolder> {
    ArrayList<PSWM_VideoData> folders;
    Context mContext;

    /**
     * Index of the folder in folders whose paths make up the rows.
     */
    int int_position;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView folder_img;
        public ImageView play_icon;
        public TextView foldername, date;
        public RelativeLayout centerLay;
        public LinearLayout mainlay;
        public ImageView checkbox;

        public MyViewHolder(View view) {
            super(view);

            mainlay = view.findViewById(R.id.mainlay);
            folder_img = view.findViewById(R.id.folder_img);
            play_icon = view.findViewById(R.id.play_icon);
            foldername = view.findViewById(R.id.foldername);
            centerLay = view.findViewById(R.id.centerLay);
            date = view.findViewById(R.id.date);
            checkbox = view.findViewById(R.id.checkbox);

            // Sizes are set once when the holder is made, since they do not depend on the row.
            folder_img.setCornerRadius(PSWM_Help.w(20));

            PSWM_Help.setSize(mainlay, 1080, 250, false);
            PSWM_Help.setSize(folder_img, 228, 168, false);
            PSWM_Help.setSize(play_icon, 66, 66, false);
            PSWM_Help.setSize(checkbox, 90, 90, false);
        }
    }

    /**
     * The context must be a PSWM_VideoListActivity, because the click handler casts it to call
     * addLay and removeView.
     */
    public PSWM_VideoList_Adapter(Context mainActivity, ArrayList<PSWM_VideoData> folders, int position) {
        this.mContext = mainActivity;
        this.folders = folders;
        this.int_position = position;
    }

    public PSWM_VideoList_Adapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pswm_videolist_adapter, parent, false);
        return new PSWM_VideoList_Adapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PSWM_VideoList_Adapter.MyViewHolder holder, final int position) {

        // The row position picks a path inside the chosen folder, not a folder.
        File f = new File(folders.get(int_position).getAl_imagepath().get(position));

        holder.foldername.setText(f.getName());
        holder.date.setText(PSWM_Help.getVideoDate(f.getAbsolutePath()));
        Glide.with(mContext).load(folders.get(int_position).getAl_imagepath().get(position)).into(holder.folder_img);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSame = false;
                int poss = 0;
                // Finds the path's index in myList, since removeView is told the index that the
                // path held there.
                for (int i = 0; i < PSWM_Help.myList.size(); i++) {
                    if (PSWM_Help.myList.get(i).equals(f.getAbsolutePath())) {
                        isSame = true;
                        poss = i;
                        break;
                    }
                }
                if (isSame) {
                    // Removing from the list first shifts later picks down, so the activity's
                    // removeView gets the index the item had before removal.
                    PSWM_Help.myList.remove(poss);
                    ((PSWM_VideoListActivity) mContext).removeView(poss);
                } else {
                    // At most two paths are kept; with [a, b] selected, tapping a third video
                    // shows the toast and changes nothing, while tapping a removes index 0.
                    if (PSWM_Help.myList.size() < 2) {
                        PSWM_Help.myList.add(f.getAbsolutePath());
                        ((PSWM_VideoListActivity) mContext).addLay(f.getAbsolutePath());
                    } else {
                        PSWM_Help.Toast(mContext, "Max 2 Videos");
                    }
                }
                // Rebinds every row so each checkbox is redrawn from the new myList contents.
                notifyDataSetChanged();
            }
        });

        // Checkbox state comes only from myList, so picks survive recycling and rebinding.
        if (PSWM_Help.myList.contains(f.getAbsolutePath())) {
            holder.checkbox.setImageResource(R.drawable.select_button);
        } else {
            holder.checkbox.setImageResource(R.drawable.unselect_button);
        }
    }

    @Override
    public int getItemCount() {
        return folders.get(int_position).getAl_imagepath().size();
    }
}
