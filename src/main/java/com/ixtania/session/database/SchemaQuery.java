/*
 * Holds one statement from the schema asset: its ID, numeric type, SQL text and the version at
 * which it applies as an upgrade, which defaults to 1.
 */
package com.ixtania.session.database;

class SchemaQuery {

    private String id;

    private int type;

    private String text;

    private int version;

    SchemaQuery(String qId, int qType, String qText) {
        id = qId;
        type = qType;
        text = qText;
        version = 1;
    }

    public String getId() {
        return id;
    }

    void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    int getVersion() {
        return version;
    }

    /**
     * Codes matched against the asset's TYPE values; DatabaseSchema leaves any other code out of
     * both lists.
     */
    static class QueryType {

        public static final int CREATE = 1;

        public static final int UPGRADE_INSERT = 11;

        public static final int UPGRADE_CREATE = 10;
    }
}
