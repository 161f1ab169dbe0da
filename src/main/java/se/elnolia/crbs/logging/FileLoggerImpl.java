package se.elnolia.crbs.logging;

import enea.ose.system.InSignal;
import enea.ose.system.OseProcess;
import enea.ose.system.OutSignal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import se.elnolia.crbs.common.DateTimeHelper;
import se.elnolia.crbs.common.ExceptionHelper;

/**
 * The object of this class is used to log detailed information in to a file.
 * The information to be logged in the file are collected from the logger it
 * listens to.
 * 
 */
public class FileLoggerImpl implements AbstractLogger, FileLogger {

  private static final String LOG_FILE_PATH_SYSTEM_PROP_NAME = "autointegration_logfilepath";
  private static final String DEFAULT_FILE_PATH = "/c/logfiles/autointegration/Autointegration_report.log";
  private LogFileWriter logFileWriter = null;
  private List packagesList;
  private static final String COLON_STRING = ":";
  private AbstractLogger logger;
  private static String pathfilename = null;
  
  public void connectLogFileWriter(LogFileWriter writer) {

    logFileWriter = writer;

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#stopLogListner()
   */
  public void stopLogListner() {

    if (logger != null) {

      logger.removeListeningLogger(this);

    }

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#addListeningLogger(se.elnolia.crbs.logging.AbstractLogger)
   */
  public void addListeningLogger(AbstractLogger logger) {

    // Registration is forwarded to the logger this object listens to; it does nothing before
    // startLogListner has set one.
    if (this.logger != null && logger != null) {

      this.logger.addListeningLogger(logger);

    }

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#removeListeningLogger(se.elnolia.crbs.logging.AbstractLogger)
   */
  public void removeListeningLogger(AbstractLogger logger) {

    if (this.logger != null && logger != null) {

      this.logger.removeListeningLogger(logger);

    }

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#info(java.lang.Class, java.lang.String)
   */
  public void info(final Class clazz, final String message) {

    final StringBuffer logLine = new StringBuffer()
            .append("INFO :")
            .append(getClassAndThreadInfo(clazz))
            .append(' ')
            .append(message);

    writeToFile(clazz, logLine.toString());

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#traceAbnormal(java.lang.Class, java.lang.String)
   */
  public void traceAbnormal(final Class clazz, final String message) {

    trace(TraceGroup.ABNORMAL, clazz, message);

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#traceDebug(java.lang.Class, java.lang.String)
   */
  public void traceDebug(final Class clazz, final String message) {

    trace(TraceGroup.DEBUG, clazz, message);

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#traceDebugStackTrace(java.lang.Class, java.lang.Throwable)
   */
  public void traceDebugStackTrace(final Class clazz, final Throwable throwable) {

    trace(TraceGroup.DEBUG, clazz, ExceptionHelper.convertToString(throwable));

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#traceEnter(java.lang.Class, java.lang.String)
   */
  public void traceEnter(final Class clazz, final String message) {

    final StringBuffer logLine = new StringBuffer()
            .append("ENTER:")
            .append(getClassAndThreadInfo(clazz))
            .append(' ')
            .append(message);

    writeToFile(clazz, logLine.toString());

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#traceError(java.lang.Class, java.lang.String)
   */
  public void traceError(final Class clazz, final String message) {

    final StringBuffer logLine = new StringBuffer()
            .append("ERROR:")
            .append(getClassAndThreadInfo(clazz))
            .append(' ')
            .append(message);

    writeToFile(clazz, logLine.toString());

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#traceError(java.lang.Class, java.lang.String, java.lang.Throwable)
   */
  public void traceError(final Class clazz, final String message, final Throwable throwable) {

    final StringBuffer logLine = new StringBuffer()
            .append("ERROR:")
            .append(getClassAndThreadInfo(clazz))
            .append(' ')
            .append(message)
            .append(' ')
            .append(ExceptionHelper.convertToString(throwable));

    writeToFile(clazz, logLine.toString());

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#traceGeneral(java.lang.Class, java.lang.String)
   */
  public void traceGeneral(final Class clazz, final String message) {

    trace(TraceGroup.GENERAL, clazz, message);

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#traceParam(java.lang.Class, java.lang.String)
   */
  public void traceParam(final Class clazz, final String message) {

    final StringBuffer logLine = new StringBuffer()
            .append("PARAM:")
            .append(getClassAndThreadInfo(clazz))
            .append(' ')
            .append(message);

    writeToFile(clazz, logLine.toString());

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#traceRecSig(java.lang.Class, java.lang.String, enea.ose.system.InSignal)
   */
  public void traceRecSig(final Class clazz, final String message,
      final InSignal inSignal) {

    final StringBuffer logLine = new StringBuffer();

    logLine.append("RESIG:")
            .append(getClassAndThreadInfo(clazz))
            .append(' ')
            .append(message);

    // A failure to read the signal number only drops the ", SigNo:" suffix; the line itself is
    // still logged.
    try {
      final int sigNo = inSignal.getSigNo();
      logLine.append(", SigNo: ").append(sigNo);

    } catch (Exception ignore) {
      // Ignore if unable to extract signal number.
    }

    writeToFile(clazz, logLine.toString());

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#traceReturn(java.lang.Class, java.lang.String)
   */
  public void traceReturn(final Class clazz, final String message) {

    final StringBuffer logLine = new StringBuffer()
            .append("RETRN:")
            .append(getClassAndThreadInfo(clazz))
            .append(' ')
            .append(message);

    writeToFile(clazz, logLine.toString());

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#traceSendSig(java.lang.Class, java.lang.String, enea.ose.system.OutSignal, enea.ose.system.OseProcess)
   */
  public void traceSendSig(final Class clazz, final String message,
      final OutSignal outSignal, final OseProcess oseProcess) {

    final StringBuffer logLine = new StringBuffer();

    logLine.append("SESIG:")
            .append(getClassAndThreadInfo(clazz))
            .append(' ')
            .append(message);

    // Same as for received signals: the number is optional in the line.
    try {
      final int sigNo = outSignal.javaToOse();
      logLine.append(", SigNo: ").append(sigNo);

    } catch (Exception ignore) {
      // Ignore if unable to extract signal number
    }

    writeToFile(clazz, logLine.toString());

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#traceState(java.lang.Class, java.lang.String)
   */
  public void traceState(final Class clazz, final String message) {

    final StringBuffer logLine = new StringBuffer()
            .append("STATE:")
            .append(getClassAndThreadInfo(clazz))
            .append(' ')
            .append(message);

    writeToFile(clazz, logLine.toString());

  }

  /* (non-Javadoc)
   * @see se.elnolia.crbs.logging.AbstractLogger#traceTimer(java.lang.Class, java.lang.String)
   */
  public void traceTimer(final Class clazz, final String message) {

    trace(TraceGroup.TIMER, clazz, message);

  }

  private void trace(final TraceGroup traceGroup, final Class clazz,
      final String message) {

    // Trace lines carry the group after the tag, e.g. "TRACE:DEBUG pkg:thread Cls msg".
    final StringBuffer logLine = new StringBuffer()
            .append("TRACE:")
            .append(traceGroup)
            .append(' ')
            .append(getClassAndThreadInfo(clazz))
            .append(' ')
            .append(message);

    writeToFile(clazz, logLine.toString());

  }

  /**
   * Splits the class name into package, thread and simple name, e.g. "a.b.Foo$Bar" on thread
   * "main" gives "a.b:main Foo$Bar". A class with no package name is logged by its full name.
   */
  private static String getClassAndThreadInfo(final Class clazz) {

    // Throws NullPointerException if getPackage() returns null for the class.
    final String packageName = clazz.getPackage().getName();
    final String threadName = Thread.currentThread().getName();

    String className;

    if (packageName.length() > 0) {
      // The extra one skips the dot after the package name, so a nested class keeps its "$"
      // suffix.
      className = clazz.getName().substring(packageName.length() + 1);
    } else {
      className = clazz.getName();
    }

    return new StringBuffer()
            .append(packageName)
            .append(COLON_STRING)
            .append(threadName)
            .append(" ")
            .append(className)
            .toString();

  }

  /**
   * This method will subscribe for the log messages added in system log Use
   * this method to start subscribing for a logger.
   * 
   * @param nameOfPackages
   * @param mylogger
   */
  public void startLogListner(final List nameOfPackages,
      final AbstractLogger mylogger) {


    // A null argument keeps the logger set earlier. If none was ever set, the next line throws
    // NullPointerException.
    if (mylogger != null) {
      this.logger = mylogger;
    }

    // Copies the list, so later changes by the caller do not change the filter.
    packagesList = new ArrayList(nameOfPackages);
    logger.addListeningLogger(this);

  }

  /**
   * This method will log the message entered by client into ProgressReport log
   * file if logAllMessages is true or the message is from the configured
   * packages list
   * 
   * @param clazz
   * @param message
   */
  private void writeToFile(final Class clazz, final String message) {

    final Package packageName = clazz.getPackage();

    // With the log-all property set, every message is written whatever its package, and
    // LogFileWriter also stops rotating files.
    if (LogFileWriter.logAllMessages() || logCurrentPackage(packageName)) {
      final String timeStamp = DateTimeHelper.dateToString(System
              .currentTimeMillis(), DateTimeHelper.DATE_FORMAT_8, Locale
              .getDefault());

      final String messageToBeLogged = new StringBuffer().append(timeStamp)
              .append("-").append(message).toString();

      writeToFile(messageToBeLogged);
    }
  }


  /**
   * This method will write the message in the log file
   * 
   * @param messageToBeLogged
   */
  protected void writeToFile(final String messageToBeLogged) {

    String logThis = messageToBeLogged;

    // Ensures each entry ends in exactly one newline, so a message that already ends in one is not
    // followed by a blank line.
    if (!logThis.endsWith("\n")) {

      logThis = new StringBuffer().append(logThis).append("\n").toString();

    }

    if (logFileWriter != null) {

      logFileWriter.writeToFile(logThis);

    } else {

      // Without a writer this logger detaches itself from the source logger before reporting, so
      // the debug trace below cannot be delivered back to it in a loop.
      logger.removeListeningLogger(this);
      logger.traceDebug(getClass(), "logFileWriter is null");

    }

  }

  /**
   * This method will check if the package whose message has arrived is present
   * in the package list. If the package name is found in the list it will
   * return true otherwise false will be returned.
   * 
   * @param packageName
   * @return
   */
  private boolean logCurrentPackage(final Package packageName) {

    boolean logPackage = false;
    String name = "";
    // packagesList is only set by startLogListner. A message arriving before that throws
    // NullPointerException, unless the log-all property is set.
    final ListIterator myIterator = packagesList.listIterator();

    while (myIterator.hasNext()) {
      name = "";

      final Object o = myIterator.next();

      if (o instanceof String) {
        name = (String) o;
      }

      // Prefix match, so "a.b" also accepts "a.bc" and any subpackage. A non-String entry leaves
      // name empty, and every package name starts with the empty string, so such an entry matches
      // all packages.
      if (packageName.getName().startsWith(name)) {
        logPackage = true;
        break;
      }
    }
    return logPackage;
  }

  /**
   * Stop listening and stop the log file writer
   */
  public void integrationFinishedOrFailed() {
    // Exceptions are swallowed so that shutdown goes ahead even with no writer set.
    try {
      stopLogListner();
      logFileWriter.stopIt();
    } catch (Exception e) {
    }
  }

  /*
     * (non-Javadoc)
     * 
     * @see se.elnolia.crbs.logging.FileLogger#getDefaultNameOfPackages()
     */
  public List getDefaultNameOfPackages() {

    List defaultNamesPackagesList = new ArrayList();
    defaultNamesPackagesList.add("se.elnolia.crbs.cat.mao.rbsconfiguration");
    defaultNamesPackagesList.add("se.elnolia.crbs.cat.mao.antennanearunit");
    defaultNamesPackagesList.add("se.elnolia.crbs.cat.mao.antennasubunit");
    defaultNamesPackagesList
            .add("se.elnolia.crbs.cat.mao.antennasystemconfiguration");
    defaultNamesPackagesList.add("se.elnolia.crbs.cat.mao.antennaunit");
    defaultNamesPackagesList.add("se.elnolia.crbs.cat.mao.retsubunit");
    return defaultNamesPackagesList;
  }

  /*
     * (non-Javadoc)
     * 
     * @see se.elnolia.crbs.logging.FileLogger#getDefaultFileLogPath()
     */
  public String getDefaultFileLogPath() {

    String propertyLogFileDir = System
            .getProperty(LOG_FILE_PATH_SYSTEM_PROP_NAME);
    final String unitTestString = System.getProperty("UNIT_TEST", "false");
      
    // The path is computed once per JVM and cached in a static field, so later changes to the
    // properties have no effect and all instances share it.
    if(pathfilename == null)
    {
	    // The unit-test flag is matched ignoring case; the path property is consulted only in
	    // unit-test mode.
	    if ("true".equalsIgnoreCase(unitTestString)) {
	      if (propertyLogFileDir == null) {
	        final String path = new StringBuffer().append(
    	          System.getProperty("user.home")).append(File.separator).append(
    	          "atest").toString();
    	      
    	      // The timestamp gives each unit-test run its own file under user.home/atest/atest.
    	      pathfilename = new StringBuffer().append(path).append(
    	          File.separator).append("atest").append(File.separator).append(
    	          System.currentTimeMillis()).append(".log").toString();
    	          
	      } else {
	        pathfilename = propertyLogFileDir;
	      }
	    } else {
	      pathfilename = FileLoggerImpl.DEFAULT_FILE_PATH;
	    }
    }
    
    return pathfilename;
  }
}
