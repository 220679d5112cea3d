package app.config.refresh.controller;

/** Declared as a field of AppChooserActivity; nothing reads it. */
public class OverlayHelper {
}
