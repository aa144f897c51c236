package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Test stand-in: the start-up texts of the app's server (terms of use, privacy, the log-in
 * how-to). It holds each text with the time it was last changed and answers from them.
 */
public final class StartEndpoints {

    public static volatile String terms, termsTime, privacy, privacyTime, howto, loginFb;

    static void register() {
        terms("<b>ข้อกำหนดการใช้บริการ</b><br>ผู้ใช้ยอมรับเงื่อนไขการใช้งานของฟ้าใส");
        privacy("<b>นโยบายส่วนบุคคล</b><br>ข้อมูลของผู้ใช้เก็บไว้เพื่อให้บริการเท่านั้น");
        howto = "เข้าสู่ระบบด้วยอีเมลและรหัสผ่านที่สมัครไว้";
        loginFb = "หรือเข้าสู่ระบบด้วย Facebook";
        Server.route("terms_of_use_mobile_code.php", q -> Server.reply(Server.json("message_time_terms", termsTime, "message_terms", terms,
                "message_time_privacy", privacyTime, "message_privacy", privacy, "message_howto", howto, "message_login_fb", loginFb)));
    }

    /** Sets the terms of use; their time becomes now. */
    public static void terms(String text) { terms = text; termsTime = now(); }

    /** Sets the privacy policy; its time becomes now. */
    public static void privacy(String text) { privacy = text; privacyTime = now(); }

    private static String now() { return new SimpleDateFormat("d/M/yyyy HH:mm", Locale.US).format(new Date()); }
}
