/*
 * Callbacks a decoding player sends to its owner as playback starts, progresses, stops or fails.
 */
package com.zennero.Zennero.openmxplayer;

public interface PlayerEvents {
	public void onStart(String mime, int sampleRate, int channels, long duration);
	public void onPlay();
	public void onPlayUpdate(int percent, long currentms, long totalms);
	public void onStop();
	public void onError();
}
