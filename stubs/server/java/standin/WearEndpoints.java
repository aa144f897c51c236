package standin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test stand-in: the watch's question endpoint of the app's server (the phone forwards what was
 * said to the watch). It answers as the chat endpoint does; a message that names a web address
 * gets the tag that has the app open it.
 */
public final class WearEndpoints {

    /** The tag the app reads as "open this web address", and the separator before the address. */
    public static final String OPEN_URL = "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a\u0e1a\u0e3a\u0e23\u0e3a\u0e4a\u0e32\u0e3a\u0e27\u0e3a\u0e40\u0e3a\u0e0b\u0e3a\u0e2d\u0e3a\u0e23\u0e3a\u0e4c_\u0e17\u0e3a\u0e31\u0e19\u0e3a\u0e17\u0e3a\u0e35_",
            URL = "_u\u0e3ar\u0e3al\u0e3a_";

    static void register() {
        Server.route("process_mobile_20161014_code.php", WearEndpoints::process);
    }

    /**
     * message_data_fahsai = message SEP last tag SEP user id SEP user name SEP token SEP last
     * message SEP last time SEP old latitude SEP old longitude SEP extra. The answer is
     * message_fahsai_rub = text SEP tag SEP love line SEP avatar SEP banner text SEP banner link.
     */
    private static Server.Reply process(Server.Request q) throws Exception {
        Matcher url = Pattern.compile("https?://\\S+").matcher(q.fields("message_data_fahsai")[0]);
        if (url.find()) {
            return Server.reply(Server.json("message_fahsai_rub", Server.rub("ฟ้าใสเปิด " + url.group() + " ให้แล้วค่ะ",
                    OPEN_URL + URL + url.group(), Server.EMPTY, "h.gif", Server.EMPTY, Server.EMPTY)));
        }
        // The chat endpoint's answer: its message has the message, user id and name at the same places.
        return ChatEndpoints.process(q);
    }
}
