// Stand-in for the LordKelvinFilter effect (a GPUImage shader filter): plain, it changes no pixel.
package effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class LordKelvinFilter extends GPUImageFilter {
    public LordKelvinFilter(Context context) {
    }
}
