/*
 * Installs a global key dispatcher and wraps the JNLP file open and save dialogs. The dispatcher
 * routes copy, cut and paste shortcuts in a focused text component through the JNLP clipboard
 * service, and closes the enclosing frame on Meta+W. install must run before any shortcuts are
 * handled. Each service is looked up on first use and cached in a static field shared by all
 * callers. Clipboard failures are logged through the host given to install; file failures are
 * printed.
 */
import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.jnlp.ClipboardService;
import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.FileSaveService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class JnlpServices {
    
  /**
   * Also serves as the install-once flag: it is set before the dispatcher is added, so a failed
   * registration is not retried by a later install.
   */
  private static AppletHost logger = null;

  private static ClipboardService clipboard = null;
  private static FileOpenService fileOpener = null;
  private static FileSaveService fileSaver = null;

  public synchronized static void install(AppletHost appHost) {
    if (logger != null) {
      return;
    }
    try {
      logger = appHost;
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(clipboardDispatcher);
    } catch (Throwable t) {
      appHost.logError(StringTable.lookup(23286), t, "");
    }
  }

  /**
   * Returning true consumes the key event so normal dispatch skips it; returning false lets the
   * focused component receive it as usual.
   */
  private static final KeyEventDispatcher clipboardDispatcher = new KeyEventDispatcher() {
	      public boolean dispatchKeyEvent(KeyEvent t) {
		        int shortcut = 0;
		        // Only a clipboard shortcut enters this branch, and such a shortcut outside a text
		        // component ends at the final return false.
		        if ((t != null) && ((shortcut = shortcutKind(t)) > 0)) {
		          // detect what if anything is focused.
		          Component component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		          // a display panel forwards to the text component inside its widget
		          if (component instanceof DisplayPanel) {
		            // A DisplayPanel is unwrapped to the component of its focused widget, looking
		            // through a scroll pane to its view, so shortcuts also reach fields hosted
		            // inside the panel.
		            Widget widget = ((DisplayPanel) component).getFocusedWidget();
		            if (widget instanceof ComponentTarget) {
		              Component inner = ((ComponentTarget) widget).getWrappedComponent();
		              if (inner instanceof JScrollPane) {
		                inner = ((JScrollPane) inner).getViewport().getView();
		              }
		              component = inner;
		            }
		          }
		          if ((component instanceof JTextComponent) && (((JTextComponent) component)).getDocument() != null) {
		            JTextComponent field = ((JTextComponent) component);

		            try {
		              // The service is looked up on the first handled shortcut and then kept. A
		              // failed lookup leaves it null, so the lookup is tried again next time.
		              if (clipboard == null) {
		                clipboard = (ClipboardService) ServiceManager.lookup(StringTable.lookup(23366));
		              }
		              if ((shortcut == 1) || (shortcut == 3)) {
		                // Copy or cut with nothing selected returns false, leaving the key to the
		                // component.
		                if (field.getSelectedText() != null) {
		                  clipboard.setContents(new StringSelection(field.getSelectedText()));
		                  if (shortcut == 3) {
		                    // Cut removes the selection only after its text is on the clipboard.
		                    replaceSelection(field, "");
		                  }
		                  refocusWindow(field);
		                  return true;
		                } else {
		                  return false;
		                }
		              } else {
		                Transferable contents = clipboard.getContents();
		                // Only string content is pasted; any other content is left to normal
		                // dispatch.
		                if ((contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
		                  replaceSelection(field, (String) contents.getTransferData(DataFlavor.stringFlavor));
		                  refocusWindow(field);
		                  return true;
		                } else {
		                  return false;
		                }
		              }
		            } catch (BadLocationException e) {
		              // Each caught failure is logged when a host exists and then falls through to
		              // return false, so the event is not consumed.
		              if (logger != null) {
		                logger.logError(StringTable.lookup(23394), e, "");
		              }
		            } catch (UnavailableServiceException e) {
		              if (logger != null) {
		                logger.logError(StringTable.lookup(23439), e, "");
		              }
		            } catch (UnsupportedFlavorException e) {
		              if (logger != null) {
		                logger.logError(StringTable.lookup(23465), e, "");
		              }
		            } catch (IOException e) {
		              if (logger != null) {
		                logger.logError(StringTable.lookup(23487), e, "");
		              }
		            }
		          }
		        } else if ((t.getID() == KeyEvent.KEY_PRESSED) && 
		            (t.getModifiers() == InputEvent.META_MASK) && (t.getKeyCode() == KeyEvent.VK_W)) {
		          // Meta with no other modifier plus W walks up to a JFrame or the topmost
		          // ancestor. If that is a Frame, it is hidden and disposed, and the event is
		          // still passed on.
		          Component source = t.getComponent();
		          while (!(source instanceof JFrame) && source.getParent() != null) {
		        	  source = source.getParent();
		          }
		          if (source instanceof Frame) {
		        	  Frame frame = (Frame) source;
		        	  frame.setVisible(false);
		        	  frame.dispose();
		          }
		        }
		        return false;
		      }

	      // 1 = copy, 2 = paste, 3 = cut, 0 = no clipboard shortcut
	      private final int shortcutKind(KeyEvent t) {
	        // Modifiers must match exactly, so Ctrl+Shift+C gives 0. Ctrl or the platform menu
	        // mask gives copy on C or Insert, paste on V, and cut on X. Shift alone gives paste on
	        // Insert and cut on Delete.
	        if (t.getID() == KeyEvent.KEY_PRESSED) {
	          if ((t.getModifiers() == InputEvent.CTRL_MASK) || (t.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())) {
	            if ((t.getKeyCode() == KeyEvent.VK_C) || (t.getKeyCode() == KeyEvent.VK_INSERT)) {
	              return 1;
	            } else if (t.getKeyCode() == KeyEvent.VK_V) {
	              return 2;
	            } else if (t.getKeyCode() == KeyEvent.VK_X) {
	              return 3;
	            }
	          } else if (t.getModifiers() == InputEvent.SHIFT_MASK) {
	            if (t.getKeyCode() == KeyEvent.VK_INSERT) {
	              return 2;
	            } else if (t.getKeyCode() == KeyEvent.VK_DELETE) {
	                return 3;
	            }
	          }
	        }
	        return 0;
	      }

	      private final void replaceSelection(JTextComponent field, String value) throws BadLocationException {
	        // Rebuilds the whole text around the selection and leaves the caret after the inserted
	        // value with nothing selected. For "hello" with 1..3 selected and value "XY", the
	        // result is "hXYlo" with the caret at 3.
	        StringBuilder text = new StringBuilder();
	        int selectionStart = field.getSelectionStart();
	        int selectionEnd = field.getSelectionEnd();
	        text.append(field.getText(0, selectionStart));
	        text.append(value);
	        text.append(field.getText(selectionEnd, field.getText().length() - selectionEnd));
	        field.setText(text.toString());
	        field.setSelectionStart(selectionStart + value.length());
	        field.setSelectionEnd(selectionStart + value.length());
	      }
	    };

  private static void refocusWindow(JTextComponent field) {
    // When the field's root is a Frame that is not itself the focus owner, the frame is shown and
    // focused, then focus returns to the field.
    Component w = SwingUtilities.getRoot(field);
    if (w instanceof Frame && !w.isFocusOwner()) {
      Frame frame = (Frame) w;
      frame.setVisible(true);
      frame.requestFocus();
      field.requestFocusInWindow();
    }
  }

  public static boolean isFileSaveAvailable() {
    // A failed lookup leaves fileSaver null, so every later call retries it until it succeeds.
    if (fileSaver == null) {
      try {
        fileSaver = (FileSaveService) ServiceManager.lookup(StringTable.lookup(23339));
      } catch (UnavailableServiceException ie) {
        ie.printStackTrace();
      }
    }

    if (fileSaver != null) {
      return true;
    }

    return false;
  }

  public static boolean isFileOpenAvailable() {
    if (fileOpener == null) {
      try {
        fileOpener = (FileOpenService) ServiceManager.lookup(StringTable.lookup(23312));
      } catch (UnavailableServiceException ie) {
        ie.printStackTrace();
      }
    }

    if (fileOpener != null) {
      return true;
    }

    return false;
  }

  public static boolean saveFile(String displayNote, String[] extensions, InputStream content) {
    if (!isFileSaveAvailable()) {
      return false;
    }

    try {
      // displayNote goes to the dialog as its path hint, with an empty suggested name. The method
      // returns true only when the dialog returns contents, so a cancel gives false.
      if (fileSaver.saveFileDialog(displayNote, extensions, content, "") != null) {
        return true;
      }
    } catch (IOException ie) {
      ie.printStackTrace();
    }
    return false;
  }

  public static InputStream openFile(String displayNote, String[] extensions) {
    // Gives null when the service is missing or reading fails; otherwise it gives a stream over
    // the chosen file.
    if (!isFileOpenAvailable()) {
      return null;
    }

    try {
      FileContents contents = fileOpener.openFileDialog(displayNote, extensions);
      // the dialog yields no contents when the user cancels it
      if (contents == null) {
        return null;
      }
      return contents.getInputStream();
    } catch (IOException ie) {
      ie.printStackTrace();
    }
    return null;
  }

}
