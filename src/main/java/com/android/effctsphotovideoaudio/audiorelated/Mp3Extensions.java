/*
 * Supplies the extension provider for MP3 audio, reporting the single extension "mp3" to the
 * AudioFormats registry.
 */
package com.android.effctsphotovideoaudio.audiorelated;

public class Mp3Extensions extends AudioFormats {

    public static ExtensionProvider create() {
        return new ExtensionProvider() {
            @Override
            public String[] getExtensions() {
                return new String[] { "mp3" };
            }
        };
    }

}
