/*
 * Shows the chosen images in a grid, one cell per entry of AppState.selectedMedia, with edit and
 * remove buttons on each cell. Cells are recycled through a holder kept in the view's tag. Each
 * bind loads either the image's own uri or, for an edited image, its entry in AppState.groupUris.
 * Both buttons pass the cell position to the hosting AllMusicSelectImageActivity, so the context
 * must be that activity.
 */
package elralix.movie.albums.photosalbums;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.exchange.replacement.griditem.BaseGridAdapter;
import com.jalvomex.love.R;

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.shared.data.state.AppState;

public class SelectedImageAdapter extends BaseGridAdapter {
    private DisplayImageOptions displayOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Applied to the image each time its cell is bound, so a change made through setScaleType
     * reaches a cell only when it is bound again.
     */
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
    Context context;

    public SelectedImageAdapter(Context context, List<?> images, int cols) {
        super(context, images, cols);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // EXACTLY_STRETCHED decodes each bitmap to the exact size of its target view, scaling up
        // when needed, and RGB_565 halves the memory per pixel compared with ARGB_8888.
        builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        this.displayOptions = builder.build();
        this.context = context;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public ImageView.ScaleType getScaleType() {
        return this.scaleType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        // A new cell is inflated only when there is no view to reuse; otherwise the holder saved
        // in its tag spares the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid, null);
            holder = new ImageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        holder.bindPosition(position);
        return convertView;
    }

    private class ImageViewHolder {
        private ImageView itemImage;
        private ImageView editButton;
        private ImageView removeButton;

        private ImageViewHolder(View view) {
            itemImage = (ImageView) view.findViewById(R.id.item_img);
            editButton = (ImageView) view.findViewById(R.id.img_edit);
            removeButton = (ImageView) view.findViewById(R.id.img_remove);
        }

        void bindPosition(final int position) {
            // A crop group of -1 or below means the image has not been edited.
            int cropGroup = AppState.selectedMedia.get(position).cropGroup;
            // An edited image is shown from its entry in AppState.groupUris
            String path = cropGroup > -1 ? AppState.groupUris.get(cropGroup).iterator().next()
                    : AppState.selectedMedia.get(position).imageUri;
            // Set on every bind, because a recycled view may have been bound under an earlier
            // scale type.
            itemImage.setScaleType(SelectedImageAdapter.this.scaleType);
            imageLoader.displayImage(path, itemImage, displayOptions);
            // Listeners are replaced on every bind, so a recycled cell reports its current
            // position rather than the one it was created for.
            this.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AllMusicSelectImageActivity) SelectedImageAdapter.this.context).openEditor(position);
                }
            });
            // Removal is handed to the activity with the position; nothing is removed from
            // AppState here.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AllMusicSelectImageActivity) SelectedImageAdapter.this.context).confirmDelete(position);
                }
            });
        }
    }
}
