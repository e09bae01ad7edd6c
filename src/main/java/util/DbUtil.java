package util;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DbUtil {

    /**
     * Opens a connection with the url, user and password of db.properties on the class path.
     */
    public static Connection getConnection() throws SQLException {
        Properties props = new Properties();
        try (InputStream in = DbUtil.class.getResourceAsStream("/db.properties")) {
            props.load(in);
        } catch (Exception e) {
            throw new SQLException("db.properties can't be read", e);
        }
        return DriverManager.getConnection(props.getProperty("url"), props.getProperty("user"), props.getProperty("password"));
    }
}
