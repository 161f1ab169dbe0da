package se.elnolia.crbs.logging;

import enea.ose.system.InSignal;
import enea.ose.system.OseProcess;
import enea.ose.system.OutSignal;

/**
 * A logger. Every message names the class it comes from. A logger can have listening loggers that
 * receive the messages it gets.
 */
public interface AbstractLogger {

    /**
     * Stops this logger listening to the logger it listens to.
     */
    void stopLogListner();

    /**
     * Adds a logger that receives the messages this logger gets.
     */
    void addListeningLogger(AbstractLogger logger);

    void removeListeningLogger(AbstractLogger logger);

    void info(Class clazz, String message);

    void traceAbnormal(Class clazz, String message);

    void traceDebug(Class clazz, String message);

    void traceDebugStackTrace(Class clazz, Throwable throwable);

    void traceEnter(Class clazz, String message);

    void traceError(Class clazz, String message);

    void traceError(Class clazz, String message, Throwable throwable);

    void traceGeneral(Class clazz, String message);

    void traceParam(Class clazz, String message);

    void traceRecSig(Class clazz, String message, InSignal inSignal);

    void traceReturn(Class clazz, String message);

    /**
     * Traces an outgoing signal together with the process it goes to.
     */
    void traceSendSig(Class clazz, String message, OutSignal outSignal, OseProcess oseProcess);

    void traceState(Class clazz, String message);

    void traceTimer(Class clazz, String message);
}
