/*
 * Swing window that lists map names and lets the user ask for a refresh, a download or the removal
 * of the selected map. Button clicks go to actionPerformed, which builds an EDITOR_COMMAND node
 * from the editor's palette, tags it with the sidebar's session token and sends it through the
 * editor's history. The list is filled from outside by calls to loadMaps with a '#'-separated
 * string.
 */
package unnamed;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

public class MapManagerFrame extends AppFrame
implements ActionListener {
	private static final long serialVersionUID = 1L;
	private EditorWindow editor;
	private JList mapList;
	private DefaultListModel listModel;

	public MapManagerFrame(EditorWindow editor) 
	{
		super("Map Manager");
		// Closing only hides the frame, so it can be shown again with its list intact.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		this.editor=editor;
		listModel = new DefaultListModel();
		buildUi();
	}

	private final void buildUi() {
		// Zero rows with two columns fills cells left to right, so the label and the list share
		// the first row and the buttons take the following cells.
		GridLayout gl= new GridLayout(0, 2);
		setLayout(gl);
		JLabel mapsLabel = new JLabel("Maps:");
		Container contentPane = getContentPane();
		contentPane.add(mapsLabel);
		mapList = new JList(listModel);
		mapList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane listScroller = new JScrollPane(mapList);
		getContentPane().add(listScroller);
		JButton refreshButton = new JButton("Refresh");
		refreshButton.addActionListener(this);
		getContentPane().add(refreshButton);
		
				
		// Which buttons exist is decided once, at construction, from the editor's undo and redo
		// state at that moment.
		if(editor.canUndo())
		{
			JButton removeButton =new JButton("Remove");
			removeButton.addActionListener(this);
			getContentPane().add(removeButton);
		}

		if(editor.canUndo() || editor.canRedo())
		{
			JButton downloadButton =new JButton("Download");
			downloadButton.addActionListener(this);
			getContentPane().add(downloadButton);
		}
		pack();
		setResizable(false);
	}

	/**
	 * Verarbeitet die Buttons 
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Dispatch compares the button labels, so renaming a button breaks its action. Every
		// action only sends an EDITOR_COMMAND node over the editor connection.
		if(e.getActionCommand().equals("Download") && mapList.getSelectedValue()!=null){
			String s = (String)mapList.getSelectedValue();
			if (s!=null){
				ConfigNode t=editor.getPalette().createNode("EDITOR_COMMAND");
				t.put("USER", editor.getSidebar().getSessionToken());
				t.put("COMMAND", "Download:"+s);				
				editor.getHistory().sendMessage(t);
			}
		} else if (e.getActionCommand().equals("Refresh")) {
			ConfigNode t=editor.getPalette().createNode("EDITOR_COMMAND");
			t.put("USER", editor.getSidebar().getSessionToken());
			t.put("COMMAND", "Refresh");				
			editor.getHistory().sendMessage(t);
		} else if(e.getActionCommand().equals("Remove") && mapList.getSelectedValue()!=null){
			String s = (String)mapList.getSelectedValue();
			String message = "M\u00f6chtest du die Map " + s + " wirklich vom Server L\u00f6schen?";
			int answer = JOptionPane.showConfirmDialog(this,message,"Map wirklich L\u00f6schen",JOptionPane.YES_NO_OPTION);
			// Zero is JOptionPane.YES_OPTION; No or closing the dialog sends nothing.
			if(answer == 0 )
			{
				ConfigNode t=editor.getPalette().createNode("EDITOR_COMMAND");
				t.put("USER", editor.getSidebar().getSessionToken());
				t.put("COMMAND", "Remove:"+s);				
				editor.getHistory().sendMessage(t);
			}
		}
	}

	/** 
	 * F\u00fcllt die Map-Liste neu aus einer mit '#' getrennten Liste.
	 * @param s1 Map-Namen, getrennt durch '#'
	 */
	public void loadMaps(String s1){
		// An empty string leaves the current list unchanged, and a null argument throws
		// NullPointerException here.
		if (!s1.equals("")){
			DefaultListModel tmp = new DefaultListModel();
			listModel=tmp;
			// For example, "a#b" yields "a" and "b"; trailing empty entries from a final '#' are
			// dropped by split.
			String[] maps = s1.split("#");
			for (String s : maps){
				listModel.addElement(s);
			}
			// Setting a new model clears the previous selection.
			mapList.setModel(listModel);
		}

	}
}
