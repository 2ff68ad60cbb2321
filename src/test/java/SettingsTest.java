import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Settings, schedulers, the clipboard service and the feature button, from the start (server and plug-in stand-ins). */
public class SettingsTest extends ChatHarness {
	private static ChatServer server;
	private final Vector<Frame> frames = new Vector<Frame>();
	private final Vector<Start> clients = new Vector<Start>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = startServer("Lobby");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@After
	public void close() throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				for (Start s : clients) {
					s.stop();
					s.destroy();
					frames.add((Frame) s.getParent());
				}
				for (Frame f : frames)
					f.dispose();
			}
		});
	}

	@Test
	public void settingsSentAtLogInSetTheHoverCardDelays() throws Exception {
		final Start anna = open("setanna");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return anna.settings.timing.defaultDelay == 400;
			}
		});
		WindowConfig timing = anna.settings.timing;
		assertEquals("400 600 300 800 500 30000", timing.nestedDelay + " " + timing.panelDelay + " " + timing.closableDelay + " " + timing.openDelay + " " + timing.closeDelay + " " + timing.focusDelay);
	}

	@Test
	public void clipboardKeysWorkInTheMarkupEditor() throws Exception {
		Start bob = open("clipbob");
		type(window(bob, "Lobby"), "/editor");
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Frame f : Frame.getFrames())
					if (f instanceof DialogWindow && f.isShowing()) frames.add(f);
				return !frames.isEmpty();
			}
		});
		JTextArea input = (JTextArea) find(frames.get(0), JTextArea.class);
		Vector<Integer> fieldGot = keysOf(input);
		focus(input);
		clipboard("Servus");
		Robot robot = new Robot();
		keys(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_V);
		awaitText(input, "Servus");
		select(input, 0, 3);
		keys(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_X);
		awaitText(input, "vus");
		assertEquals("Ser", clipboard());
		select(input, 0, 2);
		keys(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_C);
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return clipboard().equals("vu");
			}
		});
		assertFalse(fieldGot.contains(KeyEvent.VK_V) || fieldGot.contains(KeyEvent.VK_X) || fieldGot.contains(KeyEvent.VK_C)); // the service's work, not the field's
	}

	@Test
	public void featureButtonFollowsTheServersEventsAndItsClickGoesThere() throws Exception {
		Start carl = open("featcarl");
		final CommandDialog lobby = window(carl, "Lobby");
		final TextButton button = (TextButton) find(carl, TextButton.class);
		assertFalse(button.isEnabled());
		assertEquals("Starten", button.getText());

		type(lobby, "/feature banner 00 Musik");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return north(lobby) instanceof GridPanel;
			}
		});
		type(lobby, "/feature 1");
		awaitButton(button, "Nochmal");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return button.isEnabled();
			}
		});
		type(lobby, "/feature 7");
		awaitButton(button, "Nicht möglich");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return button.getWidth() >= button.getPreferredSize().width; // laid out again for its longer label
			}
		});

		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 5, 5, 1, false));
				button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, 5, 5, 1, false));
			}
		});
		awaitButton(button, "Nochmal"); // the click, the server's "done", our "finish" and its new status

		type(lobby, "/feature reset");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return north(lobby) == null;
			}
		});
	}

	@Test
	public void theSpaceKeyClicksTheFeatureButtonAndLetsItGo() throws Exception {
		Start dora = open("featdora");
		final CommandDialog lobby = window(dora, "Lobby");
		final TextButton button = (TextButton) find(dora, TextButton.class);
		type(lobby, "/feature 1");
		awaitButton(button, "Nochmal");
		type(lobby, "/feature 7");
		awaitButton(button, "Nicht möglich");
		space(button);
		awaitButton(button, "Nochmal"); // the click went, and came back done
		int[] afterKey = shot(button);
		type(lobby, "/feature 9");
		awaitButton(button, "Nicht möglich");
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 5, 5, 1, false));
				button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, 5, 5, 1, false));
			}
		});
		awaitButton(button, "Nochmal");
		assertTrue(Arrays.equals(shot(button), afterKey)); // drawn up again, as after a click
	}

	@Test
	public void settingsMatchTheirKeyInTheirSection() {
		ObjectTree root = new ObjectTree("");
		ObjectTree config = root.enter(AppletHost.CONFIG);
		config.addValue("intEntries", root.enter("e").setEnum("intKey", "timeout").setInt("number", 250));
		config.addValue("intEntries", root.enter("e").setEnum("intKey", "enabled").setInt("number", 1));
		config.addValue("intEntries", root.enter("e").setEnum("intKey", "imageCount").setInt("number", 7));
		config.addValue("intEntries", root.enter("e").setEnum("intKey", "width").setInt("number", 320));
		config.addValue("intEntries", root.enter("e").setEnum("intKey", "label").setInt("number", 5));
		config.addValue("textEntries", root.enter("e").setEnum("textKey", "text").setString("value", "Servus"));
		config.addValue("textEntries", root.enter("e").setEnum("textKey", "timeout").setString("value", "9"));
		config.addValue("textEntries", root.enter("e").setEnum("textKey", "caption").setString("value", "Karte"));
		ConfigLoader settings = new ConfigLoader();
		settings.loadAll(config);

		assertEquals(250, settings.timing.defaultDelay);
		assertEquals(250, settings.timing.nestedDelay);
		assertEquals(-1, settings.timing.openDelay);
		assertTrue(settings.options.active);
		assertEquals("Servus", settings.options.text);
		assertEquals(7, AppletHost.imageCounter);
		assertEquals(320, settings.layoutConfig.width);
		assertEquals("Karte", settings.layoutConfig.caption);
		assertEquals(new ConfigLoader().layoutConfig.label, settings.layoutConfig.label);
	}

	@Test
	public void schedulerRunsByDeadlineAndSkipsCancelled() throws Exception {
		final Vector<String> ran = new Vector<String>();
		Scheduler scheduler = new Scheduler();
		long now = AppletHost.nanoTime();
		scheduler.schedule(task(now + 60000000L, "c", ran));
		scheduler.schedule(task(now + 20000000L, "a", ran));
		scheduler.schedule(task(now + 40000000L, "x", ran));
		scheduler.schedule(task(now + 40000000L, "b", ran));
		scheduler.cancelMatching("x");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ran.size() == 3;
			}
		});
		Thread.sleep(50);
		assertEquals("[a, b, c]", ran.toString());
		scheduler.shutdown();
	}

	@Test
	public void shortcutKindsCopyPasteAndCut() throws Exception {
		Start host = new Start();
		ServiceManagerStub.install();
		JnlpServices.install(host);
		final JTextField field = new JTextField("eins zwei");
		Vector<Integer> fieldGot = keysOf(field);
		Frame frame = new Frame();
		frames.add(frame);
		frame.add(field);
		frame.setSize(200, 60);
		frame.setVisible(true);
		focus(field);
		field.select(0, 4);
		clipboard("-");
		press(field, InputEvent.CTRL_MASK, KeyEvent.VK_INSERT);
		assertEquals("eins", clipboard());
		field.select(5, 9);
		press(field, InputEvent.SHIFT_MASK, KeyEvent.VK_DELETE);
		assertEquals("zwei", clipboard());
		assertEquals("eins ", field.getText());
		press(field, InputEvent.SHIFT_MASK, KeyEvent.VK_INSERT);
		assertEquals("eins zwei", field.getText());
		assertTrue(fieldGot.isEmpty());
		field.select(0, 0);
		press(field, InputEvent.CTRL_MASK, KeyEvent.VK_C); // nothing selected: the field's own
		press(field, InputEvent.ALT_MASK, KeyEvent.VK_V);
		press(field, 0, KeyEvent.VK_DELETE);
		assertEquals("zwei", clipboard());
		assertEquals("[67, 86, 127]", fieldGot.toString());
	}

	// ---- helpers

	private static DelayedTask task(long deadline, final String name, final Vector<String> ran) {
		return new AbstractDelayedTask(deadline, name) {
			public void fire() {
				ran.add(name);
			}
		};
	}

	private Start open(String nick) throws Exception {
		return open(server, clients, "--login", nick, "x");
	}

	private static Component north(CommandDialog page) {
		return ((BorderLayout) page.listRow.getLayout()).getLayoutComponent(BorderLayout.NORTH);
	}

	private static void focus(final Component c) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						((Frame) javax.swing.SwingUtilities.getRoot(c)).toFront();
						c.requestFocus();
					}
				});
				Thread.sleep(50);
				return c.isFocusOwner();
			}
		});
	}

	private static void keys(Robot robot, int modifier, int key) {
		robot.keyPress(modifier);
		robot.keyPress(key);
		robot.keyRelease(key);
		robot.keyRelease(modifier);
	}

	private static Vector<Integer> keysOf(Component c) {
		final Vector<Integer> got = new Vector<Integer>();
		c.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				got.add(e.getKeyCode());
			}
		});
		return got;
	}

	private static void press(final Component c, final int modifiers, final int key) throws Exception {
		focus(c); // a handled key asks its window for the focus and then the field again
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	private static void space(final TextButton button) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				button.dispatchEvent(new KeyEvent(button, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '));
				button.dispatchEvent(new KeyEvent(button, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '));
			}
		});
	}

	/** The button's pixels as it paints itself. */
	private static int[] shot(final TextButton button) throws Exception {
		final BufferedImage shown = new BufferedImage(button.getWidth(), button.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				button.paint(shown.getGraphics());
			}
		});
		return shown.getRGB(0, 0, shown.getWidth(), shown.getHeight(), null, 0, shown.getWidth());
	}

	private static void clipboard(String text) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
	}

	private static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	private static void select(final JTextArea field, final int start, final int end) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				field.select(start, end);
			}
		});
	}

	private static void awaitText(final JTextArea field, final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return field.getText().equals(text);
			}
		});
	}

	private static void awaitButton(final TextButton button, final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(button.getText());
			}
		});
	}
}
