package com.renberia.app.api;

/**
 * The user's sex in UserPortrait; the constant names are the wire values (none is used by the app yet).
 */
public enum Sex {
}
