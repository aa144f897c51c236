package standin;

import java.util.Map;

/**
 * Test stand-in: the alarm endpoint of the app's server. The app reports here when the user
 * answers the first ring of an alarm (stop, or again tomorrow); the stand-in keeps how many times
 * each user has answered and greets them by the name they sent.
 */
public final class AlarmEndpoints {

    static void register() {
        Server.route("alarm_mobile_code.php", AlarmEndpoints::alarm);
    }

    /** How many first-ring answers the server holds for a user id. */
    public static int answers(String userId) { return (Integer) answered().getOrDefault(userId, 0); }

    private static Map<String, Object> answered() { return Server.store("alarm_answers"); }

    /** fahsai_datasend = id SEP name; a user not logged in (no id) is told so, with status "no". */
    private static Server.Reply alarm(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        String id = f[0], name = f.length > 1 ? f[1] : Server.EMPTY;
        if (id.isEmpty() || id.equals("-") || id.equals(Server.EMPTY)) {
            return Server.reply(Server.json("message_status", "no", "message_textsayno", "ฟ้าใสไม่พบบัญชีผู้ใช้ กรุณาเข้าสู่ระบบค่ะ"));
        }
        int n = (Integer) answered().merge(id, 1, (a, b) -> (Integer) a + (Integer) b);
        return Server.reply(Server.json("message_status", "yes",
                "message_textsayno", "ฟ้าใสรับทราบการตอบรับการแจ้งเตือนของคุณ" + name + " ครั้งที่ " + n + " แล้วค่ะ"));
    }
}
