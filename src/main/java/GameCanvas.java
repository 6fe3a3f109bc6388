import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The GameCanvas class is the full-screen canvas of the game. It extends FullCanvas and implements the Runnable interface.
 * It runs the game loop on its own thread, loads resources, images and sounds, keeps the game data in a record store,
 * and forwards key events, painting and hide notifications to the GameEngine.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    private byte[] resourceBytes;
	private InputStream resourceStream;
	private RecordStore recordStore;
	private MIDlet midlet;
	private Display display;
	private GameEngine engine;

	private Sound[] midiSounds;
	private Sound[] toneSounds;
	private Sound[] wavSounds;
	private int midiCount;
	private int midiCapacity;
	private int toneCount;
	private int toneCapacity;
	private int wavCount;
	private int wavCapacity;

	private volatile boolean running = true;
	private Thread thread = new Thread(this);
	private long sleepTimeMs;
	private long frameTimeMs;
	
	/**
	 * Constructs a new instance of the GameCanvas class and creates a new thread for the run method.
	 */
	public GameCanvas() {
		// The thread starts before the MIDlet and display are set; run waits for the MIDlet before
		// using them.
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}
	
	/**
	 * This method allocates the slots for the sounds; a count of 0 or less leaves that kind of sound unchanged.
	 * @param freeSlots Unused.
	 * @param numWavSounds The number of WAV sounds.
	 * @param numToneSounds The number of tone sounds.
	 * @param numMidiSounds The number of MIDI sounds.
	 */
	public void allocateSounds(int freeSlots,
				   int numWavSounds,
				   int numToneSounds,
				   int numMidiSounds)
	{
		// A zero or negative count keeps the earlier array and counts, so sounds already loaded
		// stay playable.
		if( numWavSounds > 0 )
		{
			wavCount = 0;
			wavCapacity = numWavSounds;
			wavSounds = new Sound[ numWavSounds ];
		}

		if( numToneSounds > 0 )
		{
			toneCount = 0;
			toneCapacity = numToneSounds;
			toneSounds = new Sound[ numToneSounds ];
		}

		if( numMidiSounds > 0 )
		{
			midiCount = 0;
			midiCapacity = numMidiSounds;
			midiSounds = new Sound[ numMidiSounds ];
		}
	}
	
	private void closeRecordStore() {
		if (recordStore == null)
			return;
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			logError("closeRecordStore", e);
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to release the resource stream and the loaded resource bytes. 
	 * It closes the resourceStream, sets the resourceStream and resourceBytes fields to null and triggers the garbage collector.
	 */
	public void releaseResources() { 
		try {
			if (resourceStream != null) resourceStream.close();
		} catch (IOException e) {
			logError("releaseResources", e);
		}
        resourceStream = null;
		resourceBytes = null;		
		System.gc();
	}

	// Errors are not reported.
	private void logError(String aMethod, Exception aException) {
	}

	/**
	 * This method is used to draw an image on the canvas.
	 * @param aGraphics The graphics context used to draw.
	 * @param theBitmap The image to be drawn.
	 * @param aX The x coordinate of the location on the canvas at which to draw the image.
	 * @param aY The y coordinate of the location on the canvas at which to draw the image.
	 */
	public void drawImageAt( Graphics aGraphics, Image theBitmap, int aX, int aY )
	{
		aGraphics.drawImage(theBitmap, aX, aY, Graphics.LEFT | Graphics.TOP);
	}
	

	/**
	 * This method is used to draw strings on the canvas, optionally with a black outline.
	 * @param aGraphics The graphics context used to draw.
	 * @param theText The text to be drawn.
	 * @param axLoc The x coordinate of the location on the canvas at which to draw the text.
	 * @param ayLoc The y coordinate of the location on the canvas at which to draw the text.
	 * @param aAlignment The anchor of the text.
	 * @param aColor The color to use for drawing the text.
	 * @param aOutline TRUE for outline black color.
	 */
	public void drawOutlinedString(Graphics aGraphics, String theText, int axLoc, int ayLoc, int aAlignment, int aColor, boolean  aOutline)
	{
		if (aOutline)
		{
			aGraphics.setColor(0x000000);
			aGraphics.drawString(theText,axLoc - 1, ayLoc, aAlignment);
			aGraphics.drawString(theText,axLoc + 1, ayLoc, aAlignment);
			aGraphics.drawString(theText,axLoc, ayLoc - 1, aAlignment);
			aGraphics.drawString(theText,axLoc, ayLoc + 1, aAlignment);
		}
		aGraphics.setColor(aColor);
		aGraphics.drawString(theText, axLoc, ayLoc, aAlignment);
	}
	
	/**
	 * This method is used to create a font for text in a game canvas. 
	 * It takes in three parameters: aFace, aStyle, and aSize. 
	 * @param aFace The type of font.
	 * @param aStyle The style of the font with integer bit flags BOLD, ITALIC, and UNDERLINED.
	 * @param aSize The size of the font: SMALL, MEDIUM, or LARGE.
	 * @return Returns the retrieved Font based on the parameters.
	 */
	public static Font createFont(int aFace, int aStyle, int aSize) {
		return Font.getFont(aFace, aStyle, aSize);
	}

	/**
	 * This method returns the height of the specified image.
	 * @param aImage The specified image.
	 * @return The height of the specified image.
	 */
	public int getImageHeight(Image aImage) {
		return aImage.getHeight();
	}
	
	/**
	 * This method returns the width of the specified image.
	 * @param aImage The specified image.
	 * @return The width of the specified image.
	 */
	public int getImageWidth( Image aImage )
	{
		return aImage.getWidth();
	}

	/**
	 * This method reads the next resource from the open resource stream and returns its size. 
	 * The resource is preceded by its size in 4 bytes; its bytes are kept in resourceBytes.
	 * @return The size of the resource, or 0 if nothing was loaded.
	 */
	public int loadResource()
	{
		byte[] nSizeBytes = new byte[4];
		int nResourceSize = 0;
		ByteArrayOutputStream nOutputStream = new ByteArrayOutputStream();

        try {
            // A short read is not checked; unread size bytes stay zero and give a smaller size.
            resourceStream.read(nSizeBytes, 0, 4);
        } catch (IOException e) {
            logError("load resource header", e);
            return 0;
        }

        // NOTE: Little-endian byte order
        for( int nByte = 0; nByte < 4; ++nByte )
		{
			int nSizeByte = nSizeBytes[ nByte ];
			// Java bytes are signed, so negative values are shifted into 0 to 255 before being
			// combined.
			if( nSizeByte < 0 ) nSizeByte += 256;
			// The first byte is the lowest; bytes 0x10 0x02 0x00 0x00 give 16 + 2*256 = 528.
			nResourceSize += nSizeByte << ( 8 * nByte );
		}

		if( nResourceSize == 0 ) 
			return 0;

		for( int i = 0; i < nResourceSize; i++ )
		{
			try 
			{
                // At end of stream read returns -1, which is written as the byte 0xFF rather than
                // stopping the loop.
                nOutputStream.write(resourceStream.read());
            } 
			catch( IOException aException ) 
			{
				logError( "load resource bytes", aException );
				return 0;
			}
		}

        resourceBytes = nOutputStream.toByteArray();
        nOutputStream = null;
		System.gc();
		
		return nResourceSize;
	}

    public byte[] getResourceBytes() { return resourceBytes; }
	
	
	/**
	 * Creates an image from the next resource.
	 * @return The resource image to be drawn, or null if nothing was loaded.
	 */
	public Image createResourceImage() {
		int nResourceSize = loadResource();
		if( nResourceSize == 0 ) return null;
		
		// Uses the bytes just kept in resourceBytes; a later load replaces them.
		return Image.createImage( resourceBytes, 0, nResourceSize );
	}
	
	
	// Type 1 loads a WAV sound, types 0 and 3 are refused, any other type loads a tone sound.
	public int loadSound( int aSoundType ) 
	{
		// Only type 1 fills the WAV array; any other accepted type goes into the tone array, but
		// its capacity is checked only for type 2.
		if( aSoundType == 3 ||
			aSoundType == 0 )
		{
			return -1;
		}
		
		if( aSoundType == 1 && wavCount == wavCapacity)
		{
			return -1;
		}

		if( aSoundType == 2 && toneCount == toneCapacity)
		{
			return -1;
		}

		int nSize = loadResource();
		if( nSize == 0 )
		{
			return -1;
		}
		
		if( aSoundType == 1 )
		{
			try	
			{
				wavSounds[wavCount] = new Sound( resourceBytes, Sound.FORMAT_WAV );
			} 
			catch( IllegalArgumentException nIAE ) 
			{
				logError( "loadSound : new Sound( FORMAT_WAV )", nIAE );				
			}
			
			if( wavSounds[wavCount] == null )
				return -1;
			
			wavCount++;
			// IDs from 2000 are WAV sounds, 3000 tone, 4000 MIDI; playSound and stopSound split
			// them by these bases.
			return 2000 + wavCount - 1;
		}

		try
		{	
			toneSounds[toneCount] = new Sound( resourceBytes, Sound.FORMAT_TONE );
		}	
		catch( IllegalArgumentException nIAE)
		{
			logError( "loadSound : new Sound( FORMAT_TONE )", nIAE );				
		}

		if( toneSounds[toneCount] == null )
			return -1;

		toneCount++;
		return 3000 + toneCount - 1;
	}
	
	
	public int getStringWidth( Font aFont, String aString )
	{
		return aFont.stringWidth( aString );
	}
	
	public void hideNotify() 
	{
		if( engine != null )
		{
			engine.pauseGame();
		}
	}
	
	
	public void keyPressed(int aKey) 
	{
		int nKey = mapKeyCode( aKey );
		// Keys mapped to 8008, and keys pressed before run has made the engine, are dropped.
		if( nKey != 8008 && engine != null )
		{
			engine.handleKey( nKey, true );
		}
	}
	
	// Maps a key code to a game key; 8008 marks a key without a game meaning.
	private int mapKeyCode( int aKeyCode )
	{
		switch( aKeyCode )
		{
		// Codes -6 and -7 are the left and right soft keys on this platform; they are checked
		// before game actions so they keep their own meaning.
		case -7 : return 6; // soft key
		case -6 : return 5; // soft key
		// These keys are blocked here so getGameAction cannot turn them into movement or fire.
		case KEY_POUND :
		case KEY_STAR :
		case KEY_NUM0 :
		case KEY_NUM1 :
		case KEY_NUM3 :
		case KEY_NUM7 :
		case KEY_NUM9 : return 8008;
		}

		switch( getGameAction( aKeyCode ) )
		{
		case UP: return 1;
		case LEFT: return 3;
		case RIGHT: return 4;
		case DOWN: return 2;
		case FIRE: return 5;
		}

		return 8008;
	}
	
	
	
	public void keyReleased(int aKey) 
	{
		int nKey = mapKeyCode( aKey );
		if( nKey != 8008 && engine != null )
		{
			engine.handleKey( nKey, false );
		}
	}
	
	
	
	public byte[] loadRecord( int aRecordSize )
	{
		// The record size only shapes an array that is replaced by the stored record; any failure
		// returns null.
		byte[] theData = new byte[aRecordSize];
		try
		{
			theData = recordStore.getRecord( 1 );
			return theData;
		}
		catch( Exception aException )
		{
			return null;
		}
	}
	
	private void openRecordStore() 
	{
		try 
		{
			// The store is named after the MIDlet-Name property and created if absent.
			recordStore = RecordStore.openRecordStore( midlet.getAppProperty( "MIDlet-Name" ), true );
		} 
		catch( Exception aException ) 
		{
			logError( "openRecordStore", aException );
			aException.printStackTrace();
		}
	}
	
	/**
	 * This method opens a resource at the specified file path. 
	 * It returns a boolean value indicating whether the resource was successfully opened or not.
	 * @param aResourcePath The resource location.
	 * @return TRUE if the resource is successfully opened; FALSE otherwise.
	 */
	public boolean openResource( String aResourcePath )
	{
		resourceStream = getClass().getResourceAsStream( aResourcePath );
		return resourceStream != null;
	}
	
	/**
	 * This method paints the engine's components on a graphic instance.
	 * @param g The graphics instance.
	 */
	public void paint(Graphics g) 
	{
		if( engine != null )
		{
			engine.paint( g );
		}
	}
	
	// Plays the sound if it is not already playing; loop count 0 repeats it endlessly, 1 plays it once.
	public boolean playSound( int nSoundID, boolean nIsBackgroundMusic )
	{
		if( nSoundID >= 4000 )
		{
			int midiSoundSequenceIndex = nSoundID - 4000;

			if( midiSoundSequenceIndex < midiCapacity && midiSounds[midiSoundSequenceIndex] != null && midiSounds[midiSoundSequenceIndex].getState() != Sound.SOUND_PLAYING )
			{
		        	// Loop count 0 repeats the sound without end, used for background music; 1
		        	// plays it once.
		        	midiSounds[midiSoundSequenceIndex].play(
					((nIsBackgroundMusic) ? 0 : 1) );
				return true;
			}
		}
		else if( nSoundID >= 3000 )
		{
			int toneIndex = nSoundID - 3000;

			if( toneIndex < toneCapacity && toneSounds[toneIndex] != null && toneSounds[toneIndex].getState() != Sound.SOUND_PLAYING )
			{
		        	toneSounds[toneIndex].play(
					((nIsBackgroundMusic) ? 0 : 1) );
				return true;
			}
		}
		else if( nSoundID >= 2000 )
		{
			int wavSoundIndex = nSoundID - 2000;

			if( wavSoundIndex < wavCapacity && wavSounds[wavSoundIndex] != null && wavSounds[wavSoundIndex].getState() != Sound.SOUND_PLAYING )
			{
		        	wavSounds[wavSoundIndex].play(
					((nIsBackgroundMusic) ? 0 : 1) );
				return true;
			}
		}

		return false;
	}
	
	
	public void run()
	{
		// Waits until Entry has set the MIDlet, since the record store name and the final
		// notifyDestroyed need it.
		while( midlet == null )
		{
			try
			{
				Thread.sleep( 100 );
			}
			catch( InterruptedException nIE )
			{
				logError( "run - sleep", nIE );
			}
		}

		openRecordStore();

		engine = new GameEngine( this );

		while( running ) 
		{
			// Store the base time for the sleep
			long nBaseTimeMs = System.currentTimeMillis();
			
			engine.tickTimer();
			repaint();
			// Waits for paint to finish so a frame's drawing never overlaps the next tick.
			serviceRepaints();
			
			// Sleeping rest of the 83 ms frame
			frameTimeMs = System.currentTimeMillis();
			frameTimeMs -= nBaseTimeMs;
			
			// A frame lasts 83 ms, about 12 frames a second; work taking 30 ms leaves a 53 ms
			// sleep.
			sleepTimeMs = 83 - frameTimeMs;
			
			if (sleepTimeMs > 0) 
			{
				try 
				{
					Thread.sleep(sleepTimeMs);
					
				}
				catch( InterruptedException aException )
				{
					logError( "run - sleep", aException );
				}
			}
			else
			{
			  // Work took a whole frame or more, so the thread only yields to let others run
			  // before the next tick.
			  Thread.yield();
			  frameTimeMs = System.currentTimeMillis();
			  frameTimeMs -= nBaseTimeMs;
			  sleepTimeMs = 0;
			}
		}
		
		// Runs only after stopRunning ends the loop; then the MIDlet is told it has been
		// destroyed.
		closeRecordStore();

		midlet.notifyDestroyed();
	}
	
	public boolean saveRecord( byte[] theData )
	{
		try
		{
			// Record 1 is overwritten when it exists; if that fails a record is added instead,
			// which is record 1 only in an empty store.
			recordStore.setRecord( 1, theData, 0, theData.length );
		}
		catch( Exception aException )
		{
			try
			{
				recordStore.addRecord( theData, 0, theData.length );	
			}
			catch( Exception anotherException )
			{
				logError( "saveRecord", aException );
				aException.printStackTrace();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * This method is used to set the color of the Graphics object to the specified color.
	 * @param aGraphics The specified Graphics object.
	 * @param aColor The specified color in RGB format.
	 */
	public void setColor( Graphics aGraphics, int aColor )
	{
		aGraphics.setColor( aColor );
	}	
	
	
	public void setDisplay(Display aDisplay) { display = aDisplay; }
	public void setMidlet( MIDlet aMidlet ) { midlet = aMidlet; }
	public void sizeChanged(int aWidth, int aHeight) {}

	/**
	 * Vibrates the phone through the Display that Entry handed over.
	 * @param aFrequency Unused; MIDP sets no vibration frequency.
	 * @param aDuration The vibration time in milliseconds.
	 */
	public void vibrate( int aFrequency, int aDuration )
	{
		display.vibrate( aDuration );
	}
	
	public void stopRunning() { running = false; }
	

	// Stops the sound only while it is playing.
	public boolean stopSound( int nSoundID )
	{
		if( nSoundID >= 4000 )
		{
			int midiSoundSequenceIndex = nSoundID - 4000;

			if( midiSoundSequenceIndex < midiCapacity && midiSounds[midiSoundSequenceIndex] != null && midiSounds[midiSoundSequenceIndex].getState() == Sound.SOUND_PLAYING )
			{
		        	midiSounds[midiSoundSequenceIndex].stop();
				return true;
			}
		}
		else if( nSoundID >= 3000 )
		{
			int toneSoundIndex = nSoundID - 3000;

			if( toneSoundIndex < toneCapacity && toneSounds[toneSoundIndex] != null && toneSounds[toneSoundIndex].getState() == Sound.SOUND_PLAYING )
			{
		        	toneSounds[toneSoundIndex].stop();
				return true;
			}
		}
		else if( nSoundID >= 2000 )
		{
			int wavSoundIndex = nSoundID - 2000;

			if( wavSoundIndex < wavCapacity && wavSounds[wavSoundIndex] != null && wavSounds[wavSoundIndex].getState() == Sound.SOUND_PLAYING )
			{
		        	wavSounds[wavSoundIndex].stop();
				return true;
			}
		}

		return false;
	}
}
