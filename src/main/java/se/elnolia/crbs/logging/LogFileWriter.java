package se.elnolia.crbs.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.elnolia.crbs.common.DateTimeHelper;
import se.elnolia.crbs.common.ExceptionHelper;
import se.elnolia.crbs.common.FileHelper;
import se.elnolia.crbs.common.StringHelper;

/**
 * This class is responsible to write the log messages sent by the clients into
 * the file. File size is limited up to which logging of messages is allowed in
 * the log file. If more messages are received, then the new messages are saved
 * in a new log file. Maximum number of log file is also configurable, if more
 * log files are generated , the older log files are deleted to allow the new
 * log files.
 */
public class LogFileWriter extends Thread {

  public static final String LOG_ALL_SYSTEM_PROP_NAME = "autointegration_log_all";

  // Allow the log file size less than this variable.
  private final long maxFileSize;
  private final int maxFileNum;
  protected static final int MAX_BUFFER_SIZE = 10000;
  protected static final String THREAD_NAME = "CrbsGoamLm_LogFileWriterFlushingThread";
  private static final Class THIS_CLASS = LogFileWriter.class;
  private static final AbstractLogger logger = LoggingService
      .getLogger(THIS_CLASS.getName());
  private static final Object THREAD_TERMINATED_MUTEX_OBJECT = new Object();
  private static final Object THREAD_MUTEX_OBJECT = new Object();
  private static final Object BUFFER_MUTEX_OBJECT = new Object();

  // Wait period between flushes of the internal buffer
  private final long waitingPeriod;

  private boolean keepRunning = true;
  private boolean running = true;

  private final LogFile currentLogFile;
  private final String[] logFilePathList;
  private int currentPosition = 0;
  private StringBuffer logFileBuffer;

  public LogFileWriter(LogFile progressReportWritingFile) throws IOException {
    super(LogFileWriter.THREAD_NAME);

    if ("TRUE".equalsIgnoreCase(System.getProperty("UNIT_TEST"))) {
      waitingPeriod = 100;
    } else {
      waitingPeriod = 5000;
    }

    currentLogFile = progressReportWritingFile;
    // The size is a decimal count of MiB, e.g. "4" gives 4 * 1048576 = 4194304 bytes and "0.5"
    // gives 524288. A non-numeric value throws NumberFormatException from the constructor.
    maxFileSize = (long) (LoggerDefinitions.BLOCK_SIZE * Double.parseDouble(System
        .getProperty(LoggerDefinitions.AI_REPORT_MAX_FILE_SIZE_PROP,
            LoggerDefinitions.AI_REPORT_MAX_FILE_SIZE)));
    maxFileNum = Integer
        .parseInt(System.getProperty(
            LoggerDefinitions.AI_REPORT_MAX_FILE_NUM_PROP,
            LoggerDefinitions.AI_REPORT_MAX_FILE_NUM));

    // The number of backups kept. A value of zero makes every swap index past the end of this
    // array.
    logFilePathList = new String[maxFileNum];
    initLogFileListFromDisk();

    try {
      // The file is truncated and restarted unless appending was requested and the file already
      // exists.
      if (!progressReportWritingFile.doAppend() || !currentLogFile.exists()) {
        logFileBuffer = new StringBuffer(MAX_BUFFER_SIZE);

        // Creating the log file where reports about
        // progress of autointegration is logged

        FileHelper.createDirectoryTree(currentLogFile.getParent());

        if (!currentLogFile.exists()) {
          currentLogFile.createNewFile();

        } else {
          currentLogFile.delete();
          currentLogFile.createNewFile();
        }

        final StringBuffer messageToBeLogged = new StringBuffer();
        messageToBeLogged
            .append("####################### Integration of RBS started #######################\n\n");
        writeToFile(messageToBeLogged.toString());
        writeToFile(new StringBuffer().append("Start logging in ")
            .append(currentLogFile.getAbsolutePath()).append(
                ". Max file size = ")
            .append(maxFileSize / 1024.0).append(" KB. Max backup file number = ").append(
                maxFileNum).append(".\n").toString());
      } else {
        logFileBuffer = new StringBuffer(MAX_BUFFER_SIZE);
        writeToFile("####################### Integration of RBS continued #######################\n\n");
      }

      // The hook flushes the buffer and stops the thread at JVM exit. Buffered lines would
      // otherwise be lost, because this is a daemon thread.
      Runtime.getRuntime().addShutdownHook(
          new ShutDownFlushingThread(this));

    } catch (Exception e) {
      String errorMsg = new StringBuffer().append(
          "Failed to create file path for log files: ").append(
          StringHelper
              .doubleQuote(currentLogFile.getAbsolutePath())).toString();
      errorMsg = ExceptionHelper.appendReason(errorMsg, e);
      throw new IOException(errorMsg);
    }

    this.setDaemon(true);
    startIt();
  }

  private void initLogFileListFromDisk() {
    File logDir = new File(currentLogFile.getParent());
    File[] fileList = logDir.listFiles();
    
    if (fileList == null) {
      return;
    }
    
    List logFileList = new ArrayList();
    
    for (int i = 0; i < fileList.length; i++) {
      // Matches any name that contains the backup extension after the first character, not only
      // names ending with it.
      if (fileList[i].getName().indexOf(LoggerDefinitions.AI_REPORT_BACKUP_EXTENSION) > 0) {
        logFileList.add(new StringBuffer()
          .append(logDir.getAbsoluteFile()).append(File.separator)
          .append(fileList[i].getName()).toString());
      }
    }

    currentPosition = 0;

    if (!logFileList.isEmpty()) {
      int numOfLogToRemove = logFileList.size() - maxFileNum;
      // Names share a path prefix plus timestamp, so a lexical sort puts the oldest first. The
      // excess oldest files are deleted and the newest are kept.
      Collections.sort(logFileList);
      int startIdx = 0;
    
      if (numOfLogToRemove > 0) {
        for (int i = 0; i < numOfLogToRemove && i < logFileList.size(); i++) {
          new File(logFileList.get(i).toString()).delete();
        }
    
        startIdx = numOfLogToRemove;
      }
    
      for (int i = startIdx; i < logFileList.size()
          && currentPosition < maxFileNum; i++) {
        logFilePathList[currentPosition++] = logFileList.get(i).toString();
      }
    
      // A full ring restarts at slot 0, the oldest backup, which the next swap overwrites.
      if (currentPosition == logFilePathList.length) {
        currentPosition = 0;
      }
    }
  }

  protected static boolean logAllMessages() {
    final String propertyLogAllString = System.getProperty(
        LOG_ALL_SYSTEM_PROP_NAME, "false");
    return "true".equalsIgnoreCase(propertyLogAllString);
  }

  /**
   * This method will write logging messages to internal buffer. If the
   * maximum file size would be exceeded, the current log file is first
   * archived by appending an underscore, a timestamp and the .aibak
   * extension to its name, and logging continues in a new file.
   * 
   * The current buffer will be flushed out to file system by another thread.
   * 
   * @param messageToBeLogged
   */
  public final void writeToFile(final String messageToBeLogged) {
    // Counts bytes already on disk plus buffered chars. The check happens before the append, so a
    // single oversized message still goes into a fresh file. Check and swap run under the flush
    // lock, so clients swap one at a time and each sees the file the last swap left.
    synchronized (THREAD_MUTEX_OBJECT) {
      final long fileLength = currentLogFile.length() + logFileBuffer.length();

      if (!logAllMessages()
          && (fileLength + messageToBeLogged.length()) > maxFileSize) {
        swapLogFile();
      }
    }

    // The buffer lock guards the append; the length read after it is not guarded.
    synchronized (BUFFER_MUTEX_OBJECT) {
      logFileBuffer.append(messageToBeLogged);
    }

    if (logFileBuffer.length() >= MAX_BUFFER_SIZE) {
      flushBuffer();
    }
  }

  /**
   * This method will be called when file size reach limit. It will rename
   * the current log file by appending an underscore, a timestamp and the
   * .aibak extension, delete the oldest backup file if needed and continue
   * logging in a new file.
   */
  private void swapLogFile() {
    if (currentPosition >= logFilePathList.length) {
      currentPosition = 0;
    }

    final String currentFilePath = currentLogFile.getAbsolutePath();
    String archiveFilePath = new StringBuffer().append(currentFilePath)
        .append("_").append(DateTimeHelper.getDateTime())
        .append(LoggerDefinitions.AI_REPORT_BACKUP_EXTENSION).toString();
    File archiveFile = new File(archiveFilePath);

    // Appends underscores until the name is unused, so two swaps with the same timestamp do not
    // overwrite each other.
    while (archiveFile.exists()) {
      archiveFilePath = new StringBuffer().append(archiveFilePath)
            .append("_").toString();
      archiveFile = new File(archiveFilePath);
    }
    
    // The ring slot holds the oldest backup; deleting it keeps at most maxFileNum backups.
    if (logFilePathList[currentPosition] != null) {
      new File(logFilePathList[currentPosition]).delete();
    }

    // Taken under the flush lock, so the flushing thread cannot append to the file while it is
    // being renamed.
    synchronized (THREAD_MUTEX_OBJECT) {
      new File(currentFilePath).renameTo(archiveFile);
      FileHelper.writeToFile(currentFilePath, new StringBuffer().append(
          "Continue logging after ").append(archiveFilePath).append("\n")
          .toString(), false);
      FileHelper.writeToFile(archiveFilePath, new StringBuffer().append(
          "The file size reached limit: ").append(maxFileSize / 1024.0).append(" KB. Continue logging in new file.\n")
          .toString(), true);
    }
    
    logFilePathList[currentPosition++] = archiveFilePath;
    if (currentPosition >= logFilePathList.length) {
      currentPosition = 0;
    }
  }

  private void startIt() {
    super.start();
  }

  public void stopIt() {
    if (keepRunning) {
      writeToFile("\n\n####################### Integration of RBS stopped #######################\n\n");
      synchronized (THREAD_TERMINATED_MUTEX_OBJECT) {
        synchronized (THREAD_MUTEX_OBJECT) {
          THREAD_MUTEX_OBJECT.notifyAll();
        }

        // Waits at most two flush periods for run() to do its final flush. Holding the outer lock
        // first means the termination notify cannot be missed.
        if (running) {
          try {
            synchronized (THREAD_MUTEX_OBJECT) {
              keepRunning = false;
            }

            THREAD_TERMINATED_MUTEX_OBJECT.wait(waitingPeriod * 2);
          } catch (InterruptedException ie) {
            logger.traceAbnormal(THIS_CLASS, new StringBuffer().append(
                "Interrupted while waiting. ").append(ie).toString());
          }
        }
      }
    }
  }

  public final void flushBuffer() {
    synchronized (THREAD_MUTEX_OBJECT) {
      THREAD_MUTEX_OBJECT.notifyAll();
    }
  }

  /**
   * Overridden so outside callers cannot start the thread a second time, which would throw
   * IllegalThreadStateException.
   */
  public void start() {
    // Intentionally empty; the thread is started internally by startIt(),
    // so calling start() from outside has no effect.
  }

  public void run() {
    synchronized (THREAD_MUTEX_OBJECT) {
      running = true;

      // The wake-ups come from the timeout, flushBuffer or stopIt. Each one writes whatever is
      // buffered.
      while (keepRunning) {
        try {
          THREAD_MUTEX_OBJECT.wait(waitingPeriod);
          writeToFile();
        } catch (InterruptedException ie) {
          logger.traceAbnormal(THIS_CLASS, new StringBuffer().append(
              "Interrupted while waiting. ").append(ie).toString());
        } catch (IOException ioe) {
          logger.traceAbnormal(THIS_CLASS, new StringBuffer().append(
              "Data could not be written. ").append(ioe).toString());
        }
      }
      
      try {
        // A last flush after stopIt clears keepRunning, so messages logged just before stopping
        // still reach the file.
        writeToFile();
      } catch (IOException ioe) {
        logger.traceAbnormal(THIS_CLASS, new StringBuffer().append(
            "Data could not be written. ").append(ioe).toString());
      }
    }

    synchronized (THREAD_TERMINATED_MUTEX_OBJECT) {
      running = false;
      THREAD_TERMINATED_MUTEX_OBJECT.notifyAll();
    }
  }

  private void writeToFile() throws IOException {
    StringBuffer unwrittenData = new StringBuffer();

    synchronized (BUFFER_MUTEX_OBJECT) {
      if (logFileBuffer.length() > 0) {
        unwrittenData.append(logFileBuffer);
        logFileBuffer.setLength(0);
      }

      // Runs even when the buffer is empty, which opens and appends zero bytes. The file is
      // reopened on every flush.
      currentLogFile.write(unwrittenData.toString().getBytes());
    }
  }

  protected boolean exists() {
    return currentLogFile.doAppend();
  }
  
  /**
   * This class implements a shut down hook thread that will flush out all
   * information remained in the internal buffer of a Progress Report File
   * Writer Flushing Thread before terminates the Java VM.
   */
  public static class ShutDownFlushingThread extends Thread {
    private final LogFileWriter progressReportFileWriter;

    public ShutDownFlushingThread(
        LogFileWriter inputProgressReportFileWriter) {
      super("CRBS_lmCatOamLmU_ShutdownFlushingThread");
      this.progressReportFileWriter = inputProgressReportFileWriter;
    }

    public void run() {
      try {
        progressReportFileWriter.flushBuffer();
        progressReportFileWriter.stopIt();
      } catch (Exception e) {
        logger
            .traceDebug(THIS_CLASS, new StringBuffer().append(
                "Unexepected exception. ").append(e).toString());
      }
    }
  }
  
  public static class LogFile extends File {

    private static final long serialVersionUID = 1L;

    private final boolean appendToFile;

    public LogFile(String filePath, boolean inputAppendToFile)
        throws IOException {
      super(filePath);
      appendToFile = inputAppendToFile;
    }

    public boolean doAppend() {
      return appendToFile;
    }

    public void write(byte[] unwrittenData) throws IOException {
      // Opened in append mode, so each flush adds to the end of the file.
      final FileOutputStream fos = new FileOutputStream(this, true);
      try {
        fos.write(unwrittenData);
        fos.flush();
      } finally {
        fos.close();
      }
    }

  }

}
