/*
 * Gives a Swing text component a right-click menu with undo, redo, cut, copy, paste, delete and
 * select all, backed by one UndoManager per menu. install builds a menu, and attachTo hooks three
 * listeners onto the component. Document edits feed the undo manager, shortcut keys drive undo and
 * redo directly, and mouse presses and releases go through forwardMouse to handlePopupTrigger.
 * When one of them is the platform's popup trigger, showMenu records the clicked component in
 * target, enables each item from the current text, selection, clipboard and undo state, and shows
 * the menu at the pointer. The item actions then act on that target.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class TextContextMenu extends JPopupMenu {
    /**
     * Read in showMenu only to decide whether paste is offered; the paste itself goes through the
     * component's own paste().
     */
    private final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    /**
     * Filled only by the document listener in attachTo and shared by the menu items and the key
     * shortcuts, so both work on the same history.
     */
    private final UndoManager undoManager = new UndoManager();
    private final JMenuItem undoItem;
    private final JMenuItem redoItem;
    private final JMenuItem cutItem;
    private final JMenuItem copyItem;
    private final JMenuItem pasteItem;
    private final JMenuItem deleteItem;
    private final JMenuItem selectAllItem;
    /**
     * Set in showMenu to the component that raised the popup; it is null until the menu has been
     * shown once, and the cut, copy, paste, delete and select-all actions act on it.
     */
    private JTextComponent target;

    public TextContextMenu() {
        // Ctrl on most platforms and Command on macOS; every accelerator except Delete uses it.
        int shortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        this.undoItem = new JMenuItem("Rückgängig");
        // Every item starts disabled; showMenu recomputes each enabled flag whenever the menu
        // opens.
        this.undoItem.setEnabled(false);
        this.undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutMask));
        this.undoItem.addActionListener((event) -> {
            try {
                this.undoManager.undo();
            } catch (IgnoredException ignored) {
            }
        });
        this.add(this.undoItem);
        this.redoItem = new JMenuItem("Wiederholen");
        this.redoItem.setEnabled(false);
        this.redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, shortcutMask));
        this.redoItem.addActionListener((event) -> {
            try {
                this.undoManager.redo();
            } catch (IgnoredException ignored) {
            }
        });
        this.add(this.redoItem);
        this.add(new JSeparator());
        this.cutItem = new JMenuItem("Ausschneiden");
        this.cutItem.setEnabled(false);
        this.cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, shortcutMask));
        this.cutItem.addActionListener((event) -> {
            try {
                this.target.cut();
            } catch (IgnoredException ignored) {
            }
        });
        this.add(this.cutItem);
        this.copyItem = new JMenuItem("Kopieren");
        this.copyItem.setEnabled(false);
        this.copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, shortcutMask));
        this.copyItem.addActionListener((event) -> {
            try {
                this.target.copy();
            } catch (IgnoredException ignored) {
            }
        });
        this.add(this.copyItem);
        this.pasteItem = new JMenuItem("Einfügen");
        this.pasteItem.setEnabled(false);
        this.pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, shortcutMask));
        this.pasteItem.addActionListener((event) -> {
            try {
                this.target.paste();
            } catch (IgnoredException ignored) {
            }
        });
        this.add(this.pasteItem);
        this.deleteItem = new JMenuItem("Löschen");
        this.deleteItem.setEnabled(false);
        this.deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        this.deleteItem.addActionListener((event) -> {
            try {
                this.target.replaceSelection("");
            } catch (IgnoredException ignored) {
            }
        });
        this.add(this.deleteItem);
        this.add(new JSeparator());
        this.selectAllItem = new JMenuItem("Alles auswählen");
        this.selectAllItem.setEnabled(false);
        this.selectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, shortcutMask));
        this.selectAllItem.addActionListener((event) -> {
            try {
                this.target.selectAll();
            } catch (IgnoredException ignored) {
            }
        });
        this.add(this.selectAllItem);
    }

    private final void attachTo(JTextComponent component) {
        // Shortcut+Z and shortcut+Y work even while the menu is closed. The canUndo and canRedo
        // checks are needed because UndoManager throws when there is nothing to undo or redo.
        component.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                // The modifiers are masked with the shortcut key, so Z or Y still counts when
                // other modifiers are held as well as the shortcut key.
                boolean shortcutDown = (event.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0;
                if (shortcutDown) {
                    if (event.getKeyCode() == KeyEvent.VK_Z) {
                        if (TextContextMenu.this.undoManager.canUndo()) {
                            TextContextMenu.this.undoManager.undo();
                        }
                    } else if (event.getKeyCode() == KeyEvent.VK_Y && TextContextMenu.this.undoManager.canRedo()) {
                        TextContextMenu.this.undoManager.redo();
                    }
                }
            }
        });
        // Both press and release are forwarded because platforms differ in which of the two they
        // report as the popup trigger; handlePopupTrigger ignores the other one.
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                try {
                    TextContextMenu.forwardMouse(TextContextMenu.this, event);
                } catch (IgnoredException ignored) {
                }
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                try {
                    TextContextMenu.forwardMouse(TextContextMenu.this, event);
                } catch (IgnoredException ignored) {
                }
            }
        });
        // Every undoable document edit is recorded except those whose string form contains
        // "Attribute", which are kept out of the undo history.
        component.getDocument().addUndoableEditListener((event) -> {
            UndoableEdit edit = event.getEdit();
            if (!edit.toString().contains("Attribute")) {
                this.undoManager.addEdit(edit);
            }
        });
    }

    private final void handlePopupTrigger(MouseEvent event) {
        if (event.isPopupTrigger()) {
            this.showMenu(event);
        }
    }

    private final void showMenu(MouseEvent event) {
        // The cast holds because attachTo registers this listener only on a JTextComponent, which
        // is then the event source.
        this.target = (JTextComponent)event.getSource();
        this.target.requestFocus();
        boolean canCut = false;
        boolean canCopy = false;
        boolean canDelete = false;
        boolean canSelectAll = false;
        boolean canPaste = false;
        String selectedText = this.target.getSelectedText();
        String text = this.target.getText();
        // Select all needs some text, while cut, copy and delete need a non-empty selection, so an
        // empty field leaves all four disabled.
        if (text != null && text.length() > 0) {
            canSelectAll = true;
        }

        if (selectedText != null && selectedText.length() > 0) {
            canCut = true;
            canCopy = true;
            canDelete = true;
        }

        // Paste needs string data on the system clipboard and an enabled component.
        if (this.clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor) && this.target.isEnabled()) {
            canPaste = true;
        }

        // Undo and redo reflect the manager's state at the moment the menu opens.
        this.undoItem.setEnabled(this.undoManager.canUndo());
        this.redoItem.setEnabled(this.undoManager.canRedo());
        this.cutItem.setEnabled(canCut);
        this.copyItem.setEnabled(canCopy);
        this.pasteItem.setEnabled(canPaste);
        this.deleteItem.setEnabled(canDelete);
        this.selectAllItem.setEnabled(canSelectAll);
        // The menu is placed at the pointer position, in the clicked component's coordinates.
        this.show(this.target, event.getX(), event.getY());
    }

    /**
     * Each call creates a separate menu and undo history for that one component; the menu is held
     * only by the listeners registered on it.
     */
    public static void install(JTextComponent component) {
        try {
            new TextContextMenu().attachTo(component);
        } catch (IgnoredException ignored) {
        }

    }
    
    /**
     * Exposes the menu's undo manager, the same one the shortcuts and menu items use.
     */
    public static UndoManager getUndoManager(TextContextMenu menu) {
        return menu.undoManager;
    }

    /**
     * Entry point for the mouse listener in attachTo; whether the menu opens is left to the
     * isPopupTrigger test in handlePopupTrigger.
     */
    public static void forwardMouse(TextContextMenu menu, MouseEvent event) {
        try {
            menu.handlePopupTrigger(event);
        } catch (IgnoredException ignored) {
        }
    }
}
