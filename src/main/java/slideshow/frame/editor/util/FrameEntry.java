package slideshow.frame.editor.util;

/**
 * One frame of the movie editor's list: where its picture is ("assets://..." or "file://...")
 * and its name.
 */
public class FrameEntry {
    /**
     * Fields are public and mutable, so every holder of an entry sees later changes.
     */
    public String uri;
    public String name;
    public boolean enabled;

    public FrameEntry(String uri, String name, boolean enabled) {
        this.uri = uri;
        this.name = name;
        this.enabled = enabled;
    }
}
