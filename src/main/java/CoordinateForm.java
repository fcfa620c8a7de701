/*
 * Shows a form with two numeric fields of up to three digits each, for the position at which the
 * generated class will draw the image. Pressing OK starts the export. The constructor publishes
 * the instance statically and displays the form. RgbExporter later reads both fields and reuses
 * this same form to show its progress gauge.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class CoordinateForm implements CommandListener {

	 public Form form;
	 private Command okCommand;
	 static CoordinateForm instance;
	 public TextField xField;
	 public TextField yField;
	 
	public CoordinateForm() {
		
		instance = this;
		
		System.gc();
		
		form = new Form ("Введите координаты");
		
		xField = new TextField ("Координата Х", "", 3 , TextField.NUMERIC);
		yField = new TextField ("Координата У", "", 3 , TextField.NUMERIC);
		
		form.setCommandListener(this);
		this.okCommand = new Command("OK",Command.OK,0);
		form.append(xField);
		form.append(yField);
		form.addCommand(okCommand);
		
		
		Midlet.midlet.display.setCurrent(form);
	
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			try {
				
				// OK is removed before the export starts, so it cannot be pressed again to start a
				// second export on the same form.
				d.removeCommand(okCommand);
				new RgbExporter();
				
			} 
			catch (InterruptedException e1) {
				
				e1.printStackTrace();
			}
		}
	}

	
}
