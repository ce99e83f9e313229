package dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import prismautils.PrismaUtils;

/**
 * Access to one PostgreSQL database. Each call opens its own connection.
 */
public class DAO {
    private String uRLBanco;
    private String usuario;
    private String senha;

    public DAO(String uRLBanco, String usuario, String senha) {
        this.uRLBanco = uRLBanco;
        this.usuario = usuario;
        this.senha = senha;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(uRLBanco, usuario, senha);
    }

    /**
     * One map per row, keyed by the column label in upper case. A failed query throws an
     * unchecked exception.
     */
    public ArrayList<HashMap> executaConsulta(String consulta) {
        ArrayList<HashMap> linhas = new ArrayList<>();
        try (Connection connection = getConnection();
             Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(consulta)) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            while (resultSet.next()) {
                HashMap<String, Object> linha = new HashMap<>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    linha.put(metaData.getColumnLabel(i).toUpperCase(), resultSet.getObject(i));
                }
                linhas.add(linha);
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
        return linhas;
    }

    /**
     * Runs one statement. A failure is reported and the caller goes on.
     */
    public void exec(String comando) {
        try (Connection connection = getConnection();
             Statement statement = connection.createStatement()) {
            statement.execute(comando);
        } catch (SQLException ex) {
            PrismaUtils.tratarException(ex);
        }
    }

    public String getuRLBanco() {
        return uRLBanco;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getSenha() {
        return senha;
    }
}
