// Stand-in for the AmaroFilter effect (a GPUImage shader filter): plain, it changes no pixel.
package effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class AmaroFilter extends GPUImageFilter {
    public AmaroFilter(Context context) {
    }
}
