/*
 * Runs as one task posted on the Handler given to Receiver2NewsCallback. It takes the body that
 * callback read and rewrites state held on the MyWidgetIntentReceiver2 instance: the eighteen news
 * fields, the prefs and prefsEditor fields, itemCount, and the messages, subMessages and icons
 * arrays. The JSON field is decrypted with MCrypt when that works, then split on a fixed
 * separator, trimmed and checked for a fixed token before anything is stored. Only after the
 * preferences are applied and the enabled slots are appended does it call updateWidget. The opt
 * fields are only read here, and itemCount is only ever increased, never reset.
 */
package app.jallario.fahsai;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one server reply into six news slots of three fields each (data, animation, other). It
 * stores them in shared preferences, adds an item to the widget's lists for each enabled slot, and
 * then refreshes the widget.
 */
class Receiver2NewsUpdate implements Runnable {
    /**
     * Gives access to the receiver whose fields this task rewrites and to the Context used for
     * preferences and for both widget updates.
     */
    final Receiver2NewsCallback outer;
    /**
     * The body exactly as the callback read it. It is parsed only when run executes.
     */
    final String response;

    /**
     * Only stores its two arguments, so a malformed body cannot make construction fail; every
     * failure shows up later inside run.
     */
    Receiver2NewsUpdate(Receiver2NewsCallback outer, String s) {
        super();
        this.outer = outer;
        this.response = s;
    }

    /**
     * All steps share one try block in a fixed order: reset, parse, decrypt, split, assign, trim,
     * replace, persist, append, refresh. An exception at any step skips every step after it, but
     * anything already written to the receiver stays written.
     */
    @Override  // java.lang.Runnable
    public void run() {
        // Only news1's data and animation pass through locals. Every other field goes straight
        // from parts into the receiver.
        String animation1;
        String data1;
        String[] parts;
        // First holds the JSON field's raw text, then the decrypted text if decryption succeeds.
        String message;
        try {
            // Resets only the three news1 fields to "0" before parsing. The other five slots keep
            // what they held from an earlier run until the assignments below overwrite them.
            MyWidgetIntentReceiver2 widget = this.outer.widget;
            String initial = "0";
            widget.news1Data = initial;
            widget.news1Animation = initial;
            widget.news1Other = initial;
            // getString throws JSONException both for text that is not valid JSON and for a
            // missing key. Either case skips everything below and ends in updateWidgetServerDown.
            message = new JSONObject(this.response).getString("message_fahsai_rub");
            // A fresh MCrypt on each run. Its key and IV specs are built as field initializers, so
            // no cipher state carries over between runs.
            MCrypt crypt = new MCrypt();
            // Every failure MCrypt.decrypt can raise is absorbed here: an empty field, a non-hex
            // pair (NumberFormatException), or a byte length that is not a whole number of 16-byte
            // blocks. In each case the split below works on the JSON text itself.
            try {
                // new String(byte[]) decodes with the platform default charset.
                message = new String(crypt.decrypt(message));
            }
            catch(Exception e) {
                // on failure the text is used as received
                e.printStackTrace();
            }

            // split takes a regular expression and drops trailing empty strings. For example,
            // "A<sep>B<sep>" yields two parts, not three. Indexes 0 to 17 are all read below, so
            // the text must hold at least eighteen fields, and the last of them must not be empty.
            // A shorter array throws ArrayIndexOutOfBoundsException, which the catch at the end
            // handles like a JSONException. Fields past the eighteenth are ignored.
            parts = message.split("jkgxjkwjuhv");
            // Fields come in triples. Slot n reads parts[3(n-1)] for data, parts[3(n-1)+1] for
            // animation and parts[3(n-1)+2] for other. For example, slot 4 is parts[9], parts[10]
            // and parts[11].
            data1 = parts[0];
            // The local animation1 reaches the receiver only through the assignment below. The
            // trim later reads the field, not this local.
            animation1 = parts[1];
            // receiver, widget above and this.outer.widget all refer to one
            // MyWidgetIntentReceiver2, so writes through any of them are seen through the others.
            MyWidgetIntentReceiver2 receiver = this.outer.widget;
            // Assignments run in slot order, so a short array stops them part way. With ten parts,
            // news1 to news3 and news4Data are already overwritten with untrimmed text when
            // parts[10] throws.
            receiver.news1Data = data1;
            receiver.news1Animation = animation1;
            receiver.news1Other = parts[2];
            // Slot 2 starts at index 3, the first index past slot 1's triple.
            receiver.news2Data = parts[3];
            receiver.news2Animation = parts[4];
            receiver.news2Other = parts[5];
            receiver.news3Data = parts[6];
            receiver.news3Animation = parts[7];
            receiver.news3Other = parts[8];
            // Slot 4 starts at index 9. A message with nine to eleven fields fails somewhere in
            // this slot.
            receiver.news4Data = parts[9];
            receiver.news4Animation = parts[10];
            receiver.news4Other = parts[11];
            receiver.news5Data = parts[12];
            receiver.news5Animation = parts[13];
            receiver.news5Other = parts[14];
            // The news6 triple is assigned last. Until these lines run, its fields still hold
            // whatever an earlier run left in them.
            receiver.news6Data = parts[15];
            receiver.news6Animation = parts[16];
            receiver.news6Other = parts[17];
            // data1 is the same string already stored in news1Data, so this trims that field
            // like the lines after it. Trimming has to come before the token checks below, because
            // those checks are exact matches and surrounding spaces would stop a field from
            // matching.
            receiver.news1Data = data1.trim();
            // From here each field is trimmed in place. trim strips leading and trailing
            // characters up to U+0020, which includes tabs and line breaks, but leaves other
            // Unicode spaces in place.
            this.outer.widget.news1Animation = this.outer.widget.news1Animation.trim();
            this.outer.widget.news1Other = this.outer.widget.news1Other.trim();
            this.outer.widget.news2Data = this.outer.widget.news2Data.trim();
            this.outer.widget.news2Animation = this.outer.widget.news2Animation.trim();
            // A field made only of spaces becomes an empty string here. It does not equal "555",
            // so it does not keep its slot out of the lists.
            this.outer.widget.news2Other = this.outer.widget.news2Other.trim();
            this.outer.widget.news3Data = this.outer.widget.news3Data.trim();
            this.outer.widget.news3Animation = this.outer.widget.news3Animation.trim();
            this.outer.widget.news3Other = this.outer.widget.news3Other.trim();
            this.outer.widget.news4Data = this.outer.widget.news4Data.trim();
            this.outer.widget.news4Animation = this.outer.widget.news4Animation.trim();
            // Only surrounding whitespace is removed. Inner spaces and line breaks in a message
            // stay in the stored and shown text.
            this.outer.widget.news4Other = this.outer.widget.news4Other.trim();
            this.outer.widget.news5Data = this.outer.widget.news5Data.trim();
            this.outer.widget.news5Animation = this.outer.widget.news5Animation.trim();
            this.outer.widget.news5Other = this.outer.widget.news5Other.trim();
            this.outer.widget.news6Data = this.outer.widget.news6Data.trim();
            this.outer.widget.news6Animation = this.outer.widget.news6Animation.trim();
            // After this line none of the eighteen fields has surrounding whitespace, which the
            // exact token comparisons below depend on.
            this.outer.widget.news6Other = this.outer.widget.news6Other.trim();
            // A field equal to this token after trimming becomes "555". Each of the eighteen
            // fields is checked on its own, so one slot can mix replaced and real values. Any
            // "555" among a slot's three fields keeps that slot out of the lists below.
            if(this.outer.widget.news1Data.equals("wju6fgpvjkot")) {
                // Setting news1Data to "555" is enough to drop slot 1 even if its animation and
                // other fields hold real values.
                this.outer.widget.news1Data = "555";
            }

            // A field the server already sends as "555" is treated the same as the token, because
            // the later checks look only at the final text.
            if(this.outer.widget.news1Animation.equals("wju6fgpvjkot")) {
                this.outer.widget.news1Animation = "555";
            }

            // equals is case-sensitive, so a differently cased token is kept as ordinary text and
            // can be shown.
            if(this.outer.widget.news1Other.equals("wju6fgpvjkot")) {
                this.outer.widget.news1Other = "555";
            }

            // Slot 2 fields. They feed the optFahsaiNews block, which runs third among the display
            // blocks.
            if(this.outer.widget.news2Data.equals("wju6fgpvjkot")) {
                this.outer.widget.news2Data = "555";
            }

            if(this.outer.widget.news2Animation.equals("wju6fgpvjkot")) {
                this.outer.widget.news2Animation = "555";
            }

            if(this.outer.widget.news2Other.equals("wju6fgpvjkot")) {
                this.outer.widget.news2Other = "555";
            }

            // Slot 3 fields. They feed the optMonk block, which runs second, right after slot 1.
            if(this.outer.widget.news3Data.equals("wju6fgpvjkot")) {
                this.outer.widget.news3Data = "555";
            }

            if(this.outer.widget.news3Animation.equals("wju6fgpvjkot")) {
                this.outer.widget.news3Animation = "555";
            }

            if(this.outer.widget.news3Other.equals("wju6fgpvjkot")) {
                this.outer.widget.news3Other = "555";
            }

            // Slot 4 fields, used by the optMemo block.
            if(this.outer.widget.news4Data.equals("wju6fgpvjkot")) {
                this.outer.widget.news4Data = "555";
            }

            if(this.outer.widget.news4Animation.equals("wju6fgpvjkot")) {
                this.outer.widget.news4Animation = "555";
            }

            if(this.outer.widget.news4Other.equals("wju6fgpvjkot")) {
                this.outer.widget.news4Other = "555";
            }

            // Slot 5 fields, used by the optHoro block.
            if(this.outer.widget.news5Data.equals("wju6fgpvjkot")) {
                this.outer.widget.news5Data = "555";
            }

            if(this.outer.widget.news5Animation.equals("wju6fgpvjkot")) {
                this.outer.widget.news5Animation = "555";
            }

            if(this.outer.widget.news5Other.equals("wju6fgpvjkot")) {
                this.outer.widget.news5Other = "555";
            }

            // Slot 6 fields, used by the optOil block, which is appended last.
            if(this.outer.widget.news6Data.equals("wju6fgpvjkot")) {
                this.outer.widget.news6Data = "555";
            }

            if(this.outer.widget.news6Animation.equals("wju6fgpvjkot")) {
                this.outer.widget.news6Animation = "555";
            }

            if(this.outer.widget.news6Other.equals("wju6fgpvjkot")) {
                this.outer.widget.news6Other = "555";
            }

            // Mode 0 is MODE_PRIVATE. The stored values are the trimmed and replaced ones, so a
            // replaced field is persisted as "555".
            this.outer.widget.prefs = this.outer.context.getSharedPreferences("SHARE_NAME", 0);
            // edit() returns an Editor kept on the receiver. The puts below are staged in it and
            // take effect together when apply is called.
            this.outer.widget.prefsEditor = this.outer.widget.prefs.edit();
            // Keys follow news_widget_<field>_<slot>, and each slot's triple is stored under its
            // own number. Storage therefore follows slot numbers, not the display order used
            // below.
            this.outer.widget.prefsEditor.putString("news_widget_data_1", this.outer.widget.news1Data);
            this.outer.widget.prefsEditor.putString("news_widget_animation_1", this.outer.widget.news1Animation);
            this.outer.widget.prefsEditor.putString("news_widget_other_1", this.outer.widget.news1Other);
            this.outer.widget.prefsEditor.putString("news_widget_data_2", this.outer.widget.news2Data);
            this.outer.widget.prefsEditor.putString("news_widget_animation_2", this.outer.widget.news2Animation);
            this.outer.widget.prefsEditor.putString("news_widget_other_2", this.outer.widget.news2Other);
            this.outer.widget.prefsEditor.putString("news_widget_data_3", this.outer.widget.news3Data);
            this.outer.widget.prefsEditor.putString("news_widget_animation_3", this.outer.widget.news3Animation);
            this.outer.widget.prefsEditor.putString("news_widget_other_3", this.outer.widget.news3Other);
            this.outer.widget.prefsEditor.putString("news_widget_data_4", this.outer.widget.news4Data);
            this.outer.widget.prefsEditor.putString("news_widget_animation_4", this.outer.widget.news4Animation);
            this.outer.widget.prefsEditor.putString("news_widget_other_4", this.outer.widget.news4Other);
            this.outer.widget.prefsEditor.putString("news_widget_data_5", this.outer.widget.news5Data);
            this.outer.widget.prefsEditor.putString("news_widget_animation_5", this.outer.widget.news5Animation);
            this.outer.widget.prefsEditor.putString("news_widget_other_5", this.outer.widget.news5Other);
            this.outer.widget.prefsEditor.putString("news_widget_data_6", this.outer.widget.news6Data);
            this.outer.widget.prefsEditor.putString("news_widget_animation_6", this.outer.widget.news6Animation);
            // Last key staged. Nothing here reaches the preferences until apply on the next line.
            this.outer.widget.prefsEditor.putString("news_widget_other_6", this.outer.widget.news6Other);
            // apply() writes to disk asynchronously but updates the in-memory preferences at once.
            // Later reads through the same SharedPreferences see these values even before the
            // write finishes.
            this.outer.widget.prefsEditor.apply();
            // The receiver's news fields already hold the strings that were just stored, so these
            // copies keep them as they are.
            this.outer.widget.news1Data = this.outer.widget.news1Data;
            this.outer.widget.news1Other = this.outer.widget.news1Other;
            this.outer.widget.news1Animation = this.outer.widget.news1Animation;
            this.outer.widget.news2Data = this.outer.widget.news2Data;
            this.outer.widget.news2Other = this.outer.widget.news2Other;
            this.outer.widget.news2Animation = this.outer.widget.news2Animation;
            this.outer.widget.news3Data = this.outer.widget.news3Data;
            this.outer.widget.news3Other = this.outer.widget.news3Other;
            this.outer.widget.news3Animation = this.outer.widget.news3Animation;
            this.outer.widget.news4Data = this.outer.widget.news4Data;
            this.outer.widget.news4Other = this.outer.widget.news4Other;
            this.outer.widget.news4Animation = this.outer.widget.news4Animation;
            this.outer.widget.news5Data = this.outer.widget.news5Data;
            this.outer.widget.news5Other = this.outer.widget.news5Other;
            this.outer.widget.news5Animation = this.outer.widget.news5Animation;
            this.outer.widget.news6Data = this.outer.widget.news6Data;
            this.outer.widget.news6Other = this.outer.widget.news6Other;
            this.outer.widget.news6Animation = this.outer.widget.news6Animation;
            // A slot is shown only when its option is "yes" and none of its three fields equals
            // "555". Slots are appended in the order news1, news3, news2, news4, news5, news6, not
            // in slot-number order. Moving these blocks changes the order of items in messages,
            // subMessages and icons.
            if(this.outer.widget.optWeather.equals("yes") && !this.outer.widget.news1Data.equals("555") && !this.outer.widget.news1Animation.equals("555") && !this.outer.widget.news1Other.equals("555")) {
                // itemCount is increased before it is used as an index, so each item lands one
                // past the previous value. With all six options on, messages, subMessages and
                // icons need room for the starting itemCount plus six. The starting value is
                // whatever itemCount held on entry.
                this.outer.widget.itemCount = this.outer.widget.itemCount + 1;
                // The data text becomes the item's main message and the other text its
                // sub-message. The animation field only chooses the icon and is never stored in
                // these arrays.
                this.outer.widget.messages[this.outer.widget.itemCount] = this.outer.widget.news1Data;
                this.outer.widget.subMessages[this.outer.widget.itemCount] = this.outer.widget.news1Other;
                // The keys are all distinct, so at most one branch matches. An unmatched key, such
                // as "e" or an empty string, leaves icons at this index unchanged, while messages
                // and subMessages are still written. Some keys share a drawable: "m" and "sun",
                // "n" and "maku", "o" and "cold", "p" and "hot".
                if(this.outer.widget.news1Animation.equals("a")) {
                    // icons holds drawable resource ids, not key text, so the array ends up with
                    // the R.drawable value chosen by whichever branch matches.
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_ready_1;
                }

                if(this.outer.widget.news1Animation.equals("b")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_b;
                }

                // Keys "c", "k" and "d" select the three wake drawables, numbered 1, 2 and 3 in
                // that order of keys.
                if(this.outer.widget.news1Animation.equals("c")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_1;
                }

                if(this.outer.widget.news1Animation.equals("d")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_3;
                }

                if(this.outer.widget.news1Animation.equals("f")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_f;
                }

                if(this.outer.widget.news1Animation.equals("g")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_g;
                }

                if(this.outer.widget.news1Animation.equals("h")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_h;
                }

                if(this.outer.widget.news1Animation.equals("i")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_i;
                }

                if(this.outer.widget.news1Animation.equals("j")) {
                    // Key "j" uses the drawable with the _2 suffix, not a plain avatar_j.
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_j_2;
                }

                if(this.outer.widget.news1Animation.equals("k")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_2;
                }

                if(this.outer.widget.news1Animation.equals("l")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_l;
                }

                if(this.outer.widget.news1Animation.equals("m")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_sun;
                }

                if(this.outer.widget.news1Animation.equals("n")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_maku;
                }

                if(this.outer.widget.news1Animation.equals("o")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_cold_1;
                }

                if(this.outer.widget.news1Animation.equals("p")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_hot;
                }

                // "q" is the last single-letter key. The letters run from "a" to "q" and skip "e".
                if(this.outer.widget.news1Animation.equals("q")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_q;
                }

                // The word keys come after the letters. Because only one key can match, the order
                // of these checks does not change the result.
                if(this.outer.widget.news1Animation.equals("cold")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_cold_1;
                }

                if(this.outer.widget.news1Animation.equals("hot")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_hot;
                }

                if(this.outer.widget.news1Animation.equals("maku")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_maku;
                }

                if(this.outer.widget.news1Animation.equals("sun")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_sun;
                }
            }

            // Same rules and icon keys as the news1 block, driven by optMonk and the news3 fields.
            if(this.outer.widget.optMonk.equals("yes") && !this.outer.widget.news3Data.equals("555") && !this.outer.widget.news3Animation.equals("555") && !this.outer.widget.news3Other.equals("555")) {
                // Slot 3 takes the index right after slot 1. If itemCount is 2 on entry and slot 1
                // is shown, slot 1 goes to 3 and slot 3 to 4. If slot 1 is skipped, slot 3 goes to
                // 3.
                this.outer.widget.itemCount = this.outer.widget.itemCount + 1;
                // Same placement as in the news1 block: data goes to messages and other to
                // subMessages at the new index.
                this.outer.widget.messages[this.outer.widget.itemCount] = this.outer.widget.news3Data;
                this.outer.widget.subMessages[this.outer.widget.itemCount] = this.outer.widget.news3Other;
                if(this.outer.widget.news3Animation.equals("a")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_ready_1;
                }

                if(this.outer.widget.news3Animation.equals("b")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_b;
                }

                if(this.outer.widget.news3Animation.equals("c")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_1;
                }

                if(this.outer.widget.news3Animation.equals("d")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_3;
                }

                if(this.outer.widget.news3Animation.equals("f")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_f;
                }

                if(this.outer.widget.news3Animation.equals("g")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_g;
                }

                if(this.outer.widget.news3Animation.equals("h")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_h;
                }

                if(this.outer.widget.news3Animation.equals("i")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_i;
                }

                if(this.outer.widget.news3Animation.equals("j")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_j_2;
                }

                if(this.outer.widget.news3Animation.equals("k")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_2;
                }

                if(this.outer.widget.news3Animation.equals("l")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_l;
                }

                if(this.outer.widget.news3Animation.equals("m")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_sun;
                }

                if(this.outer.widget.news3Animation.equals("n")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_maku;
                }

                if(this.outer.widget.news3Animation.equals("o")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_cold_1;
                }

                if(this.outer.widget.news3Animation.equals("p")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_hot;
                }

                if(this.outer.widget.news3Animation.equals("q")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_q;
                }

                if(this.outer.widget.news3Animation.equals("cold")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_cold_1;
                }

                if(this.outer.widget.news3Animation.equals("hot")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_hot;
                }

                if(this.outer.widget.news3Animation.equals("maku")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_maku;
                }

                if(this.outer.widget.news3Animation.equals("sun")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_sun;
                }
            }

            // Same rules and icon keys as the news1 block, driven by optFahsaiNews and the news2
            // fields. This block runs after news3, so news2 lands after it in the lists.
            if(this.outer.widget.optFahsaiNews.equals("yes") && !this.outer.widget.news2Data.equals("555") && !this.outer.widget.news2Animation.equals("555") && !this.outer.widget.news2Other.equals("555")) {
                // Worked example: with itemCount 0 on entry and slots 1, 3 and 2 all enabled and
                // free of "555", slot 1 gets index 1, slot 3 gets 2 and slot 2 gets 3.
                this.outer.widget.itemCount = this.outer.widget.itemCount + 1;
                this.outer.widget.messages[this.outer.widget.itemCount] = this.outer.widget.news2Data;
                // The sub-message for slot 2 sits at the same index as its message, keeping
                // messages, subMessages and icons aligned item by item.
                this.outer.widget.subMessages[this.outer.widget.itemCount] = this.outer.widget.news2Other;
                if(this.outer.widget.news2Animation.equals("a")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_ready_1;
                }

                if(this.outer.widget.news2Animation.equals("b")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_b;
                }

                if(this.outer.widget.news2Animation.equals("c")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_1;
                }

                if(this.outer.widget.news2Animation.equals("d")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_3;
                }

                if(this.outer.widget.news2Animation.equals("f")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_f;
                }

                if(this.outer.widget.news2Animation.equals("g")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_g;
                }

                if(this.outer.widget.news2Animation.equals("h")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_h;
                }

                if(this.outer.widget.news2Animation.equals("i")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_i;
                }

                if(this.outer.widget.news2Animation.equals("j")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_j_2;
                }

                if(this.outer.widget.news2Animation.equals("k")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_2;
                }

                if(this.outer.widget.news2Animation.equals("l")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_l;
                }

                if(this.outer.widget.news2Animation.equals("m")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_sun;
                }

                if(this.outer.widget.news2Animation.equals("n")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_maku;
                }

                if(this.outer.widget.news2Animation.equals("o")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_cold_1;
                }

                if(this.outer.widget.news2Animation.equals("p")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_hot;
                }

                if(this.outer.widget.news2Animation.equals("q")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_q;
                }

                if(this.outer.widget.news2Animation.equals("cold")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_cold_1;
                }

                if(this.outer.widget.news2Animation.equals("hot")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_hot;
                }

                if(this.outer.widget.news2Animation.equals("maku")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_maku;
                }

                if(this.outer.widget.news2Animation.equals("sun")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_sun;
                }
            }

            // Same rules and icon keys as the news1 block, driven by optMemo and the news4 fields.
            if(this.outer.widget.optMemo.equals("yes") && !this.outer.widget.news4Data.equals("555") && !this.outer.widget.news4Animation.equals("555") && !this.outer.widget.news4Other.equals("555")) {
                // Slot 4's index depends on how many of slots 1, 3 and 2 passed. With none of them
                // shown and itemCount 0 on entry, it goes to index 1.
                this.outer.widget.itemCount = this.outer.widget.itemCount + 1;
                this.outer.widget.messages[this.outer.widget.itemCount] = this.outer.widget.news4Data;
                this.outer.widget.subMessages[this.outer.widget.itemCount] = this.outer.widget.news4Other;
                // Icon keys for slot 4 are matched against news4Animation, which was trimmed and
                // token-checked above.
                if(this.outer.widget.news4Animation.equals("a")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_ready_1;
                }

                if(this.outer.widget.news4Animation.equals("b")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_b;
                }

                if(this.outer.widget.news4Animation.equals("c")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_1;
                }

                if(this.outer.widget.news4Animation.equals("d")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_3;
                }

                if(this.outer.widget.news4Animation.equals("f")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_f;
                }

                if(this.outer.widget.news4Animation.equals("g")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_g;
                }

                if(this.outer.widget.news4Animation.equals("h")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_h;
                }

                if(this.outer.widget.news4Animation.equals("i")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_i;
                }

                if(this.outer.widget.news4Animation.equals("j")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_j_2;
                }

                if(this.outer.widget.news4Animation.equals("k")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_2;
                }

                if(this.outer.widget.news4Animation.equals("l")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_l;
                }

                if(this.outer.widget.news4Animation.equals("m")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_sun;
                }

                if(this.outer.widget.news4Animation.equals("n")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_maku;
                }

                if(this.outer.widget.news4Animation.equals("o")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_cold_1;
                }

                if(this.outer.widget.news4Animation.equals("p")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_hot;
                }

                if(this.outer.widget.news4Animation.equals("q")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_q;
                }

                if(this.outer.widget.news4Animation.equals("cold")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_cold_1;
                }

                if(this.outer.widget.news4Animation.equals("hot")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_hot;
                }

                if(this.outer.widget.news4Animation.equals("maku")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_maku;
                }

                if(this.outer.widget.news4Animation.equals("sun")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_sun;
                }
            }

            // Same rules and icon keys as the news1 block, driven by optHoro and the news5 fields.
            if(this.outer.widget.optHoro.equals("yes") && !this.outer.widget.news5Data.equals("555") && !this.outer.widget.news5Animation.equals("555") && !this.outer.widget.news5Other.equals("555")) {
                // From here the display order follows slot numbers again, so slot 5 always comes
                // right after slot 4 when both are shown.
                this.outer.widget.itemCount = this.outer.widget.itemCount + 1;
                this.outer.widget.messages[this.outer.widget.itemCount] = this.outer.widget.news5Data;
                this.outer.widget.subMessages[this.outer.widget.itemCount] = this.outer.widget.news5Other;
                // An unmatched key here leaves at this index whatever icon an earlier run left
                // there.
                if(this.outer.widget.news5Animation.equals("a")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_ready_1;
                }

                if(this.outer.widget.news5Animation.equals("b")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_b;
                }

                if(this.outer.widget.news5Animation.equals("c")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_1;
                }

                if(this.outer.widget.news5Animation.equals("d")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_3;
                }

                if(this.outer.widget.news5Animation.equals("f")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_f;
                }

                if(this.outer.widget.news5Animation.equals("g")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_g;
                }

                if(this.outer.widget.news5Animation.equals("h")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_h;
                }

                if(this.outer.widget.news5Animation.equals("i")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_i;
                }

                if(this.outer.widget.news5Animation.equals("j")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_j_2;
                }

                if(this.outer.widget.news5Animation.equals("k")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_2;
                }

                if(this.outer.widget.news5Animation.equals("l")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_l;
                }

                if(this.outer.widget.news5Animation.equals("m")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_sun;
                }

                if(this.outer.widget.news5Animation.equals("n")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_maku;
                }

                if(this.outer.widget.news5Animation.equals("o")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_cold_1;
                }

                if(this.outer.widget.news5Animation.equals("p")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_hot;
                }

                if(this.outer.widget.news5Animation.equals("q")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_q;
                }

                if(this.outer.widget.news5Animation.equals("cold")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_cold_1;
                }

                if(this.outer.widget.news5Animation.equals("hot")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_hot;
                }

                if(this.outer.widget.news5Animation.equals("maku")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_maku;
                }

                if(this.outer.widget.news5Animation.equals("sun")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_sun;
                }
            }

            // Same rules and icon keys as the news1 block, driven by optOil and the news6 fields.
            // With every earlier slot shown, this item sits at the starting itemCount plus six.
            if(this.outer.widget.optOil.equals("yes") && !this.outer.widget.news6Data.equals("555") && !this.outer.widget.news6Animation.equals("555") && !this.outer.widget.news6Other.equals("555")) {
                this.outer.widget.itemCount = this.outer.widget.itemCount + 1;
                // If the new itemCount is not less than the length of messages, this write throws
                // ArrayIndexOutOfBoundsException. itemCount stays increased, the preferences are
                // already applied, and the catch below takes over.
                this.outer.widget.messages[this.outer.widget.itemCount] = this.outer.widget.news6Data;
                this.outer.widget.subMessages[this.outer.widget.itemCount] = this.outer.widget.news6Other;
                // Slot 6 uses the same icon keys, read from news6Animation.
                if(this.outer.widget.news6Animation.equals("a")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_ready_1;
                }

                if(this.outer.widget.news6Animation.equals("b")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_b;
                }

                if(this.outer.widget.news6Animation.equals("c")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_1;
                }

                if(this.outer.widget.news6Animation.equals("d")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_3;
                }

                if(this.outer.widget.news6Animation.equals("f")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_f;
                }

                if(this.outer.widget.news6Animation.equals("g")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_g;
                }

                if(this.outer.widget.news6Animation.equals("h")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_h;
                }

                if(this.outer.widget.news6Animation.equals("i")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_i;
                }

                if(this.outer.widget.news6Animation.equals("j")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_j_2;
                }

                if(this.outer.widget.news6Animation.equals("k")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_wake_2;
                }

                if(this.outer.widget.news6Animation.equals("l")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_l;
                }

                if(this.outer.widget.news6Animation.equals("m")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_sun;
                }

                if(this.outer.widget.news6Animation.equals("n")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_maku;
                }

                if(this.outer.widget.news6Animation.equals("o")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_cold_1;
                }

                if(this.outer.widget.news6Animation.equals("p")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_hot;
                }

                if(this.outer.widget.news6Animation.equals("q")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_avatar_q;
                }

                if(this.outer.widget.news6Animation.equals("cold")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_cold_1;
                }

                if(this.outer.widget.news6Animation.equals("hot")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_hot;
                }

                if(this.outer.widget.news6Animation.equals("maku")) {
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_maku;
                }

                if(this.outer.widget.news6Animation.equals("sun")) {
                    // "sun" is the last key checked. This run has now added at most six items, one
                    // for each enabled slot.
                    this.outer.widget.icons[this.outer.widget.itemCount] = R.drawable.fahsai_sun;
                }
            }

            // Reached only when nothing above threw. updateWidget then sees itemCount and the
            // three arrays as filled here, and the preferences already hold the new values in
            // memory.
            this.outer.widget.updateWidget(this.outer.context);
        }
        catch(JSONException | ArrayIndexOutOfBoundsException e) {
            // Besides a JSON failure, this catch also receives a short split and an index past the
            // end of messages, subMessages or icons. In that last case the preferences and any
            // items already written from this run stay in place, yet the widget is shown through
            // updateWidgetServerDown.
            e.printStackTrace();
            // Runs after the stack trace is printed. After a JSONException the news1 fields are
            // "0", and the display fields and arrays keep their earlier contents.
            this.outer.widget.updateWidgetServerDown(this.outer.context);
        }
    }
}
