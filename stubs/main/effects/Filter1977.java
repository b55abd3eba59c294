// Stand-in for the Filter1977 effect (a GPUImage shader filter): plain, it changes no pixel.
package effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class Filter1977 extends GPUImageFilter {
    public Filter1977(Context context) {
    }
}
