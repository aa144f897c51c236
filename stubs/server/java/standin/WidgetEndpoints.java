package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Test stand-in: the home-screen widgets' endpoint of the app's server (getdatawidget_mobile.php,
 * getdatawidget_mobile_20190326.php and fahsai_getdatawidget_mobile_20190326.php answer alike).
 * It holds the weather per province, the Fahsai and monk news, each user's memo and the oil
 * prices, and answers the six widget items for the user and the Bangkok time of the request:
 * message_fahsai_rub = 18 fields (data, animation, sub-title for weather, Fahsai news, monk news,
 * memo, horoscope, oil), each missing item sent as Server.EMPTY.
 */
public final class WidgetEndpoints {

    /** Province -> {condition text, temperature in C, animation code}. */
    public static final Map<String, String[]> weather = new LinkedHashMap<>();
    public static final List<String> news = new ArrayList<>();
    public static final List<String> monkNews = new ArrayList<>();
    /** Fuel name -> price in baht. */
    public static final Map<String, String> oil = new LinkedHashMap<>();

    private static final String[] DAY = {"อาทิตย์", "จันทร์", "อังคาร", "พุธ", "พฤหัสบดี", "ศุกร์", "เสาร์"};
    private static final String[] COLOR = {"แดง", "เหลือง", "ชมพู", "เขียว", "ส้ม", "ฟ้า", "ม่วง"};

    static void register() {
        weather.clear();
        weather.put("กรุงเทพมหานคร", new String[] {"มีเมฆบางส่วน", "33", "m"});
        weather.put("เชียงใหม่", new String[] {"อากาศเย็น", "18", "cold"});
        news.clear();
        news.add("ฟ้าใสเพิ่มการแจ้งเตือนนัดหมายจากปฏิทินแล้วค่ะ");
        monkNews.clear();
        oil.clear();
        oil.put("แก๊สโซฮอล์ 95", "35.45");
        oil.put("ดีเซล", "29.94");
        for (String php : new String[] {"getdatawidget_mobile.php", "getdatawidget_mobile_20190326.php",
                "fahsai_getdatawidget_mobile_20190326.php"}) {
            Server.route(php, WidgetEndpoints::items);
        }
    }

    /** Sets the memo the server holds for a user id. */
    public static void memo(String userId, String text) { Server.store("widget_memos").put(userId, text); }

    /**
     * fahsai_datasend = id SEP name SEP latitude SEP longitude SEP province SEP token. A request
     * without a user id (the app's placeholder) gets an answer without message_fahsai_rub.
     */
    private static Server.Reply items(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        String id = f[0], name = f[1], province = f[4];
        if (id.isEmpty() || id.equals(Server.EMPTY)) return Server.reply("{}");
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Bangkok"));
        int hour = now.get(Calendar.HOUR_OF_DAY), day = now.get(Calendar.DAY_OF_WEEK) - 1;
        List<String> rub = new ArrayList<>();

        String[] w = weather.get(province);
        String part = hour < 12 ? "เช้า" : hour < 17 ? "บ่าย" : hour < 19 ? "เย็น" : "ค่ำ";
        item(rub, w == null ? null : "สวัสดีตอน" + part + "ค่ะคุณ" + name + "<br>" + province + " " + w[0]
                + " " + w[1] + " &#176;C", w == null ? null : hour >= 19 || hour < 6 ? "maku" : w[2], "สภาพอากาศวันนี้");
        item(rub, news.isEmpty() ? null : news.get(hour % news.size()), "b", "ข่าวฟ้าใส");
        item(rub, monkNews.isEmpty() ? null : monkNews.get(now.get(Calendar.DAY_OF_YEAR) % monkNews.size()), "l", "ข่าวสงฆ์");
        item(rub, (String) Server.store("widget_memos").get(id), "h", "บันทึกข้อความ");
        item(rub, "วัน" + DAY[day] + "นี้ สีมงคลของคุณ" + name + "คือสี" + COLOR[day], "i", "ดวงวันนี้");
        StringBuilder prices = new StringBuilder();
        for (Map.Entry<String, String> e : oil.entrySet()) {
            prices.append(prices.length() == 0 ? "" : "<br>").append(e.getKey()).append(" ").append(e.getValue()).append(" บาท");
        }
        item(rub, prices.length() == 0 ? null : prices.toString(), "q", "ราคาน้ำมันวันนี้");
        return Server.reply(Server.json("message_fahsai_rub", Server.rub(rub.toArray(new String[0]))));
    }

    private static void item(List<String> rub, String data, String animation, String sub) {
        rub.add(data == null ? Server.EMPTY : data);
        rub.add(data == null ? Server.EMPTY : animation);
        rub.add(data == null ? Server.EMPTY : sub);
    }
}
