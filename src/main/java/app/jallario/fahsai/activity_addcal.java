package app.jallario.fahsai;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.widget.Toast;

/**
 * "Add to calendar" from the settings menu: hands a new event to the device's calendar app and
 * closes, so back returns to the menu.
 */
public class activity_addcal extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "ขออภัยค่ะ ไม่พบแอปปฏิทินในเครื่องนี้", Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
