package jcom.video.merger.model;

import java.util.ArrayList;

/**
 * One folder of videos: its name and the paths of the videos in it.
 */
public class PSWM_VideoData {
    String str_folder;
    ArrayList<String> al_imagepath;

    public PSWM_VideoData(String str_folder, ArrayList<String> al_imagepath) {
        this.str_folder = str_folder;
        this.al_imagepath = al_imagepath;
    }

    public String getStr_folder() {
        return str_folder;
    }

    public ArrayList<String> getAl_imagepath() {
        return al_imagepath;
    }
}
