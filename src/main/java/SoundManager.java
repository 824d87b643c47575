import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

/*
* SoundManager-Klasse
* Spielt Sounds und Musik
*/

public final class SoundManager implements javax.microedition.media.PlayerListener
{
	/**
	 * One slot per sound id 0..8. A slot stays null until loaded, and again after a failed load,
	 * so playSound() tries loading it again.
	 */
	private com.nokia.mid.sound.Sound[] sounds; //Sounds (s. unten)
	private javax.microedition.media.Player midiPlayer; //Spieler für MIDI-Musik
	
	/**
	 * Only this sound's state decides whether soundBusy can be cleared.
	 */
	private int lastSound; //zuletzt gespielter Sound (zum Überschreiben)
	
	private VolumeControl volumeControl;
	
	public boolean soundEnabled = true; //Sounds an/aus
	private boolean soundBusy = false; //wenn true wird Sound ignoriert
	private boolean musicPlaying = false; //gibt an ob MIDI gerade läuft (dann kein anderer Sound)
	
	private Class resourceClass;
	private int len;
	
	
	//Konstruktor - initialisiert Sound-Array und Class-Objekt
	public SoundManager()
	{
		// Nine slots. playSound() turns away ids of 9 and above before indexing.
		sounds = new com.nokia.mid.sound.Sound[9];
		resourceClass = getClass();
	}
	
	
	//Sound laden
	public void loadSound(int id)
	{
		String fname = null;
		String resource = "";
		
		switch(id)
		{
			case 0: fname = "button"; break; //Button (wenn gePress't wird)
			// Id 1 has no file, so its slot always stays null.
			case 1: return; //n/a bei Fusermox
			case 2: fname = "exp"; break; //Explosion
			case 3: fname = "emp"; break; //EMP
			case 4: fname = "heatseeker"; break; //Heatseeker
			case 5: fname = "airstrike"; break; //Airstrike
			case 6: fname = "alarm"; break; //Warnalarm
			case 7: fname = "kasse"; break; //Kasse (Upgrade gekauft etc.)
			case 8: fname = "no"; break; //No-Ton
		}
		
		try
		{
			// A relative name, so Class.getResourceAsStream looks it up in this class's package.
			// The music uses an absolute path instead.
			resource = fname+".wav";
			InputStream i = getClass().getResourceAsStream(resource);
			
			// The stream gives no length up front. So it is read once only to count the bytes,
			// then opened again and read fully into an array of exactly that size.
			int buf = -1;
			byte[] buffer = new byte[1024];
			len = 0;
			
			//Länge ermitteln
			while((buf = i.read(buffer)) > -1)
			{
				len = len + buf;
			}
			
			i.close();
			
			resource = fname+".wav";
			i = getClass().getResourceAsStream(resource);
			
			//Sound laden
			DataInputStream di = new DataInputStream(i);
			byte[] ba = new byte[len];
			di.readFully(ba);
			i.close();
			
			sounds[id] = new com.nokia.mid.sound.Sound(ba,
				com.nokia.mid.sound.Sound.FORMAT_WAV);								
		}
		catch(Exception e)
		{
			// On any failure the slot is left null.
			sounds[id] = null;
			System.out.println(""+e);
		}
	}
	
	
	//mehrere Sounds laden
	public void loadSoundRange(int s, int e)
	{
		for(int i=s; i<=e; i++)
		{
			loadSound(i);
		}
	}
	
	
	//MIDI-Musik laden
	public void loadMusic()
	{
		InputStream inAudio = resourceClass.getResourceAsStream("/fmbgm.mid");
		try
		{
			midiPlayer = Manager.createPlayer(inAudio, "audio/midi");
			midiPlayer.addPlayerListener(this);
			// realize() and prefetch() take the slow setup out of the first start() call.
			midiPlayer.realize();
			midiPlayer.prefetch();
			
			volumeControl = (VolumeControl)midiPlayer.getControl("VolumeControl");
			// VolumeControl levels run 0-100, so this is 40 %.
			volumeControl.setLevel(40);
		}
		catch(IOException ioe)
		{
			System.out.println(""+ioe);
		}
		catch(MediaException me)
		{
			System.out.println(""+me);
		}
	}
	
	
	//MIDI freigeben
	public void releaseMusic()
	{
		if(midiPlayer == null) return;
		try
		{
			midiPlayer.stop();
			midiPlayer.close();
			midiPlayer = null;
		}
		catch(MediaException me)
		{
			System.out.println(""+me);
		}
		musicPlaying = false;
	}
	
	
	//MIDI abspielen
	public void playMusic()
	{
		// Turning music off goes through here too: it stops instead of starting.
		if(!GameScreen.musicOn) //Musik aus?
		{
			stopMusic();
			return;
		}
		// Keeps a running track from being started again.
		if(musicPlaying) return;
		if(midiPlayer == null) loadMusic();
		if(midiPlayer == null) return;
		
		try
		{
			midiPlayer.start();
			musicPlaying = true;
		}
		catch(MediaException me)
		{
			System.out.println(""+me);
		}
	}
	
	
	//MIDI stoppen
	public void stopMusic()
	{
		if(midiPlayer == null) return;
		
		try
		{
			midiPlayer.stop();
		}
		catch(MediaException me)
		{
			System.out.println(""+me);
		}
		musicPlaying = false;
	}
	
	
	//Sound abspielen
	public void playSound(int id)
	{
		// soundBusy is cleared only once the previous sound has stopped playing. So a new sound
		// never cuts off the last one; requests made while it plays are dropped.
		if(sounds[lastSound] != null)
			if(sounds[lastSound].getState() != com.nokia.mid.sound.Sound.SOUND_PLAYING)
				soundBusy = false;
		
		// No sound effects are played at all while the music runs.
		if(!soundEnabled || soundBusy || musicPlaying)
			return;
		
		if(id >= 9)
		{
			System.out.println("Sound "+id+" - nicht vorhanden");
			System.out.println("Soundfehler: Sound "+id);
			return;
		}
				
		//Sound laden, falls er noch fehlt
		if(sounds[id] == null)
			loadSound(id);
		
		try
		{
			sounds[id].play(1);
			soundBusy = true;
		}
		catch(Exception e)
		{
			System.out.println(""+e);
		}
		finally
		{
			// Set even when playing failed, so the busy check follows the last requested id.
			lastSound = id;
		}
	}

	
	public void playerUpdate(javax.microedition.media.Player player, String event, Object data)
	{
		// At the end of the track the player is stopped and musicPlaying cleared, so playMusic()
		// can start it again. It does not loop by itself.
		if(event == javax.microedition.media.PlayerListener.END_OF_MEDIA)
		{
			//Musik ist zuende
			stopMusic();
		}
	}
}
