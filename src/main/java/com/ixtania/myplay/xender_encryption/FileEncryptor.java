/*
 * Thin facade over EncryptedMediaManager, which does the actual work. Each call forwards the path
 * and stream to one engine created per instance and returns its boolean status.
 */
package com.ixtania.myplay.xender_encryption;

import android.content.Context;

import java.io.OutputStream;

/**
 * This class provides methods for encryption and decryption of files.
 */
public class FileEncryptor {

    private EncryptedMediaManager engine;
    private Context context;

    /**
     * Create a new Instance of {@link FileEncryptor} class.
     *
     * @param context the context
     */
    public FileEncryptor(Context context) {
        this.context = context;
        this.engine = new EncryptedMediaManager(context);
    }

    /**
     * Get the {@link TrackInfo} instance from a file.
     *
     * @param path the path to the file
     * @return the {@link TrackInfo} instance
     */
    public TrackInfo getTrackInfo(String path) {
        // A static call on EncryptedMediaManager; the engine field is not used here.
        return EncryptedMediaManager.readTrackInfo(context, path, true);
    }


    /**
     * Decrypt a file.
     *
     * @param path the path to the file
     * @param out  the stream the result is written to
     * @return true if success
     */
    public boolean encryptFile(String path, OutputStream out) {
        // Despite its name, this forwards to the engine's decryptFile.
        boolean status = engine.decryptFile(path, out);
        return status;
    }

    /**
     * Encrypt a file. The result is written to the given stream.
     *
     * @param path the path to the source file
     * @return true if success
     */
    public boolean encryptFileForTrack(String path, OutputStream out, String id) {
        // DownloadTask calls this with the track id, passing a stream to its temporary file.
        boolean status = engine.encryptFile(path, out, id);
        return status;
    }


}
