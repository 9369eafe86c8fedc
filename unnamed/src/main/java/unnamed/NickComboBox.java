/*
 * Editable combo box for picking or typing a nick, filled from the host's list of server users.
 * init() must run after construction, since it captures the editor that refreshItems reads and
 * installs the listeners. Typing a known nick selects that user; typing anything else renames this
 * box's own UserContext and makes it the active one, while the list narrows to prefix matches.
 * Choosing an item switches the user manager to that account, and Enter is forwarded to the host
 * when a password is stored.
 */
package unnamed;

import base.UserContext;

import java.awt.Component;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

public class NickComboBox extends JComboBox<String>
{		
	private static final long serialVersionUID = 578017551187161145L;
	
	private AppContext2 host;
	/**
	 * Local user whose nick follows free typing; compared by identity in isSelfSelected.
	 */
	private UserContext currentUser = new UserContext(null, null, null);
	private ComboBoxEditor editor;	
	
	public NickComboBox(AppContext2 host)
	{
		this.host = host;
		this.setEditable(true);
	}
	
	public void init()
	{
		this.editor = this.getEditor();
		
		// The combo's arrow is a JButton child; pressing it repopulates the list with every server
		// user.
		for (Component comp : this.getComponents())
		{
			if (comp instanceof JButton)
				comp.addMouseListener(new ClickRefreshListener());
		}
		
		((JTextComponent)editor.getEditorComponent()).addKeyListener(new TypingListener());		
		editor.addActionListener(new ActionListener()
		{			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Enter in the editor is passed on as an Enter key press when a password is stored.
				if (!TextUtils.isNullOrEmpty(getHost(NickComboBox.this).getUserManager().getUserContext().getPassword()))
					getHost(NickComboBox.this).action(new Event(NickComboBox.this, 0L, Event.KEY_PRESS, 0, 0, 10, 0), null);					
			}
		});
		
		this.addItemListener(new SelectionListener());
		
		this.refreshItems(true);
	}
	
	@Override
	public String getSelectedItem()
	{
		try
		{
			// A null selection becomes "", while a RenderException31 yields null.
			Object item = super.getSelectedItem();
			return item == null ? "" : item.toString();
		}
		catch (RenderException31 e)
		{
			return null;
		}
	}
	
	public boolean isNickEmpty()
	{
		return getSelectedItem().trim().isEmpty();
	}

	public boolean isSelfSelected()
	{
		// Identity check: true only when the active context is this box's own object, not a server
		// user with the same nick.
		return this.host.getUserManager().getUserContext() == currentUser;
	}

	public boolean refreshItems(boolean showAll)
	{
		String keyword = editor.getItem().toString();
		
		List<String> strUsers = new ArrayList<String>();
		
		for (UserContext user : this.host.getUserManager().getServerUsers())
		{
			// Filtered mode keeps nicks starting with the keyword, ignoring case, but not equal to
			// it: keyword "an" keeps "Anna" and drops "an" and "Dan".
			if (showAll || (keyword != null && user.getNick().toLowerCase().indexOf(keyword.toLowerCase()) == 0
					&& !user.getNick().equalsIgnoreCase(keyword)))
			{
				strUsers.add(user.getNick());
			}
		}

		List<String> removalItems = new ArrayList<String>();
	
		// Walks backwards so removeItemAt does not shift unvisited indices; nicks already present
		// are collected in removalItems and not added again.
		for (int i = this.getItemCount() - 1; i >= 0; i--)
			if (!strUsers.contains(this.getItemAt(i)))
				this.removeItemAt(i);
			else
				removalItems.add(this.getItemAt(i));

		for (String newItem : strUsers)
			if (!removalItems.contains(newItem))
				this.addItem(newItem);

		// The result decides whether the popup is shown.
		return !strUsers.isEmpty();
	}
	
	private final class TypingListener extends KeyAdapter
	{
		@Override
		public void keyReleased(KeyEvent event)
		{
			JTextComponent textComp = 
					(JTextComponent)editor.getEditorComponent();
			String keyword = textComp.getText();
			
			// Arrow and function keys leave the list alone; backspace still refilters.
			if (event.isActionKey() && KeyEvent.VK_BACK_SPACE != event.getKeyCode())
				return;
			
			boolean show = true;
			if (getHost(NickComboBox.this).getUserManager().getUserOnCurrentServer(keyword) != null)
			{
				// Nick belong to somebody.
				setSelectedIndex(-1);
				show = refreshItems(true);
				// Restores the typed text, because clearing the selection and changing items can
				// alter the editor's content.
				textComp.setText(keyword);
				// Selecting the nick fires SelectionListener, which switches to that user.
				setSelectedItem(keyword);
			}
			else
			{
				getCurrentUser(NickComboBox.this).setNick(keyword);
				if (!isSelfSelected())
					getHost(NickComboBox.this).getUserManager().setUserContext(getCurrentUser(NickComboBox.this));
				
				setSelectedIndex(-1);
				show = refreshItems(false);
				textComp.setText(keyword);
			}
			// Hiding first lets the popup reopen for the new item list; it stays closed when
			// nothing matched.
			hidePopup();
			
			if (show)
				showPopup();				
		}
	}
	
	private class SelectionListener implements ItemListener
	{

		@Override
		public void itemStateChanged(ItemEvent event)
		{
			// Each change also fires a DESELECTED event for the old item; only the new selection
			// matters.
			if (event.getStateChange() != ItemEvent.SELECTED)
				return;				
			
			Object item = event.getItem();
			
			// When selecting, just switch to another account.
			UserContext context = getHost(NickComboBox.this).getUserManager().getUserByNick(item.toString());
			// Unknown nicks leave the active user unchanged.
			if (context != null)
			{
				
				getHost(NickComboBox.this).getUserManager().setUserContext(context);
			}
		}		
	}
	
	private final class ClickRefreshListener extends MouseAdapter
	{
		@Override
		public void mousePressed(MouseEvent e)
		{
			try
			{
				refreshItems(true);
			}
			catch (RenderException31 e1) {}
		}
	}

	/**
	 * Static accessors used by the inner listener classes to reach this instance's state.
	 */
	public static AppContext2 getHost(NickComboBox instance) {
		return instance.host;
	}

	public static ComboBoxEditor getEditor(NickComboBox instance) {
		return instance.editor;
	}

	public static UserContext getCurrentUser(NickComboBox instance) {
		return instance.currentUser;
	}
}
