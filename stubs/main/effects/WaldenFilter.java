// Stand-in for the WaldenFilter effect (a GPUImage shader filter): plain, it changes no pixel.
package effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class WaldenFilter extends GPUImageFilter {
    public WaldenFilter(Context context) {
    }
}
