/*
 * Supplies the extension provider for WAV audio, reporting the single extension "wav" to the
 * AudioFormats registry.
 */
package com.android.effctsphotovideoaudio.audiorelated;

public class WavExtensions extends AudioFormats {

    public static ExtensionProvider create() {
        return new ExtensionProvider() {
            @Override
            public String[] getExtensions() {
                return new String[] { "wav" };
            }
        };
    }

}
