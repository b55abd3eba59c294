/*
 * Supplies the extension provider for 3GPP and AMR audio, reporting "3gpp", "3gp" and "amr" to
 * AudioFormats.
 */
package com.android.effctsphotovideoaudio.audiorelated;

public class ThreeGppExtensions extends AudioFormats {

    public static ExtensionProvider create() {
        return new ExtensionProvider() {
            @Override
            public String[] getExtensions() {
                return new String[] { "3gpp","3gp", "amr" };
            }
        };
    }

}
