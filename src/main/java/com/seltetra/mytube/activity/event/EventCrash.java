package com.seltetra.mytube.activity.event;

/**
 * Posted when the log files have been deleted.
 */
public class EventCrash {
}
