// Stand-in for GPUImage 1.x's GPUImageFilter (an OpenGL ES shader): plain, it changes no pixel.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
