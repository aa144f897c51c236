/*
 * Turns one JSON response into widget content. The "message_fahsai_rub" string is decrypted, cut
 * into eighteen pieces, trimmed, saved under news_widget_* keys in the SHARE_NAME preferences, and
 * then appended as up to six entries to the widget's widget_main, widget_sub and widget_animation
 * arrays. Each of the six display blocks has its own option flag on the widget, and the response's
 * slot 2 and slot 3 are shown in swapped order. All shared state lives on callback.widget, so
 * numarray and the arrays must be ready before run() starts. The redraw call comes after every
 * write, and a parse failure or a short response ends in updateWidgetServerDown instead.
 */
package app.jallario.fahsai;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that takes one server response, stores its eighteen fields in shared preferences, and
 * fills the widget's display arrays from them before asking the widget to redraw. All state it
 * touches belongs to callback.widget, which must already hold the option flags, the arrays and
 * numarray.
 */
class Widget2NewsUpdate implements Runnable {

    /**
     * Gives access to the widget whose fields are filled and to the Context used for preferences
     * and for both redraw calls. run() reads nothing else from it.
     */
    final Widget2UpdateCallback callback;
    /**
     * Raw response body, expected to be a JSON object. It is parsed only when run() executes, so
     * building this object does no work and cannot fail on bad input.
     */
    final String response;

    /**
     * Only stores the two references. All parsing and every side effect wait until run() is
     * called.
     */
    Widget2NewsUpdate(Widget2UpdateCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    /**
     * Steps run in a fixed order: parse, decrypt, split, trim, map the sentinel token to "555",
     * persist, copy into the news fields, and then append the enabled slots. Each step reads what
     * the step before it wrote.
     */
    @Override
    public void run() {
        // Holds the text through three stages: the encrypted field value, then the decrypted text
        // (or the same value if decryption fails), then the input to split.
        String resp;
        // The try spans every step through updateWidget. A JSONException or
        // ArrayIndexOutOfBoundsException from anywhere inside switches to the server-down branch,
        // and that includes an array write in a display block when numarray passes the end of
        // widget_main, widget_sub or widget_animation. A NullPointerException is not caught, so
        // every option flag and array read below must be non-null.
        try {
            // These three fields are preset before parsing. If the JSON has no
            // "message_fahsai_rub" key, getString throws JSONException and they keep "0". No other
            // field is reset here.
            callback.widget.newsData1 = "0";
            callback.widget.newsAnimation1 = "0";
            callback.widget.newsOther1 = "0";
            // A malformed body or a missing key raises JSONException, so control jumps to the
            // server-down branch at the bottom. Preferences and display arrays are then left
            // untouched.
            resp = new JSONObject(response).getString("message_fahsai_rub");
            // A new MCrypt instance is created on every run, and only its decrypt method is used,
            // once.
            MCrypt mCrypt = new MCrypt();
            // A failed decryption is only logged. In that case resp still holds the undecrypted
            // text, and the split below runs on it unchanged.
            try {
                // The returned bytes are turned into text with the platform default charset. The
                // result replaces resp only if decrypt returns without throwing.
                resp = new String(mCrypt.decrypt(resp));
            } catch (Exception e) {
                // Execution continues after logging, so a failed decryption is not an error by
                // itself. It becomes one only if the undecrypted text yields fewer than 18 pieces
                // in the split below.
                e.printStackTrace();
            }
            // The decrypted text must split into at least 18 pieces, because indexes 0 to 17 are
            // read without a length check. Extra pieces past index 17 are ignored.
            String arr[] = resp.split("jkgxjkwjuhv");
            // Fields come in six triples of data, animation and other. Slot k (counting from 1)
            // uses arr[3k-3], arr[3k-2] and arr[3k-1]. For example, slot 4 is arr[9], arr[10] and
            // arr[11], which go to extraTextF, extraTextG and extraTextH.
            callback.widget.newsData1 = arr[0];
            // If arr is too short, the assignments up to the missing index have already run when
            // the exception is thrown, so the widget holds a mix of new and old values. Java's
            // split also drops trailing empty pieces. A response whose last two fields are empty
            // gives 16 pieces, and arr[16] throws even though every delimiter was sent.
            callback.widget.newsAnimation1 = arr[1];
            // arr[2] is slot 1's other value. It later becomes the sub text of the first entry
            // shown.
            callback.widget.newsOther1 = arr[2];
            // Slot 2 starts at arr[3], and its three values go straight into newsX fields, as slot
            // 1's do.
            callback.widget.newsData2 = arr[3];
            callback.widget.newsAnimation2 = arr[4];
            callback.widget.newsOther2 = arr[5];
            // newsData3 takes arr[6]. It is the only slot 3 piece that has a newsX field assigned
            // at this point.
            callback.widget.newsData3 = arr[6];
            // Slot 3's animation and other values (arr[7] and arr[8]) go into extraTextA and
            // extraTextB here, not into newsAnimation3 and newsOther3. Those two are filled from
            // them only after the preferences are written.
            callback.widget.extraTextA = arr[7];
            callback.widget.extraTextB = arr[8];
            // From here on, slots 4 to 6 live only in extraText fields until they are copied into
            // newsData4 through newsAnimation6 further down.
            callback.widget.extraTextF = arr[9];
            callback.widget.extraTextG = arr[10];
            callback.widget.extraTextH = arr[11];
            callback.widget.extraTextL = arr[12];
            callback.widget.extraTextM = arr[13];
            callback.widget.extraTextN = arr[14];
            callback.widget.extraTextR = arr[15];
            callback.widget.extraTextS = arr[16];
            callback.widget.extraTextT = arr[17];

            // Trimming has to happen before the sentinel comparison below. Otherwise a token with
            // surrounding spaces or a newline would not match and would pass through as display
            // text.
            callback.widget.newsData1 = callback.widget.newsData1.trim();
            // trim() removes only leading and trailing characters up to the space character, such
            // as spaces, tabs and line breaks, and leaves inner whitespace. So " a " becomes "a"
            // and then matches the drawable code "a".
            callback.widget.newsAnimation1 = callback.widget.newsAnimation1.trim();
            callback.widget.newsOther1 = callback.widget.newsOther1.trim();
            callback.widget.newsData2 = callback.widget.newsData2.trim();
            callback.widget.newsAnimation2 = callback.widget.newsAnimation2.trim();
            callback.widget.newsOther2 = callback.widget.newsOther2.trim();
            callback.widget.newsData3 = callback.widget.newsData3.trim();
            // The extraText values get the same trimming, so slots 3 to 6 are compared against the
            // sentinel and the drawable codes exactly as slots 1 and 2 are.
            callback.widget.extraTextA = callback.widget.extraTextA.trim();
            callback.widget.extraTextB = callback.widget.extraTextB.trim();
            callback.widget.extraTextF = callback.widget.extraTextF.trim();
            callback.widget.extraTextG = callback.widget.extraTextG.trim();
            callback.widget.extraTextH = callback.widget.extraTextH.trim();
            callback.widget.extraTextL = callback.widget.extraTextL.trim();
            callback.widget.extraTextM = callback.widget.extraTextM.trim();
            callback.widget.extraTextN = callback.widget.extraTextN.trim();
            callback.widget.extraTextR = callback.widget.extraTextR.trim();
            callback.widget.extraTextS = callback.widget.extraTextS.trim();
            callback.widget.extraTextT = callback.widget.extraTextT.trim();

            // An exact, case-sensitive match of this token is replaced by "555". From here on,
            // "555" is the only value the code treats as marking a missing entry, both in
            // preferences and in the slot checks further down.
            if (callback.widget.newsData1.equals("wju6fgpvjkot")) {
                // After this mapping, a literal "555" sent by the server and the sentinel token
                // look the same, and either one causes its slot to be skipped for display.
                callback.widget.newsData1 = "555";
            }
            if (callback.widget.newsAnimation1.equals("wju6fgpvjkot")) {
                callback.widget.newsAnimation1 = "555";
            }
            if (callback.widget.newsOther1.equals("wju6fgpvjkot")) {
                callback.widget.newsOther1 = "555";
            }
            if (callback.widget.newsData2.equals("wju6fgpvjkot")) {
                callback.widget.newsData2 = "555";
            }
            if (callback.widget.newsAnimation2.equals("wju6fgpvjkot")) {
                callback.widget.newsAnimation2 = "555";
            }
            if (callback.widget.newsOther2.equals("wju6fgpvjkot")) {
                callback.widget.newsOther2 = "555";
            }
            if (callback.widget.newsData3.equals("wju6fgpvjkot")) {
                callback.widget.newsData3 = "555";
            }
            // For slots 3 to 6 the check is made on the extraText fields, because their newsX
            // counterparts are not filled yet. The later copy carries any "555" along with the
            // value.
            if (callback.widget.extraTextA.equals("wju6fgpvjkot")) {
                callback.widget.extraTextA = "555";
            }
            if (callback.widget.extraTextB.equals("wju6fgpvjkot")) {
                callback.widget.extraTextB = "555";
            }
            if (callback.widget.extraTextF.equals("wju6fgpvjkot")) {
                callback.widget.extraTextF = "555";
            }
            if (callback.widget.extraTextG.equals("wju6fgpvjkot")) {
                callback.widget.extraTextG = "555";
            }
            if (callback.widget.extraTextH.equals("wju6fgpvjkot")) {
                callback.widget.extraTextH = "555";
            }
            if (callback.widget.extraTextL.equals("wju6fgpvjkot")) {
                callback.widget.extraTextL = "555";
            }
            if (callback.widget.extraTextM.equals("wju6fgpvjkot")) {
                callback.widget.extraTextM = "555";
            }
            if (callback.widget.extraTextN.equals("wju6fgpvjkot")) {
                callback.widget.extraTextN = "555";
            }
            if (callback.widget.extraTextR.equals("wju6fgpvjkot")) {
                callback.widget.extraTextR = "555";
            }
            if (callback.widget.extraTextS.equals("wju6fgpvjkot")) {
                callback.widget.extraTextS = "555";
            }
            if (callback.widget.extraTextT.equals("wju6fgpvjkot")) {
                callback.widget.extraTextT = "555";
            }

            // The values are persisted so they can be read back under these keys. Entries that
            // were replaced above are stored as "555", not as the original token.
            callback.widget.prefs = callback.context.getSharedPreferences("SHARE_NAME",
                    Context.MODE_PRIVATE);
            // The SharedPreferences object and its editor are kept in fields on the widget, so
            // each run replaces the editor that an earlier run left there.
            callback.widget.prefsEditor = callback.widget.prefs.edit();
            // Keys follow the pattern news_widget_{data|animation|other}_{1..6}, so slot 1 is the
            // triple newsData1, newsAnimation1 and newsOther1. Any reader of these preferences has to
            // use the same slot numbering.
            callback.widget.prefsEditor.putString("news_widget_data_1", callback.widget.newsData1);
            // Every key is written on each run that gets this far, so values from an older
            // response are overwritten rather than merged. A "555" entry replaces whatever text
            // the slot held before.
            callback.widget.prefsEditor.putString("news_widget_animation_1",
                    callback.widget.newsAnimation1);
            callback.widget.prefsEditor.putString("news_widget_other_1", callback.widget.newsOther1);
            // Slot 2 keys take arr[3], arr[4] and arr[5] through newsData2, newsAnimation2 and
            // newsOther2.
            callback.widget.prefsEditor.putString("news_widget_data_2", callback.widget.newsData2);
            callback.widget.prefsEditor.putString("news_widget_animation_2",
                    callback.widget.newsAnimation2);
            callback.widget.prefsEditor.putString("news_widget_other_2", callback.widget.newsOther2);
            // "news_widget_data_3" takes newsData3, but its animation and other partners on the
            // next keys come from extraTextA and extraTextB. Together they match arr[6], arr[7]
            // and arr[8].
            callback.widget.prefsEditor.putString("news_widget_data_3", callback.widget.newsData3);
            callback.widget.prefsEditor.putString("news_widget_animation_3",
                    callback.widget.extraTextA);
            callback.widget.prefsEditor.putString("news_widget_other_3", callback.widget.extraTextB);
            // Slot 4 is read from arr[9] to arr[11] through extraTextF, extraTextG and extraTextH,
            // in data, animation, other order.
            callback.widget.prefsEditor.putString("news_widget_data_4", callback.widget.extraTextF);
            callback.widget.prefsEditor.putString("news_widget_animation_4",
                    callback.widget.extraTextG);
            callback.widget.prefsEditor.putString("news_widget_other_4", callback.widget.extraTextH);
            // Slot 5 comes from arr[12] to arr[14] through extraTextL, extraTextM and extraTextN.
            callback.widget.prefsEditor.putString("news_widget_data_5", callback.widget.extraTextL);
            callback.widget.prefsEditor.putString("news_widget_animation_5",
                    callback.widget.extraTextM);
            callback.widget.prefsEditor.putString("news_widget_other_5", callback.widget.extraTextN);
            // Slot 6 comes from arr[15] to arr[17] through extraTextR, extraTextS and extraTextT.
            // It is the last slot written before apply.
            callback.widget.prefsEditor.putString("news_widget_data_6", callback.widget.extraTextR);
            callback.widget.prefsEditor.putString("news_widget_animation_6",
                    callback.widget.extraTextS);
            callback.widget.prefsEditor.putString("news_widget_other_6", callback.widget.extraTextT);
            // apply() writes in the background. The in-memory fields below are filled straight
            // away, so the redraw does not wait on the disk write.
            callback.widget.prefsEditor.apply();

            // The newsX fields mirror the preference slots exactly. The data, animation and other
            // values for slot k come from the same triple as news_widget_*_k.
            callback.widget.newsData1 = callback.widget.newsData1;
            // For slot 1, slot 2 and newsData3, source and target are the same field, so the
            // values set by the trimming and sentinel steps pass through unchanged.
            callback.widget.newsOther1 = callback.widget.newsOther1;
            callback.widget.newsAnimation1 = callback.widget.newsAnimation1;
            callback.widget.newsData2 = callback.widget.newsData2;
            callback.widget.newsOther2 = callback.widget.newsOther2;
            callback.widget.newsAnimation2 = callback.widget.newsAnimation2;
            callback.widget.newsData3 = callback.widget.newsData3;
            // newsOther3 and newsAnimation3 get values only here, from extraTextB and extraTextA.
            // The second display block reads them, so this copy must come before that block.
            callback.widget.newsOther3 = callback.widget.extraTextB;
            callback.widget.newsAnimation3 = callback.widget.extraTextA;
            // Slot 4 fields are filled from extraTextF, extraTextH and extraTextG. Other is listed
            // before animation here, but they still hold arr[11] and arr[10].
            callback.widget.newsData4 = callback.widget.extraTextF;
            callback.widget.newsOther4 = callback.widget.extraTextH;
            callback.widget.newsAnimation4 = callback.widget.extraTextG;
            // newsData5 takes extraTextL (arr[12]), newsOther5 takes extraTextN (arr[14]) and
            // newsAnimation5 takes extraTextM (arr[13]).
            callback.widget.newsData5 = callback.widget.extraTextL;
            callback.widget.newsOther5 = callback.widget.extraTextN;
            callback.widget.newsAnimation5 = callback.widget.extraTextM;
            // Slot 6 follows the same pattern with extraTextR, extraTextT and extraTextS, that is
            // arr[15], arr[17] and arr[16].
            callback.widget.newsData6 = callback.widget.extraTextR;
            callback.widget.newsOther6 = callback.widget.extraTextT;
            callback.widget.newsAnimation6 = callback.widget.extraTextS;

            //First news data
            if (callback.widget.weatherOption.equals("yes") &&
                    !callback.widget.newsData1.equals("555")
                    && !callback.widget.newsAnimation1.equals("555")
                    && !callback.widget.newsOther1.equals("555")) {
                // A slot is appended only when its option is exactly "yes" and none of its three
                // fields is "555". Skipped slots leave no gap, because numarray only advances
                // here. The index is pre-incremented, so the first appended entry lands at the
                // starting numarray plus 1. The arrays need room for up to six more entries past
                // that starting value.
                callback.widget.numarray++;
                // The data string becomes the entry's main text. For example, if numarray is 2 on
                // entry and weatherOption is "yes", this writes widget_main[3], and the next block
                // that passes writes index 4.
                callback.widget.widget_main[callback.widget.numarray] =
                        callback.widget.newsData1;
                // The other string becomes the entry's sub text. The animation string is not
                // copied into the arrays and only picks a drawable id below.
                callback.widget.widget_sub[callback.widget.numarray] =
                        callback.widget.newsOther1;
                // Codes are matched exactly and case-sensitively after trimming. A code that
                // matches none of these branches leaves widget_animation at this index holding
                // whatever value it had before. There is no branch for "e".
                if (callback.widget.newsAnimation1.equals("a"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_ready_1;
                // The tests are separate ifs, not an else-if chain, but every code is a distinct
                // string, so at most one of them assigns. For example, "k" matches only the tenth
                // test and sets fahsai_wake_2.
                if (callback.widget.newsAnimation1.equals("b"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_b;
                if (callback.widget.newsAnimation1.equals("c"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_1;
                if (callback.widget.newsAnimation1.equals("d"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_3;
                if (callback.widget.newsAnimation1.equals("f"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_f;
                if (callback.widget.newsAnimation1.equals("g"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_g;
                if (callback.widget.newsAnimation1.equals("h"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_h;
                if (callback.widget.newsAnimation1.equals("i"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_i;
                if (callback.widget.newsAnimation1.equals("j"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_j_2;
                if (callback.widget.newsAnimation1.equals("k"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_2;
                if (callback.widget.newsAnimation1.equals("l"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_l;
                // Some letters and words share a drawable: "m" and "sun" both give fahsai_sun, "n"
                // and "maku" give fahsai_maku, "o" and "cold" give fahsai_cold_1, and "p" and
                // "hot" give fahsai_hot. If one of these images changes, both codes need updating
                // together.
                if (callback.widget.newsAnimation1.equals("m"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_sun;
                if (callback.widget.newsAnimation1.equals("n"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_maku;
                if (callback.widget.newsAnimation1.equals("o"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_cold_1;
                if (callback.widget.newsAnimation1.equals("p"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_hot;
                // "q" is the last single-letter code. Any later letter, like "e", sets nothing at
                // this index.
                if (callback.widget.newsAnimation1.equals("q"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_q;
                if (callback.widget.newsAnimation1.equals("cold"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_cold_1;
                if (callback.widget.newsAnimation1.equals("hot"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_hot;
                if (callback.widget.newsAnimation1.equals("maku"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_maku;
                // After the last test the entry is complete. A slot whose animation code is
                // unknown still counts as appended, with its main and sub text set and numarray
                // advanced.
                if (callback.widget.newsAnimation1.equals("sun"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_sun;
            }
            //First news data

            //Second news data
            if (callback.widget.monkOption.equals("yes") &&
                    !callback.widget.newsData3.equals("555")
                    && !callback.widget.newsAnimation3.equals("555")
                    && !callback.widget.newsOther3.equals("555")) {
                // This block is the second entry shown, but it reads slot 3 (newsData3 and the
                // related fields) under memoOption. The display order is slots 1, 3, 2, 4, 5, 6,
                // not the order in the response.
                callback.widget.numarray++;
                // This block's gate is monkOption, and slot 3 appears second. With weatherOption,
                // monkOption and fahsaiNewsOption all "yes" and every slot valid, slot 1 lands at
                // the starting numarray plus 1, slot 3 at plus 2, and slot 2 at plus 3.
                callback.widget.widget_main[callback.widget.numarray] =
                        callback.widget.newsData3;
                // newsOther3 came from arr[8] through extraTextB, so the sub text of this entry is
                // the ninth piece of the response.
                callback.widget.widget_sub[callback.widget.numarray] =
                        callback.widget.newsOther3;
                // The same code table is repeated in each of the six blocks, so a change to one
                // table has to be copied into the other five.
                if (callback.widget.newsAnimation3.equals("a"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_ready_1;
                if (callback.widget.newsAnimation3.equals("b"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_b;
                if (callback.widget.newsAnimation3.equals("c"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_1;
                if (callback.widget.newsAnimation3.equals("d"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_3;
                if (callback.widget.newsAnimation3.equals("f"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_f;
                if (callback.widget.newsAnimation3.equals("g"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_g;
                if (callback.widget.newsAnimation3.equals("h"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_h;
                if (callback.widget.newsAnimation3.equals("i"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_i;
                if (callback.widget.newsAnimation3.equals("j"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_j_2;
                if (callback.widget.newsAnimation3.equals("k"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_2;
                if (callback.widget.newsAnimation3.equals("l"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_l;
                if (callback.widget.newsAnimation3.equals("m"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_sun;
                if (callback.widget.newsAnimation3.equals("n"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_maku;
                if (callback.widget.newsAnimation3.equals("o"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_cold_1;
                if (callback.widget.newsAnimation3.equals("p"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_hot;
                if (callback.widget.newsAnimation3.equals("q"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_q;
                if (callback.widget.newsAnimation3.equals("cold"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_cold_1;
                if (callback.widget.newsAnimation3.equals("hot"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_hot;
                if (callback.widget.newsAnimation3.equals("maku"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_maku;
                // An unknown code here leaves the earlier drawable at this index, just as in the
                // first block, while the entry itself is still counted.
                if (callback.widget.newsAnimation3.equals("sun"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_sun;
            }
            //Second news data

            //Third news data
            if (callback.widget.fahsaiNewsOption.equals("yes") &&
                    !callback.widget.newsData2.equals("555")
                    && !callback.widget.newsAnimation2.equals("555")
                    && !callback.widget.newsOther2.equals("555")) {
                // This block is the third entry shown and reads slot 2 under fahsaiNewsOption.
                // Swapping this block with the one above would change which entry appears first in
                // the widget.
                callback.widget.numarray++;
                // Slot 2's main text is arr[3] and its sub text arr[5]. When monkOption is not
                // "yes" or slot 3 is skipped, slot 2 moves up to the position right after slot 1.
                callback.widget.widget_main[callback.widget.numarray] =
                        callback.widget.newsData2;
                callback.widget.widget_sub[callback.widget.numarray] =
                        callback.widget.newsOther2;
                // Slot 2's code comes from arr[4] after trimming. A "555" there has already
                // stopped this block before this point.
                if (callback.widget.newsAnimation2.equals("a"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_ready_1;
                if (callback.widget.newsAnimation2.equals("b"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_b;
                if (callback.widget.newsAnimation2.equals("c"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_1;
                if (callback.widget.newsAnimation2.equals("d"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_3;
                if (callback.widget.newsAnimation2.equals("f"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_f;
                if (callback.widget.newsAnimation2.equals("g"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_g;
                if (callback.widget.newsAnimation2.equals("h"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_h;
                if (callback.widget.newsAnimation2.equals("i"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_i;
                if (callback.widget.newsAnimation2.equals("j"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_j_2;
                if (callback.widget.newsAnimation2.equals("k"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_2;
                if (callback.widget.newsAnimation2.equals("l"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_l;
                if (callback.widget.newsAnimation2.equals("m"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_sun;
                if (callback.widget.newsAnimation2.equals("n"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_maku;
                if (callback.widget.newsAnimation2.equals("o"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_cold_1;
                if (callback.widget.newsAnimation2.equals("p"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_hot;
                if (callback.widget.newsAnimation2.equals("q"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_q;
                if (callback.widget.newsAnimation2.equals("cold"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_cold_1;
                if (callback.widget.newsAnimation2.equals("hot"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_hot;
                if (callback.widget.newsAnimation2.equals("maku"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_maku;
                if (callback.widget.newsAnimation2.equals("sun"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_sun;
            }
            //Third news data

            //Fourth news data
            if (callback.widget.memoOption.equals("yes") &&
                    !callback.widget.newsData4.equals("555")
                    && !callback.widget.newsAnimation4.equals("555")
                    && !callback.widget.newsOther4.equals("555")) {
                // The fourth entry shown reads slot 4 under horoOption. It is appended only if its
                // own option and fields pass, whatever happened to the earlier blocks.
                callback.widget.numarray++;
                // The gate here is memoOption. The entry's main text is arr[9], reached through
                // extraTextF and newsData4.
                callback.widget.widget_main[callback.widget.numarray] =
                        callback.widget.newsData4;
                // The sub text is arr[11], reached through extraTextH and newsOther4.
                callback.widget.widget_sub[callback.widget.numarray] =
                        callback.widget.newsOther4;
                // The animation code is arr[10] through extraTextG and newsAnimation4, matched
                // against the same table.
                if (callback.widget.newsAnimation4.equals("a"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_ready_1;
                if (callback.widget.newsAnimation4.equals("b"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_b;
                if (callback.widget.newsAnimation4.equals("c"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_1;
                if (callback.widget.newsAnimation4.equals("d"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_3;
                if (callback.widget.newsAnimation4.equals("f"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_f;
                if (callback.widget.newsAnimation4.equals("g"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_g;
                if (callback.widget.newsAnimation4.equals("h"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_h;
                if (callback.widget.newsAnimation4.equals("i"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_i;
                if (callback.widget.newsAnimation4.equals("j"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_j_2;
                if (callback.widget.newsAnimation4.equals("k"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_2;
                if (callback.widget.newsAnimation4.equals("l"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_l;
                if (callback.widget.newsAnimation4.equals("m"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_sun;
                if (callback.widget.newsAnimation4.equals("n"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_maku;
                if (callback.widget.newsAnimation4.equals("o"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_cold_1;
                if (callback.widget.newsAnimation4.equals("p"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_hot;
                if (callback.widget.newsAnimation4.equals("q"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_q;
                if (callback.widget.newsAnimation4.equals("cold"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_cold_1;
                if (callback.widget.newsAnimation4.equals("hot"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_hot;
                if (callback.widget.newsAnimation4.equals("maku"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_maku;
                if (callback.widget.newsAnimation4.equals("sun"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_sun;
            }
            //Fourth news data

            //Fifth news data
            if (callback.widget.horoOption.equals("yes") &&
                    !callback.widget.newsData5.equals("555")
                    && !callback.widget.newsAnimation5.equals("555")
                    && !callback.widget.newsOther5.equals("555")) {
                // The fifth entry shown reads slot 5 under monkOption.
                callback.widget.numarray++;
                // The gate here is horoOption. The main text is arr[12] and the sub text on the
                // next line is arr[14].
                callback.widget.widget_main[callback.widget.numarray] =
                        callback.widget.newsData5;
                callback.widget.widget_sub[callback.widget.numarray] =
                        callback.widget.newsOther5;
                // The code tested here is arr[13], reached through extraTextM and newsAnimation5.
                if (callback.widget.newsAnimation5.equals("a"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_ready_1;
                if (callback.widget.newsAnimation5.equals("b"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_b;
                if (callback.widget.newsAnimation5.equals("c"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_1;
                if (callback.widget.newsAnimation5.equals("d"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_3;
                if (callback.widget.newsAnimation5.equals("f"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_f;
                if (callback.widget.newsAnimation5.equals("g"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_g;
                if (callback.widget.newsAnimation5.equals("h"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_h;
                if (callback.widget.newsAnimation5.equals("i"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_i;
                if (callback.widget.newsAnimation5.equals("j"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_j_2;
                if (callback.widget.newsAnimation5.equals("k"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_2;
                if (callback.widget.newsAnimation5.equals("l"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_l;
                if (callback.widget.newsAnimation5.equals("m"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_sun;
                if (callback.widget.newsAnimation5.equals("n"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_maku;
                if (callback.widget.newsAnimation5.equals("o"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_cold_1;
                if (callback.widget.newsAnimation5.equals("p"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_hot;
                if (callback.widget.newsAnimation5.equals("q"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_q;
                if (callback.widget.newsAnimation5.equals("cold"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_cold_1;
                if (callback.widget.newsAnimation5.equals("hot"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_hot;
                if (callback.widget.newsAnimation5.equals("maku"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_maku;
                if (callback.widget.newsAnimation5.equals("sun"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_sun;
            }
            //Fifth news data

            //Sixth news data
            if (callback.widget.oilOption.equals("yes") &&
                    !callback.widget.newsData6.equals("555")
                    && !callback.widget.newsAnimation6.equals("555")
                    && !callback.widget.newsOther6.equals("555")) {
                // The sixth entry shown reads slot 6 under oilOption. If all six pass, numarray
                // ends six past its starting value.
                callback.widget.numarray++;
                // The gate is oilOption, with main text arr[15] and sub text arr[17]. This is the
                // last place numarray changes in run(), so afterwards it is the index of the last
                // entry appended, or its starting value if no block passed.
                callback.widget.widget_main[callback.widget.numarray] =
                        callback.widget.newsData6;
                callback.widget.widget_sub[callback.widget.numarray] =
                        callback.widget.newsOther6;
                // The code tested here is arr[16], reached through extraTextS and newsAnimation6.
                if (callback.widget.newsAnimation6.equals("a"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_ready_1;
                if (callback.widget.newsAnimation6.equals("b"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_b;
                if (callback.widget.newsAnimation6.equals("c"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_1;
                if (callback.widget.newsAnimation6.equals("d"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_3;
                if (callback.widget.newsAnimation6.equals("f"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_f;
                if (callback.widget.newsAnimation6.equals("g"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_g;
                if (callback.widget.newsAnimation6.equals("h"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_h;
                if (callback.widget.newsAnimation6.equals("i"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_i;
                if (callback.widget.newsAnimation6.equals("j"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_j_2;
                if (callback.widget.newsAnimation6.equals("k"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_wake_2;
                if (callback.widget.newsAnimation6.equals("l"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_l;
                if (callback.widget.newsAnimation6.equals("m"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_sun;
                if (callback.widget.newsAnimation6.equals("n"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_maku;
                if (callback.widget.newsAnimation6.equals("o"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_cold_1;
                if (callback.widget.newsAnimation6.equals("p"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_hot;
                if (callback.widget.newsAnimation6.equals("q"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_avatar_q;
                if (callback.widget.newsAnimation6.equals("cold"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_cold_1;
                if (callback.widget.newsAnimation6.equals("hot"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_hot;
                if (callback.widget.newsAnimation6.equals("maku"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_maku;
                // updateWidget follows this block with all writes done. Because it runs inside the
                // try, an ArrayIndexOutOfBoundsException thrown from it would also lead to
                // updateWidgetServerDown.
                if (callback.widget.newsAnimation6.equals("sun"))
                    callback.widget.widget_animation[callback.widget.numarray] =
                            R.drawable.fahsai_sun;
            }
            //Sixth news data
            callback.widget.updateWidget(callback.context);
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            // Only a JSON failure or a response with fewer than 18 pieces reaches this branch, and
            // it shows the server-down state instead
            // of the normal update. Values already written to the widget's fields before the
            // exception are not rolled back.
            e.printStackTrace();
            // This can run after any step has failed. If the exception came from a display block,
            // the preferences have already been applied and numarray may have advanced, so the
            // server-down view can appear alongside newly saved news values.
            callback.widget.updateWidgetServerDown(callback.context);
        }
    }
}
