/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no registry serves.
 * A phone has its own; this one is kept out of the game's jar and handed to the emulator.
 * It plays WAV data through the host's MMAPI player.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * A sound made from WAV bytes.
 */
public class Sound implements PlayerListener {
	public static final int FORMAT_TONE = 1;
	public static final int FORMAT_WAV = 5;
	public static final int SOUND_PLAYING = 0;
	private static final int SOUND_STOPPED = 1;

	private byte[] data;
	private Player player;
	private boolean playing;

	/**
	 * @param aData The sound's bytes.
	 * @param aFormat FORMAT_WAV; this stand-in cannot play tone data.
	 * @throws IllegalArgumentException if the data is not a WAV sound.
	 */
	public Sound( byte[] aData, int aFormat )
	{
		// Tone data and any bytes that are not WAV throw here, in this stub. Nokia's Sound also
		// accepts FORMAT_TONE.
		if( aFormat != FORMAT_WAV || aData.length < 12
			|| !new String( aData, 0, 4 ).equals( "RIFF" ) || !new String( aData, 8, 4 ).equals( "WAVE" ) )
		{
			throw new IllegalArgumentException( "not a WAV sound" );
		}
		data = aData;
	}

	public int getState()
	{
		return playing ? SOUND_PLAYING : SOUND_STOPPED;
	}

	/**
	 * Plays the sound from its start.
	 * @param aLoop 0 repeats without end, 1 plays once.
	 */
	public void play( int aLoop )
	{
		stop();
		try
		{
			// A new player every time: the emulator's player closes itself once it stops.
			player = Manager.createPlayer( new ByteArrayInputStream( data ), "audio/x-wav" );
			player.addPlayerListener( this );
			if( aLoop != 1 )
			{
				player.setLoopCount( aLoop == 0 ? -1 : aLoop );
			}
			player.start();
			playing = true;
		}
		catch( Exception aException )
		{
			// No sound device: the sound stays silent, as on a phone with sound off.
			player = null;
		}
	}

	public void stop()
	{
		playing = false;
		if( player != null )
		{
			player.close();
			player = null;
		}
	}

	public void playerUpdate( Player aPlayer, String aEvent, Object aData )
	{
		if( aPlayer == player && ( aEvent.equals( END_OF_MEDIA ) || aEvent.equals( CLOSED ) ) )
		{
			playing = false;
		}
	}
}
