package se.elnolia.crbs.logging;

import java.util.List;

/**
 * A logger that writes to a file.
 */
public interface FileLogger {

    /**
     * @return the names of the packages whose messages are logged by default
     */
    List getDefaultNameOfPackages();

    /**
     * @return the path of the log file to use when none is given
     */
    String getDefaultFileLogPath();
}
