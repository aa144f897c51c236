package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test stand-in: the server's side of the answer actions. Keeps the questions members teach
 * (addquiz_mobile.php) and answers them in the chat from then on; answers a chat message that asks
 * to open a web page (in the device's browser, or in the app's, as an outside page or a member
 * page), to open an app or to refresh the widget with the tag the app acts on; answers a message
 * whose fields it cannot read with the tag that makes the app report the bug; opens the deep links
 * of its table (dpl_process.php); offers the banner of the push message viewer
 * (fahsai_banner_view.php); keeps the bug reports it is sent (save_bug_report.php).
 */
public final class ActionEndpoints {

    // The tags as the app's answer dispatch (ReplyTask) looks for them, copied from it.
    static final String BUG_ENCODE = "\u0e02\u0e3a\u0e2d\u0e3a\u0e42\u0e3a\u0e17\u0e3a\u0e29\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a_\u0e1e\u0e3a\u0e1a\u0e3a\u0e1b\u0e3a\u0e31\u0e0d\u0e3a\u0e2b\u0e3a\u0e32\u0e3a\u0e14\u0e3a\u0e49\u0e32\u0e3a\u0e19\u0e3a\u0e01\u0e3a\u0e32\u0e3a\u0e23\u0e3a\u0e15\u0e3a\u0e34\u0e14\u0e3a\u0e15\u0e3a\u0e48\u0e2d\u0e3a\u0e2a\u0e3a\u0e37\u0e48\u0e2d\u0e3a\u0e2a\u0e3a\u0e32\u0e3a\u0e23\u0e3a";
    static final String WIDGET = "\u0e41\u0e3a\u0e01\u0e3a\u0e49\u0e44\u0e3a\u0e02\u0e3a\u0e1a\u0e3a\u0e31\u0e19\u0e3a\u0e02\u0e3a\u0e2d\u0e3a\u0e07\u0e3a\u0e1c\u0e3a\u0e39\u0e49\u0e43\u0e3a\u0e0a\u0e3a\u0e49";
    static final String OPEN_NOW = "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a\u0e1a\u0e3a\u0e23\u0e3a\u0e4a\u0e32\u0e3a\u0e27\u0e3a\u0e40\u0e3a\u0e0b\u0e3a\u0e2d\u0e3a\u0e23\u0e3a\u0e4c_\u0e17\u0e3a\u0e31\u0e19\u0e3a\u0e17\u0e3a\u0e35_";
    static final String BROWSER_IN = "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a\u0e1a\u0e3a\u0e23\u0e3a\u0e4a\u0e32\u0e3a\u0e27\u0e3a\u0e40\u0e3a\u0e0b\u0e3a\u0e2d\u0e3a\u0e23\u0e3a\u0e4c_\u0e20\u0e3a\u0e32\u0e3a\u0e22\u0e3a\u0e43\u0e3a\u0e19\u0e3a_";
    static final String BROWSER_OUT = "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a\u0e1a\u0e3a\u0e23\u0e3a\u0e4a\u0e32\u0e3a\u0e27\u0e3a\u0e40\u0e3a\u0e0b\u0e3a\u0e2d\u0e3a\u0e23\u0e3a\u0e4c_\u0e20\u0e3a\u0e32\u0e3a\u0e22\u0e3a\u0e19\u0e3a\u0e2d\u0e3a\u0e01\u0e3a_";
    static final String OPEN_APP = "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a\u0e41\u0e3a\u0e2d\u0e3a\u0e1e\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e40\u0e3a\u0e04\u0e3a\u0e0a\u0e3a\u0e31\u0e48\u0e19\u0e3a_\u0e17\u0e3a\u0e31\u0e19\u0e3a\u0e17\u0e3a\u0e35_";
    /** Put before the address; the app splits the tag on it. */
    static final String URL = "_u\u0e3ar\u0e3al\u0e3a_";

    /** Message keyword → the tag of the page or app action; the address or package follows the keyword. */
    static final String[][] OPENERS = {
            {"เปิดเว็บ", OPEN_NOW}, {"ดูเว็บ", BROWSER_OUT}, {"หน้าสมาชิก", BROWSER_IN}, {"เปิดแอป", OPEN_APP}};

    /** One deep link: the type it must come with, the message (%s the member's name), avatar and sound. */
    public static final class Link {
        final String type, say, avatar, voice;
        public Link(String type, String say, String avatar, String voice) { this.type = type; this.say = say; this.avatar = avatar; this.voice = voice; }
    }

    /** The banner the push message viewer is offered: id, name, image, link; null for none. */
    public static volatile String[] pushBanner;

    static void register() {
        link("promo2019", new Link("msg", "สวัสดีค่ะ คุณ%s ฟ้าใสมีของขวัญให้ค่ะ", "c.gif", "s3_fahsai_say_yes_2"));
        pushBanner = new String[] {"7", "gift", "https://www.app-server.example/banner/gift.png", "https://www.fahsai.in.th/gift"};
        Server.route("addquiz_mobile.php", ActionEndpoints::addQuiz);
        Server.route("dpl_process.php", ActionEndpoints::deepLink);
        Server.route("fahsai_banner_view.php", ActionEndpoints::pushBannerView);
        Server.route("save_bug_report.php", q -> { bugReports().add(q.get("fahsai_datasend")); return Server.reply(200, "ok"); });
    }

    public static void link(String d, Link l) { Server.store("deeplinks").put(d, l); }

    /** The question → {answer, avatar, member id} the members taught. */
    public static Map<String, Object> quizzes() { return Server.store("quizzes"); }

    @SuppressWarnings("unchecked")
    public static List<String> bugReports() {
        return (List<String>) Server.store("bugs").computeIfAbsent("reports", k -> new CopyOnWriteArrayList<String>());
    }

    /**
     * The chat answer (message_fahsai_rub fields) for a message_data_fahsai whose fields are f, when
     * it is this area's: a message with a field too many or too few, a taught question, or a request
     * to open a page or an app or to refresh the widget. Null otherwise.
     */
    public static String[] answer(String[] f) {
        if (f.length != 10) {
            return new String[] {"ขอโทษนะคะ ฟ้าใสอ่านข้อความนี้ไม่ได้ค่ะ", BUG_ENCODE, Server.EMPTY, "b.gif", Server.EMPTY, Server.EMPTY};
        }
        String message = f[0].trim();
        String[] taught = (String[]) quizzes().get(message);
        if (taught != null) {
            return new String[] {taught[0], "s3_fahsai_say_yes_3", Server.EMPTY, taught[1], Server.EMPTY, Server.EMPTY};
        }
        if (message.contains("วิดเจ็ต")) {
            return new String[] {"ฟ้าใสปรับข้อมูลบนวิดเจ็ตให้แล้วค่ะ", WIDGET, Server.EMPTY, "c.gif", Server.EMPTY, Server.EMPTY};
        }
        for (String[] o : OPENERS) {
            int at = message.indexOf(o[0]);
            if (at < 0) continue;
            Matcher m = Pattern.compile("\\S+").matcher(message.substring(at + o[0].length()));
            if (!m.find()) {
                return new String[] {"จะให้ฟ้าใสเปิดอะไรคะ", "s3_fahsai_say_yes_3", Server.EMPTY, "a.gif", Server.EMPTY, Server.EMPTY};
            }
            return new String[] {"ฟ้าใสเปิด " + m.group() + " ให้แล้วค่ะ", o[1] + URL + m.group(), Server.EMPTY, "c.gif", Server.EMPTY, Server.EMPTY};
        }
        return null;
    }

    /**
     * fahsai_datasend = the question SEP the answer SEP avatar SEP member id SEP the question's tag
     * before; an empty field comes as Server.EMPTY. An answer is kept for the question; none is refused.
     */
    private static Server.Reply addQuiz(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        if (f.length < 5 || f[0].equals(Server.EMPTY) || f[1].equals(Server.EMPTY)) {
            return Server.reply(Server.json("message_status", "no", "message_textsayno", "กรุณาระบุคำตอบที่ต้องการสอนฟ้าใสค่ะ"));
        }
        quizzes().put(f[0].trim(), new String[] {f[1].trim(), f[2].equals(Server.EMPTY) ? "a.gif" : f[2], f[3]});
        return Server.reply(Server.json("message_status", "yes", "message_textsayno", "ขอบคุณค่ะ ฟ้าใสจำได้แล้วว่า \"" + f[0].trim() + "\" ตอบว่า \"" + f[1].trim() + "\""));
    }

    /**
     * fahsai_datasend = member id SEP name SEP latitude SEP longitude SEP province SEP version SEP
     * push token SEP type (t) SEP token SEP data (d) SEP. A link of the table with its type gives its
     * message; any other gets an apology.
     */
    private static Server.Reply deepLink(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        Link l = (Link) Server.store("deeplinks").get(f[9]);
        if (l == null || !l.type.equals(f[7])) {
            return Server.reply(Server.json("message_textsayno", "ขออภัยค่ะ ไม่พบข้อมูลของลิงก์นี้ค่ะ", "message_avatar", "b.gif",
                    "message_banner_text", "-", "message_banner_link", "-", "message_voice", "s2_sorry_1"));
        }
        return Server.reply(Server.json("message_textsayno", String.format(l.say, f[1]), "message_avatar", l.avatar,
                "message_banner_text", "-", "message_banner_link", "-", "message_voice", l.voice));
    }

    /**
     * fahsai_datasend = member id SEP latitude SEP longitude SEP province SEP where ("noti" from the
     * viewer). Answer: show SEP id SEP name SEP image SEP link SEP start SEP end SEP status; the
     * banner is offered to the viewer only.
     */
    private static Server.Reply pushBannerView(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        String[] b = pushBanner;
        boolean show = b != null && f.length > 4 && f[4].equals("noti");
        return Server.reply(Server.json("message_fahsai_rub", show
                ? Server.rub("yes", b[0], b[1], b[2], b[3], "2019-01-01", "2099-12-31", "1")
                : Server.rub("no", "0", Server.EMPTY, Server.EMPTY, Server.EMPTY, Server.EMPTY, Server.EMPTY, "0")));
    }
}
