/*
 * MIDlet entry point that creates GameScreen, makes it the current display and runs it on its own
 * thread from the constructor; the lifecycle callbacks do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ghostbusters extends MIDlet
{
	public Display display;
	public GameScreen gameCanvas;
	public static ghostbusters instance;
	public ghostbusters()
	{
		instance = this;
		display = Display.getDisplay(this);
		gameCanvas = new GameScreen();
		Thread gameThread = new Thread(gameCanvas);
		display.setCurrent(gameCanvas);
		gameThread.start();
	}
	public void startApp()
	{
	}
	public void pauseApp()
	{
	}
	public void destroyApp(boolean flag)
	{
	}
}
