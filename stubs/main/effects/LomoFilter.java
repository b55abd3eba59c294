// Stand-in for the LomoFilter effect (a GPUImage shader filter): plain, it changes no pixel.
package effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class LomoFilter extends GPUImageFilter {
    public LomoFilter(Context context) {
    }
}
