package se.elnolia.crbs.omf.mao.genericmo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;

import se.elnolia.cello.moframework.InitialMaoContext;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoFactoryMgr;
import se.elnolia.cello.moframework.MoRepository;
import se.elnolia.cello.shell.MoShell;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.omf.mao.commonmo.AttrListImpl;
import se.elnolia.crbs.omf.mao.wrappers.MoRepositoryWrapper;

/**
 * Starts the MAOs once on the test MOM under a root MO, as the host does, and gives each test a transaction.
 */
public abstract class MaoTestSupport {

    protected static final String ROOT_LDN = MoShell.ROOT_LDN;
    private static final InitialMaoContext CONTEXT = new InitialMaoContext();
    /**
     * Static and shared by every subclass, so the MAOs start once per JVM, not once per test
     * class.
     */
    private static boolean started;
    /**
     * Shared counter, so identities from create() never repeat within the JVM, even across
     * restarts.
     */
    private static int nextId;

    protected Coordinator coordinator;

    public interface Work {
        void run() throws Exception;
    }

    @Before
    public void startOnce() throws Exception {
        if (!started) {
            // The root MO must exist before the start, because every test MO is created under it.
            new MoShell.Root(CONTEXT);
            GenericMaoStart.start("src/test/resources/test_mom.xml", CONTEXT);
            started = true;
        }
        coordinator = new Coordinator();
    }

    @After
    public void endTransaction() {
        // Uncommitted changes of each test are dropped. Committed MOs stay for later tests.
        coordinator.rollback();
    }

    protected static ManagedObject root() {
        return MoRepository.getInstance().lookup(ROOT_LDN);
    }

    protected static MaoFactory factory(String moType) {
        return (MaoFactory) MoFactoryMgr.getInstance().lookup(moType);
    }

    protected static AttrListImpl attrs(Object[] namesAndValues) {
        AttrListImpl list = new AttrListImpl(new MoRepositoryWrapper());
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // Names and values alternate. An odd-length array fails on the missing value.
            list.addAttribute((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return list;
    }

    /** Creates an MO of the type under the root with a new identity. */
    protected GenericMao create(String moType, Object... namesAndValues) throws Exception {
        return (GenericMao) factory(moType).createMo(root(), attrs(namesAndValues), "" + (++nextId), null, coordinator);
    }

    protected Object[] reservedBy(GenericMao mo) throws Exception {
        return (Object[]) mo.getAttribute("reservedBy", coordinator);
    }

    protected void commit() throws Exception {
        // The swap comes first, so the test continues on a new transaction even if the commit
        // throws, and @After rolls back that one.
        Coordinator ended = coordinator;
        coordinator = new Coordinator();
        ended.commit();
    }

    /** The host's restart: every MO object is dropped and recovered from its stored data, then postRecover. */
    protected static void restart() throws Exception {
        MoShell.restart(CONTEXT);
    }

    /** What the work printed on standard output. */
    protected static String printed(Work work) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer before it is read.
        System.setOut(new PrintStream(bytes, true));
        try {
            work.run();
        } finally {
            // Restored in finally, so a failing work item does not swallow the output of later
            // tests.
            System.setOut(out);
        }
        return bytes.toString();
    }
}
