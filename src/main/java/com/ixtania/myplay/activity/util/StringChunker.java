/*
 * Splits a string into consecutive fixed-size pieces, 3000 characters by default, and can log a
 * long message piece by piece.
 */
package com.ixtania.myplay.activity.util;

import java.util.ArrayList;

public class StringChunker {

    public static ArrayList<String> splitIntoChunks(String src){

        int chunkSize = 3000;
        return splitIntoChunksOfSize(src, chunkSize);

    }

    public static ArrayList<String> splitIntoChunksOfSize(String src, int chunkSize){

        ArrayList<String> chunks = new ArrayList<String>();

        int end = 0;
        int start = 0;
        int bytesLeft = src.length();

        // bytesLeft counts characters still to cut. 7000 characters at size 3000 give 3000, 3000
        // and 1000; exactly 6000 gives two chunks; an empty string gives an empty list. chunkSize
        // must be positive.
        while (0 != bytesLeft) {

            if (bytesLeft >= chunkSize) {
                end = start + chunkSize;
                bytesLeft -= chunkSize;
            }else{
                end = src.length();
                String chunk = src.substring(start, end);
                bytesLeft = 0;
            }

            String chunk = src.substring(start, end);

            chunks.add(chunk);

            start = end;
        }

        return chunks;

    }

    public static void logLong(String TAG, String message){
        ArrayList<String> chunks = splitIntoChunks(message);

        for(String chunk : chunks ){
            Logger.logSevere(TAG, chunk);
        }

    }

}
