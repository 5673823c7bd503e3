/*
 * Keeps one lazily created provider holding two Gson instances, each built on first request:
 * TYPE_EXPOSE gives one that only handles fields marked with Gson's Expose annotation, and any
 * other type gives a default one.
 */
package com.ixtania.myplay.activity.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {


    private static GsonProvider instance;

    Gson defaultGson;
    Gson exposeGson;

    public static int TYPE_DEFAULT = 0;
    public static int TYPE_EXPOSE = 1;

    public static GsonProvider getInstance(){

        if (instance == null){
            instance = new GsonProvider();
        }
        return instance;
    }

    public static GsonProvider peekInstance(){

        return instance;
    }


    public Gson getGson(int type){

        Gson gson;

        if (type == TYPE_EXPOSE){

            if (exposeGson == null){
                exposeGson = new  GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            }
            gson = exposeGson;

        }else {

            if (defaultGson == null){
                defaultGson = new  GsonBuilder().create();
            }
            gson = defaultGson;
        }

        return  gson;
    }

    /**
     * Drops both Gson objects and the shared instance, so the next getInstance call builds a fresh
     * provider, and peekInstance returns null until then.
     */
    public void reset(){

        defaultGson = null;
        exposeGson = null;
        instance = null;
    }
}
