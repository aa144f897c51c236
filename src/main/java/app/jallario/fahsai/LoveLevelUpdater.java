/*
 * Parses one server reply and redraws a screen from it. run reads the JSON key message_fahsai_rub
 * and passes its value through MCrypt.decrypt. It splits the result on a fixed separator into at
 * least eleven positional fields, then writes them to views reached through the
 * LoveResponseHandler it was built with. The level field selects one of ninety-one exact level
 * strings that each fix the images of ten hearts, a flag field enables or disables a button, the
 * first field goes through showHtml.fromHtml, and eight more go to plain text views. The
 * activity's dialog is dismissed on success and on failure, and failure ends with a toast call
 * instead of any view update. Because run changes Android view state, it has to execute on the
 * thread that owns those views.
 */
package app.jallario.fahsai;

import android.widget.Button;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Runnable that carries its inputs as final fields: the caller builds it with the handler and
 * the raw response, then hands it to whatever executes Runnables. Nothing is parsed or drawn until
 * run is called, and every call to run repeats the whole parse, decryption and redraw from the
 * same stored string, so the object holds no progress between runs.
 */
class LoveLevelUpdater
implements Runnable {
    /**
     * handler supplies every target run writes to: its activity (for findViewById, showHtml,
     * dialog and showtoastandexit), its button, its messageView and eight info views. None of
     * these is null-checked here, so all of them must be set before run executes, or a
     * NullPointerException escapes run, because the catch below only takes JSONException.
     */
    final activity_love.LoveResponseHandler handler;
    /**
     * response is the raw reply text and is expected to parse as a JSON object. It is only read in
     * run and never reassigned, so running the same instance twice produces the same screen both
     * times.
     */
    final String response;

    /**
     * The constructor only stores its two arguments, and the parameter named string becomes
     * response. No parsing or validation happens here, so a malformed reply is only detected
     * later, when run reaches the parsing step.
     */
    LoveLevelUpdater(activity_love.LoveResponseHandler handler, String string) {
        this.handler = handler;
        this.response = string;
    }

    /**
     * run works in four stages: it looks up the ten heart views, parses and decrypts the response
     * into eleven trimmed fields, sets the button, message and hearts, and then dismisses the
     * dialog and fills the eight info texts. A JSONException anywhere in the second stage skips
     * everything after it and jumps to the catch at the end. Other runtime exceptions are not
     * caught by this method and leave run.
     */
    @Override
    public void run() {
        // The ten heart ImageViews are looked up by id on every run, before the try, so a failed
        // lookup is outside the JSONException handling. findViewById returns null for an id
        // missing from the current layout, and each cast assumes that the id belongs to an
        // ImageView, so the layout must contain all ten ids as image views.
        ImageView pic1 = (ImageView)handler.activity.findViewById(R.id.love_lv_pic_1);
        ImageView pic2 = (ImageView)handler.activity.findViewById(R.id.love_lv_pic_2);
        ImageView pic3 = (ImageView)handler.activity.findViewById(R.id.love_lv_pic_3);
        ImageView pic4 = (ImageView)handler.activity.findViewById(R.id.love_lv_pic_4);
        ImageView pic5 = (ImageView)handler.activity.findViewById(R.id.love_lv_pic_5);
        ImageView pic6 = (ImageView)handler.activity.findViewById(R.id.love_lv_pic_6);
        ImageView pic7 = (ImageView)handler.activity.findViewById(R.id.love_lv_pic_7);
        ImageView pic8 = (ImageView)handler.activity.findViewById(R.id.love_lv_pic_8);
        ImageView pic9 = (ImageView)handler.activity.findViewById(R.id.love_lv_pic_9);
        ImageView pic10 = (ImageView)handler.activity.findViewById(R.id.love_lv_pic_10);
        try {
            // new JSONObject throws JSONException when response does not parse as a JSON object,
            // and getString throws it when the key message_fahsai_rub is absent. Both cases
            // therefore take the catch at the end before any view has been written.
            String string = new JSONObject(this.response).getString("message_fahsai_rub");
            // A new MCrypt is created on every run. Whatever key or state it uses is defined in
            // that class, and only its decrypt method is used here.
            MCrypt mCrypt = new MCrypt();
            try {
                // The decrypt result is wrapped in new String and replaces the encrypted value
                // held in string, so the split and every step after it work on the decrypted text
                // rather than on the JSON value.
                string = new String(mCrypt.decrypt(string));
            }
            catch (Exception exception) {
                // If decryption throws, the stack trace is printed and the failure is passed on as
                // a JSONException, so the catch at the end handles it.
                exception.printStackTrace();
                throw new JSONException(exception.toString());
            }
            // String.split treats its argument as a regular expression. This separator holds only
            // letters, so it matches literally. split also drops trailing empty strings: a
            // decrypted text of the form A, separator, B, separator, separator gives two parts,
            // not four. Fields that are empty at the end therefore count against the eleven-field
            // minimum checked just below, and a reply that uses the placeholder token for them
            // keeps the count intact.
            String[] parts = string.split("jkgxjkwjuhv");
            // Fields are positional, and at least 11 are needed (indices 0..10). Any extra fields
            // are ignored. With fewer, a JSONException is thrown so the catch below handles it.
            if (parts.length < 11) {
                throw new JSONException("Expected 11 fields but got " + parts.length);
            }
            // Field positions are: 0 is the message (rendered through fromHtml), 1 is the level, 2
            // to 7 are the first six info texts, 8 is the button flag, and 9 and 10 are the
            // seventh and eighth info texts. The flag sits between the sixth and seventh info
            // fields, so adding, removing or reordering a field on either side shifts every later
            // index and must be matched by the sender.
            String messagePart = parts[0];
            String levelPart = parts[1];
            String firstInfoPart = parts[2];
            String secondInfoPart = parts[3];
            String thirdInfoPart = parts[4];
            String fourthInfoPart = parts[5];
            String fifthInfoPart = parts[6];
            String sixthInfoPart = parts[7];
            String buttonFlagPart = parts[8];
            String seventhInfoPart = parts[9];
            String eighthInfoPart = parts[10];
            // Every field is trimmed before it is used. Spaces or line breaks around a separator
            // therefore affect neither the level comparison, the button flag test nor the
            // placeholder match below, and the info views never show leading or trailing
            // whitespace. Whitespace inside a field is kept.
            String message = messagePart.trim();
            String level = levelPart.trim();
            String firstInfo = firstInfoPart.trim();
            String secondInfo = secondInfoPart.trim();
            String thirdInfo = thirdInfoPart.trim();
            String fourthInfo = fourthInfoPart.trim();
            String fifthInfo = fifthInfoPart.trim();
            String sixthInfo = sixthInfoPart.trim();
            String buttonFlag = buttonFlagPart.trim();
            String seventhInfo = seventhInfoPart.trim();
            String eighthInfo = eighthInfoPart.trim();
            // A field whose trimmed value equals the fixed token wju6fgpvjkot becomes an empty
            // string. The same rule is applied to each of the eleven fields separately, and only
            // on an exact, case-sensitive match, so a field that merely contains the token inside
            // longer text is left as it is.
            if (message.equals("wju6fgpvjkot")) {
                message = "";
            }
            // An emptied level matches none of the lvN strings in the chain below, so it falls to
            // the final else, which draws ten heart_gray hearts, the same picture as lv0.
            if (level.equals("wju6fgpvjkot")) {
                level = "";
            }
            // Example for any info field: a part of two spaces, the token, and one space trims to
            // the token, becomes an empty string here, and the matching view is later set to show
            // no text.
            if (firstInfo.equals("wju6fgpvjkot")) {
                firstInfo = "";
            }
            if (secondInfo.equals("wju6fgpvjkot")) {
                secondInfo = "";
            }
            if (thirdInfo.equals("wju6fgpvjkot")) {
                thirdInfo = "";
            }
            if (fourthInfo.equals("wju6fgpvjkot")) {
                fourthInfo = "";
            }
            if (fifthInfo.equals("wju6fgpvjkot")) {
                fifthInfo = "";
            }
            if (sixthInfo.equals("wju6fgpvjkot")) {
                sixthInfo = "";
            }
            // This replacement drives the button. A flag field holding only the token, or only
            // whitespace, ends up empty and disables the button. Any other text, for example 0 or
            // false, is non-empty and enables it, because the flag's content is never interpreted.
            if (buttonFlag.equals("wju6fgpvjkot")) {
                buttonFlag = "";
            }
            // seventhInfo and eighthInfo come from parts[9] and parts[10], after the button flag,
            // but they follow the same token rule as the six earlier info texts.
            if (seventhInfo.equals("wju6fgpvjkot")) {
                seventhInfo = "";
            }
            if (eighthInfo.equals("wju6fgpvjkot")) {
                eighthInfo = "";
            }
            Button button = handler.button;
            // enabled is true exactly when the trimmed flag is non-empty after the token swap. The
            // flag text is used for nothing else.
            boolean enabled = !buttonFlag.equals("");
            button.setEnabled(enabled);
            // Only the message field goes through the activity's showHtml.fromHtml before setText,
            // so the view receives that call's result rather than the raw field. The eight info
            // fields are passed to setText unchanged, and an empty message sets empty content.
            handler.messageView.setText(handler.activity.showHtml.fromHtml(message));
            // Every ten levels the hearts fill up with the next colour over the previous one.
            if (level.equals("lv0")) {
                // The chain compares level with exact strings from lv0 to lv90. For lvN with N
                // from 1 to 90, take s = (N − 1) / 10 in integer division and k = N − 10·s (1 to
                // 10). The first k hearts from pic1 get the stage's new drawable and the others
                // keep the previous stage's drawable. The colours cycle red, pink, blue, and the
                // suffix moves from lv_0 to lv_1 to lv_2 every thirty levels. lv0 itself draws all
                // ten heart_gray.
                pic1.setImageResource(R.drawable.heart_gray);
                pic2.setImageResource(R.drawable.heart_gray);
                pic3.setImageResource(R.drawable.heart_gray);
                pic4.setImageResource(R.drawable.heart_gray);
                pic5.setImageResource(R.drawable.heart_gray);
                pic6.setImageResource(R.drawable.heart_gray);
                pic7.setImageResource(R.drawable.heart_gray);
                pic8.setImageResource(R.drawable.heart_gray);
                pic9.setImageResource(R.drawable.heart_gray);
                pic10.setImageResource(R.drawable.heart_gray);
            } else if (level.equals("lv1")) {
                // lv1: s = 0 and k = 1 − 0 = 1, so only pic1 becomes heart_red_lv_0, and pic2 to
                // pic10 keep the heart_gray base that lv0 uses.
                pic1.setImageResource(R.drawable.heart_red_lv_0);
                pic2.setImageResource(R.drawable.heart_gray);
                pic3.setImageResource(R.drawable.heart_gray);
                pic4.setImageResource(R.drawable.heart_gray);
                pic5.setImageResource(R.drawable.heart_gray);
                pic6.setImageResource(R.drawable.heart_gray);
                pic7.setImageResource(R.drawable.heart_gray);
                pic8.setImageResource(R.drawable.heart_gray);
                pic9.setImageResource(R.drawable.heart_gray);
                pic10.setImageResource(R.drawable.heart_gray);
            } else if (level.equals("lv2")) {
                // lv2: k = 2, so the two leftmost hearts are heart_red_lv_0 and the other eight
                // stay heart_gray.
                pic1.setImageResource(R.drawable.heart_red_lv_0);
                pic2.setImageResource(R.drawable.heart_red_lv_0);
                pic3.setImageResource(R.drawable.heart_gray);
                pic4.setImageResource(R.drawable.heart_gray);
                pic5.setImageResource(R.drawable.heart_gray);
                pic6.setImageResource(R.drawable.heart_gray);
                pic7.setImageResource(R.drawable.heart_gray);
                pic8.setImageResource(R.drawable.heart_gray);
                pic9.setImageResource(R.drawable.heart_gray);
                pic10.setImageResource(R.drawable.heart_gray);
            } else if (level.equals("lv3")) {
                // lv3: k = 3, giving three heart_red_lv_0 then seven heart_gray. Every branch
                // writes all ten views, so images set by an earlier run never remain.
                pic1.setImageResource(R.drawable.heart_red_lv_0);
                pic2.setImageResource(R.drawable.heart_red_lv_0);
                pic3.setImageResource(R.drawable.heart_red_lv_0);
                pic4.setImageResource(R.drawable.heart_gray);
                pic5.setImageResource(R.drawable.heart_gray);
                pic6.setImageResource(R.drawable.heart_gray);
                pic7.setImageResource(R.drawable.heart_gray);
                pic8.setImageResource(R.drawable.heart_gray);
                pic9.setImageResource(R.drawable.heart_gray);
                pic10.setImageResource(R.drawable.heart_gray);
            } else if (level.equals("lv4")) {
                // lv4: k = 4, giving four red hearts counted from pic1 and six gray hearts from
                // pic5 to pic10.
                pic1.setImageResource(R.drawable.heart_red_lv_0);
                pic2.setImageResource(R.drawable.heart_red_lv_0);
                pic3.setImageResource(R.drawable.heart_red_lv_0);
                pic4.setImageResource(R.drawable.heart_red_lv_0);
                pic5.setImageResource(R.drawable.heart_gray);
                pic6.setImageResource(R.drawable.heart_gray);
                pic7.setImageResource(R.drawable.heart_gray);
                pic8.setImageResource(R.drawable.heart_gray);
                pic9.setImageResource(R.drawable.heart_gray);
                pic10.setImageResource(R.drawable.heart_gray);
            } else if (level.equals("lv5")) {
                // lv5: k = 5, the midpoint of the first stage, so pic1 to pic5 are red and pic6 to
                // pic10 are gray.
                pic1.setImageResource(R.drawable.heart_red_lv_0);
                pic2.setImageResource(R.drawable.heart_red_lv_0);
                pic3.setImageResource(R.drawable.heart_red_lv_0);
                pic4.setImageResource(R.drawable.heart_red_lv_0);
                pic5.setImageResource(R.drawable.heart_red_lv_0);
                pic6.setImageResource(R.drawable.heart_gray);
                pic7.setImageResource(R.drawable.heart_gray);
                pic8.setImageResource(R.drawable.heart_gray);
                pic9.setImageResource(R.drawable.heart_gray);
                pic10.setImageResource(R.drawable.heart_gray);
            } else if (level.equals("lv6")) {
                // lv6: k = 6, leaving six heart_red_lv_0 and four heart_gray.
                pic1.setImageResource(R.drawable.heart_red_lv_0);
                pic2.setImageResource(R.drawable.heart_red_lv_0);
                pic3.setImageResource(R.drawable.heart_red_lv_0);
                pic4.setImageResource(R.drawable.heart_red_lv_0);
                pic5.setImageResource(R.drawable.heart_red_lv_0);
                pic6.setImageResource(R.drawable.heart_red_lv_0);
                pic7.setImageResource(R.drawable.heart_gray);
                pic8.setImageResource(R.drawable.heart_gray);
                pic9.setImageResource(R.drawable.heart_gray);
                pic10.setImageResource(R.drawable.heart_gray);
            } else if (level.equals("lv7")) {
                // lv7: k = 7, leaving seven red hearts and three gray ones at pic8, pic9 and
                // pic10.
                pic1.setImageResource(R.drawable.heart_red_lv_0);
                pic2.setImageResource(R.drawable.heart_red_lv_0);
                pic3.setImageResource(R.drawable.heart_red_lv_0);
                pic4.setImageResource(R.drawable.heart_red_lv_0);
                pic5.setImageResource(R.drawable.heart_red_lv_0);
                pic6.setImageResource(R.drawable.heart_red_lv_0);
                pic7.setImageResource(R.drawable.heart_red_lv_0);
                pic8.setImageResource(R.drawable.heart_gray);
                pic9.setImageResource(R.drawable.heart_gray);
                pic10.setImageResource(R.drawable.heart_gray);
            } else if (level.equals("lv8")) {
                // lv8: k = 8, so only pic9 and pic10 remain heart_gray.
                pic1.setImageResource(R.drawable.heart_red_lv_0);
                pic2.setImageResource(R.drawable.heart_red_lv_0);
                pic3.setImageResource(R.drawable.heart_red_lv_0);
                pic4.setImageResource(R.drawable.heart_red_lv_0);
                pic5.setImageResource(R.drawable.heart_red_lv_0);
                pic6.setImageResource(R.drawable.heart_red_lv_0);
                pic7.setImageResource(R.drawable.heart_red_lv_0);
                pic8.setImageResource(R.drawable.heart_red_lv_0);
                pic9.setImageResource(R.drawable.heart_gray);
                pic10.setImageResource(R.drawable.heart_gray);
            } else if (level.equals("lv9")) {
                // lv9: k = 9, so pic10 is the last heart_gray before the first stage is full.
                pic1.setImageResource(R.drawable.heart_red_lv_0);
                pic2.setImageResource(R.drawable.heart_red_lv_0);
                pic3.setImageResource(R.drawable.heart_red_lv_0);
                pic4.setImageResource(R.drawable.heart_red_lv_0);
                pic5.setImageResource(R.drawable.heart_red_lv_0);
                pic6.setImageResource(R.drawable.heart_red_lv_0);
                pic7.setImageResource(R.drawable.heart_red_lv_0);
                pic8.setImageResource(R.drawable.heart_red_lv_0);
                pic9.setImageResource(R.drawable.heart_red_lv_0);
                pic10.setImageResource(R.drawable.heart_gray);
            } else if (level.equals("lv10")) {
                // lv10: s = (10 − 1) / 10 = 0 and k = 10 − 0 = 10, so all ten hearts are
                // heart_red_lv_0 and no gray is left. This full red row is the base that the next
                // stage draws over.
                pic1.setImageResource(R.drawable.heart_red_lv_0);
                pic2.setImageResource(R.drawable.heart_red_lv_0);
                pic3.setImageResource(R.drawable.heart_red_lv_0);
                pic4.setImageResource(R.drawable.heart_red_lv_0);
                pic5.setImageResource(R.drawable.heart_red_lv_0);
                pic6.setImageResource(R.drawable.heart_red_lv_0);
                pic7.setImageResource(R.drawable.heart_red_lv_0);
                pic8.setImageResource(R.drawable.heart_red_lv_0);
                pic9.setImageResource(R.drawable.heart_red_lv_0);
                pic10.setImageResource(R.drawable.heart_red_lv_0);
            } else if (level.equals("lv11")) {
                // lv11: s = (11 − 1) / 10 = 1 and k = 11 − 10 = 1, so pic1 becomes heart_pink_lv_0
                // on top of the full red row of lv10.
                pic1.setImageResource(R.drawable.heart_pink_lv_0);
                pic2.setImageResource(R.drawable.heart_red_lv_0);
                pic3.setImageResource(R.drawable.heart_red_lv_0);
                pic4.setImageResource(R.drawable.heart_red_lv_0);
                pic5.setImageResource(R.drawable.heart_red_lv_0);
                pic6.setImageResource(R.drawable.heart_red_lv_0);
                pic7.setImageResource(R.drawable.heart_red_lv_0);
                pic8.setImageResource(R.drawable.heart_red_lv_0);
                pic9.setImageResource(R.drawable.heart_red_lv_0);
                pic10.setImageResource(R.drawable.heart_red_lv_0);
            } else if (level.equals("lv12")) {
                // lv12: k = 12 − 10 = 2, giving two heart_pink_lv_0 followed by eight
                // heart_red_lv_0.
                pic1.setImageResource(R.drawable.heart_pink_lv_0);
                pic2.setImageResource(R.drawable.heart_pink_lv_0);
                pic3.setImageResource(R.drawable.heart_red_lv_0);
                pic4.setImageResource(R.drawable.heart_red_lv_0);
                pic5.setImageResource(R.drawable.heart_red_lv_0);
                pic6.setImageResource(R.drawable.heart_red_lv_0);
                pic7.setImageResource(R.drawable.heart_red_lv_0);
                pic8.setImageResource(R.drawable.heart_red_lv_0);
                pic9.setImageResource(R.drawable.heart_red_lv_0);
                pic10.setImageResource(R.drawable.heart_red_lv_0);
            } else if (level.equals("lv13")) {
                // lv13: k = 3, so pic1 to pic3 are pink and pic4 to pic10 keep the red of lv10.
                pic1.setImageResource(R.drawable.heart_pink_lv_0);
                pic2.setImageResource(R.drawable.heart_pink_lv_0);
                pic3.setImageResource(R.drawable.heart_pink_lv_0);
                pic4.setImageResource(R.drawable.heart_red_lv_0);
                pic5.setImageResource(R.drawable.heart_red_lv_0);
                pic6.setImageResource(R.drawable.heart_red_lv_0);
                pic7.setImageResource(R.drawable.heart_red_lv_0);
                pic8.setImageResource(R.drawable.heart_red_lv_0);
                pic9.setImageResource(R.drawable.heart_red_lv_0);
                pic10.setImageResource(R.drawable.heart_red_lv_0);
            } else if (level.equals("lv14")) {
                // lv14: k = 14 − 10 = 4, giving four pink hearts and six red ones.
                pic1.setImageResource(R.drawable.heart_pink_lv_0);
                pic2.setImageResource(R.drawable.heart_pink_lv_0);
                pic3.setImageResource(R.drawable.heart_pink_lv_0);
                pic4.setImageResource(R.drawable.heart_pink_lv_0);
                pic5.setImageResource(R.drawable.heart_red_lv_0);
                pic6.setImageResource(R.drawable.heart_red_lv_0);
                pic7.setImageResource(R.drawable.heart_red_lv_0);
                pic8.setImageResource(R.drawable.heart_red_lv_0);
                pic9.setImageResource(R.drawable.heart_red_lv_0);
                pic10.setImageResource(R.drawable.heart_red_lv_0);
            } else if (level.equals("lv15")) {
                // lv15: k = 5, an even split of five heart_pink_lv_0 and five heart_red_lv_0.
                pic1.setImageResource(R.drawable.heart_pink_lv_0);
                pic2.setImageResource(R.drawable.heart_pink_lv_0);
                pic3.setImageResource(R.drawable.heart_pink_lv_0);
                pic4.setImageResource(R.drawable.heart_pink_lv_0);
                pic5.setImageResource(R.drawable.heart_pink_lv_0);
                pic6.setImageResource(R.drawable.heart_red_lv_0);
                pic7.setImageResource(R.drawable.heart_red_lv_0);
                pic8.setImageResource(R.drawable.heart_red_lv_0);
                pic9.setImageResource(R.drawable.heart_red_lv_0);
                pic10.setImageResource(R.drawable.heart_red_lv_0);
            } else if (level.equals("lv16")) {
                // lv16: k = 6, giving six pink hearts, while pic7 to pic10 stay red.
                pic1.setImageResource(R.drawable.heart_pink_lv_0);
                pic2.setImageResource(R.drawable.heart_pink_lv_0);
                pic3.setImageResource(R.drawable.heart_pink_lv_0);
                pic4.setImageResource(R.drawable.heart_pink_lv_0);
                pic5.setImageResource(R.drawable.heart_pink_lv_0);
                pic6.setImageResource(R.drawable.heart_pink_lv_0);
                pic7.setImageResource(R.drawable.heart_red_lv_0);
                pic8.setImageResource(R.drawable.heart_red_lv_0);
                pic9.setImageResource(R.drawable.heart_red_lv_0);
                pic10.setImageResource(R.drawable.heart_red_lv_0);
            } else if (level.equals("lv17")) {
                // lv17: k = 17 − 10 = 7, leaving three red hearts at the right end.
                pic1.setImageResource(R.drawable.heart_pink_lv_0);
                pic2.setImageResource(R.drawable.heart_pink_lv_0);
                pic3.setImageResource(R.drawable.heart_pink_lv_0);
                pic4.setImageResource(R.drawable.heart_pink_lv_0);
                pic5.setImageResource(R.drawable.heart_pink_lv_0);
                pic6.setImageResource(R.drawable.heart_pink_lv_0);
                pic7.setImageResource(R.drawable.heart_pink_lv_0);
                pic8.setImageResource(R.drawable.heart_red_lv_0);
                pic9.setImageResource(R.drawable.heart_red_lv_0);
                pic10.setImageResource(R.drawable.heart_red_lv_0);
            } else if (level.equals("lv18")) {
                // lv18: k = 8, so only pic9 and pic10 keep heart_red_lv_0.
                pic1.setImageResource(R.drawable.heart_pink_lv_0);
                pic2.setImageResource(R.drawable.heart_pink_lv_0);
                pic3.setImageResource(R.drawable.heart_pink_lv_0);
                pic4.setImageResource(R.drawable.heart_pink_lv_0);
                pic5.setImageResource(R.drawable.heart_pink_lv_0);
                pic6.setImageResource(R.drawable.heart_pink_lv_0);
                pic7.setImageResource(R.drawable.heart_pink_lv_0);
                pic8.setImageResource(R.drawable.heart_pink_lv_0);
                pic9.setImageResource(R.drawable.heart_red_lv_0);
                pic10.setImageResource(R.drawable.heart_red_lv_0);
            } else if (level.equals("lv19")) {
                // lv19: k = 9, so pic10 is the last red heart of the second stage.
                pic1.setImageResource(R.drawable.heart_pink_lv_0);
                pic2.setImageResource(R.drawable.heart_pink_lv_0);
                pic3.setImageResource(R.drawable.heart_pink_lv_0);
                pic4.setImageResource(R.drawable.heart_pink_lv_0);
                pic5.setImageResource(R.drawable.heart_pink_lv_0);
                pic6.setImageResource(R.drawable.heart_pink_lv_0);
                pic7.setImageResource(R.drawable.heart_pink_lv_0);
                pic8.setImageResource(R.drawable.heart_pink_lv_0);
                pic9.setImageResource(R.drawable.heart_pink_lv_0);
                pic10.setImageResource(R.drawable.heart_red_lv_0);
            } else if (level.equals("lv20")) {
                // lv20: s = (20 − 1) / 10 = 1 and k = 20 − 10 = 10, so all ten are
                // heart_pink_lv_0, the base for the blue stage that follows.
                pic1.setImageResource(R.drawable.heart_pink_lv_0);
                pic2.setImageResource(R.drawable.heart_pink_lv_0);
                pic3.setImageResource(R.drawable.heart_pink_lv_0);
                pic4.setImageResource(R.drawable.heart_pink_lv_0);
                pic5.setImageResource(R.drawable.heart_pink_lv_0);
                pic6.setImageResource(R.drawable.heart_pink_lv_0);
                pic7.setImageResource(R.drawable.heart_pink_lv_0);
                pic8.setImageResource(R.drawable.heart_pink_lv_0);
                pic9.setImageResource(R.drawable.heart_pink_lv_0);
                pic10.setImageResource(R.drawable.heart_pink_lv_0);
            } else if (level.equals("lv21")) {
                // lv21: s = 2 and k = 21 − 20 = 1, so pic1 turns heart_blue_lv_0 over the pink row
                // of lv20.
                pic1.setImageResource(R.drawable.heart_blue_lv_0);
                pic2.setImageResource(R.drawable.heart_pink_lv_0);
                pic3.setImageResource(R.drawable.heart_pink_lv_0);
                pic4.setImageResource(R.drawable.heart_pink_lv_0);
                pic5.setImageResource(R.drawable.heart_pink_lv_0);
                pic6.setImageResource(R.drawable.heart_pink_lv_0);
                pic7.setImageResource(R.drawable.heart_pink_lv_0);
                pic8.setImageResource(R.drawable.heart_pink_lv_0);
                pic9.setImageResource(R.drawable.heart_pink_lv_0);
                pic10.setImageResource(R.drawable.heart_pink_lv_0);
            } else if (level.equals("lv22")) {
                // lv22: k = 2, giving two heart_blue_lv_0 and eight heart_pink_lv_0.
                pic1.setImageResource(R.drawable.heart_blue_lv_0);
                pic2.setImageResource(R.drawable.heart_blue_lv_0);
                pic3.setImageResource(R.drawable.heart_pink_lv_0);
                pic4.setImageResource(R.drawable.heart_pink_lv_0);
                pic5.setImageResource(R.drawable.heart_pink_lv_0);
                pic6.setImageResource(R.drawable.heart_pink_lv_0);
                pic7.setImageResource(R.drawable.heart_pink_lv_0);
                pic8.setImageResource(R.drawable.heart_pink_lv_0);
                pic9.setImageResource(R.drawable.heart_pink_lv_0);
                pic10.setImageResource(R.drawable.heart_pink_lv_0);
            } else if (level.equals("lv23")) {
                // lv23: k = 23 − 20 = 3, giving three blue hearts on the left and seven pink ones.
                pic1.setImageResource(R.drawable.heart_blue_lv_0);
                pic2.setImageResource(R.drawable.heart_blue_lv_0);
                pic3.setImageResource(R.drawable.heart_blue_lv_0);
                pic4.setImageResource(R.drawable.heart_pink_lv_0);
                pic5.setImageResource(R.drawable.heart_pink_lv_0);
                pic6.setImageResource(R.drawable.heart_pink_lv_0);
                pic7.setImageResource(R.drawable.heart_pink_lv_0);
                pic8.setImageResource(R.drawable.heart_pink_lv_0);
                pic9.setImageResource(R.drawable.heart_pink_lv_0);
                pic10.setImageResource(R.drawable.heart_pink_lv_0);
            } else if (level.equals("lv24")) {
                // lv24: k = 4, giving four blue hearts and six pink ones.
                pic1.setImageResource(R.drawable.heart_blue_lv_0);
                pic2.setImageResource(R.drawable.heart_blue_lv_0);
                pic3.setImageResource(R.drawable.heart_blue_lv_0);
                pic4.setImageResource(R.drawable.heart_blue_lv_0);
                pic5.setImageResource(R.drawable.heart_pink_lv_0);
                pic6.setImageResource(R.drawable.heart_pink_lv_0);
                pic7.setImageResource(R.drawable.heart_pink_lv_0);
                pic8.setImageResource(R.drawable.heart_pink_lv_0);
                pic9.setImageResource(R.drawable.heart_pink_lv_0);
                pic10.setImageResource(R.drawable.heart_pink_lv_0);
            } else if (level.equals("lv25")) {
                // lv25: k = 5, so pic1 to pic5 are blue and pic6 to pic10 are pink.
                pic1.setImageResource(R.drawable.heart_blue_lv_0);
                pic2.setImageResource(R.drawable.heart_blue_lv_0);
                pic3.setImageResource(R.drawable.heart_blue_lv_0);
                pic4.setImageResource(R.drawable.heart_blue_lv_0);
                pic5.setImageResource(R.drawable.heart_blue_lv_0);
                pic6.setImageResource(R.drawable.heart_pink_lv_0);
                pic7.setImageResource(R.drawable.heart_pink_lv_0);
                pic8.setImageResource(R.drawable.heart_pink_lv_0);
                pic9.setImageResource(R.drawable.heart_pink_lv_0);
                pic10.setImageResource(R.drawable.heart_pink_lv_0);
            } else if (level.equals("lv26")) {
                // lv26: k = 26 − 20 = 6, giving six blue hearts and four pink ones.
                pic1.setImageResource(R.drawable.heart_blue_lv_0);
                pic2.setImageResource(R.drawable.heart_blue_lv_0);
                pic3.setImageResource(R.drawable.heart_blue_lv_0);
                pic4.setImageResource(R.drawable.heart_blue_lv_0);
                pic5.setImageResource(R.drawable.heart_blue_lv_0);
                pic6.setImageResource(R.drawable.heart_blue_lv_0);
                pic7.setImageResource(R.drawable.heart_pink_lv_0);
                pic8.setImageResource(R.drawable.heart_pink_lv_0);
                pic9.setImageResource(R.drawable.heart_pink_lv_0);
                pic10.setImageResource(R.drawable.heart_pink_lv_0);
            } else if (level.equals("lv27")) {
                // lv27: k = 7, so the pink hearts shrink to pic8, pic9 and pic10.
                pic1.setImageResource(R.drawable.heart_blue_lv_0);
                pic2.setImageResource(R.drawable.heart_blue_lv_0);
                pic3.setImageResource(R.drawable.heart_blue_lv_0);
                pic4.setImageResource(R.drawable.heart_blue_lv_0);
                pic5.setImageResource(R.drawable.heart_blue_lv_0);
                pic6.setImageResource(R.drawable.heart_blue_lv_0);
                pic7.setImageResource(R.drawable.heart_blue_lv_0);
                pic8.setImageResource(R.drawable.heart_pink_lv_0);
                pic9.setImageResource(R.drawable.heart_pink_lv_0);
                pic10.setImageResource(R.drawable.heart_pink_lv_0);
            } else if (level.equals("lv28")) {
                // lv28: k = 8, so two pink hearts remain, at pic9 and pic10.
                pic1.setImageResource(R.drawable.heart_blue_lv_0);
                pic2.setImageResource(R.drawable.heart_blue_lv_0);
                pic3.setImageResource(R.drawable.heart_blue_lv_0);
                pic4.setImageResource(R.drawable.heart_blue_lv_0);
                pic5.setImageResource(R.drawable.heart_blue_lv_0);
                pic6.setImageResource(R.drawable.heart_blue_lv_0);
                pic7.setImageResource(R.drawable.heart_blue_lv_0);
                pic8.setImageResource(R.drawable.heart_blue_lv_0);
                pic9.setImageResource(R.drawable.heart_pink_lv_0);
                pic10.setImageResource(R.drawable.heart_pink_lv_0);
            } else if (level.equals("lv29")) {
                // lv29: k = 9, so pic10 is the only heart_pink_lv_0 left.
                pic1.setImageResource(R.drawable.heart_blue_lv_0);
                pic2.setImageResource(R.drawable.heart_blue_lv_0);
                pic3.setImageResource(R.drawable.heart_blue_lv_0);
                pic4.setImageResource(R.drawable.heart_blue_lv_0);
                pic5.setImageResource(R.drawable.heart_blue_lv_0);
                pic6.setImageResource(R.drawable.heart_blue_lv_0);
                pic7.setImageResource(R.drawable.heart_blue_lv_0);
                pic8.setImageResource(R.drawable.heart_blue_lv_0);
                pic9.setImageResource(R.drawable.heart_blue_lv_0);
                pic10.setImageResource(R.drawable.heart_pink_lv_0);
            } else if (level.equals("lv30")) {
                // lv30: s = (30 − 1) / 10 = 2 and k = 10, giving ten heart_blue_lv_0. This ends
                // the first red, pink, blue cycle, and every heart drawn from lv1 to lv30 uses an
                // lv_0 drawable.
                pic1.setImageResource(R.drawable.heart_blue_lv_0);
                pic2.setImageResource(R.drawable.heart_blue_lv_0);
                pic3.setImageResource(R.drawable.heart_blue_lv_0);
                pic4.setImageResource(R.drawable.heart_blue_lv_0);
                pic5.setImageResource(R.drawable.heart_blue_lv_0);
                pic6.setImageResource(R.drawable.heart_blue_lv_0);
                pic7.setImageResource(R.drawable.heart_blue_lv_0);
                pic8.setImageResource(R.drawable.heart_blue_lv_0);
                pic9.setImageResource(R.drawable.heart_blue_lv_0);
                pic10.setImageResource(R.drawable.heart_blue_lv_0);
            } else if (level.equals("lv31")) {
                // lv31: s = 3 starts the second cycle, so the suffix moves from lv_0 to lv_1 and
                // the colour returns to red. k = 31 − 30 = 1 makes pic1 heart_red_lv_1 over nine
                // heart_blue_lv_0 carried over from lv30.
                pic1.setImageResource(R.drawable.heart_red_lv_1);
                pic2.setImageResource(R.drawable.heart_blue_lv_0);
                pic3.setImageResource(R.drawable.heart_blue_lv_0);
                pic4.setImageResource(R.drawable.heart_blue_lv_0);
                pic5.setImageResource(R.drawable.heart_blue_lv_0);
                pic6.setImageResource(R.drawable.heart_blue_lv_0);
                pic7.setImageResource(R.drawable.heart_blue_lv_0);
                pic8.setImageResource(R.drawable.heart_blue_lv_0);
                pic9.setImageResource(R.drawable.heart_blue_lv_0);
                pic10.setImageResource(R.drawable.heart_blue_lv_0);
            } else if (level.equals("lv32")) {
                // lv32: k = 2, giving two heart_red_lv_1 over the remaining eight heart_blue_lv_0.
                pic1.setImageResource(R.drawable.heart_red_lv_1);
                pic2.setImageResource(R.drawable.heart_red_lv_1);
                pic3.setImageResource(R.drawable.heart_blue_lv_0);
                pic4.setImageResource(R.drawable.heart_blue_lv_0);
                pic5.setImageResource(R.drawable.heart_blue_lv_0);
                pic6.setImageResource(R.drawable.heart_blue_lv_0);
                pic7.setImageResource(R.drawable.heart_blue_lv_0);
                pic8.setImageResource(R.drawable.heart_blue_lv_0);
                pic9.setImageResource(R.drawable.heart_blue_lv_0);
                pic10.setImageResource(R.drawable.heart_blue_lv_0);
            } else if (level.equals("lv33")) {
                // lv33: k = 33 − 30 = 3, giving three red_lv_1 and seven blue_lv_0. This stage
                // mixes suffixes because its base is the last colour of the previous cycle.
                pic1.setImageResource(R.drawable.heart_red_lv_1);
                pic2.setImageResource(R.drawable.heart_red_lv_1);
                pic3.setImageResource(R.drawable.heart_red_lv_1);
                pic4.setImageResource(R.drawable.heart_blue_lv_0);
                pic5.setImageResource(R.drawable.heart_blue_lv_0);
                pic6.setImageResource(R.drawable.heart_blue_lv_0);
                pic7.setImageResource(R.drawable.heart_blue_lv_0);
                pic8.setImageResource(R.drawable.heart_blue_lv_0);
                pic9.setImageResource(R.drawable.heart_blue_lv_0);
                pic10.setImageResource(R.drawable.heart_blue_lv_0);
            } else if (level.equals("lv34")) {
                // lv34: k = 4, giving four heart_red_lv_1 followed by six heart_blue_lv_0.
                pic1.setImageResource(R.drawable.heart_red_lv_1);
                pic2.setImageResource(R.drawable.heart_red_lv_1);
                pic3.setImageResource(R.drawable.heart_red_lv_1);
                pic4.setImageResource(R.drawable.heart_red_lv_1);
                pic5.setImageResource(R.drawable.heart_blue_lv_0);
                pic6.setImageResource(R.drawable.heart_blue_lv_0);
                pic7.setImageResource(R.drawable.heart_blue_lv_0);
                pic8.setImageResource(R.drawable.heart_blue_lv_0);
                pic9.setImageResource(R.drawable.heart_blue_lv_0);
                pic10.setImageResource(R.drawable.heart_blue_lv_0);
            } else if (level.equals("lv35")) {
                // lv35: k = 5, so half the row is red_lv_1 and half is blue_lv_0.
                pic1.setImageResource(R.drawable.heart_red_lv_1);
                pic2.setImageResource(R.drawable.heart_red_lv_1);
                pic3.setImageResource(R.drawable.heart_red_lv_1);
                pic4.setImageResource(R.drawable.heart_red_lv_1);
                pic5.setImageResource(R.drawable.heart_red_lv_1);
                pic6.setImageResource(R.drawable.heart_blue_lv_0);
                pic7.setImageResource(R.drawable.heart_blue_lv_0);
                pic8.setImageResource(R.drawable.heart_blue_lv_0);
                pic9.setImageResource(R.drawable.heart_blue_lv_0);
                pic10.setImageResource(R.drawable.heart_blue_lv_0);
            } else if (level.equals("lv36")) {
                // lv36: k = 36 − 30 = 6, giving six red_lv_1 and four blue_lv_0.
                pic1.setImageResource(R.drawable.heart_red_lv_1);
                pic2.setImageResource(R.drawable.heart_red_lv_1);
                pic3.setImageResource(R.drawable.heart_red_lv_1);
                pic4.setImageResource(R.drawable.heart_red_lv_1);
                pic5.setImageResource(R.drawable.heart_red_lv_1);
                pic6.setImageResource(R.drawable.heart_red_lv_1);
                pic7.setImageResource(R.drawable.heart_blue_lv_0);
                pic8.setImageResource(R.drawable.heart_blue_lv_0);
                pic9.setImageResource(R.drawable.heart_blue_lv_0);
                pic10.setImageResource(R.drawable.heart_blue_lv_0);
            } else if (level.equals("lv37")) {
                // lv37: k = 7, so three heart_blue_lv_0 remain, at pic8 to pic10.
                pic1.setImageResource(R.drawable.heart_red_lv_1);
                pic2.setImageResource(R.drawable.heart_red_lv_1);
                pic3.setImageResource(R.drawable.heart_red_lv_1);
                pic4.setImageResource(R.drawable.heart_red_lv_1);
                pic5.setImageResource(R.drawable.heart_red_lv_1);
                pic6.setImageResource(R.drawable.heart_red_lv_1);
                pic7.setImageResource(R.drawable.heart_red_lv_1);
                pic8.setImageResource(R.drawable.heart_blue_lv_0);
                pic9.setImageResource(R.drawable.heart_blue_lv_0);
                pic10.setImageResource(R.drawable.heart_blue_lv_0);
            } else if (level.equals("lv38")) {
                // lv38: k = 8, so blue_lv_0 is left only at pic9 and pic10.
                pic1.setImageResource(R.drawable.heart_red_lv_1);
                pic2.setImageResource(R.drawable.heart_red_lv_1);
                pic3.setImageResource(R.drawable.heart_red_lv_1);
                pic4.setImageResource(R.drawable.heart_red_lv_1);
                pic5.setImageResource(R.drawable.heart_red_lv_1);
                pic6.setImageResource(R.drawable.heart_red_lv_1);
                pic7.setImageResource(R.drawable.heart_red_lv_1);
                pic8.setImageResource(R.drawable.heart_red_lv_1);
                pic9.setImageResource(R.drawable.heart_blue_lv_0);
                pic10.setImageResource(R.drawable.heart_blue_lv_0);
            } else if (level.equals("lv39")) {
                // lv39: k = 9, so pic10 holds the last heart_blue_lv_0 that appears anywhere in
                // the chain.
                pic1.setImageResource(R.drawable.heart_red_lv_1);
                pic2.setImageResource(R.drawable.heart_red_lv_1);
                pic3.setImageResource(R.drawable.heart_red_lv_1);
                pic4.setImageResource(R.drawable.heart_red_lv_1);
                pic5.setImageResource(R.drawable.heart_red_lv_1);
                pic6.setImageResource(R.drawable.heart_red_lv_1);
                pic7.setImageResource(R.drawable.heart_red_lv_1);
                pic8.setImageResource(R.drawable.heart_red_lv_1);
                pic9.setImageResource(R.drawable.heart_red_lv_1);
                pic10.setImageResource(R.drawable.heart_blue_lv_0);
            } else if (level.equals("lv40")) {
                // lv40: s = (40 − 1) / 10 = 3 and k = 10, giving all ten heart_red_lv_1 as the
                // base for the pink_lv_1 stage.
                pic1.setImageResource(R.drawable.heart_red_lv_1);
                pic2.setImageResource(R.drawable.heart_red_lv_1);
                pic3.setImageResource(R.drawable.heart_red_lv_1);
                pic4.setImageResource(R.drawable.heart_red_lv_1);
                pic5.setImageResource(R.drawable.heart_red_lv_1);
                pic6.setImageResource(R.drawable.heart_red_lv_1);
                pic7.setImageResource(R.drawable.heart_red_lv_1);
                pic8.setImageResource(R.drawable.heart_red_lv_1);
                pic9.setImageResource(R.drawable.heart_red_lv_1);
                pic10.setImageResource(R.drawable.heart_red_lv_1);
            } else if (level.equals("lv41")) {
                // lv41: s = 4 and k = 41 − 40 = 1, so pic1 becomes heart_pink_lv_1 over the
                // red_lv_1 row.
                pic1.setImageResource(R.drawable.heart_pink_lv_1);
                pic2.setImageResource(R.drawable.heart_red_lv_1);
                pic3.setImageResource(R.drawable.heart_red_lv_1);
                pic4.setImageResource(R.drawable.heart_red_lv_1);
                pic5.setImageResource(R.drawable.heart_red_lv_1);
                pic6.setImageResource(R.drawable.heart_red_lv_1);
                pic7.setImageResource(R.drawable.heart_red_lv_1);
                pic8.setImageResource(R.drawable.heart_red_lv_1);
                pic9.setImageResource(R.drawable.heart_red_lv_1);
                pic10.setImageResource(R.drawable.heart_red_lv_1);
            } else if (level.equals("lv42")) {
                // lv42: k = 2, giving two heart_pink_lv_1 and eight heart_red_lv_1.
                pic1.setImageResource(R.drawable.heart_pink_lv_1);
                pic2.setImageResource(R.drawable.heart_pink_lv_1);
                pic3.setImageResource(R.drawable.heart_red_lv_1);
                pic4.setImageResource(R.drawable.heart_red_lv_1);
                pic5.setImageResource(R.drawable.heart_red_lv_1);
                pic6.setImageResource(R.drawable.heart_red_lv_1);
                pic7.setImageResource(R.drawable.heart_red_lv_1);
                pic8.setImageResource(R.drawable.heart_red_lv_1);
                pic9.setImageResource(R.drawable.heart_red_lv_1);
                pic10.setImageResource(R.drawable.heart_red_lv_1);
            } else if (level.equals("lv43")) {
                // lv43: k = 3, giving three pink_lv_1 and seven red_lv_1.
                pic1.setImageResource(R.drawable.heart_pink_lv_1);
                pic2.setImageResource(R.drawable.heart_pink_lv_1);
                pic3.setImageResource(R.drawable.heart_pink_lv_1);
                pic4.setImageResource(R.drawable.heart_red_lv_1);
                pic5.setImageResource(R.drawable.heart_red_lv_1);
                pic6.setImageResource(R.drawable.heart_red_lv_1);
                pic7.setImageResource(R.drawable.heart_red_lv_1);
                pic8.setImageResource(R.drawable.heart_red_lv_1);
                pic9.setImageResource(R.drawable.heart_red_lv_1);
                pic10.setImageResource(R.drawable.heart_red_lv_1);
            } else if (level.equals("lv44")) {
                // lv44: k = 44 − 40 = 4, giving four pink hearts and six red ones, all with the
                // lv_1 suffix.
                pic1.setImageResource(R.drawable.heart_pink_lv_1);
                pic2.setImageResource(R.drawable.heart_pink_lv_1);
                pic3.setImageResource(R.drawable.heart_pink_lv_1);
                pic4.setImageResource(R.drawable.heart_pink_lv_1);
                pic5.setImageResource(R.drawable.heart_red_lv_1);
                pic6.setImageResource(R.drawable.heart_red_lv_1);
                pic7.setImageResource(R.drawable.heart_red_lv_1);
                pic8.setImageResource(R.drawable.heart_red_lv_1);
                pic9.setImageResource(R.drawable.heart_red_lv_1);
                pic10.setImageResource(R.drawable.heart_red_lv_1);
            } else if (level.equals("lv45")) {
                // lv45: k = 5, so pic1 to pic5 are pink_lv_1 and pic6 to pic10 are red_lv_1.
                pic1.setImageResource(R.drawable.heart_pink_lv_1);
                pic2.setImageResource(R.drawable.heart_pink_lv_1);
                pic3.setImageResource(R.drawable.heart_pink_lv_1);
                pic4.setImageResource(R.drawable.heart_pink_lv_1);
                pic5.setImageResource(R.drawable.heart_pink_lv_1);
                pic6.setImageResource(R.drawable.heart_red_lv_1);
                pic7.setImageResource(R.drawable.heart_red_lv_1);
                pic8.setImageResource(R.drawable.heart_red_lv_1);
                pic9.setImageResource(R.drawable.heart_red_lv_1);
                pic10.setImageResource(R.drawable.heart_red_lv_1);
            } else if (level.equals("lv46")) {
                // lv46: k = 6, giving six pink_lv_1 and four red_lv_1.
                pic1.setImageResource(R.drawable.heart_pink_lv_1);
                pic2.setImageResource(R.drawable.heart_pink_lv_1);
                pic3.setImageResource(R.drawable.heart_pink_lv_1);
                pic4.setImageResource(R.drawable.heart_pink_lv_1);
                pic5.setImageResource(R.drawable.heart_pink_lv_1);
                pic6.setImageResource(R.drawable.heart_pink_lv_1);
                pic7.setImageResource(R.drawable.heart_red_lv_1);
                pic8.setImageResource(R.drawable.heart_red_lv_1);
                pic9.setImageResource(R.drawable.heart_red_lv_1);
                pic10.setImageResource(R.drawable.heart_red_lv_1);
            } else if (level.equals("lv47")) {
                // lv47: k = 7, so red_lv_1 stays only at pic8 to pic10.
                pic1.setImageResource(R.drawable.heart_pink_lv_1);
                pic2.setImageResource(R.drawable.heart_pink_lv_1);
                pic3.setImageResource(R.drawable.heart_pink_lv_1);
                pic4.setImageResource(R.drawable.heart_pink_lv_1);
                pic5.setImageResource(R.drawable.heart_pink_lv_1);
                pic6.setImageResource(R.drawable.heart_pink_lv_1);
                pic7.setImageResource(R.drawable.heart_pink_lv_1);
                pic8.setImageResource(R.drawable.heart_red_lv_1);
                pic9.setImageResource(R.drawable.heart_red_lv_1);
                pic10.setImageResource(R.drawable.heart_red_lv_1);
            } else if (level.equals("lv48")) {
                // lv48: k = 48 − 40 = 8, so two red_lv_1 hearts are left.
                pic1.setImageResource(R.drawable.heart_pink_lv_1);
                pic2.setImageResource(R.drawable.heart_pink_lv_1);
                pic3.setImageResource(R.drawable.heart_pink_lv_1);
                pic4.setImageResource(R.drawable.heart_pink_lv_1);
                pic5.setImageResource(R.drawable.heart_pink_lv_1);
                pic6.setImageResource(R.drawable.heart_pink_lv_1);
                pic7.setImageResource(R.drawable.heart_pink_lv_1);
                pic8.setImageResource(R.drawable.heart_pink_lv_1);
                pic9.setImageResource(R.drawable.heart_red_lv_1);
                pic10.setImageResource(R.drawable.heart_red_lv_1);
            } else if (level.equals("lv49")) {
                // lv49: k = 9, so pic10 alone keeps heart_red_lv_1.
                pic1.setImageResource(R.drawable.heart_pink_lv_1);
                pic2.setImageResource(R.drawable.heart_pink_lv_1);
                pic3.setImageResource(R.drawable.heart_pink_lv_1);
                pic4.setImageResource(R.drawable.heart_pink_lv_1);
                pic5.setImageResource(R.drawable.heart_pink_lv_1);
                pic6.setImageResource(R.drawable.heart_pink_lv_1);
                pic7.setImageResource(R.drawable.heart_pink_lv_1);
                pic8.setImageResource(R.drawable.heart_pink_lv_1);
                pic9.setImageResource(R.drawable.heart_pink_lv_1);
                pic10.setImageResource(R.drawable.heart_red_lv_1);
            } else if (level.equals("lv50")) {
                // lv50: s = (50 − 1) / 10 = 4 and k = 10, giving ten heart_pink_lv_1.
                pic1.setImageResource(R.drawable.heart_pink_lv_1);
                pic2.setImageResource(R.drawable.heart_pink_lv_1);
                pic3.setImageResource(R.drawable.heart_pink_lv_1);
                pic4.setImageResource(R.drawable.heart_pink_lv_1);
                pic5.setImageResource(R.drawable.heart_pink_lv_1);
                pic6.setImageResource(R.drawable.heart_pink_lv_1);
                pic7.setImageResource(R.drawable.heart_pink_lv_1);
                pic8.setImageResource(R.drawable.heart_pink_lv_1);
                pic9.setImageResource(R.drawable.heart_pink_lv_1);
                pic10.setImageResource(R.drawable.heart_pink_lv_1);
            } else if (level.equals("lv51")) {
                // lv51: s = 5 and k = 51 − 50 = 1, so pic1 becomes heart_blue_lv_1 over nine
                // heart_pink_lv_1.
                pic1.setImageResource(R.drawable.heart_blue_lv_1);
                pic2.setImageResource(R.drawable.heart_pink_lv_1);
                pic3.setImageResource(R.drawable.heart_pink_lv_1);
                pic4.setImageResource(R.drawable.heart_pink_lv_1);
                pic5.setImageResource(R.drawable.heart_pink_lv_1);
                pic6.setImageResource(R.drawable.heart_pink_lv_1);
                pic7.setImageResource(R.drawable.heart_pink_lv_1);
                pic8.setImageResource(R.drawable.heart_pink_lv_1);
                pic9.setImageResource(R.drawable.heart_pink_lv_1);
                pic10.setImageResource(R.drawable.heart_pink_lv_1);
            } else if (level.equals("lv52")) {
                // lv52: k = 2, giving two blue_lv_1 followed by eight pink_lv_1.
                pic1.setImageResource(R.drawable.heart_blue_lv_1);
                pic2.setImageResource(R.drawable.heart_blue_lv_1);
                pic3.setImageResource(R.drawable.heart_pink_lv_1);
                pic4.setImageResource(R.drawable.heart_pink_lv_1);
                pic5.setImageResource(R.drawable.heart_pink_lv_1);
                pic6.setImageResource(R.drawable.heart_pink_lv_1);
                pic7.setImageResource(R.drawable.heart_pink_lv_1);
                pic8.setImageResource(R.drawable.heart_pink_lv_1);
                pic9.setImageResource(R.drawable.heart_pink_lv_1);
                pic10.setImageResource(R.drawable.heart_pink_lv_1);
            } else if (level.equals("lv53")) {
                // lv53: k = 3, giving three blue_lv_1 and seven pink_lv_1.
                pic1.setImageResource(R.drawable.heart_blue_lv_1);
                pic2.setImageResource(R.drawable.heart_blue_lv_1);
                pic3.setImageResource(R.drawable.heart_blue_lv_1);
                pic4.setImageResource(R.drawable.heart_pink_lv_1);
                pic5.setImageResource(R.drawable.heart_pink_lv_1);
                pic6.setImageResource(R.drawable.heart_pink_lv_1);
                pic7.setImageResource(R.drawable.heart_pink_lv_1);
                pic8.setImageResource(R.drawable.heart_pink_lv_1);
                pic9.setImageResource(R.drawable.heart_pink_lv_1);
                pic10.setImageResource(R.drawable.heart_pink_lv_1);
            } else if (level.equals("lv54")) {
                // lv54: k = 54 − 50 = 4, giving four blue hearts and six pink ones, all at lv_1.
                pic1.setImageResource(R.drawable.heart_blue_lv_1);
                pic2.setImageResource(R.drawable.heart_blue_lv_1);
                pic3.setImageResource(R.drawable.heart_blue_lv_1);
                pic4.setImageResource(R.drawable.heart_blue_lv_1);
                pic5.setImageResource(R.drawable.heart_pink_lv_1);
                pic6.setImageResource(R.drawable.heart_pink_lv_1);
                pic7.setImageResource(R.drawable.heart_pink_lv_1);
                pic8.setImageResource(R.drawable.heart_pink_lv_1);
                pic9.setImageResource(R.drawable.heart_pink_lv_1);
                pic10.setImageResource(R.drawable.heart_pink_lv_1);
            } else if (level.equals("lv55")) {
                // lv55: k = 5, giving five blue_lv_1 followed by five pink_lv_1.
                pic1.setImageResource(R.drawable.heart_blue_lv_1);
                pic2.setImageResource(R.drawable.heart_blue_lv_1);
                pic3.setImageResource(R.drawable.heart_blue_lv_1);
                pic4.setImageResource(R.drawable.heart_blue_lv_1);
                pic5.setImageResource(R.drawable.heart_blue_lv_1);
                pic6.setImageResource(R.drawable.heart_pink_lv_1);
                pic7.setImageResource(R.drawable.heart_pink_lv_1);
                pic8.setImageResource(R.drawable.heart_pink_lv_1);
                pic9.setImageResource(R.drawable.heart_pink_lv_1);
                pic10.setImageResource(R.drawable.heart_pink_lv_1);
            } else if (level.equals("lv56")) {
                // lv56: k = 6, giving six blue_lv_1 and four pink_lv_1.
                pic1.setImageResource(R.drawable.heart_blue_lv_1);
                pic2.setImageResource(R.drawable.heart_blue_lv_1);
                pic3.setImageResource(R.drawable.heart_blue_lv_1);
                pic4.setImageResource(R.drawable.heart_blue_lv_1);
                pic5.setImageResource(R.drawable.heart_blue_lv_1);
                pic6.setImageResource(R.drawable.heart_blue_lv_1);
                pic7.setImageResource(R.drawable.heart_pink_lv_1);
                pic8.setImageResource(R.drawable.heart_pink_lv_1);
                pic9.setImageResource(R.drawable.heart_pink_lv_1);
                pic10.setImageResource(R.drawable.heart_pink_lv_1);
            } else if (level.equals("lv57")) {
                // lv57: k = 57 − 50 = 7, so pink_lv_1 remains only at pic8 to pic10.
                pic1.setImageResource(R.drawable.heart_blue_lv_1);
                pic2.setImageResource(R.drawable.heart_blue_lv_1);
                pic3.setImageResource(R.drawable.heart_blue_lv_1);
                pic4.setImageResource(R.drawable.heart_blue_lv_1);
                pic5.setImageResource(R.drawable.heart_blue_lv_1);
                pic6.setImageResource(R.drawable.heart_blue_lv_1);
                pic7.setImageResource(R.drawable.heart_blue_lv_1);
                pic8.setImageResource(R.drawable.heart_pink_lv_1);
                pic9.setImageResource(R.drawable.heart_pink_lv_1);
                pic10.setImageResource(R.drawable.heart_pink_lv_1);
            } else if (level.equals("lv58")) {
                // lv58: k = 8, so pink_lv_1 is left at pic9 and pic10.
                pic1.setImageResource(R.drawable.heart_blue_lv_1);
                pic2.setImageResource(R.drawable.heart_blue_lv_1);
                pic3.setImageResource(R.drawable.heart_blue_lv_1);
                pic4.setImageResource(R.drawable.heart_blue_lv_1);
                pic5.setImageResource(R.drawable.heart_blue_lv_1);
                pic6.setImageResource(R.drawable.heart_blue_lv_1);
                pic7.setImageResource(R.drawable.heart_blue_lv_1);
                pic8.setImageResource(R.drawable.heart_blue_lv_1);
                pic9.setImageResource(R.drawable.heart_pink_lv_1);
                pic10.setImageResource(R.drawable.heart_pink_lv_1);
            } else if (level.equals("lv59")) {
                // lv59: k = 9, so pic10 is the last heart_pink_lv_1.
                pic1.setImageResource(R.drawable.heart_blue_lv_1);
                pic2.setImageResource(R.drawable.heart_blue_lv_1);
                pic3.setImageResource(R.drawable.heart_blue_lv_1);
                pic4.setImageResource(R.drawable.heart_blue_lv_1);
                pic5.setImageResource(R.drawable.heart_blue_lv_1);
                pic6.setImageResource(R.drawable.heart_blue_lv_1);
                pic7.setImageResource(R.drawable.heart_blue_lv_1);
                pic8.setImageResource(R.drawable.heart_blue_lv_1);
                pic9.setImageResource(R.drawable.heart_blue_lv_1);
                pic10.setImageResource(R.drawable.heart_pink_lv_1);
            } else if (level.equals("lv60")) {
                // lv60: s = (60 − 1) / 10 = 5 and k = 10, giving ten heart_blue_lv_1, which ends
                // the lv_1 cycle.
                pic1.setImageResource(R.drawable.heart_blue_lv_1);
                pic2.setImageResource(R.drawable.heart_blue_lv_1);
                pic3.setImageResource(R.drawable.heart_blue_lv_1);
                pic4.setImageResource(R.drawable.heart_blue_lv_1);
                pic5.setImageResource(R.drawable.heart_blue_lv_1);
                pic6.setImageResource(R.drawable.heart_blue_lv_1);
                pic7.setImageResource(R.drawable.heart_blue_lv_1);
                pic8.setImageResource(R.drawable.heart_blue_lv_1);
                pic9.setImageResource(R.drawable.heart_blue_lv_1);
                pic10.setImageResource(R.drawable.heart_blue_lv_1);
            } else if (level.equals("lv61")) {
                // lv61: s = 6 opens the third cycle, so the suffix becomes lv_2 and the colour
                // returns to red. k = 61 − 60 = 1 puts heart_red_lv_2 at pic1 over nine
                // heart_blue_lv_1.
                pic1.setImageResource(R.drawable.heart_red_lv_2);
                pic2.setImageResource(R.drawable.heart_blue_lv_1);
                pic3.setImageResource(R.drawable.heart_blue_lv_1);
                pic4.setImageResource(R.drawable.heart_blue_lv_1);
                pic5.setImageResource(R.drawable.heart_blue_lv_1);
                pic6.setImageResource(R.drawable.heart_blue_lv_1);
                pic7.setImageResource(R.drawable.heart_blue_lv_1);
                pic8.setImageResource(R.drawable.heart_blue_lv_1);
                pic9.setImageResource(R.drawable.heart_blue_lv_1);
                pic10.setImageResource(R.drawable.heart_blue_lv_1);
            } else if (level.equals("lv62")) {
                // lv62: k = 2, giving two red_lv_2 and eight blue_lv_1.
                pic1.setImageResource(R.drawable.heart_red_lv_2);
                pic2.setImageResource(R.drawable.heart_red_lv_2);
                pic3.setImageResource(R.drawable.heart_blue_lv_1);
                pic4.setImageResource(R.drawable.heart_blue_lv_1);
                pic5.setImageResource(R.drawable.heart_blue_lv_1);
                pic6.setImageResource(R.drawable.heart_blue_lv_1);
                pic7.setImageResource(R.drawable.heart_blue_lv_1);
                pic8.setImageResource(R.drawable.heart_blue_lv_1);
                pic9.setImageResource(R.drawable.heart_blue_lv_1);
                pic10.setImageResource(R.drawable.heart_blue_lv_1);
            } else if (level.equals("lv63")) {
                // lv63: k = 3, giving three red_lv_2 and seven blue_lv_1.
                pic1.setImageResource(R.drawable.heart_red_lv_2);
                pic2.setImageResource(R.drawable.heart_red_lv_2);
                pic3.setImageResource(R.drawable.heart_red_lv_2);
                pic4.setImageResource(R.drawable.heart_blue_lv_1);
                pic5.setImageResource(R.drawable.heart_blue_lv_1);
                pic6.setImageResource(R.drawable.heart_blue_lv_1);
                pic7.setImageResource(R.drawable.heart_blue_lv_1);
                pic8.setImageResource(R.drawable.heart_blue_lv_1);
                pic9.setImageResource(R.drawable.heart_blue_lv_1);
                pic10.setImageResource(R.drawable.heart_blue_lv_1);
            } else if (level.equals("lv64")) {
                // lv64: k = 64 − 60 = 4, giving four red_lv_2 followed by six blue_lv_1.
                pic1.setImageResource(R.drawable.heart_red_lv_2);
                pic2.setImageResource(R.drawable.heart_red_lv_2);
                pic3.setImageResource(R.drawable.heart_red_lv_2);
                pic4.setImageResource(R.drawable.heart_red_lv_2);
                pic5.setImageResource(R.drawable.heart_blue_lv_1);
                pic6.setImageResource(R.drawable.heart_blue_lv_1);
                pic7.setImageResource(R.drawable.heart_blue_lv_1);
                pic8.setImageResource(R.drawable.heart_blue_lv_1);
                pic9.setImageResource(R.drawable.heart_blue_lv_1);
                pic10.setImageResource(R.drawable.heart_blue_lv_1);
            } else if (level.equals("lv65")) {
                // lv65: k = 5, so pic1 to pic5 are red_lv_2 and pic6 to pic10 are blue_lv_1.
                pic1.setImageResource(R.drawable.heart_red_lv_2);
                pic2.setImageResource(R.drawable.heart_red_lv_2);
                pic3.setImageResource(R.drawable.heart_red_lv_2);
                pic4.setImageResource(R.drawable.heart_red_lv_2);
                pic5.setImageResource(R.drawable.heart_red_lv_2);
                pic6.setImageResource(R.drawable.heart_blue_lv_1);
                pic7.setImageResource(R.drawable.heart_blue_lv_1);
                pic8.setImageResource(R.drawable.heart_blue_lv_1);
                pic9.setImageResource(R.drawable.heart_blue_lv_1);
                pic10.setImageResource(R.drawable.heart_blue_lv_1);
            } else if (level.equals("lv66")) {
                // lv66: k = 6, giving six red_lv_2 and four blue_lv_1.
                pic1.setImageResource(R.drawable.heart_red_lv_2);
                pic2.setImageResource(R.drawable.heart_red_lv_2);
                pic3.setImageResource(R.drawable.heart_red_lv_2);
                pic4.setImageResource(R.drawable.heart_red_lv_2);
                pic5.setImageResource(R.drawable.heart_red_lv_2);
                pic6.setImageResource(R.drawable.heart_red_lv_2);
                pic7.setImageResource(R.drawable.heart_blue_lv_1);
                pic8.setImageResource(R.drawable.heart_blue_lv_1);
                pic9.setImageResource(R.drawable.heart_blue_lv_1);
                pic10.setImageResource(R.drawable.heart_blue_lv_1);
            } else if (level.equals("lv67")) {
                // lv67: k = 67 − 60 = 7, so blue_lv_1 stays at pic8 to pic10.
                pic1.setImageResource(R.drawable.heart_red_lv_2);
                pic2.setImageResource(R.drawable.heart_red_lv_2);
                pic3.setImageResource(R.drawable.heart_red_lv_2);
                pic4.setImageResource(R.drawable.heart_red_lv_2);
                pic5.setImageResource(R.drawable.heart_red_lv_2);
                pic6.setImageResource(R.drawable.heart_red_lv_2);
                pic7.setImageResource(R.drawable.heart_red_lv_2);
                pic8.setImageResource(R.drawable.heart_blue_lv_1);
                pic9.setImageResource(R.drawable.heart_blue_lv_1);
                pic10.setImageResource(R.drawable.heart_blue_lv_1);
            } else if (level.equals("lv68")) {
                // lv68: k = 8, so blue_lv_1 remains only at pic9 and pic10.
                pic1.setImageResource(R.drawable.heart_red_lv_2);
                pic2.setImageResource(R.drawable.heart_red_lv_2);
                pic3.setImageResource(R.drawable.heart_red_lv_2);
                pic4.setImageResource(R.drawable.heart_red_lv_2);
                pic5.setImageResource(R.drawable.heart_red_lv_2);
                pic6.setImageResource(R.drawable.heart_red_lv_2);
                pic7.setImageResource(R.drawable.heart_red_lv_2);
                pic8.setImageResource(R.drawable.heart_red_lv_2);
                pic9.setImageResource(R.drawable.heart_blue_lv_1);
                pic10.setImageResource(R.drawable.heart_blue_lv_1);
            } else if (level.equals("lv69")) {
                // lv69: k = 9, so pic10 holds the last heart_blue_lv_1 in the chain.
                pic1.setImageResource(R.drawable.heart_red_lv_2);
                pic2.setImageResource(R.drawable.heart_red_lv_2);
                pic3.setImageResource(R.drawable.heart_red_lv_2);
                pic4.setImageResource(R.drawable.heart_red_lv_2);
                pic5.setImageResource(R.drawable.heart_red_lv_2);
                pic6.setImageResource(R.drawable.heart_red_lv_2);
                pic7.setImageResource(R.drawable.heart_red_lv_2);
                pic8.setImageResource(R.drawable.heart_red_lv_2);
                pic9.setImageResource(R.drawable.heart_red_lv_2);
                pic10.setImageResource(R.drawable.heart_blue_lv_1);
            } else if (level.equals("lv70")) {
                // lv70: s = (70 − 1) / 10 = 6 and k = 10, giving ten heart_red_lv_2.
                pic1.setImageResource(R.drawable.heart_red_lv_2);
                pic2.setImageResource(R.drawable.heart_red_lv_2);
                pic3.setImageResource(R.drawable.heart_red_lv_2);
                pic4.setImageResource(R.drawable.heart_red_lv_2);
                pic5.setImageResource(R.drawable.heart_red_lv_2);
                pic6.setImageResource(R.drawable.heart_red_lv_2);
                pic7.setImageResource(R.drawable.heart_red_lv_2);
                pic8.setImageResource(R.drawable.heart_red_lv_2);
                pic9.setImageResource(R.drawable.heart_red_lv_2);
                pic10.setImageResource(R.drawable.heart_red_lv_2);
            } else if (level.equals("lv71")) {
                // lv71: s = 7 and k = 71 − 70 = 1, so pic1 becomes heart_pink_lv_2 over nine
                // heart_red_lv_2.
                pic1.setImageResource(R.drawable.heart_pink_lv_2);
                pic2.setImageResource(R.drawable.heart_red_lv_2);
                pic3.setImageResource(R.drawable.heart_red_lv_2);
                pic4.setImageResource(R.drawable.heart_red_lv_2);
                pic5.setImageResource(R.drawable.heart_red_lv_2);
                pic6.setImageResource(R.drawable.heart_red_lv_2);
                pic7.setImageResource(R.drawable.heart_red_lv_2);
                pic8.setImageResource(R.drawable.heart_red_lv_2);
                pic9.setImageResource(R.drawable.heart_red_lv_2);
                pic10.setImageResource(R.drawable.heart_red_lv_2);
            } else if (level.equals("lv72")) {
                // lv72: k = 2, giving two pink_lv_2 and eight red_lv_2.
                pic1.setImageResource(R.drawable.heart_pink_lv_2);
                pic2.setImageResource(R.drawable.heart_pink_lv_2);
                pic3.setImageResource(R.drawable.heart_red_lv_2);
                pic4.setImageResource(R.drawable.heart_red_lv_2);
                pic5.setImageResource(R.drawable.heart_red_lv_2);
                pic6.setImageResource(R.drawable.heart_red_lv_2);
                pic7.setImageResource(R.drawable.heart_red_lv_2);
                pic8.setImageResource(R.drawable.heart_red_lv_2);
                pic9.setImageResource(R.drawable.heart_red_lv_2);
                pic10.setImageResource(R.drawable.heart_red_lv_2);
            } else if (level.equals("lv73")) {
                // lv73: k = 3, giving three pink_lv_2 and seven red_lv_2.
                pic1.setImageResource(R.drawable.heart_pink_lv_2);
                pic2.setImageResource(R.drawable.heart_pink_lv_2);
                pic3.setImageResource(R.drawable.heart_pink_lv_2);
                pic4.setImageResource(R.drawable.heart_red_lv_2);
                pic5.setImageResource(R.drawable.heart_red_lv_2);
                pic6.setImageResource(R.drawable.heart_red_lv_2);
                pic7.setImageResource(R.drawable.heart_red_lv_2);
                pic8.setImageResource(R.drawable.heart_red_lv_2);
                pic9.setImageResource(R.drawable.heart_red_lv_2);
                pic10.setImageResource(R.drawable.heart_red_lv_2);
            } else if (level.equals("lv74")) {
                // lv74: k = 74 − 70 = 4, giving four pink hearts and six red ones, all at lv_2.
                pic1.setImageResource(R.drawable.heart_pink_lv_2);
                pic2.setImageResource(R.drawable.heart_pink_lv_2);
                pic3.setImageResource(R.drawable.heart_pink_lv_2);
                pic4.setImageResource(R.drawable.heart_pink_lv_2);
                pic5.setImageResource(R.drawable.heart_red_lv_2);
                pic6.setImageResource(R.drawable.heart_red_lv_2);
                pic7.setImageResource(R.drawable.heart_red_lv_2);
                pic8.setImageResource(R.drawable.heart_red_lv_2);
                pic9.setImageResource(R.drawable.heart_red_lv_2);
                pic10.setImageResource(R.drawable.heart_red_lv_2);
            } else if (level.equals("lv75")) {
                // lv75: k = 5, giving five pink_lv_2 followed by five red_lv_2.
                pic1.setImageResource(R.drawable.heart_pink_lv_2);
                pic2.setImageResource(R.drawable.heart_pink_lv_2);
                pic3.setImageResource(R.drawable.heart_pink_lv_2);
                pic4.setImageResource(R.drawable.heart_pink_lv_2);
                pic5.setImageResource(R.drawable.heart_pink_lv_2);
                pic6.setImageResource(R.drawable.heart_red_lv_2);
                pic7.setImageResource(R.drawable.heart_red_lv_2);
                pic8.setImageResource(R.drawable.heart_red_lv_2);
                pic9.setImageResource(R.drawable.heart_red_lv_2);
                pic10.setImageResource(R.drawable.heart_red_lv_2);
            } else if (level.equals("lv76")) {
                // lv76: k = 6, giving six pink_lv_2 and four red_lv_2.
                pic1.setImageResource(R.drawable.heart_pink_lv_2);
                pic2.setImageResource(R.drawable.heart_pink_lv_2);
                pic3.setImageResource(R.drawable.heart_pink_lv_2);
                pic4.setImageResource(R.drawable.heart_pink_lv_2);
                pic5.setImageResource(R.drawable.heart_pink_lv_2);
                pic6.setImageResource(R.drawable.heart_pink_lv_2);
                pic7.setImageResource(R.drawable.heart_red_lv_2);
                pic8.setImageResource(R.drawable.heart_red_lv_2);
                pic9.setImageResource(R.drawable.heart_red_lv_2);
                pic10.setImageResource(R.drawable.heart_red_lv_2);
            } else if (level.equals("lv77")) {
                // lv77: k = 77 − 70 = 7, so red_lv_2 remains only at pic8 to pic10.
                pic1.setImageResource(R.drawable.heart_pink_lv_2);
                pic2.setImageResource(R.drawable.heart_pink_lv_2);
                pic3.setImageResource(R.drawable.heart_pink_lv_2);
                pic4.setImageResource(R.drawable.heart_pink_lv_2);
                pic5.setImageResource(R.drawable.heart_pink_lv_2);
                pic6.setImageResource(R.drawable.heart_pink_lv_2);
                pic7.setImageResource(R.drawable.heart_pink_lv_2);
                pic8.setImageResource(R.drawable.heart_red_lv_2);
                pic9.setImageResource(R.drawable.heart_red_lv_2);
                pic10.setImageResource(R.drawable.heart_red_lv_2);
            } else if (level.equals("lv78")) {
                // lv78: k = 8, so red_lv_2 is left at pic9 and pic10.
                pic1.setImageResource(R.drawable.heart_pink_lv_2);
                pic2.setImageResource(R.drawable.heart_pink_lv_2);
                pic3.setImageResource(R.drawable.heart_pink_lv_2);
                pic4.setImageResource(R.drawable.heart_pink_lv_2);
                pic5.setImageResource(R.drawable.heart_pink_lv_2);
                pic6.setImageResource(R.drawable.heart_pink_lv_2);
                pic7.setImageResource(R.drawable.heart_pink_lv_2);
                pic8.setImageResource(R.drawable.heart_pink_lv_2);
                pic9.setImageResource(R.drawable.heart_red_lv_2);
                pic10.setImageResource(R.drawable.heart_red_lv_2);
            } else if (level.equals("lv79")) {
                // lv79: k = 9, so pic10 is the last heart_red_lv_2.
                pic1.setImageResource(R.drawable.heart_pink_lv_2);
                pic2.setImageResource(R.drawable.heart_pink_lv_2);
                pic3.setImageResource(R.drawable.heart_pink_lv_2);
                pic4.setImageResource(R.drawable.heart_pink_lv_2);
                pic5.setImageResource(R.drawable.heart_pink_lv_2);
                pic6.setImageResource(R.drawable.heart_pink_lv_2);
                pic7.setImageResource(R.drawable.heart_pink_lv_2);
                pic8.setImageResource(R.drawable.heart_pink_lv_2);
                pic9.setImageResource(R.drawable.heart_pink_lv_2);
                pic10.setImageResource(R.drawable.heart_red_lv_2);
            } else if (level.equals("lv80")) {
                // lv80: s = (80 − 1) / 10 = 7 and k = 10, giving ten heart_pink_lv_2 as the base
                // for the final stage.
                pic1.setImageResource(R.drawable.heart_pink_lv_2);
                pic2.setImageResource(R.drawable.heart_pink_lv_2);
                pic3.setImageResource(R.drawable.heart_pink_lv_2);
                pic4.setImageResource(R.drawable.heart_pink_lv_2);
                pic5.setImageResource(R.drawable.heart_pink_lv_2);
                pic6.setImageResource(R.drawable.heart_pink_lv_2);
                pic7.setImageResource(R.drawable.heart_pink_lv_2);
                pic8.setImageResource(R.drawable.heart_pink_lv_2);
                pic9.setImageResource(R.drawable.heart_pink_lv_2);
                pic10.setImageResource(R.drawable.heart_pink_lv_2);
            } else if (level.equals("lv81")) {
                // lv81: s = 8 is the last stage. k = 81 − 80 = 1 gives heart_blue_lv_2 at pic1
                // over nine heart_pink_lv_2.
                pic1.setImageResource(R.drawable.heart_blue_lv_2);
                pic2.setImageResource(R.drawable.heart_pink_lv_2);
                pic3.setImageResource(R.drawable.heart_pink_lv_2);
                pic4.setImageResource(R.drawable.heart_pink_lv_2);
                pic5.setImageResource(R.drawable.heart_pink_lv_2);
                pic6.setImageResource(R.drawable.heart_pink_lv_2);
                pic7.setImageResource(R.drawable.heart_pink_lv_2);
                pic8.setImageResource(R.drawable.heart_pink_lv_2);
                pic9.setImageResource(R.drawable.heart_pink_lv_2);
                pic10.setImageResource(R.drawable.heart_pink_lv_2);
            } else if (level.equals("lv82")) {
                // lv82: k = 2, giving two blue_lv_2 and eight pink_lv_2.
                pic1.setImageResource(R.drawable.heart_blue_lv_2);
                pic2.setImageResource(R.drawable.heart_blue_lv_2);
                pic3.setImageResource(R.drawable.heart_pink_lv_2);
                pic4.setImageResource(R.drawable.heart_pink_lv_2);
                pic5.setImageResource(R.drawable.heart_pink_lv_2);
                pic6.setImageResource(R.drawable.heart_pink_lv_2);
                pic7.setImageResource(R.drawable.heart_pink_lv_2);
                pic8.setImageResource(R.drawable.heart_pink_lv_2);
                pic9.setImageResource(R.drawable.heart_pink_lv_2);
                pic10.setImageResource(R.drawable.heart_pink_lv_2);
            } else if (level.equals("lv83")) {
                // lv83: k = 3, giving three blue_lv_2 and seven pink_lv_2.
                pic1.setImageResource(R.drawable.heart_blue_lv_2);
                pic2.setImageResource(R.drawable.heart_blue_lv_2);
                pic3.setImageResource(R.drawable.heart_blue_lv_2);
                pic4.setImageResource(R.drawable.heart_pink_lv_2);
                pic5.setImageResource(R.drawable.heart_pink_lv_2);
                pic6.setImageResource(R.drawable.heart_pink_lv_2);
                pic7.setImageResource(R.drawable.heart_pink_lv_2);
                pic8.setImageResource(R.drawable.heart_pink_lv_2);
                pic9.setImageResource(R.drawable.heart_pink_lv_2);
                pic10.setImageResource(R.drawable.heart_pink_lv_2);
            } else if (level.equals("lv84")) {
                // lv84: k = 84 − 80 = 4, giving four blue hearts and six pink ones, all at lv_2.
                pic1.setImageResource(R.drawable.heart_blue_lv_2);
                pic2.setImageResource(R.drawable.heart_blue_lv_2);
                pic3.setImageResource(R.drawable.heart_blue_lv_2);
                pic4.setImageResource(R.drawable.heart_blue_lv_2);
                pic5.setImageResource(R.drawable.heart_pink_lv_2);
                pic6.setImageResource(R.drawable.heart_pink_lv_2);
                pic7.setImageResource(R.drawable.heart_pink_lv_2);
                pic8.setImageResource(R.drawable.heart_pink_lv_2);
                pic9.setImageResource(R.drawable.heart_pink_lv_2);
                pic10.setImageResource(R.drawable.heart_pink_lv_2);
            } else if (level.equals("lv85")) {
                // lv85: k = 5, giving five blue_lv_2 followed by five pink_lv_2.
                pic1.setImageResource(R.drawable.heart_blue_lv_2);
                pic2.setImageResource(R.drawable.heart_blue_lv_2);
                pic3.setImageResource(R.drawable.heart_blue_lv_2);
                pic4.setImageResource(R.drawable.heart_blue_lv_2);
                pic5.setImageResource(R.drawable.heart_blue_lv_2);
                pic6.setImageResource(R.drawable.heart_pink_lv_2);
                pic7.setImageResource(R.drawable.heart_pink_lv_2);
                pic8.setImageResource(R.drawable.heart_pink_lv_2);
                pic9.setImageResource(R.drawable.heart_pink_lv_2);
                pic10.setImageResource(R.drawable.heart_pink_lv_2);
            } else if (level.equals("lv86")) {
                // lv86: k = 6, giving six blue_lv_2 and four pink_lv_2.
                pic1.setImageResource(R.drawable.heart_blue_lv_2);
                pic2.setImageResource(R.drawable.heart_blue_lv_2);
                pic3.setImageResource(R.drawable.heart_blue_lv_2);
                pic4.setImageResource(R.drawable.heart_blue_lv_2);
                pic5.setImageResource(R.drawable.heart_blue_lv_2);
                pic6.setImageResource(R.drawable.heart_blue_lv_2);
                pic7.setImageResource(R.drawable.heart_pink_lv_2);
                pic8.setImageResource(R.drawable.heart_pink_lv_2);
                pic9.setImageResource(R.drawable.heart_pink_lv_2);
                pic10.setImageResource(R.drawable.heart_pink_lv_2);
            } else if (level.equals("lv87")) {
                // lv87: k = 87 − 80 = 7, so pink_lv_2 remains only at pic8 to pic10.
                pic1.setImageResource(R.drawable.heart_blue_lv_2);
                pic2.setImageResource(R.drawable.heart_blue_lv_2);
                pic3.setImageResource(R.drawable.heart_blue_lv_2);
                pic4.setImageResource(R.drawable.heart_blue_lv_2);
                pic5.setImageResource(R.drawable.heart_blue_lv_2);
                pic6.setImageResource(R.drawable.heart_blue_lv_2);
                pic7.setImageResource(R.drawable.heart_blue_lv_2);
                pic8.setImageResource(R.drawable.heart_pink_lv_2);
                pic9.setImageResource(R.drawable.heart_pink_lv_2);
                pic10.setImageResource(R.drawable.heart_pink_lv_2);
            } else if (level.equals("lv88")) {
                // lv88: k = 8, so pink_lv_2 is left at pic9 and pic10.
                pic1.setImageResource(R.drawable.heart_blue_lv_2);
                pic2.setImageResource(R.drawable.heart_blue_lv_2);
                pic3.setImageResource(R.drawable.heart_blue_lv_2);
                pic4.setImageResource(R.drawable.heart_blue_lv_2);
                pic5.setImageResource(R.drawable.heart_blue_lv_2);
                pic6.setImageResource(R.drawable.heart_blue_lv_2);
                pic7.setImageResource(R.drawable.heart_blue_lv_2);
                pic8.setImageResource(R.drawable.heart_blue_lv_2);
                pic9.setImageResource(R.drawable.heart_pink_lv_2);
                pic10.setImageResource(R.drawable.heart_pink_lv_2);
            } else if (level.equals("lv89")) {
                // lv89: k = 9, so pic10 is the last heart_pink_lv_2.
                pic1.setImageResource(R.drawable.heart_blue_lv_2);
                pic2.setImageResource(R.drawable.heart_blue_lv_2);
                pic3.setImageResource(R.drawable.heart_blue_lv_2);
                pic4.setImageResource(R.drawable.heart_blue_lv_2);
                pic5.setImageResource(R.drawable.heart_blue_lv_2);
                pic6.setImageResource(R.drawable.heart_blue_lv_2);
                pic7.setImageResource(R.drawable.heart_blue_lv_2);
                pic8.setImageResource(R.drawable.heart_blue_lv_2);
                pic9.setImageResource(R.drawable.heart_blue_lv_2);
                pic10.setImageResource(R.drawable.heart_pink_lv_2);
            } else if (level.equals("lv90")) {
                // lv90 is the highest level string matched: s = (90 − 1) / 10 = 8 and k = 10,
                // giving ten heart_blue_lv_2. There is no branch beyond it, so lv91 and above
                // reach the else and show all gray rather than a full row.
                pic1.setImageResource(R.drawable.heart_blue_lv_2);
                pic2.setImageResource(R.drawable.heart_blue_lv_2);
                pic3.setImageResource(R.drawable.heart_blue_lv_2);
                pic4.setImageResource(R.drawable.heart_blue_lv_2);
                pic5.setImageResource(R.drawable.heart_blue_lv_2);
                pic6.setImageResource(R.drawable.heart_blue_lv_2);
                pic7.setImageResource(R.drawable.heart_blue_lv_2);
                pic8.setImageResource(R.drawable.heart_blue_lv_2);
                pic9.setImageResource(R.drawable.heart_blue_lv_2);
                pic10.setImageResource(R.drawable.heart_blue_lv_2);
            } else {
                // Any level text not matched above ends here and shows ten heart_gray hearts, the
                // same picture as lv0. Examples are an empty level after the token swap, lv91, LV5
                // or lv05, because equals is exact and case-sensitive and only surrounding
                // whitespace was removed. No exception is raised for an unknown level, so the rest
                // of the screen is still filled below.
                pic1.setImageResource(R.drawable.heart_gray);
                pic2.setImageResource(R.drawable.heart_gray);
                pic3.setImageResource(R.drawable.heart_gray);
                pic4.setImageResource(R.drawable.heart_gray);
                pic5.setImageResource(R.drawable.heart_gray);
                pic6.setImageResource(R.drawable.heart_gray);
                pic7.setImageResource(R.drawable.heart_gray);
                pic8.setImageResource(R.drawable.heart_gray);
                pic9.setImageResource(R.drawable.heart_gray);
                pic10.setImageResource(R.drawable.heart_gray);
            }
            // The dialog is dismissed only after the button, message and hearts have been set and
            // before the eight info texts. The isShowing check skips the dismiss call when the
            // dialog is already closed.
            if (handler.activity.dialog.isShowing()) {
                handler.activity.dialog.dismiss();
            }
            // The eight info texts go to the handler's views in field order, with the seventh and
            // eighth taken from parts[9] and parts[10], after the flag. An empty string, including
            // one produced by the token swap, clears whatever text the view held from an earlier
            // run.
            handler.firstInfoView.setText(firstInfo);
            handler.secondInfoView.setText(secondInfo);
            handler.thirdInfoView.setText(thirdInfo);
            handler.fourthInfoView.setText(fourthInfo);
            handler.fifthInfoView.setText(fifthInfo);
            handler.sixthInfoView.setText(sixthInfo);
            handler.seventhInfoView.setText(seventhInfo);
            handler.eighthInfoView.setText(eighthInfo);
            // The explicit return ends run on success. The catch is entered only when an exception
            // of its type is thrown inside the try.
            return;
        }
        catch (JSONException jsonException) {
            // This path is taken only for JSONException, that is, a response that is not JSON,
            // lacks the expected key, fails to decrypt or has fewer than 11 fields. It closes the
            // dialog in the same way as the success path
            // before leaving.
            jsonException.printStackTrace();
            // Every throw that leads here comes from parsing, decryption or the field count, and
            // all of those run before any view is written. The hearts, button, message and info
            // texts therefore keep whatever an earlier run set.
            if (handler.activity.dialog.isShowing()) {
                handler.activity.dialog.dismiss();
            }
            // The fixed Thai text is handed to the activity's showtoastandexit. It is the only
            // feedback from this path, because the exception details go only to printStackTrace.
            handler.activity.showtoastandexit("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ");
            return;
        }
    }
}
