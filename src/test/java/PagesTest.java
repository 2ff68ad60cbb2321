import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Info pages and hover cards: the server stand-in in-process, clients started as the applet plug-in stand-in starts them. */
public class PagesTest extends ChatHarness {
	private static ChatServer server;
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
	public void closeWindows() throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				for (Start s : clients) {
					s.stop();
					s.destroy();
				}
				for (Frame f : Frame.getFrames())
					f.dispose();
			}
		});
	}

	@Test
	public void aPageCommandOpensThePageAndAChangedPageIsAskedAgainWithItsRevisions() throws Exception {
		Start anna = open("page1");
		CommandDialog annas = window(anna);
		Vector<ObjectTree> replies = record(anna, StringTable.lookup(3655));
		type(annas, "/profile Ich chatte gern");
		type(annas, "/w page1");
		final PageWindow page = awaitPage("page1");
		awaitReplies(replies, 1);
		assertEquals("Ich chatte gern", page.getPage().getTertiaryData().body);
		assertEquals(1, parts(replies.lastElement(), 3359));
		type(annas, "/profile Jetzt neu");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "Jetzt neu".equals(page.getPage().getTertiaryData().body);
			}
		});
		awaitReplies(replies, 2);
		ObjectTree again = replies.elementAt(1);
		assertEquals(0, parts(again, 3359) + parts(again, 3383));
		assertEquals(1, parts(again, 3415));
		assertEquals("_page1_", page.getPage().getPrimaryData().header);
	}

	@Test
	public void saveAsksAgainForTheShownPagesAndReloadForgetsTheCache() throws Exception {
		Start anna = open("page2");
		CommandDialog annas = window(anna);
		final Vector<ObjectTree> replies = record(anna, StringTable.lookup(3655));
		type(annas, "/w page2");
		awaitPage("page2");
		type(annas, "/save");
		awaitReplies(replies, 2);
		assertEquals(0, parts(replies.elementAt(1), 3359) + parts(replies.elementAt(1), 3383) + parts(replies.elementAt(1), 3415));
		type(annas, "/reload");
		type(annas, "/w page2");
		awaitReplies(replies, 3);
		assertEquals(3, parts(replies.elementAt(2), 3359) + parts(replies.elementAt(2), 3383) + parts(replies.elementAt(2), 3415));
	}

	@Test
	public void hoveringANickInTheUserListShowsItsCardAfterTheDelaysAndLeavingHidesIt() throws Exception {
		final Start anna = open("card1"), bob = open("card2");
		CommandDialog annas = window(anna);
		final CommandDialog bobs = window(bob);
		type(annas, "/profile Hallo, hier card1");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return bobs.lists[0].containsItem("card1") && bobs.isShowing();
			}
		});
		long hovered = System.currentTimeMillis();
		mouse(bobs, MouseEvent.MOUSE_MOVED);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return bob.appListener.currentNode != null && bob.appListener.currentNode.getWindow().isShowing();
			}
		});
		long shown = System.currentTimeMillis();
		WindowHolder card = bob.appListener.currentNode;
		assertEquals("card1", card.name);
		assertTrue(((ObjectTree) bob.appListener.messageCache.get("card1")).getChild(StringTable.lookup(3369)).getString(StringTable.lookup(1106)).contains("hier card1"));
		assertTrue(card.getReplyDelay() >= 0);
		assertTrue(shown - hovered >= bob.settings.timing.openDelay);
		long left = System.currentTimeMillis();
		mouse(bobs, MouseEvent.MOUSE_EXITED);
		final GridPanel shownCard = card.getWindow();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !shownCard.isVisible() && bob.appListener.currentNode == null;
			}
		});
		assertTrue(System.currentTimeMillis() - left >= bob.settings.timing.closeDelay);
	}

	@Test
	public void aCardTheServerOpensKeepsTheCachedCardAndIsNotAskedForAgain() throws Exception {
		Start anna = open("open1");
		window(anna);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() { // the window is made to its end: its title is part of the key of the cards shown in it
			}
		});
		Vector<ObjectTree> replies = record(anna, StringTable.lookup(7126));
		ObjectTree list = anna.rootNode.enter(StringTable.lookup(7175)).setString(StringTable.lookup(1011), "Lobby");
		list.addValue(StringTable.lookup(7202), list.enter("w").setString(StringTable.lookup(3666), "open2").setChild(StringTable.lookup(7153), card(anna, "Karte von open2")));
		anna.appListener.handleMessage(list);
		anna.appListener.queueMessage(anna.rootNode.enter(StringTable.lookup(7086)).setString(StringTable.lookup(1011), "Lobby").setString(StringTable.lookup(3666), "open2"));
		Thread.sleep(anna.settings.timing.defaultDelay + 1000);
		assertEquals("open2", anna.appListener.pendingNode.name);
		assertEquals(0, replies.size());
		assertEquals(1, ((ObjectTree) anna.appListener.messageCache.get("open2")).getInt(StringTable.lookup(6999)));
	}

	@Test
	public void theCachedRevisionsAreAskedForAndOnlyChangedPartsReplaceTheCachedOnes() throws Exception {
		final Vector<ObjectTree> sent = new Vector<ObjectTree>();
		AppletHost host = new AppletHost(null, 0) {
			public void send(ObjectTree m) {
				sent.add(m);
			}
		};
		TabManager tabs = new TabManager(host, null);
		tabs.addNamedProfile("p", null, 0, false, false);
		ObjectTree nav = sent.elementAt(0).getChild(StringTable.lookup(3146));
		assertEquals(false, nav.getBoolean(StringTable.lookup(3159)));
		assertEquals(0, nav.getInt(StringTable.lookup(3189)));
		tabs.addRecord(reply(host, -1, 5, "top", 6, "left", 7, "right"));
		PageWindow page = awaitPage("p");
		tabs.addNamedProfile("p", null, 0, false, false);
		nav = sent.elementAt(1).getChild(StringTable.lookup(3146));
		assertEquals(true, nav.getBoolean(StringTable.lookup(3159)));
		assertEquals(5, nav.getInt(StringTable.lookup(3189)));
		assertEquals(6, nav.getInt(StringTable.lookup(3204)));
		assertEquals(7, nav.getInt(StringTable.lookup(3244)));
		tabs.addRecord(reply(host, 0, 5, null, 6, null, 8, "right2"));
		assertEquals("top", page.getPage().getPrimaryData().body);
		assertEquals("left", page.getPage().getSecondaryData().body);
		assertEquals("right2", page.getPage().getTertiaryData().body);
		tabs.reload();
		tabs.addNamedProfile("p", null, 0, false, false);
		assertEquals(0, sent.elementAt(2).getChild(StringTable.lookup(3146)).getInt(StringTable.lookup(3189)));
	}

	@Test
	public void aCardGoesBesideItsAnchorInTheOrderOfItsSidesAndAvoidsOthers() {
		Dimension area = new Dimension(500, 400), card = new Dimension(200, 60);
		Rectangle row = new Rectangle(300, 100, 200, 20), name = new Rectangle(100, 100, 40, 15);
		assertEquals(new Rectangle(100, 80, 200, 60), RectanglePlacer.placeAvoiding(row, area, card, true, new Rectangle[0], "3201"));
		assertEquals(new Rectangle(20, 115, 200, 60), RectanglePlacer.placeAvoiding(name, area, card, false, new Rectangle[0], "1023"));
		Rectangle[] below = {new Rectangle(0, 130, 500, 10)};
		assertEquals(new Rectangle(20, 40, 200, 60), RectanglePlacer.placeAvoiding(name, area, card, false, below, "1023"));
	}

	@Test
	public void theCardCacheKeepsAThousandNamesAndTwoHundredAWindow() throws Exception {
		Start anna = open("cache1");
		CommandDialog annas = window(anna);
		ObjectTree list = anna.rootNode.enter(StringTable.lookup(7175)).setString(StringTable.lookup(1011), "Lobby");
		for (int i = 0; i <= 1000; i++)
			list.addValue(StringTable.lookup(7202), list.enter("w").setString(StringTable.lookup(3666), "N" + i).setChild(StringTable.lookup(7153), list.enter("c").setInt(StringTable.lookup(6999), 1)));
		anna.appListener.handleMessage(list);
		assertEquals(1000, anna.appListener.messageCache.size());
		assertNull(anna.appListener.messageCache.get("n0"));
		assertNotNull(anna.appListener.messageCache.get("n1"));
		assertNull(annas.getCachedNode("n800"));
		assertNotNull(annas.getCachedNode("n801"));
	}

	// ---- helpers

	private static ObjectTree reply(AppletHost host, int slot, int top, String topText, int left, String leftText, int right, String rightText) {
		ObjectTree nav = host.rootNode.enter("n").setBoolean(StringTable.lookup(3159), true).setInt(StringTable.lookup(3189), top).setInt(StringTable.lookup(3204), left).setInt(StringTable.lookup(3244), right);
		ObjectTree data = host.rootNode.enter("d").setChild(StringTable.lookup(3264), host.rootNode.enter("h"));
		data.setChild(StringTable.lookup(3312), host.rootNode.enter("i"));
		data.setChild(StringTable.lookup(3398), host.rootNode.enter("c"));
		int[] panes = {3359, 3383, 3415};
		String[] texts = {topText, leftText, rightText};
		for (int i = 0; i < 3; i++) {
			ObjectTree pane = host.rootNode.enter("p");
			if (texts[i] != null) pane.addValue(StringTable.lookup(3369), host.rootNode.enter("v").setChild(StringTable.lookup(2767), host.rootNode.enter("f").setInt(StringTable.lookup(2784), 12)).setString(StringTable.lookup(1329), texts[i]));
			data.setChild(StringTable.lookup(panes[i]), pane);
		}
		return host.rootNode.enter(StringTable.lookup(3655)).setString(StringTable.lookup(3666), "p").setInt(StringTable.lookup(3635), slot).setChild(StringTable.lookup(3146), nav).setChild(StringTable.lookup(3165), data);
	}

	/** A card's content as the server stand-in sends it: size, colours, font size and markup. */
	private static ObjectTree card(AppletHost host, String markup) {
		ObjectTree rgb = host.rootNode.enter("rgb").setInt(StringTable.lookup(32793), 0).setInt(StringTable.lookup(32797), 0).setInt(StringTable.lookup(32803), 96);
		ObjectTree colors = host.rootNode.enter("c").setChild(StringTable.lookup(2753), host.rootNode.enter("t").setChild(StringTable.lookup(32787), rgb));
		colors.setChild(StringTable.lookup(2767), host.rootNode.enter("f").setInt(StringTable.lookup(2784), 12)).setString(StringTable.lookup(1106), markup);
		return host.rootNode.enter("k").setInt(StringTable.lookup(6999), 1).setChild(StringTable.lookup(7008), host.rootNode.enter("l").setShort(StringTable.lookup(7023), 60).setShort(StringTable.lookup(7049), 220)).setChild(StringTable.lookup(3369), colors);
	}

	private static int parts(ObjectTree reply, int pane) {
		return reply.getChild(StringTable.lookup(3165)).getChild(StringTable.lookup(pane)).getValues(StringTable.lookup(3369)).size();
	}

	private static Vector<ObjectTree> record(Start s, String name) {
		final Vector<ObjectTree> got = new Vector<ObjectTree>();
		s.eventBus.subscribe(new Object[] {name}, new MessageMatcher() {
			public boolean accepts(ValueSource event) {
				got.add((ObjectTree) event);
				return true;
			}
		});
		return got;
	}

	private static void awaitReplies(final Vector<ObjectTree> replies, final int n) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return replies.size() >= n;
			}
		});
	}

	private Start open(String nick) throws Exception {
		return open(server, clients, "--login", nick, "x");
	}

	private static CommandDialog window(Start s) throws Exception {
		return window(s, "Lobby", false);
	}

	private static PageWindow awaitPage(final String name) throws Exception {
		final PageWindow[] page = new PageWindow[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Frame f : Frame.getFrames())
					if (f instanceof PageWindow && f.isVisible() && name.equals(((PageWindow) f).currentPageName())) page[0] = (PageWindow) f;
				return page[0] != null;
			}
		});
		return page[0];
	}

	private static void mouse(final CommandDialog page, final int id) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				ListPanel.ListCanvas list = page.lists[0].canvas;
				list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(), 0, 10, 5, 0, false));
			}
		});
	}
}
