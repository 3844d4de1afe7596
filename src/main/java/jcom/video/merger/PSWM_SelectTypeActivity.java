/*
 * Lets the user choose how two selected videos are joined: side by side (1), one after another (2)
 * or stacked top and bottom (3). It also holds the FFmpeg chain that builds the result, and shows
 * a banner and an interstitial ad. setData measures both sources with MediaPlayer and Resize, then
 * starts an asynchronous chain in which each FFmpeg success callback starts the next step. The
 * stacking path runs videoResize for input 1 and then input 2, then saveVideo, then saveOnImage;
 * the sequence path runs concatResize twice and then videoConcat. The steps share the width/height
 * and videoPath fields, and each FFmpeg failure callback dismisses the progress dialog, which ends
 * the chain.
 */
package jcom.video.merger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

public class PSWM_SelectTypeActivity extends Activity {

    ImageView back, side_by_side, sequence, up_down;
    TextView title, txt_sidebyside, txt_sequence, txt_updown;
    /**
     * Points at the most recently created instance; onDestroy resets it to null.
     */
    public static Activity mActivity;
    /**
     * One dialog serves the whole chain; it is dismissed only on a failure or when the last FFmpeg
     * step succeeds.
     */
    ProgressDialog progress;
    Context mContext;
    InterstitialAd interstitialAd;
    private FrameLayout adContainerView;
    AdView adView;

    /**
     * Copied in init from the first two entries of PSWM_Help.myList; every chain step reads them
     * again for input 2 and for the same-file check.
     */
    String path1, path2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pswm_activity_select_type);
        mContext = this;
        // Loading starts as early as possible so the ad may be ready when next runs; next starts
        // the merge screen directly if it is not.
        loadInterstitial();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adContainerView.addView(adView);
        // The unit id and the container must be set before loading, so this comes after both.
        loadBanner();
        PSWM_Help.FS(this);
        mActivity = this;
        progress = PSWM_Help.setPD(mContext, "Creating...", false);
        // init must run before setLay and the typeface call, because both use views that init
        // finds.
        init();
        setLay();
        title.setTypeface(PSWM_Help.getTypeface(mContext, "arial-bold.ttf"));
    }

    private void setLay() {
        PSWM_Help.setSize(back, 90, 90, false);
        PSWM_Help.setSize(side_by_side, 576, 364, false);
        PSWM_Help.setSize(sequence, 576, 364, false);
        PSWM_Help.setSize(up_down, 576, 364, false);

        PSWM_Help.setMargin(side_by_side, 0, 50, 0, 0, false);
        PSWM_Help.setMargin(sequence, 0, 30, 0, 0, false);
        PSWM_Help.setMargin(up_down, 0, 30, 0, 0, false);

        PSWM_Help.setMargin(txt_sidebyside, 0, 30, 0, 0, false);
        PSWM_Help.setMargin(txt_sequence, 0, 30, 0, 0, false);
        PSWM_Help.setMargin(txt_updown, 0, 30, 0, 0, false);
    }

    private void init() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        side_by_side = findViewById(R.id.side_by_side);
        sequence = findViewById(R.id.sequence);
        up_down = findViewById(R.id.up_down);
        txt_sidebyside = findViewById(R.id.txt_sidebyside);
        txt_sequence = findViewById(R.id.txt_sequence);
        txt_updown = findViewById(R.id.txt_updown);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        side_by_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next(1);
            }
        });
        sequence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next(2);
            }
        });
        up_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next(3);
            }
        });

        // Needs at least two entries, or get throws IndexOutOfBoundsException; the list screen
        // opens this one only when myList holds exactly two.
        path1 = PSWM_Help.myList.get(0);
        path2 = PSWM_Help.myList.get(1);
    }

    /**
     * The index (1 side by side, 2 sequence, 3 up-down) is passed as the "index" extra. When an
     * interstitial is loaded, the screen starts only after the ad is closed; otherwise it starts
     * at once.
     */
    void next(int index) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Intent i = new Intent(mContext, PSWM_VideoMergeActivity.class);
                    i.putExtra("index", index);
                    startActivity(i);
                }
            });
            interstitialAd.show();
        } else {
            Intent i = new Intent(mContext, PSWM_VideoMergeActivity.class);
            i.putExtra("index", index);
            startActivity(i);
        }
    }

    /**
     * Fits each source into the target box for type i, then picks the join path. Stacking needs
     * matching heights for type 1 or matching widths for type 3; any other pairing ends with the
     * "Unable to join" toast.
     */
    void setData(int i) {
        // Both players are created before the first try so that its catch can release both of
        // them.
        MediaPlayer mediaPlayer = new MediaPlayer();
        MediaPlayer mediaPlayer1 = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path1);
            mediaPlayer.prepare();
            // Resize throws ArithmeticException for a 0x0 video, and the catch below turns that
            // into the same toast as an unreadable file, after closing the progress dialog.
            int[] arr = Resize(mediaPlayer, i);
            width1 = arr[0];
            height1 = arr[1];
            mediaPlayer.release();
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer1.release();
            progress.dismiss();
            PSWM_Help.Toast(mContext, "Video 1 might not supported");
            return;
        }
        try {
            mediaPlayer1.setDataSource(path2);
            mediaPlayer1.prepare();
            int[] arr = Resize(mediaPlayer1, i);
            width2 = arr[0];
            height2 = arr[1];
            mediaPlayer1.release();
        } catch (Exception e) {
            mediaPlayer1.release();
            progress.dismiss();
            PSWM_Help.Toast(mContext, "Video 2 might not supported");
            return;
        }

        PSWM_Help.showLog("Video 1 " + width1 + "x" + height1);
        PSWM_Help.showLog("Video 2 " + width2 + "x" + height2);

        // Only the sizes computed by Resize are compared. For example, two 1920x1080 clips both
        // become 1280x720, so their heights match and the side-by-side join goes ahead.
        if (i == 1 && height1 == height2) {
            videoResize(1, path1, width1, height1, i);
        } else if (i == 3 && width1 == width2) {
            videoResize(1, path1, width1, height1, i);
        } else if (i == 2) {
            concatResize(1, path1);
        } else {
            progress.dismiss();
            PSWM_Help.Toast(mContext, "Unable to join this two resolution");
        }
    }

    /**
     * Fits the video into 1280x720 for type 1 or 720x1280 otherwise, keeping its aspect ratio with
     * integer division. For example, type 1 and 1920x1080 give tmp = 1080*1280/1920 = 720, so the
     * result is 1280x720. Type 1 and 640x640 give tmp = 1280, which is over 720, so width =
     * 1280*720/1280 = 720 and the result is 720x720.
     */
    int[] Resize(MediaPlayer mp, int type) {

        int width = 720, height = 1280;
        if (type == 1) {
            width = 1280;
            height = 720;
        }
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        // Landscape or square sources are scaled to the box width first. Portrait sources are
        // scaled to the box height first, so 1080x1920 with type 3 becomes 720x1280.
        if (videoWidth >= videoHeight) {
            int tmp = (videoHeight * width) / videoWidth;
            if (tmp > height) {
                width = (width * height) / tmp;
            } else {
                height = tmp;
            }
        } else {
            int tmp = (videoWidth * height) / videoHeight;
            if (tmp > width) {
                height = (height * width) / tmp;
            } else {
                width = tmp;
            }
        }

        return new int[]{width, height};
    }

    /**
     * Scales with force_original_aspect_ratio=increase and then crops, so the output is exactly
     * width x height and it fills the box. It writes .temp/temp1.mp4 or temp2.mp4 and records that
     * path in videoPath1 or videoPath2 for saveVideo.
     */
    void videoResize(int position, String path, int width, int height, int index) {
        File dir = new File(PSWM_Help.getFolderPath(mContext) + "/.temp");
        dir.mkdirs();
        File outputFile = new File(dir.getAbsolutePath(), "temp" + position + ".mp4");
        String outPath = outputFile.getAbsolutePath();
        if (position == 1)
            videoPath1 = outPath;
        else
            videoPath2 = outPath;
        // Delete the output file if it exists.
        outputFile = new File(outPath);
        // The old file is removed first because the command has no overwrite flag.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        String[] command = new String[]{"-i", path, "-vf", "scale=" + width + ":" + height + ":force_original_aspect_ratio=increase,crop=" + width + ":" + height, "-preset", "ultrafast", outPath};
        FFmpeg.getInstance(mContext).execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                PSWM_Help.showLog("Resize Start");
            }

            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onFailure(String message) {
                progress.dismiss();
                PSWM_Help.Toast(mContext, "Unable to join this two resolution");
                PSWM_Help.showLog("Resize Fail : " + message);
            }

            @Override
            public void onSuccess(String message) {
                PSWM_Help.showLog("Resize Success");
                // When both paths are the same file, temp1 serves as both inputs and the second
                // resize is skipped.
                if (path1.equals(path2)) {
                    videoPath2 = outPath;
                    saveVideo(index);
                } else {
                    if (position == 1) {
                        // Input 2 uses the width2/height2 fields that setData stored, not values
                        // passed down the chain.
                        videoResize(2, path2, width2, height2, index);
                    } else {
                        saveVideo(index);
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Joins the two resized temps into .temp/temp.mp4, then hands the file to saveOnImage.
     */
    void saveVideo(int index) {
        File dir = new File(PSWM_Help.getFolderPath(mContext) + "/.temp");
        File outputFile = new File(dir.getAbsolutePath(), "temp.mp4");
        String outPath = outputFile.getAbsolutePath();

        // Delete the output file if it exists.
        outputFile = new File(outPath);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        // FFmpeg's hstack needs inputs of equal height and vstack needs equal width, which setData
        // checked beforehand.
        String type = "hstack=inputs=2";
        if (index != 1)
            type = "vstack=inputs=2";
        String[] command = new String[]{"-i", videoPath1, "-i", videoPath2, "-filter_complex", type, "-preset", "ultrafast", outPath};
        FFmpeg.getInstance(mContext).execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                PSWM_Help.showLog("Save Start");
            }

            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onFailure(String message) {
                progress.dismiss();
                PSWM_Help.Toast(mContext, "Unable to join this two resolution");
                PSWM_Help.showLog("Save Fail : " + message);
            }

            @Override
            public void onSuccess(String message) {
                //Resize on Screen
                PSWM_Help.showLog("Save Success");
                saveOnImage(outPath);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * State shared across the asynchronous steps. saveOnImage and concatResize overwrite
     * width1/height1 with the sizes they measure.
     */
    int width1, height1, width2, height2;
    String videoPath1, videoPath2;

    /**
     * Letterboxes the stacked file into 1280x720 as video.mp4 in the app folder, outside .temp. It
     * is the last step of the stacking path and dismisses the dialog on success.
     */
    void saveOnImage(String path) {
        File dir = new File(PSWM_Help.getFolderPath(mContext));
        File outputFile = new File(dir.getAbsolutePath(), "video.mp4");
        String outPath = outputFile.getAbsolutePath();

        // Delete the output file if it exists.
        outputFile = new File(outPath);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // These values are only logged; the scale filter below measures the input by itself.
            width1 = mediaPlayer.getVideoWidth();
            height1 = mediaPlayer.getVideoHeight();
            mediaPlayer.release();
            PSWM_Help.showLog("Out " + width1 + "x" + height1);
        } catch (Exception e) {
            PSWM_Help.Toast(mContext, "Unable to ReadFile");
            return;
        }

        // Scales by min(1280/(iw*sar), 720/ih), keeping the display aspect, then centres the
        // result with padding. For example, a 2560x720 side-by-side stack with sar 1 gives factor
        // 0.5, so the frame is 1280x360, padded 180 pixels above and below. The \, keeps the comma
        // inside min from acting as a filter separator.
        String[] command = new String[]{"-i", path, "-vf", "scale=(iw*sar)*min(1280/(iw*sar)\\,720/ih):ih*min(1280/(iw*sar)\\,720/ih), pad=1280:720:(1280-iw)/2:(720-ih)/2", "-c:v", "libx264", "-crf", "18", "-c:a", "copy", "-preset", "ultrafast", outPath};
        FFmpeg.getInstance(mContext).execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                PSWM_Help.showLog("OnImage Start");
            }

            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onFailure(String message) {
                progress.dismiss();
                PSWM_Help.Toast(mContext, "Failed");
                PSWM_Help.showLog("OnImage Fail : " + message);
            }

            @Override
            public void onSuccess(String message) {
                progress.dismiss();
                PSWM_Help.showLog("OnImage Success");
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Runs for position 1 and then position 2, letterboxing each source into
     * .temp/temp<position>.mp4 at 1280x720. This gives the concat filter the equal frame sizes it
     * needs.
     */
    void concatResize(int position, String path) {
        File dir = new File(PSWM_Help.getFolderPath(mContext) + "/.temp");
        dir.mkdirs();
        File outputFile = new File(dir.getAbsolutePath(), "temp" + position + ".mp4");
        String outPath = outputFile.getAbsolutePath();
        outputFile = new File(outPath);
        if (outputFile.exists()) {
            outputFile.delete();
        }

        if (position == 1) {
            videoPath1 = outPath;
        } else {
            videoPath2 = outPath;
        }


        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            width1 = mediaPlayer.getVideoWidth();
            height1 = mediaPlayer.getVideoHeight();
            mediaPlayer.release();
            PSWM_Help.showLog("Out " + width1 + "x" + height1);
        } catch (Exception e) {
            PSWM_Help.Toast(mContext, "Unable to ReadFile");
            return;
        }

        String[] command = new String[]{"-i", path, "-vf", "scale=(iw*sar)*min(1280/(iw*sar)\\,720/ih):ih*min(1280/(iw*sar)\\,720/ih), pad=1280:720:(1280-iw)/2:(720-ih)/2", "-c:v", "libx264", "-crf", "18", "-c:a", "copy", "-preset", "ultrafast", outPath};
        FFmpeg.getInstance(mContext).execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                PSWM_Help.showLog("Concat Resize Start");
            }

            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onFailure(String message) {
                progress.dismiss();
                PSWM_Help.Toast(mContext, "Failed");
                PSWM_Help.showLog("Concat Resize Fail : " + message);
            }

            @Override
            public void onSuccess(String message) {
                PSWM_Help.showLog("Concat Resize Success");
                // When input 1 succeeds, input 2 starts from path2; when input 2 succeeds, the
                // concat starts.
                if (position == 1) {
                    concatResize(2, path2);
                } else {
                    videoConcat();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Joins the two letterboxed temps one after the other into video.mp4 in the app folder, the
     * last step of the sequence path.
     */
    void videoConcat() {
        File dir = new File(PSWM_Help.getFolderPath(mContext));
        File outputFile = new File(dir.getAbsolutePath(), "video.mp4");
        String outPath = outputFile.getAbsolutePath();
        outputFile = new File(outPath);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        // The graph takes the first video and the first audio stream of each input, so each input
        // needs an audio track. It outputs one video [v] and one audio [a] stream, which are
        // mapped into the file.
        String[] command = new String[]{"-i", videoPath1, "-i", videoPath2, "-filter_complex", "[0:v:0] [0:a:0] [1:v:0] [1:a:0] concat=n=2:v=1:a=1 [v] [a]", "-map", "[v]", "-map", "[a]", "-preset", "ultrafast", outPath};
        FFmpeg.getInstance(mContext).execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                PSWM_Help.showLog("Save Start");
            }

            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onFailure(String message) {
                progress.dismiss();
                PSWM_Help.Toast(mContext, "Unable to join this two resolution");
                PSWM_Help.showLog("Save Fail : " + message);
            }

            @Override
            public void onSuccess(String message) {
                progress.dismiss();
                PSWM_Help.showLog("Save Success");
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle so it no longer refers to this destroyed activity.
        mActivity = null;
        super.onDestroy();
    }

    private void loadBanner() {

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Turns the screen width into density-independent pixels for an adaptive anchored banner; for
     * example, 1080 px at density 3.0 gives 360.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * A new InterstitialAd is built only here, in onCreate, so next can show at most one loaded ad
     * per screen.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }
}
