/*
 * Hosts the movie editor screen: it loads the numbered JPEG slides from the app folder's tmp
 * directory and plays them as a timed preview with background music. The user can also pick the
 * seconds per slide, an overlay frame and a GPUImage colour filter. Preview playback runs on three
 * mechanisms kept in step: the self-chaining fade animation in animateSlide, the 100 ms playTimer
 * that advances seekVideo, and the MediaPlayer driven through controlMusic's modes. Controls that
 * change the movie stop all three first. Choices live in shared fields (filterMode, filterIndex,
 * selectedFrame, AppState.selectedFrameIndex, musicStartMs, musicPath) that both the preview and
 * the export read. Saving runs showSaveDialog, then ExportTask or SingleExportTask to render each
 * slide through renderSlide and saveFrameToDisk, then startExport to run FFmpeg, and finally
 * openResultRunnable to open the player screen.
 */
package com.jalvomex.love;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import effects.AmaroFilter;
import effects.Filter1977;
import effects.HadsonFilter;
import effects.HefeFilter;
import effects.InkwellFilter;
import effects.LomoFilter;
import effects.LordKelvinFilter;
import effects.NashvilleFilter;
import effects.RiseFilter;
import effects.SierraFilter;
import effects.ToasterFilter;
import effects.ValenciaFilter;
import effects.WaldenFilter;
import effects.XpRollFilter;

import com.android.effctsphotovideoaudio.audiorelated.EffctsMusicSelect;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.config.UiConfig;
import app.shared.data.state.AppState;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import elralix.movie.albums.photosalbums.AllMusicSelectImageActivity;
import elralix.movie.albums.photosalbums.AndroidView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import slideshow.frame.editor.util.BitmapUtils;
import slideshow.frame.editor.util.FrameEntry;
import slideshow.frame.editor.util.FrameRect;
import slideshow.frame.editor.util.ImageUtils;

/**
 * Implements GPUImage.ResponseListener so that the filtered effect thumbnails produced in
 * EffectThumbTask come back through response.
 */
public class Amour extends Activity implements GPUImage.ResponseListener<Bitmap> {

    /**
     * Static, so it is shared by every instance. onCreate resets it to the default theme track
     * each time the screen is created, and onActivityResult replaces it with a picked file.
     */
    private static String musicPath;
    /**
     * When set, or when AppState.frameAdded is set, FrameThumbTask.onPostExecute selects the last
     * listed frame and clears both flags.
     */
    static Boolean pendingFinish = false;
    DisplayImageOptions displayOptions;
    /**
     * Kept in a field because doInBackground checks this same instance's isCancelled before
     * posting each thumbnail.
     */
    FrameThumbTask frameThumbTask;
    private ImageLoader imageLoader;
    ImageButton btnAddMusic, btnRemoveMusic, btnTime, btnMusic, btnFrame,
            btnEffects, btnBack, btnPreview, btnClearFilter;
    View viewTime, viewMusic, viewFrame, viewEffects;
    /**
     * Set to true by EffectThumbTask before the thumbnails are generated. response ignores results
     * while it is false.
     */
    private boolean effectsReady;
    LinearLayout llMusicControl, llTimeControl, llFrameControl,
            llEffectsControl, btnDone, llMusicView, llEffectList, llFrameList;
    SeekBar seekMusic, seekVideo, seekTimer;
    /**
     * secondsPerSlide is whole seconds. totalDurationMs and musicStartMs are milliseconds.
     * selectedFrame is an index into frameThumbs and frameEntries, with -1 meaning no frame.
     * seekProgress and seekStep drive seekVideo during playback.
     */
    int secondsPerSlide, slideCount, totalDurationMs, seekProgress, seekStep,
            previewSize, selectedFrame = -1, selectedEffect, mediaDuration,
            musicStartMs = 0;
    TextView tvMusicName, tvStartMusic, tvSlideSeconds, tvTotalTime;
    /**
     * Asset paths of the built-in frames, each prefixed with "frames/" by listAssetFrames.
     */
    String[] frameAssets;
    /**
     * outputFolder starts as the app folder, but onBackPressed and startExport reassign it to the
     * tmp and temp subfolders. Later calls, including the name check in showSaveDialog, read
     * whichever value was set last.
     */
    String outputPath = "", durationText = "", outputFolder, scaleType = "", movieName;
    public String defaultMusicName = "Music #1";
    FrameLayout flPreview;
    /**
     * frameThumbs holds the clickable thumbnail views and frameLayouts their parents, whose
     * background shows the selection. Both are appended in the same order, so one index addresses
     * both.
     */
    ArrayList<LinearLayout> frameThumbs, effectThumbs, frameLayouts = new ArrayList<>();
    /**
     * Asset frames come first, then one entry per subfolder of files/VideoFrame. The list position
     * is the value stored in AppState.selectedFrameIndex.
     */
    ArrayList<FrameEntry> frameEntries = new ArrayList<>();
    /**
     * The order here matches effectNames, and filterIndex indexes into it.
     */
    List<GPUImageFilter> filters = new ArrayList<>();
    ArrayList<FrameLayout> effectFrames = new ArrayList<>();
    Context context;
    Timer playTimer;
    ProgressDialog effectDialog, progressDialog;
    ImageView ivPreview, ivSlideFrame;
    MediaPlayer mediaPlayer = null;
    /**
     * currentSlide -1 means no slide has been shown yet. filterIndex 999 goes with filterMode 0
     * (no filter) and is never used to index filters in that mode. effectIndex counts the effect
     * thumbnails already labelled.
     */
    int currentSlide = -1, backTarget = 99, nextEffectTag = 1, effectIndex = 0,
    		filterIndex = 999, filterMode;
    Boolean isPlaying = false;
    /**
     * Absolute paths of the tmp slides, filled by loadFrameFiles or loadTmpFrames and read by the
     * export tasks.
     */
    ArrayList<String> framePaths;
    /**
     * Decoded preview copies of the tmp slides. Playback, the filter preview and the duration
     * labels all depend on its size.
     */
    ArrayList<Bitmap> slideBitmaps = new ArrayList<>();
    
    /**
     * A single GPUImage instance is reused for every filter preview and export render, so
     * setFilter and setImage must always be called right before getBitmapWithFilterApplied.
     */
    GPUImage gpuImage;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_create_movie1);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // scaletype is only passed back to AllMusicSelectImageActivity when the user leaves
        // through onBackPressed.
        if(getIntent() != null){
			if(getIntent().getExtras() != null){
				scaleType = getIntent().getStringExtra("scaletype");
			}
		}
        
        AppState.screenWidth = AppState.getScreenWidth();
        // The default track lives under the app folder's music directory. copyDefaultMusic fills
        // it on the next line so that the controlMusic call at the end of onCreate has a file to
        // prepare.
        musicPath = (
                Environment.getExternalStorageDirectory().getPath() + "/" +
                        getResources().getString(R.string.app_folder_name) +
                        "/music/theme_music_1.mp3");
        copyDefaultMusic();
        context = Amour.this;
        
        // Starts with no filter and no overlay frame, so a fresh screen never reuses a selection
        // left in AppState by an earlier visit.
        filterMode = 0;
        AppState.selectedFrameIndex = -1;
        addFilters();
		gpuImage = new GPUImage(context);
		
        // Must run before FrameThumbTask starts, because its thumbnails are displayed through
        // imageLoader and displayOptions.
        initImageLoader();
        if (mediaPlayer != null) {
            mediaPlayer = null;
        }

        // Music is switched on before controlMusic is called, because every controlMusic mode does
        // nothing while music is disabled.
        DeviceManager.setMusic(true);
        // Views must be bound before selectTab and before tvTotalTime, btnPreview and the other
        // fields are used below.
        bindViews();
        selectTab(2);
        outputFolder = (
                Environment.getExternalStorageDirectory().getPath() + "/" +
                        getResources().getString(R.string.app_folder_name)
        );
        // Shows the first slide as a still image before any playback starts.
        File firstSlide = new File(outputFolder + "/tmp/frame_00001.jpg");
        if (firstSlide.exists()) {
            ivPreview.setImageBitmap(BitmapFactory.decodeFile(
                    firstSlide.getAbsolutePath()
                    )
            );
        }
        
        // The preview square is the screen width minus 15/480 of itself. For a 1080 px screen that
        // is 1080 - 16200/480 = 1080 - 33 = 1047 px. showPreviewImage scales dimen.txt percentages
        // against this size.
        previewSize = AppState.screenWidth;
        previewSize -= previewSize * 15 / 480;

        // Guarantees an empty list, so the next check always loads the slides afresh.
        if (slideBitmaps == null)
            slideBitmaps = new ArrayList<>();
        else if (slideBitmaps.size() > 0)
            slideBitmaps.clear();
        if (slideBitmaps != null && slideBitmaps.size() <= 0) {
            loadSlideBitmaps();
            slideCount = slideBitmaps.size();
            // Two seconds matches the initial "2" label and seekTimer position 0.
            secondsPerSlide = 2;

            Log.e("", "No Of Slides :" + slideCount);
            Log.e("", "Seconds :" + secondsPerSlide * slideCount);

            // For example, 5 slides at 2 s give 10 s, so totalDurationMs becomes 10000 and the
            // label reads "00:10".
            totalDurationMs = slideCount * secondsPerSlide;
            totalDurationMs *= 1000;
            tvTotalTime.setText(formatTime(
                    secondsPerSlide * 1000 * 
                    slideBitmaps.size()));
        }

        // Frame thumbnails are listed and built off the UI thread, and each cell is added back on
        // it.
        frameThumbTask = new FrameThumbTask();
        frameThumbTask.execute();

        // Mode 2 builds and prepares the player for the current track, so that play can start
        // immediately through mode 1.
        controlMusic(musicPath, musicStartMs, 2);
        
        btnBack = (ImageButton) findViewById(R.id.ivBtnBack);
		// The on-screen back arrow shares the hardware back logic, including the cleanup of tmp
		// images.
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
    }

    /**
     * The default track ships with the app and is copied to musicPath when it is missing there.
     */
    private void copyDefaultMusic() {
        // An existing file is kept as is and never recopied.
        File music = new File(musicPath);
        if (music.exists())
            return;
        // The music folder may not exist yet on first run, so it is created before the copy.
        music.getParentFile().mkdirs();
        try {
            InputStream in = getResources().openRawResource(R.raw.theme_music_1);
            FileOutputStream out = new FileOutputStream(music);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at end of stream. An IOException leaves
            // whatever was written so far.
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fourteen filters are added in the same order as effectNames. Effect thumbnail n (n ≥ 1)
     * selects filters.get(n - 1).
     */
    private void addFilters() {
        filters.add(new Filter1977(getApplicationContext()));
        filters.add(new AmaroFilter(getApplicationContext()));
        filters.add(new HefeFilter(getApplicationContext()));
        filters.add(new HadsonFilter(getApplicationContext()));
        filters.add(new InkwellFilter(getApplicationContext()));
        filters.add(new LomoFilter(getApplicationContext()));
        filters.add(new LordKelvinFilter(getApplicationContext()));
        filters.add(new NashvilleFilter(getApplicationContext()));
        filters.add(new RiseFilter(getApplicationContext()));
        filters.add(new SierraFilter(getApplicationContext()));
        filters.add(new ToasterFilter(getApplicationContext()));
        filters.add(new ValenciaFilter(getApplicationContext()));
        filters.add(new WaldenFilter(getApplicationContext()));
        filters.add(new XpRollFilter(getApplicationContext()));
    }

	@Override
    public void onBackPressed() {

        // Playback is stopped first. Mode 3 releases the player as well as pausing it, because the
        // screen is being left.
        if (isPlaying) {
            isPlaying = false;
            if (slideBitmaps.size() > 0) {                
                btnPreview.setImageResource(R.mipmap.m_play_btn);
                currentSlide = -1;
                animateSlide(ivPreview, -1, false);
            }
            if (playTimer != null)
                playTimer.cancel();
            seekVideo.setProgress(0);
            controlMusic(musicPath, musicStartMs, 3);
        }
        
        // With the default target 99, the tmp slides are removed, keeping files whose names start
        // with "crop", and the image picker is opened on a cleared stack. Any other target is
        // reset to 99 and that press only stops playback.
        if (backTarget == 99) {

            outputFolder = Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ getResources()
							.getString(R.string.app_folder_name) + "/tmp";
			deleteTempJpgs(outputFolder);

            Intent back = new Intent(Amour.this,
                    AllMusicSelectImageActivity.class);
            back.putExtra("scaletype", scaleType);
            back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(back);
        } else
            backTarget = 99;
    }

    /**
     * Finds every control and attaches its listener. The listeners are field initialisers, so they
     * already exist when this runs from onCreate.
     */
    private void bindViews() {
    	
    	btnDone = (LinearLayout) findViewById(R.id.ripple_done);
        // Playback is stopped before the save dialog opens, so no slide animation or timer keeps
        // running during export.
        btnDone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    isPlaying = false;
                    if (slideBitmaps.size() > 0) {                        
                        btnPreview.setImageResource(R.mipmap.m_play_btn);
                        currentSlide = -1;
                        animateSlide(ivPreview, -1, false);
                    }
                    if (playTimer != null)
                        playTimer.cancel();
                    seekVideo.setProgress(0);
                    controlMusic(musicPath, musicStartMs, 0);
                }
                
                // showSaveDialog returns to the previous screen instead of showing the dialog when
                // tmp has no frame_00001.jpg.
                showSaveDialog();
            }
        });
        
        btnClearFilter = (ImageButton) findViewById(R.id.ivBtnCleraFilter);
        // Despite its id, this button removes the overlay frame and does not touch the colour
        // filter.
        btnClearFilter.setOnClickListener(clearFilterListener);
        
        llFrameList = (LinearLayout) findViewById(R.id.llhsList);
        
        btnAddMusic = (ImageButton) findViewById(R.id.ivbtn_add_music);
        btnAddMusic.setOnClickListener(addMusicListener);

        llMusicView = (LinearLayout) findViewById(R.id.ll_music_view);

        btnTime = (ImageButton) findViewById(R.id.ivbtn_time);
        btnTime.setOnClickListener(timeClickListener);

        btnMusic = (ImageButton) findViewById(R.id.ivbtn_music);
        btnMusic.setOnClickListener(musicClickListener);

        btnFrame = (ImageButton) findViewById(R.id.ivbtn_frame);
        btnFrame.setOnClickListener(frameButtonListener);

        llEffectList = (LinearLayout) findViewById(R.id.llhsList_eefcts);

        btnEffects = (ImageButton) findViewById(R.id.ivbtn_imageeffcts);
        btnEffects.setOnClickListener(effectsClickListener);

        llTimeControl = (LinearLayout) findViewById(R.id.ll_time_control);

        llMusicControl = (LinearLayout) findViewById(R.id.ll_music_control);
        llFrameControl = (LinearLayout) findViewById(R.id.ll_frame_control);
        llEffectsControl = (LinearLayout) findViewById(R.id.ll_effcts_control);

        tvMusicName = (TextView) findViewById(R.id.tv_music_name);
        tvMusicName.setText(defaultMusicName);

        btnRemoveMusic = (ImageButton) findViewById(R.id.ivbtn_remove_music);
        btnRemoveMusic.setOnClickListener(removeMusicListener);

        seekMusic = (SeekBar) findViewById(R.id.seekbar_music);

        viewTime = findViewById(R.id.view_time);
        viewMusic = findViewById(R.id.view_music);
        viewFrame = findViewById(R.id.view_frame);
        viewEffects = findViewById(R.id.view_effcts);

        tvStartMusic = (TextView) findViewById(R.id.tv_start_music);

        btnPreview = (ImageButton) findViewById(R.id.ivBtnPreview);
        btnPreview.setOnClickListener(previewClickListener);

        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        flPreview = (FrameLayout) findViewById(R.id.flPreview);
        ivSlideFrame = (ImageView) findViewById(R.id.slide_frame);

        seekVideo = (SeekBar) findViewById(R.id.seek_video);
        seekVideo.setEnabled(false);

        tvSlideSeconds = (TextView) findViewById(R.id.tv_sec_two);
        // The label is also the source of durationText, which becomes the FFmpeg input frame rate,
        // so it must always hold the current seconds per slide.
        tvSlideSeconds.setText("2");

        tvTotalTime = (TextView) findViewById(R.id.tv_seek_right);

        // Positions 0 to 13 map to 2 to 15 seconds per slide, since two is added to the progress
        // below.
        seekTimer = (SeekBar) findViewById(R.id.seek_timer_video);
        seekTimer.setProgress(0);
        seekTimer.setMax(13);


        seekTimer
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    	// Both branches recompute the same values. The playing branch first stops
                    	// the preview, because the slide durations and the seek bar maximum no
                    	// longer match.
                    	if (isPlaying) {
                            isPlaying = false;
                            if (slideBitmaps.size() > 0) {                                
                                btnPreview.setImageResource(R.mipmap.m_play_btn);
                                currentSlide = -1;
                                animateSlide(ivPreview, -1, false);
                            }
                            if (playTimer != null)
                                playTimer.cancel();
                            seekVideo.setProgress(0);
                            controlMusic(musicPath, musicStartMs, 0);
                            // Example: progress 3 gives 5 s per slide. With 4 slides
                            // totalDurationMs is 20000 and the label shows "00:20".
                            progress += 2;
                            tvSlideSeconds.setText(String.valueOf(progress));
                            secondsPerSlide = progress;
                            totalDurationMs = slideCount * secondsPerSlide;
                            totalDurationMs *= 1000;
                            tvTotalTime.setText(formatTime(
                                    secondsPerSlide * 1000 * 
                                    slideBitmaps.size()));
                    	}else{
                            progress += 2;
                            tvSlideSeconds.setText(String.valueOf(progress));
                            secondsPerSlide = progress;
                            totalDurationMs = slideCount * secondsPerSlide;
                            totalDurationMs *= 1000;
                            tvTotalTime.setText(formatTime(
                                    secondsPerSlide * 1000 * 
                                    slideBitmaps.size()));
                    	}
                    }
                });

        // The music start is only committed when the thumb is released. Progress changes while
        // dragging are ignored.
        seekMusic
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (isPlaying) {
                            isPlaying = false;
                            if (slideBitmaps.size() > 0) {                                
                                btnPreview.setImageResource(R.mipmap.m_play_btn);
                                currentSlide = -1;
                                animateSlide(ivPreview, -1, false);
                            }
                            if (playTimer != null)
                                playTimer.cancel();
                            seekVideo.setProgress(0);
                            controlMusic(musicPath, musicStartMs, 0);
                        }
                        // controlMusic mode 2 sets seekMusic's maximum to the track duration, so
                        // this progress is a position in milliseconds. Mode 1 seeks to it before
                        // starting.
                        musicStartMs = seekBar.getProgress();
                        seekMusic.setProgress(seekBar.getProgress());
                        tvStartMusic
                                .setText(formatTime(seekBar.getProgress()));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                    }
                });
    }

    /**
     * Tab 1 is time, 2 music, 3 frames and 4 effects. Each tab highlights its button and underline
     * and shows only its own control panel.
     */
    public void selectTab(int tab) {
        if (tab == 1) {
            btnTime.setImageResource(R.mipmap.time_presed);
            btnMusic.setImageResource(R.mipmap.add_music_unpresed);
            btnFrame.setImageResource(R.mipmap.frames_unpresed);
            btnEffects.setImageResource(R.mipmap.effcts_unpresed);
            
            viewTime.setVisibility(View.VISIBLE);
            viewMusic.setVisibility(View.INVISIBLE);
            viewFrame.setVisibility(View.INVISIBLE);
            viewEffects.setVisibility(View.INVISIBLE);

            llTimeControl.setVisibility(View.VISIBLE);
            llMusicControl.setVisibility(View.GONE);
            llFrameControl.setVisibility(View.GONE);
        } else if (tab == 2) {
            Log.e("", "=== run ===");
            btnTime.setImageResource(R.mipmap.time_unpresed);
            btnMusic.setImageResource(R.mipmap.add_music_presed);
            btnFrame.setImageResource(R.mipmap.frames_unpresed);
            btnEffects.setImageResource(R.mipmap.effcts_unpresed);
          
            viewTime.setVisibility(View.INVISIBLE);
            viewMusic.setVisibility(View.VISIBLE);
            viewFrame.setVisibility(View.INVISIBLE);
            viewEffects.setVisibility(View.INVISIBLE);

            llTimeControl.setVisibility(View.GONE);
            llMusicControl.setVisibility(View.VISIBLE);
            llFrameControl.setVisibility(View.GONE);
        } else if (tab == 3) {
            btnTime.setImageResource(R.mipmap.time_unpresed);
            btnMusic.setImageResource(R.mipmap.add_music_unpresed);
            btnFrame.setImageResource(R.mipmap.frames_presed);
            btnEffects.setImageResource(R.mipmap.effcts_unpresed);
            
            viewTime.setVisibility(View.INVISIBLE);
            viewMusic.setVisibility(View.INVISIBLE);
            viewFrame.setVisibility(View.VISIBLE);
            viewEffects.setVisibility(View.INVISIBLE);

            llTimeControl.setVisibility(View.GONE);
            llMusicControl.setVisibility(View.GONE);
            llFrameControl.setVisibility(View.VISIBLE);
        } else if (tab == 4) {
            btnTime.setImageResource(R.mipmap.time_unpresed);
            btnMusic.setImageResource(R.mipmap.add_music_unpresed);
            btnFrame.setImageResource(R.mipmap.frames_unpresed);
            btnEffects.setImageResource(R.mipmap.effcts_presed);
            
            viewTime.setVisibility(View.INVISIBLE);
            viewMusic.setVisibility(View.INVISIBLE);
            viewFrame.setVisibility(View.INVISIBLE);
            viewEffects.setVisibility(View.VISIBLE);
            
            llTimeControl.setVisibility(View.GONE);
            llMusicControl.setVisibility(View.GONE);
            llFrameControl.setVisibility(View.GONE);
            llEffectsControl.setVisibility(View.VISIBLE);
            // Only tab 4 shows the effects panel, so it returns before the shared line at the end
            // that hides it.
            return;
        } else {
            // Any other value changes nothing.
            return;
        }
        // Reached only for tabs 1 to 3.
        llEffectsControl.setVisibility(View.GONE);
    }

    /**
     * Selects the tapped frame, marks it in the strip, sizes the preview image into the frame's
     * window and shows the frame image on top.
     */
    View.OnClickListener frameClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isPlaying) {
                isPlaying = false;
                if (slideBitmaps.size() > 0) {                    
                    btnPreview.setImageResource(R.mipmap.m_play_btn);
                    currentSlide = -1;
                    animateSlide(ivPreview, -1, false);
                }
                if (playTimer != null)
                    playTimer.cancel();
                seekVideo.setProgress(0);
                controlMusic(musicPath, musicStartMs, 0);
            }
            // The tapped view is found by identity in frameThumbs. Its position is also its index
            // in frameLayouts and frameEntries.
            for (int i = 0; i < frameThumbs.size(); i++) {
                if (v == frameThumbs.get(i)) {
                    selectedFrame = i;
                    for (int j = 0; j < frameLayouts.size(); j++) {
                        frameLayouts.get(j)
                                .setBackgroundResource(
                                        j == selectedFrame ? R.mipmap.frame_select
                                                : R.mipmap.frame_unselect);
                    }
                    AppState.selectedFrameIndex = i;
                    // frameEntries and frameThumbs are filled in the same order by
                    // FrameThumbTask, so i indexes both.
                    FrameEntry entry = frameEntries.get(i);
                    // Entries are created with enabled set to true in FrameThumbTask.
                    if (entry.enabled) {
                    	
                        int parentW = flPreview.getWidth();
                        int parentH = flPreview.getHeight();
                        // flPreview's current size is used. computeFrameRect returns null for
                        // indices above 22, which fills the whole preview instead.
                        FrameRect rect = computeFrameRect(parentW, parentH);
                        if (rect == null) {
                        	FrameLayout.LayoutParams lp = 
                        			new FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.MATCH_PARENT, 
                                            FrameLayout.LayoutParams.MATCH_PARENT);
                            ivPreview.setLayoutParams(lp);
                        } else {
                            // With the zero margin used by computeFrameRect, this is the full
                            // parent size at offset 0,0.
                            FrameLayout.LayoutParams lp = 
                                    new FrameLayout.LayoutParams(rect.width, rect.height);
                            lp.setMargins(rect.left, rect.top, 0, 0);
                            ivPreview.setLayoutParams(lp);
                        }
                        ivPreview.setScaleType(ImageView.ScaleType.FIT_XY);
                        try {
                            Bitmap b = ImageUtils.loadAssetBitmap(context, 
                                    entry.uri.replace("assets://", ""), 
                                    AppState.screenWidth, AppState.screenWidth);
                            ivSlideFrame.setImageBitmap(b);
                        } catch (IOException e) {

                            // An entry that cannot be loaded as an asset is handled by
                            // showPreviewImage, which treats the uri as a file frame and reads its
                            // dimen.txt for the window.
                            showPreviewImage();
                        }

                    }
                    break;
                }
            }
        }
    };

    OnClickListener timeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            selectTab(1);
        }
    };

    /**
     * Returns to no frame: both selection indices become -1, every thumbnail is unmarked, the
     * preview fills its parent and the overlay image is cleared.
     */
    View.OnClickListener clearFilterListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
        	
        	if (isPlaying) {
                isPlaying = false;
                if (slideBitmaps.size() > 0) {                    
                    btnPreview.setImageResource(R.mipmap.m_play_btn);
                    currentSlide = -1;
                    animateSlide(ivPreview, -1, false);
                }
                if (playTimer != null)
                    playTimer.cancel();
                seekVideo.setProgress(0);
                controlMusic(musicPath, musicStartMs, 0);
            }

            // A value of -1 makes showSaveDialog choose ExportTask, which then takes the unframed,
            // optionally filtered path.
            AppState.selectedFrameIndex = -1;
            selectedFrame = -1;
            for (int j = 0; j < frameLayouts.size(); j++) {
                frameLayouts.get(j)
                        .setBackgroundResource(R.mipmap.frame_unselect);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            		FrameLayout.LayoutParams.MATCH_PARENT,
            		FrameLayout.LayoutParams.MATCH_PARENT);
            ivPreview.setLayoutParams(lp);
            ivPreview.setScaleType(ImageView.ScaleType.FIT_XY);
            ivSlideFrame.setImageBitmap(null);
        }
    };

    OnClickListener musicClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            selectTab(2);
        }
    };

    OnClickListener effectsClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            selectTab(4);
            // Thumbnails are generated only once. Later visits to the tab reuse the existing
            // strip.
            if (llEffectList.getChildCount() < 1) {
                EffectThumbTask task = new EffectThumbTask();
                task.execute();
            }
        }
    };

    /**
     * Turns music off and swaps the track row for the add button. controlMusic then ignores every
     * mode, and startExport encodes without audio.
     */
    OnClickListener removeMusicListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isPlaying) {
                isPlaying = false;
                if (slideBitmaps.size() > 0) {                   
                    btnPreview.setImageResource(R.mipmap.m_play_btn);
                    currentSlide = -1;
                    animateSlide(ivPreview, -1, false);
                }
                if (playTimer != null)
                    playTimer.cancel();
                seekVideo.setProgress(0);
                controlMusic(musicPath, musicStartMs, 0);
            }
            // Already-disabled music is left alone, so repeated taps do nothing.
            if (DeviceManager.getMusic()) {
            	DeviceManager.setMusic(false);            		
            		llMusicView.setVisibility(View.GONE);
                    btnAddMusic.setVisibility(View.VISIBLE);
            }
        }
    };

    OnClickListener addMusicListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isPlaying) {
                isPlaying = false;
                if (slideBitmaps.size() > 0) {                    
                    btnPreview.setImageResource(R.mipmap.m_play_btn);
                    currentSlide = -1;
                    animateSlide(ivPreview, -1, false);
                }
                if (playTimer != null)
                    playTimer.cancel();
                seekVideo.setProgress(0);
                // Mode 0 only pauses the player, so a cancelled pick keeps it. onActivityResult
                // builds a new one with mode 2, which releases this one.
                controlMusic(musicPath, musicStartMs, 0);
            }
            Intent intent = new Intent(Amour.this,
                    EffctsMusicSelect.class);
            // The picker's result comes back in onActivityResult under this request code.
            startActivityForResult(intent, 912356);
        }
    };

    OnClickListener frameButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            selectTab(3);
        }

    };

    /**
     * Toggles playback. Stopping shows the first slide again. Starting runs the animation chain,
     * the music from musicStartMs and the seek bar timer together.
     */
    OnClickListener previewClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isPlaying) {
                isPlaying = false;
                if (slideBitmaps.size() > 0) {                    
                    btnPreview.setImageResource(R.mipmap.m_play_btn);
                    currentSlide = -1;
                    animateSlide(ivPreview, -1, false);
                }
                if (playTimer != null)
                    playTimer.cancel();
                seekVideo.setProgress(0);
                controlMusic(musicPath, musicStartMs, 0);
            } else {
                // With no slides loaded, the play button does nothing.
                if (slideBitmaps.size() > 0) {
                    isPlaying = true;
                    seekVideo.setProgress(0);
                    // startSlideTimer overwrites this maximum with its own total, which is
                    // computed from the same counts.
                    seekVideo.setMax(totalDurationMs);                    
                    btnPreview.setImageResource(R.mipmap.m_pause_btn);
                    // currentSlide is -1 here after any stop, so the chain starts at slide 0.
                    animateSlide(ivPreview, currentSlide + 1, false);
                    controlMusic(musicPath, musicStartMs, 1);
                    startSlideTimer();
                }
            }
        }
    };

    /**
     * Applies the tapped effect: it moves the highlight, sets filterMode and filterIndex, and
     * shows the first slide with the choice applied.
     */
    View.OnClickListener effectClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isPlaying) {
                isPlaying = false;
                if (slideBitmaps.size() > 0) {                    
                    btnPreview.setImageResource(R.mipmap.m_play_btn);
                    currentSlide = -1;
                    animateSlide(ivPreview, -1, false);
                }
                if (playTimer != null)
                    playTimer.cancel();
                seekVideo.setProgress(0);
                controlMusic(musicPath, musicStartMs, 0);
            }
            for (int i = 0; i < effectThumbs.size(); i++) {
                if (v == effectThumbs.get(i)) {
                    selectedEffect = i;
                    for (int j = 0; j < effectFrames.size(); j++) {
                        effectFrames
                                .get(j)
                                .setBackgroundResource(
                                        j == selectedEffect ? R.mipmap.selected_frame
                                                : R.mipmap.filter_border);
                    }
                    
                    // Thumbnail 0 is Default. For others the filter is one position lower; for
                    // example, tapping thumbnail 2 gives filterIndex 1 (AmaroFilter) and
                    // filterMode 1.
                    filterIndex = (i == 0) ? 999 : i - 1;
                    filterMode =  (i == 0) ? 0 : 1;
                	if (slideBitmaps != null && 
                			slideBitmaps.size() > 0) {
                		// The filtered image is rendered synchronously on the UI thread from the
                		// shared gpuImage.
                		if(filterMode == 0){
                			ivPreview.setImageBitmap(slideBitmaps.get(0));
                		}else{
	    					gpuImage.setFilter(filters.get(filterIndex));
                	  		gpuImage.setImage(slideBitmaps.get(0));
                	  		ivPreview.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                		}
                	}
                    ivPreview.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Labels for the filter thumbnails, in the same order as filters. response assigns them in
     * arrival order through effectIndex.
     */
    String[] effectNames = new String[] { 
    		"1977", "Amaro", "Hefe",
            "Hadson",  "Inkwell", "Lomo",
            "Lord Kelvin", "Nashville", "Rise", "Sierra",
            "Toaster", "Valencia", "Walden", "Xp roll" };

	/**
	 * Builds the horizontal frame strip. The background work lists the frames, and each thumbnail
	 * cell is created on the UI thread.
	 */
	private class FrameThumbTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the strip and all three parallel lists, so a rerun does not append
            // duplicates.
            if (llFrameList.getChildCount() > 0) {
                llFrameList.removeAllViews();
            }
            frameLayouts.clear();
            frameThumbs = new ArrayList<>();
            frameEntries.clear();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Boolean doInBackground(Void... params) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);


            frameAssets = listAssetFrames("frames");
            for (String fr : frameAssets) {
                frameEntries.add(new FrameEntry("assets://" + fr, fr, true));
            }
            
	            
            // Each subfolder of files/VideoFrame is one extra frame, expected to hold frame.png
            // (and dimen.txt for its window).
            File frameFolder = new File(getFilesDir() + "/VideoFrame");
            if (!frameFolder.exists())
                frameFolder.mkdirs();
            for (File file : frameFolder.listFiles()) {
                frameEntries
                        .add(new FrameEntry(
                                "file://" + file.getPath() + "/frame.png",
                                file.getName(), true));
            }
            // The UI work for each entry is posted separately, so frameThumbs, frameLayouts and
            // the strip grow on the UI thread in entry order.
            int len = frameEntries.size();
            for (int i = 0; i < len; i++) {
                if (frameThumbTask.isCancelled())
                    break;
                // A final copy of i is captured, because the Runnable runs later on the UI thread.
                final int index = i;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout ll = new LinearLayout(getApplicationContext());

                        // Each cell is a fixed 150 x 150 px box, as 50 * 3.
                        LayoutParams layoutParams = new LayoutParams(50 * 3,
                                50 * 3);
                        ll.setLayoutParams(layoutParams);
                        ll.setGravity(Gravity.CENTER);
                        int padding = 5;
                        ll.setPadding(padding, padding, padding, padding);

                        LayoutInflater inflater = getLayoutInflater();
                        View row = inflater.inflate(R.layout.lay_thumb, null);

                        LinearLayout layThumb = (LinearLayout) row
                                .findViewById(R.id.llThumb);
                        ImageView ivThumb = (ImageView) row
                                .findViewById(R.id.ivThumb);

                        layoutParams =new LayoutParams(
                        		LayoutParams.MATCH_PARENT,
                        		LayoutParams.MATCH_PARENT);
                        layoutParams.setMargins(6, 6, 8, 8);
                        ivThumb.setLayoutParams(layoutParams);
                        FrameEntry entry = frameEntries.get(index);
                        imageLoader.displayImage(entry.uri, ivThumb, displayOptions);

                        layThumb.setTag("" + index);
                        layThumb.setOnClickListener(frameClickListener);
                        frameThumbs.add(layThumb);


                        ll.addView(row);

                        llFrameList.addView(ll);
                        // The thumbnail's parent gets the frame_select background when its index
                        // equals selectedFrame, so a selection survives a rebuild.
                        frameLayouts.add((LinearLayout) ivThumb.getParent());
                        
                        ((LinearLayout) ivThumb.getParent())
                            .setBackgroundResource(
                                    index == selectedFrame ? 
                                    		R.mipmap.frame_select : R.mipmap.frame_unselect);
                    }
                });
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (pendingFinish || AppState.frameAdded) {
                // Selects the last entry. For example, with 23 assets and 2 added frames, index
                // 24, the last added subfolder in listFiles order.
                AppState.selectedFrameIndex = frameEntries.size() - 1;
                selectedFrame = AppState.selectedFrameIndex;
                showPreviewImage();
                pendingFinish = false;
                AppState.frameAdded = false;
            }
        }
    }

    /**
     * Fills the effects strip: a Default thumbnail first, then one filtered thumbnail per filter.
     * These come back through response while a non-cancelable dialog is shown.
     */
    private class EffectThumbTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            effectDialog = new ProgressDialog(Amour.this);
            effectDialog.setMessage("Apply Effects");
            effectDialog.setCancelable(false);
            effectDialog.show();
            // A fresh list that addDefaultEffectThumb fills at position 0, so each filter
            // thumbnail added later sits at its effectIndex.
            effectThumbs = new ArrayList<>();
            effectsReady = true;
            addDefaultEffectThumb();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Bitmap doInBackground(Void... params) {
        	// A bundled sample photo, cut to 100 x 100, is the common source for every filter
        	// thumbnail.
        	Bitmap sampleImage = BitmapFactory.decodeResource(getResources(), R.mipmap.flower_img1);
   
			Bitmap thumb = ThumbnailUtils.extractThumbnail(sampleImage, 100, 100);
			// The filtered bitmaps are delivered to this activity's response method and are not
			// returned here, so the task result is always null.
			GPUImage.getBitmapForMultipleFilters(thumb, filters, Amour.this);

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            effectDialog.dismiss();
            // Resets the label counter once the task ends.
            effectIndex = 0;
        }
        
	}

    /**
     * Called once for each filtered thumbnail. The UI is built on the main thread, because the
     * results can arrive from another thread.
     */
    @Override
    public void response(final Bitmap out) {
        if (effectsReady) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LinearLayout ll = new LinearLayout(
                            getApplicationContext());

                    LayoutParams params = new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT);
                    ll.setLayoutParams(params);
                    ll.setGravity(Gravity.CENTER);
                    int padding = (int) getResources()
                            .getDimension(R.dimen.effect_thumb_padding);
                    int paddingLeft = (int) getResources().getDimension(
                            R.dimen.effect_thumb_paddingleft);
                    ll.setPadding(paddingLeft, padding, paddingLeft,
                            padding);

                    LayoutInflater inflater = getLayoutInflater();
                    View row = inflater.inflate(
                            R.layout.effcts_layout, null);

                    LinearLayout layThumb = (LinearLayout) row
                            .findViewById(R.id.llThumb);
                    ImageView ivThumb = (ImageView) row
                            .findViewById(R.id.ivThumb);
                    ivThumb.setImageBitmap(out);
                    TextView tvEffectName = (TextView) row
                            .findViewById(R.id.tvEffectName);
                    // effectIndex is advanced before the highlight check, so the n-th result gets
                    // name n - 1 and list position n. Example: the first result is labelled "1977"
                    // and sits at position 1, after Default.
                    tvEffectName.setText(effectNames[effectIndex++]);
                    // Every filter thumbnail gets the same tag. Clicks are matched by comparing
                    // views in effectThumbs, not by tag.
                    layThumb.setTag(nextEffectTag);
                    layThumb.setOnClickListener(effectClickListener);
                    if (effectsReady) {
                        effectThumbs.add(layThumb);

                        ll.addView(row);
                        effectFrames.add((FrameLayout) ivThumb
                                .getParent());

                        llEffectList.addView(ll);

                        // Restores the highlight when the strip is rebuilt while a filter is
                        // selected.
                        if (effectIndex == selectedEffect)
                            ((FrameLayout) ivThumb.getParent())
                                    .setBackgroundResource(R.mipmap.selected_frame);

                    }
                }
            });
        }
	}

	/**
	 * mode selects the action. 1 seeks to musicStartMs and starts. 2 creates and prepares a new
	 * player for musicPath. 3 pauses and releases, but only while playing. Any other value pauses.
	 * Every mode is skipped while music is disabled. The position argument is not read;
	 * musicStartMs is used instead.
	 */
	public void controlMusic(String musicPath, int position, int mode) {
        if (mode == 1) {
            if (!DeviceManager.getMusic()) {
                return;
            }
            try {
                // The player must already exist from mode 2, and every start begins at the chosen
                // music offset.
                mediaPlayer.seekTo(musicStartMs);
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else if (mode == 2) {
            if (!DeviceManager.getMusic()) {
                return;
            }
            try {
                try {
                    // A new player is created on each call. A previous one is released first.
                    if (mediaPlayer != null)
                        mediaPlayer.release();
                    // prepare is synchronous, so the duration below is available straight away.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(musicPath);
                    mediaPlayer.prepare();
                    mediaPlayer.seekTo(musicStartMs);
                    // The music seek bar's range becomes the track length in milliseconds, which
                    // keeps its progress usable as musicStartMs.
                    seekMusic.setMax(mediaPlayer.getDuration());
                    tvStartMusic.setText(formatTime(mediaPlayer.getDuration()));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mode == 3) {
            if (!DeviceManager.getMusic()) {
                return;
            }
            // A paused or never-started player is left unreleased by mode 3.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    Log.e("", "===Run this method ");
                }

            }
        } else {
            if (!DeviceManager.getMusic()) {
                return;
            }
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    Log.e("", "===Run this method ");
                }

            }
        }
    }

    /**
     * Shows slideBitmaps[index] for secondsPerSlide seconds and then chains to the next index from
     * onAnimationEnd. After the last slide the first one is shown again and playback ends. Calling
     * it with -1 after setting currentSlide to -1 is the stop path: the else branches then show
     * slide 0.
     */
    private void animateSlide(final ImageView view, final int index, final boolean loop) {
        // Example: 3 seconds per slide gives a 3000 ms hold before the fade-out starts.
        int showMs = (int) (secondsPerSlide * 1000f);
        view.setVisibility(View.INVISIBLE);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        ivPreview.setScaleType(ImageView.ScaleType.FIT_XY);
        // A new index shows that slide. When index equals currentSlide, as with -1 on stop, the
        // following slide is shown instead, which is slide 0 on stop.
        if (currentSlide != index) {
            if (slideBitmaps.size() > 0) {
                Bitmap bitmap;
                // The active filter is reapplied to each slide as it is shown, with nothing
                // cached, so the current filterIndex is always used.
                if (filterMode != 0) {
                    gpuImage.setFilter(filters.get(filterIndex));
                    gpuImage.setImage(slideBitmaps.get(index));
                    bitmap = gpuImage.getBitmapWithFilterApplied();
                } else {
                    bitmap = slideBitmaps.get(index);
                }
                view.setImageBitmap(bitmap);
            }
        } else if (slideBitmaps.size() > 0) {
            Bitmap bitmap;
            if (filterMode != 0) {
                gpuImage.setFilter(filters.get(filterIndex));
                gpuImage.setImage(slideBitmaps.get(index + 1));
                bitmap = gpuImage.getBitmapWithFilterApplied();
            } else {
                bitmap = slideBitmaps.get(index + 1);
            }
            view.setImageBitmap(bitmap);
        }

        // The fade-in takes no time, so the slide appears at once.
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(0);

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // The fade-out waits showMs and then lasts 1 ms, so the slide's end is set by that hold.
        fadeOut.setStartOffset(showMs);
        fadeOut.setDuration(1);

        // false means each animation keeps its own interpolator.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);
        view.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation anim) {
                // Moving on only while this slide is still new and a later slide exists. Example
                // with 3 slides: after index 0 and then index 1 end, currentSlide becomes 1 and
                // index 2 is shown. When index 2 ends, 2 > 2 fails and playback ends.
                if (currentSlide != index) {
                    if (slideBitmaps != null && slideBitmaps.size() - 1 > index) {
                        currentSlide = index;
                        animateSlide(view, index + 1, loop);
                        return;
                    }
                    // The preview button always calls with loop false, so playback stops after the
                    // last slide.
                    if (loop) {
                        animateSlide(view, 0, loop);
                    }
                    // Resets to the stopped state and shows the first slide, filtered if a filter
                    // is active, exactly as the stop path does.
                    currentSlide = -1;
                    isPlaying = false;
                    btnPreview.setImageResource(R.mipmap.m_play_btn);
                    ivPreview.setVisibility(View.VISIBLE);
                    if (slideBitmaps != null && slideBitmaps.size() > 0) {
                        if (filterMode == 0) {
                            ivPreview.setImageBitmap(slideBitmaps.get(0));
                        } else {
                            gpuImage.setFilter(filters.get(filterIndex));
                            gpuImage.setImage(slideBitmaps.get(0));
                            ivPreview.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                        }
                    }
                    ivPreview.setVisibility(View.VISIBLE);
                } else {
                    // End of a stop-path animation: the slide after currentSlide is shown again.
                    // With currentSlide -1 that is slide 0.
                    ivPreview.setVisibility(View.VISIBLE);
                    if (slideBitmaps != null && slideBitmaps.size() > 0) {
                        if (filterMode == 0) {
                            ivPreview.setImageBitmap(slideBitmaps.get(currentSlide + 1));
                        } else {
                            gpuImage.setFilter(filters.get(filterIndex));
                            gpuImage.setImage(slideBitmaps.get(currentSlide + 1));
                            ivPreview.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationStart(Animation anim) {
            }
        });
    }

    /**
     * Adds the unfiltered "Default" thumbnail at position 0 with tag 0 and highlights it. It runs
     * on the UI thread from onPreExecute, before any filter thumbnails arrive.
     */
    public void addDefaultEffectThumb() {

        LinearLayout ll = new LinearLayout(getApplicationContext());

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(params);
        ll.setGravity(Gravity.CENTER);
        int padding = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
        int paddingLeft = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
        ll.setPadding(paddingLeft, padding, paddingLeft, padding);

        LayoutInflater inflater = getLayoutInflater();
        View row = inflater.inflate(R.layout.effcts_layout, null);

        LinearLayout layThumb = (LinearLayout) row
                .findViewById(R.id.llThumb);
        ImageView ivThumb = (ImageView) row.findViewById(R.id.ivThumb);

        Bitmap sampleImage = BitmapFactory.decodeResource(getResources(), R.mipmap.flower_img1);
        Bitmap thumb = ThumbnailUtils.extractThumbnail(sampleImage, 100, 100);
        ivThumb.setImageBitmap(thumb);

        TextView tv = (TextView) row.findViewById(R.id.tvEffectName);
        tv.setText("Default");
        // Tag 0 is informational only, since effectClickListener finds the view by identity.
        layThumb.setTag(0);

        layThumb.setOnClickListener(effectClickListener);

        effectThumbs.add(layThumb);

        ll.addView(row);
        effectFrames.add((FrameLayout) ivThumb.getParent());

        // The new thumbnail's parent is highlighted at creation, even if a filter is currently
        // selected.
        llEffectList.addView(ll);
        ((FrameLayout) ivThumb.getParent())
                .setBackgroundResource(R.mipmap.selected_frame);
    }

    /**
     * Parses whitespace-separated integers, turning any token that is not a number into -1.
     * Example: "10 x 5" gives [10, -1, 5].
     */
    public int[] parseIntArray(String s) {
        // The split is on a single whitespace character, so two spaces in a row produce an empty
        // token, which becomes -1.
        String[] strs = s.split("\\s");
        int[] ints = new int[strs.length];
        for (int i = 0; i < strs.length; i++) {
            try {
                ints[i] = Integer.parseInt(strs[i]);
            } catch (NumberFormatException nfe) {
                ints[i] = -1;
            }
        }

        return ints;
    }

    /**
     * Advances seekVideo every 100 ms and stops the music and the timer once the progress reaches
     * totalDurationMs. It must only be called with slides loaded, since totalMs feeds a division.
     */
    void startSlideTimer() {
        int totalMs = (int) (
                secondsPerSlide * 
                1000f * 
                slideBitmaps.size());
        // For any whole-second total the two divisions give a step of 100, matching the 100 ms
        // period. Example: totalMs 10000 gives 10000/100 = 100, then 10000/100 = 100.
        seekStep = totalMs / 100;
        seekStep = totalMs / seekStep;

        seekVideo.setMax(totalMs);
        seekProgress = 0;
        seekVideo.setProgress(0);

        isPlaying = true;
        // A new Timer is created per play. Stop paths cancel it through the playTimer field.
        playTimer = new Timer();
        // Runs every 100 ms after an initial 100 ms delay on a Timer thread. The seek bar is
        // updated through runOnUiThread.
        playTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Amour.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        seekProgress += seekStep;
                        seekVideo.setProgress(seekProgress);

                        Log.e("", "=== SeekIndex " + seekProgress);
                        // Exact equality works because both totals are whole seconds and the step
                        // is 100. Example: 10000 ms is reached after 100 ticks.
                        if (seekProgress == totalDurationMs) {
                            seekVideo.setProgress(0);
                                controlMusic(musicPath, musicStartMs, 0);
                            if (playTimer != null)
                                playTimer.cancel();
                        }

                    }
                });
            }
        }, 100, 100);
    }

    /**
     * Accepts names starting with "frame_00", ignoring case, such as frame_00001.jpg. The callers
     * skip frame_00000.jpg themselves.
     */
    public static class FrameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return (name.toLowerCase().startsWith("frame_00"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, 
    		Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 912356 is the request code used by addMusicListener.
        if (resultCode == RESULT_OK && requestCode == 912356) {
            // A successful pick turns music back on, even after removeMusicListener switched it
            // off.
            DeviceManager.setMusic(true);
            // The picker returns the file path and display name in the audiopath and audioname
            // extras.
            musicPath = data.getStringExtra("audiopath");
            tvMusicName.setText("" + data.getStringExtra("audioname"));
            musicStartMs = 0;
            btnAddMusic.setVisibility(View.GONE);
            llMusicView.setVisibility(View.VISIBLE);
            tvStartMusic.setText("00:00");
            seekMusic.setProgress(0);

            // Mode 2 builds a player for the new path and resets the music seek bar's range to its
            // duration.
            controlMusic(musicPath, musicStartMs, 2);
        }
    }

    /**
     * Fills framePaths with the tmp slides in name order, which is slide order thanks to the
     * zero-padded numbers. frame_00000.jpg is skipped, and a missing folder leaves the list empty.
     */
    private void loadFrameFiles(String tmp) {
        framePaths = new ArrayList<>();
        File folder = new File(tmp);
        if (!folder.exists())
            return;
        File[] fileList = folder
                .listFiles(new FrameFilter());
        if (fileList != null && fileList.length > 0) {
            // Sorting matters, because the export writes the slides out in this order as frames 1,
            // 2, 3 and so on.
            Arrays.sort(fileList);
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].getName().equals("frame_00000.jpg")) {
                    continue;
                }
                framePaths.add(fileList[i].getAbsolutePath());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases the player if one exists. startExport and mode 3 set the field to null after their
     * own release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

	/**
	 * Renders every tmp slide into a square export image and writes them to the temp folder as
	 * frame_00001.jpg onwards, then starts encoding on the UI thread.
	 */
	class ExportTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            String tmp = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/"
                    + getResources().getString(R.string.app_folder_name)
                    + "/tmp";
            loadFrameFiles(tmp);

            // The loop runs over all files except the last. Each file i is written as frame index
            // i + 1, and then the last file is rendered as index total + 1.
            int total = framePaths.size() - 1;
            // Slides are decoded at roughly the screen width, since renderSlide draws them into a
            // square of this size.
            int size = AppState.getScreenWidth();
            for (int i = 0; i < total; i++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads the image size without allocating pixels, so that the
                // sample size can be chosen before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(framePaths.get(i), options);
                options.inSampleSize = ImageUtils.calculateInSampleSize(options,
                       
                        size, size);
                options.inJustDecodeBounds = false;
                AppState.currentBitmap = BitmapFactory.decodeFile(framePaths.get(i),
                        options);
                // With a frame selected, renderSlide applies both the frame and any filter.
                // Otherwise filterMode chooses between the filtered and the plain render.
                if(AppState.selectedFrameIndex > -1) {
                	AppState.currentBitmap = renderSlide(true, false);
                }else{
                	AppState.currentBitmap = (filterMode == 0) ? 
                			renderSlide(false, false) : renderSlide(false, true);
                }
                saveFrameToDisk(i + 1, true);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(framePaths.get(total), options);
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, 
                    size, size);
            options.inJustDecodeBounds = false;
            AppState.currentBitmap = BitmapFactory.decodeFile(framePaths.get(total),
                    options);
            if(AppState.selectedFrameIndex > -1) {
            	AppState.currentBitmap = renderSlide(true, false);
            }else{
            	AppState.currentBitmap = (filterMode == 0) ? 
            			renderSlide(false, false) : renderSlide(false, true);
            }
            saveFrameToDisk(total + 1, true);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs after every slide is written, because onPostExecute follows doInBackground.
            startExport(movieName);
        }
    }

    /**
     * This draws one square export slide on a white background, sized to the screen width. With
     * withFrame set, it draws the photo inside the frame rect, applies the current filter if
     * filterMode is non-zero, and then overlays the frame image across the whole square.
     * Otherwise, withFilter chooses between the filtered and unfiltered photo, centred by
     * scaleToFit.
     */
    private Bitmap renderSlide(boolean withFrame, boolean withFilter) {
        Paint p = new Paint();
        Bitmap bitmap = null, frame;
        p.setColor(Color.WHITE);
        int size = AppState.getScreenWidth();
        bitmap = Bitmap.createBitmap(size,
                size, Bitmap.Config.ARGB_8888);
        FrameEntry entry = null;
        Canvas canvas = new Canvas(bitmap);
        // Fills the square with white, so any area the photo does not cover stays white.
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), p);
        FrameRect rect = null;
        if (withFrame) {
            entry = frameEntries.get(AppState.selectedFrameIndex);
            // A uri containing the package name is treated as a downloaded file frame, whose
            // window comes from its dimen.txt. Other uris use computeFrameRect on the export
            // square.
            if(entry.uri.contains(getPackageName())){
            	rect = readFrameRect(entry);
            }else{
            	rect = computeFrameRect(size, size);
            }
        }
        if (withFrame) {
        	// The filtered result replaces AppState.currentBitmap, so it is also what
        	// saveFrameToDisk writes after this method returns.
        	if(filterMode != 0){
        		gpuImage.setFilter(filters.get(filterIndex));
        		gpuImage.setImage(AppState.currentBitmap);
        		AppState.currentBitmap = gpuImage.getBitmapWithFilterApplied();
        	}
        	Bitmap source = AppState.currentBitmap;
        	// Without a window the photo is scaled to fit and centred. Example: a 600 px wide
        	// result on a 1080 px canvas is drawn at x = 540 - 300 = 240.
        	if (rect == null) {
                frame = BitmapUtils.scaleToFit(source);
                canvas.drawBitmap(frame, canvas.getWidth() / 2 -
                                frame.getWidth() / 2,
                        canvas.getHeight() / 2 - frame.getHeight() / 2,
                        null);

            } else {
                // The photo is stretched to the window's exact size, without keeping the aspect
                // ratio, and drawn at its left and top offsets.
                Bitmap temp = Bitmap.createScaledBitmap(source, 
                        rect.width, rect.height, false
                );
                canvas.drawBitmap(temp, rect.left, rect.top, null);

            }
            try {
            	// The frame image is loaded from assets or from file by the same package-name test
            	// used for the window, then stretched over the whole square. An IOException leaves
            	// the photo without an overlay.
            	if(!entry.uri.contains(getPackageName())){
            		
            		frame = ImageUtils.loadAssetBitmap(context,
                            entry.uri.replace("assets://", ""),
                            AppState.screenWidth, AppState.screenWidth);
            	}else{
            		String framePath = entry.uri.replace("file://", "");
            		frame = ImageUtils.loadFileBitmap(context, framePath, AppState.screenWidth, AppState.screenWidth);
            	}
            	
                Bitmap temp = Bitmap.createScaledBitmap(frame, size, size, false);
                canvas.drawBitmap(temp, 0, 0, null);
            } catch (IOException e) {
            }

        } else if(withFilter){
        	gpuImage.setFilter(filters.get(filterIndex));
    		gpuImage.setImage(AppState.currentBitmap);
    		AppState.currentBitmap = gpuImage.getBitmapWithFilterApplied();
    		frame = BitmapUtils.scaleToFit(AppState.currentBitmap);
			canvas.drawBitmap(frame, canvas.getWidth() / 2 - frame.getWidth() / 2,
		                canvas.getHeight() / 2 - frame.getHeight() / 2, null);
        }else{
        	frame = BitmapUtils.scaleToFit(AppState.currentBitmap);
			canvas.drawBitmap(frame, canvas.getWidth() / 2 - frame.getWidth() / 2,
		                canvas.getHeight() / 2 - frame.getHeight() / 2, null);
        }
        return  bitmap;
    }

    /**
     * With percentDimen at 0, the rect always covers the whole w x h area at offset 0,0. For
     * example, 1047 x 1047 gives left 0, top 0, width 1047, height 1047.
     */
    private FrameRect computeFrameRect(int w, int h) {
        // Only the built-in frames (indices 0 to 22) get a rect; others get none
        if (AppState.selectedFrameIndex < 0 || AppState.selectedFrameIndex > 22)
            return null;
        FrameRect rect = new FrameRect();
        int percentDimen = 0;
            rect.left = w * percentDimen / 100;
            rect.top = h * percentDimen / 100;
            
            // The width removes the left inset twice, once per side, so a non-zero percentage
            // would shrink the window symmetrically.
            rect.width = (w - (rect.left + rect.left));
            rect.height = (h - (rect.top + rect.top));
            return rect;
        }

    /**
     * Reads the frame's window from dimen.txt beside its image. The first line holds the left,
     * top, right and bottom insets as percentages of the screen width, which is used for both
     * axes. If the file cannot be opened, the default is the full screen-width square.
     */
    private FrameRect readFrameRect(FrameEntry entry) {
        int percentB, percentR;
        int wFrame, hFrame;
        // The uri's parent directory is the frame's folder. Removing "file:" turns the uri form
        // into a plain path.
        String dimenPath = new File(entry.uri).getParentFile().getPath() + "/" + "dimen.txt";
        dimenPath = dimenPath.replace("file:", "");
        FrameRect rect = new FrameRect();
        rect.left = 0;
        rect.top = 0;
        rect.width = AppState.screenWidth;
        rect.height = AppState.screenWidth;
        try { 
            BufferedReader buf = new BufferedReader(new InputStreamReader(new 
            		FileInputStream(dimenPath)));
            String readString = buf.readLine();

            int[] percents = parseIntArray(readString);
            // Example with screenWidth 1000 and the line "10 20 10 20": left 100, top 200, right
            // inset 100 and bottom inset 200, giving a window of 1000 - 200 = 800 by 1000 - 400 =
            // 600.
            rect.left = AppState.screenWidth * percents[0] / 100;
            rect.top = AppState.screenWidth * percents[1] / 100;

            percentR = AppState.screenWidth * percents[2] / 100;
            percentB = AppState.screenWidth * percents[3] / 100;
            wFrame = rect.left + (percentR) ;
            hFrame = rect.top + (percentB);
            rect.width = (AppState.screenWidth - wFrame);
            rect.height = (AppState.screenWidth - hFrame);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rect;
    }

    /**
     * Formats milliseconds as minutes:seconds, both zero-padded to at least two digits. Example:
     * 75000 gives "01:15". Minutes are not wrapped at an hour, so 3,600,000 gives "60:00".
     */
    private String formatTime(long millis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS
                        .toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(millis)));
    }

    /**
     * Writes AppState.currentBitmap as a quality-100 JPEG named with the five-digit frame number,
     * for example 3 gives frame_00003.jpg. The file goes into the temp folder or into the app
     * folder itself.
     */
    private void saveFrameToDisk(int frameNumber, boolean toTemp) {
        String destFolder = Environment.getExternalStorageDirectory()
                .getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name);

        File appFolder = new File(destFolder);
        // Nothing is written when the app folder itself is missing.
        if (!appFolder.exists())
            return;
        // mkdir creates only the last level, which works here because the app folder was just
        // confirmed to exist.
        File saveDir = toTemp ? new File(Environment.getExternalStorageDirectory()
                .getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name)
                + "/temp") : new File(Environment.getExternalStorageDirectory()
                .getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name));
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
        File dest = new File(saveDir, "frame_"
                + String.format(Locale.US, "%05d", frameNumber) + ".jpg");

        // A same-numbered file in the app folder root is removed, whichever destination is used.
        File oldFile = new File(destFolder, "frame_"
                + String.format(Locale.US, "%05d", frameNumber) + ".jpg");
        if (oldFile.exists())
            oldFile.delete();

        try {
            FileOutputStream out = new FileOutputStream(dest);
            AppState.currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); 
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Lists an assets folder and prefixes each name with the folder, giving paths such as
     * "frames/x.png" for AssetManager.
     */
    private String[] listAssetFrames(String folder) {
		String[] asset = null;
		try {
			asset = getAssets().list(folder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < asset.length; i++) {
			asset[i] = folder + "/" + asset[i];
		}
		return asset;
	}
    /**
     * Releases the player, sets the output to <name>.mp4 in the current outputFolder, and encodes
     * the numbered JPEGs in the temp folder with FFmpeg. The music track is added only while music
     * is enabled. On finish, the image folders are emptied and the player screen opens after a
     * delay.
     */
    private void startExport(String storyname) {
    	progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
        progressDialog.setMessage("Creating your Movie.. ");
        progressDialog.setCancelable(false);
    	progressDialog.show();
        // The player must stop holding the music file before FFmpeg reads it. The duration is kept
        // only for the log.
        if (mediaPlayer != null) {
            mediaDuration = mediaPlayer.getDuration();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        outputPath = outputFolder;
        File storage = new File(outputPath);
        if (!storage.exists())
            storage.mkdirs();
        // Example: a movie named "Trip" is written as <outputFolder>/Trip.mp4.
        outputPath = (storage.getAbsolutePath() + "/" + storyname + ".mp4");
 		nextEffectTag = 1;
        
        // The preview bitmaps are no longer needed once the export images exist, so the list is
        // dropped. Both branches read the seconds per slide from its label.
        if (slideBitmaps != null && 
        		slideBitmaps.size() > 0) {
            durationText = "" + tvSlideSeconds.getText();
            slideBitmaps.clear();
            slideBitmaps = null;
        }else{
            loadTmpFrames();
            durationText = "" + tvSlideSeconds.getText();
        }
        
		// From here on, outputFolder names the temp folder where the export tasks wrote the
		// rendered slides. The completion callbacks delete from it.
		outputFolder = Environment
				.getExternalStorageDirectory()
				.getPath()
				+ "/"
				+ getResources().getString(R.string.app_folder_name) + "/temp";

        if (!DeviceManager.getMusic()) {
            // -framerate 1/N reads one image per N seconds, so each slide lasts N seconds. -r 2
            // sets the output to 2 fps, libx264 with yuv420p and the ultrafast preset encodes it,
            // and -y overwrites an existing output file.
            String[] arg = {
            		"-y",
            		"-framerate",
                    "1/" + durationText,
                    "-i",
                    outputFolder + "/frame_%5d.jpg",
                    "-vcodec",
                    "libx264",
                    "-r",
                    "2",
                    "-pix_fmt",
                    "yuv420p",
                    "-preset",
                    "ultrafast",
                    outputPath
            };
            // When FFmpeg reports that it is not supported on the device, no command is run.
            if (FFmpeg.getInstance(Amour.this).isSupported()) {
                FFmpeg.getInstance(Amour.this).execute(arg, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onStart() {
                        Log.e("======", "===onStart");
                        
                    }

                    @Override
                    public void onFinish() {
                        Log.e("======", "===onFinish");
                        // Cleanup happens in onFinish. onSuccess and onFailure do nothing.
                        deleteJpgFiles(outputFolder);
                        DeviceManager.setExportState(0);
                        MediaScannerConnection
                                .scanFile(Amour.this,
                                        new String[]{outputPath},
                                        new String[]{"mp4"},
                                        null);
                        // The media scanner is told about the new file, and the player screen
                        // opens two seconds later through openResultRunnable.
                        handler.postDelayed(openResultRunnable, 2000);
                        // The tmp folder beside temp is emptied too, including the source slides.
                        deleteJpgFiles(new File(outputFolder).getParent() + "/tmp");
                    }

                    @Override
                    public void onSuccess(String message) {
                    	
                    }

                    @Override
                    public void onFailure(String message) {
                    	
                    }

                    @Override
                    public void onProgress(String message) {
                        Log.e("==message====", "===" + message);
                       
                    }
                });
            }
        } else {
        	Log.e("", "Duration Seekbar_Max :" + totalDurationMs);
            Log.e("", "mduration" + mediaDuration);
            Log.e("", "user Second " + durationText);
            Log.e("", "Music timing " + musicStartMs);
            // FFmpeg's -ss takes the start in whole seconds here. Example: musicStartMs 12500
            // gives 12.
            int musicStart = musicStartMs / 1000;
            Log.e("", "int music duratiion" + musicStart);

            // -ss before the second -i starts the audio input at the chosen offset. -map 0:0 takes
            // the video from the images and -map 1:0 the first stream of the music. -shortest ends
            // the file with the shorter stream, and -strict experimental allows the aac encoder.
            String[] arg = {
                    "-y", 
                    "-framerate", 
                    "1/" + durationText, 
                    "-i", 
                    outputFolder + "/frame_%5d.jpg", 
                    "-ss", 
                    String.valueOf(musicStart), 
                    "-i",
                    musicPath,
                    "-map",
                    "0:0", 
                    "-map", 
                    "1:0", 
                    "-vcodec", 
                    "libx264", 
                    "-acodec",
                    "aac", 
                    "-r", 
                    "2", 
                    "-pix_fmt", 
                    "yuv420p", 
                    "-strict", 
                    "experimental", 
                    "-shortest", 
                    "-preset", 
                    "ultrafast", 
                    outputPath};
            if (FFmpeg.getInstance(Amour.this).isSupported()) {
                FFmpeg.getInstance(Amour.this).execute(arg, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onStart() {
                        Log.e("======", "===onStart");
                    }

                    @Override
                    public void onFinish() {
                        Log.e("======", "===onFinish");
                        deleteJpgFiles(outputFolder);
                        DeviceManager.setExportState(0);
                        MediaScannerConnection
                                .scanFile(Amour.this,
                                        new String[]{outputPath},
                                        new String[]{"mp4"},
                                        null);
                        handler.postDelayed(openResultRunnable, 2000);
                        deleteJpgFiles(new File(outputFolder).getParent() + "/tmp");
                    }

                    @Override
                    public void onSuccess(String message) {
                    	
                    }

                    @Override
                    public void onFailure(String message) {
                    	
                    }

                    @Override
                    public void onProgress(String message) {
                        Log.e("==message====", "===" + message);
                       
                    }
                });
            }
        }
    }

    /**
     * Collects the tmp slide paths except frame_00000.jpg. Unlike loadFrameFiles, the list is not
     * sorted, so the order is whatever listFiles returns.
     */
    private void loadTmpFrames() {
        framePaths = new ArrayList<>();

        String tmp = Environment.getExternalStorageDirectory()
                .getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name)
                + "/tmp";
        File folder = new File(tmp);
        if (!folder.exists())
            return;
        File[] fileList = folder
                .listFiles(new FrameFilter());
        if (fileList != null && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].getName().equals("frame_00000.jpg")) {
                    continue;
                }
                framePaths.add(fileList[i].getAbsolutePath());
            }
        }
    }
    
    /**
     * Deletes every .jpg and .png file directly in the folder. Subfolders and other file types are
     * kept.
     */
    private void deleteJpgFiles(String outputFolder) {
        File folder = new File(outputFolder);
        if (!folder.exists())
            return;
        File[] fileList = folder.listFiles();
        if (fileList != null) {
            for (File file : fileList) {
				if (file.getName().endsWith(".jpg")
						|| file.getName().endsWith(".png")) {
					file.delete();
				}
			}
        }
    }

    /**
     * Like deleteJpgFiles, but it keeps images whose names start with "crop".
     */
    private void deleteTempJpgs(String out) {
        File folder = new File(out);
        if (!folder.exists())
            return;
        File[] fileList = folder.listFiles();
        if (fileList != null) {
            for (File file : fileList) {
				if ((file.getName().endsWith(".jpg") || file
						.getName().endsWith(".png"))
						&& !file.getName().startsWith("crop"))
					file.delete();
			}	
        }
    }

    /**
     * Picks a power-of-two sample size. It starts at 2 and never returns less. Example: 8000 x
     * 6000 against 1080 x 1080 gives halves of 4000 and 3000; 3000/2 = 1500 and 4000/2 = 2000 both
     * exceed 1080, so the size becomes 4; 3000/4 = 750 does not, so 4 is returned.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubles only while both halved dimensions, divided by the sample, still exceed the
            // requested size.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    
    /**
     * Decodes every tmp slide except frame_00000.jpg into slideBitmaps in name order, downsampled
     * against the screen size. Any exception ends loading silently with whatever was decoded so
     * far.
     */
    private void loadSlideBitmaps() {
        try {
            int hei = AppState.getScreenHeight();
            int wid = AppState.getScreenWidth();
            String tmp = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/"
                    + getResources().getString(R.string.app_folder_name)
                    + "/tmp";
            if (slideBitmaps != null && slideBitmaps.size() > 0)
                slideBitmaps.clear();
            File folder = new File(tmp);
            if (!folder.exists())
                return;
            File[] fileList = folder
                    .listFiles(new FrameFilter());
            if (fileList != null && fileList.length > 0) {
                Arrays.sort(fileList);
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].getName().equals("frame_00000.jpg")) {
                        continue;
                    }
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(fileList[i].getAbsolutePath(),
                            options);

                    // Uses the class's own calculateInSampleSize, so every slide is decoded at
                    // half size or smaller.
                    options.inSampleSize = calculateInSampleSize(options,
                            wid, hei);
                    options.inJustDecodeBounds = false;
                    slideBitmaps.add(BitmapFactory.decodeFile(
                            fileList[i].getAbsolutePath(), options));

                }
            }
        } catch (Exception e) {

        }
    }

    private void initImageLoader() {
    	@SuppressWarnings("deprecation")
		DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
        displayBuilder.cacheOnDisk(true);
        displayBuilder.imageScaleType(ImageScaleType.NONE);
        displayBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        displayBuilder.build();

         // These options are the ones kept. EXACTLY scaling and ARGB_4444 keep the strip
         // thumbnails small in memory, and disk caching is on.
         displayBuilder = new DisplayImageOptions.Builder();
        displayBuilder.cacheOnDisk(true);

        displayBuilder.imageScaleType(ImageScaleType.EXACTLY);
        displayBuilder.bitmapConfig(Bitmap.Config.ARGB_4444);
        displayOptions = displayBuilder.build();

        ImageLoaderConfiguration.Builder b = new ImageLoaderConfiguration.Builder(
                Amour.this);
        b.defaultDisplayImageOptions(displayOptions);
        b.memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration config = b.build();
        // Initialises the shared ImageLoader singleton with these defaults and a weak-reference
        // memory cache before the frame strip uses it.
        ImageLoader.getInstance().init(config);

        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Builds the name dialog with a thumbnail of the first slide. Save checks the name and then
     * starts the export that matches the frame selection. With no tmp/frame_00001.jpg, the screen
     * goes back instead and the dialog is never shown.
     */
    @SuppressWarnings("deprecation")
    private void showSaveDialog() {

        final Dialog dialog = new Dialog(context,
				R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent
        );
        dialog.setContentView(R.layout.dialog_story_caption);
        WindowManager.LayoutParams lp = 
               new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());

        // Screens at least 720 px wide get a fixed 320 dp dialog. Narrower ones use the full width
        // with an 8 dp margin.
        int widthMax = AppState.getScreenWidth();
        if (widthMax >= 720)
            lp.width = UiConfig.dpToPx(320);
        else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = UiConfig.dpToPx(8);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        final EditText edName = (EditText) dialog
                .findViewById(R.id.edStoryName);
        long currentTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH mm ss");
        cal.setTimeInMillis(currentTime);
        // The suggested name is "My Movie " followed by the abbreviated month, day, year and the
        // time, separated by spaces. It is pre-selected so that typing replaces it.
        edName.setText("My Movie "
                + dateFormat.format(cal.getTime()));
        edName.selectAll();
        edName.requestFocus();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		String folder =  Environment.getExternalStorageDirectory().getPath() + "/"
				+ (getResources().getString(R.string.app_folder_name))+"/tmp";
        ImageView ivThumb = (ImageView) dialog
                .findViewById(R.id.ivStoryThumb);
        try {
        	File file = new File(folder,"frame_00001.jpg");
        	// Without a first slide there is nothing to export, so the screen returns to the image
        	// picker.
        	if(!file.exists()){
        		onBackPressed();
        		return;
        	}
        	String saveFile = folder+"/frame_00001.jpg";
        	Bitmap first= BitmapFactory.decodeFile(saveFile);
        	ivThumb.setImageBitmap(first);
		} catch (Exception e) {
		}

        TextView tvCancel = (TextView) dialog
                .findViewById(R.id.tvCancel);
        TextView tvSave = (TextView) dialog
                .findViewById(R.id.tvSave);

        tvCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                movieName = "" + edName.getText();

                boolean noError = true;
                // An empty name shows a toast and keeps the dialog open.
                if (movieName.equals("")) {
                    noError = false;
                    Toast.makeText(
                            context,
                            "Please Enter Movie Name.", Toast.LENGTH_SHORT)
                            .show();
                    edName.setFocusable(true);
                    edName.setSelected(true);
                } else {
                    // The name is checked against outputFolder, which is the folder startExport
                    // will write into unless something has reassigned it.
                    File movieFile = new File(outputFolder,
                        		movieName + ".mp4");

                    if (movieFile.exists()) {
                        Toast.makeText(
                                context,
                                "Story Name Already Exist.", Toast.LENGTH_SHORT)
                                .show();
                        edName.setFocusable(true);
                        edName.setSelected(true);
                        noError = false;
                    }
                }
                if (noError) {
                    dialog.dismiss();

                    dialog.getWindow()
                            .setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    // A selected frame uses SingleExportTask. Otherwise ExportTask, which can
                    // apply a filter alone.
                    if (AppState.selectedFrameIndex != -1)
                        new SingleExportTask().execute();
                    else
                        new ExportTask().execute();
                }
            }
        });

        dialog.show();

    }

    /**
     * Same slide rendering as ExportTask for the framed case. Its unframed branch draws the plain
     * photo.
     */
    class SingleExportTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // The tmp slides are listed only when a frame thumbnail is selected. Otherwise
            // framePaths keeps its earlier contents.
            if (selectedFrame > -1) {
                String tmp = Environment.getExternalStorageDirectory()
                        .getPath()
                        + "/"
                        + getResources().getString(
                        R.string.app_folder_name)
                        + "/tmp";
                loadFrameFiles(tmp);
            }

            // As in ExportTask, slides 0 to total-1 are written as frames 1 to total, and the last
            // one as total + 1.
            int total = framePaths.size() - 1;
            int size = AppState.getScreenWidth();
            for (int i = 0; i < total; i++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(framePaths.get(i), options);
                options.inSampleSize = ImageUtils.calculateInSampleSize(options, size, size);
                options.inJustDecodeBounds = false;
                AppState.currentBitmap = BitmapFactory.decodeFile(framePaths.get(i),
                        options);
                if(AppState.selectedFrameIndex > -1) {
                    	AppState.currentBitmap = renderSlide(true, false);

                }else{
                	AppState.currentBitmap = renderSlide(false, false);
                }
                saveFrameToDisk(i + 1, true);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(framePaths.get(total), options);
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, size, size);
            options.inJustDecodeBounds = false;
            AppState.currentBitmap = BitmapFactory.decodeFile(framePaths.get(total), options);
            if(AppState.selectedFrameIndex > -1) {
                	AppState.currentBitmap = renderSlide(true, false);
            }else{
            	AppState.currentBitmap = renderSlide(false, false);
            }
            saveFrameToDisk(total + 1, true);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            startExport(movieName);
        }
    }

    /**
     * Shows a downloaded frame as the overlay and fits the preview image into the window given by
     * its dimen.txt. The percentages are scaled against previewSize. It is called from the UI
     * thread and from FrameThumbTask.onPostExecute, and posts its view changes through
     * runOnUiThread.
     */
    private void showPreviewImage() {
        FrameEntry entry = frameEntries.get(AppState.selectedFrameIndex);
        final String path = entry.uri.replace("file://", "");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ivSlideFrame.setImageBitmap(
                        ImageUtils.loadFileBitmap(context, path, AppState.screenWidth, AppState.screenWidth)
                );
            }
        });
        // dimen.txt sits in the same folder as the frame image.
        String dimenPath = new File(entry.uri).getParentFile().getPath()
                + "/" + "dimen.txt";
        dimenPath = dimenPath.replace("file:", "");
        FrameRect rect = new FrameRect();
        rect.left = 0;
        rect.top = 0;
        rect.width = AppState.screenWidth;
        // If dimen.txt cannot be opened, the preview image keeps this screen-width by
        // screen-height size at offset 0,0.
        rect.height = AppState.screenHeight;

        computeFrameRect(rect.width, rect.height);
        try {
            BufferedReader buf = new BufferedReader(
                    new InputStreamReader(new FileInputStream(dimenPath)));
            String readString = buf.readLine();
            	
    	    int[] percents = parseIntArray(readString);
            // Example with previewSize 1047 and "10 10 10 10": left and top are 104, each inset is
            // 104, and the window is 1047 - 208 = 839 px square.
            rect.left = previewSize * percents[0] / 100;
            rect.top = previewSize * percents[1] / 100;

            int percentR = previewSize * percents[2] / 100;
            int percentB = previewSize * percents[3] / 100;
            int wFrame = rect.left + (percentR);
            int hFrame = rect.top + (percentB);
            rect.width = (previewSize - wFrame);
            rect.height = (previewSize - hFrame);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width,
                rect.height);
        lp.setMargins(rect.left, rect.top, 0, 0);
        final FrameLayout.LayoutParams fLp = lp;
        // Layout changes are posted to the UI thread with the finished params.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivPreview.setLayoutParams(fLp);
                ivPreview.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        });
    }

    /**
     * Created on the UI thread as a field, so the delayed runnable below runs on the main thread.
     */
    Handler handler = new Handler();
    /**
     * Runs two seconds after FFmpeg finishes. It closes the progress dialog and opens the video
     * screen with the output path on a new, cleared task.
     */
    Runnable openResultRunnable = new Runnable() {
        @Override
        public void run() {
        	if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
     
            // Removes any other pending copy of this runnable, so the video screen is opened only
            // once.
            handler.removeCallbacks(openResultRunnable);
        	Intent intent = new Intent(Amour.this, AndroidView.class);
			intent.putExtra("videourl", outputPath);
			intent.putExtra("fromactivity","show");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
        }
    };
}
