package app.jallario.fahsai;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The zxing capture screen Main.scanQR names with setCaptureActivity. The library does the
 * scanning; the result goes back to Main.onActivityResult.
 */
public class activity_scanqrcode extends CaptureActivity {
}
