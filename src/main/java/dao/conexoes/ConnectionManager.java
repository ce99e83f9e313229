/*
 * Builds a single shared DAO on first use from the url, usuario and senha entries of the classpath
 * resource conexao.properties, and hands that same instance to every later caller.
 */
package dao.conexoes;

import dao.DAO;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Holds the one DAO of the database named in conexao.properties.
 */
public class ConnectionManager {
    private static DAO daoPostgres = null;

    public static DAO getDaoPostgres() {
        // The file is read only while no DAO is cached.
        if (daoPostgres == null) {
            Properties conexao = new Properties();
            try (InputStream arquivo = ConnectionManager.class.getResourceAsStream("/conexao.properties")) {
                conexao.load(arquivo);
            } catch (IOException ex) {
                // A read failure is thrown unchecked before daoPostgres is assigned, so it stays
                // null and the next call reads the file again.
                throw new UncheckedIOException(ex);
            }
            daoPostgres = new DAO(conexao.getProperty("url"), conexao.getProperty("usuario"), conexao.getProperty("senha"));
        }
        return daoPostgres;
    }
}
