/*
 * Plays raw 16-bit PCM through an 8 kHz mono streaming AudioTrack. The caller fetches the shared
 * buffer with getDataInShort, fills it, then calls writeDataInShort, which starts playback if
 * needed. Once close runs, every method returns without doing anything.
 */
package com.jalsaria.xguardis;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
	public static final int AUDIO_ALAW = 0;
	public static final int AUDIO_MULAW = 1;

	private short[] dataInShort = null;
	private AudioTrack track = null;
	
	public AudioPlayer(){
		track = new AudioTrack(AudioManager.STREAM_MUSIC,
	                8000, 
	                AudioFormat.CHANNEL_OUT_MONO,
	                AudioFormat.ENCODING_PCM_16BIT,
	                4096,
	                AudioTrack.MODE_STREAM);
	}
	
	public short[] getDataInShort(int len){
		// The buffer is reused while the requested length is unchanged, so the caller overwrites
		// the array that writeDataInShort will send.
		if(dataInShort==null || dataInShort.length!=len){
			dataInShort = new short[len];
		}
		return dataInShort;
	}
	
	public void writeDataInShort(){
	    if (track ==null)
	        return;
		play();
		track.write(dataInShort, 0, dataInShort.length);
	}
	
	public void pause(){
	    if (track ==null)
	        return;
		track.pause();
		track.flush();
	}
	
	public void play(){
	    if (track ==null)
	        return;
	    if (track.getPlayState()!=AudioTrack.PLAYSTATE_PLAYING)
			track.play();
	}
	
	public void close(){
	    if (track ==null)
	        return;
		track.pause();
		track.flush();
		track.stop();
		track.release();
		// Clearing the field turns later calls into no-ops instead of touching a released track.
		track = null;
	}
}
