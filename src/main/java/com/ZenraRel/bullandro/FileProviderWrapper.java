package com.ZenraRel.bullandro;

import android.support.v4.content.FileProvider;

/**
 * Wrapper around the FileProvider from the Android Support Library.
 */
public class FileProviderWrapper extends FileProvider {
    /**
     * The system instantiates providers reflectively, so a public no-arg constructor is required.
     */
    public FileProviderWrapper() {
        super();
    }
}
