import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FileBrowser implements CommandListener  {

	private List fileList;
	private Enumeration entries;
	private FileConnection connection;
	private String currentPath, currentEntry;
	public static FileBrowser instance;
	String selectedName;
	private Image folderIcon;
	private Image fileIcon;
	private Command backCommand;
	private boolean atRoot;
	
	public FileBrowser() {
		
		instance = this;
		
		currentPath = "";
		
		// The icon set follows the main menu's preferred width: above 20 pixels the 23x23 icons
		// are used, below 20 the 16x16 ones. If loading fails, the icon stays null and entries are
		// shown without an image.
		if (MainMenu.instance.iconSize > 20) {
			try {
				folderIcon = Image.createImage("/icons/23x23/3.png");
				fileIcon = Image.createImage("/icons/23x23/4.png");
				
			} catch (IOException e) {
			}
		}
		if (MainMenu.instance.iconSize < 20) {
			try {
				folderIcon = Image.createImage("/icons/16x16/3.png");
				fileIcon = Image.createImage("/icons/16x16/4.png");
				
			} catch (IOException e) {
			}
		}
		
		
		fileList = new List("Файловая система", List.IMPLICIT);
		fileList.setCommandListener(this);
		backCommand = new Command("Назад", Command.BACK, 0);

		fileList.addCommand(backCommand);
		show();
	}
	
	public final void commandAction (Command c, Displayable d) {
		
	
		if (c == backCommand) {
		
			// A three-character path is a root such as "E:/". Back from the top of a root
			// therefore shows the root list again.
			if (currentPath.length() == 3) {
				
				loadRoots();
				
				System.out.println(currentPath);
			}
			
			else {
			// loadRoots sets atRoot and any selection clears it, so Back pressed on the root list
			// leaves the browser.
			if (atRoot) {
				
				Midlet.midlet.display.setCurrent(MainMenu.instance.menu);
				return;
			}
			// step up to the parent directory
			int i;
			// Searching from length-2 skips the trailing '/'. For "E:/pics/a/", i lands on the '/'
			// at index 7 and the path becomes "E:/pics/".
			if ((i = currentPath.lastIndexOf('/', (currentPath.length()-2))) != -1) {
				
				currentPath = currentPath.substring(0,( i + 1 ));
			}
			
			loadDirectory();
			
			System.out.println(currentPath);
		}
		}
	
		if (c == List.SELECT_COMMAND) {
		
			atRoot = false;
			int index = fileList.getSelectedIndex();
			selectedName = fileList.getString(index);
		
			// Directory names end with '/', so appending one keeps currentPath ending in '/' for
			// the next URL or step back.
			if (selectedName.endsWith("/")) {
				
				currentPath = currentPath + selectedName;
				loadDirectory();
			}
		
			if (selectedName.endsWith(".png") || selectedName.endsWith(".PNG") || selectedName.endsWith(".jpg") || selectedName.endsWith(".JPG") || selectedName.endsWith(".jpeg") || selectedName.endsWith(".JPEG") || selectedName.endsWith(".bmp") || selectedName.endsWith(".BMP") || selectedName.endsWith(".gif") || selectedName.endsWith(".GIF")){
			
				String url = "file:///"+currentPath+selectedName;
				try {
					FileConnection imageConnection = (FileConnection) Connector.open(url);
					InputStream imageStream = imageConnection.openInputStream();
					// The decoded image is handed to MainMenu, where RgbExporter reads it. On a
					// read error the method returns before the coordinate form opens.
					MainMenu.instance.image = Image.createImage(imageStream);
					imageStream.close();
					imageConnection.close();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				System.gc();
				new CoordinateForm();
			}
		}
	}
		
	
		
	public final void show() {
		
		loadRoots();
		Midlet.midlet.display.setCurrent(fileList);
	
	}
	
	/**
	 * Resets the browser to the list of file-system roots and clears the path and the selected
	 * name. Back uses the atRoot flag set here to leave the browser.
	 */
	private void loadRoots() {

		fileList.deleteAll();
		atRoot = true;
		currentPath = "";
		selectedName = "";
		
		entries = FileSystemRegistry.listRoots();
		
		while (entries.hasMoreElements()) {
			
			currentEntry = (String) entries.nextElement();
			addEntry();
		}
	}	
		
	/**
	 * Lists the entries of currentPath. The connection is closed as soon as list() has returned
	 * its enumeration, and the enumeration is then walked to fill the list.
	 */
	private void loadDirectory() {

		fileList.deleteAll();
		
				try {
				connection = (FileConnection) Connector.open("file:///"+currentPath);
					
					entries = connection.list();
					connection.close();
					
				} 
					
				catch (IOException e) {
						
					
						e.printStackTrace();
					
					}
	
					
					while (entries.hasMoreElements()) {
						
						currentEntry = (String) entries.nextElement();
						addEntry();
					}
				
				}
				

				
	
			
	/**
	 * Adds currentEntry with the folder icon when it ends with '/', or with the file icon when it
	 * has a supported image extension. Any other entry is left out.
	 */
	private void addEntry() {
			
			if (currentEntry.endsWith("/")) {
				
				fileList.append(currentEntry, folderIcon);
			}
				
					
			else if (currentEntry.endsWith(".png") || currentEntry.endsWith(".PNG") || currentEntry.endsWith(".jpg") || currentEntry.endsWith(".JPG") || currentEntry.endsWith(".jpeg") || currentEntry.endsWith(".JPEG") || currentEntry.endsWith(".bmp") || currentEntry.endsWith(".BMP") || currentEntry.endsWith(".gif") || currentEntry.endsWith(".GIF")) {
				
						fileList.append(currentEntry, fileIcon);
					}
					
				} 
	
}
