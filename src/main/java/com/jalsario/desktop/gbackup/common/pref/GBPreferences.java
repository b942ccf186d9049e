/*
 * Holds shared constants and one mutable static field: an encrypted URL string, a pro flag that
 * defaults to false, and a trial limit of 200 messages.
 */
package com.jalsario.desktop.gbackup.common.pref;

public class GBPreferences {

    public static final String PAYPAL_BUY_URL_ENCRYPTED = "a8f/yBvI+QsH9Ct1tTLu8JrINT2XEfTOujxdHJpKn/E9eMyMmI82b0RINUHnwG9Z58q4zG63EA/5Mz0hX0Y+pwGOch202984y2pcahAjQpNxhsx96XhSNAQlwOOzR54JFusf6cdtSgK0VytNPfBVCIq3aboxLGAubWhnhcgMpwy4EwBJT2ik250AXgnI2rBz+AJycQ5ELGm3JEzHQVusRA20rJ2eE7sWci5/op0EHLLk68WWFIOB3jP5Gr9tCy7poB+RFlI6n+cSPe4eee/BPg4T9DhlVVKA514xo5so7cI=";

    public static boolean isPro = false;
    
    public static final int TRIAL_MAX_MESSAGES = 200;



}
