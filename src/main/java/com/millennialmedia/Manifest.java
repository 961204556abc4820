/*
 * Exposes one constant that names the app's C2D message permission.
 */
package com.millennialmedia;

public final class Manifest
{
    public static final class permission {
        public static final String C2D_MESSAGE = "se.galvolin.rumble.permission.C2D_MESSAGE";
    }
}
