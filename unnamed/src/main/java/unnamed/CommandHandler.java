package unnamed;

/**
 * Handles a command or prompt key typed in a window; the same contract as FramePrompt.
 */
public interface CommandHandler extends FramePrompt {
}
