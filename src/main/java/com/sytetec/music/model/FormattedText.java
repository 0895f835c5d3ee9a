/*
 * Pairs a key with a source string and, on first use, derives the display text through
 * LocationManager2's stripAdminSuffix, then caches it.
 */
package com.sytetec.music.model;

import com.sytetec.music.api.LocationManager2;

public class FormattedText {

    String key;
    String source;
    String formatted;

    public FormattedText(String key, String source) {
        this.key = key;
        this.source = source;
    }

    public String getKey() {
        return key;
    }

    public String getFormatted() {
        if (formatted == null && source != null)
            formatted = LocationManager2.getInstance().stripAdminSuffix(source);
        return formatted;
    }
}
