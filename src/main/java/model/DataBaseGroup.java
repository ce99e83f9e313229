/*
 * Defines the fixed set of PostgreSQL role groups and their privilege flags, and turns each flag
 * set into GRANT or REVOKE statements over the comp and data schemas. criarGrupos walks every
 * constant. criarGrupo reads the existing group names once into a static cache, queues statements
 * through exec, logs the whole queue and then runs it in order on the shared Postgres DAO.
 * Constants flagged postgresUser queue nothing. getDataBaseGroupById maps a stored group id back
 * to its constant.
 */
package model;

import dao.conexoes.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import log.LogInstalacao;

import prismautils.PrismaUtils;

/**
 * After the id and name, the long constructor takes, in order: select, insert, delete, update,
 * functions, createDB, createUser and superUser. GRUPO_POSTGRES uses the short form.
 */
public enum DataBaseGroup {
    GRUPO_SUPORTE(33L, "suporte_group", true, false, false, false, true, false, false, false),
    GRUPO_DESENV(34L, "desenv_group", true, true, true, true, true, true, false, false),
    GRUPO_POSTGRES(35L, "postgres_group", true),
    GRUPO_SISTEMA(36L, "sistema_group", true, true, true, true, true, false, false, true),
    GRUPO_DESENV_PROGRAMADOR(40L, "desenv_programador_group",true, true, true, true, true, false, false, false);

    private Long idDomainValue;
    private String nome;
    private boolean executaSelect;
    private boolean executaInsert;
    private boolean executaDelete;
    private boolean executaUpdate;
    private boolean executaFunctions;
    private boolean createDB;
    private boolean createUser;
    private boolean postgresUser = false;
    private boolean superUser = false;
    /**
     * Rows of PG_GROUP, loaded by the first criarGrupo call that needs them and shared by all
     * constants. The cache is not reloaded, so groups created later in the run are not in it.
     */
    private static ArrayList<HashMap> grupos = null;
    private static final String SQL_GRANT_TABLE = "GRANT %s ON ALL TABLES IN SCHEMA %s TO %s";
    private static final String SQL_REVOKE_TABLE = "REVOKE %s ON ALL TABLES IN SCHEMA %s FROM %s";
    private static final String SQL_GRANT_FUNCTION = "GRANT ALL PRIVILEGES ON ALL FUNCTIONS IN SCHEMA %s TO %s";
    private static final String SQL_GRUPOS = "SELECT GRONAME FROM PG_GROUP";
    private static final String SQL_GRANT_SEQUENCES = "GRANT ALL PRIVILEGES ON ALL SEQUENCES IN SCHEMA %s TO %s";
    /**
     * Anonymous PL/pgSQL block that runs a GRANT on each distinct non-null FILE large object in
     * COMP.REPOSITORY. The first %s is the privilege and the second is the group; no schema is
     * involved.
     */
    private static final String SQL_GRANT_LARGE_OBJECTS =
            "DO $$ DECLARE R RECORD; BEGIN " +
                    "\tFOR R IN SELECT DISTINCT FILE FROM COMP.REPOSITORY WHERE FILE IS NOT NULL LOOP " +
                    "\t\tEXECUTE \'GRANT %s ON LARGE OBJECT \' || R.FILE || \' TO %s\'; " +
                    "\tEND LOOP; END$$;";
    private static final String SQL_REVOKE_LARGE_OBJECTS =
            "DO $$ DECLARE R RECORD; BEGIN " +
                    "\tFOR R IN SELECT DISTINCT FILE FROM COMP.REPOSITORY WHERE FILE IS NOT NULL LOOP " +
                    "\t\tEXECUTE \'REVOKE %s ON LARGE OBJECT \' || R.FILE || \' FROM %s\'; " +
                    "\tEND LOOP; END$$;";


    /**
     * Per-constant queue. exec only appends to it, and criarGrupo runs it after logging. As an
     * enum field it lives as long as the constant.
     */
    private List<String> comandos = new ArrayList<>();

    /**
     * Only the id, name and postgresUser are set here, so every privilege flag keeps its default
     * false.
     */
    DataBaseGroup(Long idDomainValue, String nome, boolean postgresUser) {
        this.idDomainValue = idDomainValue;
        this.nome = nome;
        this.postgresUser = postgresUser;
    }

    DataBaseGroup(Long idDomainValue, String nome, boolean executaSelect, boolean executaInsert, boolean executaDelete, boolean executaUpdate, boolean executaFunctions, boolean createDB, boolean createUser, boolean superUser) {
        this.idDomainValue = idDomainValue;
        this.nome = nome;
        this.executaSelect = executaSelect;
        this.executaInsert = executaInsert;
        this.executaDelete = executaDelete;
        this.executaUpdate = executaUpdate;
        this.executaFunctions = executaFunctions;
        this.createDB = createDB;
        this.createUser = createUser;
        this.superUser = superUser;
    }

    public static void criarGrupos() {
        for (DataBaseGroup group : DataBaseGroup.values()) {
            group.criarGrupo();
        }
    }

    public void criarGrupo() {
        boolean achou;
        // postgresUser groups skip every statement, so the log and execution steps below see an
        // empty queue.
        if (!postgresUser) {
            if (grupos == null) {
                grupos = executaConsulta(SQL_GRUPOS);
            }

            achou = false;

            //Verifica se exite um grupo com este nome
            for (HashMap grupoMap : grupos) {
                // Both sides are trimmed and upper-cased, so " suporte_group " matches
                // SUPORTE_GROUP.
                if (grupoMap.get("GRONAME").toString().toUpperCase().trim().equalsIgnoreCase(nome.toUpperCase().trim())) {
                    achou = true;
                    break;
                }
            }
            //Se não existir cria um grupo com este nome.
            if (!achou) {
                // Queued before the grants so the group exists when they run.
                exec("CREATE GROUP " + nome);
            }
            // USAGE on both schemas is granted whatever the flags are, because PostgreSQL table
            // grants alone don't let a role reach objects inside a schema.
            exec(String.format("GRANT USAGE ON SCHEMA DATA TO GROUP %s", nome));
            exec(String.format("GRANT USAGE ON SCHEMA COMP TO GROUP %s", nome));

            String[] schemas = {"comp", "data"};
            //Dá, retira, ou deixa de dar as permissões de cada um dos grupos pre-configurados.
            for (String schema : schemas) {
                if (executaSelect) {
                    exec(String.format(SQL_GRANT_TABLE, "SELECT", schema, nome));
                    // The large-object block doesn't depend on the schema, so the same block is
                    // queued in both passes.
                    exec(String.format(SQL_GRANT_LARGE_OBJECTS, "SELECT", nome));
                } else {
                    exec(String.format(SQL_REVOKE_TABLE, "SELECT", schema, nome));
                    exec(String.format(SQL_REVOKE_LARGE_OBJECTS, "SELECT", nome));
                }
                if (executaDelete) {
                    exec(String.format(SQL_GRANT_TABLE, "DELETE", schema, nome));
                } else {
                    exec(String.format(SQL_REVOKE_TABLE, "DELETE", schema, nome));
                }
                if (executaInsert) {
                    exec(String.format(SQL_GRANT_TABLE, "INSERT", schema, nome));
                } else {
                    exec(String.format(SQL_REVOKE_TABLE, "INSERT", schema, nome));
                }
                if (executaUpdate) {
                    exec(String.format(SQL_GRANT_TABLE, "UPDATE", schema, nome));
                    exec(String.format(SQL_GRANT_LARGE_OBJECTS, "UPDATE", nome));
                } else {
                    exec(String.format(SQL_REVOKE_TABLE, "UPDATE", schema, nome));
                    exec(String.format(SQL_REVOKE_LARGE_OBJECTS, "UPDATE", nome));
                }
                // Functions and sequences are granted to every non-postgres group;
                // executaFunctions is never read here.
                exec(String.format(SQL_GRANT_FUNCTION, schema, nome));
                exec(String.format(SQL_GRANT_SEQUENCES, schema, nome));
            }
            if (nome.equalsIgnoreCase("suporte_group")) {
                exec("GRANT ALL PRIVILEGES ON COMP.LOADER_ACTUALIZATION TO SUPORTE_GROUP ");
            }
        }

        String str = "Comandos executados para configuração dos grupos de usuários: ";
        for (String comand : comandos) {
            str +=  "\n " + comand;
        }
        LogInstalacao.getLOGGER().info(str);

        for (String comand : comandos) {
           ConnectionManager.getDaoPostgres().exec(comand);
        }

    }

    /**
     * Only records the statement; nothing reaches the database until criarGrupo walks the queue.
     */
    public void exec(String comando) {
        try {
            comandos.add(comando);
        } catch (Exception ex) {
            PrismaUtils.tratarException(ex);
        }
    }

    /**
     * On any exception, PrismaUtils.tratarException handles it and an empty list is returned.
     * criarGrupo then treats every group as missing and queues CREATE GROUP for each.
     */
    public ArrayList<HashMap> executaConsulta(String consulta) {
        try {
            return ConnectionManager.getDaoPostgres().executaConsulta(consulta);
        } catch (Exception ex) {
            PrismaUtils.tratarException(ex);
            return new ArrayList<HashMap>();
        }
    }

    public boolean isSuperUser() {
        return superUser;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public boolean isExecutaSelect() {
        return executaSelect;
    }

    public void setExecutaSelect(boolean executaSelect) {
        this.executaSelect = executaSelect;
    }

    public boolean isExecutaInsert() {
        return executaInsert;
    }

    public void setExecutaInsert(boolean executaInsert) {
        this.executaInsert = executaInsert;
    }

    public boolean isExecutaDelete() {
        return executaDelete;
    }

    public void setExecutaDelete(boolean executaDelete) {
        this.executaDelete = executaDelete;
    }

    public boolean isExecutaUpdate() {
        return executaUpdate;
    }

    public void setExecutaUpdate(boolean executaUpdate) {
        this.executaUpdate = executaUpdate;
    }

    public boolean isExecutaFunctions() {
        return executaFunctions;
    }

    public void setExecutaFunctions(boolean executaFunctions) {
        this.executaFunctions = executaFunctions;
    }

    public boolean isCreateDB() {
        return createDB;
    }

    public void setCreateDB(boolean createDB) {
        this.createDB = createDB;
    }

    public boolean isCreateUser() {
        return createUser;
    }

    public void setCreateUser(boolean createUser) {
        this.createUser = createUser;
    }

    public boolean isPostgresUser() {
        return postgresUser;
    }

    public void setPostgresUser(boolean postgresUser) {
        this.postgresUser = postgresUser;
    }

    /**
     * Linear scan using Long.equals. Returns null when no constant has the id, including for a
     * null id.
     */
    public static DataBaseGroup getDataBaseGroupById(Long id) {
        for (DataBaseGroup group:
             DataBaseGroup.values()) {
            if (group.idDomainValue.equals(id)){
                return group;
            }
        }
        return null;
    }
}
