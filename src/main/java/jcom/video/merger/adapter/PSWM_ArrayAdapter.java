package jcom.video.merger.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import jcom.video.merger.R;

/**
 * One row per size text in the resolution dialog.
 */
public class PSWM_ArrayAdapter extends ArrayAdapter<String> {

    public PSWM_ArrayAdapter(Context context, ArrayList<String> list) {
        super(context, R.layout.pswm_array_adapter, R.id.text, list);
    }
}
