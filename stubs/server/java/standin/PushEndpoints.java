package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Test stand-in: the background-alert and push-token endpoints of the app's server. It keeps the
 * token each login id sent (store "tokens") and answers an alert check with the first topic the
 * user has switched on ("yes" or "first") whose text for the place sent differs from the text the
 * app already holds for it.
 */
public final class PushEndpoints {

    /** The topics in the order the app sends them: service key, option key, name in an alert. */
    static final String[][] TOPICS = {
            {"r1p5k6d7i8v9k2d5k3l", "l152k3o3r4p5k6d7i8v9k4d6k1l", "สภาพอากาศ"},
            {"81k2g3h4v5c6l7", "l958k7o6t5i4y6l1u2p362u", "ดัชนีรังสียูวี"},
            {"c102h3g495n6v7o8y9o7r5i3t", "l155k9o8t7y5o6r4i2t", "วันพระ"},
            {"1f263v5z466h9h8", "l253k4o5d6k7i8f964f5v6z26h", "ดูดวง"},
            {"1i5k987k5o3h2e5y8o", "7l553k1o5t9i8k483k1o6h7e8y5o2", "ราคาน้ำมัน"},
            {"ibdkic0hg9nvojkahkl", "l5kotjkxitklyryoahkl", "ข่าว"},
            {"g0nvodki0ik0i", "l5kotdki0ik0i", "การจราจร"},
            {"c0hibdkiohemj", "l5kotohemjyj", "น้ำท่วม"},
            {"c0hibdkiwawsh", "l5kotwawsh", "เพลิงไหม้"},
            {"8hv8isylkljo9y", "d6Pc0hv8kljovUt9yot", "ข้อความ"}};

    /** Minutes until the app's next check, as the server asks for it. */
    public static final String NEXT_MINUTES = "30";

    static void register() {
        Server.route("service_mobile_code.php", PushEndpoints::alert);
        Server.route("service_mobile_code_20160226.php", PushEndpoints::alert);
        Server.route("gcm_update_token_new.php", PushEndpoints::saveToken);
        Server.route("gcm_update_token.php", PushEndpoints::saveToken);
        Server.route("mintapp_gcm_update_token.php", PushEndpoints::saveToken);
        Server.route("gcm_delete_token.php", PushEndpoints::deleteToken);
    }

    /** The token kept for this login id, or null. */
    public static String token(String loginId) { return (String) tokens().get(loginId); }

    private static Map<String, Object> tokens() { return Server.store("tokens"); }

    /** Login id, name, latitude, longitude, old latitude, old longitude, province, version, token, then topic pairs. */
    private static Server.Reply alert(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        String place = f[6].equals("no") ? "ทั่วประเทศ" : "จังหวัด" + f[6];
        for (int i = 0; i < TOPICS.length; i++) {
            String held = f[9 + 2 * i].substring(TOPICS[i][0].length());
            String option = f[10 + 2 * i].substring(TOPICS[i][1].length());
            String text = TOPICS[i][2] + " " + place + " วันที่ " + new SimpleDateFormat("d/M/yyyy", Locale.US).format(new Date());
            if ((option.equals("yes") || option.equals("first")) && !held.equals(text)) {
                return answer("yes", text, TOPICS[i][0]);
            }
        }
        return answer("no", "", "");
    }

    private static Server.Reply answer(String status, String text, String serviceKey) {
        return Server.reply(Server.json("message_status", status, "message_textsayno", text, "message_avatar", "a",
                "message_sound", status.equals("yes") ? "fahsai_ready_order" : "", "message_nexttime", NEXT_MINUTES,
                "message_banner_text", "", "message_banner_link", "", "message_service_key", serviceKey,
                "message_time_alert", now(), "message_status_move", "no"));
    }

    /** Login id, version, token: keeps the token for a known login id. */
    private static Server.Reply saveToken(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        boolean ok = !f[0].equals(Server.EMPTY) && !f[2].isEmpty();
        if (ok) tokens().put(f[0], f[2]);
        return Server.reply(Server.json("message_status", ok ? "yes" : "no", "message_nexttime", NEXT_MINUTES,
                "message_time_save", now(), "message_time_alert", now()));
    }

    /** Login id, version: forgets the token kept for it. */
    private static Server.Reply deleteToken(Server.Request q) throws Exception {
        String id = q.fields("fahsai_datasend")[0];
        return Server.reply(Server.json("message_status", tokens().remove(id) != null ? "yes" : "no"));
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()); }
}
