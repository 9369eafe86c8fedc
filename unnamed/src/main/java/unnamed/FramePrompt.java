/*
 * Declares a single boolean-returning prompt taking four strings and an AWT Frame.
 */
package unnamed;

import java.awt.Frame;

public interface FramePrompt
{
    public boolean promptUser(String firstText, String secondText, String thirdText, Frame frame, String fourthText);
}
