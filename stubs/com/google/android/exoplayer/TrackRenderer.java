// Stand-in for ExoPlayer 1.x's TrackRenderer (only ExoPlayer 2, package exoplayer2, is served):
// the base of what ExoPlayer.prepare() and sendMessage() take.
package com.google.android.exoplayer;

/**
 * Has none of the library's rendering methods, and only this package can subclass it.
 */
public abstract class TrackRenderer {

    TrackRenderer() {
    }
}
