/*
 * Shows the photos of one album, chosen by its index in AppState.albums, as tiles the user can tap
 * to select or deselect. A photo's sortOrder is -1 when it is not selected; otherwise it holds its
 * selection number, taken from DeviceManager's counter. The same number is kept in
 * AppState.selectedMap under the image id, and each selection adds the album's bucket id once to
 * AppState.selectedAlbums. When a photo is bound, its sortOrder is restored from selectedMap if
 * the map lists it but its item is unmarked, so a selection recorded in the map still shows.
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

import com.jalvomex.love.DeviceManager;
import com.jalvomex.love.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.media.model.MediaItem;
import app.shared.data.state.AppState;

public class AlbumPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Static, so one running total is shared by every album's adapter; each select adds one and
     * each deselect subtracts one.
     */
    public static int selectedCount = 0;
    ImageLoader imageLoader;
    /**
     * Index into AppState.albums. Every lookup in this adapter reads the album at this index, so
     * the index must stay valid while the adapter is shown.
     */
    int albumIndex = 0;
    private Context context;
    /**
     * Highest position bound so far; bindPhoto only ever raises it.
     */
    private int lastPosition = 0;

    static {
        new DecelerateInterpolator();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        FrameLayout cellLayout;
        ImageView photoImage;
        ImageView selectionIcon;
        ImageView selectionView;

        public PhotoViewHolder(View v) {
            super(v);
        }
    }

    public AlbumPhotoAdapter(Context context, ImageLoader imageLoader, int albumIndex) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.albumIndex = albumIndex;
    }

    private void bindPhoto(int position, PhotoViewHolder holder) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.imageLoader.displayImage(AppState.albums.get(this.albumIndex).items.get(position).uri.toString(), holder.photoImage, options);
        // The overlay's tag carries its holder, so onClick can find the item through
        // getAdapterPosition.
        holder.selectionView.setTag(holder);
        if (this.lastPosition < position) {
            this.lastPosition = position;
        }
        ImageView imageView;
        int color;
        // A negative sortOrder means the item itself is unselected. The map is checked as well, so
        // a selection recorded only in selectedMap is still shown, and its number is copied back
        // onto the item.
        if (AppState.albums.get(this.albumIndex).items.get(position).sortOrder < 0) {
            int id = AppState.albums.get(this.albumIndex).items.get(position).imageId;
            boolean contains = AppState.selectedMap.containsKey(id);
            if (contains) {
                AppState.albums.get(this.albumIndex).items.get(holder.getAdapterPosition()).sortOrder = AppState.selectedMap.get(id).intValue();
                holder.selectionIcon.setImageResource(R.mipmap.ic_select_photo);
                imageView = holder.selectionView;
                // Selected tiles get a translucent black overlay (alpha 0x66, about 40%) under the
                // check icon.
                color = Color.parseColor("#66000000");
            } else {
                // The icon is cleared because holders are recycled and may still show a previous
                // tile's check.
                holder.selectionIcon.setImageBitmap(null);
                imageView = holder.selectionView;
                color = Color.TRANSPARENT;
            }
        } else {
            holder.selectionIcon.setImageResource(R.mipmap.ic_select_photo);
            imageView = holder.selectionView;
            color = Color.parseColor("#66000000");
        }
        imageView.setBackgroundColor(color);
    }

    private void bindOtherType(PhotoViewHolder photoViewHolder) {
    }

    @Override
    public int getItemCount() {
        return AppState.albums.get(this.albumIndex).items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoViewHolder holder = null;
        if (viewType == 1) {
            View photoView = LayoutInflater.from(this.context).inflate(R.layout.row_photo_list, parent, false);
            holder = new PhotoViewHolder(photoView);
            holder.cellLayout = (FrameLayout) photoView.findViewById(R.id.flGridCell);
            holder.photoImage = (ImageView) photoView.findViewById(R.id.ivPhoto);
            // The tile height is a third of the screen width, for example 360 px on a screen 1080
            // px wide. The same params go to the overlay, so it covers the photo exactly.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppState.getScreenWidth() / 3);
            holder.photoImage.setLayoutParams(params);
            holder.selectionView = (ImageView) photoView.findViewById(R.id.ivSelection);
            holder.selectionView.setOnClickListener(this);
            holder.selectionView.setLayoutParams(params);
            holder.selectionIcon = (ImageView) photoView.findViewById(R.id.ivSelectionIcon);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        PhotoViewHolder holder = (PhotoViewHolder) genericHolder;
        if (getItemViewType(position) == 1) {
            bindPhoto(position, holder);
        } else if (getItemViewType(position) == 2) {
            bindOtherType(holder);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivSelection) {
            PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
            MediaItem item = AppState.albums.get(this.albumIndex).items.get(holder.getAdapterPosition());
            int order;
            // A sortOrder of 0 or more means the photo is selected, so this tap deselects it and
            // reverses each step of the select path below.
            if (item.sortOrder >= 0) {
                AppState.selectedMap.remove(item.imageId);
                item.sortOrder = -1;
                selectedCount--;
                holder.selectionIcon.setImageBitmap(null);
                holder.selectionView.setBackgroundColor(Color.TRANSPARENT);
                // remove drops just one entry for this album's bucket id, which keeps the per-album
                // counts in step.
                AppState.selectedAlbums.remove(AppState.albums.get(this.albumIndex).bucketId);
                return;
            }
            // Select path: the photo takes the current counter value as its number, and the
            // counter then moves on. If the counter is 5, this photo gets 5 and the next selection
            // gets 6. Deselecting never lowers the counter, so freed numbers are not handed out
            // again here.
            order = DeviceManager.getCounter();
            item.sortOrder = order;
            AppState.selectedMap.put(item.imageId, Integer.valueOf(item.sortOrder));
            AppState.selectedAlbums.add(AppState.albums.get(this.albumIndex).bucketId);
            DeviceManager.setCounter(order + 1);
            selectedCount++;
            holder.selectionIcon.setImageResource(R.mipmap.ic_select_photo);
            holder.selectionView.setBackgroundColor(Color.parseColor("#66000000"));
        }
    }
}
