/*
 * Supplies the photo-picker pages to a ViewPager: position 0 builds an AllPhotosFragment and every
 * other position an AlbumPhotosFragment, each given the shared context and image loader.
 */
package elralix.movie.albums.photosalbums;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    Context context;
    int count;
    ImageLoader imageLoader;

    public PhotoPagerAdapter(FragmentManager fm, int count, Context context, ImageLoader imageLoader) {
        super(fm);
        this.context = context;
        this.count = count;
        this.imageLoader = imageLoader;
    }

    @Override
    public Fragment getItem(int pos) {
        return pos == 0 ? new AllPhotosFragment(context, imageLoader) : new AlbumPhotosFragment(context, imageLoader);
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes each notifyDataSetChanged treat every page as gone, so the fragments
        // are destroyed and rebuilt through getItem.
        return POSITION_NONE;
    }
}
