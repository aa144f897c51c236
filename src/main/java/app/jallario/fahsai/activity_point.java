/*
 * Shows the love point text passed in by the caller on a screen titled "คะแนนของฉัน", with a
 * status bar in the app's dark blue and a back button that acts like the system back key.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Points screen opened from the love screen's points button: shows the love point text it is
 * given in the extra "fahsai_love_point" ("-" when there is none).
 */
public class activity_point extends Activity {
    ShowHtml htmlFormatter = new ShowHtml();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point);
        // Window.setStatusBarColor only exists from API 21 (Lollipop), so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The bar colour only shows when translucent status is off and the window draws the
            // system bar backgrounds itself.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
        }
        TextView title = (TextView) findViewById(R.id.title_main);
        title.setText("คะแนนของฉัน");

        String point = getIntent().getStringExtra("fahsai_love_point");
        if (point == null || point.equals("")) {
            point = "-";
        }
        TextView txtPoint = (TextView) findViewById(R.id.txtPoint);
        // The point is passed through ShowHtml.fromHtml rather than set directly, so markup in the
        // extra is shown as formatting, not as tags.
        txtPoint.setText(htmlFormatter.fromHtml(point));

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves like the system back key, so this screen closes and the love screen
                // underneath shows again.
                onBackPressed();
            }
        });
    }
}
