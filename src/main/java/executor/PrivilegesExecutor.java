/*
 * Reads the application's account rows from comp.database_users and turns each into a DataBaseUser
 * that creates or updates its PostgreSQL role. It calls DataBaseGroup.criarGrupos first, so a new
 * user's group already exists when the user is added to it.
 */
package executor;

import dao.conexoes.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.DataBaseGroup;
import model.DataBaseUser;

public class PrivilegesExecutor {

    private List<DataBaseUser> listaUsuarios;

    private static final String SQL_USUARIOS = "" +
            " select" +
            "\tid, " +
            "\t\tname, " +
            "\t\tfl_active, " +
            "\t\tid_domain_value_group, " +
            "\t\tpassword " +
            " from" +
            "\tcomp.database_users ";


    public void configurarUsuariosBanco(boolean alteraSenhaPostgre) {
        DataBaseUser dataBaseUser;
        ArrayList<HashMap> usuarios = ConnectionManager.getDaoPostgres().executaConsulta(SQL_USUARIOS);

        // The list survives between calls, so a second call appends another copy of every user.
        if (listaUsuarios == null) {
            listaUsuarios = new ArrayList<>();
        }
        DataBaseGroup.criarGrupos();

        for (HashMap usuarioMap : usuarios) {
            // Row maps are read with upper-case keys. getDataBaseGroupById returns null for an id
            // that no constant carries.
            dataBaseUser = new DataBaseUser(
                    Long.valueOf(usuarioMap.get("ID").toString()),
                    ((String) usuarioMap.get("NAME")),
                    ((Boolean) usuarioMap.get("FL_ACTIVE")).booleanValue(),
                    ((byte[]) usuarioMap.get("PASSWORD")),
                    DataBaseGroup.getDataBaseGroupById(Long.valueOf(usuarioMap.get("ID_DOMAIN_VALUE_GROUP").toString()))
            );
            listaUsuarios.add(dataBaseUser);
            dataBaseUser.criarUsuario(alteraSenhaPostgre);
        }
    }

    public static void main(String[] args) {
        // Passing false leaves the passwords of postgres-group accounts untouched.
        new PrivilegesExecutor().configurarUsuariosBanco(false);
    }
}
