/*
 * Shows video rows from a MediaStore cursor as a list of centred cards, one card per cursor row.
 * setCursor must supply the cursor before the list asks for items, since getItemCount and
 * bindVideo both read it. bindVideo moves the cursor to its row, loads a thumbnail from the row's
 * content URI and sets the title. Each card's thumbnail, share and delete views carry the row
 * position as a string tag. onClick repositions the same cursor to play the file, share its URI,
 * or, after confirmation, delete the file and its MediaStore row and call refreshList on the
 * HomeFragment.
 */
package videolist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.love.R;
import com.zalnevan.HomeFragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.config.UiConfig;
import app.shared.data.state.AppState;

import elralix.movie.albums.photosalbums.AndroidView;

import java.io.File;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public static DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
    ImageLoader imageLoader;
    /**
     * The HomeFragment whose refreshList is called once a confirmed delete finishes.
     */
    HomeFragment refreshListener;
    private int maxPosition = 0;
    private Context context;
    /**
     * One cursor shared by binding and clicks; each user moves it to a row before reading, so no
     * code may rely on where another left it.
     */
    private Cursor cursor;

    public VideoListAdapter(Context context, ImageLoader imageLoader, HomeFragment refreshListener) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.refreshListener = refreshListener;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    //    --------------------------- CREATE VIEWHOLDERS ----------------------------//

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_cardvideo_list, parent, false);
        VideoViewHolder vh = new VideoViewHolder(itemView);
        vh.cardView = (CardView) itemView.findViewById(R.id.card_view);
        // Cards are 350 dp wide, or the screen's width if narrower, and centred by equal side
        // margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.min(UiConfig.dpToPx(350), AppState.getScreenWidth()), FrameLayout.LayoutParams.WRAP_CONTENT);
        // Integer division splits the leftover width evenly. For example, if dpToPx(350) gives
        // 1050 on a 1080 px screen, each side gets (1080 - 1050) / 2 = 15 px; when the card takes
        // the full width, the margin is 0.
        int margin = ((AppState.getScreenWidth() - params.width) / 2);
        params.gravity = Gravity.CENTER_VERTICAL;
        Log.e("", "L:" + margin);
        Log.e("", "T:" + UiConfig.dpToPx(8));
        Log.e("", "R:" + margin);
        Log.e("", "B:" + UiConfig.dpToPx(8));
        params.setMargins(margin, UiConfig.dpToPx(8), margin, UiConfig.dpToPx(8));
        vh.cardView.setLayoutParams(params);
        vh.thumb = (ImageView) itemView.findViewById(R.id.ivVideoThumb);
        // Thumbnail, share and delete all route to this adapter's onClick, which tells them apart
        // by view id and reads the row from their tag.
        vh.thumb.setOnClickListener(this);
        vh.title = (TextView) itemView.findViewById(R.id.tvVideoTitle);
        vh.deleteButton = (ImageButton) itemView.findViewById(R.id.ivBtnDelete);
        vh.shareButton = (ImageButton) itemView.findViewById(R.id.ivBtnShare1);
        vh.shareButton.setOnClickListener(this);
        vh.deleteButton.setOnClickListener(this);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindVideo(position, (VideoViewHolder) holder);
    }

    private void bindVideo(final int position, VideoViewHolder holder) {

        // Every column read below depends on this move, since the cursor is shared and may have
        // been left elsewhere by an earlier bind or click.
        cursor.moveToPosition(position);

        // The row's _ID appended to the external video URI gives the content URI; for example, id
        // 42 ends in "/42". The loader fetches the thumbnail from this URI.
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,  getVideoId(cursor));

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.trans)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // NonViewAware decodes into a box of at most 360 by 400 dp without binding the load to the
        // ImageView, so the listener below must place the bitmap itself.
        final ImageSize maxImageSize = new ImageSize(
                UiConfig.dpToPx(360),
                UiConfig.dpToPx(400)
        );
        NonViewAware targetAware = new NonViewAware(
                maxImageSize,
                ViewScaleType.CROP
        );

        // A keyed tag is a separate slot from the plain tag set later to the position string, so
        // the staleness check and the click handler don't overwrite each other.
        holder.thumb.setTag(R.id.ivVideoThumb, uri);
        imageLoader.displayImage(uri.toString(), targetAware,options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s1, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String s1, View view, Bitmap bitmap) {
                        // The holder may already be recycled for another row when this fires, so a
                        // late load is shown only while the holder still shows this movie.
                        if (uri.equals(holder.thumb.getTag(R.id.ivVideoThumb))) {
                            holder.thumb.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s1, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String s1, View view) {

                    }
                });

        String title = getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME);
        // Every ".mp4" in the display name is removed; for example, "trip.mp4" shows as "trip".
        holder.title.setText("" + title.replace(".mp4", ""));
        // Positions are stored as strings and parsed back with Integer.parseInt in onClick.
        holder.thumb.setTag("" + position);
        holder.deleteButton.setTag("" + position);
        holder.shareButton.setTag("" + position);
        if (maxPosition < position) {
            maxPosition = position;
        }
    }

    /*This method is for getting a String column value from the video cursor.*/
    private String getString(Cursor cur, String col) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor's projection lacks
        // the column.
        return cur.getString(cur.getColumnIndexOrThrow(col));
    }

    /*This method is for getting Id value of '_id' from the video cursor*/
    private String getVideoId(Cursor cur) {
        // The long id is turned into its decimal string for Uri.withAppendedPath.
        return cur.getLong(cur.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)) + "";
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    public void setCursor(Cursor myVideoCursor) {
        cursor = myVideoCursor;
        getItemCount();
        // Rebinds every visible row against the new cursor; the count comes from the new cursor's
        // getCount.
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Intent sharingIntent, playIntent;
        // Parsed before the switch, so all three cases rely on the clicked view carrying its row
        // position as a tag.
        int position = Integer.parseInt("" + v.getTag());
        switch (v.getId()) {
            case R.id.ivBtnDelete:
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
                    builder.setMessage("Are you sure to delete this video?");
                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Uses the position captured at tap time and repositions the
                                    // cursor only when OK is pressed, since other binds may have
                                    // moved it while the dialog was open.
                                    cursor.moveToPosition(position);
                                    String videoPath = getString(cursor, MediaStore.MediaColumns.DATA);
                                    Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,  getVideoId(cursor));
                                    File file = new File(videoPath);
                                    // The MediaStore row is removed even when the file is already
                                    // gone from disk; the list is refreshed either way.
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    try {
                                        // A failure to remove the MediaStore row is only printed;
                                        // the refresh below still runs.
                                        context.getContentResolver().delete(uri, null, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    refreshListener.refreshList();
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegativeButton(
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // Sizing happens after show(), copying the window's current attributes so only
                    // width, margin and height change.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(alertDialog.getWindow().getAttributes());
                    // On screens at least 720 px wide the dialog is fixed at 320 dp; narrower
                    // screens use the full width with an 8 dp margin (a fraction of the width).
                    if (AppState.getScreenWidth() >= 720) {
                        lp.width = UiConfig.dpToPx(320);
                    } else {
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        // horizontalMargin is a fraction of the screen width. For example, 24 px
                        // on a 600 px screen gives 0.04.
                        lp.horizontalMargin = (float) UiConfig.dpToPx(8) / AppState.getScreenWidth();
                    }
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    alertDialog.getWindow().setAttributes(lp);
                }
                break;
            case R.id.ivVideoThumb:
                cursor.moveToPosition(position);
                String videoPath = getString(cursor, MediaStore.MediaColumns.DATA);
                // The player gets the file path, not the content URI, plus a marker naming the
                // main list as the caller.
                playIntent = new Intent(context, AndroidView.class);
                playIntent.putExtra("videourl", videoPath);
                playIntent.putExtra("fromactivity", "main");
                context.startActivity(playIntent);
                break;
            case R.id.ivBtnShare1:
                cursor.moveToPosition(position);
                // A chooser lets the user pick the receiving app for the video stream.
                sharingIntent = new Intent(Intent.ACTION_SEND);
                // The movie is shared by its content URI, as on the watch screen.
                Uri videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,  getVideoId(cursor));
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                context.startActivity(Intent.createChooser(sharingIntent, "Share Video using"));
                break;
        }

    }

    /**
     * Its fields are filled by onCreateViewHolder after construction.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView title;
        ImageButton deleteButton;
        CardView cardView;
        ImageButton shareButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
        }
    }

}
