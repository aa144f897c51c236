package app.jallario.fahsai;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on a response body handed over by the enclosing callback. It decrypts and splits the body
 * into six news items, saves them to shared preferences, fills the receiver's slot arrays and
 * redraws the widget. All state it changes lives on the receiver reached through parent.
 */
class MyWidgetIntentReceiver$2$1 implements Runnable
{
    final MyWidgetIntentReceiver$2 parent;
    final String postResponseBody;
    
    /**
     * Keeps the enclosing callback, for its receiver and context, and the raw response text to
     * parse in run().
     */
    MyWidgetIntentReceiver$2$1(final MyWidgetIntentReceiver$2 parent, final String postResponseBodyx) {
        this.parent = parent;
        this.postResponseBody = postResponseBodyx;
    }
    
    /**
     * Either redraws the widget with the new slots or calls the server-down update, depending on
     * whether the JSON parses.
     */
    @Override
    public void run() {
        String s;
        try {
            // Only the news1 fields are reset before parsing. If the body fails to parse, they
            // stay "0" while every other news and slot field keeps its earlier value.
            this.parent.receiver.news1Data = "0";
            this.parent.receiver.news1Animation = "0";
            this.parent.receiver.news1Other = "0";
            // This throws JSONException when the body is not a JSON object or lacks this key.
            // Control then goes straight to the server-down handler, and no preferences or slots
            // change.
            s = new JSONObject(this.postResponseBody).getString("message_fahsai_rub");
            final MCrypt mCrypt = new MCrypt();
            try {
                // If decryption throws, the exception is only printed and s keeps the raw value
                // from the JSON. The split below then runs on that undecoded text.
                s = new String(mCrypt.decrypt(s));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // The decoded text must give at least 18 fields after this split. A shorter result
            // throws ArrayIndexOutOfBoundsException on the index reads below, and the
            // JSONException handler at the end does not catch it. String.split also drops trailing
            // empty strings, so empty fields at the end lower the count.
            final String[] split = s.split("jkgxjkwjuhv");
            // Fields come in groups of three per news item, in the order data, animation, other.
            // Item n uses indexes 3(n-1), 3(n-1)+1 and 3(n-1)+2. For example, news4Animation is
            // split[3*3+1] = split[10].
            this.parent.receiver.news1Data = split[0];
            this.parent.receiver.news1Animation = split[1];
            this.parent.receiver.news1Other = split[2];
            this.parent.receiver.news2Data = split[3];
            this.parent.receiver.news2Animation = split[4];
            this.parent.receiver.news2Other = split[5];
            this.parent.receiver.news3Data = split[6];
            this.parent.receiver.news3Animation = split[7];
            this.parent.receiver.news3Other = split[8];
            this.parent.receiver.news4Data = split[9];
            this.parent.receiver.news4Animation = split[10];
            this.parent.receiver.news4Other = split[11];
            this.parent.receiver.news5Data = split[12];
            this.parent.receiver.news5Animation = split[13];
            this.parent.receiver.news5Other = split[14];
            this.parent.receiver.news6Data = split[15];
            this.parent.receiver.news6Animation = split[16];
            this.parent.receiver.news6Other = split[17];
            final MyWidgetIntentReceiver receiver = this.parent.receiver;
            // Trimming must happen before the marker checks below. Whitespace around a field would
            // otherwise stop it from matching the marker and let it reach the widget unchanged.
            receiver.news1Data = receiver.news1Data.trim();
            final MyWidgetIntentReceiver receiver2 = this.parent.receiver;
            receiver2.news1Animation = receiver2.news1Animation.trim();
            final MyWidgetIntentReceiver receiver3 = this.parent.receiver;
            receiver3.news1Other = receiver3.news1Other.trim();
            final MyWidgetIntentReceiver receiver4 = this.parent.receiver;
            receiver4.news2Data = receiver4.news2Data.trim();
            final MyWidgetIntentReceiver receiver5 = this.parent.receiver;
            receiver5.news2Animation = receiver5.news2Animation.trim();
            final MyWidgetIntentReceiver receiver6 = this.parent.receiver;
            receiver6.news2Other = receiver6.news2Other.trim();
            final MyWidgetIntentReceiver receiver7 = this.parent.receiver;
            receiver7.news3Data = receiver7.news3Data.trim();
            final MyWidgetIntentReceiver receiver8 = this.parent.receiver;
            receiver8.news3Animation = receiver8.news3Animation.trim();
            final MyWidgetIntentReceiver receiver9 = this.parent.receiver;
            receiver9.news3Other = receiver9.news3Other.trim();
            final MyWidgetIntentReceiver receiver10 = this.parent.receiver;
            receiver10.news4Data = receiver10.news4Data.trim();
            final MyWidgetIntentReceiver receiver11 = this.parent.receiver;
            receiver11.news4Animation = receiver11.news4Animation.trim();
            final MyWidgetIntentReceiver receiver12 = this.parent.receiver;
            receiver12.news4Other = receiver12.news4Other.trim();
            final MyWidgetIntentReceiver receiver13 = this.parent.receiver;
            receiver13.news5Data = receiver13.news5Data.trim();
            final MyWidgetIntentReceiver receiver14 = this.parent.receiver;
            receiver14.news5Animation = receiver14.news5Animation.trim();
            final MyWidgetIntentReceiver receiver15 = this.parent.receiver;
            receiver15.news5Other = receiver15.news5Other.trim();
            final MyWidgetIntentReceiver receiver16 = this.parent.receiver;
            receiver16.news6Data = receiver16.news6Data.trim();
            final MyWidgetIntentReceiver receiver17 = this.parent.receiver;
            receiver17.news6Animation = receiver17.news6Animation.trim();
            final MyWidgetIntentReceiver receiver18 = this.parent.receiver;
            receiver18.news6Other = receiver18.news6Other.trim();
            // A field that equals this marker after trimming becomes "555". "555" is the value the
            // slot checks below use to skip a slot. A server-sent "555" is skipped the same way,
            // so both cases share one path.
            if (this.parent.receiver.news1Data.equals("wju6fgpvjkot")) {
                this.parent.receiver.news1Data = "555";
            }
            if (this.parent.receiver.news1Animation.equals("wju6fgpvjkot")) {
                this.parent.receiver.news1Animation = "555";
            }
            if (this.parent.receiver.news1Other.equals("wju6fgpvjkot")) {
                this.parent.receiver.news1Other = "555";
            }
            if (this.parent.receiver.news2Data.equals("wju6fgpvjkot")) {
                this.parent.receiver.news2Data = "555";
            }
            if (this.parent.receiver.news2Animation.equals("wju6fgpvjkot")) {
                this.parent.receiver.news2Animation = "555";
            }
            if (this.parent.receiver.news2Other.equals("wju6fgpvjkot")) {
                this.parent.receiver.news2Other = "555";
            }
            if (this.parent.receiver.news3Data.equals("wju6fgpvjkot")) {
                this.parent.receiver.news3Data = "555";
            }
            if (this.parent.receiver.news3Animation.equals("wju6fgpvjkot")) {
                this.parent.receiver.news3Animation = "555";
            }
            if (this.parent.receiver.news3Other.equals("wju6fgpvjkot")) {
                this.parent.receiver.news3Other = "555";
            }
            if (this.parent.receiver.news4Data.equals("wju6fgpvjkot")) {
                this.parent.receiver.news4Data = "555";
            }
            if (this.parent.receiver.news4Animation.equals("wju6fgpvjkot")) {
                this.parent.receiver.news4Animation = "555";
            }
            if (this.parent.receiver.news4Other.equals("wju6fgpvjkot")) {
                this.parent.receiver.news4Other = "555";
            }
            if (this.parent.receiver.news5Data.equals("wju6fgpvjkot")) {
                this.parent.receiver.news5Data = "555";
            }
            if (this.parent.receiver.news5Animation.equals("wju6fgpvjkot")) {
                this.parent.receiver.news5Animation = "555";
            }
            if (this.parent.receiver.news5Other.equals("wju6fgpvjkot")) {
                this.parent.receiver.news5Other = "555";
            }
            if (this.parent.receiver.news6Data.equals("wju6fgpvjkot")) {
                this.parent.receiver.news6Data = "555";
            }
            if (this.parent.receiver.news6Animation.equals("wju6fgpvjkot")) {
                this.parent.receiver.news6Animation = "555";
            }
            if (this.parent.receiver.news6Other.equals("wju6fgpvjkot")) {
                this.parent.receiver.news6Other = "555";
            }
            // Mode 0 is Context.MODE_PRIVATE. The values stored here have already been trimmed and
            // marker-replaced, so stored fields hold "555", never the marker.
            this.parent.receiver.editor = this.parent.context.getSharedPreferences("SHARE_NAME", 0).edit();
            // Keys follow the pattern news_widget_<field>_<n> for items 1 to 6. Anything that
            // reads them back must use the same names.
            this.parent.receiver.editor.putString("news_widget_data_1", this.parent.receiver.news1Data);
            this.parent.receiver.editor.putString("news_widget_animation_1", this.parent.receiver.news1Animation);
            this.parent.receiver.editor.putString("news_widget_other_1", this.parent.receiver.news1Other);
            this.parent.receiver.editor.putString("news_widget_data_2", this.parent.receiver.news2Data);
            this.parent.receiver.editor.putString("news_widget_animation_2", this.parent.receiver.news2Animation);
            this.parent.receiver.editor.putString("news_widget_other_2", this.parent.receiver.news2Other);
            this.parent.receiver.editor.putString("news_widget_data_3", this.parent.receiver.news3Data);
            this.parent.receiver.editor.putString("news_widget_animation_3", this.parent.receiver.news3Animation);
            this.parent.receiver.editor.putString("news_widget_other_3", this.parent.receiver.news3Other);
            this.parent.receiver.editor.putString("news_widget_data_4", this.parent.receiver.news4Data);
            this.parent.receiver.editor.putString("news_widget_animation_4", this.parent.receiver.news4Animation);
            this.parent.receiver.editor.putString("news_widget_other_4", this.parent.receiver.news4Other);
            this.parent.receiver.editor.putString("news_widget_data_5", this.parent.receiver.news5Data);
            this.parent.receiver.editor.putString("news_widget_animation_5", this.parent.receiver.news5Animation);
            this.parent.receiver.editor.putString("news_widget_other_5", this.parent.receiver.news5Other);
            this.parent.receiver.editor.putString("news_widget_data_6", this.parent.receiver.news6Data);
            this.parent.receiver.editor.putString("news_widget_animation_6", this.parent.receiver.news6Animation);
            this.parent.receiver.editor.putString("news_widget_other_6", this.parent.receiver.news6Other);
            // apply() hands the write to the background and returns at once. Code that reads this
            // file right after may still see the values in memory before they are on disk.
            this.parent.receiver.editor.apply();
            // The slot fields take the freshly parsed news values. Slot n always shows news item
            // n, and the checks below read only the slot copies.
            final MyWidgetIntentReceiver receiver19 = this.parent.receiver;
            receiver19.slot1Data = receiver19.news1Data;
            final MyWidgetIntentReceiver receiver20 = this.parent.receiver;
            receiver20.slot1Other = receiver20.news1Other;
            final MyWidgetIntentReceiver receiver21 = this.parent.receiver;
            receiver21.slot1Animation = receiver21.news1Animation;
            final MyWidgetIntentReceiver receiver22 = this.parent.receiver;
            receiver22.slot2Data = receiver22.news2Data;
            final MyWidgetIntentReceiver receiver23 = this.parent.receiver;
            receiver23.slot2Other = receiver23.news2Other;
            final MyWidgetIntentReceiver receiver24 = this.parent.receiver;
            receiver24.slot2Animation = receiver24.news2Animation;
            final MyWidgetIntentReceiver receiver25 = this.parent.receiver;
            receiver25.slot3Data = receiver25.news3Data;
            final MyWidgetIntentReceiver receiver26 = this.parent.receiver;
            receiver26.slot3Other = receiver26.news3Other;
            final MyWidgetIntentReceiver receiver27 = this.parent.receiver;
            receiver27.slot3Animation = receiver27.news3Animation;
            final MyWidgetIntentReceiver receiver28 = this.parent.receiver;
            receiver28.slot4Data = receiver28.news4Data;
            final MyWidgetIntentReceiver receiver29 = this.parent.receiver;
            receiver29.slot4Other = receiver29.news4Other;
            final MyWidgetIntentReceiver receiver30 = this.parent.receiver;
            receiver30.slot4Animation = receiver30.news4Animation;
            final MyWidgetIntentReceiver receiver31 = this.parent.receiver;
            receiver31.slot5Data = receiver31.news5Data;
            final MyWidgetIntentReceiver receiver32 = this.parent.receiver;
            receiver32.slot5Other = receiver32.news5Other;
            final MyWidgetIntentReceiver receiver33 = this.parent.receiver;
            receiver33.slot5Animation = receiver33.news5Animation;
            final MyWidgetIntentReceiver receiver34 = this.parent.receiver;
            receiver34.slot6Data = receiver34.news6Data;
            final MyWidgetIntentReceiver receiver35 = this.parent.receiver;
            receiver35.slot6Other = receiver35.news6Other;
            final MyWidgetIntentReceiver receiver36 = this.parent.receiver;
            receiver36.slot6Animation = receiver36.news6Animation;
            // A slot is added only when its enabled flag is exactly "yes" and none of its three
            // fields is "555". One marked field hides the whole slot. The flag must be non-null,
            // or equals throws a NullPointerException.
            if (this.parent.receiver.slot1Enabled.equals("yes") && !this.parent.receiver.slot1Data.equals("555") && !this.parent.receiver.slot1Animation.equals("555") && !this.parent.receiver.slot1Other.equals("555")) {
                // The pre-increment writes the first accepted slot at slotCount + 1, never at the
                // current slotCount. This method does not reset slotCount, and each run adds up to
                // six entries. slotData, slotOther and slotImage therefore need room for slotCount
                // + 6 past the starting value.
                this.parent.receiver.slotData[++this.parent.receiver.slotCount] = this.parent.receiver.slot1Data;
                this.parent.receiver.slotOther[this.parent.receiver.slotCount] = this.parent.receiver.slot1Other;
                // Animation codes match exactly and are case-sensitive. Each test is a separate
                // if, but the codes differ, so at most one matches and their order does not
                // matter. A code that matches none, such as "e", leaves slotImage at this index
                // holding its earlier value.
                if (this.parent.receiver.slot1Animation.equals("a")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_ready_1;
                }
                if (this.parent.receiver.slot1Animation.equals("b")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_b;
                }
                if (this.parent.receiver.slot1Animation.equals("c")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_1;
                }
                if (this.parent.receiver.slot1Animation.equals("d")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_3;
                }
                if (this.parent.receiver.slot1Animation.equals("f")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_f;
                }
                if (this.parent.receiver.slot1Animation.equals("g")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_g;
                }
                if (this.parent.receiver.slot1Animation.equals("h")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_h;
                }
                if (this.parent.receiver.slot1Animation.equals("i")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_i;
                }
                if (this.parent.receiver.slot1Animation.equals("j")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.parent.receiver.slot1Animation.equals("k")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_2;
                }
                if (this.parent.receiver.slot1Animation.equals("l")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_l;
                }
                if (this.parent.receiver.slot1Animation.equals("m")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_sun;
                }
                if (this.parent.receiver.slot1Animation.equals("n")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.slot1Animation.equals("o")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.slot1Animation.equals("p")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.slot1Animation.equals("q")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_q;
                }
                // These word codes are aliases of single letters and set the same drawables.
                // "cold" matches "o", "hot" matches "p", "maku" matches "n" and "sun" matches "m".
                // Keep each pair in step when a drawable changes.
                if (this.parent.receiver.slot1Animation.equals("cold")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.slot1Animation.equals("hot")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.slot1Animation.equals("maku")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.slot1Animation.equals("sun")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_sun;
                }
            }
            // Same rule as slot 1: all three fields must be present and the enabled flag must be
            // "yes".
            if (this.parent.receiver.slot3Enabled.equals("yes") && !this.parent.receiver.slot3Data.equals("555") && !this.parent.receiver.slot3Animation.equals("555") && !this.parent.receiver.slot3Other.equals("555")) {
                this.parent.receiver.slotData[++this.parent.receiver.slotCount] = this.parent.receiver.slot3Data;
                this.parent.receiver.slotOther[this.parent.receiver.slotCount] = this.parent.receiver.slot3Other;
                if (this.parent.receiver.slot3Animation.equals("a")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_ready_1;
                }
                if (this.parent.receiver.slot3Animation.equals("b")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_b;
                }
                if (this.parent.receiver.slot3Animation.equals("c")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_1;
                }
                if (this.parent.receiver.slot3Animation.equals("d")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_3;
                }
                if (this.parent.receiver.slot3Animation.equals("f")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_f;
                }
                if (this.parent.receiver.slot3Animation.equals("g")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_g;
                }
                if (this.parent.receiver.slot3Animation.equals("h")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_h;
                }
                if (this.parent.receiver.slot3Animation.equals("i")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_i;
                }
                if (this.parent.receiver.slot3Animation.equals("j")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.parent.receiver.slot3Animation.equals("k")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_2;
                }
                if (this.parent.receiver.slot3Animation.equals("l")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_l;
                }
                if (this.parent.receiver.slot3Animation.equals("m")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_sun;
                }
                if (this.parent.receiver.slot3Animation.equals("n")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.slot3Animation.equals("o")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.slot3Animation.equals("p")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.slot3Animation.equals("q")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_q;
                }
                if (this.parent.receiver.slot3Animation.equals("cold")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.slot3Animation.equals("hot")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.slot3Animation.equals("maku")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.slot3Animation.equals("sun")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_sun;
                }
            }
            // Slot 2 is checked only after slot 3, so slots fill the display arrays in the order
            // 1, 3, 2, 4, 5, 6. If slots 1, 2 and 3 all pass, slot 3's content sits one index
            // below slot 2's. Any code that reads slotData by position sees this order, not the
            // slot numbers.
            if (this.parent.receiver.slot2Enabled.equals("yes") && !this.parent.receiver.slot2Data.equals("555") && !this.parent.receiver.slot2Animation.equals("555") && !this.parent.receiver.slot2Other.equals("555")) {
                this.parent.receiver.slotData[++this.parent.receiver.slotCount] = this.parent.receiver.slot2Data;
                this.parent.receiver.slotOther[this.parent.receiver.slotCount] = this.parent.receiver.slot2Other;
                if (this.parent.receiver.slot2Animation.equals("a")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_ready_1;
                }
                if (this.parent.receiver.slot2Animation.equals("b")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_b;
                }
                if (this.parent.receiver.slot2Animation.equals("c")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_1;
                }
                if (this.parent.receiver.slot2Animation.equals("d")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_3;
                }
                if (this.parent.receiver.slot2Animation.equals("f")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_f;
                }
                if (this.parent.receiver.slot2Animation.equals("g")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_g;
                }
                if (this.parent.receiver.slot2Animation.equals("h")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_h;
                }
                if (this.parent.receiver.slot2Animation.equals("i")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_i;
                }
                if (this.parent.receiver.slot2Animation.equals("j")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.parent.receiver.slot2Animation.equals("k")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_2;
                }
                if (this.parent.receiver.slot2Animation.equals("l")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_l;
                }
                if (this.parent.receiver.slot2Animation.equals("m")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_sun;
                }
                if (this.parent.receiver.slot2Animation.equals("n")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.slot2Animation.equals("o")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.slot2Animation.equals("p")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.slot2Animation.equals("q")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_q;
                }
                if (this.parent.receiver.slot2Animation.equals("cold")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.slot2Animation.equals("hot")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.slot2Animation.equals("maku")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.slot2Animation.equals("sun")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_sun;
                }
            }
            // Slots 4 to 6 follow in number order after the 1, 3, 2 sequence above.
            if (this.parent.receiver.slot4Enabled.equals("yes") && !this.parent.receiver.slot4Data.equals("555") && !this.parent.receiver.slot4Animation.equals("555") && !this.parent.receiver.slot4Other.equals("555")) {
                this.parent.receiver.slotData[++this.parent.receiver.slotCount] = this.parent.receiver.slot4Data;
                this.parent.receiver.slotOther[this.parent.receiver.slotCount] = this.parent.receiver.slot4Other;
                if (this.parent.receiver.slot4Animation.equals("a")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_ready_1;
                }
                if (this.parent.receiver.slot4Animation.equals("b")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_b;
                }
                if (this.parent.receiver.slot4Animation.equals("c")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_1;
                }
                if (this.parent.receiver.slot4Animation.equals("d")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_3;
                }
                if (this.parent.receiver.slot4Animation.equals("f")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_f;
                }
                if (this.parent.receiver.slot4Animation.equals("g")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_g;
                }
                if (this.parent.receiver.slot4Animation.equals("h")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_h;
                }
                if (this.parent.receiver.slot4Animation.equals("i")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_i;
                }
                if (this.parent.receiver.slot4Animation.equals("j")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.parent.receiver.slot4Animation.equals("k")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_2;
                }
                if (this.parent.receiver.slot4Animation.equals("l")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_l;
                }
                if (this.parent.receiver.slot4Animation.equals("m")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_sun;
                }
                if (this.parent.receiver.slot4Animation.equals("n")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.slot4Animation.equals("o")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.slot4Animation.equals("p")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.slot4Animation.equals("q")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_q;
                }
                if (this.parent.receiver.slot4Animation.equals("cold")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.slot4Animation.equals("hot")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.slot4Animation.equals("maku")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.slot4Animation.equals("sun")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_sun;
                }
            }
            if (this.parent.receiver.slot5Enabled.equals("yes") && !this.parent.receiver.slot5Data.equals("555") && !this.parent.receiver.slot5Animation.equals("555") && !this.parent.receiver.slot5Other.equals("555")) {
                this.parent.receiver.slotData[++this.parent.receiver.slotCount] = this.parent.receiver.slot5Data;
                this.parent.receiver.slotOther[this.parent.receiver.slotCount] = this.parent.receiver.slot5Other;
                if (this.parent.receiver.slot5Animation.equals("a")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_ready_1;
                }
                if (this.parent.receiver.slot5Animation.equals("b")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_b;
                }
                if (this.parent.receiver.slot5Animation.equals("c")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_1;
                }
                if (this.parent.receiver.slot5Animation.equals("d")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_3;
                }
                if (this.parent.receiver.slot5Animation.equals("f")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_f;
                }
                if (this.parent.receiver.slot5Animation.equals("g")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_g;
                }
                if (this.parent.receiver.slot5Animation.equals("h")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_h;
                }
                if (this.parent.receiver.slot5Animation.equals("i")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_i;
                }
                if (this.parent.receiver.slot5Animation.equals("j")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.parent.receiver.slot5Animation.equals("k")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_2;
                }
                if (this.parent.receiver.slot5Animation.equals("l")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_l;
                }
                if (this.parent.receiver.slot5Animation.equals("m")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_sun;
                }
                if (this.parent.receiver.slot5Animation.equals("n")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.slot5Animation.equals("o")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.slot5Animation.equals("p")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.slot5Animation.equals("q")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_q;
                }
                if (this.parent.receiver.slot5Animation.equals("cold")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.slot5Animation.equals("hot")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.slot5Animation.equals("maku")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.slot5Animation.equals("sun")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_sun;
                }
            }
            if (this.parent.receiver.slot6Enabled.equals("yes") && !this.parent.receiver.slot6Data.equals("555") && !this.parent.receiver.slot6Animation.equals("555") && !this.parent.receiver.slot6Other.equals("555")) {
                this.parent.receiver.slotData[++this.parent.receiver.slotCount] = this.parent.receiver.slot6Data;
                this.parent.receiver.slotOther[this.parent.receiver.slotCount] = this.parent.receiver.slot6Other;
                if (this.parent.receiver.slot6Animation.equals("a")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_ready_1;
                }
                if (this.parent.receiver.slot6Animation.equals("b")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_b;
                }
                if (this.parent.receiver.slot6Animation.equals("c")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_1;
                }
                if (this.parent.receiver.slot6Animation.equals("d")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_3;
                }
                if (this.parent.receiver.slot6Animation.equals("f")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_f;
                }
                if (this.parent.receiver.slot6Animation.equals("g")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_g;
                }
                if (this.parent.receiver.slot6Animation.equals("h")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_h;
                }
                if (this.parent.receiver.slot6Animation.equals("i")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_i;
                }
                if (this.parent.receiver.slot6Animation.equals("j")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_j_2;
                }
                if (this.parent.receiver.slot6Animation.equals("k")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_wake_2;
                }
                if (this.parent.receiver.slot6Animation.equals("l")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_l;
                }
                if (this.parent.receiver.slot6Animation.equals("m")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_sun;
                }
                if (this.parent.receiver.slot6Animation.equals("n")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.slot6Animation.equals("o")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.slot6Animation.equals("p")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.slot6Animation.equals("q")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_avatar_q;
                }
                if (this.parent.receiver.slot6Animation.equals("cold")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_cold_1;
                }
                if (this.parent.receiver.slot6Animation.equals("hot")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_hot;
                }
                if (this.parent.receiver.slot6Animation.equals("maku")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_maku;
                }
                if (this.parent.receiver.slot6Animation.equals("sun")) {
                    this.parent.receiver.slotImage[this.parent.receiver.slotCount] = R.drawable.fahsai_sun;
                }
            }
            // The widget is redrawn only after all fields are parsed, stored and copied into the
            // slot arrays. It never shows a half-updated set from this run.
            this.parent.receiver.updateWidget(this.parent.context);
        }
        catch (JSONException ex2) {
            // Only a JSON failure reaches this path. Other runtime errors above, such as a short
            // split, propagate out of run instead.
            ex2.printStackTrace();
            this.parent.receiver.updateWidgetServerDown(this.parent.context);
        }
    }
}
