// Stand-in for the host MO framework and its operator: runs the MAO start on a MOM file and
// reads MO commands from standard input, one a line.
package se.elnolia.cello.shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.elnolia.cello.moframework.InitialMaoContext;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.ManagedObjectBase;
import se.elnolia.cello.moframework.MoData;
import se.elnolia.cello.moframework.MoFactoryMgr;
import se.elnolia.cello.moframework.MoNotFoundException;
import se.elnolia.cello.moframework.MoRepository;
import se.elnolia.cello.moframework.NoSuchAttributeException;
import se.elnolia.cello.moframework.NotificationSender;
import se.elnolia.cello.moframework.Struct;
import se.elnolia.cello.moframework.StructImpl;
import se.elnolia.cello.productinventory.ProductRepository;
import se.elnolia.cello.session.ServiceRegistry;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.cello.upgradepackage.main.TriggerCentral;
import se.elnolia.crbs.logging.FileLoggerImpl;
import se.elnolia.crbs.logging.LogFileWriter;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.AttrListImpl;
import se.elnolia.crbs.omf.mao.genericmo.GenericMao;
import se.elnolia.crbs.omf.mao.genericmo.GenericMaoFactory;
import se.elnolia.crbs.omf.mao.genericmo.GenericMaoStart;
import se.elnolia.crbs.omf.mao.genericmo.MaoFactory;
import se.elnolia.crbs.omf.mao.genericmo.attributes.manager.RemoteAttributeManagerImpl;
import se.elnolia.crbs.omf.mao.pi.CrbsHardwareProductData;
import se.elnolia.crbs.omf.mao.wrappers.MoRepositoryWrapper;

public class MoShell {

    public static final String ROOT_LDN = "ManagedElement=1";

    private final InitialMaoContext initialMaoContext = new InitialMaoContext();
    private Coordinator coordinator = new Coordinator();
    private FileLoggerImpl fileLogger;

    public static void main(String[] args) throws Exception {
        MoShell shell = new MoShell(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            System.out.println(shell.run(line));
        }
    }

    public MoShell(String momFile) throws Exception {
        new Root(initialMaoContext);
        GenericMaoStart.start(momFile, initialMaoContext);
    }

    /** Runs one command line and gives what it printed, or the exception's class and message. */
    public String run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            return command(words[0], words);
        } catch (Exception e) {
            return e.getClass().getName() + ": " + e.getMessage();
        }
    }

    private String command(String name, String[] words) throws Exception {
        if ("".equals(name) || name.startsWith("#")) {
            return "";
        } else if ("create".equals(name)) {
            return create(words[1], Arrays.copyOfRange(words, 2, words.length));
        } else if ("get".equals(name)) {
            String[] names = Arrays.copyOfRange(words, 2, words.length);
            Object[] values = lookup(words[1]).getAttributes(names, coordinator);
            StringBuffer out = new StringBuffer();
            for (int i = 0; i < names.length; i++) {
                out.append(i == 0 ? "" : "\n").append(names[i]).append('=').append(NotificationSender.render(values[i]));
            }
            return out.toString();
        } else if ("set".equals(name) || "setro".equals(name)) {
            Map pairs = pairs(Arrays.copyOfRange(words, 2, words.length));
            String[] names = (String[]) pairs.keySet().toArray(new String[0]);
            Object[] values = pairs.values().toArray();
            if ("set".equals(name)) {
                lookup(words[1]).setAttributes(names, values, coordinator);
            } else {
                ((GenericMao) lookup(words[1])).setReadOnlyAttributes(names, values, coordinator);
            }
            return "set " + words[1];
        } else if ("action".equals(name)) {
            Map result = ((GenericMao) lookup(words[1])).sendActionWithCfm(words[2], coordinator,
                    pairs(Arrays.copyOfRange(words, 3, words.length)));
            return "action " + words[2] + " confirmed: " + render(result);
        } else if ("delete".equals(name)) {
            ((ManagedObjectBase) lookup(words[1])).delete(coordinator);
            return "deleted " + words[1];
        } else if ("commit".equals(name)) {
            Coordinator ended = coordinator;
            coordinator = new Coordinator();
            ended.commit();
            return "committed";
        } else if ("rollback".equals(name)) {
            Coordinator ended = coordinator;
            coordinator = new Coordinator();
            ended.rollback();
            return "rolled back";
        } else if ("trigger".equals(name)) {
            TriggerCentral.getInstance().sendTrigger(words[1]);
            return "trigger " + words[1] + " sent";
        } else if ("service".equals(name)) {
            if ("add".equals(words[2])) {
                ServiceRegistry.getInstance().add(words[1]);
            } else {
                ServiceRegistry.getInstance().remove(words[1]);
            }
            return "service " + words[1] + " " + words[2];
        } else if ("indicate".equals(name)) {
            Map pairs = pairs(Arrays.copyOfRange(words, 2, words.length));
            for (Iterator it = pairs.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                RemoteAttributeManagerImpl.indicate(words[1], (String) entry.getKey(), entry.getValue());
            }
            return "indicated " + words[1];
        } else if ("restart".equals(name)) {
            coordinator.rollback();
            coordinator = new Coordinator();
            return "restarted, recovered " + restart(initialMaoContext) + " MOs";
        } else if ("hw".equals(name)) {
            return hw();
        } else if ("log".equals(name)) {
            fileLogger = new FileLoggerImpl();
            fileLogger.connectLogFileWriter(new LogFileWriter(new LogFileWriter.LogFile(words[1], false)));
            fileLogger.startLogListner(Arrays.asList(Arrays.copyOfRange(words, 2, words.length)),
                    LoggingService.getLogger());
            return "logging to " + words[1];
        } else if ("logstop".equals(name)) {
            fileLogger.integrationFinishedOrFailed();
            return "logging stopped";
        }
        return "unknown command: " + name;
    }

    private String create(String ldn, String[] assignments) throws Exception {
        int comma = ldn.lastIndexOf(',');
        String rdn = ldn.substring(comma + 1);
        String moType = rdn.substring(0, rdn.indexOf('='));
        AttrListImpl attributes = new AttrListImpl(new MoRepositoryWrapper());
        Map pairs = pairs(assignments);
        for (Iterator it = pairs.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            attributes.addAttribute((String) entry.getKey(), entry.getValue());
        }
        MaoFactory factory = (MaoFactory) MoFactoryMgr.getInstance().lookup(moType);
        if (factory == null) {
            return "no factory for " + moType;
        }
        boolean taken = MoRepository.getInstance().lookup(ldn) != null;
        try {
            factory.createMo(lookup(ldn.substring(0, Math.max(comma, 0))), attributes, rdn.substring(rdn.indexOf('=') + 1),
                    null, coordinator);
        } catch (Exception e) {
            if (!taken) {
                MoRepository.getInstance().remove(ldn);
            }
            throw e;
        }
        return "created " + ldn;
    }

    /** The host's restart: every MO object is dropped and recovered from its stored data, then postRecover. */
    public static int restart(InitialMaoContext initialMaoContext) throws Exception {
        MoRepository.getInstance().dropObjects();
        ProductRepository.instance().clear();
        new Root(initialMaoContext);
        List recovered = new ArrayList();
        for (Iterator it = MoRepository.getInstance().getAllMoData().iterator(); it.hasNext();) {
            MoData data = (MoData) it.next();
            recovered.add(((GenericMaoFactory) MoFactoryMgr.getInstance().lookup(data.getMoType())).recoverMo(data));
        }
        for (Iterator it = recovered.iterator(); it.hasNext();) {
            ((ManagedObjectBase) it.next()).postRecover();
        }
        return recovered.size();
    }

    private String hw() {
        StringBuffer out = new StringBuffer();
        for (Iterator it = ProductRepository.instance().getRegisteredHw().iterator(); it.hasNext();) {
            CrbsHardwareProductData hw = (CrbsHardwareProductData) it.next();
            out.append(out.length() == 0 ? "" : "\n").append("hw ");
            try {
                out.append(hw.getProductName(coordinator)).append(' ').append(hw.getProductNumber(coordinator))
                        .append(' ').append(hw.getRState(coordinator)).append(' ').append(hw.getSerialNumber(coordinator))
                        .append(' ').append(hw.getProductionDate(coordinator));
            } catch (Exception e) {
                out.append(e.getClass().getName()).append(": ").append(e.getMessage());
            }
        }
        return out.length() == 0 ? "no hardware" : out.toString();
    }

    private ManagedObject lookup(String ldn) throws MoNotFoundException {
        ManagedObject mo = MoRepository.getInstance().lookup(ldn);
        if (mo == null) {
            throw new MoNotFoundException("No MO " + ldn);
        }
        return mo;
    }

    private Map pairs(String[] assignments) throws MoNotFoundException {
        Map pairs = new LinkedHashMap();
        for (int i = 0; i < assignments.length; i++) {
            int equals = assignments[i].indexOf('=');
            pairs.put(assignments[i].substring(0, equals), value(assignments[i].substring(equals + 1)));
        }
        return pairs;
    }

    /** Values: "text", 12, 12L, true/false, @ldn, [a;b] (typed from the elements), {n=v;n=v}, else a String. */
    Object value(String text) throws MoNotFoundException {
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        } else if (text.matches("-?\\d+")) {
            return Integer.valueOf(text);
        } else if (text.matches("-?\\d+L")) {
            return Long.valueOf(text.substring(0, text.length() - 1));
        } else if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        } else if (text.startsWith("@")) {
            return lookup(text.substring(1));
        } else if (text.startsWith("[") && text.endsWith("]")) {
            List parts = split(text.substring(1, text.length() - 1));
            if (parts.isEmpty()) {
                return new String[0];
            }
            Object[] elements = new Object[parts.size()];
            Class type = null;
            for (int i = 0; i < elements.length; i++) {
                elements[i] = value((String) parts.get(i));
                type = (elements[i] instanceof ManagedObject) ? ManagedObject.class
                        : (elements[i] instanceof Struct) ? Struct.class : elements[i].getClass();
            }
            Object[] typed = (Object[]) java.lang.reflect.Array.newInstance(type, elements.length);
            System.arraycopy(elements, 0, typed, 0, elements.length);
            return typed;
        } else if (text.startsWith("{") && text.endsWith("}")) {
            List parts = split(text.substring(1, text.length() - 1));
            String[] names = new String[parts.size()];
            Object[] values = new Object[parts.size()];
            for (int i = 0; i < names.length; i++) {
                String part = (String) parts.get(i);
                names[i] = part.substring(0, part.indexOf('='));
                values[i] = value(part.substring(part.indexOf('=') + 1));
            }
            return new StructImpl(names, values);
        }
        return text;
    }

    /** Splits at the ';' of the outer level only. */
    private static List split(String text) {
        List parts = new ArrayList();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            depth += (c == '[' || c == '{') ? 1 : (c == ']' || c == '}') ? -1 : 0;
            if (c == ';' && depth == 0) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        if (text.length() > 0) {
            parts.add(text.substring(start));
        }
        return parts;
    }

    private static String render(Map map) {
        StringBuffer out = new StringBuffer("{");
        for (Iterator it = new java.util.TreeMap(map).entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            out.append(out.length() == 1 ? "" : ";").append(entry.getKey()).append('=')
                    .append(NotificationSender.render(entry.getValue()));
        }
        return out.append('}').toString();
    }

    /** The framework's root MO, host-owned, without attributes. */
    public static class Root extends ManagedObjectBase {
        public Root(InitialMaoContext initialMaoContext) throws Exception {
            super(ROOT_LDN, initialMaoContext);
        }

        public Object getAttribute(String name, Coordinator coordinator) throws NoSuchAttributeException {
            throw new NoSuchAttributeException(name, "ManagedElement");
        }

        public Object[] getAttributes(String[] names, Coordinator coordinator) throws NoSuchAttributeException {
            throw new NoSuchAttributeException(names[0], "ManagedElement");
        }

        public void setAttributes(String[] names, Object[] values, Coordinator coordinator)
                throws NoSuchAttributeException {
            throw new NoSuchAttributeException(names[0], "ManagedElement");
        }
    }
}
