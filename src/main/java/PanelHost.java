/**
 * Host of a panel: runs commands and gives access to shared parts.
 */
public interface PanelHost
{ 
	public boolean execute(String cmd, boolean noTrigger, boolean cmdChain);
	
	public boolean sendCommand(String text, boolean wasTyped, boolean addChain);

	public void dispose();
	
	public GridPanel getTextArea();

	public void addListener(TextFieldAccess dropListener);

	public ListPanel getStyle();

	public void addNotifier(ValueResolver resolver);

	public void addCallback(StringResolver resolver);

	public ClientContext getImageSource();

	public void sendMessage(String message, boolean direct, boolean user, 
			boolean fromServer);

	public String getTitle();
	
	public MessageHandler[] getSlots();
	
	public LogPanel getLogPanel();
}
