package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test stand-in: the menu screens' endpoints of the app's server. It holds the how-to articles,
 * the update notes, each user's love points and the gift list, and answers from them and from what
 * it is sent: the love level and the gifts are worked out for the user named in the request.
 */
public final class MenuEndpoints {

    /** The eight how-to articles (HTML; an empty one shows the app's "no article" text). */
    public static final String[] howto = new String[8];
    public static volatile String updateNotes;
    /** The gift list: title, thumbnail URL, points it costs, detail. */
    public static final List<String[]> gifts = new ArrayList<>();

    static void register() {
        for (int i = 0; i < 8; i++) howto[i] = "";
        howto[0] = "<b>พูดคุยกับฟ้าใส</b><br>พิมพ์หรือพูดคำสั่ง แล้วกดส่ง";
        updateNotes = "<b>รุ่นล่าสุด</b><br>ปรับปรุงการแจ้งเตือนอัตโนมัติ";
        gifts.clear();
        gift("ตุ๊กตาฟ้าใส", "https://www.gift-server.example/img/doll.png", 50, "ตุ๊กตาขนาดเล็ก");
        gift("สติกเกอร์ฟ้าใส", "https://www.gift-server.example/img/sticker.png", 20, "สติกเกอร์ 10 แบบ");
        Server.route("howto_mobile.php", q -> {
            String[] kv = new String[16];
            for (int i = 0; i < 8; i++) { kv[2 * i] = "message_howto_" + (i + 1); kv[2 * i + 1] = howto[i]; }
            return Server.reply(Server.json(kv));
        });
        Server.route("update_mobile_code.php", q -> Server.reply(Server.json("message_howto", updateNotes)));
        Server.route("love_mobile_code_20190324.php", MenuEndpoints::love);
        Server.route("gift_mobile_code_20190325.php", MenuEndpoints::gifts);
    }

    public static void gift(String title, String thumbnail, int point, String detail) {
        gifts.add(new String[] {title, thumbnail, String.valueOf(point), detail});
    }

    /** Sets the love points the server holds for a user id. */
    public static void lovePoints(String userId, int points) { loves().put(userId, points); }

    private static Map<String, Object> loves() { return Server.store("love_points"); }

    /**
     * fahsai_datasend = id SEP token. The level is one per ten points (lv0..lv90); the gift button
     * flag is set when a gift costs no more than the user's points.
     */
    private static Server.Reply love(Server.Request q) throws Exception {
        String id = q.fields("fahsai_datasend")[0];
        int points = (Integer) loves().getOrDefault(id, 0);
        int level = Math.min(90, points / 10);
        boolean canRedeem = false;
        for (String[] g : gifts) canRedeem |= Integer.parseInt(g[2]) <= points;
        String rub = Server.rub("ระดับความสัมพันธ์ <b>" + level + "</b>", "lv" + level,
                "แต้มสะสม " + points + " แต้ม", "ส่งความชอบ +1 แต้ม", "ไม่ชอบคำตอบ -1 แต้ม", "สอนคำตอบ +2 แต้ม",
                "ลบความจำเก่า -5 แต้ม", "แลกของขวัญด้วยแต้มสะสม", canRedeem ? "yes" : Server.EMPTY,
                "เพิ่มปฏิทิน +1 แต้ม", "ตั้งปลุก +1 แต้ม");
        return Server.reply(Server.json("message_fahsai_rub", rub));
    }

    /** datasend = id SEP token, as a query parameter; the answer is the JSON list of the gifts. */
    private static Server.Reply gifts(Server.Request q) throws Exception {
        q.fields("datasend");
        StringBuilder b = new StringBuilder("[");
        for (String[] g : gifts) {
            b.append(b.length() > 1 ? "," : "").append(Server.json("gift_title", g[0], "gift_thumbnail", g[1],
                    "gift_point", g[2] + " แต้ม", "gift_detail", g[3]));
        }
        return Server.reply(b.append(']').toString());
    }
}
