/*
 * Checked exception that only wraps another throwable, passed in as its cause.
 */
package com.weldevex.php.remoteproject.core.exceptions;

public class RemoteProjectException extends Exception {

    private static final long serialVersionUID = -259503475514668018L;

    public RemoteProjectException(Throwable cause) {
        super(cause);
    }
}
