package se.elnolia.crbs.logging;

/**
 * This class defines system property names or default value of the system
 * properties used in Logger Components.
 */
public final class LoggerDefinitions {
	
  public static final String MAX_FILE_SIZE = "file.maxsize.";
  
  public static final String MAX_NUMBER_OF_FILES = "file.maxnum.";
    
  public static final String PREFIX_AI_REPORT = "ai.report.";
  
  /**
   * One MiB; the file size property is multiplied by this.
   */
  public static final long BLOCK_SIZE = 1024*1024;
    
  public static final String AI_REPORT_MAX_FILE_SIZE_PROP = PREFIX_AI_REPORT + MAX_FILE_SIZE;
  
  public static final String AI_REPORT_MAX_FILE_NUM_PROP = PREFIX_AI_REPORT + MAX_NUMBER_OF_FILES;
  
  /**
   * Default size is in MiB, read as a decimal number.
   */
  public static final String AI_REPORT_MAX_FILE_SIZE = "4";
  
  public static final String AI_REPORT_MAX_FILE_NUM = "2";  
  
  public static final String AI_REPORT_BACKUP_EXTENSION = ".aibak";  
  
  private LoggerDefinitions() {
    // This is only a holder for key definition.
    // It is not intended to be instantiated.    
  }
}
