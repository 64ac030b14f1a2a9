// Stand-in for ExoPlayer 1.x's MediaCodecAudioTrackRenderer (only ExoPlayer 2, package exoplayer2, is served):
// marks the source whose audio the stand-in player plays; message 1 with a Float sets its volume.
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    /**
     * Package-private here, whereas ExoPlayer 1.x exposes MSG_SET_VOLUME publicly.
     */
    static final int MSG_SET_VOLUME = 1;

    final FrameworkSampleSource source;

    public MediaCodecAudioTrackRenderer(FrameworkSampleSource source) {
        if (source == null) {
            throw new IllegalArgumentException("source must not be null");
        }
        this.source = source;
    }
}
