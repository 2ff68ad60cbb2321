import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rich text: markup in a channel window, its links, the transcript, help and notices; the rules the renderer rests on. */
public class RichTextTest extends ChatHarness {
	private static ChatServer server;
	private static PrintStream console;
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream(); // what the stand-ins print
	private final Vector<Start> clients = new Vector<Start>();
	private final Vector<Frame> frames = new Vector<Frame>();

	@BeforeClass
	public static void startServer() throws Exception {
		console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (printed) {
					printed.write(b);
				}
			}
		}, true, "UTF-8"));
		server = startServer("Lobby");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
		System.setOut(console);
	}

	@After
	public void close() throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				for (Start s : clients) {
					s.stop();
					s.destroy();
					s.getParent().setVisible(false);
					((Frame) s.getParent()).dispose();
				}
				for (Frame f : frames)
					f.dispose();
			}
		});
	}

	// ---- the jobs, from the start

	@Test
	public void markupShowsAsItSaysInAChannelWindow() throws Exception {
		open("anna");
		CommandDialog bobs = window(open("bob"), "Lobby");
		final CommandDialog annas = window(clients.get(0), "Lobby");
		type(bobs, "_fett_ °R°rot°° °>raw:bgcolor=255,255,0<°im Kasten°>markend<° °>gauge:fraction=50<° °>bar_mid.png|bar_thumb.png<°");
		awaitText(annas, "bob: fett rot im Kasten");
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				BufferedImage shown = render(annas.display);
				return has(shown, Color.red) && has(shown, Color.yellow) && has(shown, new Color(0x404040)) && has(shown, new Color(0xa0a0a0));
			}
		});
	}

	@Test
	public void anImageThePageHandsInShowsWhereMarkupNamesItsTag() throws Exception {
		BufferedImage green = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = green.getGraphics();
		g.setColor(Color.green);
		g.fillRect(0, 0, 12, 12);
		java.io.File file = java.io.File.createTempFile("seite", ".png");
		file.deleteOnExit();
		javax.imageio.ImageIO.write(green, "png", file);
		final CommandDialog gretas = window(open(server, clients, "--login", "greta", "x", "--resource", "img/seite.png", file.getPath()), "Lobby");
		type(gretas, "Bild: °>seite.png<°");
		awaitText(gretas, "Bild:");
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return has(render(gretas.display), Color.green);
			}
		});
	}

	@Test
	public void linksRunCommandsPlaySoundsAndOpenPagesThatTheServerHears() throws Exception {
		CommandDialog doras = window(open("dora"), "Lobby");
		final CommandDialog carls = window(open("carl"), "Lobby");
		type(doras, "°>Befehl|/join Keller<° °>Ton|sound:ding.wav!<° °>Seite|example.com/info<°");
		awaitText(carls, "Befehl Ton Seite");
		render(carls.display);
		int[][] links = links(carls.display, 12);
		assertEquals(3, links.length);
		for (int i = 0; i < 3; i++)
			click(carls.display, (links[i][0] + links[i][1]) / 2, 12);
		window(clients.get(1), "Keller");
		awaitPrinted("play: " + new java.io.File("src/main/resources/ding.wav").toURI().toURL());
		awaitPrinted("showDocument: http://example.com/info (_blank)");
		awaitPrinted("carl: raw url" + AppletHost.separator + "http://example.com/info");
	}

	@Test
	public void aClickedListOpensOverAnOrdinaryChannelWindow() throws Exception {
		CommandDialog hannas = window(open("hanna"), "Lobby");
		type(hannas, "Liste °>list:0||items|Rot;Gruen;Blau|X<°");
		awaitText(hannas, "hanna: Liste");
		final Robot robot = new Robot();
		robot.waitForIdle(); // the new window done with its first paint (its buttons lay it out as they paint)
		BufferedImage shown = render(hannas.display);
		int x = 0;
		while (shown.getRGB(x, 10) != Color.white.getRGB()) x++; // the list's box
		click(hannas.display, x + 5, 10);
		final Component list = find(hannas, javax.swing.JList.class);
		await("the list shows", new Callable<Boolean>() {
			public Boolean call() {
				Point at = list.getLocationOnScreen();
				return robot.getPixelColor(at.x + list.getWidth() - 2, at.y + list.getHeight() - 2).equals(list.getBackground());
			}
		});
	}

	@Test
	public void theServerGetsTheWindowsTranscriptWhenAskedForIt() throws Exception {
		CommandDialog emils = window(open("emil"), "Lobby");
		CommandDialog fritzs = window(open("fritz"), "Lobby");
		type(fritzs, "erste _Zeile_");
		awaitText(emils, "fritz: erste Zeile");
		render(emils.display); // the text in view is the text painted
		type(emils, "/bericht");
		awaitPrinted("emil: report Lobby [Bericht Chat Lobby - emil: fritz: erste Zeile");
		awaitPrinted("in view [fritz: erste Zeile");
		awaitPrinted("1 chunk(s) [fritz: erste Zeile");
	}

	@Test
	public void helpAndNoticesShow() throws Exception {
		final CommandDialog gerds = window(open("gerd"), "Lobby");
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				gerds.display.showHelp("Hier hilft der Text");
				gerds.display.showMessage("/join Hinweis");
			}
		});
		awaitText(gerds, "Schließen\nHier hilft der Text");
		window(clients.get(0), "Hinweis");
	}

	// ---- the rules the renderer rests on

	@Test
	public void eachMarkupCodeSetsTheStyleOfTheTextAfterIt() throws Exception {
		GridPanel p = panel(400, "_fett_ \"kursiv\" °20°groß§ °R°rot°[0,0,255]°blau°°schwarz \\_ __ \\° a°#°b°>hold<°");
		Object[][] c = cells(p);
		assertEquals("fett", c[0][0]);
		assertTrue(((Font) c[0][1]).isBold());
		assertTrue(((Font) c[2][1]).isItalic() && !((Font) c[2][1]).isBold());
		assertEquals(20, ((Font) c[4][1]).getSize());
		assertEquals(16, ((Font) c[5][1]).getSize()); // § resets
		assertEquals(Color.red, c[6][2]);
		assertEquals(Color.blue, c[7][2]);
		assertEquals("schwarz ", c[8][0]);
		assertEquals(Color.black, c[8][2]);
		assertEquals("_ _ ° a", "" + c[9][0] + c[10][0] + c[11][0] + c[12][0]); // escaped and doubled
		assertNull(c[13][0]); // °#° ends the line
		assertEquals(4, ((Integer) c[14][3]).intValue());
		assertEquals("", p.canvas.toText()); // °>hold<°: not in the transcript
	}

	@Test
	public void colorsAreRgbOrRgbaOrThreeCharacterCodes() {
		assertEquals(new Color(255, 128, 0), GridPanel.parseColor("255,128,0"));
		assertEquals(new Color(1, 2, 3, 4), GridPanel.parseColor("1,2,3,4"));
		assertEquals(new Color(65, 66, 0), GridPanel.parseColor("AB\u0001"));
		assertNull(GridPanel.parseColor("256,0,0"));
		assertNull(GridPanel.parseColor("1, 2,3"));
		assertNull(GridPanel.parseColor("rosa"));
		assertEquals(Color.magenta, GridPanel.colorByCode("M"));
		assertEquals(new Color(0, 0, 128), GridPanel.colorByCode("N"));
		assertEquals(new Color(0, 128, 0), GridPanel.colorByCode("[0,128,0]"));
		assertNull(GridPanel.colorByCode("Q"));
	}

	@Test
	public void escapedCharactersAreText() {
		assertTrue(GridPanel.isEscaped("a\\|b", 2));
		assertFalse(GridPanel.isEscaped("a\\\\|b", 3));
		assertEquals("a|b", GridPanel.unescape("a\\|b"));
		String[] parts = GridPanel.splitOn("a\\|b|c|d", '|', true);
		assertEquals("a\\|b", parts[0]);
		assertEquals("c|d", parts[1]);
	}

	@Test
	public void anImageTellsAFailedLoadKnowsItsWrappersAndKeepsItsOwnVariants() throws Exception {
		final CachedImage broken = CachedImage.wrap(java.awt.Toolkit.getDefaultToolkit().createImage("kein Bild".getBytes()));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(filled(Color.green), "png", png);
		CachedImage loaded = CachedImage.wrap(java.awt.Toolkit.getDefaultToolkit().createImage(png.toByteArray()));
		new javax.swing.ImageIcon(loaded.getImage()); // waits for it
		await(new Callable<Boolean>() {
			public Boolean call() {
				return broken.hasFailed();
			}
		});
		assertFalse(loaded.hasFailed());
		BufferedImage red = filled(Color.red);
		assertTrue(CachedImage.isSameImage(CachedImage.wrap(red), CachedImage.wrap(red)));
		assertFalse(CachedImage.isSameImage(CachedImage.wrap(red), loaded));
		// images marked for variants: each source gets its own copy, also at the same place
		ImageVariantCache variants = new ImageVariantCache(null);
		CachedImage[] sources = {CachedImage.wrap(red), CachedImage.wrap(filled(Color.blue))};
		for (CachedImage source : sources) {
			source.getProperties().put(StringTable.lookup(11730), Boolean.TRUE);
			BufferedImage shown = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
			shown.getGraphics().drawImage(new javax.swing.ImageIcon(variants.variant(source, 1).getImage()).getImage(), 0, 0, null);
			assertEquals(((BufferedImage) source.getImage()).getRGB(0, 0), shown.getRGB(0, 0));
		}
	}

	@Test
	public void linesWrapAtWordsAndStartAtTheLeftEdge() throws Exception {
		GridPanel p = panel(120, "eins zwei drei vier Donaudampfschifffahrtsgesellschaft");
		Object[][] c = cells(p);
		assertEquals("vier ", c[3][0]);
		String cut = "";
		for (int i = 3; i < c.length; i++) {
			assertEquals(4, ((Integer) c[i][3]).intValue()); // each on a line of its own
			if (i > 3 && c[i][0] != null) cut += c[i][0];
		}
		assertTrue(c.length > 6);
		assertEquals("Donaudampfschifffahrtsgesellschaft", cut); // a word too long for a line is cut
		BufferedImage shown = render(p);
		for (int y = 0; y < 60; y++)
			for (int x = 0; x < 3; x++)
				assertEquals(shown.getRGB(0, 149), shown.getRGB(x, y)); // nothing drawn left of the text's edge
	}

	@Test
	public void aClickOnAnyWordOfALinkRunsItAndNowhereElse() throws Exception {
		final Vector<String> taken = new Vector<String>();
		final GridPanel p = panel(100, "Text °>Link zwei|/join X<°");
		p.setViewModel(new DialogHandler() {
			public boolean handleLink(AppletHost host, ManagedView context, Frame frame, GridPanel panel, String link, boolean secondary, boolean alt, boolean shift, boolean control) {
				taken.add(link);
				return true;
			}
		});
		render(p);
		int[][] first = links(p, 12), second = links(p, 31);
		assertEquals(1, first.length);
		assertEquals(1, second.length);
		assertTrue(first[0][0] > 30); // not on "Text"
		click(p, 10, 12);
		click(p, 90, 31);
		assertEquals(0, taken.size());
		click(p, (first[0][0] + first[0][1]) / 2, 12);
		click(p, (second[0][0] + second[0][1]) / 2, 31);
		assertEquals("[/join X, /join X]", taken.toString());
	}

	@Test
	public void aDecorBlockShowsBehindTheText() throws Exception {
		BufferedImage shown = render(panel(200, "°>decor:bgcolor=255,255,0<°Mit Deko"));
		assertTrue(has(shown, Color.yellow));
		assertTrue(has(shown, Color.black));
	}

	@Test
	public void markupThatComesWhileThePanelIsTooNarrowShowsOnceItIsWideAgain() throws Exception {
		final GridPanel p = panel(200, "erste");
		render(p); // the first paint has replayed what came before the layout
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				p.setSize(8, 150);
				p.validate();
				p.renderMarkup("zweite", true, true);
				p.setSize(200, 150);
				p.validate();
			}
		});
		render(p);
		assertTrue(cells(p, 20).contains("zweite"));
	}

	@Test
	public void tabMovesTheFocusPastAGroupOfCheckboxes() throws Exception {
		final GridPanel p = panel(300, "°>style:|level|1<°eins °>style:|level|1<°zwei °>label:5|A<° °>label:6|B<°");
		render(p); // laid out at its size, with the focus on the first field
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				p.keyPressed(new KeyEvent(p.canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_TAB, '\t'));
			}
		});
		assertEquals(6, field(p, "focusIndex"));
	}

	// ---- a window that has received many lines

	@Test
	public void aLineWrapsWholeOnceThePanelHoldsMoreCellsThanRows() throws Exception {
		final GridPanel p = panel(120, "Anfang");
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < 50; i++)
					p.renderMarkup("Zeile " + i, true, true); // three cells a row
				p.renderMarkup("eins zwei drei vier fünf sechs", true, true);
			}
		});
		assertTrue(cells(p, 1000).contains("eins zwei drei vier fünf sechs"));
	}

	@Test
	public void theLinesKeptWhenOldOnesAreTrimmedKeepTheirFieldsAndStyle() throws Exception {
		final GridPanel p = panel(400, "Anfang"); // room for 1000 cells
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				try {
					for (int i = 0, before = 0; cells(p).length > before; i++) { // until the first third is trimmed
						before = cells(p).length;
						p.renderMarkup(i == 150 ? "°>label:5|Hallo<° °>field:OK|7<°" : i == 300 ? "°>label:6|Welt<° °>hinton<°Umriss°>flagoff<°" : "Zeile " + i, true, true);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				p.setSize(300, 150);
				p.validate();
			}
		});
		render(p); // laid out anew at the new width
		Object[][] c = cells(p);
		for (int i = 0; i < c.length; i++)
			assertEquals(c[i][0] + " at " + i, "Umriss".equals(c[i][0]), (((Byte) c[i][4]) & 1) != 0);
		assertEquals("5:Hallo,6:Welt", p.canvas.describe()); // each field once
	}

	// ---- the page, the user and what the window holds

	private Start open(String nick) throws Exception {
		return open(server, clients, "--login", nick, "x");
	}

	/** A panel of the given width in a frame, with the markup rendered (and kept in the transcript). */
	private GridPanel panel(final int width, final String markup) throws Exception {
		final GridPanel[] made = new GridPanel[1];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() { // made on the event thread, as the program makes its panels
				GridPanel p = made[0] = new GridPanel(new Start(), width, 1000, false, false, false, null, null, null);
				Frame f = new Frame();
				frames.add(f);
				f.setLayout(null);
				f.add(p);
				f.setSize(width + 50, 200);
				f.setVisible(true);
				p.setBounds(f.getInsets().left, f.getInsets().top, width, 150);
				p.validate();
				p.renderMarkup(markup, true, true);
			}
		});
		final GridPanel p = made[0];
		await("laid out", new Callable<Boolean>() { // the markup waits until the panel has its width
			public Boolean call() throws Exception {
				return cells(p).length > 0;
			}
		});
		return p;
	}

	/** The cells written so far: text, font, colour, x, style flags. */
	private static Object[][] cells(GridPanel p) throws Exception {
		Object layer = field(p.canvas, "secondary");
		Object[][] cells = new Object[(Integer) field(layer, "offsetY")][];
		for (int i = 0; i < cells.length; i++)
			cells[i] = new Object[] {((String[]) field(layer, "labels"))[i], ((Font[]) field(layer, "fonts"))[i], ((Color[]) field(layer, "colors"))[i], ((int[]) field(layer, "columnOffsets"))[i], ((byte[]) field(layer, "aligns"))[i]};
		return cells;
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static BufferedImage render(final GridPanel p) throws Exception {
		final BufferedImage shown = new BufferedImage(p.canvas.getWidth(), p.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				p.canvas.paint(shown.getGraphics());
			}
		});
		return shown;
	}

	private static BufferedImage filled(Color c) {
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 4, 4);
		return image;
	}

	private static boolean has(BufferedImage shown, Color c) {
		for (int x = 0; x < shown.getWidth(); x++)
			for (int y = 0; y < shown.getHeight(); y++)
				if ((shown.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff)) return true;
		return false;
	}

	/** The x ranges along the line at y where the mouse is over a link (the hand cursor). */
	private static int[][] links(final GridPanel p, final int y) throws Exception {
		final Vector<int[]> ranges = new Vector<int[]>();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				for (int x = 0; x < p.canvas.getWidth(); x++) {
					mouse(p, MouseEvent.MOUSE_MOVED, x, y);
					boolean hand = p.canvas.getCursor().getType() == Cursor.HAND_CURSOR;
					if (hand && (ranges.isEmpty() || ranges.lastElement()[1] < x - 1)) ranges.add(new int[] {x, x});
					else if (hand) ranges.lastElement()[1] = x;
				}
			}
		});
		return ranges.toArray(new int[0][]);
	}

	private static void click(final GridPanel p, final int x, final int y) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				mouse(p, MouseEvent.MOUSE_MOVED, x, y);
				mouse(p, MouseEvent.MOUSE_PRESSED, x, y);
				mouse(p, MouseEvent.MOUSE_RELEASED, x, y);
			}
		});
	}

	private static void mouse(GridPanel p, int id, int x, int y) {
		p.canvas.dispatchEvent(new MouseEvent(p.canvas, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	private static void awaitPrinted(final String line) throws Exception {
		await(line, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				synchronized (printed) {
					return printed.toString("UTF-8").contains(line);
				}
			}
		});
	}
}
