/*
 * Builds a static registry of audio file extensions from a fixed array of providers, gathering
 * every reported extension into an ordered list and a map from extension to its provider. Both are
 * filled once, at class initialisation, and getAllExtensions copies the list out as a new array.
 */
package com.android.effctsphotovideoaudio.audiorelated;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioFormats {
    public interface ExtensionProvider {
        String[] getExtensions();
    }

    /**
     * Array order sets list order: aac, m4a, 3gpp, 3gp, amr, mp3, wav.
     */
    static ExtensionProvider[] providers =
            new ExtensionProvider[] { AacExtensions.create(),ThreeGppExtensions.create(),Mp3Extensions.create(), WavExtensions.create() };

    static ArrayList<String> extensions;
    static HashMap<String, ExtensionProvider> extensionProviders;

    static {
        extensions = new ArrayList<String>();
        extensionProviders = new HashMap<String, ExtensionProvider>();
        for (ExtensionProvider provider : providers) {
            // A repeated extension would appear twice in the list, while the map keeps only the
            // later provider.
            for (String extension : provider.getExtensions()) {
                extensions.add(extension);
                extensionProviders.put(extension, provider);
            }
        }
    }

    public static String[] getAllExtensions() {
        return extensions.toArray(new String[extensions.size()]);
    }
}
