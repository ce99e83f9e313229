/*
 * Stand-in for the prismautils utility library, which is not published: a password held
 * AES-encrypted under the key that DataBaseUser uses.
 */
package prismautils;

import java.nio.charset.StandardCharsets;

public class PasswordAES {
    private static final String CHAVE = "AES_KEY_16_CHARS";

    private byte[] pass;

    public PasswordAES(byte[] pass) {
        this.pass = pass;
    }

    public PasswordAES(String senha) {
        this.pass = PrismaUtils.criptografarAES(senha, CHAVE);
    }

    public byte[] getPass() {
        return pass;
    }

    public String descripto() {
        return new String(PrismaUtils.descriptografarAES(pass, CHAVE), StandardCharsets.UTF_8);
    }
}
