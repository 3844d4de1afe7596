/*
 * Plays the merged video whose path sits in PSWM_Help.mVideoPath and lets the user share it,
 * delete it and scrub through it, with a banner and an interstitial ad around the playback.
 * onCreate wires every view, starts playback and starts a self-reposting Runnable on seekHandler
 * that keeps the seek bar and time labels in step with the VideoView. Leaving goes through
 * onBackPressed, which shows a rate dialog for the first three exits, counted in AppPreferences,
 * and after that shows the interstitial when one has loaded. The interstitial must be created by
 * loadInterstitial in onCreate before onBackPressed can run, since onBackPressed reads it without
 * a null check.
 */
package jcom.video.merger;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;

/**
 * Full-screen player for one video file; the path is read once in onCreate and used for playback,
 * sharing, deletion and the still frame.
 */
public class PSWM_Video_Player extends Activity {

    Context mContext;

    ImageView play_pause, back, share, delete;
    VideoView bg_video;

    /**
     * Still frame taken near the start of the video, shown as the VideoView background while
     * paused; it stays null if the metadata read fails.
     */
    Bitmap bitmap;
    String new_url;

    TextView title, start_time, end_time;
    SeekBar player_seek;
    /**
     * Created during construction on the main thread, so posted Runnables touch the views on that
     * thread.
     */
    Handler seekHandler = new Handler();
    PSWM_Help.AppPreferences preferences;

    private FrameLayout adContainerView;
    AdView adView;
    LinearLayout lay;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pswm_video_player);
        mContext = this;
        PSWM_Help.FS(PSWM_Video_Player.this);
        // Loading starts here so that an ad may be ready by the time the user presses back.
        loadInterstitial();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        adContainerView = findViewById(R.id.ad_view_container);
        // Create an AdView and set the ad unit ID on it.
        adView = new AdView(this);
        // The ad view joins the container before loadBanner so that getAdSize can size it for the
        // current screen width.
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adContainerView.addView(adView);
        loadBanner();

        preferences = new PSWM_Help.AppPreferences(mContext);
        bg_video = findViewById(R.id.bg_video);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        title.setTypeface(PSWM_Help.getTypeface(mContext, "arial-bold.ttf"));
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);
        lay = findViewById(R.id.lay);

        //Setting bg_video path
        new_url = PSWM_Help.mVideoPath;
        // Playback starts at once, so the play/pause button needs its pause icon from the layout;
        // the completion listener below switches it back to play when the end is reached.
        bg_video.setVideoPath(new_url);
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                play_pause.setImageResource(R.drawable.play2);
            }
        });
        bg_video.start();
        // Clearing the handler before seekUpdation makes sure only one refresh chain runs, since
        // each call posts another one.
        seekHandler.removeCallbacksAndMessages(null);
        seekUpdation();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("video/*");
                // The FileProvider authority is the package name plus ".provider", so a provider
                // with that authority must be declared; the read-permission flag lets the
                // receiving app open the content URI.
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, getPackageName() + ".provider", new File(new_url)));
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sendIntent, "Share bg_video"));
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the still frame set by onPause; otherwise the bitmap background would
                // hide the video surface.
                bg_video.setBackgroundDrawable(null);
                if (bg_video.isPlaying()) {
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.play2);
                } else {
                    // Restarting the refresh chain here resumes the label and seek bar updates
                    // when playback resumes.
                    seekHandler.removeCallbacksAndMessages(null);
                    seekUpdation();
                    bg_video.start();
                    play_pause.setImageResource(R.drawable.pause2);
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling onPause directly pauses playback and puts up the still frame before the
                // confirm dialog appears.
                onPause();
                AlertDialog.Builder b = new AlertDialog.Builder(PSWM_Video_Player.this);
                b.setTitle("Confirm Delete !");
                b.setMessage("Are you sure to delete Video??");
                b.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        File file = new File(new_url);
                        boolean deleted = file.delete();
                        if (deleted) {
                            // After a successful delete the media scanner is pointed at the old
                            // path so the media store drops the removed file.
                            MediaScannerConnection.scanFile(PSWM_Video_Player.this, new String[]{new_url},
                                    new String[]{"video/*"}, null);
                            Toast.makeText(PSWM_Video_Player.this, "File Deleted", Toast.LENGTH_SHORT).show();
                        }
                        // Leaves the screen whether or not the delete worked, so the rate dialog
                        // or interstitial logic below still runs.
                        onBackPressed();
                    }
                });
                b.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.show();
            }
        });

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new_url);
            // getFrameAtTime takes microseconds, so 1000 is one millisecond into the video.
            bitmap = retriever.getFrameAtTime(1000);
            retriever.release();
        } catch (Exception e) {
            e.toString();
        }
        player_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; progress set by seekUpdation also fires this
                // listener, and seeking on that would fight playback.
                if (fromUser) {
                    // Progress is in milliseconds because seekUpdation sets the maximum to
                    // getDuration.
                    bg_video.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        setLayout();
    }

    @Override
    protected void onPause() {
        // The still frame is set as the background so the paused screen still shows a picture of
        // the video.
        bg_video.pause();
        bg_video.setBackgroundDrawable(new BitmapDrawable(bitmap));
        play_pause.setImageResource(R.drawable.play2);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the refresh chain; without this the repeating Runnable would keep posting after
        // the activity is gone.
        seekHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    void setLayout() {
        // The numbers are passed to PSWM_Help.setSize and setMargin; the same pairs recur in the
        // adapters.
        PSWM_Help.setSize(back, 90, 90, false);
        PSWM_Help.setSize(play_pause, 94, 94, false);
        PSWM_Help.setSize(delete, 110, 158, false);
        PSWM_Help.setSize(share, 110, 158, false);
        PSWM_Help.setMargin(delete, 150, 0, 0, 0, false);

        PSWM_Help.setSize(lay, 746, 266, false);
        PSWM_Help.setMargin(lay, 0, 0, 0, 60, false);

    }

    @Override
    public void onBackPressed() {
        // Playback stops before either the rate dialog or the interstitial takes over the screen.
        bg_video.stopPlayback();
        // The count only rises when the rate dialog is cancelled, so with the count starting at 0
        // the dialog appears on three back presses (0, 1, 2) and from the fourth the interstitial
        // path is used.
        if (preferences.getCount() < 3) {
            rate_us_dialog();
        } else {
            if (interstitialAd.isLoaded()) {
                // The listener is attached just before show, so closing the ad finishes the
                // activity instead of going back to the player.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                });
                interstitialAd.show();
            } else {
                // With no loaded ad the normal back handling closes the activity.
                super.onBackPressed();
            }
        }
    }

    /**
     * Re-enters seekUpdation, which posts this same Runnable again, forming a loop of about one
     * refresh every 10 ms.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    /**
     * Refreshes the seek bar and both time labels from the video. The chain is only cleared by
     * removeCallbacksAndMessages before a restart and when the screen is destroyed.
     */
    public void seekUpdation() {
        // Max and progress are both in milliseconds, so the seek bar position maps directly to
        // seekTo values.
        player_seek.setMax(bg_video.getDuration());

        String currentDuration = PSWM_Help.getDuration(bg_video.getCurrentPosition());
        start_time.setText(currentDuration);
        String totalDuration = PSWM_Help.getDuration(bg_video.getDuration());
        end_time.setText(totalDuration);

        player_seek.setProgress(bg_video.getCurrentPosition());

        // The chain does not stop on pause, so the labels keep matching the video position while
        // it is still.
        seekHandler.postDelayed(run, 10);
    }

    void rate_us_dialog() {
        Dialog mDialog = new Dialog(PSWM_Video_Player.this);
        // The transparent window background together with the no-title feature leaves only the
        // popup layout visible; requestWindowFeature has to come before setContentView.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.pswm_rate_us_popup);

        LinearLayout mainlay = mDialog.findViewById(R.id.mainlay);
        PSWM_Help.setSize(mainlay, 824, 860, false);

        TextView title = mDialog.findViewById(R.id.title);
        title.setTypeface(PSWM_Help.getTypeface(mContext, "Raleway-ExtraBold.ttf"));
        ImageView logo = mDialog.findViewById(R.id.logo);
        ImageView btn_yes = mDialog.findViewById(R.id.yes);
        ImageView btn_no = mDialog.findViewById(R.id.no);

        PSWM_Help.setSize(logo, 468, 448, false);
        PSWM_Help.setSize(btn_yes, 318, 102, false);
        PSWM_Help.setSize(btn_no, 318, 102, false);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Tries the store app's market URI first and falls back to the web page when
                    // no app handles it.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + mContext.getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                }
                // Both buttons call cancel, which runs the cancel listener below, so either choice
                // raises the count by one and finishes the activity.
                finish();
                mDialog.cancel();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                mDialog.cancel();
            }
        });

        // Also runs when the dialog is dismissed with back or an outside tap, so every way of
        // leaving the popup counts as one showing.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
                preferences.setCount(preferences.getCount() + 1);
            }
        });

        mDialog.show();
    }

    private void loadBanner() {
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = ConsentSDK.getAdRequest(PSWM_Video_Player.this);
        // The request comes from ConsentSDK so it reflects the user's ad consent choice.
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Pixel width divided by density gives the width in dp that the adaptive banner expects;
        // for example 1080 px at density 2.75 gives 392 dp.
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadInterstitial() {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(PSWM_Video_Player.this);

        // The request is built through ConsentSDK, like the banner one, before loading starts.
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        final AdRequest adRequest = ConsentSDK.getAdRequest(PSWM_Video_Player.this);
        interstitialAd.loadAd(adRequest);
    }
}
