/*
 * Mutable holder for one bucket: its id, its name and an icon Uri.
 */
package app.media.model;

import android.net.Uri;

public class MediaSource{
	public Uri iconUri;
	public String bucketId;
	public String bucketName;
}
