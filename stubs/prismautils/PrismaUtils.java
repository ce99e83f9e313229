/*
 * Stand-in for the prismautils utility library, which is not published: only the members that
 * this project calls, with real AES.
 */
package prismautils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PrismaUtils {

    /**
     * Encrypts the text's UTF-8 bytes with AES under the 16-character key.
     */
    public static byte[] criptografarAES(String texto, String chave) {
        return aes(Cipher.ENCRYPT_MODE, texto.getBytes(StandardCharsets.UTF_8), chave);
    }

    public static byte[] descriptografarAES(byte[] criptografado, String chave) {
        return aes(Cipher.DECRYPT_MODE, criptografado, chave);
    }

    private static byte[] aes(int modo, byte[] dados, String chave) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(modo, new SecretKeySpec(chave.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(dados);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Reports the exception on standard error and returns.
     */
    public static void tratarException(Exception ex) {
        System.err.println(ex);
    }
}
