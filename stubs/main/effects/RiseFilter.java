// Stand-in for the RiseFilter effect (a GPUImage shader filter): plain, it changes no pixel.
package effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class RiseFilter extends GPUImageFilter {
    public RiseFilter(Context context) {
    }
}
