// Stand-in for the XpRollFilter effect (a GPUImage shader filter): plain, it changes no pixel.
package effects;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class XpRollFilter extends GPUImageFilter {
    public XpRollFilter(Context context) {
    }
}
