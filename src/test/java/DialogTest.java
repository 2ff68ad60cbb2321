import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JTextArea;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Server-built dialogs: typed commands make the server stand-in send them, their replies go back to it. */
public class DialogTest {
	private static ChatServer server;
	private final Vector<Start> clients = new Vector<Start>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = ChatHarness.startServer("Lobby");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@After
	public void closeAll() throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				for (Frame f : Frame.getFrames())
					if (f instanceof DialogWindow || f instanceof SelectionDialog) f.dispose();
				for (Start s : clients) {
					s.stop();
					s.destroy();
					((Frame) s.getParent()).dispose();
				}
			}
		});
	}

	// ---- the jobs, from the start

	@Test
	public void aTypedFormOpensWithItsWidgetsAndItsReplyComesBackInAMessageBox() throws Exception {
		CommandDialog lobby = lobby("anna");
		ChatHarness.type(lobby, "/form Anmeldung: Name, *Passwort, ?Merken");
		final DialogWindow form = dialog("Anmeldung");
		final TextField password = (TextField) form.getComponent("Passwort");
		assertEquals('*', password.getEchoChar());
		assertTrue(form.getComponent("Merken") instanceof Checkbox);
		assertEquals("OK", ((Button) form.getComponent("ok")).getLabel());
		final Button ok = (Button) form.getComponent("ok");
		run(new Runnable() {
			public void run() {
				((TextField) form.getComponent("Name")).setText("anna");
				password.setText("geheim");
				((Checkbox) form.getComponent("Merken")).setState(true);
				form.action(new Event(ok, Event.ACTION_EVENT, "OK"), "OK");
			}
		});
		assertFalse(form.isDisplayable());
		DialogWindow box = dialog("Anmeldung");
		assertEquals("ok=OK\nName=anna\nPasswort=geheim\nMerken=1", ((TextArea) ChatHarness.find(box, TextArea.class)).getText());
	}

	@Test
	public void aProtectedFormIsCoveredWhileInactiveAndItsReplyIsMarked() throws Exception {
		CommandDialog lobby = lobby("emil");
		ChatHarness.type(lobby, "/form !Geheim: Name");
		final DialogWindow form = dialog("Geheim");
		final Component cover = ((Container) form.getComponent(1)).getComponent(0); // the second card
		assertEquals("Fenster inaktiv", ((MenuButton) cover).getText());
		final boolean[] shown = new boolean[2];
		run(new Runnable() {
			public void run() { // as its window listener hears it
				form.windowDeactivated(new WindowEvent(form, WindowEvent.WINDOW_DEACTIVATED));
				shown[0] = cover.isShowing();
				form.windowActivated(new WindowEvent(form, WindowEvent.WINDOW_ACTIVATED));
				shown[1] = cover.isShowing();
				form.action(new Event(form.getComponent("ok"), Event.ACTION_EVENT, "OK"), "OK");
			}
		});
		assertTrue(shown[0] && !shown[1]);
		assertTrue(((TextArea) ChatHarness.find(dialog("Geheim"), TextArea.class)).getText().startsWith("e0\nok=OK"));
	}

	@Test
	public void aProtectedFormReloadedAsAnOrdinaryOneIsNoLongerProtected() throws Exception {
		CommandDialog lobby = lobby("greta");
		ChatHarness.type(lobby, "/form !Tresor: Name");
		final DialogWindow form = dialog("Tresor");
		ChatHarness.type(lobby, "/reloadform Tresor: Name, Ort");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return form.getComponent("Ort") != null;
			}
		});
		final boolean[] covered = new boolean[1];
		run(new Runnable() {
			public void run() {
				form.processEvent(new WindowEvent(form, WindowEvent.WINDOW_DEACTIVATED)); // as its window listeners hear it
				covered[0] = ((Container) form.getComponent(1)).getComponent(0).isShowing();
				form.action(new Event(form.getComponent("ok"), Event.ACTION_EVENT, "OK"), "OK");
			}
		});
		assertFalse(covered[0]);
		assertTrue(((TextArea) ChatHarness.find(dialog("Tresor"), TextArea.class)).getText().startsWith("ok=OK"));
	}

	@Test
	public void theServerRefreshesReloadsUpdatesReusesListsAndClosesOpenForms() throws Exception {
		CommandDialog lobby = lobby("bob");
		ChatHarness.type(lobby, "/form Profil: Name");
		final DialogWindow form = dialog("Profil");
		ChatHarness.type(lobby, "/refresh page_Profil: _Neu_ hier");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text((GridPanel) form.getComponent("page_Profil")).contains("Neu hier");
			}
		});
		ChatHarness.type(lobby, "/updatetitle Profil: Name:set:bob");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "bob".equals(((TextField) form.getComponent("Name")).getText());
			}
		});
		ChatHarness.type(lobby, "/reloadform Profil: Alter");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return form.getComponent("Alter") != null && form.getComponent("Name") == null;
			}
		});
		ChatHarness.type(lobby, "/saveforms");
		awaitText(lobby, "formSubmit: [Profil]");
		ChatHarness.type(lobby, "/closefor Profil: PIN");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return form.getComponent("PIN") != null;
			}
		});
		ChatHarness.type(lobby, "/closetitle Profil");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !form.isDisplayable();
			}
		});
		awaitText(lobby, "windowClosed: Profil");
	}

	@Test
	public void closeTitleClosesEveryFormOfThatTitle() throws Exception {
		CommandDialog lobby = lobby("fritz");
		ChatHarness.type(lobby, "/form Doppelt: Name");
		final DialogWindow first = dialog("Doppelt");
		ChatHarness.type(lobby, "/form Doppelt: Ort");
		final DialogWindow second = (DialogWindow) await(new Callable<DialogWindow>() {
			public DialogWindow call() {
				for (Object w : DialogWindow.openWindows.toArray())
					if (w != first && "Doppelt".equals(((DialogWindow) w).getTitle())) return (DialogWindow) w;
				return null;
			}
		});
		ChatHarness.type(lobby, "/closetitle Doppelt");
		awaitText(lobby, "windowClosed: Doppelt");
		assertFalse(first.isDisplayable() || second.isDisplayable());
	}

	@Test
	public void theMarkupEditorPreviewsAndSendsIntoTheInputOfItsChannel() throws Exception {
		final CommandDialog lobby = lobby("carl");
		ChatHarness.type(lobby, "/join Garten");
		ChatHarness.window((Start) lobby.client, "Garten", false);
		ChatHarness.type(lobby, "/editor");
		final DialogWindow editor = dialog(StringTable.lookup(16958));
		final GridPanel preview = (GridPanel) ChatHarness.find(editor, GridPanel.class);
		run(new Runnable() {
			public void run() {
				((JTextArea) ChatHarness.find(editor, JTextArea.class)).setText("_fett_ und#neu");
			}
		});
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(preview).contains("fett und") && text(preview).contains("neu") && !text(preview).contains("_");
			}
		});
		final Button send = button(editor, lobby.client.getLabelText(81));
		run(new Runnable() {
			public void run() {
				editor.action(new Event(send, Event.ACTION_EVENT, null), null);
			}
		});
		assertEquals("_fett_ und#neu", ((TextField) ChatHarness.find(lobby, MaskedTextField.class)).getText());
	}

	@Test
	public void thePointDialogOpensOnTheServersMessageAndSendsTheCountsWithinItsLimit() throws Exception {
		CommandDialog lobby = lobby("dora");
		ChatHarness.type(lobby, "/points Wahl 2 0 1 0: anna=Die Erste, bob");
		final SelectionDialog points = (SelectionDialog) await(new Callable<Frame>() {
			public Frame call() {
				for (Frame f : Frame.getFrames())
					if (f instanceof SelectionDialog && f.isShowing()) return f;
				return null;
			}
		});
		allot(points, "anna", "+", "+");
		press(points, lobby.client.getLabelText(56));
		awaitText(lobby, "select: Wahl [anna, bob] [1, 0]");
	}

	// ---- the rules

	@Test
	public void theSpecDecodesEachContainerAndWidget() throws Exception {
		final DialogWindow[] w = new DialogWindow[1];
		run(new Runnable() {
			public void run() {
				w[0] = DialogWindow.openWindow("Alle\u00f5rw\1\0\0\310\u00e3B"
						+ "NpFbKnopf\u00f5~knopf\u00f5\u00e3bChat\u00f5~chat\u00f5c\u00e3lEtikett\u00f5~etikett\u00f5b\u00e3\u00e3"
						+ "WpGCBCDfvor\u00f5K~feld\u00f5c*\u00e3x~kreuz\u00f5lJa\u00f5st\u00e3\u00e3"
						+ "EpClEins\u00f5~eins\u00f5\u00e3lZwei\u00f5~zwei\u00f5\u00e3\u00e3"
						+ "SpP\0\144\0\62tInhalt\u00f5CK~bereich\u00f5e\u00e3\u00e3"
						+ "CpUbild.gif\u00f5Fo~wahl\u00f5cB\u00e3rot\u00f5blau\u00f5gr\u00fcn\u00f5\u00e3c_fett_\u00f5~text\u00f5s\0\144\0\36\u00e3\u00e3\u00e3", new AppletHost(null, 0));
				w[0].setVisible(true);
			}
		});
		DialogWindow d = w[0];
		assertEquals("Alle", d.getTitle());
		assertTrue(d.isResizable());
		assertEquals(256, d.getWidth());
		assertEquals(200, d.getHeight());
		Container north = d.getComponent("knopf").getParent();
		assertTrue(north.getLayout() instanceof FlowLayout);
		assertEquals(BorderLayout.NORTH, ((BorderLayout) north.getParent().getLayout()).getConstraints(north));
		assertEquals("Knopf", ((Button) d.getComponent("knopf")).getLabel());
		assertEquals("Chat", ((TextButton) d.getComponent("chat")).getText());
		assertEquals("Etikett", ((MenuButton) d.getComponent("etikett")).getText());
		assertTrue(d.getComponent("etikett").getFont().isBold());

		GridLayout grid = (GridLayout) d.getComponent("feld").getParent().getLayout();
		assertEquals("2 1 2 3", grid.getRows() + " " + grid.getColumns() + " " + grid.getHgap() + " " + grid.getVgap());
		TextField field = (TextField) d.getComponent("feld");
		assertEquals("vor 10 *", field.getText() + " " + field.getColumns() + " " + field.getEchoChar());
		Checkbox box = (Checkbox) d.getComponent("kreuz");
		assertEquals("Ja true 12", box.getLabel() + " " + box.getState() + " " + box.getFont().getSize()); // a checkbox after a field without a size of its own

		Container cards = d.getComponent("eins").getParent();
		assertEquals("eins", ((TrackingCardLayout) cards.getLayout()).getCurrentCard());
		assertTrue(d.getComponent("eins").isVisible());
		assertFalse(d.getComponent("zwei").isVisible());

		TextArea area = (TextArea) d.getComponent("bereich");
		assertTrue(area.getParent() instanceof ScrollPane);
		assertEquals("Inhalt 2 10 true", area.getText() + " " + area.getRows() + " " + area.getColumns() + " " + area.isEditable());

		Choice choice = (Choice) d.getComponent("wahl");
		assertTrue(choice.getParent() instanceof BorderPanel);
		assertTrue(choice.getParent().getLayout() instanceof FlowLayout);
		assertEquals("3 blau", choice.getItemCount() + " " + choice.getSelectedItem());
		final GridPanel markup = (GridPanel) d.getComponent("text");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(markup).contains("fett");
			}
		});
	}

	@Test
	public void repliesCarryRequestNamedValuesTheProtectedFlagAndTheCloseAction() throws Exception {
		final Vector<String> sent = new Vector<String>();
		final AppletHost host = new AppletHost(null, 0) {
			public boolean sendEncoded(String payload, boolean flag, int flags) {
				sent.add(flags + ":" + payload.replace('\u0001', '|'));
				return true;
			}
		};
		final DialogWindow[] w = new DialogWindow[1];
		run(new Runnable() {
			public void run() {
				DialogWindow d = w[0] = DialogWindow.openWindow("Login\u00f5axsR1\u00f5login\u00f5m\0\0\0\5dbye\u00f5\u00e3F"
						+ "f\u00f5K~user\u00f5\u00e3f\u00f5K~pass\u00f5c*\u00e3lHilfe\u00f5~hilfe\u00f5s/hilfe\u00f5\u00e3"
						+ "bOK\u00f5~ok\u00f5s\u00e3bAbbrechen\u00f5~cancel\u00f5o\u00e3\u00e3", host);
				d.setVisible(true);
				((TextField) d.getComponent("user")).setText("a`b\u0001");
				d.action(new Event(d.getComponent("ok"), Event.ACTION_EVENT, "OK"), "OK");
				d.action(new Event(d.getComponent("cancel"), Event.ACTION_EVENT, "Abbrechen"), "Abbrechen");
				d.keyPressed(new KeyEvent(d.getComponent("user"), KeyEvent.KEY_PRESSED, 0, 0, 154, KeyEvent.CHAR_UNDEFINED));
				d.mousePressed(new MouseEvent(d.getComponent("hilfe"), MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
				d.processEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			}
		});
		assertEquals(Arrays.asList("5:R1|login|e0|ok=OK|user=a``b`1|pass= |", "5:R1|login|e0|cancel=Abbrechen|", "5:R1|login|e1|hilfe=/hilfe|", "5:R1|login|bye"), sent);
		assertFalse(w[0].isDisplayable());
	}

	@Test
	public void pointsStayWithinTheLimitsAndGoBackWhenTaken() throws Exception {
		final Vector<String> sent = new Vector<String>();
		final AppletHost host = new AppletHost(null, 0) {
			public void sendCommandWithArgs(String title, String[] names, int[] counts) {
				sent.add(title + Arrays.toString(names) + Arrays.toString(counts));
			}
		};
		final SelectionDialog[] d = new SelectionDialog[1];
		run(new Runnable() {
			public void run() {
				d[0] = new SelectionDialog(3, 3, 2, 2, 1, "Wahl", host);
				d[0].addEntry("anna", "");
				d[0].addEntry("bob", "");
				d[0].addEntry("carl", "");
			}
		});
		allot(d[0], "anna", "+", "+", "+"); // at most maxPlus (2) for one
		allot(d[0], "bob", "+", "+"); // at most limit (3) in all
		allot(d[0], "anna", "-"); // a plus point given back
		allot(d[0], "bob", "+");
		allot(d[0], "carl", "-", "-"); // at most maxMinus (1) for one
		allot(d[0], "anna", "-", "-"); // at most availMinus (2) in all
		allot(d[0], "carl", "+"); // a minus point given back
		press(d[0], host.getLabelText(56));
		assertEquals(Arrays.asList("Wahl[anna, bob, carl][-1, 2, 0]"), sent);
	}

	// ---- the user

	private CommandDialog lobby(String nick) throws Exception {
		final Start s = ChatHarness.open(server, clients, "--login", nick, "x");
		return (CommandDialog) await(new Callable<CommandDialog>() {
			public CommandDialog call() {
				return s.getPanel("Lobby");
			}
		});
	}

	private static DialogWindow dialog(final String title) throws Exception {
		return (DialogWindow) await(new Callable<DialogWindow>() {
			public DialogWindow call() {
				for (Object w : DialogWindow.openWindows.toArray())
					if (((DialogWindow) w).isShowing() && title.equals(((DialogWindow) w).getTitle())) return (DialogWindow) w;
				return null;
			}
		});
	}

	private static void allot(final SelectionDialog d, final String name, String... signs) throws Exception {
		run(new Runnable() {
			public void run() {
				((TextField) ChatHarness.find(d, TextField.class)).setText(name);
			}
		});
		for (String sign : signs)
			press(d, StringTable.lookup(sign.equals("+") ? 20434 : 19894));
	}

	private static void press(final Frame f, String label) throws Exception {
		final Button b = button(f, label);
		run(new Runnable() {
			public void run() {
				f.action(new Event(b, Event.ACTION_EVENT, null), null);
			}
		});
	}

	private static Button button(Container c, String label) {
		for (Component child : c.getComponents())
			if (child instanceof Button && label.equals(((Button) child).getLabel())) return (Button) child;
			else if (child instanceof Container && button((Container) child, label) != null) return button((Container) child, label);
		return null;
	}

	private static String text(GridPanel p) {
		return ChatHarness.cells(p, 100);
	}

	private static void awaitText(final CommandDialog page, final String line) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text(page.display).contains(line);
			}
		});
	}

	private static void run(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	private static Object await(Callable<?> done) throws Exception {
		for (long end = System.currentTimeMillis() + 5000;; Thread.sleep(20)) {
			final Object[] got = new Object[1];
			final Callable<?> c = done;
			run(new Runnable() {
				public void run() {
					try {
						got[0] = c.call();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
			if (got[0] != null && !Boolean.FALSE.equals(got[0])) return got[0];
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}
}
