/*
 * Checks that DataBaseUser.alterarSenha writes an encrypted password only for the user whose name
 * matches. The test seeds teste_senha without a password and changes it through a name in
 * different case, then decrypts the stored bytes. It then snapshots the whole table and calls
 * alterarSenha with an unknown name, expecting no change.
 */
package model;

import static dao.BancoTeste.linha;
import static dao.BancoTeste.valor;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import prismautils.PrismaUtils;

public class DataBaseUserTest {

    /**
     * Joins every row, ordered by id, as name:hex of the password, with an empty string for a null
     * password. Any added row or changed password therefore changes the result.
     */
    private static final String SQL_TABELA =
            "select string_agg(name || ':' || coalesce(encode(password, 'hex'), ''), ',' order by id) from comp.database_users";

    @Test
    public void alterarSenhaGravaASenhaCriptografadaSoNoUsuarioDoNome() throws Exception {
        linha("delete from comp.database_users where name = ?", "teste_senha");
        linha("insert into comp.database_users (name, id_domain_value_group) values (?, ?)", "teste_senha", 33);

        try {
            // The mixed-case name must still reach the lower-case row.
            DataBaseUser.alterarSenha("TESTE_Senha", "nova senha");

            byte[] senha = (byte[]) valor("select password from comp.database_users where name = ?", "teste_senha");
            assertEquals("nova senha", new String(PrismaUtils.descriptografarAES(senha, "AES_KEY_16_CHARS"), StandardCharsets.UTF_8));

            Object tabela = valor(SQL_TABELA);
            DataBaseUser.alterarSenha("teste_inexistente", "outra senha");
            // An unknown name must neither add a row nor alter any password.
            assertEquals(tabela, valor(SQL_TABELA));
        } finally {
            linha("delete from comp.database_users where name = ?", "teste_senha");
        }
    }
}
