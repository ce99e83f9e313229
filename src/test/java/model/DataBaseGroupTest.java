/*
 * Checks DataBaseGroup.criarGrupos against the live database. A large object registered in
 * comp.repository gives it an object whose ACL can be checked. After the call, the test checks
 * that four groups exist and that postgres_group is absent. It then reads table privileges and the
 * ACL text of a table and of the large object. The finally block removes the object even when an
 * assertion fails.
 */
package model;

import static dao.BancoTeste.linha;
import static dao.BancoTeste.valor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataBaseGroupTest {

    @Test
    public void criarGruposCriaOsGruposComSuasPermissoes() throws Exception {
        // lo_create(0) lets the server choose the OID. The returning clause hands it back for the
        // ACL query and the cleanup.
        Object objeto = valor("insert into comp.repository values (lo_create(0)) returning file");
        try {
            DataBaseGroup.criarGrupos();

            for (String grupo : new String[]{"suporte_group", "desenv_group", "sistema_group", "desenv_programador_group"}) {
                assertEquals(grupo, 1L, valor("select count(*) from pg_group where groname = ?", grupo));
            }
            assertEquals(0L, valor("select count(*) from pg_roles where rolname = ?", "postgres_group"));
            assertEquals(true, valor("select has_table_privilege(?, ?, ?)", "suporte_group", "comp.database_users", "SELECT"));
            assertEquals(false, valor("select has_table_privilege(?, ?, ?)", "suporte_group", "comp.database_users", "INSERT"));
            assertEquals(true, valor("select has_table_privilege(?, ?, ?)", "desenv_group", "comp.database_users", "INSERT"));
            String aclLoader = (String) valor("select relacl::text from pg_class where oid = to_regclass(?)", "comp.loader_actualization");
            // An aclitem reads grantee=privileges/grantor, and arwdDxt is every table privilege.
            // Matching up to the slash accepts any grantor.
            assertTrue(aclLoader, aclLoader.contains("suporte_group=arwdDxt/"));
            String aclObjeto = (String) valor("select lomacl::text from pg_largeobject_metadata where oid = ?", objeto);
            // For a large object, r is the SELECT privilege.
            assertTrue(aclObjeto, aclObjeto.contains("suporte_group=r/"));
        } finally {
            linha("delete from comp.repository where file = ?", objeto);
            // Deleting the row does not free the large object, so it is unlinked separately.
            linha("select lo_unlink(?)", objeto);
        }
    }
}
