/*
 * Converts Java arrays, collections and string-keyed maps into org.json values, recursing through
 * nested containers. Each public converter hands every element to toJsonValue, which picks the
 * JSON form by runtime type and calls back into the converters for nested data.
 */
package com.ixtania.myplay.activity.util;

import java.lang.reflect.Array;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Json Utility class */
public class JsonUtils {

    /** Returns a {@code JSONArray} containing the elements of {@code array}, each converted to a JSON value.
     * Throws if {@code array} is not an array. */
	public static JSONArray arrayToJson( Object array ) throws JSONException {
        // Primitive arrays work too, since Array.get boxes each element: an int array holding 1
        // and 2 becomes [1,2].
        if( !array.getClass().isArray() )
            throw new JSONException( "Not a primitive data: " + array.getClass() );
        final int length = Array.getLength( array );
        JSONArray jsonArray = new JSONArray();
        for( int i = 0; i < length; ++i )
            jsonArray.put( toJsonValue( Array.get( array, i ) ) );
        return jsonArray;
    }
    
    public static JSONArray collectionToJson( Collection collection ) {
        JSONArray jsonArray = new JSONArray();
        // A null collection gives an empty array.
        if( collection != null ) {
	        for( Object object : collection )
	            jsonArray.put( toJsonValue( object ) );
        }
        return jsonArray;
    } 

    /** 
     * Converts a map with String keys to a JSONObject.
     * @param data
     * @return JSONObject
     */
    public static JSONObject mapToJson(java.util.Map<?, ?> data) {
        JSONObject json = new JSONObject();
        try{
        // Any exception in this loop, such as the NullPointerException for a null key or a
        // ClassCastException from a non-String key, ends the loop and returns the entries put so
        // far.
        for(java.util.Map.Entry<?, ?> entry: data.entrySet() ) {
            String key = (String)entry.getKey();
            if( key == null )
                throw new NullPointerException( "key == null" );
            try {
                json.put( key, toJsonValue( entry.getValue() ) );
            } catch( JSONException e ) {
                e.printStackTrace();
            }
        }
        }catch (Exception e){

        }
        return json;
    } 
    
    
    
    
    /**
     * The checks run in this order: null stays null; JSONArray and JSONObject pass through;
     * collections, arrays and maps recurse; boxed primitives and strings pass unchanged; other
     * types from java. packages become their toString text; everything else maps to null.
     */
    private static Object toJsonValue( Object value ) {
    	Object val = null;
        if( value == null )
            return val;

        // These value types are compatible with JSONObject's set of acceptable types.
        if( value instanceof JSONArray || value instanceof JSONObject )
        	val = value;
        try{
			if( value instanceof Collection )
				val = collectionToJson( (Collection<?>)value );
			
			else if( value.getClass().isArray() )
				val = arrayToJson( value );
			else if( value instanceof java.util.Map )
				val = mapToJson( (java.util.Map<?, ?>)value );
			
			else if( value instanceof Boolean || value instanceof Byte || value instanceof Character || value instanceof Double
					|| value instanceof Float || value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof String)
				val = value;
			
			else if( value.getClass().getPackage().getName().startsWith( "java." ) )
				val = value.toString();
        }catch (Exception e){

        }
        return val;
    }
	
	
}
