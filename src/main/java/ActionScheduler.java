/*
 * Manages floating windows wrapped in WindowHolder objects. Opening a window queues a content
 * request, sent through the client, and a later activation that shows the window. Reply messages
 * fill a lowercase-keyed content cache and style the window. Closing queues hide tasks. All work
 * runs as delayed tasks on one Scheduler. Tasks are keyed by a prefix plus a lock name, so a close
 * can cancel a show or request that has not run yet. The currentNode, pendingNode, focusedNode and
 * lastNode fields are shared by every task. Per-holder reply delays and shown durations are
 * collected and occasionally sent as statistics.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ActionScheduler implements PropertyChangeListener {
	/**
	 * Every open, close, message and timer step runs as a task on this scheduler.
	 */
	Scheduler queue;
	/**
	 * Holder whose window and components are on screen. ActivateNodeTask borrows them when the
	 * next node shares its listener, and HideNodeTask clears this field when that window is
	 * hidden.
	 */
	WindowHolder focusedNode;
	/**
	 * Activated holder. An open for its lock name is ignored, and property changes close it.
	 */
	WindowHolder currentNode;
	/**
	 * Holder whose request awaits a reply. A reply is accepted only when its id equals this
	 * holder's identity hash.
	 */
	WindowHolder pendingNode;
	/**
	 * Most recently opened holder not yet closed. While it shares a listener with a node being
	 * hidden, HideNodeTask leaves that node's components in place.
	 */
	WindowHolder lastNode;
	final AppletHost client;
	/**
	 * Holders waiting for their timing statistics to be collected. QueueFlushTask takes the head
	 * and re-appends it while the holder is still in use.
	 */
	private final Vector openQueue;
	/**
	 * Reply delays per holder, each capped to a short, drained by StatsFlushTask.
	 */
	private final Vector replyDelays;
	private final Vector shownDurations;
	/**
	 * Names whose content a message withdrew. ActivateNodeTask skips these names, and HideNodeTask
	 * removes their components fully; an accepted reply clears the mark.
	 */
	private final Hashtable removedKeys;
	/**
	 * Request keys from registerKey. Each key blocks a repeat request until its KeyExpiryTask
	 * removes it 30000 ms later.
	 */
	private final Hashtable shownKeys;
	/**
	 * Maps a holder's identity hash to the holder so reply messages can find it; IdExpiryTask
	 * drops each entry after 30000 ms.
	 */
	private final Hashtable idToNode;
	/**
	 * Keys of messageCache in first-insertion order, used to evict the oldest key.
	 */
	Vector keyOrder;
	Hashtable messageCache;
	/**
	 * Minimum gap between two statistics sends, checked against lastReportTime.
	 */
	long reportIntervalMillis;
	long lastReportTime;

	public ActionScheduler(AppletHost client) {
		keyOrder = new Vector();
		messageCache = new Hashtable();
		reportIntervalMillis = 30000L;
		lastReportTime = 0L;
		queue = new Scheduler();
		openQueue = new Vector();
		replyDelays = new Vector();
		shownDurations = new Vector();
		removedKeys = new Hashtable();
		shownKeys = new Hashtable();
		idToNode = new Hashtable();
		this.client = client;
		currentNode = null;
		pendingNode = null;
	}

	/**
	 * Wraps openNow in a task so the open happens on the scheduler rather than in the caller.
	 */
	public void queueOpen(final String name, final String lockName,
			final Object owner,
			final ComponentHolder holder, final Rectangle bounds,
			final String title) {
		queue.schedule(new BaseTask() {
			@Override
			public void run() {
				openNow(name, lockName, owner, holder,
						bounds, title);
			}
		});
	}

	/**
	 * Builds a holder and schedules its request, then its activation. NodeTask reads
	 * getRemainingTime in its constructor, so each scheduleExpiry call must come just before the
	 * task whose deadline it sets.
	 */
	final void openNow(String name, String nodeKey, Object ownerObj,
			ComponentHolder listenerObj, Rectangle bounds, String title) {
		// Cancelling any pending hide and cancel-request for this lock first lets a quick reopen
		// keep its window and its request.
		queue.cancelMatching(hideTaskKey(nodeKey));
		queue.cancelMatching(cancelRequestTaskKey(nodeKey));
		if (name == null || nodeKey == null || ownerObj == null
				|| listenerObj == null || bounds == null)
			return;
		// Opening a lock that is already current or pending does nothing beyond the cancellations
		// above.
		boolean hasCurrent = currentNode != null;
		boolean hasPending = pendingNode != null;
		if (hasCurrent && currentNode.getLockName().equals(nodeKey))
			return;
		if (hasPending && pendingNode.getLockName().equals(nodeKey))
			return;
		WindowHolder wh = new WindowHolder(name, nodeKey, client, listenerObj,
				zeroPriority(ownerObj), bounds,
				ownerObj instanceof ListPanel.ListCanvas,
				ownerObj instanceof EventSink ? (EventSink) ownerObj
						: null,
				title);
		// A zero or negative delay from the timing settings turns opening off; the holder is
		// discarded before any shared state is touched.
		long openDelay = delayFor(wh, ownerObj);
		if (openDelay <= 0L) {
			return;
		}
		openQueue.addElement(wh);
		lastNode = wh;
		wh.scheduleExpiry(openDelay);
		wh.setFlag((byte) 1);
		queue.schedule(new RequestNodeTask(wh));
		wh.setFlag((byte) 2);
		// Activation delay is 0 when the owner is this scheduler, so a message-driven open shows
		// as soon as possible; a negative setting stops after the request is queued.
		long activateDelay = openDelay(wh, ownerObj);
		if (activateDelay < 0L)
			return;
		wh.scheduleExpiry(activateDelay);
		queue.schedule(new ActivateNodeTask(wh));
	}

	public void queueClose(final String name) {
		queue.schedule(new BaseTask() {
			@Override
			public void run() {
				closeNow(name);
			}
		});
	}

	/**
	 * Cancels a queued activation for the name, then winds down the last, focused, current or
	 * pending holder that matches.
	 */
	public void closeNow(String name) {
		queue.cancelMatching(showTaskKey(name));
		if (lastNode != null && lastNode.getLockName().equals(name)) {
			queue.schedule(new CancelRequestTask(lastNode));
			lastNode = null;
			if (focusedNode != null) {
				// A closeDelay of 0 or less becomes 1 ms, so the hide still goes through the
				// expiry-based deadline. For example, a setting of 0 yields 1.
				long l = closeDelay(currentNode);
				if (l <= 0L)
					l = 1L;
				focusedNode.scheduleExpiry(l);
				queue.schedule(new HideNodeTask(focusedNode));
			}
		}
		// The current holder is hidden and its request cancelled. A pending-only match just
		// forgets the pending holder, so a late reply no longer finds it.
		if (currentNode != null && currentNode.getLockName().equals(name)
				|| pendingNode != null && pendingNode.getLockName().equals(name)) {
			if (currentNode != null && currentNode.getLockName().equals(name)) {
				long l = closeDelay(currentNode);
				if (l <= 0L)
					l = 1L;
				currentNode.scheduleExpiry(l);
				currentNode.setFlag((byte) 3);
				queue.schedule(new HideNodeTask(currentNode));
				queue.schedule(new CancelRequestTask(currentNode));
			} else if (pendingNode != null
					&& pendingNode.getLockName().equals(name))
				pendingNode = null;
		}
		// With more than one holder queued, a flush is scheduled to collect the statistics of
		// finished holders.
		if (openQueue.size() > 1)
			queue.schedule(new QueueFlushTask());
	}

	public void queueMessage(final ObjectTree message) {
		queue.schedule(new BaseTask() {
			@Override
			public void run() {
				try {
					handleMessage(message);
				} catch (Exception e) {
					client
							.logError(StringTable.lookup(7419), e, "");
				}
			}
		});
	}

	/**
	 * Dispatches on the message name. The four branches handle an open request, a reply for one
	 * holder, a batch of content entries, and a withdrawal by holder id.
	 */
	public void handleMessage(ObjectTree message) {
		if (message.matchesName(StringTable.lookup(7086))) {
			String name = message.getString(StringTable.lookup(1011));
			String lockName = message.getString(StringTable.lookup(3666));
			CommandDialog dialog = client.getPanel(name);
			WindowHolder previous = lastNode;
			// Uses this scheduler as the owner, so openDelay returns 0. The lock key wraps
			// lockName between two looked-up strings.
			openNow(lockName, (new StringBuilder(StringTable.lookup(7113)))
					.append(lockName).append(StringTable.lookup(1966))
					.toString(), this, dialog, new Rectangle(),
					StringTable.lookup(7121));
			// lastNode changes only when openNow accepted and queued a new holder, so only fresh
			// opens are registered.
			if (lastNode != previous)
				registerKey(lastNode);
		} else if (message.matchesName(StringTable.lookup(7126))) {
			int id = message.getInt(StringTable.lookup(7146));
			// The content of any holder still in idToNode is cached, even when that holder is no
			// longer pending.
			Object oldNode = idToNode.remove(new Integer(id));
			if (oldNode != null && oldNode instanceof WindowHolder) {
				WindowHolder wh = (WindowHolder) oldNode;
				registerNode(wh.name,
						message.getChild(StringTable.lookup(7153)),
						wh.getListener());
			}
			WindowHolder node = pendingNode;
			if (node == null)
				return;
			// A reply for a holder other than the pending one only updates the cache above.
			if (id != System.identityHashCode(node))
				return;
			node.markReplied();
			removedKeys.remove(node.name);
			registerNode(node.name,
					message.getChild(StringTable.lookup(7153)),
					node.getListener());
			showNodeFor(node.name, node);
			// Places the window so it avoids visible siblings in the listener's container. The
			// focused node's own components are left out when it shares the listener.
			Rectangle newBounds = RectanglePlacer.placeAvoiding(
					node.getAnchor(), node.getListener().getPreferredSize(),
					node.getSize(), node.isFromList(), computeOverlaps(
							node, focusedNode),
					node.title);
			node.setLayoutBounds(newBounds);
		} else {
			// Caches every entry under its lock name and re-shows the current node when any entry
			// matches its name, ignoring case.
			if (message.matchesName(StringTable.lookup(7175))) {
				WindowHolder node = currentNode;
				String keyString = StringTable.lookup(7198);
				if (node != null && node.name != null)
					keyString = node.name.toLowerCase();
				boolean found = false;
				Vector values = message.getValues(StringTable.lookup(7202));
				String ownerName = message.getString(StringTable.lookup(1011));
				CommandDialog dialog = client.getPanel(ownerName);
				for (int index = 0; index < values.size(); index++) {
					String lockName = ((ObjectTree) values.elementAt(index))
							.getString(StringTable.lookup(3666));
					registerNode(lockName,
							((ObjectTree) values.elementAt(index))
									.getChild(StringTable.lookup(7153)),
							dialog);
					if (lockName != null) {
						String candidateKey = lockName.toLowerCase();
						if (!found && keyString.equals(candidateKey))
							found = true;
					}
				}
				if (found)
					showNodeFor(node.name, node);
			} else {
				// The holder is hidden at once by starting the task directly. Recording its name
				// in removedKeys makes ActivateNodeTask skip it and makes HideNodeTask remove its
				// components.
				if (message.matchesName(StringTable.lookup(7230))) {
					int id = message.getInt(StringTable.lookup(7146));
					if (pendingNode != null
							&& System.identityHashCode(pendingNode) == id) {
						queue.cancelMatching(showTaskKey(pendingNode.lockName));
						removedKeys.put(pendingNode.name, pendingNode.name);
						(new HideNodeTask(pendingNode)).start();
					} else if (currentNode != null
							&& System.identityHashCode(currentNode) == id) {
						removedKeys.put(currentNode.name, currentNode.name);
						(new HideNodeTask(currentNode)).start();
					}
				}
				return;
			}
		}
	}

	/**
	 * Looks in the listener dialog's own cache first, then in the shared messageCache. With no
	 * content found, the window's log is cleared.
	 */
	private final void showNodeFor(String key, WindowHolder node) {
		if (key == null)
			return;
		Object msg = null;
		if (node.getListener() instanceof CommandDialog)
			msg = ((CommandDialog) node.getListener())
					.getCachedNode(key.toLowerCase());
		if (msg == null)
			msg = messageCache.get(key.toLowerCase());
		if (msg != null && node != null) {
			applyNodeStyle(node, (ObjectTree) msg);
		} else if (node != null)
			node.getWindow().clearLog();
	}

	/**
	 * Sizes and styles the window from the message's layout, color and font children. Repainting
	 * is suspended while the log is cleared and the markup rendered, then each component is
	 * repainted once.
	 */
	private final void applyNodeStyle(WindowHolder node, ObjectTree message) {
		ObjectTree layout = message
				.getChild(StringTable.lookup(7008));
		short layoutBottom = layout.getShort(StringTable.lookup(7023));
		short layoutRight = layout.getShort(StringTable.lookup(7049));
		String layoutBackground = layout.getString(StringTable.lookup(7074));
		ObjectTree colors = message
				.getChild(StringTable.lookup(3369));
		Color textColor = GridPanel.colorFromTree(colors
				.getChild(StringTable.lookup(2753)));
		ObjectTree fonts = colors
				.getChild(StringTable.lookup(2767));
		byte fontSize = fonts.getByte(StringTable.lookup(2784));
		String contentMarkup = colors.getString(StringTable.lookup(1106));
		node.resize(layoutRight, layoutBottom);
		node.getWindow().setForeground(textColor);
		node.getWindow().setBlendColor(textColor);
		node.getWindow().setFont(GridPanel.createFont(false, false, fontSize));
		node.getWindow().fontSize = fontSize;
		node.getWindow().suspendRepaint();
		node.getWindow().clearLog();
		Drawable style = node.getWindow().getRenderer();
		if (style instanceof BoundsPainter) {
			((BoundsPainter) style).setSource(layoutBackground, 0);
		}
		node.getWindow().renderMarkup(contentMarkup, false, false);
		node.getWindow().resumeRepaint();
		Component comps[] = node.getComponents();
		for (int i = 0; i < comps.length; i++)
			comps[i].repaint();
	}

	private final void registerNode(String key, ObjectTree defaultMsg,
			ComponentHolder reportTo) {
		key = key.toLowerCase();
		ObjectTree message = findMessage(key, defaultMsg);
		// keep the cache bounded, evicting the oldest key first
		if (messageCache.put(key, message) == null) {
			// put returns null only for a new key, so each key appears once in keyOrder and keeps
			// its first-insertion position; updates do not move it. With 1000 keys held, a 1001st
			// new key evicts the first inserted.
			keyOrder.addElement(key);
			if (keyOrder.size() > 1000) {
				messageCache.remove(keyOrder.elementAt(0));
				keyOrder.removeElementAt(0);
			}
		}
		// The chosen message is also stored in the reporting dialog's cache, which showNodeFor
		// checks first.
		if (reportTo != null) {
			if (reportTo instanceof CommandDialog)
				((CommandDialog) reportTo).cacheNode(key, message);
		}
	}

	/**
	 * Picks the newest copy of a message by comparing an integer version field. The shared cache
	 * wins if its version matches, then any dialog's cache, else the supplied message.
	 */
	private final ObjectTree findMessage(String msgKey, ObjectTree defaultMsg) {
		msgKey = msgKey.toLowerCase();
		int msgId = defaultMsg.getInt(StringTable.lookup(6999));
		ObjectTree current = (ObjectTree) messageCache.get(msgKey);
		if (current != null && current.getInt(StringTable.lookup(6999)) == msgId)
			return current;
		Enumeration enumeration = client.listNames();
		do {
			if (!enumeration.hasMoreElements())
				break;
			CommandDialog dialog = (CommandDialog) enumeration.nextElement();
			if (dialog != null) {
				ObjectTree cached = dialog.getCachedNode(msgKey);
				if (cached != null
						&& cached.getInt(StringTable.lookup(6999)) == msgId)
					return cached;
			}
		} while (true);
		return defaultMsg;
	}

	/**
	 * Chooses an open delay from the timing settings. List origins use the closable delay. A
	 * GridPanel whose DisplayPanel sits four parents below a PageWindow or MainFrame uses the
	 * panel delay. Other GridPanels use the nested delay, and everything else uses the default.
	 */
	private final long delayFor(WindowHolder holder, Object owner) {
		if (holder.isFromList())
			return client.settings.timing.closableDelay;
		if (owner instanceof GridPanel) {
			if (((GridPanel) owner).getCurrentStyle() instanceof DisplayPanel)
				try {
					DisplayPanel dp = (DisplayPanel) ((GridPanel) owner)
							.getCurrentStyle();
					// Any exception while walking the parent chain, such as a missing ancestor,
					// falls through to the nested delay.
					if ((dp.getParent().getParent().getParent().getParent() instanceof PageWindow)
							|| (dp.getParent().getParent().getParent()
									.getParent() instanceof MainFrame))
						return client.settings.timing.panelDelay;
				} catch (Exception _ex) {
				}
			return client.settings.timing.nestedDelay;
		} else {
			return client.settings.timing.defaultDelay;
		}
	}

	private final long closeDelay(WindowHolder holder) {
		return client.settings.timing.closeDelay;
	}

	private final long openDelay(WindowHolder holder, Object owner) {
		if (owner instanceof ActionScheduler)
			return 0L;
		else
			return client.settings.timing.openDelay;
	}

	private final byte zeroPriority(Object obj) {
		return (byte) 0;
	}

	/**
	 * Turns a relative delay into an absolute nanoTime deadline, treating negative delays as 0.
	 * For example, 250 ms gives now + 250,000,000 ns.
	 */
	private static long timeFromMillis(long millis) {
		return AppletHost.nanoTime()
				+ Math.max(millis, 0L) * 1000L * 1000L;
	}

	/**
	 * Builds a key from the holder's name plus the view title, or the listener's identity hash
	 * when it has no view. It returns false while that key is within its 30000 ms window, which
	 * suppresses duplicate requests.
	 */
	private final boolean registerKey(WindowHolder wh) {
		ManagedView view = wh.getListener().getManagedView();
		String key = (new StringBuilder(String.valueOf(wh.name)))
				.append(StringTable.lookup(1966))
				.append(view == null ? (new StringBuilder())
						.append(System.identityHashCode(wh.getListener()))
						.toString() : view.getTitle())
				.toString();
		// Hashtable.contains checks values, but each value equals its key, so this works as a key
		// lookup.
		if (shownKeys.contains(key))
			return false;
		shownKeys.put(key, key);
		queue.schedule(new KeyExpiryTask(key));
		return true;
	}

	private final Rectangle[] computeOverlaps(WindowHolder target,
			WindowHolder other) {
		Vector overlapsScratch = new Vector();
		Component exceptions[] = {};
		if (other != null && target.getListener() == other.getListener())
			exceptions = other.getComponents();
		Component existing[] = target.getListener().getContainer()
				.getComponents();
		Hashtable exceptionSet = toSet(exceptions);
		// The loop stops before the last child, so that child is never collected.
		for (int index = 0; index < existing.length - 1; index++)
			if (!exceptionSet.containsKey(existing[index])) {
				Component comp = existing[index];
				if (comp.isVisible() && comp.getParent() != null)
					overlapsScratch.addElement(comp.getBounds());
			}

		Rectangle results[] = new Rectangle[overlapsScratch.size()];
		for (int i = 0; i < overlapsScratch.size(); i++)
			results[i] = (Rectangle) overlapsScratch.elementAt(i);

		return results;
	}

	private final Hashtable toSet(Object objs[]) {
		Hashtable table = new Hashtable();
		for (int i = 0; i < objs.length; i++) {
			Object object = objs[i];
			table.put(object, object);
		}

		return table;
	}

	/**
	 * Each task kind gets its own prefix before the lock name, so cancelMatching can target one
	 * kind for one lock.
	 */
	private static String requestTaskKey(String name) {
		return (new StringBuilder(StringTable.lookup(2744))).append(name)
				.toString();
	}

	private static String cancelRequestTaskKey(String name) {
		return (new StringBuilder(StringTable.lookup(2729))).append(name)
				.toString();
	}

	private static String hideTaskKey(String name) {
		return (new StringBuilder(StringTable.lookup(2723))).append(name)
				.toString();
	}

	private static String showTaskKey(String name) {
		return (new StringBuilder(StringTable.lookup(2717))).append(name)
				.toString();
	}

	private static String refreshTaskKey(WindowHolder holder) {
		return (new StringBuilder(StringTable.lookup(2701))).append(
				holder.lockName).toString();
	}

	/**
	 * Expiry 0 makes the hide task due immediately.
	 */
	public void closeCurrent() {
		if (currentNode != null) {
			// Clearing lastNode first keeps HideNodeTask from taking its early return, which would
			// leave this node's components in place.
			if (currentNode == lastNode)
				lastNode = null;
			currentNode.setExpiry(0L);
			queue.schedule(new HideNodeTask(currentNode));
		}
	}

	/**
	 * Hides in forward order and shows in reverse order.
	 */
	private static void setComponentsVisible(Component comps[],
			boolean visible) {
		if (!visible) {
			for (int i = 0; i < comps.length; i++)
				comps[i].setVisible(visible);

		} else {
			for (int i = comps.length - 1; i >= 0; i--)
				comps[i].setVisible(visible);

		}
	}

	/**
	 * Each component is inserted at the same index, not at successive ones.
	 */
	public static void addAllComponents(Container parent, Component comps[],
			int layerIndex) {
		for (int i = 0; i < comps.length; i++)
			parent.add(comps[i], layerIndex);
	}

	public static void removeAllComponents(Container parent, Component comps[]) {
		for (int i = 0; i < comps.length; i++)
			parent.remove(comps[i]);
	}

	/**
	 * Closes the current node on one property name unconditionally. On the other three, it closes
	 * only when the event's source, new value or old value is the current node's window or
	 * listener.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (StringTable.lookup(1152).equals(evt.getPropertyName()))
			closeCurrent();
		else if (StringTable.lookup(2677)
				.equals(evt.getPropertyName())) {
			if (currentNode != null
					&& evt.getSource() == currentNode.getWindow())
				closeCurrent();
		} else if (StringTable.lookup(2686).equals(
				evt.getPropertyName())) {
			Object newValue = evt.getNewValue();
			if (currentNode != null && currentNode.getListener() == newValue)
				closeCurrent();
		} else if (StringTable.lookup(2348).equals(
				evt.getPropertyName())) {
			Object oldValue = evt.getOldValue();
			if (currentNode != null && currentNode.getListener() == oldValue)
				closeCurrent();
		}
	}

	/**
	 * Unlike timeFromMillis, negative delays are not clamped here.
	 */
	private static long delayMillis(long millis) {
		return AppletHost.nanoTime() + millis * 1000L * 1000L;
	}

	/** Reschedules the refresh of the shown card whose panel now belongs to lockName. */
	private void scheduleRefresh(String lockName) {
		if (currentNode != null && currentNode.getLockName().equals(lockName))
			scheduleRefresh(currentNode);
	}

	/**
	 * Focus delays below 100 ms turn refreshing off. Otherwise RefreshTask re-requests the current
	 * node after the delay and calls this again, forming a loop that ends once the node stops
	 * being current.
	 */
	public void scheduleRefresh(WindowHolder holder) {
		long focusDelay = client.settings.timing.focusDelay;
		if (focusDelay < 100L)
			return;
		else
			queue.schedule(new RefreshTask(focusDelay, holder));
	}

	/**
	 * Base for tasks whose deadline comes from the holder's remaining time, read once at
	 * construction.
	 */
	private abstract class NodeTask extends AbstractDelayedTask {
		final WindowHolder node;

		public NodeTask(WindowHolder holder, String key) {
			super(
					ActionScheduler.timeFromMillis(holder.getRemainingTime()),
					key);
			node = holder;
		}
	}

	/**
	 * Fires after half the delayFor value with no owner, which is the closable or default delay.
	 * For example, a default of 400 gives 200 ms. It then cancels a queued RequestNodeTask for the
	 * lock.
	 */
	private class CancelRequestTask extends AbstractDelayedTask {
		final String nodeId;

		public CancelRequestTask(WindowHolder holder) {
			super(
					ActionScheduler.timeFromMillis(delayFor(holder, null) / 2L),
					ActionScheduler.cancelRequestTaskKey(holder.getLockName()));
			nodeId = holder.getLockName();
		}

		@Override
		public void run() {
			queue.cancelMatching(ActionScheduler.requestTaskKey(nodeId));
		}
	}

	/**
	 * Runs 500 ms after scheduling and handles one holder from openQueue per run.
	 */
	private class QueueFlushTask extends AbstractDelayedTask {
		public QueueFlushTask() {
			super(ActionScheduler.delayMillis(500L),
					StringTable.lookup(7321));
		}

		@Override
		public void run() {
			try {
				if (openQueue.size() > 0) {
					WindowHolder holder = (WindowHolder) openQueue
							.elementAt(0);
					openQueue.removeElementAt(0);
					if (holder != null) {
						Short replyDelay = new Short(
								(short) Math.min(holder
										.getReplyDelay(),
										32767L));
						Short shownDuration = new Short(
								(short) Math.min(holder
										.getShownDuration(),
										32767L));
						// Holders still current, pending or last are rotated to the tail, so their
						// statistics are taken only after they are done.
						if (holder == currentNode
								|| pendingNode == holder
								|| lastNode == holder)
							openQueue.addElement(holder);
						else {
							// Negative values are not recorded. Values above 32767 were capped to
							// the short maximum, so 40000 is stored as 32767.
							if (shownDuration.longValue() > -1L)
								shownDurations.add(shownDuration);
							if (replyDelay.longValue() > -1L)
								replyDelays.add(replyDelay);
						}
					}
					// About one run in a hundred starts a statistics flush.
					if (Math.random() < 0.01D)
						(new StatsFlushTask()).start();
				}
			} catch (Exception e) {
				client
						.logError(StringTable.lookup(7301), e, "");
			}
		}
	}

	/**
	 * Hides a holder's window and clears shared references to it. Component removal runs on the
	 * event thread, while the field updates run on the scheduler.
	 */
	private class HideNodeTask extends NodeTask {
		public HideNodeTask(WindowHolder holder, String key) {
			super(holder, key);
		}

		public HideNodeTask(WindowHolder holder) {
			this(holder, ActionScheduler.hideTaskKey(holder.lockName));
		}

		@Override
		public void run() {
			node.markHidden();
			queue.schedule(new QueueFlushTask());
			final ComponentHolder holder = node.getListener();
			if (holder != null) {
				if (node.getHoverTarget() != null)
					node.getHoverTarget().removeMark(node.name, node.getMarker());
				// When lastNode shares this listener and neither name was withdrawn, the
				// components are left for the next activation to reuse. The current and focused
				// fields are also left unchanged.
				if (!removedKeys.contains(node.name) && lastNode != null
						&& lastNode.getListener() == node.getListener()
						&& !removedKeys.contains(lastNode.name))
					return;
				AppletHost.runOnEventThread(new Runnable() {
					public void run() {
						node.getWindow().changeSupport.firePropertyChange(
								StringTable.lookup(7263), Boolean.FALSE,
								Boolean.TRUE);
						Component comps[] = node.getComponents();
						setComponentsVisible(comps, false);
						holder.removeComponents(comps);
						// After removal, the refresh of a current node whose lock equals the
						// window's tip id is rescheduled.
						scheduleRefresh(node.getWindow().getTipId());
					}
				});
			}
			if (currentNode != null
					&& currentNode.lockName.equals(node.lockName)) {
				if (currentNode == pendingNode)
					pendingNode = null;
				currentNode = null;
			}
			if (focusedNode != null
					&& focusedNode.getWindow() == node.getWindow())
				focusedNode = null;
		}
	}

	/**
	 * Releases a request key 30000 ms after registerKey stored it.
	 */
	private class KeyExpiryTask extends AbstractDelayedTask {
		final String key;

		private KeyExpiryTask(String key) {
			super(ActionScheduler.delayMillis(30000L), "");
			this.key = key;
		}

		@Override
		public void run() {
			shownKeys.remove(key);
		}
	}

	/**
	 * One step of the refresh loop. It does nothing unless the node is still current. A new
	 * request goes out only if the node's key has expired in shownKeys.
	 */
	private class RefreshTask extends AbstractDelayedTask {
		private final WindowHolder node;

		public RefreshTask(long timeout, WindowHolder holder) {
			super(ActionScheduler.delayMillis(timeout),
					ActionScheduler.refreshTaskKey(holder));
			node = holder;
		}

		@Override
		public void run() {
			if (currentNode != null && currentNode == node) {
				(new IdExpiryTask(node)).start();
				(new RequestNodeTask(node)).start();
				scheduleRefresh(node);
			}
		}
	}

	/**
	 * Removes the holder's id from idToNode 30000 ms later. The id is computed at construction and
	 * matches the one RequestNodeTask stored.
	 */
	private class IdExpiryTask extends AbstractDelayedTask {
		final Integer id;

		private IdExpiryTask(WindowHolder holder) {
			super(ActionScheduler.delayMillis(30000L), "");
			id = new Integer(System.identityHashCode(holder));
		}

		@Override
		public void run() {
			idToNode.remove(id);
		}
	}

	/**
	 * Scheduled 1800000 ms (30 minutes) out. It drains both statistics vectors into one tree and
	 * sends it only if at least one value was added.
	 */
	private class StatsFlushTask extends AbstractDelayedTask {
		public StatsFlushTask() {
			super(ActionScheduler.delayMillis(1800000L),
					StringTable.lookup(7321));
		}

		@Override
		public void run() {
			try {
				// Skips the run if the last send was less than reportIntervalMillis ago; the
				// vectors keep their values for a later flush.
				if (System.currentTimeMillis() - lastReportTime < reportIntervalMillis)
					return;
				lastReportTime = System.currentTimeMillis();
				ObjectTree root = client.rootNode.enter(StringTable.lookup(7333));
				boolean send = false;
				while (replyDelays.size() > 0) {
					Number replyDelay = (Number) replyDelays.elementAt(0);
					replyDelays.removeElementAt(0);
					if (replyDelay != null) {
						ObjectTree node = client.rootNode
								.enter(StringTable.lookup(7353)).setShort(
										StringTable.lookup(7375),
										replyDelay.shortValue());
						root.addValue(StringTable.lookup(7353), node);
						send = true;
					}
				}
				while (shownDurations.size() > 0) {
					Number shownDuration = (Number) shownDurations.elementAt(0);
					shownDurations.removeElementAt(0);
					if (shownDuration != null) {
						ObjectTree node = client.rootNode
								.enter(StringTable.lookup(7393)).setShort(
										StringTable.lookup(7375),
										shownDuration.shortValue());
						root.addValue(StringTable.lookup(7393), node);
						send = true;
					}
				}
				if (send)
					client.send(root);
			} catch (Exception e) {
				client.logError(
						StringTable.lookup(7403), e, "");
			}
		}
	}

	/**
	 * Shows a holder's window and makes it the current, pending and focused node.
	 */
	private class ActivateNodeTask extends NodeTask {
		public ActivateNodeTask(WindowHolder holder) {
			super(holder, ActionScheduler.showTaskKey(holder.lockName));
		}

		@Override
		public void run() {
			// A withdrawn name is never activated.
			if (removedKeys.contains(node.name))
				return;
			node.markShown();
			boolean activeNode = false;
			if (currentNode != null
					&& currentNode.getLockName().equals(node.getLockName()))
				activeNode = true;
			boolean focusShared = false;
			if (focusedNode != null
					&& focusedNode.getListener() == node.getListener())
				focusShared = true;
			// When the focused window shares this listener, its window, components and bounds are
			// handed over instead of adding new ones. The tip id is rewritten to this lock so
			// later refresh lookups find this node.
			if (focusShared)
				setComponentsVisible(node.getComponents(), true);
			if (focusShared && !activeNode) {
				node.setLayoutBounds(focusedNode.getLastBounds());
				node.setWindow(focusedNode.getWindow());
				node.setComponents(focusedNode.getComponents());
				node.getWindow().setTipId(node.getLockName());
				if (focusedNode.getHoverTarget() != null)
					focusedNode.getHoverTarget().removeMark(focusedNode.name,
							focusedNode.getMarker());
				node.getWindow().changeSupport.firePropertyChange(
						StringTable.lookup(7263), Boolean.FALSE,
						Boolean.TRUE);
			}
			// Re-activating the current lock only restores its hover mark.
			if (activeNode) {
				if (node.getHoverTarget() != null)
					node.getHoverTarget().addMark(node.name, node.getMarker(),
							null);
				return;
			} else {
				// Another current node is hidden after 100 ms unless its components were just
				// taken over.
				if (currentNode != null && !activeNode && !focusShared) {
					currentNode.scheduleExpiry(100L);
					HideNodeTask hideNodeTask = new HideNodeTask(currentNode,
							"");
					queue.schedule(hideNodeTask);
				}
				currentNode = node;
				pendingNode = currentNode;
				focusedNode = pendingNode;
				if (node.getHoverTarget() != null)
					node.getHoverTarget().addMark(node.name, node.getMarker(),
							null);
				// pendingNode was set to node on the line above, so the content is always applied
				// here.
				if (pendingNode == node)
					showNodeFor(node.name, node);
				Rectangle newBounds = RectanglePlacer.placeAvoiding(
						node.getAnchor(),
						node.getListener().getPreferredSize(),
						node.getSize(), node.isFromList(),
						new Rectangle[0],
						node.title);
				node.setLayoutBounds(newBounds);
				scheduleRefresh(node);
				// Only freshly created components need adding; borrowed ones are already in the
				// listener's container.
				if (!focusShared)
					AppletHost.runOnEventThread(new Runnable() {

						public void run() {
							Component comps[] = node.getComponents();
							node.getListener().addComponents(comps);
							setComponentsVisible(comps, true);
							node.getWindow().setVisible(true);
							node.getWindow().repaint();
						}

					});
				return;
			}
		}
	}

	/**
	 * Sends a content request for a holder and records it as pending.
	 */
	private class RequestNodeTask extends NodeTask {
		public RequestNodeTask(WindowHolder holder) {
			super(holder, ActionScheduler.requestTaskKey(holder.lockName));
		}

		@Override
		public void run() {
			pendingNode = node;
			// pendingNode is set even when the key is blocked, so a reply from an earlier request
			// for the same key still matches.
			if (!registerKey(node))
				return;
			idToNode.put(new Integer(System.identityHashCode(node)), node);
			IdExpiryTask idExpiryTask = new IdExpiryTask(node);
			queue.schedule(idExpiryTask);
			ObjectTree root = client.rootNode
					.enter(StringTable.lookup(7279));
			ObjectTree oldMessage = (ObjectTree) messageCache
					.get(node.name.toLowerCase());
			root.setString(StringTable.lookup(3666), node.name);
			root.setInt(StringTable.lookup(7146),
					System.identityHashCode(node));
			// Sends the cached version, or 0 when nothing is cached, so findMessage can tell
			// whether the reply is newer.
			if (oldMessage == null) {
				root.setInt(StringTable.lookup(6999), 0);
			} else {
				int version = oldMessage.getInt(StringTable
						.lookup(6999));
				root.setInt(StringTable.lookup(6999), version);
			}
			if (node.getListener() != null
					&& node.getListener().getManagedView() != null)
				root.setString(
						StringTable.lookup(1011), node
								.getListener().getManagedView()
								.getTitle());
			else
				root.setString(StringTable.lookup(1011),
						null);
			node.markRequested();
			client.send(root);
		}
	}

	/**
	 * Passes 0 as the time instead of a nanoTime-based deadline; used to run a direct call as a
	 * scheduler task.
	 */
	abstract class BaseTask extends AbstractDelayedTask {

		public BaseTask() {
			super(0L, "");
		}
	}
}
