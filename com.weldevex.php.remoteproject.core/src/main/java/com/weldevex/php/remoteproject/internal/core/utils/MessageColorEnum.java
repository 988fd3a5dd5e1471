package com.weldevex.php.remoteproject.internal.core.utils;

/**
 * Specifies the message color in console
 */
public enum MessageColorEnum {
    /**
     * Reordering these constants changes their ordinal() values and compareTo order.
     */
    GREEN, RED, BLUE
}
