/*
 * Loads the database name, version and SQL statements from the ha-dbschema.json asset and sorts
 * each statement into create and upgrade lists by its numeric TYPE. DatabaseHelper reads these
 * lists through getCreateQueries and getUpgradeQueries. Loading never throws. A read or parse
 * failure is logged and keeps whatever was loaded so far, with version 1 and the default name as
 * fallbacks.
 */
package com.ixtania.session.database;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import com.ixtania.analytics.session.logging.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DatabaseSchema {

    private String name = null;

    private Context context;

    /**
     * Keyed by ID, so a duplicate ID replaces the map entry while both copies stay in the lists.
     */
    private HashMap<String, SchemaQuery> queries;

    private ArrayList<SchemaQuery> createQueries;

    private ArrayList<SchemaQuery> upgradeQueries;

    private int version;

    DatabaseSchema(Context context) {
        this.context = context;
        this.queries = new HashMap();
        this.createQueries = new ArrayList();
        this.upgradeQueries = new ArrayList();

        this.version = 1;

        load();
    }

    private String readAsset(String asset) {
        String jsonString = null;
        try {
            InputStream inputStream = context.getAssets().open(asset);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            // The bytes are decoded with the platform default charset.
            jsonString = new String(buffer);
        } catch (IOException e) {
            ErrorLogger.getInstance().logError(e);
        }
        return jsonString;
    }

    private JSONObject parseJson(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (Throwable e) {
            ErrorLogger.getInstance().logError(e);
        }
        return jsonObject;
    }

    private void load() {
        try {
            // A failed read or parse yields null here, and the exception from getString is caught
            // below.
            JSONObject jsonObject = parseJson(readAsset("ha-dbschema.json"));

            name = jsonObject.getString("NAME");
            version = jsonObject.getInt("VERSION");

            JSONArray queryJsonArray = jsonObject.getJSONArray("QUERIES");
            for(int index = 0; index < queryJsonArray.length(); index++) {
                JSONObject queryObject = queryJsonArray.getJSONObject(index);

                SchemaQuery query = new SchemaQuery(queryObject.getString("ID"),
                        queryObject.getInt("TYPE"),
                        queryObject.getString("TEXT"));
                queries.put(query.getId(), query);

                // Unknown TYPE codes are kept only in the queries map and never run.
                if(query.getType() == SchemaQuery.QueryType.CREATE) {
                    createQueries.add(query);
                } else if(query.getType() == SchemaQuery.QueryType.UPGRADE_INSERT) {
                    try {
                        // A missing VERSION leaves the default of 1, which getUpgradeQueries skips
                        // for any current version of 1 or higher.
                        query.setVersion(queryObject.getInt("VERSION"));
                    } catch(Exception e) {}
                    upgradeQueries.add(query);
                } else if(query.getType() == SchemaQuery.QueryType.UPGRADE_CREATE) {
                    try {
                        query.setVersion(queryObject.getInt("VERSION"));
                    } catch(Exception e) {}
                    // UPGRADE_CREATE statements go in both lists, so new installs run them at
                    // creation and existing installs run them at upgrade.
                    upgradeQueries.add(query);
                    createQueries.add(query);
                }
            }
        } catch (JSONException e) {
            ErrorLogger.getInstance().logError(e);
        } catch (Exception e) {
            ErrorLogger.getInstance().logError(e);
        }
    }

    String getName() {
        // Falls back when the asset supplied no name.
        if (name == null) {
            name = "ha.db";
        }
        return name;
    }

    ArrayList<String> getUpgradeQueries(int currentVersion) {
        ArrayList<String> queryList = new ArrayList();
        for(SchemaQuery query : upgradeQueries) {
            // Strictly greater: with currentVersion 2, only queries tagged 3 or higher are
            // returned.
            if(query.getVersion() > currentVersion)
                queryList.add(query.getText());
        }
        return queryList;
    }

    int getVersion() {
        return version;
    }

    ArrayList<String> getCreateQueries() {
        ArrayList<String> queryList = new ArrayList();
        for(SchemaQuery query : createQueries) {
            queryList.add(query.getText());
        }
        return queryList;
    }
}
