/*
 * Turns one reply into widget state through a fixed sequence: read one JSON string, try to decrypt
 * it, cut it into eighteen parts, trim those parts, swap the marker for "555", save them, append
 * the enabled items to the receiver's display arrays, and redraw. There are two early exits, a
 * JSONException while reading the body and a split with fewer than eighteen parts, and both call
 * updateWidgetServerDown instead of saving or redrawing. All state run changes sits on the
 * receiver: the eighteen newsDataN, newsAnimationN and newsOtherN strings, prefsEditor,
 * messageCount and the messages, messageSubtexts and messageIcons arrays, plus one
 * shared-preferences file. messageCount is advanced but never reset here, so its value before the
 * run decides where the new entries start.
 */
package app.jallario.fahsai;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on a response body handed over by the enclosing callback. It decrypts and splits the body
 * into six news items, saves them to shared preferences, fills the receiver's slot arrays and
 * redraws the widget. All state it changes lives on the receiver reached through parent.
 */
class ReceiverNewsUpdate implements Runnable
{
    /**
     * The callback that created this task. run reaches both the receiver whose fields it rewrites
     * and the Context used for preferences and both widget updates through it. The callback's
     * receiver and context fields are final too, so every this.parent.receiver in run names the
     * same receiver object.
     */
    final ReceiverNewsCallback parent;
    /**
     * The response text exactly as the callback read it. run parses it once and never changes it.
     * Each ReceiverNewsUpdate carries one body, so two responses need two separate tasks.
     */
    final String postResponseBody;
    
    /**
     * Keeps the enclosing callback, for its receiver and context, and the raw response text to
     * parse in run().
     */
    ReceiverNewsUpdate(final ReceiverNewsCallback parent, final String postResponseBodyx) {
        // Only the reference is stored. Nothing is read from or written to the receiver until run
        // executes, so run works on the receiver's state as it is then, not as it was at
        // construction.
        this.parent = parent;
        // Kept as given with no checks. An empty string reaches run unchanged, fails at the JSON
        // step there and leads to the server-down update.
        this.postResponseBody = postResponseBodyx;
    }
    
    /**
     * Either redraws the widget with the new slots or calls the server-down update, depending on
     * whether the JSON parses.
     */
    @Override
    public void run() {
        // Holds the JSON value first and then, if decryption succeeds, the decrypted text. The
        // split below reads whichever value it ends with.
        String s;
        // In this block only the JSONObject constructor and getString can throw JSONException, so
        // this try's catch covers only the first parse step, even though the try wraps everything
        // below.
        try {
            // Only the news1 fields are reset before parsing. If the body fails to parse, they
            // stay "0" while every other news and slot field keeps its earlier value.
            this.parent.receiver.newsData1 = "0";
            // This is set together with newsData1 so that item 1's three fields change as a group.
            // They also stay "0" on the short-split exit below, because that return comes after
            // this reset.
            this.parent.receiver.newsAnimation1 = "0";
            this.parent.receiver.newsOther1 = "0";
            // This throws JSONException when the body is not a JSON object or lacks this key.
            // Control then goes straight to the server-down handler, and no preferences or slots
            // change.
            s = new JSONObject(this.postResponseBody).getString("message_fahsai_rub");
            // A new MCrypt is created on every run. It serves the single decrypt call below and is
            // then dropped.
            final MCrypt mCrypt = new MCrypt();
            // This inner try catches every Exception. No failure inside decrypt or while building
            // the String can reach the outer JSONException handler or stop run.
            try {
                // If decryption throws, the exception is only printed and s keeps the raw value
                // from the JSON. The split below then runs on that undecoded text.
                s = new String(mCrypt.decrypt(s));
            }
            catch (Exception ex) {
                // Printing is the only handling. Text that does not contain the delimiter splits
                // into a single part, so an undecoded value without it takes the server-down exit
                // just below.
                ex.printStackTrace();
            }
            // The decoded text must give at least 18 fields after this split. A shorter result
            // goes to the server-down update before any field is read. The negative limit keeps
            // trailing empty strings, so empty fields at the end still count.
            final String[] split = s.split("jkgxjkwjuhv", -1);
            // This is only a lower bound. A split with more than 18 parts still passes, and parts
            // from index 18 on are ignored. For example, 20 parts fill the eighteen fields from
            // split[0] to split[17] and drop the last two.
            if (split.length < 18) {
                // The server-down update is called directly, and run then returns. The reset of
                // the news1 fields above is the only change this run leaves on the receiver. No
                // preference is written and updateWidget is not called.
                this.parent.receiver.updateWidgetServerDown(this.parent.context);
                return;
            }
            // Fields come in groups of three per news item, in the order data, animation, other.
            // Item n uses indexes 3(n-1), 3(n-1)+1 and 3(n-1)+2. For example, newsAnimation4 is
            // split[3*3+1] = split[10].
            this.parent.receiver.newsData1 = split[0];
            // The raw parts are copied as they are. Trimming and marker replacement happen later,
            // in passes over these same receiver fields, not on the split array.
            this.parent.receiver.newsAnimation1 = split[1];
            this.parent.receiver.newsOther1 = split[2];
            // Each field is replaced whatever it holds. An empty part between two adjacent
            // delimiters overwrites the earlier value with the empty string.
            this.parent.receiver.newsData2 = split[3];
            this.parent.receiver.newsAnimation2 = split[4];
            this.parent.receiver.newsOther2 = split[5];
            this.parent.receiver.newsData3 = split[6];
            this.parent.receiver.newsAnimation3 = split[7];
            this.parent.receiver.newsOther3 = split[8];
            // Index 9 starts item 4. Shifting any index in this block would move every later field
            // into the wrong item or the wrong role among data, animation and other.
            this.parent.receiver.newsData4 = split[9];
            this.parent.receiver.newsAnimation4 = split[10];
            this.parent.receiver.newsOther4 = split[11];
            this.parent.receiver.newsData5 = split[12];
            this.parent.receiver.newsAnimation5 = split[13];
            this.parent.receiver.newsOther5 = split[14];
            // Item 6 takes the last three required parts, 15 to 17, which is why the length check
            // above requires 18.
            this.parent.receiver.newsData6 = split[15];
            this.parent.receiver.newsAnimation6 = split[16];
            this.parent.receiver.newsOther6 = split[17];
            // Every receiverN local in this block names the same object as this.parent.receiver.
            // Each trim writes back into that one receiver, so all code below sees the trimmed
            // values.
            final MyWidgetIntentReceiver receiver = this.parent.receiver;
            // Trimming must happen before the marker checks below. Whitespace around a field would
            // otherwise stop it from matching the marker and let it reach the widget unchanged.
            receiver.newsData1 = receiver.newsData1.trim();
            final MyWidgetIntentReceiver receiver2 = this.parent.receiver;
            receiver2.newsAnimation1 = receiver2.newsAnimation1.trim();
            // String.trim removes only characters up to and including the ASCII space from each
            // end. Other whitespace characters, and anything between the first and last kept
            // characters, stay.
            final MyWidgetIntentReceiver receiver3 = this.parent.receiver;
            receiver3.newsOther1 = receiver3.newsOther1.trim();
            final MyWidgetIntentReceiver receiver4 = this.parent.receiver;
            receiver4.newsData2 = receiver4.newsData2.trim();
            final MyWidgetIntentReceiver receiver5 = this.parent.receiver;
            receiver5.newsAnimation2 = receiver5.newsAnimation2.trim();
            final MyWidgetIntentReceiver receiver6 = this.parent.receiver;
            receiver6.newsOther2 = receiver6.newsOther2.trim();
            final MyWidgetIntentReceiver receiver7 = this.parent.receiver;
            receiver7.newsData3 = receiver7.newsData3.trim();
            final MyWidgetIntentReceiver receiver8 = this.parent.receiver;
            receiver8.newsAnimation3 = receiver8.newsAnimation3.trim();
            final MyWidgetIntentReceiver receiver9 = this.parent.receiver;
            receiver9.newsOther3 = receiver9.newsOther3.trim();
            final MyWidgetIntentReceiver receiver10 = this.parent.receiver;
            receiver10.newsData4 = receiver10.newsData4.trim();
            final MyWidgetIntentReceiver receiver11 = this.parent.receiver;
            receiver11.newsAnimation4 = receiver11.newsAnimation4.trim();
            final MyWidgetIntentReceiver receiver12 = this.parent.receiver;
            receiver12.newsOther4 = receiver12.newsOther4.trim();
            final MyWidgetIntentReceiver receiver13 = this.parent.receiver;
            receiver13.newsData5 = receiver13.newsData5.trim();
            final MyWidgetIntentReceiver receiver14 = this.parent.receiver;
            receiver14.newsAnimation5 = receiver14.newsAnimation5.trim();
            final MyWidgetIntentReceiver receiver15 = this.parent.receiver;
            receiver15.newsOther5 = receiver15.newsOther5.trim();
            final MyWidgetIntentReceiver receiver16 = this.parent.receiver;
            receiver16.newsData6 = receiver16.newsData6.trim();
            final MyWidgetIntentReceiver receiver17 = this.parent.receiver;
            receiver17.newsAnimation6 = receiver17.newsAnimation6.trim();
            final MyWidgetIntentReceiver receiver18 = this.parent.receiver;
            // After this pass a field that held only spaces is the empty string. That matches
            // neither the marker nor "555", so such a field does not hide its slot and an empty
            // text can reach the display arrays.
            receiver18.newsOther6 = receiver18.newsOther6.trim();
            // A field that equals this marker after trimming becomes "555". "555" is the value the
            // slot checks below use to skip a slot. A server-sent "555" is skipped the same way,
            // so both cases share one path.
            if (this.parent.receiver.newsData1.equals("wju6fgpvjkot")) {
                // equals makes the match exact and case-sensitive. A field that only contains the
                // marker, or spells it in another case, keeps its text.
                this.parent.receiver.newsData1 = "555";
            }
            // Animation fields are replaced just like the text fields. A marked animation code
            // therefore hides slot 1 through the "555" check, even though the code would otherwise
            // only choose an icon.
            if (this.parent.receiver.newsAnimation1.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsAnimation1 = "555";
            }
            if (this.parent.receiver.newsOther1.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsOther1 = "555";
            }
            // Item 2's checks mirror item 1's. The test runs on each field on its own, and the
            // three fields of one item are never compared with one another.
            if (this.parent.receiver.newsData2.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsData2 = "555";
            }
            if (this.parent.receiver.newsAnimation2.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsAnimation2 = "555";
            }
            if (this.parent.receiver.newsOther2.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsOther2 = "555";
            }
            if (this.parent.receiver.newsData3.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsData3 = "555";
            }
            if (this.parent.receiver.newsAnimation3.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsAnimation3 = "555";
            }
            if (this.parent.receiver.newsOther3.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsOther3 = "555";
            }
            if (this.parent.receiver.newsData4.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsData4 = "555";
            }
            if (this.parent.receiver.newsAnimation4.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsAnimation4 = "555";
            }
            if (this.parent.receiver.newsOther4.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsOther4 = "555";
            }
            if (this.parent.receiver.newsData5.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsData5 = "555";
            }
            if (this.parent.receiver.newsAnimation5.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsAnimation5 = "555";
            }
            if (this.parent.receiver.newsOther5.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsOther5 = "555";
            }
            if (this.parent.receiver.newsData6.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsData6 = "555";
            }
            if (this.parent.receiver.newsAnimation6.equals("wju6fgpvjkot")) {
                this.parent.receiver.newsAnimation6 = "555";
            }
            if (this.parent.receiver.newsOther6.equals("wju6fgpvjkot")) {
                // This is the last replacement. From here on, code compares fields only against
                // "555" and never against the marker.
                this.parent.receiver.newsOther6 = "555";
            }
            // Mode 0 is Context.MODE_PRIVATE. The values stored here have already been trimmed and
            // marker-replaced, so stored fields hold "555", never the marker.
            this.parent.receiver.prefsEditor = this.parent.context.getSharedPreferences("SHARE_NAME", 0).edit();
            // Keys follow the pattern news_widget_<field>_<n> for items 1 to 6. Anything that
            // reads them back must use the same names.
            this.parent.receiver.prefsEditor.putString("news_widget_data_1", this.parent.receiver.newsData1);
            // Each putString only stages a value in the editor. Nothing is saved until apply below
            // is reached.
            this.parent.receiver.prefsEditor.putString("news_widget_animation_1", this.parent.receiver.newsAnimation1);
            this.parent.receiver.prefsEditor.putString("news_widget_other_1", this.parent.receiver.newsOther1);
            this.parent.receiver.prefsEditor.putString("news_widget_data_2", this.parent.receiver.newsData2);
            this.parent.receiver.prefsEditor.putString("news_widget_animation_2", this.parent.receiver.newsAnimation2);
            this.parent.receiver.prefsEditor.putString("news_widget_other_2", this.parent.receiver.newsOther2);
            // Keys carry the item number, not the position in the display arrays. Item 3 stays
            // under the _3 keys even though it is added before item 2.
            this.parent.receiver.prefsEditor.putString("news_widget_data_3", this.parent.receiver.newsData3);
            this.parent.receiver.prefsEditor.putString("news_widget_animation_3", this.parent.receiver.newsAnimation3);
            this.parent.receiver.prefsEditor.putString("news_widget_other_3", this.parent.receiver.newsOther3);
            this.parent.receiver.prefsEditor.putString("news_widget_data_4", this.parent.receiver.newsData4);
            this.parent.receiver.prefsEditor.putString("news_widget_animation_4", this.parent.receiver.newsAnimation4);
            this.parent.receiver.prefsEditor.putString("news_widget_other_4", this.parent.receiver.newsOther4);
            this.parent.receiver.prefsEditor.putString("news_widget_data_5", this.parent.receiver.newsData5);
            this.parent.receiver.prefsEditor.putString("news_widget_animation_5", this.parent.receiver.newsAnimation5);
            this.parent.receiver.prefsEditor.putString("news_widget_other_5", this.parent.receiver.newsOther5);
            this.parent.receiver.prefsEditor.putString("news_widget_data_6", this.parent.receiver.newsData6);
            this.parent.receiver.prefsEditor.putString("news_widget_animation_6", this.parent.receiver.newsAnimation6);
            // Every run that gets this far stages all eighteen keys, including fields that hold
            // "555". The saved set therefore always matches the last body that passed the length
            // check, as a whole.
            this.parent.receiver.prefsEditor.putString("news_widget_other_6", this.parent.receiver.newsOther6);
            // apply() hands the write to the background and returns at once. Code that reads this
            // file right after may still see the values in memory before they are on disk.
            this.parent.receiver.prefsEditor.apply();
            // The receiver's news fields already hold the parsed values, so these copies keep
            // them as they are. Slot n always shows news item n.
            final MyWidgetIntentReceiver receiver19 = this.parent.receiver;
            receiver19.newsData1 = receiver19.newsData1;
            final MyWidgetIntentReceiver receiver20 = this.parent.receiver;
            receiver20.newsOther1 = receiver20.newsOther1;
            final MyWidgetIntentReceiver receiver21 = this.parent.receiver;
            receiver21.newsAnimation1 = receiver21.newsAnimation1;
            final MyWidgetIntentReceiver receiver22 = this.parent.receiver;
            receiver22.newsData2 = receiver22.newsData2;
            final MyWidgetIntentReceiver receiver23 = this.parent.receiver;
            receiver23.newsOther2 = receiver23.newsOther2;
            final MyWidgetIntentReceiver receiver24 = this.parent.receiver;
            receiver24.newsAnimation2 = receiver24.newsAnimation2;
            final MyWidgetIntentReceiver receiver25 = this.parent.receiver;
            receiver25.newsData3 = receiver25.newsData3;
            final MyWidgetIntentReceiver receiver26 = this.parent.receiver;
            receiver26.newsOther3 = receiver26.newsOther3;
            final MyWidgetIntentReceiver receiver27 = this.parent.receiver;
            receiver27.newsAnimation3 = receiver27.newsAnimation3;
            final MyWidgetIntentReceiver receiver28 = this.parent.receiver;
            receiver28.newsData4 = receiver28.newsData4;
            final MyWidgetIntentReceiver receiver29 = this.parent.receiver;
            receiver29.newsOther4 = receiver29.newsOther4;
            final MyWidgetIntentReceiver receiver30 = this.parent.receiver;
            receiver30.newsAnimation4 = receiver30.newsAnimation4;
            final MyWidgetIntentReceiver receiver31 = this.parent.receiver;
            receiver31.newsData5 = receiver31.newsData5;
            final MyWidgetIntentReceiver receiver32 = this.parent.receiver;
            receiver32.newsOther5 = receiver32.newsOther5;
            final MyWidgetIntentReceiver receiver33 = this.parent.receiver;
            receiver33.newsAnimation5 = receiver33.newsAnimation5;
            final MyWidgetIntentReceiver receiver34 = this.parent.receiver;
            receiver34.newsData6 = receiver34.newsData6;
            final MyWidgetIntentReceiver receiver35 = this.parent.receiver;
            receiver35.newsOther6 = receiver35.newsOther6;
            final MyWidgetIntentReceiver receiver36 = this.parent.receiver;
            // After these copies the news fields are the same trimmed, marker-replaced values just
            // staged for saving. The slot checks below therefore read exactly what was stored.
            receiver36.newsAnimation6 = receiver36.newsAnimation6;
            // A slot is added only when its enabled flag is exactly "yes" and none of its three
            // fields is "555". One marked field hides the whole slot. The flag must be non-null,
            // or equals throws a NullPointerException.
            if (this.parent.receiver.weatherOption.equals("yes") && !this.parent.receiver.newsData1.equals("555") && !this.parent.receiver.newsAnimation1.equals("555") && !this.parent.receiver.newsOther1.equals("555")) {
                // The pre-increment writes the first accepted slot at messageCount + 1, never at
                // the current messageCount. This method does not reset messageCount, and each run
                // adds up to six entries. messages, messageSubtexts and messageIcons therefore need
                // room for messageCount + 6 past the starting value.
                this.parent.receiver.messages[++this.parent.receiver.messageCount] = this.parent.receiver.newsData1;
                // The subtext comes from the item's other field, not its animation field. Text and
                // subtext share the index just advanced, so the two arrays stay aligned by
                // position.
                this.parent.receiver.messageSubtexts[this.parent.receiver.messageCount] = this.parent.receiver.newsOther1;
                // Animation codes match exactly and are case-sensitive. Each test is a separate
                // if, but the codes differ, so at most one matches and their order does not
                // matter. A code that matches none, such as "e", leaves messageIcons at this index
                // holding its earlier value.
                if (this.parent.receiver.newsAnimation1.equals("a")) {
                    // Each matching branch writes the icon at the same index as the message and
                    // subtext just written. All three arrays then describe one entry at that
                    // position.
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_ready_1;
                }
                if (this.parent.receiver.newsAnimation1.equals("b")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_b;
                }
                if (this.parent.receiver.newsAnimation1.equals("c")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_1;
                }
                if (this.parent.receiver.newsAnimation1.equals("d")) {
                    // The codes "c", "k" and "d" pick fahsai_wake_1, fahsai_wake_2 and
                    // fahsai_wake_3 in that order. The letters do not follow drawable order, so
                    // look up each code by itself before changing it.
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_3;
                }
                if (this.parent.receiver.newsAnimation1.equals("f")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_f;
                }
                if (this.parent.receiver.newsAnimation1.equals("g")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_g;
                }
                if (this.parent.receiver.newsAnimation1.equals("h")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_h;
                }
                if (this.parent.receiver.newsAnimation1.equals("i")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_i;
                }
                if (this.parent.receiver.newsAnimation1.equals("j")) {
                    // Code "j" maps to fahsai_avatar_j_2. It is the only avatar drawable in this
                    // table with a numeric suffix.
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.parent.receiver.newsAnimation1.equals("k")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_2;
                }
                if (this.parent.receiver.newsAnimation1.equals("l")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_l;
                }
                if (this.parent.receiver.newsAnimation1.equals("m")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_sun;
                }
                if (this.parent.receiver.newsAnimation1.equals("n")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.newsAnimation1.equals("o")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.newsAnimation1.equals("p")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.newsAnimation1.equals("q")) {
                    // "q" is the last single-letter code. After it, only the four word codes can
                    // still match.
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_q;
                }
                // These word codes are aliases of single letters and set the same drawables.
                // "cold" matches "o", "hot" matches "p", "maku" matches "n" and "sun" matches "m".
                // Keep each pair in step when a drawable changes.
                if (this.parent.receiver.newsAnimation1.equals("cold")) {
                    // Letter codes and word codes are different strings, so a word code never also
                    // sets its letter's branch. For example, "cold" fails the equals("o") test
                    // above and gets its icon only here.
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.newsAnimation1.equals("hot")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.newsAnimation1.equals("maku")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.newsAnimation1.equals("sun")) {
                    // An unmatched code does not undo the slot. messageCount stays advanced, and
                    // the message and subtext for this index stay written.
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_sun;
                }
            }
            // Same rule as slot 1: all three fields must be present and the enabled flag must be
            // "yes".
            if (this.parent.receiver.monkOption.equals("yes") && !this.parent.receiver.newsData3.equals("555") && !this.parent.receiver.newsAnimation3.equals("555") && !this.parent.receiver.newsOther3.equals("555")) {
                // Slot 3 uses monkOption and reads only item 3's fields. It comes second in code
                // order, so when slot 1 also passes it takes the index right after slot 1's entry.
                this.parent.receiver.messages[++this.parent.receiver.messageCount] = this.parent.receiver.newsData3;
                this.parent.receiver.messageSubtexts[this.parent.receiver.messageCount] = this.parent.receiver.newsOther3;
                if (this.parent.receiver.newsAnimation3.equals("a")) {
                    // This code-to-drawable table repeats slot 1's exactly. A change to one slot's
                    // table must be copied to all six, or the same code will show different icons
                    // in different slots.
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_ready_1;
                }
                if (this.parent.receiver.newsAnimation3.equals("b")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_b;
                }
                if (this.parent.receiver.newsAnimation3.equals("c")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_1;
                }
                if (this.parent.receiver.newsAnimation3.equals("d")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_3;
                }
                if (this.parent.receiver.newsAnimation3.equals("f")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_f;
                }
                if (this.parent.receiver.newsAnimation3.equals("g")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_g;
                }
                if (this.parent.receiver.newsAnimation3.equals("h")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_h;
                }
                if (this.parent.receiver.newsAnimation3.equals("i")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_i;
                }
                if (this.parent.receiver.newsAnimation3.equals("j")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.parent.receiver.newsAnimation3.equals("k")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_2;
                }
                if (this.parent.receiver.newsAnimation3.equals("l")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_l;
                }
                if (this.parent.receiver.newsAnimation3.equals("m")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_sun;
                }
                if (this.parent.receiver.newsAnimation3.equals("n")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.newsAnimation3.equals("o")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.newsAnimation3.equals("p")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.newsAnimation3.equals("q")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_q;
                }
                if (this.parent.receiver.newsAnimation3.equals("cold")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.newsAnimation3.equals("hot")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.newsAnimation3.equals("maku")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.newsAnimation3.equals("sun")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_sun;
                }
            }
            // Slot 2 is checked only after slot 3, so slots fill the display arrays in the order
            // 1, 3, 2, 4, 5, 6. If slots 1, 2 and 3 all pass, slot 3's content sits one index
            // below slot 2's. Any code that reads messages by position sees this order, not the
            // slot numbers.
            if (this.parent.receiver.fahsaiNewsOption.equals("yes") && !this.parent.receiver.newsData2.equals("555") && !this.parent.receiver.newsAnimation2.equals("555") && !this.parent.receiver.newsOther2.equals("555")) {
                // Slot 2 uses fahsaiNewsOption, and its index depends on how many of slots 1 and 3
                // passed. From a starting messageCount of k it lands at k+1 when neither passed,
                // k+2 when one did and k+3 when both did.
                this.parent.receiver.messages[++this.parent.receiver.messageCount] = this.parent.receiver.newsData2;
                this.parent.receiver.messageSubtexts[this.parent.receiver.messageCount] = this.parent.receiver.newsOther2;
                if (this.parent.receiver.newsAnimation2.equals("a")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_ready_1;
                }
                if (this.parent.receiver.newsAnimation2.equals("b")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_b;
                }
                if (this.parent.receiver.newsAnimation2.equals("c")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_1;
                }
                if (this.parent.receiver.newsAnimation2.equals("d")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_3;
                }
                if (this.parent.receiver.newsAnimation2.equals("f")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_f;
                }
                if (this.parent.receiver.newsAnimation2.equals("g")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_g;
                }
                if (this.parent.receiver.newsAnimation2.equals("h")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_h;
                }
                if (this.parent.receiver.newsAnimation2.equals("i")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_i;
                }
                if (this.parent.receiver.newsAnimation2.equals("j")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.parent.receiver.newsAnimation2.equals("k")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_2;
                }
                if (this.parent.receiver.newsAnimation2.equals("l")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_l;
                }
                if (this.parent.receiver.newsAnimation2.equals("m")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_sun;
                }
                if (this.parent.receiver.newsAnimation2.equals("n")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.newsAnimation2.equals("o")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.newsAnimation2.equals("p")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.newsAnimation2.equals("q")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_q;
                }
                if (this.parent.receiver.newsAnimation2.equals("cold")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.newsAnimation2.equals("hot")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.newsAnimation2.equals("maku")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.newsAnimation2.equals("sun")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_sun;
                }
            }
            // Slots 4 to 6 follow in number order after the 1, 3, 2 sequence above.
            if (this.parent.receiver.memoOption.equals("yes") && !this.parent.receiver.newsData4.equals("555") && !this.parent.receiver.newsAnimation4.equals("555") && !this.parent.receiver.newsOther4.equals("555")) {
                // Slot 4 uses memoOption. Like every slot, it reads only its own item's three
                // fields, so a "555" in another item never hides it.
                this.parent.receiver.messages[++this.parent.receiver.messageCount] = this.parent.receiver.newsData4;
                this.parent.receiver.messageSubtexts[this.parent.receiver.messageCount] = this.parent.receiver.newsOther4;
                if (this.parent.receiver.newsAnimation4.equals("a")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_ready_1;
                }
                if (this.parent.receiver.newsAnimation4.equals("b")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_b;
                }
                if (this.parent.receiver.newsAnimation4.equals("c")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_1;
                }
                if (this.parent.receiver.newsAnimation4.equals("d")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_3;
                }
                if (this.parent.receiver.newsAnimation4.equals("f")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_f;
                }
                if (this.parent.receiver.newsAnimation4.equals("g")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_g;
                }
                if (this.parent.receiver.newsAnimation4.equals("h")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_h;
                }
                if (this.parent.receiver.newsAnimation4.equals("i")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_i;
                }
                if (this.parent.receiver.newsAnimation4.equals("j")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.parent.receiver.newsAnimation4.equals("k")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_2;
                }
                if (this.parent.receiver.newsAnimation4.equals("l")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_l;
                }
                if (this.parent.receiver.newsAnimation4.equals("m")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_sun;
                }
                if (this.parent.receiver.newsAnimation4.equals("n")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.newsAnimation4.equals("o")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.newsAnimation4.equals("p")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.newsAnimation4.equals("q")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_q;
                }
                if (this.parent.receiver.newsAnimation4.equals("cold")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.newsAnimation4.equals("hot")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.newsAnimation4.equals("maku")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.newsAnimation4.equals("sun")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_sun;
                }
            }
            // Slot 5 uses horoscopeOption. Any exception from one of these flag checks leaves run
            // after apply has already been called but before updateWidget, so the saved values
            // change while the widget is not redrawn.
            if (this.parent.receiver.horoscopeOption.equals("yes") && !this.parent.receiver.newsData5.equals("555") && !this.parent.receiver.newsAnimation5.equals("555") && !this.parent.receiver.newsOther5.equals("555")) {
                // When all six slots pass, the entries sit at the starting messageCount plus 1 to
                // plus 6, in the order 1, 3, 2, 4, 5, 6. Slot 5 then lands at plus 5.
                this.parent.receiver.messages[++this.parent.receiver.messageCount] = this.parent.receiver.newsData5;
                this.parent.receiver.messageSubtexts[this.parent.receiver.messageCount] = this.parent.receiver.newsOther5;
                if (this.parent.receiver.newsAnimation5.equals("a")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_ready_1;
                }
                if (this.parent.receiver.newsAnimation5.equals("b")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_b;
                }
                if (this.parent.receiver.newsAnimation5.equals("c")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_1;
                }
                if (this.parent.receiver.newsAnimation5.equals("d")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_3;
                }
                if (this.parent.receiver.newsAnimation5.equals("f")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_f;
                }
                if (this.parent.receiver.newsAnimation5.equals("g")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_g;
                }
                if (this.parent.receiver.newsAnimation5.equals("h")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_h;
                }
                if (this.parent.receiver.newsAnimation5.equals("i")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_i;
                }
                if (this.parent.receiver.newsAnimation5.equals("j")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.parent.receiver.newsAnimation5.equals("k")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_2;
                }
                if (this.parent.receiver.newsAnimation5.equals("l")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_l;
                }
                if (this.parent.receiver.newsAnimation5.equals("m")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_sun;
                }
                if (this.parent.receiver.newsAnimation5.equals("n")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.newsAnimation5.equals("o")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.newsAnimation5.equals("p")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.newsAnimation5.equals("q")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_q;
                }
                if (this.parent.receiver.newsAnimation5.equals("cold")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.newsAnimation5.equals("hot")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.newsAnimation5.equals("maku")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.newsAnimation5.equals("sun")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_sun;
                }
            }
            // Slot 6 uses oilOption and is the last to take an index. After this block
            // messageCount is its starting value plus the number of slots that passed, between 0
            // and 6.
            if (this.parent.receiver.oilOption.equals("yes") && !this.parent.receiver.newsData6.equals("555") && !this.parent.receiver.newsAnimation6.equals("555") && !this.parent.receiver.newsOther6.equals("555")) {
                // If slot 6 is the only slot that passes, its entry goes at the starting
                // messageCount plus one, the index slot 1 would have taken.
                this.parent.receiver.messages[++this.parent.receiver.messageCount] = this.parent.receiver.newsData6;
                this.parent.receiver.messageSubtexts[this.parent.receiver.messageCount] = this.parent.receiver.newsOther6;
                if (this.parent.receiver.newsAnimation6.equals("a")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_ready_1;
                }
                if (this.parent.receiver.newsAnimation6.equals("b")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_b;
                }
                if (this.parent.receiver.newsAnimation6.equals("c")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_1;
                }
                if (this.parent.receiver.newsAnimation6.equals("d")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_3;
                }
                if (this.parent.receiver.newsAnimation6.equals("f")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_f;
                }
                if (this.parent.receiver.newsAnimation6.equals("g")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_g;
                }
                if (this.parent.receiver.newsAnimation6.equals("h")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_h;
                }
                if (this.parent.receiver.newsAnimation6.equals("i")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_i;
                }
                if (this.parent.receiver.newsAnimation6.equals("j")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.parent.receiver.newsAnimation6.equals("k")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_wake_2;
                }
                if (this.parent.receiver.newsAnimation6.equals("l")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_l;
                }
                if (this.parent.receiver.newsAnimation6.equals("m")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_sun;
                }
                if (this.parent.receiver.newsAnimation6.equals("n")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.newsAnimation6.equals("o")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.newsAnimation6.equals("p")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.newsAnimation6.equals("q")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_avatar_q;
                }
                if (this.parent.receiver.newsAnimation6.equals("cold")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.newsAnimation6.equals("hot")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.newsAnimation6.equals("maku")) {
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.newsAnimation6.equals("sun")) {
                    // There is no else or default branch. The icon at this index is set only when
                    // the code is one of the twenty listed.
                    this.parent.receiver.messageIcons[this.parent.receiver.messageCount] = R.drawable.fahsai_sun;
                }
            }
            // The widget is redrawn only after all fields are parsed, stored and copied into the
            // slot arrays. It never shows a half-updated set from this run.
            this.parent.receiver.updateWidget(this.parent.context);
        }
        catch (JSONException ex2) {
            // Only a JSON failure reaches this path. Other runtime errors above propagate out of
            // run instead.
            ex2.printStackTrace();
            // Every JSONException comes from the first parse step, so only the news1 reset has
            // happened when this runs. prefsEditor, messageCount, the three arrays and the stored
            // preferences are all unchanged on this path.
            this.parent.receiver.updateWidgetServerDown(this.parent.context);
        }
    }
}
