/**
 * Runs on its own thread, turning the exporter's current pixel index into a percentage of the
 * pixel count and showing it on the gauge until the exporter clears running.
 */
public final class ProgressUpdater extends Thread {

	Thread thread = new Thread(this);
	static ProgressUpdater instance;

	public ProgressUpdater() {
		instance = this;
	}
	

	// Mirrors the exporter's progress into the gauge while the export runs.
	public final void run() {
	
		while (RgbExporter.instance.running) {
	
			RgbExporter.instance.progress = RgbExporter.instance.index * 100 / RgbExporter.instance.pixels.length;
			RgbExporter.instance.progressGauge.setValue(RgbExporter.instance.progress);
			RgbExporter.instance.progressGauge.setLabel("Записано: " + Integer.toString(RgbExporter.instance.progressGauge.getValue()) + "%");
		}
	}
}
