package log;

import java.util.logging.Logger;

/**
 * Logger of the commands that configure the database's groups and users.
 */
public class LogInstalacao {
    private static final Logger LOGGER = Logger.getLogger(LogInstalacao.class.getName());

    public static Logger getLOGGER() {
        return LOGGER;
    }
}
