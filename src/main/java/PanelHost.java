/**
 * Host of a panel: runs commands and gives access to shared parts.
 */
public interface PanelHost
{ 
	public boolean execute(String cmd, boolean noTrigger, boolean cmdChain);
	
	/**
	 * LogPanel.mousePressed calls this with wasTyped false and addChain true, passing the command
	 * built from the clicked bar's name.
	 */
	public boolean sendCommand(String text, boolean wasTyped, boolean addChain);

	public void dispose();
	
	public GridPanel getTextArea();

	public void setInputField(TextFieldAccess field);

	public ListPanel getUserList();

	public void setPlugin(ValueResolver plugin);

	public void setInputFilter(StringResolver filter);

	public ClientContext getImageSource();

	public void insertIntoInput(String message, boolean direct, boolean user, 
			boolean fromServer);

	public String getTitle();
	
	public MessageHandler[] getMessageHandlers();
	
	/**
	 * Gives access to the log panel, whose addEntry and finish update its bars.
	 */
	public LogPanel getLogPanel();
}
