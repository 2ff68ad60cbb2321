import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Animations started as the program starts them: by markup in a chat line or by a server message on a typed command. */
public class AnimationTest extends ChatHarness {
	private static ChatServer server;
	private final Vector<Start> clients = new Vector<Start>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = startServer("Effekte");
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
	public void effectsInAChatLineRunInTheTextAreaToTheirEnd() throws Exception {
		final CommandDialog page = window(open("hanna"));
		type(page, "Hallo °>effect:type:hint|text:Hallo|duration:1500<° °>effect:type:3|intro:0|speed:1000<° °>effect:type:2|intro:0|text:AB|speed:1000|hold:1000<°");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return page.display.getEffects().size() == 3;
			}
		});
		await(new Callable<Boolean>() {
			public Boolean call() {
				return page.display.getEffects().isEmpty();
			}
		});
	}

	@Test
	public void aSplashLandsOnTheNamedUsersRowAndOpensItsUrl() throws Exception {
		final CommandDialog page = window(open("ida"));
		open("jan");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return page.lists[0].containsItem("jan");
			}
		});
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		Object splash;
		System.setOut(new PrintStream(out, true));
		try {
			type(page, "Los °>effect:type:0|target:jan|idle:sprites/idle.gif|body:sprites/body.gif|flash:sprites/flash.gif"
					+ "|intro:0|duration:300|smooth:2000|time:3000|redirect:1|url:http://example.com/jan<°");
			await(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return painters(page).containsKey("jan");
				}
			});
			splash = painters(page).get("jan");
			// it opens the URL only once it has come to rest on jan's row
			await(new Callable<Boolean>() {
				public Boolean call() {
					return out.toString().contains("showDocument: http://example.com/jan (_blank)");
				}
			});
		} finally {
			System.setOut(stdout);
		}
		int row = page.lists[0].getItemPosition("jan");
		assertTrue(row > page.lists[0].getItemPosition("ida"));
		assertEquals(row + 8, ((SplashAnimation.Vector3) get(splash, "position")).posY, 3.0);
	}

	@Test
	public void typedCommandsMakeTheServerStartSpotlightWavingAndFire() throws Exception {
		final Start kai = open("kai"), lea = open("lea");
		final CommandDialog kais = window(kai), leas = window(lea);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return kais.lists[0].containsItem("lea");
			}
		});
		type(kais, "/pulse LEA");
		type(kais, "/wave lea");
		type(kais, "/fire lea");
		type(kais, "/fire");
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return painters(leas).get("lea") instanceof PulseOverlay && lea.wavingNames.containsKey("lea") && kai.burningNames.containsKey("lea")
						&& get(leas.display, "fireEffect") != null;
			}
		});
		assertTrue((Boolean) get(painters(leas).get("lea"), "ownerNotified"));
		assertFalse((Boolean) get(painters(kais).get("lea"), "ownerNotified"));
		type(leas, "/wave lea");
		type(leas, "/fire");
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !lea.wavingNames.containsKey("lea") && get(leas.display, "fireEffect") == null;
			}
		});
		assertTrue(lea.burningNames.containsKey("lea"));
	}

	@Test
	public void aCounterBetweenTwoRowsInAnInfoPageLetsThePageDraw() throws Exception {
		CommandDialog page = window(open("mia"));
		type(page, "/profile Hier °>effect:type:4|from:mia|to:jan|speed:60<° ende");
		type(page, "/w mia");
		final Vector<GridPanel> panes = new Vector<GridPanel>();
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Frame f : Frame.getFrames())
					if (f instanceof PageWindow && f.isShowing()) panes(f, panes);
				for (GridPanel p : panes)
					if (cells(p, 50).contains("Hier") && p.canvas.getHeight() > 0) return true;
				panes.clear();
				return false;
			}
		});
		// the page has no user list: the counter draws nowhere, and the page's panes draw as they would without it
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				for (GridPanel p : panes)
					p.canvas.paint(new BufferedImage(p.canvas.getWidth() + 1, p.canvas.getHeight() + 1, BufferedImage.TYPE_INT_RGB).getGraphics());
			}
		});
	}

	@Test
	public void lettersAndRingsAreSpritesUnderSprites() {
		final Vector<String> names = new Vector<String>();
		AppletHost host = new AppletHost(null, 0) {
			public CachedImage getImage(String name) {
				names.add(name);
				return null;
			}
		};
		new SplashAnimation(host, null, AppletHost.parseKeyValueMap("type:2|text:Ab<3Ä!#9|", '|', ':'));
		assertEquals("[sprites/slide.gif, sprites/a.gif, sprites/b.gif, sprites/heart.gif, sprites/s_ae.gif, sprites/s_ex.gif, sprites/9.gif]", names.toString());
		names.clear();
		new SplashAnimation(host, null, AppletHost.parseKeyValueMap("type:3|ring:heart,ring.gif|", '|', ':'));
		assertEquals("[sprites/heart.gif, sprites/ring.gif]", names.toString());
	}

	// ---- the page and the user

	private Start open(String nick) throws Exception {
		return open(server, clients, "--login", nick, "x");
	}

	private static CommandDialog window(final Start s) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return s.getPanel("Effekte") != null && s.getPanel("Effekte").isShowing();
			}
		});
		return s.getPanel("Effekte");
	}

	private static void panes(Container c, Vector<GridPanel> panes) {
		for (Component child : c.getComponents())
			if (child instanceof GridPanel) panes.add((GridPanel) child);
			else if (child instanceof Container) panes((Container) child, panes);
	}

	private static Hashtable painters(CommandDialog page) throws Exception {
		return (Hashtable) get(page.lists[0], "painters");
	}

	private static Object get(Object o, String name) throws Exception {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f.get(o);
				}
		throw new NoSuchFieldException(name);
	}
}
