/*
 * Tests FileLoggerImpl, a listener that copies log records of chosen packages into a file kept by
 * a LogFileWriter. Each run turns on unit-test mode, connects a fresh writer on a new temporary
 * file, and starts the listener. It then logs, stops, and reads the file back once the stop banner
 * is in. The tests cover the line format of each logging call, package filtering, logging all
 * packages, and the cached default path.
 */
package se.elnolia.crbs.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.elnolia.crbs.common.StringHelper;

public class FileLoggerImplTest {

    private static final AbstractLogger LOG = LoggingService.getLogger(FileLoggerImplTest.class.getName());
    /**
     * The package filter names the logging package, which holds this test and the classes it logs
     * for.
     */
    private static final List<String> HERE = Arrays.asList("se.elnolia.crbs.logging");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String th = Thread.currentThread().getName() + " ";
    /**
     * The expected prefix of each line: the package and a colon, then the logging thread's name
     * and a space.
     */
    private final String at = "se.elnolia.crbs.logging:" + th;

    /**
     * System properties are global to the JVM, so each test's settings are cleared before later
     * tests run.
     */
    @After
    public void clearProperties() {
        System.clearProperty("UNIT_TEST");
        System.clearProperty("autointegration_logfilepath");
        System.clearProperty(LogFileWriter.LOG_ALL_SYSTEM_PROP_NAME);
    }

    private String log(String path, List packages, Runnable work) throws Exception {
        System.setProperty("UNIT_TEST", "true");
        FileLoggerImpl fl = new FileLoggerImpl();
        // The LogFile is opened with append false, so the file begins with a start banner.
        fl.connectLogFileWriter(new LogFileWriter(new LogFileWriter.LogFile(path, false)));
        fl.startLogListner(packages, LoggingService.getLogger());
        work.run();
        // The line logged after this stop does not reach the file, as the first test's check of
        // the file's end shows.
        fl.integrationFinishedOrFailed();
        LOG.info(FileLoggerImplTest.class, "after stop");
        return read(path);
    }

    /** The file once the writer's last flush, with the stop line, is in (at most 2 s). */
    private static String read(String path) throws Exception {
        String text = "";
        // The stop line may land after the call returns. So the file is reread up to 40 times, 50
        // ms apart, for the 2 s limit, and the last read is returned even without the banner.
        for (int i = 0; i < 40 && !text.contains("RBS stopped"); i++) {
            Thread.sleep(50);
            text = new String(Files.readAllBytes(new File(path).toPath()));
        }
        return text;
    }

    private String path() throws Exception {
        return new File(tmp.newFolder(), "r.log").getPath();
    }

    @Test
    public void writesStampedLinesOfListedPackagesUntilStopped() throws Exception {
        String text = log(path(), HERE, () -> {
            LOG.info(FileLoggerImplTest.class, "kept");
            // StringHelper is in se.elnolia.crbs.common, outside the filter, so this line is
            // dropped.
            LOG.info(StringHelper.class, "dropped");
        });
        // A line holds a millisecond timestamp, a dash, the level tag, then the package, the
        // thread, the simple class name and the message.
        assertTrue(text, text.matches("(?s).*\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}-INFO :"
                + at.replace(".", "\\.") + "FileLoggerImplTest kept\n.*"));
        assertFalse(text.contains("dropped"));
        assertTrue(text.startsWith("####################### Integration of RBS started"));
        assertTrue(text.endsWith("RBS stopped #######################\n\n"));
    }

    @Test
    public void linesShowTagGroupClassSignalNumberAndStackTrace() throws Exception {
        String text = log(path(), HERE, () -> {
            LOG.traceDebug(LogFileWriter.LogFile.class, "d");
            // The supplier's number is appended as ", SigNo: 7"; a supplier that throws leaves the
            // number out.
            LOG.traceRecSig(FileLogger.class, "in", () -> 7);
            LOG.traceSendSig(FileLogger.class, "out", () -> 9, null);
            LOG.traceRecSig(FileLogger.class, "no number", () -> {
                throw new IllegalStateException();
            });
            // The message's own newline is kept, so the next record's timestamp, starting with 2,
            // follows directly.
            LOG.traceParam(FileLogger.class, "p\n");
            // The exception's toString follows the message, then its stack frames.
            LOG.traceError(FileLogger.class, "e", new IllegalStateException("boom"));
        });
        assertTrue(text, text.contains("-TRACE:DEBUG " + at + "LogFileWriter$LogFile d\n"));
        assertTrue(text.contains("-RESIG:" + at + "FileLogger in, SigNo: 7\n"));
        assertTrue(text.contains("-SESIG:" + at + "FileLogger out, SigNo: 9\n"));
        assertTrue(text.contains("-RESIG:" + at + "FileLogger no number\n"));
        assertTrue(text.contains("-PARAM:" + at + "FileLogger p\n2"));
        assertTrue(text.contains("-ERROR:" + at + "FileLogger e java.lang.IllegalStateException: boom\n\tat "));
    }

    @Test
    public void logAllTakesEveryPackageAndPackagelessClassesByFullName() throws Exception {
        // Log-all takes every package, even with an empty filter.
        System.setProperty(LogFileWriter.LOG_ALL_SYSTEM_PROP_NAME, "TRUE");
        final Class what = Class.forName("What");
        String text = log(path(), Collections.emptyList(), () -> {
            LOG.traceState(StringHelper.class, "common");
            LOG.traceEnter(what, "plain");
        });
        assertTrue(text, text.contains("-STATE:se.elnolia.crbs.common:" + th + "StringHelper common\n"));
        // What has no package, so the package part is empty and two colons meet.
        assertTrue(text.contains("-ENTER::" + th + "What plain\n"));
    }

    @Test
    public void defaultPathIsThePropertyInUnitTestModeOnceForAll() throws Exception {
        // The default path is cached in a static field, reset here by reflection so earlier runs
        // cannot fix its value.
        Field cached = FileLoggerImpl.class.getDeclaredField("pathfilename");
        cached.setAccessible(true);
        cached.set(null, null);
        String path = path();
        System.setProperty("UNIT_TEST", "true");
        System.setProperty("autointegration_logfilepath", path);
        assertEquals(path, new FileLoggerImpl().getDefaultFileLogPath());
        // A changed property has no effect: the first value stays cached for every instance.
        System.setProperty("autointegration_logfilepath", path + "2");
        assertEquals(path, new FileLoggerImpl().getDefaultFileLogPath());
    }

    @Test
    public void filterIsAPrefixCopiedAtStartAndAWriterlessListenerDetaches() throws Exception {
        // This listener has no writer. The single "logFileWriter is null" line expected later
        // shows it reports once and then stops listening.
        FileLoggerImpl writerless = new FileLoggerImpl();
        writerless.startLogListner(HERE, LoggingService.getLogger());
        // The prefix se.elnolia.crbs.log matches se.elnolia.crbs.logging.
        final List<String> packages = new ArrayList<String>(Arrays.asList("se.elnolia.crbs.log"));
        String text = log(path(), packages, () -> {
            // This package is added after start, yet its lines stay out, so the filter was copied
            // when the listener started.
            packages.add("se.elnolia.crbs.common");
            LOG.info(FileLoggerImplTest.class, "one");
            LOG.info(FileLoggerImplTest.class, "two");
            LOG.info(StringHelper.class, "common");
        });
        assertEquals(text, 1, text.split("FileLoggerImpl logFileWriter is null\n", -1).length - 1);
        assertTrue(text.contains("FileLoggerImplTest one\n") && text.contains("FileLoggerImplTest two\n"));
        assertFalse(text.contains("common"));
    }

}
