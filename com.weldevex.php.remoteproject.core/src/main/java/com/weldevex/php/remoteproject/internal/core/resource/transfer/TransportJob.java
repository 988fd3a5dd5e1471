package com.weldevex.php.remoteproject.internal.core.resource.transfer;

import com.weldevex.php.remoteproject.internal.core.MessageDelegator;
import com.weldevex.php.remoteproject.internal.core.utils.MessageColorEnum;

import org.eclipse.core.runtime.jobs.Job;

/**
 * An abstract job that delegates its output to a message console
 */
public abstract class TransportJob extends Job {

    /**
     * Creates a new transport job with the given name. */
    public TransportJob(final String name) {
        super(name);
    }

    /**
     * These helpers hold no state of their own; they forward to static MessageDelegator methods,
     * so every job writes through the same delegator.
     */
    protected void endConsoleSession() {
        MessageDelegator.endConsoleSession();
    }

    protected void startConsoleSession(final MessageColorEnum type) {
        MessageDelegator.startConsoleSession(type);
    }

    protected void writeMessageToConsole(final String string) {
        MessageDelegator.writeMessageToConsole(string);
    }

    /**
     * Summaries go through the same call as ordinary messages.
     */
    protected void writeSummeryToConsole(final String string) {
        MessageDelegator.writeMessageToConsole(string);
    }
}
