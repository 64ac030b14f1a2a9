// Stand-in for ExoPlayer 1.x's MediaCodecVideoTrackRenderer (only ExoPlayer 2, package exoplayer2, is served).
// Only named in the app's signatures; the stand-in player renders no video.
package com.google.android.exoplayer;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    /**
     * Package-private, unlike the library's public constructors, so only this package can build
     * one.
     */
    MediaCodecVideoTrackRenderer() {
    }
}
