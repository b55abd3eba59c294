package app.media.model;

public class MediaStats{
	/**
	 * These ints start at zero; imageUri and bucketId start null.
	 */
	public int imageId,rowId;
	public int cropGroup,position;
	public String imageUri;
	public String bucketId;
}
