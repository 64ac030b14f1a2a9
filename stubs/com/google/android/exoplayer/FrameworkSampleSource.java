// Stand-in for ExoPlayer 1.x's FrameworkSampleSource (only ExoPlayer 2, package exoplayer2, is served):
// the media to play, read by the stand-in player through android.media.MediaPlayer.
package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class FrameworkSampleSource {

    final Context context;
    final Uri uri;
    final Map<String, String> headers;

    /**
     * downstreamRendererCount is ignored, and unlike the library class this one reads no samples
     * itself.
     */
    public FrameworkSampleSource(Context context, Uri uri, Map<String, String> headers, int downstreamRendererCount) {
        if (context == null || uri == null) {
            throw new IllegalArgumentException("Context and Uri must not be null");
        }
        this.context = context;
        this.uri = uri;
        this.headers = headers == null ? null : new HashMap<String, String>(headers);
    }
}
