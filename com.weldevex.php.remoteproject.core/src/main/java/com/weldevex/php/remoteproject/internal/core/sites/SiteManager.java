/*
 * Declares an empty public class with no fields or methods.
 */
package com.weldevex.php.remoteproject.internal.core.sites;

@SuppressWarnings("restriction")
public class SiteManager {
}
