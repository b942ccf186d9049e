/*
 * String constants used with the properties store. Most of them name a setting, while the
 * upper-case BACKUP_* constants are values that a setting can hold.
 */
package com.mivetro.brametia.desktop;

public class PropertiesKeys {
    public static final String BackupToCardCategoryKey = "backup_to_sd_category";
    public static final String BackupToEmailCategoryKey = "backup_to_email_category";

    public static final String BackupDestinationKey = "backup_destination";
    public static final String GmailKey = "gmail";
    public static final String GmailPassKey = "gmail_pass";
    public static final String DestEmailKey = "dest_email";
    public static final String HelpKey = "help";
    public static final String BulkNumberKey = "bulk_number";
    /**
     * BrameTiaToHarddisk reads this key as the literal string "allowrebackup", so both must
     * stay the same.
     */
    public static final String AllowRebackupKey = "allowrebackup";
    public static final String StatusKey="status";
    public static final String StopKey="stop";
    public static final String BackupNowKey="backup_now";
    public static final String AutomaticBackupKey="automatic_backup";
    public static final String BackupServiceStartedKey="backup_service_started";
    public static final String BackupServiceUserStopKey="backup_service_user_stop";

    public static final String BackupTypeKey = "backup_type";
    /**
     * This key and BACKUP_TYPE_TO_CARD share the text "backup_to_card", so changing only one of
     * them makes the two differ.
     */
    public static final String BackupToCardKey = "backup_to_card";
    public static final String CardBackupFilePathKey = "sd_backup_file_path";
    public static final String CardBackupStartDateKey = "sd_backup_start_date";
    public static final String CardBackupEndDateKey = "sd_backup_end_date";

    /**
     * BrameTiaToHarddisk reads this key both as the zip file path and as the parent of its gbackup
     * directory, and gives null as the default, so there is no fallback path.
     */
    public static final String HarddiskBackupFilePathKey = "harddisk_backup_file_path";
    public static final String HarddiskBackupStartDateKey = "harddisk_backup_start_date";
    public static final String HarddiskBackupEndDateKey = "harddisk_backup_end_date";

    public static final String DateFormatStringKey="date_format_string";
    public static final String ShowProgress = "show_progress";
    public static final String BackupStarted = "backup_started";

    public static final String BackupNotification = "backup_notification";
    public static final String FolderNotification = "folder_notification";



    public final static String BackupFlag = "backup_flag";
    public final static String BackupFlagHistory = "backup_flag_history";

    public static final String LOG_KEY = "BrameTia";
    public static final String BACKUP_TYPE_TO_CARD = "backup_to_card";
    public static final String BACKUP_TYPE_TO_HARDDISK = "backup_to_harddisk";

    /**
     * The short destination values differ from the BACKUP_TYPE_* texts: the hard disk is
     * "harddisk" here but "backup_to_harddisk" as a type.
     */
    public static final String BACKUP_DESTINATION_CARD = "sd";
    public static final String BACKUP_DESTINATION_EMAIL = "email";
    public static final String BACKUP_DESTINATION_HARDDISK = "harddisk";

    /**
     * A pattern in SimpleDateFormat letters: a four-digit year, a two-digit month and a two-digit
     * day joined by hyphens.
     */
    public static final String BACKUP_DEFAULT_DATE_FORMAT_STRING = "yyyy-MM-dd";

    public static final String SERIAL_NUMBER_KEY = "serial_number";

}
