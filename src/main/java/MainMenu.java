/*
 * Builds and shows the main menu, a list with three entries: convert an image, show the about
 * screen, and exit. The constructor publishes the instance statically and measures the device's
 * preferred list-image width, which FileBrowser reuses to choose its icons. commandAction
 * dispatches on the selected index: 0 opens the file browser, 1 fills and shows the about form,
 * and 2 ends the MIDlet. Back on the about form returns to this list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MainMenu implements CommandListener {

    List menu;
	private Command backCommand;
	private Form aboutForm = new Form ("О продукте");
	/**
	 * Decoded picture, set by FileBrowser when an image is chosen and read by RgbExporter for its
	 * pixels and size.
	 */
	Image image;
	private Image convertIcon ;
	private Image aboutIcon ;
	private Image exitIcon ;
	public static MainMenu instance;
	int iconSize;
	
	
	public MainMenu() {
		
		instance = this;
		menu = new List("Главное меню",List.IMPLICIT);
		
		// getBestImageWidth returns the width in pixels that the device prefers for list images.
		// It decides below between the 23x23 and 16x16 icon sets.
		iconSize = Midlet.midlet.display.getBestImageWidth(Display.LIST_ELEMENT);
		
		if (iconSize > 20) {
			try {
				convertIcon = Image.createImage("/icons/23x23/0.png");
				aboutIcon = Image.createImage("/icons/23x23/1.png");
				exitIcon = Image.createImage("/icons/23x23/2.png");
			} catch (Exception e) {}
		}
		if (iconSize < 20) {
			try {
				convertIcon = Image.createImage("/icons/16x16/0.png");
				aboutIcon = Image.createImage("/icons/16x16/1.png");
				exitIcon = Image.createImage("/icons/16x16/2.png");
			} catch (Exception e) {}
		}
		
		// The order of these appends fixes the indexes 0, 1 and 2 that commandAction tests.
		menu.append("Image->Java", convertIcon);
		menu.append("О продукте", aboutIcon);
		menu.append("Выйти", exitIcon);
		
		menu.setCommandListener(this);
		Midlet.midlet.display.setCurrent(menu);
		backCommand = new Command("Назад", Command.BACK, 0);
		aboutForm.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
	
		if (c == List.SELECT_COMMAND && menu.getSelectedIndex() == 0) {
		
			FileBrowser browser = new FileBrowser();
			browser.show();
		}
		
		if (c == List.SELECT_COMMAND && menu.getSelectedIndex() == 1) {
			
			// The form is cleared first so that each visit shows the text once instead of
			// appending it again.
			aboutForm.deleteAll();
			aboutForm.append("Image to RGB Converter"
					+" - это программа с помощью которой можно конвертировать изображение в JAVA класс.\nПрограмма способна сконвертировать такие популярные форматы изображений как PNG, JPG, статичный GIF, BMP.\nJava класс сохраняется в корень диска E:.\nПосле сохранения, данный класс можно подключить к своему приложению и отобразить сконвертированное изображение на экране.\n\n"
				
					+"Примечания:\n"
					+"Имя конвертированного изображения ДОЛЖНО состоять из букв латинского алфавита и НЕ ДОЛЖНО начинаться с цифры.\n\n"
					+"Автор программы:\n"
					+"© Петренко Иван\n\n"
					+"Связаться с автором можно через E-Mail: ivan_petrenko@mail.example\n\n"
					+"2011г.");
		
			// Back is attached to the about form only. Its press returns to the menu through the
			// last branch below.
			aboutForm.addCommand(backCommand);	
			Midlet.midlet.display.setCurrent(aboutForm); 
	
			System.gc();
		}
		
		if (c == List.SELECT_COMMAND && menu.getSelectedIndex() == 2) {
			Midlet.midlet.notifyDestroyed();
		}
		
		if (c == backCommand) {
			Midlet.midlet.display.setCurrent(menu);
		}
		
	}
	

	
	
	}
