/*
 * Empty event type with no fields, so the class itself is its only information.
 */
package com.dalvator.dalvator.event;

public class FileDownloadPauseEvent {
}
