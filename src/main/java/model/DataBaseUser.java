/*
 * Represents one application database account and turns it into PostgreSQL role statements.
 * criarUsuario checks the name against a static cache of PG_USER and queues CREATE USER plus group
 * membership for a new role. It sets CREATEDB, CREATEUSER and SUPERUSER from the group, resets the
 * password, logs the queue minus password statements and runs it on the shared Postgres DAO. Names
 * are quoted with quoteIdent and values with quoteLiteral. The static alterarSenha methods instead
 * store an encrypted password in comp.database_users.
 */
package model;

import dao.DAO;
import dao.conexoes.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import log.LogInstalacao;

import prismautils.PasswordAES;
import prismautils.PrismaUtils;

public class DataBaseUser {
    private Long id;
    private String name;
    private boolean flActive;
    private DataBaseGroup baseGroup;
    private PasswordAES password;

    private static final String SQL_CREATE_USER =
            "CREATE USER %s WITH ENCRYPTED PASSWORD %s ";
    /**
     * PG_USER names, read once on the first criarUsuario for a non-postgres group and shared by
     * all instances. Roles created later in the run are not added to it.
     */
    private static ArrayList<HashMap> usuarios = null;
    private static final String SQL_USUARIOS = " SELECT USENAME NOME FROM PG_USER ";
    private static final String SQL_ALTERA_SENHA = "ALTER USER %s WITH PASSWORD %s;";
    private static final String SQL_ADD_GROUP = "ALTER GROUP %s ADD USER %s ";
    private static final String SQL_ALTER_USER = "alter user %s %s";

    private List<String> comandos = new ArrayList<>();

    public DataBaseUser(Long id, String name, boolean flActive, PasswordAES password, DataBaseGroup baseGroup) {
        this.id = id;
        this.name = name;
        this.flActive = flActive;
        this.baseGroup = baseGroup;
        this.password = password;
    }

    public DataBaseUser(Long id, String name, boolean flActive, String password, DataBaseGroup baseGroup) {
        this.id = id;
        this.name = name;
        this.flActive = flActive;
        this.baseGroup = baseGroup;
        this.password = new PasswordAES(password);
    }


    /**
     * The String and byte[] overloads differ only in what they pass to the PasswordAES
     * constructor.
     */
    public DataBaseUser(Long id, String name, boolean flActive, byte[] password, DataBaseGroup baseGroup) {
        this.id = id;
        this.name = name;
        this.flActive = flActive;
        this.baseGroup = baseGroup;
        this.password = new PasswordAES(password);
    }

    public void criarUsuario(boolean alteraSenhaPostgre) {
        String senha;
        boolean achou;
        // Accounts in a postgresUser group get no role, membership or attribute statements; only
        // the password branch below can apply to them.
        if (!baseGroup.isPostgresUser()) {
            if (usuarios == null) {
                usuarios = ConnectionManager.getDaoPostgres().executaConsulta(SQL_USUARIOS);
            }
            achou = false;

            //Verifica se exite um usuário com este nome
            for (HashMap usuarioMap : usuarios) {
                // Compares the whole name ignoring case, without trimming.
                if (name.toUpperCase().equalsIgnoreCase(usuarioMap.get("NOME").toString().toUpperCase())) {
                    achou = true;
                    break;
                }
            }
            //Se não existir cria um usuário com estas configurações.
            if (!achou) {
                String createUser = String.format(SQL_CREATE_USER, quoteIdent(name), quoteLiteral(this.password.descripto()));
                this.exec(createUser);
                // Membership is added only when the role is new, so an existing role keeps the
                // groups it already has.
                String addGroup = String.format(SQL_ADD_GROUP, quoteIdent(baseGroup.getNome()), quoteIdent(name));
                this.exec(addGroup);
            }
            // Attributes are set on every run, new role or not, each as the flag or its NO form.
            if (baseGroup.isCreateDB()) {
                this.exec(String.format(SQL_ALTER_USER, quoteIdent(name), "CREATEDB"));
            } else {
                this.exec(String.format(SQL_ALTER_USER, quoteIdent(name), "NOCREATEDB"));
            }
            if (baseGroup.isCreateUser()) {
                this.exec(String.format(SQL_ALTER_USER, quoteIdent(name), "CREATEUSER"));
            } else {
                this.exec(String.format(SQL_ALTER_USER, quoteIdent(name), "NOCREATEUSER"));
            }
            if (baseGroup.isSuperUser()) {
                this.exec(String.format(SQL_ALTER_USER, quoteIdent(name), "SUPERUSER"));
            } else {
                this.exec(String.format(SQL_ALTER_USER, quoteIdent(name), "NOSUPERUSER"));
            }
        }
        // The condition reduces to "not a postgres-group account, or alteraSenhaPostgre is true".
        // A postgres-group account with false queues nothing at all. A new sistema_group account
        // gets its password both in CREATE USER and here.
        if (!baseGroup.isPostgresUser() || (baseGroup.isPostgresUser() && alteraSenhaPostgre)) {
            senha = new String(PrismaUtils.descriptografarAES(this.password.getPass(), "AES_KEY_16_CHARS"));
            this.exec(String.format(SQL_ALTERA_SENHA, quoteIdent(name), quoteLiteral(senha)));
        }

        String str = "Comandos executados para configuração dos usuários: ";

        for (String comand : comandos) {
            // Both password templates contain upper-case PASSWORD, so CREATE USER and ALTER USER
            // ... PASSWORD are left out of the log text but still executed below.
            if (!comand.contains("PASSWORD")) {
                str += "\n " + comand;
            }
        }

        LogInstalacao.getLOGGER().info(str);

        for (String comand : comandos) {
            ConnectionManager.getDaoPostgres().exec(comand);
        }

    }

    public void exec(String comando) {
        comandos.add(comando);
    }

    /**
     * Lower-cases with Locale.ROOT, which is how PostgreSQL folds unquoted names, doubles embedded
     * double quotes and wraps the result. My"Role becomes "my""role".
     */
    private static String quoteIdent(String identificador) {
        return "\"" + identificador.toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
    }

    /**
     * Doubles single quotes. If a backslash is present, it also doubles backslashes and uses the
     * E'' form: a'b\c becomes E'a''b\\c', while a'b becomes 'a''b'.
     */
    private static String quoteLiteral(String valor) {
        String escapado = valor.replace("'", "''");
        if (escapado.indexOf('\\') >= 0) {
            return "E'" + escapado.replace("\\", "\\\\") + "'";
        }
        return "'" + escapado + "'";
    }

    public static void main(String[] args) {
        DataBaseUser.alterarSenhasUsuarios();

    }

    /**
     * Stores new encrypted passwords for five fixed account names in comp.database_users; it
     * doesn't alter the PostgreSQL roles itself.
     */
    public static void alterarSenhasUsuarios() {
        DataBaseUser.alterarSenha("suporte", "<SUPORTE_PASSWORD>");

        DataBaseUser.alterarSenha("sistema", "<DEFAULT_PASSWORD>");
        DataBaseUser.alterarSenha("desenv", "<DEFAULT_PASSWORD>");
        DataBaseUser.alterarSenha("desenv_programador", "<DEFAULT_PASSWORD>");
        DataBaseUser.alterarSenha("postgres", "<POSTGRES_PASSWORD>");

    }

    /**
     * Encrypts the value with PrismaUtils.criptografarAES. Opens a separate DAO using the shared
     * connection's URL with its localhost part rewritten, plus the shared user and password.
     * Updates every row whose name matches ignoring case, and passes any exception to
     * PrismaUtils.tratarException instead of throwing it.
     */
    public static void alterarSenha(String nmUsuario, String novaSenha) {
        byte[] senhaCriptografada = PrismaUtils.criptografarAES(novaSenha,
                "AES_KEY_16_CHARS");
        try {
            DAO dao1 = new DAO(ConnectionManager.getDaoPostgres().getuRLBanco().replace("localhost", "192.168.0.63"),
                    ConnectionManager.getDaoPostgres().getUsuario(),
                    ConnectionManager.getDaoPostgres().getSenha());
            Connection connection = dao1.getConnection();
            PreparedStatement statement = connection.prepareStatement(" update comp.database_users " +
                    " set password = ? " +
                    " where upper(name) = upper(?) ");
            statement.setObject(1, senhaCriptografada, Types.BINARY);
            statement.setObject(2, nmUsuario, Types.VARCHAR);
            statement.executeUpdate();

        } catch (Exception ex) {
            PrismaUtils.tratarException(ex);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFlActive() {
        return flActive;
    }

    public void setFlActive(boolean flActive) {
        this.flActive = flActive;
    }

    public DataBaseGroup getBaseGroup() {
        return baseGroup;
    }

    public void setBaseGroup(DataBaseGroup baseGroup) {
        this.baseGroup = baseGroup;
    }

    public PasswordAES getPassword() {
        return password;
    }

    public void setPassword(PasswordAES password) {
        this.password = password;
    }
}
