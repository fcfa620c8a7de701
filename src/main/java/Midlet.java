/*
 * Publishes the MIDlet statically and, in startApp, gets the Display that every screen uses, then
 * builds the main menu.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

	
	Display display;
	public static Midlet midlet;
	
	
	public Midlet() {
		midlet = this;
		
	}

	public void startApp() {
		
		this.display = Display.getDisplay(this);
		new MainMenu();
		
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {}

}
