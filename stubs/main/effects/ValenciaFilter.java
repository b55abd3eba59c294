// Stand-in for the ValenciaFilter effect (a GPUImage shader filter): plain, it changes no pixel.
package effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ValenciaFilter extends GPUImageFilter {
    public ValenciaFilter(Context context) {
    }
}
