/*
 * Plays one local video file in a preview screen and lets the user share or delete it. onCreate
 * reads the "videourl" and "fromactivity" extras and looks up the video's MediaStore row to set
 * shareUri. It then wires the toolbar menu, the player controls and the four share buttons. Each
 * share path sends shareUri when a row was found and a file-provider content URI when none was.
 * The shared handler runs progressUpdater every 100 ms during playback and runs returnRunnable
 * once after a delete. Leaving goes through onBackPressed, which may offer a rate prompt gated by
 * counters kept in DeviceManager, and otherwise starts the tab screen in a cleared task.
 */
package elralix.movie.albums.photosalbums;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.jalvomex.love.DeviceManager;
import com.jalvomex.love.LiveStoryTabSelect;
import com.jalvomex.love.R;

import app.config.UiConfig;
import app.shared.data.state.AppState;
import appkit.support.common.util.MediaIdHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Implementing SeekBar.OnSeekBarChangeListener lets initViews register this activity itself, so
 * the seek bar's drags arrive at onProgressChanged.
 */
public class AndroidView extends Activity implements SeekBar.OnSeekBarChangeListener {
    Context context;
    /**
     * Created while the activity is constructed on the main thread, so this Handler uses that
     * thread's Looper. progressUpdater and returnRunnable therefore run on the UI thread and may
     * touch views directly.
     */
    Handler handler = new Handler();
    ImageButton backButton;
    ImageButton previewButton;
    ImageButton whatsappButton;
    ImageButton instagramButton;
    ImageButton facebookButton;
    ImageButton youtubeButton;
    LinearLayout linearLayout;
    /**
     * Stays null until a delete is confirmed. returnRunnable checks for null before dismissing it.
     */
    ProgressDialog progressDialog = null;
    RelativeLayout screenLayout;
    SeekBar seekBar;
    Toolbar toolbar;
    TextView filePathText;
    TextView leftTimeText;
    TextView rightTimeText;
    /**
     * Set by a share button only when its package is not installed: 4, 3, 2 and 1 for the
     * whatsapp, instagram, facebook and youtube buttons. showInstalledAppDialog reads it to choose
     * which store listing to open.
     */
    int shareTarget;
    /**
     * Written only by queryVideoUri, as the collection URI with the row id appended. Every share
     * path checks it for null first.
     */
    Uri shareUri;
    VideoView videoView;
    String videoPath;
    /**
     * Length of the video in milliseconds, taken from the player in onPrepared and also used as
     * the seek bar's maximum. The seek bar's progress is therefore in milliseconds.
     */
    int duration = 0;
    /**
     * The "" default is replaced in onCreate by the "fromactivity" extra. onBackPressed compares
     * that value with "show".
     */
    String fromActivity = "";
    /**
     * Starts true, is set false by the error listener and set true again in onPrepared.
     * onBackPressed offers the rate prompt only while it is true.
     */
    boolean prepared = true;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The screen stays lit while the preview is open. onDestroy clears the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This one path feeds the player, the MediaStore lookup, the delete, the file-provider URI
        // and the label at the end of onCreate.
        this.videoPath = getIntent().getStringExtra("videourl");
        this.fromActivity = getIntent().getStringExtra("fromactivity");
        setContentView(R.layout.activity_view_share);
        this.context = (Context) this;
        // The lookup touches only shareUri, not any view, so it can run before the views are
        // found. It must run before the first share click, because the share handlers read
        // shareUri.
        queryVideoUri(this, this.videoPath);
        this.toolbar = (Toolbar) findViewById(R.id.maintoolbar);
        // The menu is inflated straight into the toolbar rather than through onCreateOptionsMenu,
        // so its items reach only the listener set below.
        this.toolbar.inflateMenu(R.menu.menu_share_video);
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent;
                AlertDialog.Builder builder;
                int itemId = menuItem.getItemId();
                // Before the delete dialog opens, playback is paused and the button shows the play
                // icon, so the video does not keep running behind the dialog.
                if (itemId == R.id.action_delete) {
                    if (AndroidView.this.videoView != null) {
                        if (AndroidView.this.videoView.isPlaying()) {
                            AndroidView.this.videoView.pause();
                        }
                        AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
                    }
                    builder = new AlertDialog.Builder(AndroidView.this, R.style.AppDialogTheme);
                    builder.setMessage("Delete this Video?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The file is removed first, then its MediaStore row is matched by the
                            // "_data" path. Once the row is gone, a later queryVideoUri for this
                            // path finds nothing. A failure is shown and the screen stays.
                            File file = new File(AndroidView.this.videoPath);
                            // When the file is already gone, nothing is removed, but the progress
                            // dialog and the delayed return below still run.
                            if (file.exists()) {
                                try {
                                    file.delete();
                                    AndroidView.this.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{AndroidView.this.videoPath});
                                } catch (Exception e) {
                                    Toast.makeText(AndroidView.this.context, "Video could not be deleted.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            // The progress dialog can't be cancelled, so the screen can't be used
                            // during the delay before returnRunnable leaves it.
                            AndroidView.this.progressDialog = new ProgressDialog(AndroidView.this.context, R.style.AppDialogTheme);
                            AndroidView.this.progressDialog.setMessage("Deleting Video...");
                            AndroidView.this.progressDialog.setCancelable(false);
                            AndroidView.this.progressDialog.show();
                            // After 2000 ms returnRunnable dismisses the progress dialog and moves
                            // on to the tab screen. The confirm dialog is dismissed at once.
                            AndroidView.this.handler.postDelayed(AndroidView.this.returnRunnable, 2000);
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                } else if (itemId == R.id.action_share) {
                    if (AndroidView.this.videoView != null && AndroidView.this.videoView.isPlaying()) {
                        AndroidView.this.videoView.pause();
                        AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
                    }
                    Intent intent2;
                    // shareUri is null when the MediaStore lookup matched no row. In that case the
                    // file is sent by a content URI of the app's file provider instead.
                    if (AndroidView.this.shareUri != null) {
                        intent2 = new Intent("android.intent.action.SEND");
                        Uri.parse(AndroidView.this.videoPath);
                        intent2.setType("video/*");
                        intent2.putExtra("android.intent.extra.STREAM", AndroidView.this.shareUri);
                        intent = intent2;
                    } else {
                        intent2 = new Intent("android.intent.action.SEND");
                        Uri parse = AndroidView.this.fileUri();
                        intent2.setType("video/*");
                        intent2.putExtra("android.intent.extra.STREAM", parse);
                        intent = intent2;
                    }
                    AndroidView.this.startActivity(Intent.createChooser(intent, "Share Video using"));
                }
                return true;
            }
        });
        // initViews has to come first, because initVideoPlayer and the click handlers use
        // videoView, previewButton, seekBar and the time labels that it looks up.
        initViews();
        initVideoPlayer();
        this.backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AndroidView.this.onBackPressed();
            }
        });
        // The four share buttons follow one pattern: pause, check the target package with
        // isAppInstalled, then send to that package only, or record shareTarget and offer its
        // store page.
        this.whatsappButton = (ImageButton) findViewById(R.id.imgbtn_whatsapp);
        this.whatsappButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent;
                if (AndroidView.this.videoView != null && AndroidView.this.videoView.isPlaying()) {
                    AndroidView.this.videoView.pause();
                    AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
                }
                // isAppInstalled answers through the package manager. If the package is missing,
                // the code falls through to the store-page dialog below.
                if (AndroidView.this.isAppInstalled("com.whatsapp")) {
                    if (AndroidView.this.videoView != null && AndroidView.this.videoView.isPlaying()) {
                        AndroidView.this.videoView.pause();
                        AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
                    }
                    // setPackage limits the SEND intent to that single package, so no chooser
                    // appears, unlike the toolbar share action.
                    if (AndroidView.this.shareUri != null) {
                        intent = new Intent("android.intent.action.SEND");
                        intent.setPackage("com.whatsapp");
                        intent.setType("video/*");
                        intent.putExtra("android.intent.extra.STREAM", AndroidView.this.shareUri);
                    } else {
                        intent = new Intent("android.intent.action.SEND");
                        intent.setPackage("com.whatsapp");
                        Uri URI = AndroidView.this.fileUri();
                        intent.setType("video/*");
                        intent.putExtra("android.intent.extra.STREAM", URI);
                    }
                    AndroidView.this.startActivity(intent);
                    return;
                }
                // 4 makes showInstalledAppDialog open the store listing for this same package when
                // the user confirms.
                AndroidView.this.shareTarget = 4;
                AndroidView.this.showInstalledAppDialog();
            }
        });
        this.instagramButton = (ImageButton) findViewById(R.id.imgbtn_instagram);
        this.instagramButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent;
                if (AndroidView.this.videoView != null && AndroidView.this.videoView.isPlaying()) {
                    AndroidView.this.videoView.pause();
                    AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
                }
                // The same pattern as the button above, with its own package and shareTarget value
                // 3.
                if (AndroidView.this.isAppInstalled("com.instagram.android")) {
                    if (AndroidView.this.videoView != null && AndroidView.this.videoView.isPlaying()) {
                        AndroidView.this.videoView.pause();
                        AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
                    }
                    if (AndroidView.this.shareUri != null) {
                        intent = new Intent("android.intent.action.SEND");
                        intent.setPackage("com.instagram.android");
                        intent.setType("video/*");
                        intent.putExtra("android.intent.extra.STREAM", AndroidView.this.shareUri);
                    } else {
                        intent = new Intent("android.intent.action.SEND");
                        intent.setPackage("com.instagram.android");
                        Uri URI = AndroidView.this.fileUri();
                        intent.setType("video/*");
                        intent.putExtra("android.intent.extra.STREAM", URI);
                    }
                    AndroidView.this.startActivity(intent);
                    return;
                }
                AndroidView.this.shareTarget = 3;
                AndroidView.this.showInstalledAppDialog();
            }
        });
        this.facebookButton = (ImageButton) findViewById(R.id.imgbtn_facebook);
        this.facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent;
                if (AndroidView.this.videoView != null && AndroidView.this.videoView.isPlaying()) {
                    AndroidView.this.videoView.pause();
                    AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
                }
                // The same pattern again, with shareTarget value 2 when the package is missing.
                if (AndroidView.this.isAppInstalled("com.facebook.katana")) {
                    if (AndroidView.this.videoView != null && AndroidView.this.videoView.isPlaying()) {
                        AndroidView.this.videoView.pause();
                        AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
                    }
                    if (AndroidView.this.shareUri != null) {
                        intent = new Intent("android.intent.action.SEND");
                        intent.setPackage("com.facebook.katana");
                        intent.setType("video/*");
                        intent.putExtra("android.intent.extra.STREAM", AndroidView.this.shareUri);
                    } else {
                        intent = new Intent("android.intent.action.SEND");
                        intent.setPackage("com.facebook.katana");
                        Uri URI = AndroidView.this.fileUri();
                        intent.setType("video/*");
                        intent.putExtra("android.intent.extra.STREAM", URI);
                    }
                    AndroidView.this.startActivity(intent);
                    return;
                }
                AndroidView.this.shareTarget = 2;
                AndroidView.this.showInstalledAppDialog();
            }
        });
        this.youtubeButton = (ImageButton) findViewById(R.id.imgbtn_youtube);
        this.youtubeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent;
                if (AndroidView.this.videoView != null && AndroidView.this.videoView.isPlaying()) {
                    AndroidView.this.videoView.pause();
                    AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
                }
                // The same pattern again, with shareTarget value 1 when the package is missing.
                if (AndroidView.this.isAppInstalled("com.google.android.youtube")) {
                    if (AndroidView.this.videoView != null && AndroidView.this.videoView.isPlaying()) {
                        AndroidView.this.videoView.pause();
                        AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
                    }
                    if (AndroidView.this.shareUri != null) {
                        intent = new Intent("android.intent.action.SEND");
                        intent.setPackage("com.google.android.youtube");
                        intent.setType("video/*");
                        intent.putExtra("android.intent.extra.STREAM", AndroidView.this.shareUri);
                    } else {
                        intent = new Intent("android.intent.action.SEND");
                        intent.setPackage("com.google.android.youtube");
                        Uri URI = AndroidView.this.fileUri();
                        intent.setType("video/*");
                        intent.putExtra("android.intent.extra.STREAM", URI);
                    }
                    AndroidView.this.startActivity(intent);
                    return;
                }
                AndroidView.this.shareTarget = 1;
                AndroidView.this.showInstalledAppDialog();
            }
        });
        this.filePathText = (TextView) findViewById(R.id.videofilepath);
        // The label shows the raw path from the "videourl" extra, after a fixed prefix.
        this.filePathText.setText("File Path :-" + this.videoPath);
    }

    /**
     * This runs once, on a delay after a delete. It removes its own callback so a repeated post
     * cannot fire again. This activity is finished so that Back does not return to the deleted
     * video.
     */
    Runnable returnRunnable = new Runnable() {
        public void run() {
            if (AndroidView.this.progressDialog != null && AndroidView.this.progressDialog.isShowing()) {
                AndroidView.this.progressDialog.dismiss();
            }
            // Removing its own callback also drops any second post still queued, for example when
            // OK was tapped twice before the confirm dialog closed.
            AndroidView.this.handler.removeCallbacks(AndroidView.this.returnRunnable);
            Intent intent = new Intent(AndroidView.this, LiveStoryTabSelect.class);
            // CLEAR_TOP brings back an existing tab screen in the task and closes the activities
            // above it. finish() then closes this one if it is still open.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AndroidView.this.startActivity(intent);
            AndroidView.this.finish();
        }
    };

    /**
     * Minutes are total minutes and seconds are what remains after them, each padded to two
     * digits. For 125000 ms that is 2 minutes and 125 − 120 = 5 seconds, giving "02:05". Minutes
     * are not wrapped at an hour, so 3725000 ms gives "62:05".
     */
    public static String formatTime(long millis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Looks up the player views. The preview button gets the shared play/pause listener, and the
     * seek bar reports to this activity.
     */
    private void initViews() {
        this.linearLayout = (LinearLayout) findViewById(R.id.sk);
        this.screenLayout = (RelativeLayout) findViewById(R.id.rlScreenView);
        this.videoView = (VideoView) findViewById(R.id.vvScreen);
        this.previewButton = (ImageButton) findViewById(R.id.ivBtnPreview);
        this.previewButton.setOnClickListener(this.playPauseListener);
        this.seekBar = (SeekBar) findViewById(R.id.seekVideo);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.leftTimeText = (TextView) findViewById(R.id.tvSeekLeft);
        this.rightTimeText = (TextView) findViewById(R.id.tvSeekRight);
    }

    /**
     * Toggles playback from the preview button. Pausing removes progressUpdater so its loop stops.
     * Starting posts it after 100 ms, and from then on it reposts itself.
     */
    View.OnClickListener playPauseListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (AndroidView.this.videoView != null) {
                if (AndroidView.this.videoView.isPlaying()) {
                    AndroidView.this.videoView.pause();
                    AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
                    AndroidView.this.handler.removeCallbacks(AndroidView.this.progressUpdater);
                    return;
                }
                AndroidView.this.videoView.start();
                AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_pause);
                AndroidView.this.handler.postDelayed(AndroidView.this.progressUpdater, 100);
            }
        }
    };
    /**
     * Moves the seek bar and left label along with playback about every 100 ms. It reposts itself
     * only while the video is playing, so after a pause, completion or error the loop ends on the
     * next run without any removal.
     */
    Runnable progressUpdater = new Runnable() {
        public void run() {
            if (AndroidView.this.videoView != null && AndroidView.this.videoView.isPlaying()) {
                // Despite the name, this local holds the current playback position in
                // milliseconds, not the field of the same name. It matches the seek bar's
                // millisecond scale.
                int duration = AndroidView.this.videoView.getCurrentPosition();
                // A call from code reaches onProgressChanged with fromUser false, so this update
                // does not seek the player back.
                AndroidView.this.seekBar.setProgress(duration);
                try {
                    AndroidView.this.leftTimeText.setText("" + AndroidView.formatTime((long) duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                AndroidView.this.handler.postDelayed(AndroidView.this.progressUpdater, 100);
            }
        }
    };

    /**
     * setVideoPath starts preparing the video in the background. The listeners below then set up
     * the controls once it is ready, report errors, and reset the controls at the end.
     */
    private void initVideoPlayer() {
        this.videoView.setVideoPath(this.videoPath);
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The player is placed at 100 ms while the seek bar and left label show 0 and
                // "00:00". The completion listener returns to the same state.
                AndroidView.this.videoView.seekTo(100);
                AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
                AndroidView.this.seekBar.setProgress(0);
                AndroidView.this.leftTimeText.setText("00:00");
                // The duration comes from the prepared player. It becomes the seek bar's maximum
                // and the right label, formatted by formatTime.
                AndroidView.this.duration = mediaPlayer.getDuration();
                AndroidView.this.seekBar.setMax(AndroidView.this.duration);
                try {
                    AndroidView.this.rightTimeText.setText("" + AndroidView.formatTime((long) AndroidView.this.duration));
                } catch (Exception e) {
                }
                AndroidView.this.prepared = true;
            }
        });
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                // prepared=false makes onBackPressed skip the rate dialog for a video that could
                // not play. Returning true marks the error handled, so the player does not call
                // onCompletion afterwards.
                AndroidView.this.prepared = false;
                Toast.makeText(AndroidView.this.context, "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
                try {
                    AndroidView.this.handler.removeCallbacks(AndroidView.this.progressUpdater);
                } catch (Exception e) {
                }
                return true;
            }
        });
        // At the end of playback the controls return to the state onPrepared set, and the updater
        // is removed. duration and the seek bar maximum stay as they were.
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                AndroidView.this.videoView.seekTo(100);
                AndroidView.this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
                AndroidView.this.seekBar.setProgress(0);
                AndroidView.this.leftTimeText.setText("00:00");
                AndroidView.this.handler.removeCallbacks(AndroidView.this.progressUpdater);
            }
        });
    }

    /**
     * The rate prompt is considered only on every third call, counting from a stored counter.
     * Values 0, 3, 6... qualify, and the counter is incremented before the check. It is never
     * shown again once "yes" was chosen more than once or "cancel" more than twice; in that case
     * the tab screen is started as on the other calls.
     */
    private void showRateUsDialog() {
        // A stored counter of 0 gives remainder 0 and the prompt is considered, and 1 is saved.
        // Counters 1 and 2 give 1 and 2 and go straight to the tab screen. 3 gives 0 again.
        int vCounter = DeviceManager.getVCounter();
        int i = vCounter % 3;
        DeviceManager.setVCounter(vCounter + 1);
        if (i == 0) {
            // The limits read counters that the dialog's own buttons increase. Two "yes" taps make
            // the yes counter 2 > 1, and three cancels make the rate counter 3 > 2.
            if (DeviceManager.getRateYesCounter() > 1 || DeviceManager.getRateCounter() > 2) {
                startActivity(new Intent(this, LiveStoryTabSelect.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                return;
            }
            final Dialog dialog = new Dialog(this.context);
            // The no-title feature must be requested before setContentView. The transparent window
            // background leaves only the layout's own background showing.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_rate_us);
            dialog.setCancelable(false);
            // The current window attributes are copied first, so only the width, height and
            // gravity set below change.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            // On screens at least 720 px wide, the dialog is fixed at 320 dp. Narrower screens use
            // MATCH_PARENT. Height is WRAP_CONTENT, centred horizontally.
            if (AppState.getScreenWidth() >= 720) {
                layoutParams.width = UiConfig.dpToPx(320);
            } else {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            window.setAttributes(layoutParams);
            TextView cancelView = (TextView) dialog.findViewById(R.id.tvCancel);
            TextView saveView = (TextView) dialog.findViewById(R.id.tvSave);
            cancelView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The rate counter counts cancels only. After it passes 2, the check above
                    // skips the prompt from then on.
                    DeviceManager.setRateCounter(DeviceManager.getRateCounter() + 1);
                    dialog.dismiss();
                    Intent intent = new Intent(AndroidView.this, LiveStoryTabSelect.class);
                    // The tab screen starts as the only activity in a fresh task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AndroidView.this.startActivity(intent);
                }
            });
            saveView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The yes counter is raised before the store page opens, so it still counts
                    // when no app handles the market: link.
                    DeviceManager.setRateYesCounter(DeviceManager.getRateYesCounter() + 1);
                    // Request code 99 is the one onActivityResult looks for. Returning from the
                    // store page starts the tab screen.
                    startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + AndroidView.this.getPackageName())), 99);
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }
        // Calls whose counter remainder is not 0 go straight to the tab screen in a cleared task,
        // with no dialog.
        Intent intent = new Intent(this, LiveStoryTabSelect.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Offers the store page of the package whose share failed, using the same transparent,
     * untitled dialog layout as the rate prompt. Cancel only closes the dialog and leaves the
     * preview open. The dialog is cancelable, unlike the rate prompt.
     */
    private void showInstalledAppDialog() {
        final Dialog dialog = new Dialog(this.context, R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_installed_app);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        if (AppState.getScreenWidth() >= 720) {
            layoutParams.width = UiConfig.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // On narrow screens the dialog also gets an 8 dp horizontal margin. horizontalMargin
            // is a fraction of the screen width, so the pixel count is divided by it.
            layoutParams.horizontalMargin = (float) UiConfig.dpToPx(8) / AppState.getScreenWidth();
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        TextView cancelView = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView saveView = (TextView) dialog.findViewById(R.id.tvSave);
        cancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent;
                // The values map to the packages of the share buttons that set them: 1, 2, 3 and 4
                // for the youtube, facebook, instagram and whatsapp buttons.
                if (AndroidView.this.shareTarget == 1) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.youtube"));
                } else if (AndroidView.this.shareTarget == 2) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.facebook.katana"));
                } else if (AndroidView.this.shareTarget == 3) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.instagram.android"));
                } else if (AndroidView.this.shareTarget == 4) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.whatsapp"));
                } else {
                    // Any other value, including the field's default of 0, opens this app's own
                    // listing instead.
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + AndroidView.this.getPackageName()));
                }
                AndroidView.this.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** The movie file as a content URI of the app's file provider, for a movie with no media row. */
    private Uri fileUri() {
        // The authority is the package name plus ".fileprovider". FileProvider.getUriForFile
        // throws IllegalArgumentException when the file lies outside the paths configured for that
        // provider.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(this.videoPath));
    }

    public void queryVideoUri(Context context, String path) {
        // The row is matched by its exact "_data" path. Sorting by _id DESC takes the newest such
        // row. managedQuery ties the cursor to this activity's lifecycle.
        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added"}, "_data = ?", new String[]{path}, " _id DESC");
        // Only the first row, the newest one, is read. When there is none, shareUri keeps its
        // earlier value, null on a fresh activity.
        if (cursor.moveToFirst()) {
            // The id read from the cursor is appended as a path segment. An id of 42 gives the
            // external video collection URI followed by "/42", a content URI that the share
            // intents can send.
            Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaIdHelper.readId(cursor));
            // The log uses an empty tag and error priority.
            Log.e("", "=== uri ===" + uri);
            this.shareUri = uri;
        }
    }

    /**
     * Used only to choose between a direct send and the store-page dialog. The context parameter
     * of queryVideoUri is not needed here, since the activity's own package manager is used.
     */
    public boolean isAppInstalled(String packageName) {
        try {
            // Only the presence of the package matters here; NameNotFoundException is the "not
            // installed" answer.
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starting and ending a drag do nothing here, so playback and progressUpdater keep running
     * while the user drags.
     */
    public void onStartTrackingTouch(SeekBar seekBar2) {
    }

    public void onStopTrackingTouch(SeekBar seekBar2) {
    }

    /**
     * Only drags by the user seek the player and update the left label. Progress set by
     * progressUpdater, onPrepared and onCompletion arrives with fromUser false and is ignored.
     */
    public void onProgressChanged(SeekBar seekBar2, int progress, boolean fromUser) {
        if (fromUser) {
            this.videoView.seekTo(progress);
            try {
                this.leftTimeText.setText("" + formatTime(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void onBackPressed() {
        // suspend follows pause only when the video was playing. A paused or finished video is
        // left as it is.
        if (this.videoView != null && this.videoView.isPlaying()) {
            this.videoView.pause();
            this.videoView.suspend();
            this.previewButton.setBackgroundResource(R.mipmap.btn_music_play);
        }
        try {
            // The updater is removed whether or not the video was playing, so nothing keeps
            // updating views while the next screen opens.
            this.handler.removeCallbacks(this.progressUpdater);
        } catch (Exception e) {
        }
        // fromActivity comes straight from the "fromactivity" extra. With "show" and a video that
        // prepared, navigation is left to showRateUsDialog. Otherwise the tab screen is started
        // in a cleared task.
        if (this.fromActivity.equals("show") && this.prepared) {
            showRateUsDialog();
        } else {
            Intent intent = new Intent(this, LiveStoryTabSelect.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    protected void onDestroy() {
        // This clears the flag set in onCreate, before the activity is torn down.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Only request code 99, from the rate prompt's store link, is handled. The result code and
     * data are not read, so any return from that request starts the tab screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 99) {
            Intent mainIntent = new Intent(this, LiveStoryTabSelect.class);
            // The same flags as returnRunnable uses.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }
    }
}
