/*
 * Converts an HTML string to styled text, using the flag-taking Html.fromHtml on Android N and
 * later and the single-argument form before that.
 */
package app.jallario.fahsai;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class ShowHtml {
    public Spanned fromHtml(String html){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
}
