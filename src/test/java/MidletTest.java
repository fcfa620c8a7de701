/*
 * These tests start the Midlet inside MicroEmulator's Headless launcher and drive its screens by
 * calling each screen's command listener directly, the way the phone's keys would. makePhone runs
 * once and builds a fake home directory, with an E: drive holding empty image-named files and one
 * real 4x3 PNG. Before each test, start launches the MIDlet anew and waits for the main menu.
 * Screens change on the MIDlet's own threads, so shows and ends poll through await. select and
 * press reach the listener and commands by reflection on Displayable. The export test writes
 * Pic.java, compiles it, then relaunches to check that a second export fails.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's Headless and drives its screens as the phone's keys do.
 */
public class MidletTest {

	/**
	 * Made absolute so that the user.home value set from it is a full path.
	 */
	private static final File HOME = new File("target/test-home").getAbsoluteFile();
	/**
	 * The emulator shows this directory as the root E:/ and its sibling C: as C:/, as the browse
	 * test checks.
	 */
	private static final File E = new File(HOME, ".microemulator/filesystem/E:");

	@BeforeClass
	public static void makePhone() throws Exception {
		// Set before BufferedImage and ImageIO are used, so AWT needs no display.
		System.setProperty("java.awt.headless", "true");
		// Points the emulator's filesystem at HOME.
		System.setProperty("user.home", HOME.getPath());
		// C: stays empty and only gives the root list its second entry.
		new File(HOME, ".microemulator/filesystem/C:").mkdirs();
		new File(E, "Pics").mkdirs();
		// These are empty files. The browse test expects notes.txt and f.Png to be left out of the
		// listing, and inner.gif to be listed only inside Pics/.
		for (String name : new String[] {"a.png", "b.JPG", "c.jpeg", "d.BMP", "e.gif", "f.Png", "notes.txt", "Pics/inner.gif"}) {
			new File(E, name).createNewFile();
		}
		// 4x3 pixels, row by row: red, green, red, half transparent blue; green, green, blue, red; ...
		int r = 0xffff0000, g = 0xff00ff00, b = 0x800000ff;
		// Numbering distinct colours by first appearance gives r=0, g=1, b=2, so r,g,r,b becomes
		// 0,1,0,2, which is the image array the export test expects.
		int[] pixels = {r, g, r, b, g, g, b, r, b, r, g, b};
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 4, 3, pixels, 0, 4);
		ImageIO.write(image, "png", new File(E, "Pic.png"));
		// Removes a Pic.java left from an earlier run, so the first export in this run can
		// succeed.
		new File(E, "Pic.java").delete();
	}

	@Before
	public void start() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
		shows("Главное меню");
	}

	@Test
	public void startShowsMainMenu() throws Exception {
		assertEquals(Arrays.asList("Image->Java", "О продукте", "Выйти"), items());
		// The first item's icon must be 16 pixels wide.
		assertEquals(16, ((List) current()).getImage(0).getWidth());
	}

	@Test
	public void aboutShowsItsTextOnceAndGoesBack() throws Exception {
		select("О продукте");
		shows("О продукте");
		press("Назад");
		shows("Главное меню");
		select("О продукте");
		Form about = (Form) shows("О продукте");
		// A second visit must not append the about text a second time.
		assertEquals(1, about.size());
		press("Назад");
		shows("Главное меню");
	}

	@Test
	public void exitFromMenuEndsMidlet() throws Exception {
		select("Выйти");
		ends();
	}

	@Test
	public void browseListsFoldersAndImagesAndGoesBack() throws Exception {
		select("Image->Java");
		List roots = (List) shows("Файловая система");
		assertEquals(Arrays.asList("C:/", "E:/"), items());
		select("E:/");
		// The list is sorted because its order is not checked. Natural String order puts capitals
		// first, so Pic.png and Pics/ come before a.png.
		assertEquals(Arrays.asList("Pic.png", "Pics/", "a.png", "b.JPG", "c.jpeg", "d.BMP", "e.gif"), sorted(items()));
		// a.png is empty, so no image: the browser stays and asks for no coordinates.
		CoordinateForm.instance = null;
		select("a.png");
		assertNull(CoordinateForm.instance);
		select("Pics/");
		assertEquals(Arrays.asList("inner.gif"), items());
		press("Назад");
		assertEquals(7, items().size());
		press("Назад");
		assertEquals(Arrays.asList("C:/", "E:/"), items());
		press("Назад");
		shows("Главное меню");
		// Back from the roots only returns to the menu: the roots list stays as it was.
		assertEquals(2, roots.size());
	}

	@Test
	public void pickingImageAsksForCoordinates() throws Exception {
		Form form = pick();
		assertEquals("Координата Х", form.get(0).getLabel());
		assertEquals("Координата У", form.get(1).getLabel());
	}

	@Test
	public void exportWritesCanvasClassAndExits() throws Exception {
		Form form = pick();
		// X is left empty: the class gets 0.
		((TextField) form.get(1)).setString("5");
		press("OK");
		// After export, the form holds just a gauge and a status item, so a size of 2 means the
		// export has finished.
		await(() -> form.size() == 2);
		assertEquals(100, ((Gauge) form.get(0)).getValue());
		assertEquals("Файл успешно сохранен.", ((StringItem) form.get(1)).getText());

		File java = new File(E, "Pic.java");
		String source = new String(Files.readAllBytes(java.toPath()), StandardCharsets.UTF_8);
		// For a string that is missing, indexOf gives -1, which breaks the increasing chain
		// checked below. Here x=0 comes from the empty field, y=5 from the field set above, and
		// 4x3 from the PNG.
		int header = source.indexOf("int x=0, y=5, width=4, height=3, i;");
		int palette = source.indexOf("int palette[] = { 0xffff0000, 0xff00ff00, 0x800000ff };");
		int image = source.indexOf("int image[] = { 0, 1, 0, 2, 1, 1, 2, 0, 2, 0, 1, 2 };");
		int tail = source.indexOf("public void paint(Graphics g)");
		assertTrue(source, source.startsWith("import javax.microedition.lcdui.*;") && 0 < header && header < palette && palette < image && image < tail);
		// The jar or directory holding Canvas becomes the classpath, so the exported class
		// compiles against the MIDP API.
		String midp = Canvas.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		File classes = new File("target/exported");
		classes.mkdirs();
		// The null arguments use the standard streams, and a result of 0 means the compile
		// succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-classpath", midp, "-d", classes.getPath(), java.getPath()));

		press("Выйти");
		ends();

		// Pic.java is there now, so a second export fails and says so.
		start();
		Form again = pick();
		press("OK");
		await(() -> again.size() == 2);
		assertEquals(0, ((Gauge) again.get(0)).getValue());
		assertEquals("Файл не сохранен.", ((StringItem) again.get(1)).getText());
	}

	private static Form pick() throws Exception {
		select("Image->Java");
		shows("Файловая система");
		select("E:/");
		select("Pic.png");
		return (Form) shows("Введите координаты");
	}

	private static Displayable current() {
		// Reads the static field Midlet.midlet to get the MIDlet's display.
		return Midlet.midlet.display.getCurrent();
	}

	/** Waits for the display to show the screen titled so, since setCurrent may act a moment later. */
	private static Displayable shows(String title) throws Exception {
		// Checks for null because the display may show nothing yet.
		await(() -> current() != null && title.equals(current().getTitle()));
		// Asserted again because await returns silently when it times out.
		assertEquals(title, current().getTitle());
		return current();
	}

	private static void ends() throws Exception {
		// The bridge's current MIDlet changes once this one has ended.
		await(() -> MIDletBridge.getCurrentMIDlet() != Midlet.midlet);
		assertTrue(MIDletBridge.getCurrentMIDlet() != Midlet.midlet);
	}

	/** Gives the MIDlet's threads up to five seconds to make the condition true. */
	private static void await(BooleanSupplier condition) throws Exception {
		// 100 tries of 50 ms each gives the five seconds. No error is raised on timeout.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	/**
	 * Written as java.util.List because the name List is taken by the imported lcdui List.
	 */
	private static java.util.List<String> items() {
		List list = (List) current();
		java.util.List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			items.add(list.getString(i));
		}
		return items;
	}

	private static java.util.List<String> sorted(java.util.List<String> items) {
		Collections.sort(items);
		return items;
	}

	/** The select key on the current list. */
	private static void select(String item) throws Exception {
		List list = (List) current();
		list.setSelectedIndex(items().indexOf(item), true);
		// SELECT_COMMAND is what an implicit List hands its listener when the select key is
		// pressed.
		listener(list).commandAction(List.SELECT_COMMAND, list);
	}

	/** The current screen's own command with this label, handed to its listener. */
	private static void press(String label) throws Exception {
		Displayable d = current();
		// getCommands is not public, so it is reached through reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(d)) {
			if (((Command) c).getLabel().equals(label)) {
				listener(d).commandAction((Command) c, d);
				return;
			}
		}
		// Reached only when no command on the screen has this label.
		fail("no command " + label + " on " + d.getTitle());
	}

	private static CommandListener listener(Displayable d) throws Exception {
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		return (CommandListener) listener.invoke(d);
	}
}
