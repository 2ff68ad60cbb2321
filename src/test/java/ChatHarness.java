import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.util.Vector;
import java.util.concurrent.Callable;

/** What the tests from the start share: the server stand-in in-process, clients as the applet plug-in stand-in starts them, the user at their windows. */
abstract class ChatHarness {
	static ChatServer startServer(String channel) throws Exception {
		ChatServer server = new ChatServer(0, channel, "stubs/labels.txt");
		server.start();
		return server;
	}

	static void closeClients(Vector<Start> clients) throws Exception {
		for (final Start s : clients)
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					s.stop();
					s.destroy();
					((Frame) s.getParent()).dispose();
				}
			});
		clients.clear();
	}

	// ---- the page and the user

	static Start open(ChatServer server, Vector<Start> clients, String... options) throws Exception {
		Vector<Start> before = starts();
		String[] args = new String[options.length + 2];
		args[0] = "host=localhost";
		args[1] = "port=" + server.getPort();
		System.arraycopy(options, 0, args, 2, options.length);
		AppletViewer.main(args);
		for (Start s : starts())
			if (!before.contains(s)) {
				clients.add(s);
				return s;
			}
		throw new AssertionError("no applet");
	}

	static Vector<Start> starts() {
		Vector<Start> v = new Vector<Start>();
		for (Frame f : Frame.getFrames())
			if (f.isDisplayable() && f.getComponentCount() > 0 && f.getComponent(0) instanceof Start) v.add((Start) f.getComponent(0));
		return v;
	}

	static CommandDialog window(Start s, String channel) throws Exception {
		return window(s, channel, true);
	}

	/** The channel's window once the client has it (and, if asked, once it shows). */
	static CommandDialog window(final Start s, final String channel, final boolean showing) throws Exception {
		await(channel + " open", new Callable<Boolean>() {
			public Boolean call() {
				return s.getPanel(channel) != null && (!showing || s.getPanel(channel).isShowing());
			}
		});
		return s.getPanel(channel);
	}

	static void type(final CommandDialog page, final String line) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				page.action(new Event(field(page), Event.ACTION_EVENT, line), line);
			}
		});
	}

	static MaskedTextField field(Container c) {
		for (Component child : c.getComponents())
			if (child instanceof MaskedTextField) return (MaskedTextField) child;
			else if (child instanceof Container && field((Container) child) != null) return field((Container) child);
		return null;
	}

	static Component find(Container c, Class<?> type) {
		for (Component child : c.getComponents())
			if (type.isInstance(child)) return child;
			else if (child instanceof Container && find((Container) child, type) != null) return find((Container) child, type);
		return null;
	}

	static String cells(GridPanel p, int n) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < n; i++)
			text.append(p.canvas.cellTextAt(i));
		return text.toString();
	}

	static String text(CommandDialog page) {
		return cells(page.display, 500);
	}

	static void awaitText(final CommandDialog page, final String line) throws Exception {
		await(line + " in " + page.getTitle(), new Callable<Boolean>() {
			public Boolean call() {
				return text(page).contains(line);
			}
		});
	}

	static void await(Callable<Boolean> done) throws Exception {
		await("timed out", done);
	}

	static void await(String what, Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !done.call(); Thread.sleep(20))
			assertTrue(what, System.currentTimeMillis() < end);
	}
}
