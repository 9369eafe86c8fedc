/*
 * Builds a fixed-size window that shows a single dialog: a sprite canvas as the content pane, and
 * an empty container holding a static dialog picture and an OK button. The constructor sets the
 * session, then sizes and packs the canvas, then registers components by numeric id and links the
 * button into the container. Showing a dialog moves the container to the window centre. Any action
 * event disposes the window.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

public class GameWindow extends MainFrame implements ActionListener
{
	private Dimension size;

	public GameWindow(ClientContext cc, int w, int h)
	{
		super();
		setupSession(null, cc, null, null, null, null);
		this.size = new Dimension(w, h);
		board = new SpriteCanvas(getGameContext(), size.width, size.height);
		addComponentListener(this);
        setContentPane(board);
        board.setPreferredSize(size);
        pack();

        // toplevel container

		addEmptyComponent(32776);
		// The container starts at the origin; showDialog later moves it to the window centre.
		applyPaint(32776, 0, 0, 0, 0, 0, 0, false);

		addPictureAt(32787,
				49999, loadPic("poker/dialogStatic.png"), null, null, null, 32776);
		applyPaint(32787, 0, 0, 0, 255, 1, 0, false);

		// -----------------OK button CUSTOM   -----------------//

		Color[] okButtonColors = new Color[]
				{
						/* x1 */new Color(223, 184, 185),
						/* x2 */new Color(165, 125, 125),
						/* background */new Color(119, 80, 81)
				};
				
		addSimpleButton(32770, 50001, okButtonColors,
				0, 0, 100, 22, "OK", "FLEX_FRAME_OK", -32769);
		linkComponents(32776, 32770);
		applyPaint(32770, 0,  0, 60, 255, 1, 0, false);
		// Closing disposes only this window and does not exit the application.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        board.setActionListener(this);
        setVisible(true);		
	}
	

	@Override
	public void showDialog(String id, String message)
	{
		super.showDialog(id, message);
		// Centres the container. For example, a 400 by 300 window places it at 200, 150.
		applyPaint(32776,
				0,
				size.width / 2,
				size.height / 2,
				255, 1,0,false);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// FOR NOW ONLY 1 BUTTON IS AVAILABLE
		// THIS IS THE CLOSE OR 'OK' BUTTON
		dispose();
	}


	@Override
	public void setupSession(Dimension size, ClientContext cc,
			MainWindow main, String message, ConfigNode hologramConfig,
			NetConnection networkContainer)
	{
		try
		{
		// A RuntimeFailureE thrown by the checker is swallowed, so session keeps its previous
		// value.
		this.session = new ClassFieldChecker
				(main, cc, message,hologramConfig, networkContainer);
		}
		catch (RuntimeFailureE rte)
		{
			// do nothing
		}
	}


	@Override
	public void registerFactory(Component gameWindowObj,
			ComponentFactory factory)
	{
		// The factory argument is ignored; only the given component is stored.
		setComponents(new Component[] { gameWindowObj });
	}
}
