/*
 * Mutable holder that groups MediaItem entries under one bucket id, with size kept as a separate
 * field.
 */
package app.media.model;

import java.util.ArrayList;

public class MediaPlaylist{
	public String bucketId;
	public int size;
	public ArrayList<MediaItem> items;
}
