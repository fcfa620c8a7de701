/*
 * Converts the chosen image into Java source for a Canvas subclass and saves it on drive E: under
 * the image's file name. The constructor copies the ARGB pixels, derives the class name, replaces
 * the coordinate form's contents with a gauge, and starts the worker thread and a ProgressUpdater.
 * The ProgressUpdater reads index, pixels, progress and progressGauge. run writes the class
 * header, a palette of distinct colours, one palette index per pixel, and then the tail that
 * rebuilds the pixel array. At the end it clears running and reports the result on the form.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

public final class RgbExporter implements Runnable, CommandListener {
	
	/**
	 * Set to empty just before the last element of each array so that no trailing comma is
	 * written, then reset for the next array.
	 */
	private String separator = ", ";
	private int width = 0;
	private int height = 0;
	int progress = 0;
	/**
	 * Position of the palette-building loop. ProgressUpdater divides it by pixels.length to get
	 * the percentage.
	 */
	int index = 0;
	private String hexValue;
	private String className;
	private String source;
	private String sourceTail;
	int[] pixels ;
	private Thread worker = new Thread(this);
	/**
	 * Cleared at the end of run, which ends ProgressUpdater's polling loop.
	 */
	boolean running = true;
	Gauge progressGauge;
	static RgbExporter instance;
	private Command exitCommand = new Command("Выйти",Command.EXIT,0);
	private int i;
	
	
	/**
	 * Relies on MainMenu.image, FileBrowser.selectedName and CoordinateForm.instance, all of which
	 * are set on the way here from the file browser.
	 */
	public RgbExporter() throws InterruptedException {
		instance = this;
		width = MainMenu.instance.image.getWidth();
		height = MainMenu.instance.image.getHeight();
		
		pixels = new int[width * height];
		// With scanlength equal to width, pixels is filled row by row, so pixel (x, y) sits at
		// y*width+x. A 4x3 image gives 12 entries.
		MainMenu.instance.image.getRGB(pixels, 0, width, 0, 0, width, height);
		
		// class name is the file name without its extension
		className = FileBrowser.instance.selectedName.substring(0, FileBrowser.instance.selectedName.lastIndexOf('.'));
		
		CoordinateForm.instance.form.deleteAll();
		progressGauge = new Gauge("Записано:", false, 100, progress);
		CoordinateForm.instance.form.append(progressGauge);
		Midlet.midlet.display.setCurrent(CoordinateForm.instance.form);
		// The constructor publishes ProgressUpdater.instance, which is how its thread field is
		// reached two lines below.
		new ProgressUpdater();
		worker.start();
		ProgressUpdater.instance.thread.start();
	}
	
	public final void run() {
		
		
		Vector paletteVector = new Vector();
		Vector indexesVector = new Vector();

	
	      
	        // The x and y texts go into the generated class as typed, an empty one as 0. The lower-cased
	        // class name becomes the static field name.
	        source = 
	        		"import javax.microedition.lcdui.*;\n"
	        		+"\n"
	        		+"/*----------------------------------------------------*\n"
	        		+"* Created by Image to RGB Converter v.1.5 *\n"
	        		+"*-----------------------------------------------------*/\n"
	        		+"\n"
	        		+"public class "				
	        		+className	
	        		+" extends Canvas {" 	
	        		+"\n"
	        		+"\n"
	        		+"//Координаты расположения изображения:Х, У, Ширина изобр., Высота изобр.\n"	
	        		+"\n"
	        		+"int "
	        		+"x"
	        		+"="
	        		+(CoordinateForm.instance.xField.getString().length() == 0 ? "0" : CoordinateForm.instance.xField.getString())
	        		+", "
	        		+"y"
	        		+"="
	        		+(CoordinateForm.instance.yField.getString().length() == 0 ? "0" : CoordinateForm.instance.yField.getString())
	        		+", "
	        		+"width"
	        		+"="
	        		+width
	        		+", "
	        		+"height"
	        		+"="
	        		+height
	        		+", "
	        		+"i;\n"	    	 
	        		+"\n"
	        		+"//Показывать или нет альфа канал.\n"
	        		+"\n"
	        		+"boolean Alpha = true;\n"
	        		+"static "
	        		+className
	        		+" "
	        		+className.toLowerCase()	
	        		+";"
	        		+"\n"
	        		+"int[] Arr;"
	        		+"\n"
	        		+"\n"
	        		+"    public "
	        		+className	
	        		+"() {"
	        		+"\n"
	        		+"\n"
	        		+"    "
	        		+className.toLowerCase()
	        		+" = this;\n"
	        		+"\n"
	        		+"    //Полноэкранный режим\n"
	        		+"\n"
	        		+"    setFullScreenMode(true);"
	        		;
	      
	
	     
	        // Closes the generated constructor: it expands palette indexes into ARGB values in
	        // Arr, releases both arrays, and defines paint to draw Arr at x, y with the image's
	        // width and height.
	        sourceTail =
	        		"\n"
	        		+"        Arr = new int[image.length];\n"
	        		+"\n"
	        		+"        for ( i = 0 ; i < image.length ; i ++ ) {\n"
	        		+"\n"
	        		+"                Arr[i] = palette[image[i]];\n"
	        		+"\n"
	        		+"        }\n"
	        		+"\n"
	        		+"        palette = null;\n"
	        		+"        image = null;\n"
	        		+"\n"
	        		+"    }\n"
	        		+"\n"
	        		+"    public void paint(Graphics g) {\n"
	        		+"\n"
	        		+"        //Нарисовать изображение из масива\n"
	        		+"\n"
	        		+"        g.drawRGB(Arr, 0, width, x, y, width, height, Alpha);\n"
	        		+"\n"
	        		+"        repaint();\n"
	        		+"\n"
	        		+"    }\n"
	        		+"\n"
	        		+"    protected  void keyPressed(int keyCode) {}\n"
	        		+"\n"
	        		+"}\n"
	        		+"\n"
	        		+"/*-------------------------------*\n"
	        		+"*       Петренко Иван       *\n"
	        		+"*               2011г.              *\n"
	        		+"*--------------------------------*/"
	        		;

	        boolean saved = false;
	        FileConnection connection = null;
	        OutputStreamWriter swriter = null;
	        	
	        try {
	    		
	        	// The file goes to the root of drive E: as className plus ".java". If create()
	        	// throws an IOException, for example because the file already exists, control goes
	        	// to the catch and failure is reported.
	        	connection = (FileConnection) Connector.open("file:///E:/"+className+".java");
	        	connection.create();
	        	OutputStream out = connection.openOutputStream();	
			  
	        	// The header and tail contain Cyrillic comments, so they go through a UTF-8
	        	// writer. The array text is ASCII only and is written to out as raw bytes.
	        	swriter = new OutputStreamWriter(out, "UTF-8");
	        	swriter.write(source, 0, source.length());
	        	// The arrays below go straight to out, so the header must leave the writer first.
	        	swriter.flush();
	        	
	        	System.gc();
	        	
	        	// build a palette of distinct colours and an index into it for every pixel
	        	for (index = 0 ; index < pixels.length ; index ++) {
	
        		// toHexString gives lower-case digits without leading zeros. Opaque red 0xFFFF0000
        		// gives "ffff0000", while fully transparent black gives "0".
        		hexValue = Integer.toHexString(pixels[index]);
        		
        		// contains and indexOf each scan the palette, so every pixel costs time in
        		// proportion to the number of distinct colours seen so far. The first colour met
        		// gets index 0.
        		if (!paletteVector.contains("0x" + hexValue)) {
	        			paletteVector.addElement("0x" + hexValue);
	        			indexesVector.addElement(new Integer(paletteVector.indexOf("0x" + hexValue)));
        		}
	        		
	        		else {
	        			indexesVector.addElement(new Integer(paletteVector.indexOf("0x" + hexValue)));
	        		}
	        	}
	        
	        	out.write("\n\n    int palette[] = { ".getBytes());
	        	
	        	for (i = 0 ; i < paletteVector.size() ; i ++){
	        	
	        		
				
	        		// For a palette of three colours this writes "0x..., 0x..., 0x..." with no
	        		// comma after the last.
	        		if ( i == paletteVector.size()-1 ) separator = "";	
	        		out.write((paletteVector.elementAt(i) + separator).getBytes());
				
	        		System.gc();
	        	}
	        
	        	out.write(" };\n\n    int image[] = { ".getBytes());
	        	separator = ", ";
	        
	        	for (i = 0 ; i < indexesVector.size() ; i ++){
				
	        	
	        		if ( i == indexesVector.size()-1 ) separator = "";	
	        		out.write((indexesVector.elementAt(i) + separator).getBytes());
				
	        		System.gc();
	        	}
	        
	        	out.write(" };\n\n".getBytes());
	        	
	        	// The writer has nothing buffered after the earlier flush, so the tail follows the
	        	// raw array bytes in order.
	        	swriter.write(sourceTail, 0, sourceTail.length());
			
	        	swriter.close();	      	
	        	
	        	connection.close();
	        	saved = true;
	
	        }
	
	        catch(IOException e1) {
	        	e1.printStackTrace();	
	        	try {
	        		// Closing the writer and connection on failure releases the file handle before
	        		// the failure message is shown.
	        		if (swriter != null) swriter.close();
	        		if (connection != null) connection.close();
	        	} catch (IOException e2) {}
	        }
	
	        
	    	
	       // Stops the updater. After a save the gauge is then set to 100 directly, because the
	       // updater may stop before the last index.
	       running = false;
	       
	       if (saved) {
	       	progressGauge.setValue(100);
	       	progressGauge.setLabel("Записано: 100%");
	       }
	       // The result appears on the same form as the gauge, together with an exit command
	       // handled by this object.
	       CoordinateForm.instance.form.append(saved ? "Файл успешно сохранен." : "Файл не сохранен.");
	       CoordinateForm.instance.form.addCommand(exitCommand);
	       CoordinateForm.instance.form.setCommandListener(this);
	       
	} 
	
		public final void commandAction(Command c, Displayable d) {
			
				// Exit ends the whole MIDlet rather than returning to a menu.
				if (c == exitCommand) {
					Midlet.midlet.notifyDestroyed();
				}
		}

		
	
}
