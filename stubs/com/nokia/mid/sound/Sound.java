/*
 * Stand-in for the Nokia handset API, which no registry serves: only what the game calls. The WAV
 * data is played through Java Sound.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

public class Sound
{
  public static final int FORMAT_WAV = 5;
  public static final int SOUND_PLAYING = 0;
  private static final int SOUND_STOPPED = 1;

  private final Clip clip;
  private volatile boolean playing;

  public Sound(byte[] data, int type) throws Exception
  {
    clip = AudioSystem.getClip();
    clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
    clip.addLineListener(event -> {
      if(event.getType() == LineEvent.Type.STOP)
        playing = false;
    });
  }

  /**
   * Plays the sound loops times from its start. It counts as playing from here until it ends.
   */
  public void play(int loops)
  {
    clip.setFramePosition(0);
    playing = true;
    clip.loop(loops - 1);
  }

  public int getState()
  {
    return playing ? SOUND_PLAYING : SOUND_STOPPED;
  }
}
