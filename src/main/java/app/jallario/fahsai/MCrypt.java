/*
 * Each instance builds its key and IV specs once from the two constant strings, and both methods
 * reuse them, so equal texts always encrypt to equal bytes. encrypt returns raw cipher bytes that
 * callers turn into hex with bytesToHex, and decrypt takes that hex, converts it with hexToBytes
 * and then decrypts it.
 */
package app.jallario.fahsai;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the app and its servers exchange: AES-128/CBC over the UTF-8 text, padded with
 * zero bytes to the block size, sent as lower-case hex. decrypt takes that hex and gives back the
 * text's bytes with the padding removed.
 */
public class MCrypt {

    private static final String iv = "fahsaiivjallario";
    private static final String secretKey = "jallariofahsaik1";

    private final IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
    private final SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES");

    public byte[] encrypt(String text) throws Exception {
        if (text == null || text.length() == 0) throw new Exception("Empty string");
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // Rounds up to whole 16-byte blocks, because NoPadding rejects a partial block: 20 bytes
        // become 32, and 16 bytes stay 16.
        return cipher.doFinal(Arrays.copyOf(plain, (plain.length + 15) / 16 * 16));
    }

    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0) throw new Exception("Empty string");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] plain = cipher.doFinal(hexToBytes(code));
        // Every trailing zero byte is dropped, so a text that itself ends in zero bytes comes back
        // shorter.
        int end = plain.length;
        while (end > 0 && plain[end - 1] == 0) end--;
        return Arrays.copyOf(plain, end);
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) return null;
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        // Each byte comes from two hex digits. A lone last digit is ignored, and a non-hex pair
        // throws NumberFormatException.
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
