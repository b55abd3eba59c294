// Stand-in for the InkwellFilter effect (a GPUImage shader filter): plain, it changes no pixel.
package effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class InkwellFilter extends GPUImageFilter {
    public InkwellFilter(Context context) {
    }
}
