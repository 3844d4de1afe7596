/*
 * ListView or GridView adapter that shows one rounded thumbnail with a play icon for each path in
 * the given list, loading images with Glide. Cells are reused through convertView and their layout
 * params are rebuilt on every getView call.
 */
package jcom.video.merger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import jcom.video.merger.PSWM_Help;
import jcom.video.merger.R;

public class PSWM_MyWorkAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    private Context mContext;
    private ArrayList<String> image;

    public PSWM_MyWorkAdapter(Context mContext, ArrayList<String> image) {
        this.mContext = mContext;
        this.image = image;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return image.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the path; callers needing the path must index their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Reuses a recycled cell when one is offered and inflates a new one only when none is.
        if (convertView == null)
            vi = inflater.inflate(R.layout.pswm_mywork_adapter, null);

        RelativeLayout mainLay = vi.findViewById(R.id.mainLay);
        ImageView playButton = vi.findViewById(R.id.play_icon);
        RoundedImageView img = vi.findViewById(R.id.img);

        // New params on each call replace whatever a recycled cell had, so the last-item margin
        // cannot leak onto other rows.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(PSWM_Help.w(370), PSWM_Help.w(360));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int margin = PSWM_Help.w(70);
        // With 3 paths only position 2 gets the bottom margin; all positions get the top one.
        if (position == image.size() - 1) {
            layoutParams.setMargins(0, margin, 0, margin);
        } else {
            layoutParams.setMargins(0, margin, 0, 0);
        }
        mainLay.setLayoutParams(layoutParams);
        img.setCornerRadius(PSWM_Help.w(25));

        Glide.with(mContext).load(image.get(position)).into(img);

        PSWM_Help.setSize(playButton, 90, 90, false);

        return vi;
    }

}
