package slideshow.frame.editor.util;

/**
 * The place of the photo inside a frame, in pixels.
 */
public class FrameRect {
    /**
     * All four fields start at 0. width and height are sizes, not right and bottom edges.
     */
    public int left;
    public int top;
    public int width;
    public int height;
}
