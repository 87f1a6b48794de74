/*
 * Holds the CREATE statements and, for the tables read here, an enum listing the columns. Each
 * constant's index is its ordinal, and getAllColumns fills its array at that index, so a query
 * using it as the projection lines up with the index constants. Reordering constants moves
 * projection and indices together but does not change the stored table's layout.
 */
package com.seltetra.databases;

/**
 * The app's tables. Each Column's index is its position in getAllColumns(), so rows queried with
 * getAllColumns() are read by index.
 */
public class DatabaseSQLManager {

    /**
     * Run by TubicastDatabaseHelper when the database is created.
     */
    static final String[] CREATE_TABLES = {
            "CREATE TABLE manual_site (row_url TEXT, name TEXT, name_md5 TEXT UNIQUE, update_time INTEGER,"
                    + " icon_url TEXT, icon_blob BLOB, icon_color INTEGER)",
            "CREATE TABLE newtab_adblock (domain TEXT UNIQUE ON CONFLICT IGNORE)",
            "CREATE TABLE default_site (name TEXT, url TEXT, icon_url TEXT, package_name TEXT, is_sex INTEGER)",
            "CREATE TABLE favorite (row_url TEXT UNIQUE, name TEXT, pic_url TEXT, last_time INTEGER)",
            "CREATE TABLE play_history (row_url TEXT UNIQUE ON CONFLICT REPLACE, play_url TEXT, name TEXT,"
                    + " last_time INTEGER, pic_url TEXT)",
            "CREATE TABLE wifi_info (ssid TEXT PRIMARY KEY, pwd TEXT)",
    };

    /**
     * Columns of the manual_site table, in the same order as its CREATE statement.
     */
    public static class SiteTable {
        public enum Column {
            ROW_URL("row_url"), NAME("name"), NAME_MD5("name_md5"), UPDATE_TIME("update_time"),
            ICON_URL("icon_url"), ICON_BLOB("icon_blob"), ICON_COLOR("icon_color");

            public final String name;
            public final int index;

            Column(String name) {
                this.name = name;
                // ordinal() is already set when the constant's constructor body runs, so index
                // equals declaration position.
                this.index = ordinal();
            }

            /**
             * Builds a new array on each call. For SiteTable it holds seven names, with ICON_BLOB
             * at position 5, matching ICON_BLOB.index.
             */
            public static String[] getAllColumns() {
                String[] names = new String[values().length];
                for (Column c : values()) names[c.index] = c.name;
                return names;
            }
        }
    }

    /**
     * Its table uses UNIQUE ON CONFLICT IGNORE, so inserting a domain that is already there is
     * skipped without error.
     */
    public static class NewTabAdBlockTable {
        public enum Column {
            DOMAIN("domain");

            public final String name;
            public final int index;

            Column(String name) {
                this.name = name;
                this.index = ordinal();
            }

            public static String[] getAllColumns() {
                String[] names = new String[values().length];
                for (Column c : values()) names[c.index] = c.name;
                return names;
            }
        }
    }

    /**
     * The site list from the backend, as Site(JSONObject) reads it.
     */
    public static class DefaultSiteTable {
        public enum Column {
            /**
             * IS_SEX holds 1 or 0, written and read that way by DefaultSitesManager.
             */
            NAME("name"), URL("url"), ICON_URL("icon_url"), PACKAGE_NAME("package_name"), IS_SEX("is_sex");

            public final String name;
            public final int index;

            Column(String name) {
                this.name = name;
                this.index = ordinal();
            }

            public static String[] getAllColumns() {
                String[] names = new String[values().length];
                for (Column c : values()) names[c.index] = c.name;
                return names;
            }
        }
    }

    /**
     * The favorite videos (FavoriteManager).
     */
    public static class FavoriteTable {
        public enum Column {
            /**
             * row_url is UNIQUE with the default conflict rule, so a plain insert of an existing
             * url fails instead of replacing it.
             */
            ROW_URL("row_url"), NAME("name"), PIC_URL("pic_url"), LAST_TIME("last_time");

            public final String name;
            public final int index;

            Column(String name) {
                this.name = name;
                this.index = ordinal();
            }

            public static String[] getAllColumns() {
                String[] names = new String[values().length];
                for (Column c : values()) names[c.index] = c.name;
                return names;
            }
        }
    }

    /**
     * What was played (PlayHistoryManager).
     */
    public static class PlayHistoryTable {
        public enum Column {
            /**
             * row_url uses ON CONFLICT REPLACE, so playing the same url again swaps the old row
             * for the new one.
             */
            ROW_URL("row_url"), PLAY_URL("play_url"), NAME("name"), LAST_TIME("last_time"), PIC_URL("pic_url");

            public final String name;
            public final int index;

            Column(String name) {
                this.name = name;
                this.index = ordinal();
            }

            public static String[] getAllColumns() {
                String[] names = new String[values().length];
                for (Column c : values()) names[c.index] = c.name;
                return names;
            }
        }
    }
}
