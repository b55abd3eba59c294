/*
 * Mutable holder for one media entry; sortOrder starts at -1 and imageId starts null.
 */
package app.media.model;

import android.net.Uri;

public class MediaItem{
	public Uri uri;
	public String bucketId;
	public int sortOrder = -1;
	public Integer imageId;
}
