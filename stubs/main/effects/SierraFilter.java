// Stand-in for the SierraFilter effect (a GPUImage shader filter): plain, it changes no pixel.
package effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class SierraFilter extends GPUImageFilter {
    public SierraFilter(Context context) {
    }
}
