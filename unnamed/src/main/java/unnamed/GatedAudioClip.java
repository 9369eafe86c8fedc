package unnamed;

import java.applet.AudioClip;

/**
 * a SoundPlayer, that only plays if a Validatable condition passes.
 */

public class GatedAudioClip extends SoundPlayer
{
  // ============= members

  private Validatable condition;

  // ============== constructors

  /**
   * creates a new gated sound player.
   */

  public GatedAudioClip (AudioClip clip, long duration, String mime, Validatable condition)
  {
    super (clip, duration, mime);
    this.condition = condition;
  }

  // =============== operations

  /**
   * plays this sound, if the condition is true.
   */

  @Override
  public void play ()
  {
    // The condition is checked on every call, and it must not be null.
    if (condition.isValid ()) super.play ();
  }
}
