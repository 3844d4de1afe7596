/*
 * Shows one grid or list cell per video folder, with the folder name, its video count and the
 * first video as a thumbnail. A tap opens PSWM_VideoListActivity with the folder's index in the
 * "value" extra, so that activity must read the same list order. Cell sizes and margins are
 * reapplied through PSWM_Help on every bind.
 */
package jcom.video.merger.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import jcom.video.merger.PSWM_Help;
import jcom.video.merger.PSWM_VideoListActivity;
import jcom.video.merger.R;
import jcom.video.merger.model.PSWM_VideoData;

import me.grantland.widget.AutofitTextView;

public class PSWM_Folder_Adapter extends RecyclerView.Adapter<PSWM_Folder_Adapter.MyViewHolder> {
    ArrayList<PSWM_VideoData> folders;
    /**
     * Static, so every instance shares it and the most recently constructed adapter's context is
     * the one used by all of them.
     */
    static Context mContext;
    boolean full;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView folder_img;
        public TextView foldername;
        public AutofitTextView vid_count;
        LinearLayout bot_lay;
        public LinearLayout mainlay;

        public MyViewHolder(View view) {
            super(view);
            mainlay = view.findViewById(R.id.mainlay);
            folder_img = view.findViewById(R.id.folder_img);
            foldername = view.findViewById(R.id.foldername);
            vid_count = view.findViewById(R.id.vid_count);
            bot_lay = view.findViewById(R.id.bot_lay);
        }
    }

    /**
     * The list is kept by reference, so changes to it show up after the next notify.
     */
    public PSWM_Folder_Adapter(Context mainActivity, ArrayList<PSWM_VideoData> folders, boolean full) {
        this.mContext = mainActivity;
        this.folders = folders;
        this.full = full;
    }

    public PSWM_Folder_Adapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pswm_folder_adapter, parent, false);
        return new PSWM_Folder_Adapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PSWM_Folder_Adapter.MyViewHolder holder, final int position) {

        String folderName = folders.get(position).getStr_folder();
        holder.foldername.setText(folderName);
        // The count is the number of paths in the folder, turned into text by concatenation
        // because setText with an int would look up a resource id.
        holder.vid_count.setText("" + folders.get(position).getAl_imagepath().size());
        // Each folder needs at least one path, since the first one is loaded as the thumbnail.
        Glide.with(mContext).load(folders.get(position).getAl_imagepath().get(0)).into(holder.folder_img);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PSWM_VideoListActivity.class);
                // Sends the adapter position, so it must match the index of the same folder in the
                // list the next activity uses.
                intent.putExtra("value", position);
                // FLAG_ACTIVITY_NEW_TASK is needed when the stored context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        });

        /*----------------------scale full view--------------------------*/
        PSWM_Help.setSize(holder.mainlay, 436, 424, false);
        // Only the last cell gets a bottom margin too; with 5 folders, position 4 gets 50 at top
        // and bottom and the others get 50 at the top only.
        if (position == folders.size() - 1) {
            PSWM_Help.setMargin(holder.mainlay, 0, 50, 0, 50, false);
        } else {
            PSWM_Help.setMargin(holder.mainlay, 0, 50, 0, 0, false);
        }

        PSWM_Help.setSize(holder.vid_count, 78, 40, false);
        PSWM_Help.setMargin(holder.vid_count, 0, 0, 30, 0, false);

        PSWM_Help.setSize(holder.bot_lay, 436, 60, false);
        PSWM_Help.setMargin(holder.bot_lay, 0, 0, 0, 50, false);

        holder.foldername.setTypeface(PSWM_Help.getTypeface(mContext, "arial-bold.ttf"));
        holder.vid_count.setTypeface(PSWM_Help.getTypeface(mContext, "arial-bold.ttf"));
        holder.folder_img.setCornerRadius(PSWM_Help.w(25));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }
}
