package dao;

import dao.conexoes.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameterized SQL for the tests, on the database of the project's own settings.
 */
public class BancoTeste {

    /**
     * Runs the statement and returns the columns of its first row, or null when it gives none.
     */
    public static List<Object> linha(String sql, Object... parametros) throws SQLException {
        try (Connection connection = ConnectionManager.getDaoPostgres().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                statement.setObject(i + 1, parametros[i]);
            }
            if (!statement.execute()) {
                return null;
            }
            try (ResultSet resultSet = statement.getResultSet()) {
                if (!resultSet.next()) {
                    return null;
                }
                List<Object> colunas = new ArrayList<>();
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    colunas.add(resultSet.getObject(i));
                }
                return colunas;
            }
        }
    }

    public static Object valor(String sql, Object... parametros) throws SQLException {
        return linha(sql, parametros).get(0);
    }
}
