// Stand-in for the HadsonFilter effect (a GPUImage shader filter): plain, it changes no pixel.
package effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class HadsonFilter extends GPUImageFilter {
    public HadsonFilter(Context context) {
    }
}
