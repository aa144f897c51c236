package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test stand-in: the chat endpoints of the app's server (the assistant's answer and the chat
 * banners). A plain stand-in for the assistant: it answers about what it was told, picking the
 * answer, its tag, avatar and love line from a small table of keywords; what it has no keyword for
 * gets the tag the app reads as "not understood". It keeps each user's love points and the banner
 * clicks.
 */
public final class ChatEndpoints {

    /** The tag the app reads as "the question was not understood" (shows the teach button). */
    public static final String NOT_UNDERSTOOD = "\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e40\u0e3a\u0e02\u0e3a\u0e49\u0e32\u0e3a\u0e43\u0e3a\u0e08\u0e3a\u0e04\u0e3a\u0e33\u0e3a\u0e16\u0e3a\u0e32\u0e3a\u0e21\u0e3a";

    /** One answer: the text (%1$s the message, %2$s the user's name), tag, avatar and love points. */
    public static final class Answer {
        final String text, tag, avatar; final int love;
        Answer(String text, String tag, String avatar, int love) { this.text = text; this.tag = tag; this.avatar = avatar; this.love = love; }
    }

    /** Keyword (found in the message) → answer. The first keyword found wins; add a line for a new one. */
    public static final Map<String, Answer> answers = new LinkedHashMap<>();

    /** The banner the server offers: image, site, button label, mode ("1" top, "2" bottom, "3" popup); null for none. */
    public static volatile String[] banner;

    static void register() {
        answers.clear();
        answer("สวัสดี", new Answer("สวัสดีค่ะ คุณ%2$s ฟ้าใสยินดีที่ได้คุยด้วยค่ะ", "s3_fahsai_say_yes_2", "b.gif", 1));
        answer("ชื่อ", new Answer("ฟ้าใสค่ะ คุณ%2$s ถามว่า \"%1$s\" ใช่ไหมคะ", "s3_fahsai_say_yes_3", "c.gif", 0));
        answer("ขอบคุณ", new Answer("ยินดีค่ะ คุณ%2$s", "s3_fahsai_say_yes_4", "l.gif", 2));
        banner = null;
        Server.route("process_mobile_20180404_code.php", ChatEndpoints::process);
        Server.route("banner_view.php", ChatEndpoints::bannerView);
        Server.route("redirect_banner.php", ChatEndpoints::redirect);
    }

    public static void answer(String keyword, Answer a) { answers.put(keyword, a); }

    /** The love points the server holds for a user id. */
    public static int love(String userId) { return (Integer) Server.store("chat_love").getOrDefault(userId, 0); }

    /** The banner clicks received: the click payload's fields, the site last (chat: token, "2", separator, user id, site; push viewer: banner id, "2", user id, link). */
    @SuppressWarnings("unchecked")
    public static java.util.List<String[]> clicks() {
        return (java.util.List<String[]>) Server.store("chat_banner").computeIfAbsent("clicks", k -> new java.util.concurrent.CopyOnWriteArrayList<String[]>());
    }

    /**
     * message_data_fahsai = message SEP last tag SEP user id SEP user name SEP token SEP latitude SEP
     * longitude SEP old latitude SEP old longitude SEP province. The answer is message_fahsai_rub =
     * text SEP tag SEP love line SEP avatar SEP banner text SEP banner link.
     */
    static Server.Reply process(Server.Request q) throws Exception {
        String[] f = q.fields("message_data_fahsai");
        String[] acted = ActionEndpoints.answer(f);
        if (acted != null) return Server.reply(Server.json("message_fahsai_rub", Server.rub(acted)));
        String message = f[0].trim(), user = f[2], name = f[3].equals(Server.EMPTY) ? "" : f[3];
        for (Map.Entry<String, Answer> e : answers.entrySet()) {
            if (!message.contains(e.getKey())) continue;
            Answer a = e.getValue();
            String loveLine = Server.EMPTY;
            if (a.love != 0) {
                int points = love(user) + a.love;
                Server.store("chat_love").put(user, points);
                loveLine = "ความรัก +" + a.love + " (" + points + ")";
            }
            return Server.reply(Server.json("message_fahsai_rub",
                    Server.rub(String.format(a.text, message, name), a.tag, loveLine, a.avatar, Server.EMPTY, Server.EMPTY)));
        }
        return Server.reply(Server.json("message_fahsai_rub", Server.rub("ฟ้าใสยังไม่เข้าใจ \"" + message + "\" ค่ะ สอนฟ้าใสได้นะคะ",
                NOT_UNDERSTOOD, Server.EMPTY, "a.gif", Server.EMPTY, Server.EMPTY)));
    }

    /**
     * fahsai_datasend = user id SEP latitude SEP longitude SEP province SEP mode ("popup" or
     * "topbottom"). Answer: status SEP token SEP image SEP image (shown) SEP site SEP button label
     * SEP banner mode SEP seconds to the next banner. A popup is offered only for mode "popup".
     */
    private static Server.Reply bannerView(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        String[] b = banner;
        boolean show = b != null && (b[3].equals("3") == f[4].equals("popup"));
        String token = Server.encrypt(f[0] + "/" + (b == null ? "" : b[1])).substring(0, 16);
        return Server.reply(Server.json("message_fahsai_rub", show
                ? Server.rub("yes", token, b[0], b[0], b[1], b[2], b[3], "60")
                : Server.rub("no", Server.EMPTY, Server.EMPTY, Server.EMPTY, Server.EMPTY, Server.EMPTY, "0", "60")));
    }

    /** data = token SEP "2" SEP separator SEP user id SEP site; the click is kept and the browser sent on to the site. */
    private static Server.Reply redirect(Server.Request q) throws Exception {
        String[] f = q.fields("data");
        clicks().add(f);
        return new Server.Reply(200, "<meta http-equiv=\"refresh\" content=\"0; url=" + f[f.length - 1] + "\">", "text/html; charset=utf-8");
    }
}
