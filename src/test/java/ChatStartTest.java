import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The start: the server stand-in in-process and clients started as the applet plug-in stand-in starts them. */
public class ChatStartTest extends ChatHarness {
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
	public void closeClients() throws Exception {
		closeClients(clients);
	}

	@Test
	public void loggedInClientsChatInTheirChannelWindowAndWhisper() throws Exception {
		Start anna = open("--login", "anna", "geheim"), bob = open("--login", "bob", "geheim"), carl = open("--login", "carl", "x");
		final CommandDialog annas = window(anna, "Lobby", false), bobs = window(bob, "Lobby", false), carls = window(carl, "Lobby", false);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return annas.lists[0].containsItem("carl") && annas.isShowing();
			}
		});
		assertEquals("Chat Lobby - anna", annas.getTitle());
		type(annas, "Hallo bob");
		awaitText(bobs, "anna: Hallo bob");
		type(bobs, "/p anna:nur fuer dich");
		type(bobs, "und tschuess");
		awaitText(annas, "bob > anna: nur fuer dich");
		awaitText(carls, "bob: und tschuess");
		assertFalse(text(carls).contains("nur fuer dich"));
	}

	@Test(timeout = 5000)
	public void theWireCodecWritesACharAsItsLowByteAndPadsTheLastByteOfAnyCodeTable() throws Exception {
		StringBuffer out = new StringBuffer();
		new BufferDataOutput(out).writeBytes("Grüße");
		assertEquals("Grüße", out.toString());
		// codes of 1 to 8 bits: "abc" takes 6 bits, the last 2 are padding
		String codes = "\1a\2b\3c\4d\5e\6f\7g\10h\10i";
		assertEquals("abc", new TextDecoder(codes).decode(new TextEncoder(codes).encode("abc", 16)));
	}

	@Test
	public void anEmptyNickIsRefused() throws Exception {
		final Start nobody = open("--login", "", "geheim");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !"AppletViewer".equals(frameOf(nobody).getTitle());
			}
		});
		assertFalse(nobody.hasActiveGroups());
		assertEquals("", nobody.userNick);
	}

	@Test
	public void closingTheChannelWindowLeavesTheChannel() throws Exception {
		final Start gina = open("--login", "gina", "x"), hans = open("--login", "hans", "x");
		final CommandDialog ginas = window(gina, "Lobby", false), hanses = window(hans, "Lobby", false);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return hanses.lists[0].containsItem("gina");
			}
		});
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				ginas.dispatchEvent(new WindowEvent(ginas, WindowEvent.WINDOW_CLOSING));
			}
		});
		assertFalse(gina.hasActiveGroups());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !hanses.lists[0].containsItem("gina");
			}
		});
	}

	@Test
	public void aLogInWithoutJoiningEntersTheChannelThePageSuggestsThen() throws Exception {
		Start fritz = open("--login-nojoin", "fritz", "x", "--channel", "Garten");
		window(fritz, "Garten", false);
		assertEquals(1, fritz.panels.size());
	}

	@Test
	public void clickedCommandLinksJoinOrGoToTheServerForTheirWindow() throws Exception {
		final Start dora = open("--login", "dora", "x"), emil = open("--login", "emil", "x");
		final CommandDialog doras = window(dora, "Lobby", false), emils = window(emil, "Lobby", false);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				AppletHost.dispatchLink(dora, doras, doras, doras.display, "/join Keller", false, false, false, false, null);
				AppletHost.dispatchLink(dora, doras, doras, doras.display, "/p emil:per Link", false, false, false, false, null);
			}
		});
		final CommandDialog keller = window(dora, "Keller", false);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return keller.isShowing();
			}
		});
		awaitText(emils, "dora > emil: per Link");
	}

	@Test
	public void destroyClosesTheInfoPagesAndEndsTheSchedulerOfTheApplet() throws Exception {
		final Start ida = open("--login", "ida", "x");
		type(window(ida, "Lobby"), "/w ida");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ida.tabs.getProfiles().size() == 1;
			}
		});
		final Frame page = (Frame) ida.tabs.getProfiles().elementAt(0);
		closeClients(clients);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !page.isDisplayable() && ida.appListener.queue.isShutdown();
			}
		});
	}

	// ---- the page and the user

	private Start open(String... options) throws Exception {
		return open(server, clients, options);
	}

	private static Frame frameOf(Start s) {
		return (Frame) s.getParent();
	}
}
