package app.media.model;

public class MediaStats{
	/**
	 * These ints start at zero; caption and label start null.
	 */
	public int width,height;
	public int left,top;
	public String caption;
	public String label;
}
