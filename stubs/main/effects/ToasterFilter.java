// Stand-in for the ToasterFilter effect (a GPUImage shader filter): plain, it changes no pixel.
package effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ToasterFilter extends GPUImageFilter {
    public ToasterFilter(Context context) {
    }
}
