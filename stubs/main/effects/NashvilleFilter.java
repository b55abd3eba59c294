// Stand-in for the NashvilleFilter effect (a GPUImage shader filter): plain, it changes no pixel.
package effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class NashvilleFilter extends GPUImageFilter {
    public NashvilleFilter(Context context) {
    }
}
