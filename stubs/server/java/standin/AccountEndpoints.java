package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test stand-in: the app server's member accounts. Keeps the users (in Server's "users" store,
 * by id), the pictures sent to it ("uploads") and the mails it would send ("outbox"); registers,
 * logs in (name and password, or a Facebook id), resets, changes and edits from what it is sent.
 * Its lists (provinces, heights, ...) are the ones the app's spinners show, index 0 "not given".
 */
public final class AccountEndpoints {

    static final String PROMPT = "กรุณาระบุข้อมูล";
    public static volatile String recommend;

    /** One member. fbId is set for members who registered with Facebook (they have no name/password). */
    public static final class User {
        public String id, user, pass, mail, name, sex, day, month, year, province, height = PROMPT, weight = PROMPT, worm = PROMPT, fbId, token = "";
    }

    /** A picture sent by a member, with its caption. */
    public static final class Upload {
        public final String user, caption; public final byte[] picture;
        Upload(String user, String caption, byte[] picture) { this.user = user; this.caption = caption; this.picture = picture; }
    }

    static void register() {
        recommend = "สมัครสมาชิกเพื่อคุยกับฟ้าใส <b>ทุกช่องต้องกรอก</b>";
        Server.route("recommend_mobile_code.php", q -> Server.reply(Server.json("fahsai_data", recommend + Server.SEP + "-")));
        Server.route("daonuea_recommend_mobile_fb_code.php", q -> Server.reply(Server.json("fahsai_data", recommend + Server.SEP + "-")));
        Server.route("register_mobile_code_20180820.php", AccountEndpoints::register);
        Server.route("daonuea_register_mobile_code_20180820.php", AccountEndpoints::register);
        Server.route("login_mobile_code_20180402.php", AccountEndpoints::login);
        Server.route("login_facebook_20180820.php", AccountEndpoints::loginFacebook);
        Server.route("forgot_mobile.php", AccountEndpoints::forgot);
        Server.route("changepass_mobile_code.php", AccountEndpoints::changePassword);
        Server.route("getuser_mobile_code_20190324.php", AccountEndpoints::getUser);
        Server.route("useredit_mobile_code_20190324.php", AccountEndpoints::editUser);
        Server.route("app_upload_mobile_code_20150614.php", AccountEndpoints::upload);
    }

    /** Adds a member as registering with the app would (birth date 1 มกราคม 2000, Bangkok). */
    public static User add(String user, String pass, String mail, String name) {
        User u = new User();
        u.user = user; u.pass = pass; u.mail = mail; u.name = name;
        u.sex = "หญิง"; u.day = "1"; u.month = "มกราคม"; u.year = "2000"; u.province = "กรุงเทพมหานคร";
        return save(u);
    }

    public static User user(String id) { return (User) Server.store("users").get(id); }

    private static synchronized User save(User u) {
        Map<String, Object> users = Server.store("users");
        if (u.id == null) u.id = String.valueOf(users.size() + 1);
        users.put(u.id, u);
        return u;
    }

    private static User find(java.util.function.Predicate<User> p) {
        for (Object o : Server.store("users").values()) if (p.test((User) o)) return (User) o;
        return null;
    }

    /** type=1: user, pass, mail, name, sex, day, month, year, province, -, -, -; type=2: fbId, mail, name, sex, ... */
    private static Server.Reply register(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        boolean facebook = "2".equals(q.get("type"));
        User u = new User();
        int i = 0;
        if (facebook) u.fbId = f[i++]; else { u.user = f[i++]; u.pass = f[i++]; }
        u.mail = f[i++]; u.name = f[i++]; u.sex = f[i++]; u.day = f[i++]; u.month = f[i++]; u.year = f[i++]; u.province = f[i];
        for (String v : Arrays.copyOf(f, i + 1)) if (!given(v)) return status("no", "กรุณากรอกข้อมูลให้ครบทุกช่องค่ะ");
        if (!facebook && find(o -> u.user.equals(o.user)) != null) return status("no", "ชื่อผู้ใช้ " + u.user + " มีผู้ใช้แล้วค่ะ");
        if (facebook && find(o -> u.fbId.equals(o.fbId)) != null) return status("no", "บัญชี Facebook นี้สมัครสมาชิกไว้แล้วค่ะ");
        if (find(o -> u.mail.equalsIgnoreCase(o.mail)) != null) return status("no", "อีเมล " + u.mail + " ถูกใช้สมัครสมาชิกแล้วค่ะ");
        save(u);
        return status("yes", "สมัครสมาชิกเรียบร้อยแล้วค่ะ ยินดีต้อนรับคุณ" + u.name);
    }

    /** user (or mail), pass → status, mail, name, id, province, text, token. */
    private static Server.Reply login(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        if (!given(f[0]) || !given(f[1])) return rub("no", "", "", "", "", "กรุณากรอกชื่อผู้ใช้และรหัสผ่านค่ะ", "");
        User u = find(o -> o.pass != null && (f[0].equals(o.user) || f[0].equalsIgnoreCase(o.mail)));
        if (u == null || !u.pass.equals(f[1])) return rub("no", "", "", "", "", "ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้องค่ะ", "");
        return loggedIn(u);
    }

    /** fbId, name, mail → yes (a Facebook member), havemail (the mail is a member's without Facebook), no (unknown), bug. */
    private static Server.Reply loginFacebook(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        if (f.length < 3 || !given(f[0]) || !given(f[1]) || !given(f[2])) return rub("bug", "", "", "", "", "ข้อมูลจาก Facebook ไม่ครบค่ะ", "");
        User u = find(o -> f[0].equals(o.fbId));
        if (u != null) return loggedIn(u);
        if (find(o -> f[2].equalsIgnoreCase(o.mail)) != null)
            return rub("havemail", f[2], f[1], "", "", "อีเมล " + f[2] + " สมัครสมาชิกฟ้าใสไว้แล้ว กรุณาเข้าสู่ระบบด้วยชื่อผู้ใช้และรหัสผ่านค่ะ", "");
        return rub("no", f[2], f[1], "", "", "", "");
    }

    private static Server.Reply loggedIn(User u) throws Exception {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return rub("yes", u.mail, u.name, u.id, u.province, "ยินดีต้อนรับค่ะ", u.token);
    }

    /** mail, day, month, year: a member with that mail and birth date gets a mail with the password. */
    private static Server.Reply forgot(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        for (String v : f) if (!given(v)) return status("no", "กรุณากรอกอีเมลและวันเกิดให้ครบค่ะ");
        User u = find(o -> f[0].equalsIgnoreCase(o.mail) && f[1].equals(o.day) && f[2].equals(o.month) && f[3].equals(o.year));
        if (u == null || u.pass == null) return status("no", "ไม่พบสมาชิกที่มีอีเมลและวันเกิดนี้ค่ะ");
        Server.store("outbox").put(u.mail, "ชื่อผู้ใช้ " + u.user + " รหัสผ่าน " + u.pass);
        return status("yes", "ฟ้าใสส่งรหัสผ่านไปที่ " + u.mail + " แล้วค่ะ");
    }

    /** id, user, old password, new password twice. */
    private static Server.Reply changePassword(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        for (String v : f) if (!given(v)) return status("no", "กรุณากรอกข้อมูลให้ครบทุกช่องค่ะ");
        User u = user(f[0]);
        if (u == null || !f[1].equals(u.user) || !f[2].equals(u.pass)) return status("no", "ชื่อผู้ใช้หรือรหัสผ่านเดิมไม่ถูกต้องค่ะ");
        if (!f[3].equals(f[4])) return status("no", "รหัสผ่านใหม่ทั้งสองช่องไม่ตรงกันค่ะ");
        u.pass = f[3];
        return status("yes", "เปลี่ยนรหัสผ่านเรียบร้อยแล้วค่ะ");
    }

    /** id, token → the profile, the list entries as their positions in the app's lists. */
    private static Server.Reply getUser(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        User u = user(f[0]);
        if (u == null || !u.token.equals(f[1])) return Server.reply(200, "none");
        int city = index("provice_array", u.province);
        return Server.reply(Server.json("email_name", u.name, "email_city", "" + city, "email_height", "" + index("height_array", u.height),
                "email_weight", "" + index("weight_array", u.weight), "email_worm", "" + index("worm_array", u.worm),
                "email_mail", u.mail, "email_status", city == 0 ? "0" : "1"));
    }

    /** id, name, province, height, weight, worm, token. */
    private static Server.Reply editUser(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        User u = user(f[0]);
        if (u == null || !u.token.equals(f[6])) return status("no", "กรุณาเข้าสู่ระบบใหม่อีกครั้งค่ะ");
        if (!given(f[1])) return status("no", "กรุณาระบุชื่อค่ะ");
        u.name = f[1]; u.province = f[2]; u.height = f[3]; u.weight = f[4]; u.worm = f[5];
        return status("yes", "บันทึกข้อมูลส่วนตัวเรียบร้อยแล้วค่ะ");
    }

    /** Multipart: fahsai_datasend (id, caption) and uploadedfile; answers the bare word yes or no. */
    private static Server.Reply upload(Server.Request q) throws Exception {
        String[] f = q.fields("fahsai_datasend");
        byte[] picture = q.files.get("uploadedfile");
        if (user(f[0]) == null || !given(f[1]) || picture == null || picture.length == 0) return Server.reply(200, "no");
        Map<String, Object> uploads = Server.store("uploads");
        synchronized (uploads) { uploads.put(String.valueOf(uploads.size() + 1), new Upload(f[0], f[1], picture)); }
        return Server.reply(200, "yes");
    }

    private static boolean given(String v) { return v != null && !v.trim().isEmpty() && !v.equals(Server.EMPTY) && !v.equals(PROMPT); }

    private static Server.Reply status(String status, String text) { return Server.reply(Server.json("message_status", status, "message_textsayno", text)); }

    /** The seven login fields, empty ones as Server.EMPTY. */
    private static Server.Reply rub(String... fields) throws Exception {
        String[] f = fields.clone();
        for (int i = 0; i < f.length; i++) if (f[i] == null || f[i].isEmpty()) f[i] = Server.EMPTY;
        return Server.reply(Server.json("message_fahsai_rub", Server.rub(f)));
    }

    private static List<String> list(String name) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get(Server.dir(), "../../src/main/res/values/arrays.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string-array name=\"" + name + "\">(.*?)</string-array>", Pattern.DOTALL).matcher(xml);
        List<String> items = new ArrayList<>();
        if (m.find()) for (Matcher i = Pattern.compile("<item>(.*?)</item>").matcher(m.group(1)); i.find(); ) items.add(i.group(1));
        return items;
    }

    /** Position of a value in the app's list; 0 (the "please specify" entry) when not in it. */
    private static int index(String list, String value) throws Exception { return Math.max(0, list(list).indexOf(value)); }
}
