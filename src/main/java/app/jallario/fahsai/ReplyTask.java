/*
 * Applies one chat-bot reply to the shared activity state held by the ChatCallback, then redraws
 * the conversation list. run() parses the raw reply as JSON first. If the preference
 * session_fahsai_ans_status is "yes" it shows an answer already stored in preferences and clears
 * it. Otherwise it decrypts the reply's message_fahsai_rub field into six fields and acts on
 * markers in the tag. Either path may start an avatar overlay and a sound, and both finish by
 * overwriting the last chat row, saving the tag and answer, and scheduling RunPendingCommand;
 * unparsable replies are classified and reported instead.
 */
package app.jallario.fahsai;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.json.JSONException;
import org.json.JSONObject;

// Return Answer
class ReplyTask implements Runnable {

    /**
     * Source of everything run() reads and writes: outer.context supplies the preference file,
     * outer.activity holds the chat lists, views and answer fields, and outer.query and
     * outer.target are only copied into bug reports.
     */
    final ChatCallback outer;
    /**
     * Raw response text; it must parse as a JSON object even when the stored-answer path ignores
     * its contents, and it is lower-cased and matched against keywords when parsing fails.
     */
    final String reply;

    /**
     * Stores both references without checks; the exception handler in run() has a separate branch
     * for a null reply.
     */
    ReplyTask(ChatCallback outer, String reply) {this.outer = outer;this.reply = reply;}

    /**
     * Writes every result into outer.activity fields and preferences and returns nothing. It must
     * run on a thread with a Looper because the no-arg Handler constructors below bind to the
     * calling thread, and it changes views, which Android allows only on the main thread.
     */
    @Override
    public void run() {
        // Only JSONException is caught here; other runtime exceptions, such as a bad array index
        // or a failed cast, propagate out of run() unchanged.
        try {
            // Parsed before the branch, so a reply that is not valid JSON always goes to the
            // JSONException handler, even when a stored answer would otherwise have been shown.
            JSONObject rootObj_answer = new JSONObject(reply);
            // Private preference file shared with the rest of the app; each call copies the stored
            // answer into the activity's fahsai_ans_* fields, including on the server path, which
            // then ignores them.
            SharedPreferences shared = outer.context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
            // The default "no" means a missing key selects the server path, and "no" is also what
            // the reset at the end of the stored path writes back.
            outer.activity.fahsai_ans_status = shared.getString("session_fahsai_ans_status", "no");
            outer.activity.fahsai_ans_message = shared.getString("session_fahsai_ans_message", null);
            outer.activity.fahsai_ans_tag = shared.getString("session_fahsai_ans_tag", null);
            outer.activity.fahsai_ans_love = shared.getString("session_fahsai_ans_love", null);
            outer.activity.fahsai_ans_avatar = shared.getString("session_fahsai_ans_avatar", null);
            // "yes" selects the stored answer; the comparison is exact and case-sensitive, so any
            // other value, including "Yes", uses the decrypted reply.
            if (outer.activity.fahsai_ans_status.equals("yes")){
                // Copies the stored message, tag, love value and avatar into the same fields the
                // server path fills, so the shared code at the end of run() treats both paths
                // alike.
                outer.activity.message_fahsai_lastx = outer.activity.fahsai_ans_message;
                outer.activity.currentLove = outer.activity.fahsai_ans_tag;
                outer.activity.message_fahsai_lovex = outer.activity.fahsai_ans_love;
                outer.activity.message_fahsai_avatarx = outer.activity.fahsai_ans_avatar;
                // One editor variable is reused: first for the quiz state, later for clearing the
                // stored answer.
                SharedPreferences.Editor editor;
                // When the tag contains this marker, the quiz button becomes visible and the
                // current message and status are saved under the session_fahsai_plus_* keys;
                // otherwise the button is hidden and both keys are set to "0". On this path
                // currentStatus is not updated, so tag_old keeps whatever an earlier server reply
                // left there.
                if(outer.activity.currentLove.contains("\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e40\u0e3a\u0e02\u0e3a\u0e49\u0e32\u0e3a\u0e43\u0e3a\u0e08\u0e3a\u0e04\u0e3a\u0e33\u0e3a\u0e16\u0e3a\u0e32\u0e3a\u0e21\u0e3a")) {
                    outer.activity.addQuizButton.setVisibility(View.VISIBLE);
                    editor = shared.edit();
                    editor.putString("session_fahsai_plus_nowmessage", outer.activity.nowmessage);
                    editor.putString("session_fahsai_plus_tag_old", outer.activity.currentStatus);
                } else {
                    outer.activity.addQuizButton.setVisibility(View.GONE);
                    editor = shared.edit();
                    editor.putString("session_fahsai_plus_nowmessage", "0");
                    editor.putString("session_fahsai_plus_tag_old", "0");
                }
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the reads later in run() already see these values.
                editor.apply();
                allfunction allfunction_ShowFileSound = new allfunction();
                // ShowFileSound maps the tag to a sound id, which is also kept in lastSoundId;
                // playsound is called for any id other than 396058.
                outer.activity.lastSoundId = allfunction_ShowFileSound.ShowFileSound(outer.activity.currentLove);
                if(outer.activity.lastSoundId != 396058){
                    outer.activity.playsound(outer.activity.lastSoundId);
                }
                // Only four stored avatars, l, q, b and j, get an overlay; any other value is
                // logged and skipped. Each branch sets the avatar frames, starts them, fades in
                // the group, plays fahsai_in on the avatar, makes both views visible, disables the
                // text box and schedules its own close task.
                if(outer.activity.message_fahsai_avatarx.equals("l.gif")){
                    outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_l);
                    // The cast requires the resource set just above to inflate as an
                    // AnimationDrawable; any other drawable type throws ClassCastException, which
                    // is not caught here.
                    outer.activity.objAnimationDrawable = (AnimationDrawable) outer.activity.animation_fahsai.getDrawable();
                    outer.activity.objAnimationDrawable.start();
                    // Both in-animations are loaded fresh on each call instead of being reused, so
                    // each overlay starts from its first frame of motion.
                    outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadein);
                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_in);
                    outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_in);
                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_in);
                    // Visibility is set after startAnimation; the group and avatar stay visible
                    // until a later posted task changes them.
                    outer.activity.animation_fahsai.setVisibility(View.VISIBLE);
                    outer.activity.Animation_layout_Group.setVisibility(View.VISIBLE);
                    // disable_text_box is called with a Thai label at the moment the overlay
                    // opens.
                    outer.activity.disable_text_box("แสดง Animation");
                    // Bound to the Looper of the thread running run(), so the delayed close task
                    // runs on that same thread.
                    final Handler handler = new Handler();
                    Runnable run_sleep = new Runnable() {
                        @Override
                        public void run() {
                            outer.activity.status_animation = "no";
                            outer.activity.objAnimationDrawable.stop();
                            if(outer.activity.animation_Backbround_out == null || outer.activity.animation_Fahsai_out == null) {
                                outer.activity.animation_Backbround_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadeout);
                                outer.activity.animation_Fahsai_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_out);
                            }
                            outer.activity.animation_Fahsai_out.reset();
                            outer.activity.animation_Backbround_out.reset();
                            outer.activity.animation_Fahsai_out.setDuration(1000);
                            outer.activity.animation_Fahsai_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                        outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_out);
                                        outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_out);
                                        outer.activity.animation_fahsai.setVisibility(View.GONE);
                                        outer.activity.Animation_layout_Group.setVisibility(View.GONE);
                                        outer.activity.enable_text_box("ปิด Animation");
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) { }
                                @Override
                                public void onAnimationStart(Animation animation) { }
                            });
                        }
                    };
                    // 6000 - 3700 evaluates to 2300, so StoredAnswerOverlayCloseL runs 2300 ms
                    // after the overlay starts; it receives this task so it can reach
                    // outer.activity.
                    handler.postDelayed(new StoredAnswerOverlayCloseL(ReplyTask.this), 6000 - 3700);
                } else if(outer.activity.message_fahsai_avatarx.equals("q.gif")){
                    outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_q);
                    outer.activity.objAnimationDrawable = (AnimationDrawable) outer.activity.animation_fahsai.getDrawable();
                    outer.activity.objAnimationDrawable.start();
                    outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadein);
                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_in);
                    outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_in);
                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_in);
                    outer.activity.animation_fahsai.setVisibility(View.VISIBLE);
                    outer.activity.Animation_layout_Group.setVisibility(View.VISIBLE);
                    outer.activity.disable_text_box("แสดง Animation");
                    final Handler handler = new Handler();
                    Runnable run_sleep = new Runnable() {
                        @Override
                        public void run() {
                            outer.activity.status_animation = "no";
                            outer.activity.objAnimationDrawable.stop();
                            if(outer.activity.animation_Backbround_out == null || outer.activity.animation_Fahsai_out == null){
                                outer.activity.animation_Backbround_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadeout);
                                outer.activity.animation_Fahsai_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_out);
                            }
                            outer.activity.animation_Fahsai_out.reset();
                            outer.activity.animation_Backbround_out.reset();
                            outer.activity.animation_Fahsai_out.setDuration(1000);
                            outer.activity.animation_Fahsai_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                        outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_out);
                                        outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_out);
                                        outer.activity.animation_fahsai.setVisibility(View.GONE);
                                        outer.activity.Animation_layout_Group.setVisibility(View.GONE);
                                        outer.activity.enable_text_box("ปิด Animation");
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) { }
                                @Override
                                public void onAnimationStart(Animation animation) { }
                            });
                        }
                    };
                    // Also posted 2300 ms ahead, with this task as its argument.
                    handler.postDelayed(new StoredAnswerOverlayCloseQ(ReplyTask.this), 6000 - 3700);
                } else if(outer.activity.message_fahsai_avatarx.equals("b.gif")){
                    outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_b);
                    outer.activity.objAnimationDrawable = (AnimationDrawable) outer.activity.animation_fahsai.getDrawable();
                    outer.activity.objAnimationDrawable.start();
                    outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadein);
                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_in);
                    outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_in);
                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_in);
                    outer.activity.animation_fahsai.setVisibility(View.VISIBLE);
                    outer.activity.Animation_layout_Group.setVisibility(View.VISIBLE);
                    outer.activity.disable_text_box("แสดง Animation");
                    final Handler handler = new Handler();
                    Runnable run_sleep = new Runnable() {
                        @Override
                        public void run() {
                            outer.activity.status_animation = "no";
                            outer.activity.objAnimationDrawable.stop();
                            if(outer.activity.animation_Backbround_out == null || outer.activity.animation_Fahsai_out == null){
                                outer.activity.animation_Backbround_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadeout);
                                outer.activity.animation_Fahsai_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_out);
                            }
                            outer.activity.animation_Fahsai_out.reset();
                            outer.activity.animation_Backbround_out.reset();
                            outer.activity.animation_Fahsai_out.setDuration(1000);
                            outer.activity.animation_Fahsai_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_out);
                                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_out);
                                    outer.activity.animation_fahsai.setVisibility(View.GONE);
                                    outer.activity.Animation_layout_Group.setVisibility(View.GONE);
                                    outer.activity.enable_text_box("ปิด Animation");
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) { }
                                @Override
                                public void onAnimationStart(Animation animation) { }
                            });
                        }
                    };
                    handler.postDelayed(new StoredAnswerOverlayCloseB(ReplyTask.this), 6000 - 3700);
                } else if(outer.activity.message_fahsai_avatarx.equals("j.gif")){
                    outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_j);
                    outer.activity.objAnimationDrawable = (AnimationDrawable) outer.activity.animation_fahsai.getDrawable();
                    outer.activity.objAnimationDrawable.start();
                    outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadein);
                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_in);
                    outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_in);
                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_in);
                    outer.activity.animation_fahsai.setVisibility(View.VISIBLE);
                    outer.activity.Animation_layout_Group.setVisibility(View.VISIBLE);
                    outer.activity.disable_text_box("แสดง Animation");
                    final Handler handler = new Handler();
                    Runnable run_sleep = new Runnable() {
                        @Override
                        public void run() {
                            outer.activity.status_animation = "no";
                            outer.activity.objAnimationDrawable.stop();
                            if(outer.activity.animation_Backbround_out == null || outer.activity.animation_Fahsai_out == null){
                                outer.activity.animation_Backbround_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadeout);
                                outer.activity.animation_Fahsai_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_out);
                            }
                            outer.activity.animation_Fahsai_out.reset();
                            outer.activity.animation_Backbround_out.reset();
                            outer.activity.animation_Fahsai_out.setDuration(1000);
                            outer.activity.animation_Fahsai_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_out);
                                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_out);
                                    outer.activity.animation_fahsai.setVisibility(View.GONE);
                                    outer.activity.Animation_layout_Group.setVisibility(View.GONE);
                                    outer.activity.enable_text_box("ปิด Animation");
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) { }
                                @Override
                                public void onAnimationStart(Animation animation) { }
                            });
                        }
                    };
                    handler.postDelayed(new StoredAnswerOverlayCloseJ(ReplyTask.this), 6000 - 3700);
                } else {
                    // Reached for any other stored avatar, including "0"; no animation is set, but
                    // the reset, the sound and the shared code at the end still run.
                    Log.i("Main", "Don't Set Animation");
                }
                // Resets the stored answer so the next call takes the server path: status becomes
                // "no", message, tag and avatar become "0", and love becomes "no". A message of
                // "0" is exactly what the apology check near the end of run() replaces.
                editor = shared.edit();
                editor.putString("session_fahsai_ans_status", "no");
                editor.putString("session_fahsai_ans_message", "0");
                editor.putString("session_fahsai_ans_tag", "0");
                editor.putString("session_fahsai_ans_love", "no");
                editor.putString("session_fahsai_ans_avatar", "0");
                editor.apply();
            } else {
                // getString throws JSONException when the field is missing, which sends control to
                // the same handler as unparsable text.
                String message_fahsai_rub = rootObj_answer.getString("message_fahsai_rub");
                try {
                    // Any decryption failure reports problem code "4" with a fixed Thai reason and
                    // returns early, so the chat row, preferences and pending command are left
                    // untouched.
                    message_fahsai_rub = new String(outer.activity.crypt.decrypt(message_fahsai_rub));
                } catch (Exception e) {
                    e.printStackTrace();
                    outer.activity.contactserverproblem("4", "ไม่พบ");
                    return;
                }
                // Decrypted reply fields are joined by a fixed separator
                String word[] = message_fahsai_rub.split("jkgxjkwjuhv");
                // Field order is message, tag, love, avatar, banner text and banner link. At least
                // six parts are needed: with fewer, one of these indexes throws
                // ArrayIndexOutOfBoundsException, which the JSONException handler does not catch.
                // Any parts after the sixth are ignored.
                outer.activity.message_fahsai_lastx = word[0] ;
                // currentStatus must take the old tag before currentLove is overwritten; it is the
                // value session_fahsai_plus_tag_old stores when the quiz marker appears below.
                outer.activity.currentStatus = outer.activity.currentLove;
                outer.activity.currentLove = word[1] ;
                outer.activity.message_fahsai_lovex = word[2];
                outer.activity.message_fahsai_avatarx = word[3];
                outer.activity.message_fahsai_banner_text = word[4];
                outer.activity.message_fahsai_banner_link = word[5];
                // Trimming comes before the marker comparisons below, so a field padded with
                // spaces still matches the marker.
                outer.activity.message_fahsai_lastx = outer.activity.message_fahsai_lastx.trim();
                outer.activity.currentLove = outer.activity.currentLove.trim();
                outer.activity.message_fahsai_lovex = outer.activity.message_fahsai_lovex.trim();
                outer.activity.message_fahsai_avatarx = outer.activity.message_fahsai_avatarx.trim();
                outer.activity.message_fahsai_banner_text = outer.activity.message_fahsai_banner_text.trim();
                outer.activity.message_fahsai_banner_link = outer.activity.message_fahsai_banner_link.trim();
                // The string wju6fgpvjkot acts as an empty-field marker. The first four fields
                // become "", while the banner text and link get fixed defaults instead of blanks.
                if(outer.activity.message_fahsai_lastx.equals("wju6fgpvjkot"))
                    outer.activity.message_fahsai_lastx = "";
                if(outer.activity.currentLove.equals("wju6fgpvjkot"))
                    outer.activity.currentLove = "";
                if(outer.activity.message_fahsai_lovex.equals("wju6fgpvjkot"))
                    outer.activity.message_fahsai_lovex = "";
                if(outer.activity.message_fahsai_avatarx.equals("wju6fgpvjkot"))
                    outer.activity.message_fahsai_avatarx = "";
                if(outer.activity.message_fahsai_banner_text.equals("wju6fgpvjkot"))
                    outer.activity.message_fahsai_banner_text = "ติดตามข่าวสารต่างๆจากทีมงาน ได้ที่<br>facebook.com/examplepage";
                if(outer.activity.message_fahsai_banner_link.equals("wju6fgpvjkot"))
                    outer.activity.message_fahsai_banner_link = "https://www.facebook.com/examplepage";
                // An empty love value becomes "no", and this later chooses the overlay path.
                // Example: a love field equal to wju6fgpvjkot is first cleared to "" and then set
                // to "no".
                if((outer.activity.message_fahsai_lovex == null) || (outer.activity.message_fahsai_lovex).equals(""))
                    outer.activity.message_fahsai_lovex = "no";
                // Same quiz-button rule as the stored path, but here tag_old receives the tag that
                // was current before this reply.
                SharedPreferences.Editor editor;
                if(outer.activity.currentLove.contains("\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e40\u0e3a\u0e02\u0e3a\u0e49\u0e32\u0e3a\u0e43\u0e3a\u0e08\u0e3a\u0e04\u0e3a\u0e33\u0e3a\u0e16\u0e3a\u0e32\u0e3a\u0e21\u0e3a")) {
                    outer.activity.addQuizButton.setVisibility(View.VISIBLE);
                    editor = shared.edit();
                    editor.putString("session_fahsai_plus_nowmessage", outer.activity.nowmessage);
                    editor.putString("session_fahsai_plus_tag_old", outer.activity.currentStatus);
                } else {
                    outer.activity.addQuizButton.setVisibility(View.GONE);
                    editor = shared.edit();
                    editor.putString("session_fahsai_plus_nowmessage", "0");
                    editor.putString("session_fahsai_plus_tag_old", "0");
                }
                editor.apply();
                // A tag containing this marker sends a bug report built from the user's query and
                // its target.
                if(outer.activity.currentLove.contains("\u0e02\u0e3a\u0e2d\u0e3a\u0e42\u0e3a\u0e17\u0e3a\u0e29\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a_\u0e1e\u0e3a\u0e1a\u0e3a\u0e1b\u0e3a\u0e31\u0e0d\u0e3a\u0e2b\u0e3a\u0e32\u0e3a\u0e14\u0e3a\u0e49\u0e32\u0e3a\u0e19\u0e3a\u0e01\u0e3a\u0e32\u0e3a\u0e23\u0e3a\u0e15\u0e3a\u0e34\u0e14\u0e3a\u0e15\u0e3a\u0e48\u0e2d\u0e3a\u0e2a\u0e3a\u0e37\u0e48\u0e2d\u0e3a\u0e2a\u0e3a\u0e32\u0e3a\u0e23\u0e3a")){
                    String value = " <<< Bug Encode >>> "+outer.query+" ---to---> "+outer.target;
                    outer.activity.sendReportBug(value);
                }
                // Either of these two markers calls updatewidget("online"); tags with neither
                // leave the widget alone.
                if(outer.activity.currentLove.contains("\u0e41\u0e3a\u0e01\u0e3a\u0e49\u0e44\u0e3a\u0e02\u0e3a\u0e1a\u0e3a\u0e31\u0e19\u0e3a\u0e02\u0e3a\u0e2d\u0e3a\u0e07\u0e3a\u0e1c\u0e3a\u0e39\u0e49\u0e43\u0e3a\u0e0a\u0e3a\u0e49") || outer.activity.currentLove.contains("\u0e40\u0e23\u0e3a\u0e34\u0e48\u0e21\u0e08\u0e3a\u0e14\u0e1a\u0e3a\u0e31\u0e19\u0e17\u0e3a\u0e36\u0e01")){
                    outer.activity.updatewidget("online");
                }
                if(outer.activity.currentLove.contains("\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a\u0e1a\u0e3a\u0e23\u0e3a\u0e4a\u0e32\u0e3a\u0e27\u0e3a\u0e40\u0e3a\u0e0b\u0e3a\u0e2d\u0e3a\u0e23\u0e3a\u0e4c_\u0e17\u0e3a\u0e31\u0e19\u0e3a\u0e17\u0e3a\u0e35_")){
                    String this_string = outer.activity.currentLove.split("_u\u0e3ar\u0e3al\u0e3a_")[1];
                    if(this_string.equals("") || this_string.contains("\u0e3a")){
                        outer.activity.showtoast("ขอโทษนะคะ ฟ้าใสพบปัญหาบางอย่าง ในการเชื่อมต่อระบบค่ะ");
                    } else {
                        // Uri.parse does not validate its input, so the handling app receives the
                        // text exactly as it was split out.
                        Uri url_element = Uri.parse(this_string);
                        Intent gobrowser = new Intent(Intent.ACTION_VIEW, url_element);
                        outer.activity.startActivity(gobrowser);
                    }
                }
                // In-app variant: starts activity_browser with the URL and type "in". A second
                // marker in the tag sets fahsai_text_back to "no", otherwise to "yes".
                if(outer.activity.currentLove.contains("\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a\u0e1a\u0e3a\u0e23\u0e3a\u0e4a\u0e32\u0e3a\u0e27\u0e3a\u0e40\u0e3a\u0e0b\u0e3a\u0e2d\u0e3a\u0e23\u0e3a\u0e4c_\u0e20\u0e3a\u0e32\u0e3a\u0e22\u0e3a\u0e43\u0e3a\u0e19\u0e3a_")){
                    String this_string = outer.activity.currentLove.split("_u\u0e3ar\u0e3al\u0e3a_")[1];
                    if(this_string.equals("") || this_string.contains("\u0e3a")){
                        outer.activity.showtoast("ขอโทษนะคะ ฟ้าใสพบปัญหาบางอย่าง ในการเชื่อมต่อระบบค่ะ");
                    } else {
                        Uri url_element = Uri.parse(this_string);
                        Intent intent = new Intent(outer.activity, activity_browser.class);
                        // The Uri is turned back into a string for the extra, so activity_browser
                        // receives the same text that was parsed.
                        intent.putExtra("fahsai_text_url", String.valueOf(url_element));
                        intent.putExtra("fahsai_text_type","in");
                        if(outer.activity.currentLove.contains("_\u0e2b\u0e3a\u0e49\u0e32\u0e3a\u0e21\u0e3a\u0e01\u0e3a\u0e25\u0e3a\u0e31\u0e1a\u0e3a_")){
                            intent.putExtra("fahsai_text_back","no");
                        } else {
                            intent.putExtra("fahsai_text_back","yes");
                        }
                        // NEW_TASK starts the browser in its own task, and EXCLUDE_FROM_RECENTS
                        // keeps that task out of the recent-apps list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        outer.activity.startActivity(intent);
                    }
                }
                // Same as the in-app case, except that the type extra is "out".
                if(outer.activity.currentLove.contains("\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a\u0e1a\u0e3a\u0e23\u0e3a\u0e4a\u0e32\u0e3a\u0e27\u0e3a\u0e40\u0e3a\u0e0b\u0e3a\u0e2d\u0e3a\u0e23\u0e3a\u0e4c_\u0e20\u0e3a\u0e32\u0e3a\u0e22\u0e3a\u0e19\u0e3a\u0e2d\u0e3a\u0e01\u0e3a_")){
                    String this_string = outer.activity.currentLove.split("_u\u0e3ar\u0e3al\u0e3a_")[1];
                    if(this_string.equals("") || this_string.contains("\u0e3a")){
                        outer.activity.showtoast("ขอโทษนะคะ ฟ้าใสพบปัญหาบางอย่าง ในการเชื่อมต่อระบบค่ะ");
                    } else {
                        Uri url_element = Uri.parse(this_string);
                        Intent intent = new Intent(outer.activity, activity_browser.class);
                        intent.putExtra("fahsai_text_url", String.valueOf(url_element));
                        intent.putExtra("fahsai_text_type","out");
                        if(outer.activity.currentLove.contains("_\u0e2b\u0e3a\u0e49\u0e32\u0e3a\u0e21\u0e3a\u0e01\u0e3a\u0e25\u0e3a\u0e31\u0e1a\u0e3a_")){
                            intent.putExtra("fahsai_text_back","no");
                        } else {
                            intent.putExtra("fahsai_text_back","yes");
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        outer.activity.startActivity(intent);
                    }
                }
                if(outer.activity.currentLove.contains("\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a\u0e41\u0e3a\u0e2d\u0e3a\u0e1e\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e40\u0e3a\u0e04\u0e3a\u0e0a\u0e3a\u0e31\u0e48\u0e19\u0e3a_\u0e17\u0e3a\u0e31\u0e19\u0e3a\u0e17\u0e3a\u0e35_")){
                    String this_string = outer.activity.currentLove.split("_u\u0e3ar\u0e3al\u0e3a_")[1];
                    if(this_string.equals("") || this_string.contains("\u0e3a")){
                        outer.activity.showtoast("ขอโทษนะคะ ฟ้าใสพบปัญหาบางอย่าง ในการเชื่อมต่อระบบค่ะ");
                    } else {
                        try {
                            // Launches the package through its launcher intent; if that throws for
                            // any reason, control falls back to opening the package's store
                            // listing.
                            Intent open_app = outer.activity.getPackageManager().getLaunchIntentForPackage(this_string);
                            outer.activity.startActivity(open_app);
                        } catch (Exception e){
                            try {
                                // A market-scheme details link is tried first. If no activity
                                // handles it, the ActivityNotFoundException leads to the https
                                // store page. Both fallbacks show a Thai toast after starting.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this_string));
                                outer.activity.startActivity(intent);
                                outer.activity.showtoast("กรุณาติดตั้ง App นี้เพื่อให้ฟ้าใส สามารถทำงานต่อได้ด้วยค่ะ");
                            } catch (ActivityNotFoundException anfe) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this_string));
                                outer.activity.startActivity(intent);
                                outer.activity.showtoast("กรุณาติดตั้ง App นี้เพื่อให้ฟ้าใส สามารถทำงานต่อได้ด้วยค่ะ");
                            }
                        }
                    }
                }
                // Any love value other than "no" gets an overlay whose frames come from the avatar
                // name: b to q map to their own animations, and anything else, including "" or
                // e.gif, falls back to fahsai_avatar_a. LoveAnswerOverlayClose is then scheduled.
                if(!outer.activity.message_fahsai_lovex.equals("no")) {
                    if (outer.activity.message_fahsai_avatarx.equals("b.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_b);
                    } else if (outer.activity.message_fahsai_avatarx.equals("c.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_c);
                    } else if (outer.activity.message_fahsai_avatarx.equals("d.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_d);
                    } else if (outer.activity.message_fahsai_avatarx.equals("f.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_f);
                    } else if (outer.activity.message_fahsai_avatarx.equals("g.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_g);
                    } else if (outer.activity.message_fahsai_avatarx.equals("h.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_h);
                    } else if (outer.activity.message_fahsai_avatarx.equals("i.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_i);
                    } else if (outer.activity.message_fahsai_avatarx.equals("j.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_j);
                    } else if (outer.activity.message_fahsai_avatarx.equals("k.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_k);
                    } else if (outer.activity.message_fahsai_avatarx.equals("l.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_l);
                    } else if (outer.activity.message_fahsai_avatarx.equals("m.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_m);
                    } else if (outer.activity.message_fahsai_avatarx.equals("n.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_n);
                    } else if (outer.activity.message_fahsai_avatarx.equals("o.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_o);
                    } else if (outer.activity.message_fahsai_avatarx.equals("p.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_p);
                    } else if (outer.activity.message_fahsai_avatarx.equals("q.gif")) {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_q);
                    } else {
                        outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_a);
                    }
                    // As in the stored path, the chosen resource must inflate as an
                    // AnimationDrawable for this cast to succeed.
                    outer.activity.objAnimationDrawable = (AnimationDrawable) outer.activity.animation_fahsai.getDrawable();
                    outer.activity.objAnimationDrawable.start();
                    outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadein);
                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_in);
                    outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_in);
                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_in);
                    outer.activity.animation_fahsai.setVisibility(View.VISIBLE);
                    outer.activity.Animation_layout_Group.setVisibility(View.VISIBLE);
                    // The text box is disabled while the overlay shows, as on the stored path.
                    outer.activity.disable_text_box("แสดง Animation");
                    final Handler handler = new Handler();
                    Runnable run_sleep = new Runnable() {
                        @Override
                        public void run() {
                            outer.activity.status_animation = "no";
                            outer.activity.objAnimationDrawable.stop();
                            if(outer.activity.animation_Backbround_out == null || outer.activity.animation_Fahsai_out == null){
                                outer.activity.animation_Backbround_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadeout);
                                outer.activity.animation_Fahsai_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_out);
                            }
                            outer.activity.animation_Fahsai_out.reset();
                            outer.activity.animation_Backbround_out.reset();
                            outer.activity.animation_Fahsai_out.setDuration(1000);
                            outer.activity.animation_Fahsai_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_out);
                                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_out);
                                    outer.activity.animation_fahsai.setVisibility(View.GONE);
                                    outer.activity.Animation_layout_Group.setVisibility(View.GONE);
                                    outer.activity.enable_text_box("ปิด Animation");
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) { }

                                @Override
                                public void onAnimationStart(Animation animation) { }
                            });
                        }
                    };
                    // Posted 2300 ms ahead (6000 - 3700), with this task so it can reach the
                    // activity.
                    handler.postDelayed(new LoveAnswerOverlayClose(ReplyTask.this), 6000 - 3700);
                } else if(outer.activity.message_fahsai_avatarx.equals("l.gif")){
                    outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_l);
                    outer.activity.objAnimationDrawable = (AnimationDrawable) outer.activity.animation_fahsai.getDrawable();
                    outer.activity.objAnimationDrawable.start();
                    outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadein);
                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_in);
                    outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_in);
                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_in);
                    outer.activity.animation_fahsai.setVisibility(View.VISIBLE);
                    outer.activity.Animation_layout_Group.setVisibility(View.VISIBLE);
                    outer.activity.disable_text_box("แสดง Animation");
                    final Handler handler = new Handler();
                    Runnable run_sleep = new Runnable() {
                        @Override
                        public void run() {
                            outer.activity.status_animation = "no";
                            outer.activity.objAnimationDrawable.stop();
                            if(outer.activity.animation_Backbround_out == null || outer.activity.animation_Fahsai_out == null){
                                outer.activity.animation_Backbround_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadeout);
                                outer.activity.animation_Fahsai_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_out);
                            }
                            outer.activity.animation_Fahsai_out.reset();
                            outer.activity.animation_Backbround_out.reset();
                            outer.activity.animation_Fahsai_out.setDuration(1000);
                            outer.activity.animation_Fahsai_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_out);
                                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_out);
                                    outer.activity.animation_fahsai.setVisibility(View.GONE);
                                    outer.activity.Animation_layout_Group.setVisibility(View.GONE);
                                    outer.activity.enable_text_box("ปิด Animation");
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) { }

                                @Override
                                public void onAnimationStart(Animation animation) { }
                            });
                        }
                    };
                    handler.postDelayed(new ServerAnswerOverlayCloseL(ReplyTask.this), 6000 - 3700);
                } else if(outer.activity.message_fahsai_avatarx.equals("q.gif")){
                    outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_q);
                    outer.activity.objAnimationDrawable = (AnimationDrawable) outer.activity.animation_fahsai.getDrawable();
                    outer.activity.objAnimationDrawable.start();
                    outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadein);
                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_in);
                    outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_in);
                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_in);
                    outer.activity.animation_fahsai.setVisibility(View.VISIBLE);
                    outer.activity.Animation_layout_Group.setVisibility(View.VISIBLE);
                    outer.activity.disable_text_box("แสดง Animation");
                    final Handler handler = new Handler();
                    Runnable run_sleep = new Runnable() {
                        @Override
                        public void run() {
                            outer.activity.status_animation = "no";
                            outer.activity.objAnimationDrawable.stop();
                            if(outer.activity.animation_Backbround_out == null || outer.activity.animation_Fahsai_out == null){
                                outer.activity.animation_Backbround_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadeout);
                                outer.activity.animation_Fahsai_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_out);
                            }
                            outer.activity.animation_Fahsai_out.reset();
                            outer.activity.animation_Backbround_out.reset();
                            outer.activity.animation_Fahsai_out.setDuration(1000);
                            outer.activity.animation_Fahsai_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_out);
                                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_out);
                                    outer.activity.animation_fahsai.setVisibility(View.GONE);
                                    outer.activity.Animation_layout_Group.setVisibility(View.GONE);
                                    outer.activity.enable_text_box("ปิด Animation");
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) { }

                                @Override
                                public void onAnimationStart(Animation animation) { }
                            });
                        }
                    };
                    handler.postDelayed(new ServerAnswerOverlayCloseQ(ReplyTask.this), 6000 - 3700);
                } else if(outer.activity.message_fahsai_avatarx.equals("b.gif")){
                    outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_b);
                    outer.activity.objAnimationDrawable = (AnimationDrawable) outer.activity.animation_fahsai.getDrawable();
                    outer.activity.objAnimationDrawable.start();
                    outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadein);
                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_in);
                    outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_in);
                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_in);
                    outer.activity.animation_fahsai.setVisibility(View.VISIBLE);
                    outer.activity.Animation_layout_Group.setVisibility(View.VISIBLE);
                    outer.activity.disable_text_box("แสดง Animation");
                    final Handler handler = new Handler();
                    Runnable run_sleep = new Runnable() {
                        @Override
                        public void run() {
                            outer.activity.status_animation = "no";
                            outer.activity.objAnimationDrawable.stop();
                            if(outer.activity.animation_Backbround_out == null || outer.activity.animation_Fahsai_out == null){
                                outer.activity.animation_Backbround_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadeout);
                                outer.activity.animation_Fahsai_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_out);
                            }
                            outer.activity.animation_Fahsai_out.reset();
                            outer.activity.animation_Backbround_out.reset();
                            outer.activity.animation_Fahsai_out.setDuration(1000);
                            outer.activity.animation_Fahsai_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_out);
                                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_out);
                                    outer.activity.animation_fahsai.setVisibility(View.GONE);
                                    outer.activity.Animation_layout_Group.setVisibility(View.GONE);
                                    outer.activity.enable_text_box("ปิด Animation");
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) { }

                                @Override
                                public void onAnimationStart(Animation animation) { }
                            });
                        }
                    };
                    handler.postDelayed(new ServerAnswerOverlayCloseB(ReplyTask.this), 6000 - 3700);
                } else if(outer.activity.message_fahsai_avatarx.equals("j.gif")){
                    outer.activity.animation_fahsai.setImageResource(R.anim.fahsai_avatar_j);
                    outer.activity.objAnimationDrawable = (AnimationDrawable) outer.activity.animation_fahsai.getDrawable();
                    outer.activity.objAnimationDrawable.start();
                    outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadein);
                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_in);
                    outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_in);
                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_in);
                    outer.activity.animation_fahsai.setVisibility(View.VISIBLE);
                    outer.activity.Animation_layout_Group.setVisibility(View.VISIBLE);
                    outer.activity.disable_text_box("แสดง Animation");
                    final Handler handler = new Handler();
                    Runnable run_sleep = new Runnable() {
                        @Override
                        public void run() {
                            outer.activity.status_animation = "no";
                            outer.activity.objAnimationDrawable.stop();
                            if(outer.activity.animation_Backbround_out == null || outer.activity.animation_Fahsai_out == null){
                                outer.activity.animation_Backbround_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fadeout);
                                outer.activity.animation_Fahsai_out = AnimationUtils.loadAnimation(outer.activity.getApplicationContext(), R.anim.fahsai_out);
                            }
                            outer.activity.animation_Fahsai_out.reset();
                            outer.activity.animation_Backbround_out.reset();
                            outer.activity.animation_Fahsai_out.setDuration(1000);
                            outer.activity.animation_Fahsai_out.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    outer.activity.Animation_layout_Group.startAnimation(outer.activity.animation_Backbround_out);
                                    outer.activity.animation_fahsai.startAnimation(outer.activity.animation_Fahsai_out);
                                    outer.activity.animation_fahsai.setVisibility(View.GONE);
                                    outer.activity.Animation_layout_Group.setVisibility(View.GONE);
                                    outer.activity.enable_text_box("ปิด Animation");
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) { }

                                @Override
                                public void onAnimationStart(Animation animation) { }
                            });
                        }
                    };
                    handler.postDelayed(new ServerAnswerOverlayCloseJ(ReplyTask.this), 6000 - 3700);
                } else {
                    // No overlay in this case; the sound and the shared code at the end still run.
                    Log.i("Main", "Don't Set Animation");
                }
                // The sound is chosen from the final trimmed tag after any browser or app launch
                // has started, using the same 396058 rule as the stored path.
                allfunction allfunction_ShowFileSound = new allfunction();
                outer.activity.lastSoundId = allfunction_ShowFileSound.ShowFileSound(outer.activity.currentLove);
                if(outer.activity.lastSoundId != 396058){
                    outer.activity.playsound(outer.activity.lastSoundId);
                }
            }
            // Set default value
            outer.activity.lastQuery = outer.activity.message_fahsai_avatarx;
            // lastReply becomes "0" when the love value is "0" and otherwise takes the love value,
            // for example "no" after the empty-field rule. queryText is the message in both cases.
            if(outer.activity.message_fahsai_lovex.equals("0")){
                outer.activity.queryText = outer.activity.message_fahsai_lastx;
                outer.activity.lastReply = "0";
            } else {
                outer.activity.queryText = outer.activity.message_fahsai_lastx;
                outer.activity.lastReply = outer.activity.message_fahsai_lovex;
            }
            // "0" is the message written by the stored-answer reset, so a cleared message is shown
            // as the Thai apology text instead.
            if(outer.activity.queryText.equals("0")) {
                String Text = "ขออภัยค่ะ ฟ้าใสไม่เข้าใจความหมายค่ะ";
                outer.activity.queryText = Text;
            }
            // Fah Sai Sound
            shared.getString("session_fahsai_soundset", "yes");
            // RunPendingCommand runs 4000 ms later on the main Looper, whichever path ran, and
            // receives this task.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    new RunPendingCommand(ReplyTask.this).run();
                }
            }, 4000);
            // Show Result to User
            int p = outer.activity.listTypes.size()-1;
            outer.activity.listTypes.set(p,3);
            outer.activity.chatHistory.set(p,outer.activity.queryText);
            outer.activity.avatarImages.set(p,outer.activity.lastQuery);
            outer.activity.dateHistory.set(p,outer.activity.lastReply);
            // Saves the final tag and the displayed answer, so both survive into later requests.
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("session_fahsaitag", outer.activity.currentLove);
            editor.putString("session_fahsai_ans_old", outer.activity.queryText);
            editor.apply();
            // A new adapter is built on every reply over the same four lists and adapterStatus, so
            // the list redraws from the updated data.
            outer.activity.chatList.setAdapter(new CustomListViewBlack(outer.activity.appContext, android.R.layout.simple_list_item_1, outer.activity.chatHistory, outer.activity.listTypes, outer.activity.avatarImages, outer.activity.dateHistory, outer.activity.adapterStatus));
            // Selecting position getCount() moves the list to its end, where the updated row sits.
            outer.activity.chatList.setSelection(outer.activity.chatList.getCount());
        } catch (JSONException e) {
            // Raised either by the JSON parsing or by a missing message_fahsai_rub field.
            e.printStackTrace();
            String reason = e.getMessage();
            // getMessage may return null; a fixed Thai fallback is used in that case.
            if (reason == null) reason = "ไม่พบ";
            if(reply != null){
                // Matching is case-insensitive, and the copy without spaces lets "time out" match
                // "timeout".
                String reply_text = reply.toLowerCase();
                String reply_text_nospace = reply_text.replace(" ","");
                // Branch order matters because the keyword sets overlap. Filtering words give code
                // 5, and the low-wifi-signal phrase gives 7. Login-page and provider words,
                // including a bare "wifi", give 6. A timeout gives 8, and anything else gives 4
                // with the parse message. Example: "Login required" gives 6, while "Read Time Out"
                // has no login words, contains timeout once spaces are removed, and gives 8.
                if ((reply_text.contains("blocked") && reply_text.contains("violation")) || reply_text.contains("blacklist") || (reply_text.contains("fortinet"))) {
                    outer.activity.contactserverproblem("5", "ไม่พบ");
                } else if ((reply_text.contains("wifi") && reply_text.contains("low") && reply_text.contains("signal")) ) {
                    outer.activity.contactserverproblem("7", "ไม่พบ");
                } else if (reply_text.contains("login") || reply_text.contains("username") || reply_text.contains("password") || reply_text.contains("authen") || reply_text.contains("ais.co.th") || reply_text.contains("totbb") || reply_text.contains("3bb") || reply_text.contains("wifi") || reply_text.contains("trueinternet") || reply_text.contains("hotspot")) {
                    outer.activity.contactserverproblem("6", "ไม่พบ");
                } else if (!reply_text_nospace.contains("timeout")) {
                    outer.activity.contactserverproblem("4", reason);
                } else {
                    outer.activity.contactserverproblem("8", "ไม่พบ");
                }
            } else {
                // A null reply skips keyword matching and reports code 4 with the parse message.
                outer.activity.contactserverproblem("4", reason);
            }
            // Every JSON failure, whichever code was shown, also sends a report with the app
            // version, query, target and the full raw reply.
            String value = " <<< Bug JSON >>> ("+outer.activity.appVersion+") "+outer.query+" ---to---> "+outer.target+" ---Response---> "+reply;
            outer.activity.sendReportBug(value);
        }
    }
}
