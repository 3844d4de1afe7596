/*
 * Joins the first two clips in PSWM_Help.myList into one video with FFmpeg: side by side (index
 * 1), one after the other (index 2) or stacked vertically (index 3). On load it splits each clip
 * into a silent video copy and a separate audio track, generating a silent track for a clip that
 * has none; the progress dialog closes once all four of those jobs report success. After a
 * resolution is picked, setData(int) starts a chain of asynchronous FFmpeg jobs whose callbacks
 * share boolean flags and path fields. The chain ends in SaveWithMusic or in a silent save, either
 * of which opens the player and finishes the activity.
 */
package jcom.video.merger;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

import jcom.video.merger.adapter.PSWM_ArrayAdapter;
import jcom.video.merger.model.PSWM_VideoSliceSeekBar;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

public class PSWM_VideoMergeActivity extends AppCompatActivity {

    Context mContext;
    /**
     * Layout mode, read from the "index" intent extra (0 if absent) and overwritten by the three
     * layout buttons: 1 is side by side, 2 is sequence, and setIndexData shows every other value
     * as up and down.
     */
    int index;
    ImageView back, done;
    TextView title;

    /**
     * Current source clips. After removeAudio succeeds, each one points at the audio-less copy in
     * .temp, and the swap button exchanges the two.
     */
    String path1, path2;
    /**
     * Trim bars whose range and handle positions are in milliseconds of the matching clip.
     */
    PSWM_VideoSliceSeekBar audio1_trim, audio2_trim;
    ImageView audio_on1_img, audio_on2_img, swap, side_by_side, sequence, up_and_down,
    videoThumb1, videoThumb2, tick1, tick2, tick3;
    TextView durationVideo1, durationVideo2, rightTime1, leftTime1, rightTime2, leftTime2;
    /**
     * audioPath1 and audioPath2 hold each clip's track and are replaced by a muted copy when
     * trimmed or disabled. mixAudioPath is the soundtrack for the final mux, and "" means the
     * result has no sound.
     */
    String audioPath1, audioPath2, mixAudioPath, videoPath1, videoPath2;
    /**
     * width and height are the chosen output resolution. width1/height1 and width2/height2 are
     * each clip's size after fitting it into that box with Resize.
     */
    int width, height, width1, height1, width2, height2;
    LinearLayout lay_audio_on1, lay_audio_on2, lay1, lay2;
    /**
     * ea1/ea2 mark a track file as ready and also hold the audio toggle. ra1/ra2 mark audio
     * removal as done, and resize1/resize2 mark the per-clip video jobs as done. mixdone means the
     * soundtrack is ready, savedone means the video part is ready (at savepath), and music_running
     * guards the final mux. isNext and ifPause choose between opening the player and posting a
     * notification.
     */
    boolean audio1, audio2, v2a, ea1, ea2, donestart, resize1, resize2, v1a, mixdone, savedone, ra1, ra2, isNext, ifPause, music_running;
    String savepath;
    /**
     * Set true when a resolution is chosen and false once the result is saved; it is also reset
     * during loading.
     */
    public static boolean videoRunning;
    /**
     * mDialog is the merge loading dialog, which every failure callback dismisses. progress is the
     * dialog shown during the preparatory jobs.
     */
    Dialog mDialog;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pswm_activity_video_merge);
        mContext = this;

        PSWM_Help.FS(this);

        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        title = findViewById(R.id.title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolution_dialog();
            }
        });

        // init must run before setLay and setClick, because both use the views it looks up.
        init();
        setLay();
        setClick();

        title.setTypeface(PSWM_Help.getTypeface(mContext, "arial-bold.ttf"));

        // This dialog is dismissed by whichever of the extract, create or remove callbacks finds
        // ra1, ra2, ea1 and ea2 all set.
        progress = PSWM_Help.setPD(mContext, "Loading Data...", false);
        progress.show();
        // The setup below runs 500 ms later on the main thread, after the progress dialog has been
        // shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                index = getIntent().getIntExtra("index", 0);
                // Requires at least two selected clips; only the first two are read.
                path1 = PSWM_Help.myList.get(0);
                path2 = PSWM_Help.myList.get(1);
                // The audio-track check decides, per clip, whether its track is copied out or
                // generated as silence.
                v1a = PSWM_Help.isVideoHaveAudioTrack(path1);
                v2a = PSWM_Help.isVideoHaveAudioTrack(path2);

                // Starting values for a fresh merge. audio1 and audio2 start enabled, while ea1
                // and ea2 turn true only when a track file exists.
                donestart = false;
                ea1 = false;
                ea2 = false;
                savedone = false;
                mixdone = true;
                audio1 = true;
                audio2 = true;
                videoRunning = false;
                ra1 = false;
                ra2 = false;
                isNext = false;
                music_running = false;

                if (v1a) {
                    extractAudio(path1, 1);
                } else {
                    // In seconds with the fraction kept: a 12,750 ms clip gets a 12.75 s silent track.
                    createAudio(1, PSWM_Help.getVideoDurationL(path1) / 1000.0);
                }
                if (v2a) {
                    extractAudio(path2, 2);
                } else {
                    createAudio(2, PSWM_Help.getVideoDurationL(path2) / 1000.0);
                }
                // removeAudio receives the original paths now; its callbacks later repoint path1
                // and path2 at the silent copies.
                removeAudio(path1, 1);
                removeAudio(path2, 2);

                // Thumbnails, durations and trim bars are filled from the paths current at this
                // moment.
                setData();
                setIndexData();
            }
        }, 500);
    }

    /**
     * Fixed design sizes and margins passed to PSWM_Help; the views must already have been found
     * by init.
     */
    private void setLay() {
        PSWM_Help.setSize(back, 90, 90, false);
        PSWM_Help.setSize(done, 90, 90, false);
        PSWM_Help.setSize(swap, 126, 126, false);
        PSWM_Help.setSize(audio_on1_img, 90, 90, false);
        PSWM_Help.setSize(audio_on2_img, 90, 90, false);
        PSWM_Help.setSize(side_by_side, 308, 280, false);
        PSWM_Help.setSize(sequence, 308, 280, false);
        PSWM_Help.setSize(up_and_down, 308, 280, false);
        PSWM_Help.setMargin(sequence, 35, 0, 0, 0, false);
        PSWM_Help.setMargin(up_and_down, 35, 0, 0, 0, false);
        PSWM_Help.setSize(lay1, 980, 170, false);
        PSWM_Help.setSize(lay2, 980, 170, false);
        PSWM_Help.setMargin(lay2, 0, 35, 0, 0, false);
        PSWM_Help.setSize(tick1, 90, 90, false);
        PSWM_Help.setSize(tick2, 90, 90, false);
        PSWM_Help.setSize(tick3, 90, 90, false);
    }

    void init() {
        videoThumb1 = findViewById(R.id.videoThumb1);
        videoThumb2 = findViewById(R.id.videoThumb2);
        swap = findViewById(R.id.swap);
        durationVideo1 = findViewById(R.id.durationVideo1);
        durationVideo2 = findViewById(R.id.durationVideo2);
        side_by_side = findViewById(R.id.side_by_side);
        sequence = findViewById(R.id.sequence);
        up_and_down = findViewById(R.id.up_and_down);
        audio1_trim = findViewById(R.id.audio1_trim);
        audio2_trim = findViewById(R.id.audio2_trim);
        leftTime1 = findViewById(R.id.leftTime1);
        rightTime1 = findViewById(R.id.rightTime1);
        leftTime2 = findViewById(R.id.leftTime2);
        rightTime2 = findViewById(R.id.rightTime2);
        lay_audio_on1 = findViewById(R.id.lay_audio_on1);
        lay_audio_on2 = findViewById(R.id.lay_audio_on2);
        audio_on1_img = findViewById(R.id.audio_on1_img);
        audio_on2_img = findViewById(R.id.audio_on2_img);
        lay1 = findViewById(R.id.lay1);
        lay2 = findViewById(R.id.lay2);
        tick1 = findViewById(R.id.tick1);
        tick2 = findViewById(R.id.tick2);
        tick3 = findViewById(R.id.tick3);
    }

    void setClick() {
        swap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps each clip together with its audio track, so each track stays with its
                // video. setData then reloads the thumbnails and resets both trim bars to the new
                // order.
                String path = path1;
                path1 = path2;
                path2 = path;

                String audio = audioPath1;
                audioPath1 = audioPath2;
                audioPath2 = audio;

                setData();
            }
        });
        side_by_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 1;
                setIndexData();
            }
        });
        sequence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 2;
                setIndexData();
            }
        });
        up_and_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 3;
                setIndexData();
            }
        });
        // leftThumb and rightThumb are the handle positions, in the same milliseconds used by
        // setMaxValue.
        audio1_trim.setSeekBarChangeListener(new PSWM_VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                rightTime1.setText(PSWM_Help.getDuration(rightThumb));
                leftTime1.setText(PSWM_Help.getDuration(leftThumb));
            }
        });
        audio2_trim.setSeekBarChangeListener(new PSWM_VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                rightTime2.setText(PSWM_Help.getDuration(rightThumb));
                leftTime2.setText(PSWM_Help.getDuration(leftThumb));
            }
        });
        lay_audio_on1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ea1 is both the readiness flag set by extractAudio or createAudio and the on/off
                // toggle. After loading it is true, so the first tap turns clip 1's audio off.
                // audio1 mirrors it for setData(int).
                if (ea1) {
                    ea1 = false;
                    audio_on1_img.setImageResource(R.drawable.radio_off);
                } else {
                    ea1 = true;
                    audio_on1_img.setImageResource(R.drawable.radio_on);
                }
                audio1 = ea1;
            }
        });
        lay_audio_on2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for clip 2, with ea2 mirrored into audio2.
                if (ea2) {
                    ea2 = false;
                    audio_on2_img.setImageResource(R.drawable.radio_off);
                } else {
                    ea2 = true;
                    audio_on2_img.setImageResource(R.drawable.radio_on);
                }
                audio2 = ea2;
            }
        });
    }

    /**
     * Clears all three highlights and ticks, then marks one: index 1 picks side by side, 2 picks
     * sequence, and any other value, including the default 0, picks up and down.
     */
    void setIndexData() {
        tick1.setVisibility(View.GONE);
        tick2.setVisibility(View.GONE);
        tick3.setVisibility(View.GONE);
        side_by_side.setImageResource(R.drawable.sidebyside_unpress);
        sequence.setImageResource(R.drawable.sequence_unpress);
        up_and_down.setImageResource(R.drawable.updown_unpress);
        if (index == 1) {
            side_by_side.setImageResource(R.drawable.sidebyside_press);
            tick1.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            sequence.setImageResource(R.drawable.sequence_press);
            tick2.setVisibility(View.VISIBLE);
        } else {
            up_and_down.setImageResource(R.drawable.updown_press);
            tick3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes thumbnails, duration labels and trim bars for whatever path1 and path2 hold now.
     * Runs after loading and after a swap.
     */
    void setData() {
        // Both Glide caches are skipped, so the thumbnail is decoded from the file now at that
        // path.
        Glide.with(mContext).load(path1).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(videoThumb1);
        Glide.with(mContext).load(path2).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(videoThumb2);
        durationVideo1.setText(PSWM_Help.getVideoDurationS(path1));
        durationVideo2.setText(PSWM_Help.getVideoDurationS(path2));
        // Each bar spans 0 to the full clip length in milliseconds, with both handles at the ends.
        // An untouched bar therefore reads left == 0 and right == max, which setData(int) treats
        // as untrimmed.
        audio1_trim.post(new Runnable() {
            @Override
            public void run() {
                rightTime1.setText(PSWM_Help.getVideoDurationS(path1));
                audio1_trim.setMaxValue((int) PSWM_Help.getVideoDurationL(path1));
                audio1_trim.setLeftProgress(0);
                audio1_trim.setRightProgress((int) PSWM_Help.getVideoDurationL(path1));
                audio1_trim.setProgressMinDiff(0);
            }
        });
        audio2_trim.post(new Runnable() {
            @Override
            public void run() {
                rightTime2.setText(PSWM_Help.getVideoDurationS(path2));
                audio2_trim.setMaxValue((int) PSWM_Help.getVideoDurationL(path2));
                audio2_trim.setLeftProgress(0);
                audio2_trim.setRightProgress((int) PSWM_Help.getVideoDurationL(path2));
                audio2_trim.setProgressMinDiff(0);
            }
        });
    }

    /**
     * Lists the entries of R.array.sizesArray. The tapped position indexes widthSizes and
     * heightSizes, so the three arrays must line up entry by entry.
     */
    void resolution_dialog() {
        final Dialog dialog = new Dialog(PSWM_VideoMergeActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pswm_resolution_popup);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        PSWM_Help.setSize(mainLay, 800, 1044, false);

        TextView title = dialog.findViewById(R.id.title);
        title.setTypeface(PSWM_Help.getTypeface(mContext, "arial-bold.ttf"));
        ImageView logo = dialog.findViewById(R.id.logo);
        PSWM_Help.setSize(logo, 598, 422, false);
        ListView list = dialog.findViewById(R.id.list);
        PSWM_Help.setMargin(list, 45, 10, 45, 10, false);

        ArrayList<String> myList = new ArrayList<>();
        String[] formats = getResources().getStringArray(R.array.sizesArray);
        final int[] widthSizes = getResources().getIntArray(R.array.widthSizes);
        final int[] heightSizes = getResources().getIntArray(R.array.heightSizes);

        for (String s : formats) myList.add(s);

        list.setAdapter(new PSWM_ArrayAdapter(this, myList));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // loading_dialog has to come before setData(index), because setData's failure
                // paths dismiss mDialog. donestart is set after setData returns and lets later
                // muteAudio callbacks start the mix.
                height = heightSizes[position];
                width = widthSizes[position];
                videoRunning = true;
                loading_dialog();
                setData(index);
                donestart = true;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Starts the merge for the chosen layout. Sequence mode prepares the audio and hands each clip
     * to concatResize. The stacked modes pick a soundtrack, mute trimmed-out parts and fit both
     * clips to the output box, then either stack them as they are or resize them first.
     */
    void setData(int index) {

        // The join step starts only when both per-clip jobs have set their flag, so both flags are
        // cleared here.
        resize1 = false;
        resize2 = false;

        // Trim positions are compared with the bar maximum to tell a trimmed track from an
        // untouched one.
        int left = audio1_trim.getLeftProgress();
        int right = audio1_trim.getRightProgress();
        int max = audio1_trim.getMaxValue();

        int left2 = audio2_trim.getLeftProgress();
        int right2 = audio2_trim.getRightProgress();
        int max2 = audio2_trim.getMaxValue();

        if (index == 2) {
            mixdone = false;
            // Both tracks on and untouched: the tracks are concatenated as they are. "No" is a
            // non-empty marker, so videoConcat does not treat the result as silent, and MixAudio
            // replaces it with the concatenated file.
            if(audio1 && audio2 && left == 0 && right == max && left2 ==0 && right2 == max2){
                mixAudioPath = "No";
                MixAudio();
            }else if(!audio2 && !audio1){
                // Both tracks off: "" makes videoConcat write the final silent file itself.
                mixAudioPath = "";
            }
            else{
                // Otherwise both tracks go through muteAudio, which silences a disabled track
                // entirely and a trimmed one outside its range, so each track keeps its clip's
                // length. Clearing ea1 and ea2 first keeps MixAudio from starting until both muted
                // files exist.
                ea1 = false;
                ea2 = false;
                muteAudio(audioPath1, 1);
                muteAudio(audioPath2, 2);
            }
            // Both clips are padded to the output size in parallel, and changeAspectRatio starts
            // the join when both are done.
            concatResize(1, path1);
            concatResize(2, path2);
            return;
        }

        // The stacked layouts take the first enabled track as the soundtrack. If both are on, a mix
        // of the two replaces it, and mixdone stays false until MixAudio has made it, so the final
        // mux waits for the mix. With neither on, mixdone is cleared and "" marks a silent result.
        mixdone = !(audio1 && audio2);
        if(audio1){
            mixAudioPath = audioPath1;
        }else if(audio2){
            mixAudioPath = audioPath2;
        }
        else{
            mixdone = false;
            mixAudioPath = "";
        }

        // A trimmed, enabled track is muted outside its range. Clearing ea1 keeps the mix below
        // from starting before the muted file exists.
        if(!(left == 0 && right == max)){
            if(audio1){
                ea1 = false;
                muteAudio(audioPath1, 1);
            }
        }
        if(!(left2 == 0 && right2 == max2)){
            if(audio2){
                ea2 = false;
                muteAudio(audioPath2, 2);
            }
        }

        // These players are prepared only to read each source's frame size. A clip the device
        // cannot open closes the loading dialog and makes the method return with a toast.
        final MediaPlayer mp1 = new MediaPlayer();
        MediaPlayer mp2 = new MediaPlayer();

        int videoWidth1, videoHeight1, videoWidth2, videoHeight2;

        try {
            mp1.setDataSource(path1);
            mp1.prepare();
            videoWidth1 = mp1.getVideoWidth();
            videoHeight1 = mp1.getVideoHeight();
            // The fitted size for this layout comes from Resize, which uses the chosen width and
            // height.
            int[] s = Resize(mp1, index);
            width1 = s[0];
            height1 = s[1];
            mp1.release();
        } catch (Exception e) {
            mp1.release();
            mp2.release();
            mDialog.dismiss();
            PSWM_Help.Toast(mContext, "Video 1 might not supported in your Device");
            return;
        }
        try {
            mp2.setDataSource(path2);
            mp2.prepare();
            videoWidth2 = mp2.getVideoWidth();
            videoHeight2 = mp2.getVideoHeight();
            int[] s = Resize(mp2, index);
            width2 = s[0];
            height2 = s[1];
            mp2.release();
        } catch (Exception e) {
            mp2.release();
            mDialog.dismiss();
            PSWM_Help.Toast(mContext, "Video 2 might not supported in your Device");
            return;
        }

        // Refits both clips when their fitted heights (side by side) or widths (up and down)
        // differ.
        myCheckAgain(index);

        PSWM_Help.showLog("Video 1 " + width1 + "x" + height1);
        PSWM_Help.showLog("Video 2 " + width2 + "x" + height2);

        // Side by side needs equal fitted heights. If the source heights already match, the
        // original clips are stacked directly and saveOnImage scales the result; otherwise each
        // clip is first cropped to its fitted size.
        if (index == 1 && height1 == height2) {

            // Both tracks on and neither trimmed: ea1 and ea2 are still true from loading, so the
            // mix starts here. A trimmed track starts it from muteAudio instead.
            if(ea1 && ea2){
                MixAudio();
            }
            if(videoHeight1 == videoHeight2){
                videoPath1 = path1;
                videoPath2 = path2;
                saveVideo(index);
            }else{
                videoResize(1, path1, width1, height1, index);
                videoResize(2, path2, width2, height2, index);
            }

        } else if (index == 3 && width1 == width2) {

            if(ea1 && ea2){
                MixAudio();
            }
            if(videoWidth1 == videoWidth2){
                videoPath1 = path1;
                videoPath2 = path2;
                saveVideo(index);
            }else{
                videoResize(1, path1, width1, height1, index);
                videoResize(2, path2, width2, height2, index);
            }

        } else {
            // Reached when the fitted sizes still differ after myCheckAgain, or when index is
            // neither 1 nor 3, such as the default 0.
            mDialog.dismiss();
            PSWM_Help.Toast(mContext, "Unable to join this two resolution");
        }
    }

    /**
     * Fits a clip inside a box while keeping its aspect ratio. Side by side uses width×height; any
     * other index turns the box on its side (height wide, width tall). Example with width 1280 and
     * height 720: a 1920×1080 clip gives newH = 1080·1280/1920 = 720, which fits, so 1280×720. A
     * 720×1280 clip gives newW = 720·720/1280 = 405, so 405×720. Integer division truncates.
     */
    int[] Resize(MediaPlayer mp, int index) {
        int size[] = new int[2];
        int boxWidth = 0, boxHeight = 0;
        if (index == 1) {
            boxWidth = width;
            boxHeight = height;
        } else {
            boxWidth = height;
            boxHeight = width;
        }
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        // Fit the video inside the target box while keeping its aspect ratio
        if (videoWidth >= videoHeight) {
            int newH = (videoHeight * boxWidth) / videoWidth;
            // A landscape clip that is too tall at box width is scaled to box height instead. For
            // example, 1080×1080 into 1280×720 gives newH 1280 > 720, so newW = 1280·720/1280 =
            // 720 and the result is 720×720.
            if (newH > boxHeight) {
                int newW = (boxWidth * boxHeight) / newH;
                size[0] = newW;
                size[1] = boxHeight;
            } else {
                size[0] = boxWidth;
                size[1] = newH;
            }
        } else {
            int newW = (videoWidth * boxHeight) / videoHeight;
            // The portrait counterpart: a clip too wide at box height is scaled to box width
            // instead.
            if (newW > boxWidth) {
                int newH = (boxHeight * boxWidth) / newW;
                size[0] = boxWidth;
                size[1] = newH;
            } else {
                size[0] = newW;
                size[1] = boxHeight;
            }
        }
        return size;
    }

    /**
     * Scales the clip up until it covers width×height, then crops the overflow from the centre,
     * giving exactly the fitted size from Resize in temp1.mp4 or temp2.mp4. videoPath is set
     * before the job runs. saveVideo runs from whichever of the two callbacks finishes second.
     */
    void videoResize(final int pos, String path, int width, int height, final int index) {

        /////// Folder Create ////////////
        File dir = new File(PSWM_Help.getFolderPath(mContext) + "/.temp");
        dir.mkdirs();
        final String fileName = "temp" + pos + ".mp4";
        final File file = new File(dir.getAbsolutePath(), fileName);
        final String myPath = file.getAbsolutePath();
        if (pos == 1) {
            videoPath1 = myPath;
        } else {
            videoPath2 = myPath;
        }
        if (file.exists()) file.delete();

        String complexCommand[] ={"-i", path, "-vf",
                "scale="+width+":"+height+":force_original_aspect_ratio=increase,crop="+width+":"+height, "-preset", "ultrafast", myPath};


        FFmpeg.getInstance(mContext).execute(complexCommand, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                PSWM_Help.showLog("Resize Success");
                if (pos == 1) {
                    resize1 = true;
                } else {
                    resize2 = true;
                }
                if (resize1 && resize2) {
                    saveVideo(index);
                }
            }

            @Override
            public void onStart() {
                PSWM_Help.showLog("Resize Start");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onFailure(String message) {
                mDialog.dismiss();
                PSWM_Help.Toast(mContext, "Unable to join this two resolution");
                PSWM_Help.showLog("Resize Fail : " + message);
            }
        });
    }

    /**
     * Stacks videoPath1 and videoPath2 with hstack for index 1 and vstack otherwise. These filters
     * need the matching height or width that setData(int) checked. The stacked .temp/temp.mp4 goes
     * on to saveOnImage.
     */
    void saveVideo(int index) {
        File dir = new File(PSWM_Help.getFolderPath(mContext) + "/.temp");
        dir.mkdirs();
        final String fileName, filter;
        if (index == 1) {
            fileName = "temp.mp4";
            filter = "hstack=inputs=2";
        } else {
            fileName = "temp.mp4";
            filter = "vstack=inputs=2";
        }
        final File file = new File(dir.getAbsolutePath(), fileName);
        String myPath = file.getAbsolutePath();
        if (file.exists()) file.delete();

        String[] complexCommand = {"-i", videoPath1, "-i", videoPath2, "-filter_complex",
                filter, "-preset", "ultrafast", myPath};

        FFmpeg.getInstance(mContext).execute(complexCommand, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                PSWM_Help.showLog("Save Success");
                saveOnImage(myPath);
            }

            @Override
            public void onStart() {
                PSWM_Help.showLog("Save Start");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onFailure(String message) {
                mDialog.dismiss();
                PSWM_Help.Toast(mContext, "Unable to join this two resolution");
                PSWM_Help.showLog("Save Fail : " + message);
            }
        });

    }

    /**
     * Writes a stream copy of the clip with its audio dropped (-an) as noAudio1.mp4 or
     * noAudio2.mp4, then repoints path1 or path2 at it. Later stacking and concatenation therefore
     * start from silent video, and the soundtrack is added separately.
     */
    void removeAudio(final String path, final int pos) {
        File dir = new File(PSWM_Help.getFolderPath(mContext) + "/.temp");
        dir.mkdirs();
        final String fileName = "noAudio" + pos + ".mp4";
        final File file = new File(dir.getAbsolutePath(), fileName);
        final String myPath = file.getAbsolutePath();
        if (file.exists()) file.delete();

        String complexCommand[] = {"-i", path, "-c", "copy", "-an", "-preset", "ultrafast", myPath};


        FFmpeg.getInstance(mContext).execute(complexCommand, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                if (pos == 1) {
                    path1 = myPath;
                    ra1 = true;
                } else {
                    path2 = myPath;
                    ra2 = true;
                }
                PSWM_Help.showLog("removeAudio Success");
                if (ra1 && ra2 && ea1 && ea2) {
                    progress.dismiss();
                }
            }

            @Override
            public void onStart() {
                PSWM_Help.showLog("removeAudio Start");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onFailure(String message) {
                PSWM_Help.Toast(mContext, "Failed");
                PSWM_Help.showLog("removeAudio Fail : " + message);
            }
        });
    }

    /**
     * Copies the clip's audio stream without re-encoding into Audio1.aac or Audio2.aac and records
     * it as audioPath1 or audioPath2. ea1 or ea2 then marks the track as ready, which also counts
     * toward closing the progress dialog.
     */
    void extractAudio(final String path, final int pos) {
        File dir = new File(PSWM_Help.getFolderPath(mContext) + "/.temp");
        dir.mkdirs();
        final String fileName = "Audio" + pos + ".aac";
        final File file = new File(dir.getAbsolutePath(), fileName);
        final String myPath = file.getAbsolutePath();
        if (file.exists()) file.delete();

        String complexCommand[] = {"-i", path, "-vn", "-acodec", "copy", "-preset", "ultrafast", myPath};


        FFmpeg.getInstance(mContext).execute(complexCommand, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                if (pos == 1) {
                    audioPath1 = myPath;
                    ea1 = true;
                } else {
                    audioPath2 = myPath;
                    ea2 = true;
                }
                PSWM_Help.showLog("extractAudio Success");
                if (ra1 && ra2 && ea1 && ea2) {
                    progress.dismiss();
                }
            }

            @Override
            public void onStart() {
                PSWM_Help.showLog("extractAudio Start");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onFailure(String message) {
                PSWM_Help.Toast(mContext, "Failed");
                PSWM_Help.showLog("extractAudio Fail : " + message);
            }
        });
    }

    /**
     * A clip without audio gets a silent Vorbis track of the given length in seconds, so every
     * clip has a track to trim, mix or concatenate.
     */
    void createAudio(final int pos, double duration) {
        File dir = new File(PSWM_Help.getFolderPath(mContext) + "/.temp");
        dir.mkdirs();
        final String fileName = "Audio" + pos + ".ogg";
        final File file = new File(dir.getAbsolutePath(), fileName);
        final String myPath = file.getAbsolutePath();
        if (file.exists()) file.delete();

        // Java's double-to-string conversion gives the length, for example 8.0 for an 8,000 ms
        // clip. lavfi's anullsrc source produces the silence, which -t cuts to that length.
        String complexCommand[] = {"-f", "lavfi", "-i", "anullsrc", "-t", duration+"", "-c:a", "libvorbis",
                "-preset", "ultrafast", myPath};


        FFmpeg.getInstance(mContext).execute(complexCommand, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                if (pos == 1) {
                    audioPath1 = myPath;
                    ea1 = true;
                } else {
                    audioPath2 = myPath;
                    ea2 = true;
                }
                PSWM_Help.showLog("createAudio Success");
                if (ra1 && ra2 && ea1 && ea2) {
                    progress.dismiss();
                }
            }

            @Override
            public void onStart() {
                PSWM_Help.showLog("createAudio Start");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onFailure(String message) {
                PSWM_Help.Toast(mContext, "Failed");
                PSWM_Help.showLog("createAudio Fail : " + message);
            }
        });
    }

    /**
     * Builds the soundtrack from audioPath1 and audioPath2 into .temp/AudioMix.aac. In sequence
     * mode (the index field) concat plays the first stream of each input one after the other;
     * otherwise amix overlays them and lasts as long as the longer input. Whichever of the video
     * job and this job ends second starts the mux: here through savedone, and on the video side
     * through mixdone.
     */
    void MixAudio() {
        File dir = new File(PSWM_Help.getFolderPath(mContext) + "/.temp");
        dir.mkdirs();
        final String fileName = "AudioMix.aac";
        final File file = new File(dir.getAbsolutePath(), fileName);
        final String myPath = file.getAbsolutePath();
        if (file.exists()) file.delete();

        String[] complexCommand;

        if (index == 2) {
            complexCommand = new String[]{"-i", audioPath1, "-i", audioPath2, "-filter_complex", "[0:0][1:0]concat=n=2:v=0:a=1[out]", "-map",
                    "[out]", "-preset", "ultrafast", myPath};
        } else {
            complexCommand = new String[]{"-i", audioPath1, "-i", audioPath2, "-filter_complex", "amix=inputs=2:duration=longest", "-preset", "ultrafast", myPath};
        }


        FFmpeg.getInstance(mContext).execute(complexCommand, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                PSWM_Help.showLog("MixAudio Success");
                mixAudioPath = myPath;
                mixdone = true;
                if (savedone) {
                    SaveWithMusic(savepath);
                }
            }

            @Override
            public void onStart() {
                PSWM_Help.showLog("MixAudio Start");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onFailure(String message) {
                mDialog.dismiss();
                PSWM_Help.Toast(mContext, "Failed");
                PSWM_Help.showLog("MixAudio Fail : " + message);
            }
        });
    }

    /**
     * Scales the stacked video by its display width (iw·sar) to fit inside width×height, pads it
     * centred to exactly that size and re-encodes it with libx264 at CRF 18. The comma inside
     * min() is escaped so the filter parser does not split there. Example at 1280×720: a 3840×1080
     * stack scales by min(1280/3840, 720/1080) = 1/3 to 1280×360, with 180 px of padding above and
     * below.
     */
    void saveOnImage(String path) {
        File dir;
        // With no soundtrack this output is the final file, so it goes to the visible folder;
        // otherwise it is an intermediate kept in .temp.
        if (mixAudioPath.equals("")) // No Audio
        {
            dir = new File(PSWM_Help.getFolderPath(mContext));
        } else {
            dir = new File(PSWM_Help.getFolderPath(mContext) + "/.temp");
        }
        final String fileName = "video_merge" + System.currentTimeMillis() + ".mp4";
        final File file = new File(dir.getAbsolutePath(), fileName);

        final String myPath = file.getAbsolutePath();

        if (file.exists()) file.delete();

        String complexCommand[] = {"-i", path, "-vf",
                "scale=(iw*sar)*min("+width+"/(iw*sar)\\,"+height+"/ih):ih*min("+width+"/(iw*sar)\\,"+height+"/ih), pad="+width+":"+height+":("+width+"-iw)/2:("+height+"-ih)/2","-c:v",
                "libx264","-crf","18","-c:a","copy","-preset", "ultrafast", myPath};

        FFmpeg.getInstance(mContext).execute(complexCommand, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                PSWM_Help.showLog("OnImage Success");
                // savedone and savepath let a MixAudio success that comes later start the mux with
                // this file.
                savedone = true;
                savepath = myPath;
                if (mixAudioPath != null) {
                    if (mixAudioPath.equals("")) {
                        // Silent result: closes the earlier screens of the flow if they are open,
                        // stores the path in PSWM_Help.mVideoPath and deletes .temp. It then posts
                        // a notification if the activity is paused, or opens the player.
                        mDialog.dismiss();
                        if (PSWM_FolderActivity.mActivity != null)
                            PSWM_FolderActivity.mActivity.finish();
                        if (PSWM_VideoListActivity.mActivity != null)
                            PSWM_VideoListActivity.mActivity.finish();
                        if (PSWM_SelectTypeActivity.mActivity != null)
                            PSWM_SelectTypeActivity.mActivity.finish();
                        PSWM_Help.mVideoPath = myPath;
                        videoRunning = false;
                        PSWM_Help.deleteRecursive(new File(PSWM_Help.getFolderPath(mContext)+"/.temp"));
                        if (ifPause) {
                            PSWM_Help.showNotification(mContext, PSWM_Help.getString(mContext, R.string.app_name), "Your Merge Video is ready to Play.", PSWM_Video_Player.class);
                        } else {
                            isNext = true;
                            PSWM_Help.next(mContext, PSWM_Video_Player.class);
                        }
                        finish();
                    } else if (mixdone) {
                        SaveWithMusic(myPath);
                    }
                }
            }

            @Override
            public void onStart() {
                PSWM_Help.showLog("OnImage Start");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onFailure(String message) {
                mDialog.dismiss();
                PSWM_Help.Toast(mContext, "Failed");
                PSWM_Help.showLog("OnImage Fail : " + message);
            }
        });
    }

    void SaveWithMusic(String path) {
        // Once set, only a failed mux clears it, so one final mux runs per merge, even if both the
        // video and the audio branch reach this point.
        if(music_running)return;
        music_running = true;
        File dir;
        // The final file goes to the visible folder under a time-stamped name. -shortest ends it
        // with the shorter of the video and the soundtrack, so a longer amix result is cut to the
        // video.
        dir = new File(PSWM_Help.getFolderPath(mContext));
        final String fileName = "video_merge" + System.currentTimeMillis() + ".mp4";
        final File file = new File(dir.getAbsolutePath(), fileName);

        final String myPath = file.getAbsolutePath();

        if (file.exists()) file.delete();

        String complexCommand[] = {"-i", path, "-i", mixAudioPath, "-shortest", "-preset", "ultrafast", myPath};

        FFmpeg.getInstance(mContext).execute(complexCommand, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                // The same completion steps as the silent case in saveOnImage and videoConcat.
                mDialog.dismiss();
                if (PSWM_FolderActivity.mActivity != null)
                    PSWM_FolderActivity.mActivity.finish();
                if (PSWM_VideoListActivity.mActivity != null)
                    PSWM_VideoListActivity.mActivity.finish();
                if (PSWM_SelectTypeActivity.mActivity != null)
                    PSWM_SelectTypeActivity.mActivity.finish();
                PSWM_Help.mVideoPath = myPath;
                videoRunning = false;
                PSWM_Help.deleteRecursive(new File(PSWM_Help.getFolderPath(mContext)+"/.temp"));
                if (ifPause) {
                    PSWM_Help.showNotification(mContext, PSWM_Help.getString(mContext, R.string.app_name), "Your Merge Video is ready to Play.", PSWM_Video_Player.class);
                } else {
                    isNext = true;
                    PSWM_Help.next(mContext, PSWM_Video_Player.class);
                }
                finish();
                PSWM_Help.showLog("Music Success");
            }

            @Override
            public void onStart() {
                PSWM_Help.showLog("Music Start");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onFailure(String message) {
                music_running = false;
                mDialog.dismiss();
                PSWM_Help.Toast(mContext, "Failed");
                PSWM_Help.showLog("Music Fail : " + message);
            }
        });
    }

    /**
     * First per-clip stage of sequence mode. It fits the clip inside width×height by display
     * aspect and pads it centred to exactly that size, using the filter that saveOnImage uses,
     * then writes temp1.mp4 or temp2.mp4. Unlike videoResize nothing is cropped, and the result
     * goes on to changeAspectRatio.
     */
    void concatResize(final int pos, String path) {
        File dir = new File(PSWM_Help.getFolderPath(mContext) + "/.temp");
        dir.mkdirs();
        final String fileName = "temp" + pos + ".mp4";
        final File file = new File(dir.getAbsolutePath(), fileName);
        final String myPath = file.getAbsolutePath();
        if (file.exists()) file.delete();

        String complexCommand[] = {"-i", path, "-vf",
                "scale=(iw*sar)*min("+width+"/(iw*sar)\\,"+height+"/ih):ih*min("+width+"/(iw*sar)\\,"+height+"/ih), pad="+width+":"+height+":("+width+"-iw)/2:("+height+"-ih)/2",  "-c:v",
                "libx264","-crf","18","-c:a","copy","-preset", "ultrafast", myPath};

        FFmpeg.getInstance(mContext).execute(complexCommand, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                PSWM_Help.showLog("Concat Resize Success");
                changeAspectRatio(pos, myPath);
            }

            @Override
            public void onStart() {
                PSWM_Help.showLog("Concat Resize Start");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onFailure(String message) {
                mDialog.dismiss();
                PSWM_Help.Toast(mContext, "Failed");
                PSWM_Help.showLog("Concat Resize Fail : " + message);
            }
        });
    }

    /**
     * Sets the display aspect to width:height on the padded clip with a stream copy, writing
     * tempAs1.mp4 or tempAs2.mp4 and pointing videoPath1 or videoPath2 at it. resize1 and resize2,
     * cleared in setData(int), start videoConcat only after both clips are done, in whichever
     * order they finish.
     */
    void changeAspectRatio(final int pos, String path) {
        File dir = new File(PSWM_Help.getFolderPath(mContext) + "/.temp");
        dir.mkdirs();
        final String fileName = "tempAs" + pos + ".mp4";
        final File file = new File(dir.getAbsolutePath(), fileName);
        final String myPath = file.getAbsolutePath();
        if (file.exists()) file.delete();
        if (pos == 1) {
            videoPath1 = myPath;
        } else {
            videoPath2 = myPath;
        }

        String complexCommand[] = {"-i", path, "-aspect", width+":"+height, "-c", "copy", "-preset", "ultrafast", myPath};

        FFmpeg.getInstance(mContext).execute(complexCommand, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                PSWM_Help.showLog("Aspect Ratio Success");
                if (pos == 1) {
                    resize1 = true;
                } else {
                    resize2 = true;
                }
                if (resize1 && resize2) {
                    videoConcat();
                }
            }

            @Override
            public void onStart() {
                PSWM_Help.showLog("Aspect Ratio Start");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onFailure(String message) {
                mDialog.dismiss();
                PSWM_Help.Toast(mContext, "Failed");
                PSWM_Help.showLog("Aspect Ratio Fail : " + message);
            }
        });
    }

    /**
     * Appends the second clip's video after the first with the concat filter, video only.
     * SaveWithMusic adds the soundtrack later, unless mixAudioPath is "", in which case this file
     * is the result and is written straight to the visible folder.
     */
    void videoConcat() {
        File dir;
        if (mixAudioPath.equals("")) // No Audio
        {
            dir = new File(PSWM_Help.getFolderPath(mContext));
        } else {
            dir = new File(PSWM_Help.getFolderPath(mContext) + "/.temp");
        }
        final String fileName = "video_merge" + System.currentTimeMillis() + ".mp4";
        final File file = new File(dir.getAbsolutePath(), fileName);

        final String myPath = file.getAbsolutePath();

        if (file.exists()) file.delete();

        PSWM_Help.showVideoResolution(videoPath1);
        PSWM_Help.showVideoResolution(videoPath2);

        String[] complexCommand = {"-i", videoPath1, "-i", videoPath2, "-filter_complex", "[0:v:0] [1:v:0] concat=n=2:v=1 [v]",
                "-map", "[v]", "-preset", "ultrafast", myPath};

        FFmpeg.getInstance(mContext).execute(complexCommand, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                savedone = true;
                PSWM_Help.showLog("Save Success");
                savepath = myPath;
                if (mixAudioPath != null) {
                    if (mixAudioPath.equals("")) {
                        mDialog.dismiss();
                        if (PSWM_FolderActivity.mActivity != null)
                            PSWM_FolderActivity.mActivity.finish();
                        if (PSWM_VideoListActivity.mActivity != null)
                            PSWM_VideoListActivity.mActivity.finish();
                        if (PSWM_SelectTypeActivity.mActivity != null)
                            PSWM_SelectTypeActivity.mActivity.finish();
                        PSWM_Help.mVideoPath = myPath;
                        videoRunning = false;
                        PSWM_Help.deleteRecursive(new File(PSWM_Help.getFolderPath(mContext)+"/.temp"));
                        if (ifPause) {
                            PSWM_Help.showNotification(mContext, PSWM_Help.getString(mContext, R.string.app_name), "Your Merge Video is ready to Play.", PSWM_Video_Player.class);
                        } else {
                            isNext = true;
                            PSWM_Help.next(mContext, PSWM_Video_Player.class);
                        }
                        finish();
                    } else if (mixdone) {
                        SaveWithMusic(myPath);
                    }
                }
            }

            @Override
            public void onStart() {
                PSWM_Help.showLog("Save Start");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onFailure(String message) {
                mDialog.dismiss();
                PSWM_Help.Toast(mContext, "Unable to join this two resolution");
                PSWM_Help.showLog("Save Fail : " + message);
            }
        });
    }

    /**
     * Writes a copy of the track into muteAudio1.aac or muteAudio2.aac, with two volume filters
     * that zero it from 0 to start and from end to duration seconds. Trim handles in milliseconds
     * are cut to whole seconds, and duration is one second past the truncated length. Example: max
     * 12,750, left 2,300 and right 9,800 give start 2, end 9 and duration 13, so only the stretch
     * between 2 and 9 s stays audible.
     */
    void muteAudio(final String path, final int pos) {
        File dir = new File(PSWM_Help.getFolderPath(mContext) + "/.temp");
        dir.mkdirs();
        final String fileName = "muteAudio" + pos + ".aac";
        final File file = new File(dir.getAbsolutePath(), fileName);
        final String myPath = file.getAbsolutePath();
        if (file.exists()) file.delete();

        String filter;
        int start = 0, end = 0, duration = 0;
        if (pos == 1) {
            start = audio1_trim.getLeftProgress()/1000;
            end = audio1_trim.getRightProgress()/1000;
            duration = audio1_trim.getMaxValue()/1000 + 1;
            // A disabled track gets start = duration, so the first filter covers the whole clip
            // and the track becomes silent.
            if(!audio1){
                start = duration;
            }
        } else {
            start = audio2_trim.getLeftProgress()/1000;
            end = audio2_trim.getRightProgress()/1000;
            duration = audio2_trim.getMaxValue()/1000 + 1;
            if(!audio2){
                start = duration;
            }
        }
        // Silence everything outside the selected trim range
        filter = "volume=enable='between(t,"+0+","+start+")':volume=0, volume=enable='between(t,"+end+","+duration+")':volume=0";

        String[] complexCommand = {"-i", path, "-af",
                filter,  "-preset", "ultrafast", myPath};

        FFmpeg.getInstance(mContext).execute(complexCommand, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                PSWM_Help.showLog("Mute Audio Success");
                // The muted file becomes both this clip's track and the current soundtrack. Once a
                // resolution has been chosen (donestart) and both tracks are ready, this callback
                // starts MixAudio.
                if (pos == 1) {
                    audioPath1 = myPath;
                    ea1 = true;
                    mixAudioPath = audioPath1;
                } else {
                    audioPath2 = myPath;
                    ea2 = true;
                    mixAudioPath = audioPath2;
                }
                if (donestart && ea1 && ea2) {
                    MixAudio();
                }
            }

            @Override
            public void onStart() {
                PSWM_Help.showLog("Mute Audio Start");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onFailure(String message) {
                mDialog.dismiss();
                PSWM_Help.Toast(mContext, "Failed");
                PSWM_Help.showLog("Mute Audio Fail : " + message);
            }
        });
    }

    /**
     * Refits both clips when their fitted sizes do not line up. It changes width and height
     * temporarily, reruns Resize for each clip, then restores the chosen resolution so that later
     * steps still target it. The caller then checks again whether the sizes match.
     */
    void myCheckAgain(int index){
        MediaPlayer mp1 = new MediaPlayer();
        MediaPlayer mp2 = new MediaPlayer();
        int w = width;
        int h = height;

        // Side by side: the box becomes as wide as the wider fitted clip and as tall as the
        // shorter. Example at 1280×720: a 1920×1080 clip fits as 1280×720 and a 2560×1080 clip as
        // 1280×540. The box becomes 1280×540, so the first refits to 960×540 and the second stays
        // 1280×540, giving matching heights.
        if(index == 1 && height1 != height2){
            if(width1 > width2){
                width = width1;
            }else{
                width = width2;
            }
            if(height1 > height2){
                height = height2;
            }
            else{
                height = height1;
            }
            try{
                mp1.setDataSource(path1);
                mp1.prepare();
                int s[] = Resize(mp1, index);
                width1 = s[0];
                height1 = s[1];
                mp1.reset();
            }catch (Exception e){
                PSWM_Help.Toast(mContext, "Video 1 might not supported in your Device");
                return;
            }
            try{
                mp2.setDataSource(path2);
                mp2.prepare();
                int s[] = Resize(mp2, index);
                width2 = s[0];
                height2 = s[1];
                mp2.reset();
            }catch (Exception e){
                PSWM_Help.Toast(mContext, "Video 2 might not supported in your Device");
                return;
            }
        }else if(index == 3 && width1 != width2){
            if(width1 > width2){
                height = width2;
            }else{
                height = width1;
            }
            if(height1 > height2){
                width = height1;
            }
            else{
                width = height2;
            }
            try{
                mp1.setDataSource(path1);
                mp1.prepare();
                int s[] = Resize(mp1, index);
                width1 = s[0];
                height1 = s[1];
                mp1.reset();
            }catch (Exception e){
                PSWM_Help.Toast(mContext, "Video 1 might not supported in your Device");
                return;
            }
            try{
                mp2.setDataSource(path2);
                mp2.prepare();
                int s[] = Resize(mp2, index);
                width2 = s[0];
                height2 = s[1];
                mp2.reset();
            }catch (Exception e){
                PSWM_Help.Toast(mContext, "Video 2 might not supported in your Device");
                return;
            }
        }
        // The players are released and the chosen output size is put back.
        mp1.release();
        mp2.release();
        width = w;
        height = h;
    }

    /**
     * Non-cancelable dialog shown for the whole merge. Its notify-me button sends the task to the
     * background, which sets ifPause in onPause, so completion posts a notification instead of
     * opening the player.
     */
    void loading_dialog() {
        mDialog = new Dialog(this);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.pswm_loading_dialog);
        mDialog.setCancelable(false);

        LinearLayout mainlay = mDialog.findViewById(R.id.mainlay);
        PSWM_Help.setSize(mainlay, 800, 654, false);
        TextView title = mDialog.findViewById(R.id.title);
        title.setTypeface(PSWM_Help.getTypeface(mContext, "arial-bold.ttf"));
        LottieAnimationView play_gif = mDialog.findViewById(R.id.play_gif);
        PSWM_Help.setSize(play_gif, 250, 250, false);
        play_gif.setAnimation("loading.json");
        play_gif.playAnimation();
        ImageView notifyMe = mDialog.findViewById(R.id.notifyme);
        PSWM_Help.setSize(notifyMe, 580, 126, false);
        notifyMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveTaskToBack(true);
            }
        });

        mDialog.show();
    }

    @Override
    protected void onPause() {
        // isNext is set just before this activity opens the player itself, so that pause is not
        // counted as the user leaving.
        if (!isNext) {
            ifPause = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Back in the foreground, completion opens the player directly again.
        ifPause = false;
        super.onResume();
    }
}
