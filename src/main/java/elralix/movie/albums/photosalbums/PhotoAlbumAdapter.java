/*
 * Shows the photos in AppState.photos as a grid of cells and lets the user select or deselect each
 * one by tapping its overlay. bindPhoto loads each image through the shared ImageLoader and draws
 * the overlay from the photo's sortOrder, falling back to AppState.selectedMap. onClick flips that
 * state and stamps newly selected photos with the next number from DeviceManager's counter, so
 * sortOrder records the order of selection. After each toggle it updates the album set and pushes
 * that set's size to MusicAlbumListActivity.
 */
package elralix.movie.albums.photosalbums;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvomex.love.DeviceManager;
import com.jalvomex.love.R;

import app.shared.data.state.AppState;

/**
 * Grid adapter over AppState.photos; selection state is kept in three places at once
 * (sortOrder on the photo, selectedMap and selectedAlbums) and every toggle must update
 * all three together.
 */
public class PhotoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int FEED_ITEM_TYPE_VISIBLE_CELL = 1;
    private static final int FEED_ITEM_TYPE_CONTENT_PLACEHOLDER = 2;
    public static DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
    /**
     * Static, so one count is shared by every instance of this adapter and outlives any single
     * one; onClick raises or lowers it by exactly one per toggle.
     */
    public static int selectedCount = 0;
    private int maxPosition = 0;
    ImageLoader imageLoader;
    private Context context;

    public PhotoAlbumAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the photo-cell type, so onCreateViewHolder always inflates
        // row_photo_list and onBindViewHolder always goes to bindPhoto.
        return FEED_ITEM_TYPE_VISIBLE_CELL;
    }

    //    --------------------------- CREATE VIEWHOLDERS ----------------------------//

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        View itemView;

        if (viewType == FEED_ITEM_TYPE_VISIBLE_CELL) {
            itemView = LayoutInflater.from(context).inflate(R.layout.row_photo_list, parent, false);
            vh = new PhotoViewHolder(itemView);
            ((PhotoViewHolder) vh).cellLayout = itemView
                    .findViewById(R.id.flGridCell);
            ((PhotoViewHolder) vh).photo = itemView
                    .findViewById(R.id.ivPhoto);
            // Photo and selection overlay share the same square-ish cell size: a third of the screen width
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppState.getScreenWidth() / 3);
            ((PhotoViewHolder) vh).photo.setLayoutParams(params);
            ((PhotoViewHolder) vh).selectionToggle = itemView
                    .findViewById(R.id.ivSelection);
            ((PhotoViewHolder) vh).selectionToggle.setOnClickListener(this);
            ((PhotoViewHolder) vh).selectionToggle.setLayoutParams(params);
            ((PhotoViewHolder) vh).selectionIcon = itemView
                    .findViewById(R.id.ivSelectionIcon);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == FEED_ITEM_TYPE_VISIBLE_CELL) {
            bindPhoto(position, (PhotoViewHolder) holder);
        } else if (getItemViewType(position) == FEED_ITEM_TYPE_CONTENT_PLACEHOLDER) {
            bindPlaceholder((PhotoViewHolder) holder);
        }
    }

    private void bindPhoto(int position, PhotoViewHolder holder) {

        // RGB_565 stores two bytes per pixel instead of four, halving thumbnail memory at the cost
        // of alpha. A transparent colour fills the cell while loading, and EXIF orientation is
        // honoured so camera photos appear upright.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The position indexes AppState.photos directly, the same list getItemCount sizes, so the
        // list must not shrink between a count and a bind.
        imageLoader.displayImage(AppState.photos.get(position).uri.toString(), holder.photo, options);

        // The tag is the holder rather than a position, so onClick reads getAdapterPosition at tap
        // time and still hits the right photo after rows shift.
        holder.selectionToggle.setTag(holder);
        if (maxPosition < position) {
            maxPosition = position;
        }

        // A negative sortOrder means not selected on the photo itself; the id map is then
        // checked so a selection made before this photo object was rebuilt is restored onto it.
        if (AppState.photos.get(position).sortOrder < 0) {
            int imageId = AppState.photos.get(position).imageId;
            if (!AppState.selectedMap.containsKey(imageId)) {

                holder.selectionIcon.setImageBitmap(null);
                holder.selectionToggle.setBackgroundColor(Color.TRANSPARENT);

            } else {
                // The stored map value is the selection number written in onClick, so the rebuilt
                // photo regains its original order.
                AppState.photos.get(position).sortOrder = AppState.selectedMap.get(imageId);
                holder.selectionIcon.setImageResource(R.mipmap.ic_select_photo);
                // An ARGB colour with alpha 0x66 of 0xFF, about 40% black, dims selected cells.
                holder.selectionToggle.setBackgroundColor(Color.parseColor("#66000000"));
            }
        } else {
            holder.selectionIcon.setImageResource(R.mipmap.ic_select_photo);
            holder.selectionToggle.setBackgroundColor(Color.parseColor("#66000000"));
        }
    }

    private void bindPlaceholder(PhotoViewHolder holder) {

    }

    @Override
    public int getItemCount() {
        return AppState.photos.size();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivSelection:
                PhotoViewHolder holder = (PhotoViewHolder) v.getTag();
                // A non-negative sortOrder means the photo is selected, so this tap deselects
                // it; index 0 counts as selected.
                if (AppState.photos.get(holder.getAdapterPosition()).sortOrder >= 0) {
                    // Deselection clears all three records in turn: the id map entry, the photo's
                    // sortOrder (reset to -1), and the album entry.
                    AppState.selectedMap.remove(AppState.photos.get(holder.getAdapterPosition()).imageId);
                    AppState.photos.get(holder.getAdapterPosition()).sortOrder = -1;
                    // selectedCount follows the toggles, but the badge is driven by
                    // selectedAlbums.size(), so the two can differ if paths repeat.
                    selectedCount--;
                    AppState.selectedAlbums.remove(AppState.photos.get(holder.getAdapterPosition()).bucketId);
                    MusicAlbumListActivity.setCounter(AppState.selectedAlbums.size());
                    holder.selectionIcon.setImageBitmap(null);
                    holder.selectionToggle.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    // The shared counter supplies the selection number and is then advanced. For
                    // example, counter 4 gives this photo sortOrder 4 and stores 5, so the next
                    // tap yields 5.
                    int counter = DeviceManager.getCounter();
                    AppState.photos.get(holder.getAdapterPosition()).sortOrder = counter;
                    // Keyed by imageId so bindPhoto can restore the selection onto a rebuilt photo
                    // object whose sortOrder was reset.
                    AppState.selectedMap.put(AppState.photos.get(holder.getAdapterPosition()).imageId, AppState.photos.get(holder.getAdapterPosition()).sortOrder);
                    AppState.selectedAlbums.add(AppState.photos.get(holder.getAdapterPosition()).bucketId);
                    MusicAlbumListActivity.setCounter(AppState.selectedAlbums.size());
                    DeviceManager.setCounter(counter + 1);
                    selectedCount++;
                    holder.selectionIcon.setImageResource(R.mipmap.ic_select_photo);
                    holder.selectionToggle.setBackgroundColor(Color.parseColor("#66000000"));
                }
                break;

        }

    }

    /**
     * Its fields are filled by onCreateViewHolder after construction, not by this constructor.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        FrameLayout cellLayout;
        ImageView selectionToggle;
        ImageView selectionIcon;

        public PhotoViewHolder(View itemView) {
            super(itemView);

        }
    }

}
