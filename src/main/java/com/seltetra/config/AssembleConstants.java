package com.seltetra.config;

public class AssembleConstants {
    /**
     * Whether xLog writes the log files; switched off while an upload runs.
     */
    public static boolean sOpenXLog = true;
}
