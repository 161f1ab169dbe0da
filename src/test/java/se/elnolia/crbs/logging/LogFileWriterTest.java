/*
 * Tests how LogFileWriter rotates its file into numbered .aibak backups at a size limit. It also
 * checks the cap on kept backups, append versus a fresh start, and failure when the log directory
 * cannot be made. Properties set before each test make the limit about 1 KB and the cap two
 * backups. Each writer is stopped, and its file is read once the stop banner is in.
 */
package se.elnolia.crbs.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.elnolia.crbs.common.StringHelper;

/** Size limit 0.001 MiB = 1048 bytes; lines of 330 bytes, so two lines fit in a file. */
public class LogFileWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File log;

    @Before
    public void setUp() {
        System.setProperty("UNIT_TEST", "true");
        System.setProperty(LoggerDefinitions.AI_REPORT_MAX_FILE_SIZE_PROP, "0.001");
        // At most two backups are kept; older ones are deleted.
        System.setProperty(LoggerDefinitions.AI_REPORT_MAX_FILE_NUM_PROP, "2");
        log = new File(tmp.getRoot(), "r.log");
    }

    @After
    public void clearProperties() {
        System.clearProperty("UNIT_TEST");
        System.clearProperty(LoggerDefinitions.AI_REPORT_MAX_FILE_SIZE_PROP);
        System.clearProperty(LoggerDefinitions.AI_REPORT_MAX_FILE_NUM_PROP);
    }

    private LogFileWriter open(boolean append) throws IOException {
        return new LogFileWriter(new LogFileWriter.LogFile(log.getPath(), append));
    }

    private static String line(int i) {
        // For a one-digit i this is 1 + 328 + 1 = 330 bytes.
        return i + StringHelper.createFilledString('x', 328) + "\n";
    }

    private String[] backups() {
        // Sorting by name puts the lower-numbered, older backup first.
        String[] names = tmp.getRoot().list((dir, name) -> name.contains(".aibak"));
        Arrays.sort(names);
        return names;
    }

    private String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
    }

    /** Stops the writer and waits (at most 2 s) for its last flush. */
    private String stop(LogFileWriter writer) throws Exception {
        writer.stopIt();
        // Polls 40 times, 50 ms apart, until the stop banner is in, then returns the file as it
        // stands.
        for (int i = 0; i < 40 && !text("r.log").contains("RBS stopped"); i++) {
            Thread.sleep(50);
        }
        return text("r.log");
    }

    @Test
    public void rotatesAtTheLimitAndKeepsTheNewestBackups() throws Exception {
        LogFileWriter writer = open(false);
        try {
            for (int i = 0; i < 7; i++) {
                Thread.sleep(250);
                writer.writeToFile(line(i));
            }
        } finally {
            stop(writer);
        }
        String[] backups = backups();
        assertEquals(2, backups.length);
        // A full file ends with a notice of the limit, 1048 bytes shown as 1048 / 1024 = 1.0234375
        // KB.
        assertTrue(text(backups[0]), text(backups[0]).endsWith(line(2) + line(3)
                + "The file size reached limit: 1.0234375 KB. Continue logging in new file.\n"));
        assertTrue(text(backups[1]).contains(line(4) + line(5)));
        // The new file starts by naming the newest backup by its absolute path.
        assertTrue(text("r.log").startsWith("Continue logging after " + new File(tmp.getRoot(), backups[1])
                .getAbsolutePath() + "\n" + line(6)));
    }

    /** Clients logging at once near the limit: one swap at a time, and still two backups at most. */
    @Test
    public void concurrentClientsSwapOneAtATime() throws Exception {
        LogFileWriter writer = open(false);
        Thread[] clients = new Thread[8];
        try {
            for (int c = 0; c < clients.length; c++) {
                clients[c] = new Thread(() -> {
                    // 8 clients × 50 lines = 400 lines of about 330 bytes, forcing many rotations
                    // while other clients write.
                    for (int i = 0; i < 50; i++) {
                        writer.writeToFile(line(i));
                    }
                });
                clients[c].start();
            }
            for (Thread client : clients) {
                client.join();
            }
        } finally {
            stop(writer);
        }
        // However many rotations happen, only two backups remain.
        assertEquals(2, backups().length);
    }

    @Test
    public void appendContinuesTheFileAndOtherwiseItStartsAnew() throws Exception {
        Files.write(log.toPath(), "old\n".getBytes());
        LogFileWriter writer = open(true);
        writer.writeToFile("new\n");
        String text = stop(writer);
        // Append keeps the old text and adds a "continued" banner after it.
        assertTrue(text, text.startsWith("old\n####################### Integration of RBS continued"));
        assertTrue(text.contains("new\n"));
        // Without append, the same file is overwritten and starts with the "started" banner.
        assertTrue(stop(open(false)).startsWith("####################### Integration of RBS started"));
    }

    @Test
    public void startDropsExcessBackupsAndFailsWhereNoDirectoryCanBeMade() throws Exception {
        for (int i = 1; i <= 3; i++) {
            tmp.newFile("r.log_" + i + ".aibak");
        }
        stop(open(false));
        // Starting with three backups leaves the cap of two, and the lowest-numbered one is
        // removed.
        assertArrayEquals(new String[] { "r.log_2.aibak", "r.log_3.aibak" }, backups());
        File plain = tmp.newFile("plain");
        try {
            // The log path lies under a plain file, so its directory cannot be created and the
            // constructor throws IOException.
            new LogFileWriter(new LogFileWriter.LogFile(new File(plain, "r.log").getPath(), false));
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to create file path for log files: \""
                    + plain.getAbsolutePath() + "/r.log\" Reason: \"Could not create directory"));
        }
    }
}
