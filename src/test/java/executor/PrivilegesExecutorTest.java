/*
 * Tests PrivilegesExecutor.configurarUsuariosBanco against the live database. preparaUsuarios
 * seeds comp.database_users with five users, each with a group id and an AES-encrypted password.
 * Each test then runs the executor and reads pg_roles, pg_authid and pg_auth_members through
 * BancoTeste to check group membership, role flags and passwords. The roles are not dropped after
 * the tests; the next run's preparaUsuarios drops them.
 */
package executor;

import static dao.BancoTeste.linha;
import static dao.BancoTeste.valor;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import prismautils.PrismaUtils;

public class PrivilegesExecutorTest {

    /**
     * Each pair is a user name and its id_domain_value_group. The assertions tie 33 to
     * suporte_group, 34 to desenv_group and 36 to sistema_group; both users with 35 belong to the
     * postgres group.
     */
    private static final Object[][] USUARIOS = {
            {"teste_suporte", 33}, {"teste_desenv", 34}, {"teste_sistema", 36},
            {"teste_postgres", 35}, {"teste_postgres_existente", 35}};

    /**
     * Roles are global to the server: those of an earlier run are dropped, so each run creates
     * them again. Only teste_postgres_existente exists beforehand, without a password.
     */
    @BeforeClass
    public static void preparaUsuarios() throws Exception {
        linha("drop role if exists teste_suporte, teste_desenv, teste_sistema, teste_postgres, teste_postgres_existente");
        linha("create role teste_postgres_existente login");
        for (Object[] usuario : USUARIOS) {
            // Deleting the name first leaves exactly one row per user, even when an earlier run
            // left one behind.
            linha("delete from comp.database_users where name = ?", usuario[0]);
            // The password is the encryption of "senha de " plus the name, so teste_suporte gets
            // the encrypted "senha de teste_suporte".
            linha("insert into comp.database_users (name, fl_active, id_domain_value_group, password) values (?, ?, ?, ?)",
                    usuario[0], true, usuario[1], PrismaUtils.criptografarAES("senha de " + usuario[0], "AES_KEY_16_CHARS"));
        }
    }

    @Test
    public void configurarUsuariosBancoCriaOsUsuariosNosSeusGrupos() throws Exception {
        new PrivilegesExecutor().configurarUsuariosBanco(false);

        // NOCREATEUSER, which PostgreSQL 15 rejects, comes before SUPERUSER and the password.
        assertUsuario("teste_suporte", "suporte_group", false, false);
        assertUsuario("teste_desenv", "desenv_group", true, false);
        assertUsuario("teste_sistema", "sistema_group", false, true);
        // count(*) is a bigint, which JDBC returns as a Long, so the expected value must be 0L and
        // not 0.
        assertEquals(0L, valor("select count(*) from pg_roles where rolname = ?", "teste_postgres"));
    }

    @Test
    public void configurarUsuariosBancoSoAlteraASenhaDoGrupoPostgresQuandoPedido() throws Exception {
        // Reads pg_authid rather than pg_roles, because pg_roles masks rolpassword; this query
        // therefore needs a superuser connection.
        String temSenha = "select rolpassword is not null from pg_authid where rolname = ?";

        new PrivilegesExecutor().configurarUsuariosBanco(false);
        assertEquals(false, valor(temSenha, "teste_postgres_existente"));

        // Only a true argument gives the role that already existed a password.
        new PrivilegesExecutor().configurarUsuariosBanco(true);
        assertEquals(true, valor(temSenha, "teste_postgres_existente"));
    }

    private static void assertUsuario(String nome, String grupo, boolean createDB, boolean superUser) throws Exception {
        // The expected list follows the column order: group membership, createdb, superuser, has a
        // password. The role name is the failure message. to_regrole gives null for an unknown
        // group, so membership reads false instead of raising an error.
        assertEquals(nome, Arrays.asList(true, createDB, superUser, true), linha(
                "select exists (select 1 from pg_auth_members where roleid = to_regrole(?) and member = a.oid), " +
                        "a.rolcreatedb, a.rolsuper, a.rolpassword is not null from pg_authid a where a.rolname = ?",
                grupo, nome));
    }
}
