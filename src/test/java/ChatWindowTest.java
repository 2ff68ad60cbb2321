import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.PaintEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The chat window (CommandDialog) from the start: the server stand-in in-process, clients as the plug-in stand-in starts them. */
public class ChatWindowTest extends ChatHarness {
	private static ChatServer server;
	private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
	private static PrintStream stdout;
	private final Vector<Start> clients = new Vector<Start>();

	@BeforeClass
	public static void startServer() throws Exception {
		stdout = System.out;
		System.setOut(new PrintStream(serverLog, true) {
			public void println(String s) {
				super.println(s);
				stdout.println(s);
			}
		});
		server = startServer("Lobby");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
		System.setOut(stdout);
	}

	@After
	public void closeClients() throws Exception {
		closeClients(clients);
	}

	// ---- the jobs, from the start

	@Test
	public void theWindowShowsItsUsersAndTheAdvertBanner() throws Exception {
		Start anna = open("Banner", "a1", "--advert", "Werbung hier", "http://example.com/w");
		open("Banner", "b1");
		final CommandDialog w = window(anna, "Banner");
		await("b1 in the list", new Callable<Boolean>() {
			public Boolean call() {
				return w.lists[0].containsItem("b1") && w.lists[0].containsItem("a1");
			}
		});
		assertEquals("Werbung hier", cells(w.preview, 5).trim());
		assertEquals("http://example.com/w", w.preview.linkUrl);
		assertEquals(468, w.preview.getRequestedSize().width);
	}

	@Test
	public void aLineToTheSelectedUsersGoesToThemOnly() throws Exception {
		Start anna = open("Flur", "a2"), bob = open("Flur", "b2"), carl = open("Flur", "c2");
		final CommandDialog annas = window(anna, "Flur");
		await("c2 in the list", new Callable<Boolean>() {
			public Boolean call() {
				return annas.lists[0].containsItem("c2");
			}
		});
		click(annas.lists[0], "b2", 0, 1);
		type(annas, "nur fuer b2");
		click(annas.lists[0], "b2", 0, 1);
		type(annas, "fuer alle");
		awaitText(window(bob, "Flur"), "a2 > b2");
		awaitText(window(carl, "Flur"), "fuer alle");
		assertTrue(text(window(bob, "Flur")).contains("nur fuer b2"));
		assertFalse(text(window(carl, "Flur")).contains("nur fuer b2"));
	}

	@Test
	public void aPrivateLineAlertsAsTheTogglesSay() throws Exception {
		Start anna = open("Ruhe", "a3"), bob = open("Ruhe", "b3");
		CommandDialog bobs = window(bob, "Ruhe");
		type(bobs, "/mehr");
		awaitText(bobs, "Details an");
		type(window(anna, "Ruhe"), "/p b3:hallo b3");
		awaitLog("b3: raw Ruhe Du wurdest angesprochen: a3 > b3");
		assertTrue(bobs.verboseMode);
		type(bobs, "/ruhe");
		awaitText(bobs, "Ruhe an");
		assertTrue(bobs.quietMode);
	}

	@Test
	public void aLineNamingTheUserAlertsWhenTheNickIsAWordOfIt() throws Exception {
		CommandDialog ellas = window(open("Namen", "ella"), "Namen"), bellas = window(open("Namen", "bella"), "Namen");
		type(ellas, "/log");
		awaitText(ellas, "Protokoll an");
		type(bellas, "bella ist da");
		type(bellas, "hallo ella");
		awaitLog("ella: raw Namen Erwähnt: bella: hallo ella");
		assertFalse(serverLog.toString().contains("Erwähnt: bella: bella ist da"));
	}

	@Test
	public void aLineTooLongStaysInTheInputAndItsNoticeShowsInTheWindow() throws Exception {
		CommandDialog w = window(open("Lang", "a11"), "Lang");
		String line = new String(new char[4097]).replace('\0', 'x');
		type(w, line);
		awaitText(w, "Der Text ist zu lang.");
		assertEquals(line, field(w).getText());
	}

	@Test
	public void upRecallsTheLastLineTabPutsTheWhisperBeforeItAndEscCompletesANick() throws Exception {
		Start berta = open("Tasten", "berta");
		final CommandDialog w = window(open("Tasten", "a4"), "Tasten");
		await("berta in the list", new Callable<Boolean>() {
			public Boolean call() {
				return w.lists[0].containsItem("berta");
			}
		});
		type(w, "erste Zeile");
		final MaskedTextField input = field(w);
		key(w, Event.KEY_ACTION, 1004, 0);
		assertEquals("erste Zeile", input.getText());
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				input.setText("hallo be");
				input.setCaretPosition(8);
			}
		});
		key(w, Event.KEY_PRESS, 27, 0);
		assertEquals("hallo berta ", input.getText());
		type(window(berta, "Tasten"), "/p a4:psst");
		awaitText(w, "psst");
		key(w, Event.KEY_PRESS, 9, 0);
		assertEquals("/p berta:hallo berta ", input.getText());
	}

	@Test
	public void aSwingInputSelectsFromItsAnchorToTheMovedCaret() {
		TextFieldAccess input = new TextComponentWrapper(new JTextField("eins zwei drei"));
		input.setCaretPosition(9);
		input.moveCaretPosition(5);
		assertEquals("5 9 5", input.getSelectionStart() + " " + input.getSelectionEnd() + " " + input.getCaretPosition());
		input.moveCaretPosition(12);
		assertEquals("9 12 12", input.getSelectionStart() + " " + input.getSelectionEnd() + " " + input.getCaretPosition());
	}

	@Test
	public void userListClicksAskForTheProfileInsertTheNickOrList() throws Exception {
		open("Liste", "b5");
		final CommandDialog w = window(open("Liste", "a5"), "Liste");
		await("b5 in the list", new Callable<Boolean>() {
			public Boolean call() {
				return w.lists[0].containsItem("b5");
			}
		});
		click(w.lists[0], "b5", InputEvent.BUTTON3_MASK | InputEvent.SHIFT_MASK, 1);
		assertEquals("b5", field(w).getText());
		click(w.lists[0], "b5", 0, 2);
		awaitLog("a5 in Liste: /list b5");
		click(w.lists[0], "b5", InputEvent.BUTTON3_MASK, 1);
		awaitLog("page b5");
	}

	@Test
	public void windowButtonsAndTheChooserGoToTheServer() throws Exception {
		open("Halle", "b6");
		Start anna = open("Knopf", "a6");
		final CommandDialog w = window(anna, "Knopf");
		type(w, "eins");
		type(w, "zwei");
		press(w, w.historyButton);
		await("the count", new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(w.historyButton.getText());
			}
		});
		click(w.titleButton);
		awaitLog("a6 in Knopf: /do a6");
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				w.choice.select("Halle");
			}
		});
		press(w, w.choiceButton);
		window(anna, "Halle");
	}

	@Test
	public void serverButtonsSendTheirCommandAndCountRepeatedClicks() throws Exception {
		CommandDialog w = window(open("Beifall", "a7"), "Beifall");
		TextButton applause = button(w, "Applaus");
		for (int i = 0; i < 3; i++)
			click(applause);
		awaitText(w, "a7 applaudiert (3)");
		click(button(w, "Zeilen"));
		awaitLog("a7 in Beifall: /h");
	}

	@Test
	public void timedButtonsTheServerDropsStopCounting() throws Exception {
		final Vector<String> sent = new Vector<String>();
		final CommandDialog w = offline(sent);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				w.showNodes(new Vector(), timed("Applaus", "Jubel"));
				w.pack(); // laid out, as shown
			}
		});
		final TextButton[] dropped = {find(w, "Applaus"), find(w, "Jubel")};
		for (TextButton b : dropped)
			click(b);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				w.showNodes(new Vector(), timed("Zugabe"));
				for (TextButton b : dropped)
					b.update(null, System.currentTimeMillis() + 60000); // the host's next tick
				w.dispose();
			}
		});
		assertEquals("[]", sent.toString());
	}

	@Test
	public void aButtonsPaintersFillItWhereverItSits() throws Exception {
		final TextButton back = button(window(open("Maler", "a12"), "Maler"), "Zurück");
		await("laid out in its row", new Callable<Boolean>() {
			public Boolean call() {
				return back.getX() > 0;
			}
		});
		back.setPainters(BlockRenderer.parseBlock("bgcolor=0,0,255"), BlockRenderer.parseBlock("bgcolor=0,0,255"), BlockRenderer.parseBlock("bgcolor=0,0,255"));
		final BufferedImage shown = new BufferedImage(back.getWidth(), back.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				back.paint(shown.getGraphics());
			}
		});
		assertEquals(Color.blue.getRGB(), shown.getRGB(3, back.getHeight() / 2));
	}

	@Test
	public void aPollCountsTheVotesAndEndsWhenAllVoted() throws Exception {
		final CommandDialog annas = window(open("Wahl", "a8"), "Wahl"), bobs = window(open("Wahl", "b8"), "Wahl");
		await("b8 in the list", new Callable<Boolean>() {
			public Boolean call() {
				return annas.lists[0].containsItem("b8");
			}
		});
		click(button(annas, "Umfrage"));
		await("the poll", new Callable<Boolean>() {
			public Boolean call() {
				return annas.getLogPanel() != null && bobs.getLogPanel() != null;
			}
		});
		vote(bobs, 1);
		vote(annas, 0);
		awaitText(bobs, "Umfrage beendet: Kaffee 1 Tee 1 Wasser 0");
		assertNotNull(bobs.getLogPanel());
		type(bobs, "/umfrage");
		await("the panel gone", new Callable<Boolean>() {
			public Boolean call() {
				return bobs.getLogPanel() == null;
			}
		});
	}

	@Test
	public void quitShowsTheResultAndItsButtonClosesTheWindow() throws Exception {
		Start anna = open("Ende", "a9");
		final CommandDialog w = window(anna, "Ende");
		type(w, "/quit");
		await("the result", new Callable<Boolean>() {
			public Boolean call() {
				return !w.isInputEditable();
			}
		});
		assertEquals("Du hast Ende verlassen.", field(w).getText());
		click(button(w, "Schließen"));
		awaitLog("a9: window Ende mode -4096");
		assertNull(anna.getPanel("Ende"));
	}

	@Test
	public void aClosedWindowsGeometryComesBackAtItsNextOpening() throws Exception {
		final Start anna = open("Fenster", "a10");
		final CommandDialog w = window(anna, "Fenster");
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				w.setBounds(30, 40, 910, 590);
				w.dispose();
			}
		});
		awaitLog("a10: window Fenster mode -100 910x590 at 30,40");
		anna.setSuggestedChannel("Fenster");
		final CommandDialog again = window(anna, "Fenster");
		await("the old bounds", new Callable<Boolean>() {
			public Boolean call() {
				return again.getBounds().equals(new Rectangle(30, 40, 910, 590));
			}
		});
	}

	// ---- the rules

	@Test
	public void nickCompletion() {
		String[] nicks = {"anna", "Andreas", "bob"};
		assertEquals("hallo bob ", CommandDialog.completeWord(nicks, "hallo b"));
		assertEquals("hallo anna ", CommandDialog.completeWord(nicks, "hallo ANN"));
		assertEquals("hallo an", CommandDialog.completeWord(nicks, "hallo an"));
		assertEquals("(bob ", CommandDialog.completeWord(nicks, "(bo"));
		assertEquals("hallo x", CommandDialog.completeWord(nicks, "hallo x"));
	}

	@Test
	public void aLineOfMoreThan4096CharactersStaysInTheInput() throws Exception {
		final Vector<String> sent = new Vector<String>();
		final CommandDialog w = offline(sent);
		final String max = new String(new char[4096]).replace('\0', 'x');
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				w.handleInput(max + "y", true, false);
				assertEquals(max + "y", field(w).getText());
				assertTrue(sent.isEmpty());
				w.handleInput(max, true, false);
			}
		});
		assertEquals("[" + max + "]", sent.toString());
	}

	@Test
	public void aLineRepeatedWithinFiveSecondsIsNotSentAgain() throws Exception {
		final Vector<String> sent = new Vector<String>();
		final CommandDialog w = offline(sent);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				for (String line : new String[] {"Hallo", "HALLO", "Tschuess", "Hallo", "/ruhe", "/ruhe"})
					w.handleInput(line, true, false);
			}
		});
		assertEquals("[Hallo, Tschuess]", sent.toString());
		assertTrue(w.quietMode);
	}

	@Test
	public void thePollPanelCountsVotesAndSendsAClickedBarsVote() throws Exception {
		final Vector<String> sent = new Vector<String>();
		final CommandDialog w = offline(sent);
		final ObjectTree poll = new ObjectTree("poll").setString("title", "Frage").setInt("capacity", 4).setInt("headerRows", 3).setString("caption", "stimme %name%");
		poll.setChild("badge", new ObjectTree("badge"));
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				w.showDetail(poll);
				LogPanel p = w.getLogPanel();
				assertTrue(p.addEntry("Kaffee", 1));
				assertTrue(p.addEntry("Tee", 2));
				assertFalse(p.addEntry("Kaffee", 2));
				assertEquals("(4/4)", total(p));
				p.mousePressed(new MouseEvent(p.canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 5 + 20 + 10, 1, false));
			}
		});
		assertEquals("[/stimme Tee]", sent.toString());
	}

	// ---- the user list

	@Test
	public void theUserListDrawsAgainAfterAPaintWhileItHadNoRoom() throws Exception {
		final CommandDialog w = laidOut();
		final ListPanel list = w.lists[0];
		final Vector<Object> updated = new Vector<Object>();
		AWTEventListener updates = new AWTEventListener() {
			public void eventDispatched(AWTEvent e) {
				if (e.getID() == PaintEvent.UPDATE) updated.add(e.getSource());
			}
		};
		try {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					list.canvas.setSize(list.canvas.getWidth(), 3); // the window made so small that the list has 3 pixels
					list.canvas.paint(list.canvas.getGraphics());
				}
			});
			Thread.sleep(500);
			Toolkit.getDefaultToolkit().addAWTEventListener(updates, AWTEvent.PAINT_EVENT_MASK);
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					list.addItem("b12", null, w.smallFont, null);
				}
			});
			await("the list drawn again", new Callable<Boolean>() {
				public Boolean call() {
					return updated.contains(list);
				}
			});
		} finally {
			Toolkit.getDefaultToolkit().removeAWTEventListener(updates);
			w.dispose();
		}
	}

	@Test
	public void aHoveredRowBelowACollapsedGroupShowsItsOwnCard() throws Exception {
		final CommandDialog w = offline(new Vector<String>());
		Vector<String> cards = cards(w);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				ListPanel list = new ListPanel(w.client, w, 2, Color.lightGray, false, true, false, w);
				list.addItem("Gruppe", null, w.boldFont, AppletHost.collapsedGroupRow); // a group, collapsed
				list.addItem("x1", null, w.smallFont, AppletHost.groupMemberRow);
				list.addItem("b13", null, w.smallFont, null);
				int row = list.canvas.getRowHeight();
				list.canvas.mouseMoved(new MouseEvent(list.canvas, MouseEvent.MOUSE_MOVED, 0, 0, 20, row + row / 2, 0, false));
			}
		});
		assertEquals("[b13]", cards.toString());
	}

	@Test
	public void aHighlightColourFillsTheRowOfItsNickWhateverTheRowShows() throws Exception {
		final CommandDialog w = laidOut();
		final BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		final int[] at = new int[2];
		try {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					ListPanel list = w.lists[0];
					list.addItem("b14\nim Urlaub", null, w.smallFont, null); // shown as "b14 (im Urlaub)"
					list.canvas.addMark("b14", EventSink.COLOR_MARK, Color.red);
					list.canvas.paint(image.getGraphics());
					at[0] = list.canvas.getWidth() - 10;
					at[1] = 2 + list.canvas.getRowHeight() / 2;
				}
			});
			assertEquals(Color.red.getRGB(), image.getRGB(at[0], at[1]));
		} finally {
			w.dispose();
		}
	}

	@Test
	public void aRowWithoutAFontIsMeasuredAndHoveredInTheFontItIsPaintedIn() throws Exception {
		final CommandDialog w = laidOut();
		cards(w);
		try {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					ListPanel list = w.lists[0];
					list.setFocusTarget(w); // the list paints straight onto the graphics it is given
					list.addItem("b15", null, null, null);
					list.canvas.mouseMoved(new MouseEvent(list.canvas, MouseEvent.MOUSE_MOVED, 0, 0, 20, 3, 0, false));
					Graphics g = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).getGraphics();
					list.canvas.paint(g);
					assertEquals(g.getFontMetrics().stringWidth("b15"), list.canvas.getItemBoundsAt(0).width);
				}
			});
		} finally {
			w.dispose();
		}
	}

	// ---- the page and the user

	private Start open(String channel, String nick, String... more) throws Exception {
		String[] args = {"--channel", channel, "--login", nick, "geheim"};
		Vector<String> all = new Vector<String>(java.util.Arrays.asList(args));
		all.addAll(0, java.util.Arrays.asList(more)); // the page's calls before its log-in: the advert is there when the window opens
		Start s = open(server, clients, all.toArray(new String[0]));
		window(s, channel);
		return s;
	}

	/** A window of a host that is not connected: what it sends is kept in sent. */
	private static CommandDialog offline(final Vector<String> sent) throws Exception {
		final CommandDialog[] w = new CommandDialog[1];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				w[0] = new CommandDialog("Test", new AppletHost(null, 0) {
					public void sendInput(String page, String line) {
						sent.add(line);
					}
				}, 0, 600, 400, 0, 0);
				w[0].setEmbedded(false, false);
			}
		});
		return w[0];
	}

	/** The server's timed buttons (the repeat nodes of its buttons message), one a label, each sending /label. */
	private static Vector timed(String... labels) {
		Vector nodes = new Vector();
		for (String label : labels) {
			ObjectTree button = new ObjectTree(AppletHost.NODE).setString(StringTable.lookup(1106), label).setString(StringTable.lookup(1329), "").setString(StringTable.lookup(2157), "/" + label);
			nodes.add(new ObjectTree(AppletHost.REPEAT).setChild(StringTable.lookup(2150), button).setInt(StringTable.lookup(7593), 5).setInt(StringTable.lookup(7614), 5000));
		}
		return nodes;
	}

	/** A window of a host that is not connected, laid out but not shown. */
	private static CommandDialog laidOut() throws Exception {
		final CommandDialog w = offline(new Vector<String>());
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				w.addNotify();
				w.validate();
			}
		});
		return w;
	}

	/** The nicks whose hover cards the window's host is asked to show. */
	private static Vector<String> cards(CommandDialog w) {
		final Vector<String> cards = new Vector<String>();
		w.client.appListener = new AppletHost.Tooltips(w.client) {
			public void showTooltipAt(String data, String id, Object owner, ComponentHolder holder, Rectangle bounds, String title) {
				cards.add(data);
			}
		};
		return cards;
	}

	private static void key(final CommandDialog page, final int id, final int key, final int modifiers) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				page.handleEvent(new Event(field(page), 0, id, 0, 0, key, modifiers));
			}
		});
	}

	private static void press(final CommandDialog page, final Component button) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				page.action(new Event(button, Event.ACTION_EVENT, null), null);
			}
		});
	}

	private static void click(final Component c) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				((TextButton) c).mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 3, 3, 1, false));
				((TextButton) c).mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 3, 3, 1, false));
			}
		});
	}

	/** A click on a user's row of the list. */
	private static void click(final ListPanel list, final String nick, final int modifiers, final int count) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				Rectangle row = null;
				for (int i = 0; row == null; i++)
					if (list.getItem(i).equals(nick)) row = list.canvas.getRowBounds(i);
				list.canvas.mousePressed(new MouseEvent(list.canvas, MouseEvent.MOUSE_PRESSED, 0, modifiers, 5, row.y + row.height / 2, count, false));
			}
		});
	}

	/** A click on the poll panel's bar of the given row. */
	private static void vote(final CommandDialog page, final int row) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				LogPanel p = page.getLogPanel();
				p.mousePressed(new MouseEvent(p.canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 5 + 20 * row + 10, 1, false));
			}
		});
	}

	private static TextButton button(final Container c, final String text) throws Exception {
		await(text + " button", new Callable<Boolean>() {
			public Boolean call() {
				return find(c, text) != null;
			}
		});
		return find(c, text);
	}

	private static TextButton find(Container c, String text) {
		for (Component child : c.getComponents())
			if (child instanceof TextButton && text.equals(((TextButton) child).getText())) return (TextButton) child;
			else if (child instanceof Container && find((Container) child, text) != null) return find((Container) child, text);
		return null;
	}

	private static String total(Container c) {
		for (Component child : c.getComponents())
			if (child instanceof MenuButton && ((MenuButton) child).getText() != null && ((MenuButton) child).getText().startsWith("(")) return ((MenuButton) child).getText();
			else if (child instanceof Container && total((Container) child) != null) return total((Container) child);
		return null;
	}

	private static void awaitLog(final String line) throws Exception {
		await(line + " in the server's log", new Callable<Boolean>() {
			public Boolean call() {
				return serverLog.toString().contains(line);
			}
		});
	}
}
