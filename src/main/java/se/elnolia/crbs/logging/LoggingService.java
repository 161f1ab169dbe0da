/*
 * Hands out one shared logger that writes nothing itself: every call made on it is passed, with
 * the same arguments, to each logger registered through addListeningLogger, in the order they were
 * added. Classes get that logger through either getLogger, so one registered listener sees the
 * messages of every class. While no listener is registered, every message is dropped.
 */
package se.elnolia.crbs.logging;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import enea.ose.system.InSignal;
import enea.ose.system.OseProcess;
import enea.ose.system.OutSignal;

/**
 * Gives the program's logger. There is one logger for the whole program; it writes nothing itself
 * but hands every message to the loggers listening to it.
 */
public final class LoggingService {

    /**
     * Created once when the class loads; every caller of either getLogger shares this instance and
     * so shares its one list of listeners.
     */
    private static final AbstractLogger LOGGER = new ForwardingLogger();

    /**
     * Private, since the class is used only through its static methods.
     */
    private LoggingService() {
    }

    /**
     * @param name
     *            the name of the class asking; all names get the same logger
     * @return the program's logger
     */
    public static AbstractLogger getLogger(String name) {
        // The name is ignored, so classes asking with different names get the identical object and
        // share listeners.
        return LOGGER;
    }

    public static AbstractLogger getLogger() {
        return LOGGER;
    }

    /**
     * Hands every call to the listening loggers. The list is copied on each change and every
     * iteration runs over the copy it started with, so a listener may remove itself, or log, while
     * it is being called.
     */
    private static final class ForwardingLogger implements AbstractLogger {

        /**
         * Holds AbstractLogger instances in the order they were added; each change copies the
         * backing array, so the loops below walk a fixed snapshot and need no lock when other
         * threads add or remove listeners.
         */
        private final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

        public void addListeningLogger(AbstractLogger logger) {
            // A null entry would throw when a message is forwarded, and adding this logger to
            // itself would send each message back into the same loop without end, so both are
            // ignored. addIfAbsent stops a logger added twice from getting every message twice.
            if (logger != null && logger != this) {
                listeners.addIfAbsent(logger);
            }
        }

        public void removeListeningLogger(AbstractLogger logger) {
            // Removing a logger that is not in the list leaves the list unchanged.
            listeners.remove(logger);
        }

        /**
         * Does not stop this logger: each listener is told to stop listening, and this method
         * itself removes none of them from the list.
         */
        public void stopLogListner() {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).stopLogListner();
            }
        }

        /**
         * Every forwarding method below has this shape: one snapshot iterator, each listener
         * called in turn with the unchanged arguments. An exception thrown by a listener ends the
         * loop, so the listeners after it miss that message.
         */
        public void info(Class clazz, String message) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).info(clazz, message);
            }
        }

        public void traceAbnormal(Class clazz, String message) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).traceAbnormal(clazz, message);
            }
        }

        public void traceDebug(Class clazz, String message) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).traceDebug(clazz, message);
            }
        }

        public void traceDebugStackTrace(Class clazz, Throwable throwable) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).traceDebugStackTrace(clazz, throwable);
            }
        }

        public void traceEnter(Class clazz, String message) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).traceEnter(clazz, message);
            }
        }

        public void traceError(Class clazz, String message) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).traceError(clazz, message);
            }
        }

        public void traceError(Class clazz, String message, Throwable throwable) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).traceError(clazz, message, throwable);
            }
        }

        public void traceGeneral(Class clazz, String message) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).traceGeneral(clazz, message);
            }
        }

        public void traceParam(Class clazz, String message) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).traceParam(clazz, message);
            }
        }

        public void traceRecSig(Class clazz, String message, InSignal inSignal) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).traceRecSig(clazz, message, inSignal);
            }
        }

        public void traceReturn(Class clazz, String message) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).traceReturn(clazz, message);
            }
        }

        /**
         * All four arguments pass through untouched; the signal and the process are not inspected
         * here.
         */
        public void traceSendSig(Class clazz, String message, OutSignal outSignal, OseProcess oseProcess) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).traceSendSig(clazz, message, outSignal, oseProcess);
            }
        }

        public void traceState(Class clazz, String message) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).traceState(clazz, message);
            }
        }

        public void traceTimer(Class clazz, String message) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((AbstractLogger) it.next()).traceTimer(clazz, message);
            }
        }
    }
}
