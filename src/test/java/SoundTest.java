/*
 * Drives the game with Handset key presses and reads private fields of GameScreen.audio by name to
 * check when music and sounds play. The tests run in name order because each starts from the
 * screen the previous one left: t1 ends in a new game, t2 fires inside it, and t3 goes back to the
 * menu.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Music and sounds through SoundManager, the emulator's MIDI player and the Nokia sound stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest
{
  static int lastSound()
  {
    return Handset.<Integer>get(GameScreen.audio, "lastSound");
  }

  static com.nokia.mid.sound.Sound sound(int id)
  {
    // An entry can be null, which the quiet check in t1 allows for.
    return Handset.<com.nokia.mid.sound.Sound[]>get(GameScreen.audio, "sounds")[id];
  }

  static boolean musicPlaying()
  {
    return Handset.<Boolean>get(GameScreen.audio, "musicPlaying");
  }

  @Test
  public void t1_theMusicOptionStopsAndStartsTheMusicAndAGameStopsIt()
  {
    Handset.mainMenu();
    Handset.press(Handset.DOWN, Handset.DOWN, Handset.FIRE, Handset.DOWN);
    // The option toggles, so music is switched on first if it was off, and the next FIRE then
    // turns it off.
    if(!GameScreen.musicOn)
      Handset.press(Handset.FIRE);
    Handset.press(Handset.FIRE);
    assertFalse(GameScreen.musicOn);
    assertFalse(musicPlaying());
    Handset.press(Handset.FIRE);
    assertTrue(GameScreen.musicOn);
    // After a game the player is loaded again first, which can take longer than a key press.
    Handset.waitFor("the music", () -> musicPlaying());
    assertEquals(Player.STARTED, Handset.<Player>get(GameScreen.audio, "midiPlayer").getState());
    Handset.press(Handset.FIRE);
    // Pausing leaves the player prefetched rather than closed, so the next FIRE restarts it
    // without loading again.
    assertEquals(Player.PREFETCHED, Handset.<Player>get(GameScreen.audio, "midiPlayer").getState());
    Handset.press(Handset.FIRE);
    assertTrue(musicPlaying());

    // No sound plays over the music.
    Handset.waitFor("quiet", () -> sound(lastSound()) == null || sound(lastSound()).getState() != com.nokia.mid.sound.Sound.SOUND_PLAYING);
    GameScreen.audio.playSound(6);
    // Sound 6 is refused while music plays, so lastSound keeps its earlier value.
    assertNotEquals(6, lastSound());

    // The player is kept here because the new game clears the field, and closing it is checked
    // afterwards.
    Player music = Handset.get(GameScreen.audio, "midiPlayer");
    Handset.press(Handset.SOFT_LEFT);
    Handset.newGame();
    assertFalse(musicPlaying());
    assertNull(Handset.get(GameScreen.audio, "midiPlayer"));
    assertEquals(Player.CLOSED, music.getState());
  }

  @Test
  public void t2_anExplosionPlaysAndANewSoundWaitsForTheLastOne()
  {
    Handset.press(Handset.FIRE);
    // One charge of ability 2 lets it be chosen and fired, which plays explosion sound 2.
    GameScreen.abilities.counts[2] = 1;
    PlayTest.choose(2);
    Handset.press(Handset.FIRE);
    Handset.waitFor("the explosion sound", () -> lastSound() == 2);
    assertEquals(com.nokia.mid.sound.Sound.SOUND_PLAYING, sound(2).getState());
    GameScreen.audio.playSound(6);
    assertEquals(2, lastSound());

    Handset.waitFor("the explosion's end", () -> sound(2).getState() != com.nokia.mid.sound.Sound.SOUND_PLAYING);
    GameScreen.audio.playSound(6);
    assertEquals(6, lastSound());
    assertEquals(com.nokia.mid.sound.Sound.SOUND_PLAYING, sound(6).getState());
  }

  @Test
  public void t3_theButtonSoundPlaysInTheMenuWithoutMusic()
  {
    Handset.mainMenu();
    // Waiting here stops the button sound from being refused because an earlier sound is still
    // playing.
    Handset.waitFor("quiet", () -> sound(lastSound()).getState() != com.nokia.mid.sound.Sound.SOUND_PLAYING);
    Handset.press(Handset.UP, Handset.UP, Handset.FIRE);
    assertEquals(0, lastSound());
    assertEquals(com.nokia.mid.sound.Sound.SOUND_PLAYING, sound(0).getState());
    Handset.press(Handset.FIRE);
  }
}
