/*
 * Turns one server reply into widget content. run parses the reply as a JSON object and takes its
 * message_fahsai_rub entry. It decrypts that entry with MCrypt and splits the plain text into
 * eighteen trimmed pieces, grouped as six triplets of data, animation code and other text. Pieces
 * equal to a marker token become "555", and all eighteen values are saved to the "SHARE_NAME"
 * preferences. Each triplet whose option on the shared Widget is "yes" and that holds no "555" is
 * then appended to widget_main, widget_sub and widget_animation at the next numarray slot. The run
 * ends with updateWidget after a full pass, or with updateWidgetServerDown when the JSON lookup or
 * an array index fails.
 */
package app.jallario.fahsai;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a Runnable built by WidgetUpdateCallback that holds one server response. Its run method
 * decodes that response, stores six data/animation/other triplets in shared preferences and fills
 * the outer widget's display arrays.
 */
class WidgetNewsUpdate implements Runnable {
    /**
     * Every read and write in run goes through callback.widget or callback.context, so this
     * reference ties the runnable to one widget object and one context. Another runnable that
     * shares the same callback works on the same fields and arrays.
     */
    final WidgetUpdateCallback callback;
    /**
     * The reply text exactly as it was handed in. run expects a JSON object whose
     * message_fahsai_rub entry holds the encrypted payload. Nothing else in the object is read.
     */
    final String response;

    /**
     * Both references are kept as given. The response is parsed only when run executes, not at
     * construction.
     */
    WidgetNewsUpdate(WidgetUpdateCallback widgetUpdateCallback, String response) {
        // The field is final, so the same callback, and with it the same widget and context, is
        // used from the first reset to the final refresh call.
        this.callback = widgetUpdateCallback;
        this.response = response;
    }

    /**
     * This method reads and writes many fields on the shared widget object. numarray and the
     * display arrays carry over between runs, so each run appends after whatever numarray already
     * holds.
     */
    @Override
    public void run() {
        // One try wraps the whole path from reset to refresh. A caught failure at any step skips
        // every step after it, including the preferences write and updateWidget when the failure
        // comes before them.
        try {
            // These three fields are reset to "0" before parsing starts. If the JSON lookup
            // throws, they keep "0" and the server-down path runs, while the other fields keep
            // their previous values.
            this.callback.widget.newsData1 = "0";
            this.callback.widget.newsAnimation1 = "0";
            this.callback.widget.newsOther1 = "0";
            // getString throws JSONException when the response is not a JSON object or lacks this
            // key. That sends control straight to the server-down branch, before any field beyond
            // the three reset ones is touched.
            String string = new JSONObject(this.response).getString("message_fahsai_rub");
            // A new MCrypt is made for each run. decrypt takes the message text and yields bytes,
            // which the next statement turns back into a String.
            MCrypt mCrypt = new MCrypt();
            try {
                // new String(byte[]) decodes the bytes with the platform default charset.
                string = new String(mCrypt.decrypt(string));
            } catch (Exception e) {
                // A failed decryption leaves the raw message in place
                e.printStackTrace();
            }
            // The decoded text must split into at least 18 pieces. The negative limit keeps
            // trailing empty pieces, so a message whose last fields are empty keeps its length. A
            // shorter array makes the index reads below throw ArrayIndexOutOfBoundsException,
            // which leads to the server-down path. For example, "x", separator, "y", separator,
            // separator gives 4 pieces.
            String[] split = string.split("jkgxjkwjuhv", -1);
            // Pieces 0 to 17 form six triplets, each in the order data, animation, other. Pieces
            // past index 17 are ignored.
            this.callback.widget.newsData1 = split[0];
            // Assignments run in order until the first missing index. With fewer than 18 pieces,
            // the earlier fields hold new untrimmed pieces and the later ones keep their previous
            // values; for the first triplet these are the "0" values set above. split always
            // returns at least one piece, so split[0] cannot throw. An empty message gives [""]
            // and fails at split[1].
            this.callback.widget.newsAnimation1 = split[1];
            this.callback.widget.newsOther1 = split[2];
            // Triplet 2 starts at piece 3. Example: triplet n (1 to 6) takes pieces 3(n-1),
            // 3(n-1)+1 and 3(n-1)+2, so triplet 2 takes pieces 3, 4 and 5. This triplet is
            // displayed by the fahsaiNewsOption block, which runs third.
            this.callback.widget.newsData2 = split[3];
            this.callback.widget.newsAnimation2 = split[4];
            this.callback.widget.newsOther2 = split[5];
            // Triplet 3 takes pieces 6 to 8. The monkOption block reads it and runs second, ahead
            // of triplet 2.
            this.callback.widget.newsData3 = split[6];
            this.callback.widget.newsAnimation3 = split[7];
            this.callback.widget.newsOther3 = split[8];
            // Triplet 4 takes pieces 9 to 11 and is gated by memoOption.
            this.callback.widget.newsData4 = split[9];
            this.callback.widget.newsAnimation4 = split[10];
            this.callback.widget.newsOther4 = split[11];
            // Triplet 5 takes pieces 12 to 14 and is gated by horoscopeOption.
            this.callback.widget.newsData5 = split[12];
            this.callback.widget.newsAnimation5 = split[13];
            this.callback.widget.newsOther5 = split[14];
            // Triplet 6 takes pieces 15 to 17 and is gated by oilOption.
            this.callback.widget.newsData6 = split[15];
            this.callback.widget.newsAnimation6 = split[16];
            // This is the highest index read. With exactly 17 pieces this line throws after the
            // first seventeen fields have already been overwritten with untrimmed pieces, and
            // control goes to the server-down branch.
            this.callback.widget.newsOther6 = split[17];
            // Trimming must happen before the token comparisons. A piece with a leading or
            // trailing space would otherwise not equal the marker token, and it would be stored
            // and displayed as it is.
            this.callback.widget.newsData1 = this.callback.widget.newsData1.trim();
            // trim removes leading and trailing characters up to U+0020. Spaces, tabs and line
            // breaks around a piece are stripped, such as a newline that ends the decrypted text,
            // while inner spaces stay.
            this.callback.widget.newsAnimation1 = this.callback.widget.newsAnimation1.trim();
            this.callback.widget.newsOther1 = this.callback.widget.newsOther1.trim();
            this.callback.widget.newsData2 = this.callback.widget.newsData2.trim();
            this.callback.widget.newsAnimation2 = this.callback.widget.newsAnimation2.trim();
            this.callback.widget.newsOther2 = this.callback.widget.newsOther2.trim();
            this.callback.widget.newsData3 = this.callback.widget.newsData3.trim();
            this.callback.widget.newsAnimation3 = this.callback.widget.newsAnimation3.trim();
            this.callback.widget.newsOther3 = this.callback.widget.newsOther3.trim();
            this.callback.widget.newsData4 = this.callback.widget.newsData4.trim();
            this.callback.widget.newsAnimation4 = this.callback.widget.newsAnimation4.trim();
            this.callback.widget.newsOther4 = this.callback.widget.newsOther4.trim();
            this.callback.widget.newsData5 = this.callback.widget.newsData5.trim();
            this.callback.widget.newsAnimation5 = this.callback.widget.newsAnimation5.trim();
            this.callback.widget.newsOther5 = this.callback.widget.newsOther5.trim();
            this.callback.widget.newsData6 = this.callback.widget.newsData6.trim();
            this.callback.widget.newsAnimation6 = this.callback.widget.newsAnimation6.trim();
            // After this line all eighteen fields are trimmed. The rest of run reads only these
            // fields and never looks at split again.
            this.callback.widget.newsOther6 = this.callback.widget.newsOther6.trim();
            // The marker token is replaced by "555", so the display checks below can skip a whole
            // section with one test. This comparison runs after trim, so whitespace around the
            // token does not prevent the match.
            if (this.callback.widget.newsData1.equals("wju6fgpvjkot")) {
                // Only an exact match after trim is replaced. A piece that holds the token inside
                // other text is kept as it is and can still be displayed.
                this.callback.widget.newsData1 = "555";
            }
            // A piece that arrives as the literal text "555" is treated like the marker token from
            // here on. The display checks compare only against "555".
            if (this.callback.widget.newsAnimation1.equals("wju6fgpvjkot")) {
                this.callback.widget.newsAnimation1 = "555";
            }
            if (this.callback.widget.newsOther1.equals("wju6fgpvjkot")) {
                this.callback.widget.newsOther1 = "555";
            }
            // Each of the eighteen checks is independent, so a marker in one triplet never blocks
            // another triplet.
            if (this.callback.widget.newsData2.equals("wju6fgpvjkot")) {
                this.callback.widget.newsData2 = "555";
            }
            if (this.callback.widget.newsAnimation2.equals("wju6fgpvjkot")) {
                this.callback.widget.newsAnimation2 = "555";
            }
            if (this.callback.widget.newsOther2.equals("wju6fgpvjkot")) {
                this.callback.widget.newsOther2 = "555";
            }
            if (this.callback.widget.newsData3.equals("wju6fgpvjkot")) {
                this.callback.widget.newsData3 = "555";
            }
            if (this.callback.widget.newsAnimation3.equals("wju6fgpvjkot")) {
                this.callback.widget.newsAnimation3 = "555";
            }
            if (this.callback.widget.newsOther3.equals("wju6fgpvjkot")) {
                this.callback.widget.newsOther3 = "555";
            }
            if (this.callback.widget.newsData4.equals("wju6fgpvjkot")) {
                this.callback.widget.newsData4 = "555";
            }
            if (this.callback.widget.newsAnimation4.equals("wju6fgpvjkot")) {
                this.callback.widget.newsAnimation4 = "555";
            }
            if (this.callback.widget.newsOther4.equals("wju6fgpvjkot")) {
                this.callback.widget.newsOther4 = "555";
            }
            if (this.callback.widget.newsData5.equals("wju6fgpvjkot")) {
                this.callback.widget.newsData5 = "555";
            }
            if (this.callback.widget.newsAnimation5.equals("wju6fgpvjkot")) {
                this.callback.widget.newsAnimation5 = "555";
            }
            if (this.callback.widget.newsOther5.equals("wju6fgpvjkot")) {
                this.callback.widget.newsOther5 = "555";
            }
            // Example: a sixth triplet of token, "o", "text" becomes "555", "o", "text". It is
            // stored that way and keeps the oil section off the display even when oilOption is
            // "yes".
            if (this.callback.widget.newsData6.equals("wju6fgpvjkot")) {
                this.callback.widget.newsData6 = "555";
            }
            if (this.callback.widget.newsAnimation6.equals("wju6fgpvjkot")) {
                this.callback.widget.newsAnimation6 = "555";
            }
            // Empty pieces stay empty and are not turned into "555". A section whose pieces are
            // all blank still passes the display checks and is shown with empty text.
            if (this.callback.widget.newsOther6.equals("wju6fgpvjkot")) {
                this.callback.widget.newsOther6 = "555";
            }
            // Mode 0 is Context.MODE_PRIVATE. All eighteen values are stored whether or not the
            // options below are "yes", including any "555" substitutions. The stored copy
            // therefore always holds all six sections.
            this.callback.widget.preferences = this.callback.context.getSharedPreferences("SHARE_NAME", 0);
            // preferences and prefEditor are kept in widget fields rather than locals. The editor
            // is not used again in run after apply.
            this.callback.widget.prefEditor = this.callback.widget.preferences.edit();
            // Each key combines a kind (data, animation, other) with the triplet number 1 to 6,
            // and reading code must use these exact strings. The values are trimmed and
            // substituted, so a stored marker reads back as "555".
            this.callback.widget.prefEditor.putString("news_widget_data_1", this.callback.widget.newsData1);
            this.callback.widget.prefEditor.putString("news_widget_animation_1", this.callback.widget.newsAnimation1);
            this.callback.widget.prefEditor.putString("news_widget_other_1", this.callback.widget.newsOther1);
            this.callback.widget.prefEditor.putString("news_widget_data_2", this.callback.widget.newsData2);
            this.callback.widget.prefEditor.putString("news_widget_animation_2", this.callback.widget.newsAnimation2);
            this.callback.widget.prefEditor.putString("news_widget_other_2", this.callback.widget.newsOther2);
            this.callback.widget.prefEditor.putString("news_widget_data_3", this.callback.widget.newsData3);
            this.callback.widget.prefEditor.putString("news_widget_animation_3", this.callback.widget.newsAnimation3);
            this.callback.widget.prefEditor.putString("news_widget_other_3", this.callback.widget.newsOther3);
            this.callback.widget.prefEditor.putString("news_widget_data_4", this.callback.widget.newsData4);
            this.callback.widget.prefEditor.putString("news_widget_animation_4", this.callback.widget.newsAnimation4);
            this.callback.widget.prefEditor.putString("news_widget_other_4", this.callback.widget.newsOther4);
            this.callback.widget.prefEditor.putString("news_widget_data_5", this.callback.widget.newsData5);
            this.callback.widget.prefEditor.putString("news_widget_animation_5", this.callback.widget.newsAnimation5);
            this.callback.widget.prefEditor.putString("news_widget_other_5", this.callback.widget.newsOther5);
            this.callback.widget.prefEditor.putString("news_widget_data_6", this.callback.widget.newsData6);
            this.callback.widget.prefEditor.putString("news_widget_animation_6", this.callback.widget.newsAnimation6);
            // This is the last of the eighteen putString calls. None of them takes effect until
            // apply runs on the next line.
            this.callback.widget.prefEditor.putString("news_widget_other_6", this.callback.widget.newsOther6);
            // apply() writes to disk asynchronously and reports no failure. The in-memory
            // preferences reflect the new values as soon as it returns.
            this.callback.widget.prefEditor.apply();
            // Within each triplet the split order is data, animation, other, while these
            // assignments list other before animation. For example, piece 1 goes to newsAnimation1
            // and piece 2 to newsOther1. The preference keys above use the same pairing.
            this.callback.widget.newsData1 = this.callback.widget.newsData1;
            this.callback.widget.newsOther1 = this.callback.widget.newsOther1;
            this.callback.widget.newsAnimation1 = this.callback.widget.newsAnimation1;
            this.callback.widget.newsData2 = this.callback.widget.newsData2;
            this.callback.widget.newsOther2 = this.callback.widget.newsOther2;
            this.callback.widget.newsAnimation2 = this.callback.widget.newsAnimation2;
            this.callback.widget.newsData3 = this.callback.widget.newsData3;
            this.callback.widget.newsOther3 = this.callback.widget.newsOther3;
            this.callback.widget.newsAnimation3 = this.callback.widget.newsAnimation3;
            this.callback.widget.newsData4 = this.callback.widget.newsData4;
            this.callback.widget.newsOther4 = this.callback.widget.newsOther4;
            this.callback.widget.newsAnimation4 = this.callback.widget.newsAnimation4;
            this.callback.widget.newsData5 = this.callback.widget.newsData5;
            this.callback.widget.newsOther5 = this.callback.widget.newsOther5;
            this.callback.widget.newsAnimation5 = this.callback.widget.newsAnimation5;
            this.callback.widget.newsData6 = this.callback.widget.newsData6;
            this.callback.widget.newsOther6 = this.callback.widget.newsOther6;
            this.callback.widget.newsAnimation6 = this.callback.widget.newsAnimation6;
            // A section is shown only when its option is exactly "yes" and none of its three
            // pieces equals "555". With three options enabled and one of those sections holding
            // "555", numarray grows by two.
            if (this.callback.widget.weatherOption.equals("yes") && !this.callback.widget.newsData1.equals("555") && !this.callback.widget.newsAnimation1.equals("555") && !this.callback.widget.newsOther1.equals("555")) {
                // widget is an alias of callback.widget and is used only for the increment. The
                // writes that follow read numarray back through callback.widget, which is the same
                // object.
                Widget widget = this.callback.widget;
                // numarray is advanced before the writes, so each accepted section fills the slot
                // one past the current value. If numarray is 0 on entry, the first accepted
                // section writes index 1, and six accepted sections reach index 6. widget_main,
                // widget_sub and widget_animation must have room for numarray plus up to six more
                // entries.
                widget.numarray++;
                // widget_main gets the data piece and widget_sub the other piece. The animation
                // piece is not stored as text; the tests below map it to a drawable id.
                this.callback.widget.widget_main[this.callback.widget.numarray] = this.callback.widget.newsData1;
                // Both text arrays are written for every accepted section, so entries at the same
                // index in widget_main and widget_sub always come from the same triplet.
                this.callback.widget.widget_sub[this.callback.widget.numarray] = this.callback.widget.newsOther1;
                // These are independent ifs rather than else-if. The codes are distinct, so at
                // most one matches. An unmatched code leaves widget_animation at this index
                // holding whatever it held before. Several codes share a drawable: "m" and "sun",
                // "n" and "maku", "o" and "cold", "p" and "hot".
                if (this.callback.widget.newsAnimation1.equals("a")) {
                    // Codes are compared case-sensitively, so "A" or "Sun" matches nothing and
                    // leaves the slot as it was. The single-letter codes run from a to q and skip
                    // e.
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_ready_1;
                }
                if (this.callback.widget.newsAnimation1.equals("b")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_b;
                }
                // Example: newsAnimation1 "c" sets widget_animation[numarray] to fahsai_wake_1,
                // and no later test in this block matches "c".
                if (this.callback.widget.newsAnimation1.equals("c")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_1;
                }
                if (this.callback.widget.newsAnimation1.equals("d")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_3;
                }
                if (this.callback.widget.newsAnimation1.equals("f")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_f;
                }
                if (this.callback.widget.newsAnimation1.equals("g")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_g;
                }
                if (this.callback.widget.newsAnimation1.equals("h")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_h;
                }
                if (this.callback.widget.newsAnimation1.equals("i")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_i;
                }
                if (this.callback.widget.newsAnimation1.equals("j")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.callback.widget.newsAnimation1.equals("k")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_2;
                }
                if (this.callback.widget.newsAnimation1.equals("l")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_l;
                }
                if (this.callback.widget.newsAnimation1.equals("m")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_sun;
                }
                if (this.callback.widget.newsAnimation1.equals("n")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_maku;
                }
                if (this.callback.widget.newsAnimation1.equals("o")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_cold_1;
                }
                if (this.callback.widget.newsAnimation1.equals("p")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_hot;
                }
                if (this.callback.widget.newsAnimation1.equals("q")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_q;
                }
                // The word codes follow the letter codes. A string can equal only one code, so
                // moving these four tests within the block does not change the result.
                if (this.callback.widget.newsAnimation1.equals("cold")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_cold_1;
                }
                if (this.callback.widget.newsAnimation1.equals("hot")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_hot;
                }
                if (this.callback.widget.newsAnimation1.equals("maku")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_maku;
                }
                if (this.callback.widget.newsAnimation1.equals("sun")) {
                    // After this block numarray points at the weather entry if it was accepted, or
                    // is unchanged if it was not. The next section starts from that value.
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_sun;
                }
            }
            // This block handles the third triplet before the second. The slot order is therefore
            // weather, monk, fahsaiNews, memo, horoscope, oil, not the field order. Moving these
            // blocks changes which entry lands at which index.
            if (this.callback.widget.monkOption.equals("yes") && !this.callback.widget.newsData3.equals("555") && !this.callback.widget.newsAnimation3.equals("555") && !this.callback.widget.newsOther3.equals("555")) {
                // widget2 is another alias of callback.widget. Each block uses a differently named
                // local, but all of them refer to the same object.
                Widget widget2 = this.callback.widget;
                widget2.numarray++;
                // The monk section reads triplet 3, which is saved under the news_widget_*_3 keys.
                // Example: weather and monk enabled with numarray 0 on entry puts weather at index
                // 1 and monk at index 2.
                this.callback.widget.widget_main[this.callback.widget.numarray] = this.callback.widget.newsData3;
                this.callback.widget.widget_sub[this.callback.widget.numarray] = this.callback.widget.newsOther3;
                // This is the same code-to-drawable table as in the first section, and the other
                // four sections repeat it too. A change to one table needs the same change in all
                // six, or the same code will show different drawables depending on the section.
                if (this.callback.widget.newsAnimation3.equals("a")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_ready_1;
                }
                if (this.callback.widget.newsAnimation3.equals("b")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_b;
                }
                if (this.callback.widget.newsAnimation3.equals("c")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_1;
                }
                if (this.callback.widget.newsAnimation3.equals("d")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_3;
                }
                if (this.callback.widget.newsAnimation3.equals("f")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_f;
                }
                if (this.callback.widget.newsAnimation3.equals("g")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_g;
                }
                if (this.callback.widget.newsAnimation3.equals("h")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_h;
                }
                if (this.callback.widget.newsAnimation3.equals("i")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_i;
                }
                if (this.callback.widget.newsAnimation3.equals("j")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.callback.widget.newsAnimation3.equals("k")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_2;
                }
                if (this.callback.widget.newsAnimation3.equals("l")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_l;
                }
                if (this.callback.widget.newsAnimation3.equals("m")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_sun;
                }
                if (this.callback.widget.newsAnimation3.equals("n")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_maku;
                }
                if (this.callback.widget.newsAnimation3.equals("o")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_cold_1;
                }
                if (this.callback.widget.newsAnimation3.equals("p")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_hot;
                }
                if (this.callback.widget.newsAnimation3.equals("q")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_q;
                }
                if (this.callback.widget.newsAnimation3.equals("cold")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_cold_1;
                }
                if (this.callback.widget.newsAnimation3.equals("hot")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_hot;
                }
                if (this.callback.widget.newsAnimation3.equals("maku")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_maku;
                }
                if (this.callback.widget.newsAnimation3.equals("sun")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_sun;
                }
            }
            // fahsaiNewsOption gates triplet 2. Example: all six options "yes", nothing blocked,
            // numarray 0 on entry: triplet 3 lands at index 2 and this section at index 3.
            if (this.callback.widget.fahsaiNewsOption.equals("yes") && !this.callback.widget.newsData2.equals("555") && !this.callback.widget.newsAnimation2.equals("555") && !this.callback.widget.newsOther2.equals("555")) {
                Widget widget3 = this.callback.widget;
                // Positions shift down when an earlier section is skipped. Example: monk off or
                // blocked with weather accepted from numarray 0 puts this section at index 2
                // instead of 3.
                widget3.numarray++;
                this.callback.widget.widget_main[this.callback.widget.numarray] = this.callback.widget.newsData2;
                this.callback.widget.widget_sub[this.callback.widget.numarray] = this.callback.widget.newsOther2;
                // Same table as the first section, applied to the second triplet, which is shown
                // third.
                if (this.callback.widget.newsAnimation2.equals("a")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_ready_1;
                }
                if (this.callback.widget.newsAnimation2.equals("b")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_b;
                }
                if (this.callback.widget.newsAnimation2.equals("c")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_1;
                }
                if (this.callback.widget.newsAnimation2.equals("d")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_3;
                }
                if (this.callback.widget.newsAnimation2.equals("f")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_f;
                }
                if (this.callback.widget.newsAnimation2.equals("g")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_g;
                }
                if (this.callback.widget.newsAnimation2.equals("h")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_h;
                }
                if (this.callback.widget.newsAnimation2.equals("i")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_i;
                }
                if (this.callback.widget.newsAnimation2.equals("j")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.callback.widget.newsAnimation2.equals("k")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_2;
                }
                if (this.callback.widget.newsAnimation2.equals("l")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_l;
                }
                if (this.callback.widget.newsAnimation2.equals("m")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_sun;
                }
                if (this.callback.widget.newsAnimation2.equals("n")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_maku;
                }
                if (this.callback.widget.newsAnimation2.equals("o")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_cold_1;
                }
                if (this.callback.widget.newsAnimation2.equals("p")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_hot;
                }
                if (this.callback.widget.newsAnimation2.equals("q")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_q;
                }
                if (this.callback.widget.newsAnimation2.equals("cold")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_cold_1;
                }
                if (this.callback.widget.newsAnimation2.equals("hot")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_hot;
                }
                if (this.callback.widget.newsAnimation2.equals("maku")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_maku;
                }
                if (this.callback.widget.newsAnimation2.equals("sun")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_sun;
                }
            }
            // memoOption gates triplet 4. From here on the triplet number and the slot order agree
            // again: memo, then horoscope, then oil.
            if (this.callback.widget.memoOption.equals("yes") && !this.callback.widget.newsData4.equals("555") && !this.callback.widget.newsAnimation4.equals("555") && !this.callback.widget.newsOther4.equals("555")) {
                Widget widget4 = this.callback.widget;
                // With every option "yes" and nothing blocked, this is the fourth increment in the
                // run, so memo sits at the entry value of numarray plus 4.
                widget4.numarray++;
                this.callback.widget.widget_main[this.callback.widget.numarray] = this.callback.widget.newsData4;
                this.callback.widget.widget_sub[this.callback.widget.numarray] = this.callback.widget.newsOther4;
                // Same table again, for the fourth triplet under memoOption.
                if (this.callback.widget.newsAnimation4.equals("a")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_ready_1;
                }
                if (this.callback.widget.newsAnimation4.equals("b")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_b;
                }
                if (this.callback.widget.newsAnimation4.equals("c")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_1;
                }
                if (this.callback.widget.newsAnimation4.equals("d")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_3;
                }
                if (this.callback.widget.newsAnimation4.equals("f")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_f;
                }
                if (this.callback.widget.newsAnimation4.equals("g")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_g;
                }
                if (this.callback.widget.newsAnimation4.equals("h")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_h;
                }
                if (this.callback.widget.newsAnimation4.equals("i")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_i;
                }
                if (this.callback.widget.newsAnimation4.equals("j")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.callback.widget.newsAnimation4.equals("k")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_2;
                }
                if (this.callback.widget.newsAnimation4.equals("l")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_l;
                }
                if (this.callback.widget.newsAnimation4.equals("m")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_sun;
                }
                if (this.callback.widget.newsAnimation4.equals("n")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_maku;
                }
                if (this.callback.widget.newsAnimation4.equals("o")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_cold_1;
                }
                if (this.callback.widget.newsAnimation4.equals("p")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_hot;
                }
                if (this.callback.widget.newsAnimation4.equals("q")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_q;
                }
                if (this.callback.widget.newsAnimation4.equals("cold")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_cold_1;
                }
                if (this.callback.widget.newsAnimation4.equals("hot")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_hot;
                }
                if (this.callback.widget.newsAnimation4.equals("maku")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_maku;
                }
                if (this.callback.widget.newsAnimation4.equals("sun")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_sun;
                }
            }
            // horoscopeOption gates triplet 5. Each option field must be non-null when run reaches
            // its test. A null one throws NullPointerException at equals, which the catch below
            // does not list, so run ends without either refresh call.
            if (this.callback.widget.horoscopeOption.equals("yes") && !this.callback.widget.newsData5.equals("555") && !this.callback.widget.newsAnimation5.equals("555") && !this.callback.widget.newsOther5.equals("555")) {
                Widget widget5 = this.callback.widget;
                // The increment happens before the array writes. If the arrays are too short for
                // the new value, numarray stays advanced even though the write throws.
                widget5.numarray++;
                this.callback.widget.widget_main[this.callback.widget.numarray] = this.callback.widget.newsData5;
                this.callback.widget.widget_sub[this.callback.widget.numarray] = this.callback.widget.newsOther5;
                // Same table again, for the fifth triplet under horoscopeOption.
                if (this.callback.widget.newsAnimation5.equals("a")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_ready_1;
                }
                if (this.callback.widget.newsAnimation5.equals("b")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_b;
                }
                if (this.callback.widget.newsAnimation5.equals("c")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_1;
                }
                if (this.callback.widget.newsAnimation5.equals("d")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_3;
                }
                if (this.callback.widget.newsAnimation5.equals("f")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_f;
                }
                if (this.callback.widget.newsAnimation5.equals("g")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_g;
                }
                if (this.callback.widget.newsAnimation5.equals("h")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_h;
                }
                if (this.callback.widget.newsAnimation5.equals("i")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_i;
                }
                if (this.callback.widget.newsAnimation5.equals("j")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.callback.widget.newsAnimation5.equals("k")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_2;
                }
                if (this.callback.widget.newsAnimation5.equals("l")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_l;
                }
                if (this.callback.widget.newsAnimation5.equals("m")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_sun;
                }
                if (this.callback.widget.newsAnimation5.equals("n")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_maku;
                }
                if (this.callback.widget.newsAnimation5.equals("o")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_cold_1;
                }
                if (this.callback.widget.newsAnimation5.equals("p")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_hot;
                }
                if (this.callback.widget.newsAnimation5.equals("q")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_q;
                }
                if (this.callback.widget.newsAnimation5.equals("cold")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_cold_1;
                }
                if (this.callback.widget.newsAnimation5.equals("hot")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_hot;
                }
                if (this.callback.widget.newsAnimation5.equals("maku")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_maku;
                }
                if (this.callback.widget.newsAnimation5.equals("sun")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_sun;
                }
            }
            // oilOption gates triplet 6, the last three pieces read from split.
            if (this.callback.widget.oilOption.equals("yes") && !this.callback.widget.newsData6.equals("555") && !this.callback.widget.newsAnimation6.equals("555") && !this.callback.widget.newsOther6.equals("555")) {
                Widget widget6 = this.callback.widget;
                // Example: numarray 3 on entry with all six sections accepted ends at 9.
                // widget_main, widget_sub and widget_animation then need at least 10 entries each.
                widget6.numarray++;
                // As in the other blocks, this write reuses the index just reached by the
                // increment, so the oil entry is always the one with the highest index among this
                // run's entries.
                this.callback.widget.widget_main[this.callback.widget.numarray] = this.callback.widget.newsData6;
                this.callback.widget.widget_sub[this.callback.widget.numarray] = this.callback.widget.newsOther6;
                // Same table again, for the sixth triplet under oilOption. This is the last
                // section, so it gets the highest index written in this run.
                if (this.callback.widget.newsAnimation6.equals("a")) {
                    // The same code table again. An animation piece that matches no code leaves
                    // this slot unchanged while both text arrays above are still written.
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_ready_1;
                }
                if (this.callback.widget.newsAnimation6.equals("b")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_b;
                }
                if (this.callback.widget.newsAnimation6.equals("c")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_1;
                }
                if (this.callback.widget.newsAnimation6.equals("d")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_3;
                }
                if (this.callback.widget.newsAnimation6.equals("f")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_f;
                }
                if (this.callback.widget.newsAnimation6.equals("g")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_g;
                }
                if (this.callback.widget.newsAnimation6.equals("h")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_h;
                }
                if (this.callback.widget.newsAnimation6.equals("i")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_i;
                }
                if (this.callback.widget.newsAnimation6.equals("j")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.callback.widget.newsAnimation6.equals("k")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_wake_2;
                }
                if (this.callback.widget.newsAnimation6.equals("l")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_l;
                }
                if (this.callback.widget.newsAnimation6.equals("m")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_sun;
                }
                if (this.callback.widget.newsAnimation6.equals("n")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_maku;
                }
                if (this.callback.widget.newsAnimation6.equals("o")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_cold_1;
                }
                if (this.callback.widget.newsAnimation6.equals("p")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_hot;
                }
                if (this.callback.widget.newsAnimation6.equals("q")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_avatar_q;
                }
                if (this.callback.widget.newsAnimation6.equals("cold")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_cold_1;
                }
                if (this.callback.widget.newsAnimation6.equals("hot")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_hot;
                }
                if (this.callback.widget.newsAnimation6.equals("maku")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_maku;
                }
                if (this.callback.widget.newsAnimation6.equals("sun")) {
                    this.callback.widget.widget_animation[this.callback.widget.numarray] = R.drawable.fahsai_sun;
                }
            }
            // updateWidget runs only after every enabled section has been merged into the display
            // arrays. It receives the callback's context, the same object used above for getSharedPreferences.
            this.callback.widget.updateWidget(this.callback.context);
        } catch (JSONException | ArrayIndexOutOfBoundsException e2) {
            // Reached when the reply is not usable JSON or lacks message_fahsai_rub, when the
            // message has fewer than 18 pieces, or when a display array is too short for the next
            // numarray slot. In the last case the preferences have already been applied and
            // numarray has already been incremented.
            e2.printStackTrace();
            // The server-down refresh gets the same context as updateWidget. Fields already
            // written in this run stay on the widget, such as the three reset to "0" or the pieces
            // assigned before a short split failed.
            this.callback.widget.updateWidgetServerDown(this.callback.context);
        }
    }
}
