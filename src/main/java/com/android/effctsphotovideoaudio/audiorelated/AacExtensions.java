/*
 * Supplies the extension provider for AAC audio, reporting "aac" and "m4a" to the shared
 * AudioFormats registry.
 */
package com.android.effctsphotovideoaudio.audiorelated;

public class AacExtensions extends AudioFormats {

    public static ExtensionProvider create() {
        return new ExtensionProvider() {
            @Override
            public String[] getExtensions() {
                return new String[] { "aac", "m4a" };
            }
        };
    }
}
