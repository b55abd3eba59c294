// Stand-in for the HefeFilter effect (a GPUImage shader filter): plain, it changes no pixel.
package effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class HefeFilter extends GPUImageFilter {
    public HefeFilter(Context context) {
    }
}
