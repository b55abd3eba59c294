/*
 * Shows one row per photo album in a RecyclerView, each with its cover image, name, photo count
 * and a badge of how many of its photos are selected. The rows come from a private copy of the
 * list given to the constructor. The photo count and the badge are read from the shared AppState
 * lists, by the same position and by bucket id. When a row is bound, its position is stored as a
 * string tag on its cell. A click parses that tag back and asks the hosting MusicAlbumListActivity
 * to open that album, so the context must be that activity.
 */
package elralix.movie.albums.photosalbums;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.love.R;

import java.util.ArrayList;
import java.util.Collections;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import app.media.model.MediaSource;
import app.shared.data.state.AppState;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Filled only by the constructor copying the given list, so later changes to the caller's list
     * do not change the rows here. Rebinding after notifyDataSetChanged picks up new counts and
     * badges from AppState while the rows stay the same.
     */
    ArrayList<MediaSource> albums = new ArrayList();
    ImageLoader imageLoader;

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cellLayout;
        ImageView albumImage;
        TextView albumName;
        TextView photoCount;
        LinearLayout parentLayout;
        FrameLayout countFrame;
        TextView selectedCount;

        public AlbumViewHolder(View v) {
            super(v);
        }
    }

    public AlbumListAdapter(Context context, ImageLoader imageLoader, ArrayList<MediaSource> list) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.albums.addAll(list);
    }

    private void bindAlbum(int position, AlbumViewHolder holder) {
        // A zero-length fade shows the cover as soon as it has loaded. RGB_565 takes two bytes per
        // pixel instead of the four of ARGB_8888, so cached covers use half the memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new FadeInBitmapDisplayer(0)).showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.imageLoader.displayImage(this.albums.get(position).iconUri.toString(), holder.albumImage, options);
        holder.albumName.setText(new StringBuilder().append("").append(this.albums.get(position).bucketName).toString());
        // The count comes from AppState.albums, not from this adapter's list. It relies on
        // loadAlbums adding its playlists in the same bucket order as the album list it passes in.
        holder.photoCount.setText("" + AppState.albums.get(position).size);
        // The tag is the only link from a click back to its row: onClick parses this string to an
        // int, so a tag of "4" opens the fifth album.
        holder.cellLayout.setTag(new StringBuilder().append("").append(position).toString());
        // selectedAlbums holds one entry per selected photo, so the frequency of a bucket id is
        // the number of photos selected in it; for example, three picks from one bucket give 3.
        int count = Collections.frequency(AppState.selectedAlbums, this.albums.get(position).bucketId);
        // With no selected photos, the badge text and background are cleared explicitly, because a
        // recycled holder may still show another album's count.
        if (count == 0) {
            holder.selectedCount.setText("");
            holder.countFrame.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        holder.selectedCount.setText("" + count);
        holder.countFrame.setBackgroundResource(R.mipmap.album_select_countbg);
    }

    private void bindOtherType(AlbumViewHolder albumViewHolder) {
    }

    @Override
    public int getItemCount() {
        return this.albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AlbumViewHolder holder = null;
        if (viewType == 1) {
            View albumview = LayoutInflater.from(this.context).inflate(R.layout.matrial_row_list, parent, false);
            holder = new AlbumViewHolder(albumview);
            holder.parentLayout = (LinearLayout) albumview.findViewById(R.id.llGridParentCell);
            holder.cellLayout = (LinearLayout) albumview.findViewById(R.id.llGridCell);
            // One listener, this adapter, serves every row; onClick tells rows apart by view id
            // and tag.
            holder.cellLayout.setOnClickListener(this);
            holder.albumImage = (ImageView) albumview.findViewById(R.id.ivAlbumPhoto);
            holder.albumName = (TextView) albumview.findViewById(R.id.tvAlbumName);
            holder.photoCount = (TextView) albumview.findViewById(R.id.tvNoOfImg);
            holder.countFrame = (FrameLayout) albumview.findViewById(R.id.flCount);
            holder.selectedCount = (TextView) albumview.findViewById(R.id.tvCount);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        AlbumViewHolder holder = (AlbumViewHolder) genericHolder;
        if (getItemViewType(position) == 1) {
            bindAlbum(position, holder);
        } else if (getItemViewType(position) == 2) {
            bindOtherType(holder);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the cell layout is handled here. Its tag was set to the row position in bindAlbum,
        // and the context must be a MusicAlbumListActivity or the cast throws ClassCastException.
        if (view.getId() == R.id.llGridCell) {
            ((MusicAlbumListActivity) this.context).openBucket(Integer.parseInt(new StringBuilder().append("").append(view.getTag()).toString()));
        }
    }
}
