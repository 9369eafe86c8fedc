/*
 * Text-input panel that wraps a non-focusable text pane in a bordered scroll pane and holds
 * keyboard focus itself. Key, mouse and mouse-motion events arriving at the panel get the pane as
 * their source and are dispatched to it, so the pane edits and selects as though it had focus.
 * Most TextInput methods delegate to the pane and, on UiException, return 0, false or null, or do
 * nothing. Caret blinking and selection display follow the panel's focus through
 * FocusBlinkListener, because PanelCaret ignores focus events.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;

public class EditorPanel extends JPanel implements TextInput {

	private static final long serialVersionUID = 6212720079976050025L;
	/**
	 * Public so that MouseForwarder can re-source events to the pane and dispatch them to it.
	 */
	public final PlaceholderTextPane textArea;
	public final JPanel panel;
	/**
	 * Shared with FocusBlinkListener, which sets this caret's visibility and blink rate when the
	 * panel's focus changes.
	 */
	public final PanelCaret caret = new PanelCaret();
	private final EditorBindings helper;
	
	
	public EditorPanel(KeyHandler keyHandler) {
		textArea = new PlaceholderTextPane();
		helper = new EditorBindings(textArea);
		
		panel = this;
		panel.setOpaque(false);
		panel.setFocusable(true);
		// With traversal keys disabled, Tab and Shift+Tab reach the key listener below and go to
		// the pane instead of moving focus away.
		panel.setFocusTraversalKeysEnabled(false);
		
		// No layout has happened yet, so getWidth() is still 0 here and the preferred size is 0
		// wide by 46 pixels high.
		Dimension d = new Dimension(panel.getWidth(), 46);
		panel.setSize(d);
		panel.setPreferredSize(d);
		panel.setLayout(new BorderLayout());
		panel.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		
		JScrollPane scroll = new JScrollPane(textArea);
		scroll.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
		// The scroll pane and the text pane stay out of focus, so the panel is the one focus owner
		// that receives events and forwards them.
		scroll.setFocusable(false);
		panel.add(scroll, BorderLayout.CENTER);
		
		textArea.setOpaque(true);
		textArea.setFocusable(false);
		textArea.setHighlighter(new DefaultHighlighter());
		textArea.setDoubleBuffered(true);
		// Installs the focus-ignoring caret, so its visibility changes only through the panel's
		// focus listener.
		textArea.setCaret(caret);
		textArea.setFont(AppletUtils.getDefaultFont(false, false, 16));
		 
		textArea.setBackground(ChatRoomPanel.WHITE_COLOR);

		//so that the return key does nothing in the text pane
		textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "none");

		panel.setBorder(new LineBorder(Color.GRAY, 1, false));
		panel.addFocusListener(new FocusBlinkListener(this));
		
		// the panel forwards its key events to the text pane
		panel.addKeyListener(new KeyListener() {

			// Each key handler sets the pane as the event's source before dispatching it, so the
			// pane's key bindings and listeners treat the event as their own; a UiException from
			// dispatch is swallowed.
			@Override
			public void keyTyped(KeyEvent e) {
				EXCEPTION_HANDLE:
				try {
					
					e.setSource(textArea);
					textArea.dispatchEvent(e);
					
				} catch (UiException ex) {
					return;
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				EXCEPTION_HANDLE:
				try {
					
					e.setSource(textArea);
					textArea.dispatchEvent(e);
					
				} catch (UiException ex) {
					return;
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
				EXCEPTION_HANDLE:
				try {
					
					e.setSource(textArea);
					textArea.dispatchEvent(e);
					
				} catch (UiException ex) {
					return;
				}
			}
			
		});
		
		// MouseForwarder forwards button and hover events and also requests focus for the panel on
		// a click.
		panel.addMouseListener(new MouseForwarder(this));

		// Clicks that land directly on the pane still move keyboard focus to the enclosing panel,
		// because the pane cannot take focus itself.
		textArea.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				EXCEPTION_HANDLE:
				try {
					
					super.mouseClicked(e);
					requestFocusInWindow();
				} catch (UiException ex) {
					return;
				}
			}
			
		});


		// Forwarding moves and drags lets the pane's caret see pointer motion as well as clicks.
		panel.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseMoved(MouseEvent e) {
				EXCEPTION_HANDLE:
				try {
					
					e.setSource(textArea);
					textArea.dispatchEvent(e);
					
				} catch (UiException ex) {
					return;
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				EXCEPTION_HANDLE:
				try {
					
					e.setSource(textArea);
					textArea.dispatchEvent(e);
					
				} catch (UiException ex) {
					return;
				}
			}
			
		});
		
	}
	
	@Override
	public Component getInputComponent() {
		return this;
	}
	
	@Override
	public JTextComponent getTextComponent() {
		return textArea;
	}

	/**
	 * On UiException this method and the two selection getters below report offset 0.
	 */
	@Override
	public int getCaretPosition() {
		EXCEPTION_HANDLE:
		try {
			
			return textArea.getCaretPosition();
			
		} catch (UiException ex) {
			return 0;
		}
	}

	@Override
	public int getSelectionStart() {
		EXCEPTION_HANDLE:
		try {
			
			return textArea.getSelectionStart();
			
		} catch (UiException ex) {
			return 0;
		}
	}

	@Override
	public int getSelectionEnd() {
		EXCEPTION_HANDLE:
		try {
			
			return textArea.getSelectionEnd();
			
		} catch (UiException ex) {
			return 0;
		}
	}

	/**
	 * Returns null, not an empty string, when UiException is thrown, so callers must handle null.
	 */
	@Override
	public String getText() {
		EXCEPTION_HANDLE:
		try {
			
			return textArea.getText();
			
		} catch (UiException ex) {
			return null;
		}
	}

	@Override
	public void setText(String text) {
		EXCEPTION_HANDLE:
		try {
			
			textArea.setText(text);
			
		} catch (UiException ex) {
			return;
		}
	}

	@Override
	public void setCaretPosition(int position) {
		EXCEPTION_HANDLE:
		try {
			
			textArea.setCaretPosition(position);
			
		} catch (UiException ex) {
			return;
		}
	}

	@Override
	public void moveCaretPosition(int position) {
		EXCEPTION_HANDLE:
		try {
			
			textArea.moveCaretPosition(position);
			
		} catch (UiException ex) {
			return;
		}
	}

	@Override
	public boolean isEditable() {
		EXCEPTION_HANDLE:
		try {
			
			return textArea.isEditable();
			
		} catch (UiException ex) {
			return false;
		}
	}

	@Override
	public void setEditable(boolean editable) {
		EXCEPTION_HANDLE:
		try {
			
			textArea.setEditable(editable);
			
		} catch (UiException ex) {
			return;
		}
	}

	@Override
	public void selectAll() {
		EXCEPTION_HANDLE:
		try {
			
			textArea.selectAll();
			
		} catch (UiException ex) {
			return;
		}
	}

	@Override
	public void select(int selectionStart, int selectionEnd) {
		EXCEPTION_HANDLE:
		try {
			
			textArea.select(selectionStart, selectionEnd);
			
		} catch (UiException ex) {
			return;
		}
	}

	public void insertText(String text) {
		EXCEPTION_HANDLE:
		try {
			
			textArea.insertText(text);
			
		} catch (UiException ex) {
			return;
		}
	}

	@Override
	public void setMaskChar(char c) {
		EXCEPTION_HANDLE:
		try {
			
			textArea.setMaskChar(c);
			
		} catch (UiException ex) {
			return;
		}
	}

	/**
	 * On UiException returns the char with code 0.
	 */
	@Override
	public char getMaskChar() {
		EXCEPTION_HANDLE:
		try {
			
			return textArea.getMaskChar();
			
		} catch (UiException ex) {
			return 0;
		}
	}

	@Override
	public void clearInput() {
		EXCEPTION_HANDLE:
		try {
			
			textArea.clearInput();
			
		} catch (UiException ex) {
			return;
		}
	}

	@Override
	public TextCallback getTextCallback() {
		EXCEPTION_HANDLE:
		try {
			
			return textArea.getTextCallback();
			
		} catch (UiException ex) {
			return null;
		}
	}

	@Override
	public boolean isMarked() {
		EXCEPTION_HANDLE:
		try {
			
			return textArea.isMarked();
			
		} catch (UiException ex) {
			return false;
		}
	}

	@Override
	public void setMarked(boolean wrap) {
		EXCEPTION_HANDLE:
		try {
			
			textArea.setMarked(wrap);
			
		} catch (UiException ex) {
			return;
		}
	}

	@Override
	public void setHintText(String labelText) {
		EXCEPTION_HANDLE:
		try {
			
			textArea.setHintText(labelText);
			
		} catch (UiException ex) {
			return;
		}
	}

	/**
	 * Unlike the other delegates, this one does not catch UiException, so it reaches the caller.
	 */
	@Override
	public void setPromptText(String pattern) {
		textArea.setPromptText(pattern);
	}

	/**
	 * Reports the outer panel's width, which includes the border and scroll pane, not the text
	 * pane's width.
	 */
	@Override
	public int getInputWidth() {
		return getWidth();
	}

	// caret that ignores focus events; visibility is driven by the panel's focus listener
	public class PanelCaret extends DefaultCaret {

		private static final long serialVersionUID = -2422219484075260734L;

		/**
		 * Also repaints the enclosing panel after each show or hide.
		 */
		@Override
		public void setVisible(boolean visible) {
			EXCEPTION_HANDLE:
			try {
				
				super.setVisible(visible);
				panel.repaint();
				
			} catch (UiException ex) {
				return;
			}
		}

		@Override
		public void focusGained(FocusEvent e) {
		}

		@Override
		public void focusLost(FocusEvent e) {
		}

	}
	
}
