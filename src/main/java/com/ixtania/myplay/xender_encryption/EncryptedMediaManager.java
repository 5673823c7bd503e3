/*
 * Encrypts and decrypts whole MP3 files through AudioCipher with one shared key, reads ID3
 * metadata into TrackInfo, and records a play or download event for each operation. The
 * constructor must run first because it derives the key into a static field that every cipher call
 * then uses. encryptFile reads tags from the plain file and stores the track in TrackStore before
 * ciphering. decryptFile deciphers, reads tags from the encrypted source, fills a missing track id
 * from the file name, and then queues an event. addEvent turns TrackDetails into a query URL,
 * stores it through TrackStore and calls sendPing only when a network is up.
 */
package com.ixtania.myplay.xender_encryption;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixtania.myplay.xender_encryption.mp3.AudioCipher;
import com.ixtania.myplay.xender_encryption.mp3.DecryptionException;
import com.ixtania.myplay.xender_encryption.mp3.Id3Exception;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.ixtania.myplay.xender_encryption.mp3.Mp3Exception;
import com.ixtania.myplay.xender_encryption.mp3.Mp3File;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

final class EncryptedMediaManager {

    /**
     * Replaced on every addEvent call, so later TrackStore calls use the context most recently
     * passed in.
     */
    private Context appContext;
    private BlockCipher keyProvider;
    /**
     * Static, so it is shared by all instances and by the static getAudioDuration; each
     * construction overwrites it.
     */
    private static byte[] key;

    EncryptedMediaManager(Context appContext) {
        this.appContext = appContext;
        // A derivation failure is only logged: key keeps its previous value, which is null if no
        // earlier construction succeeded, and the cipher calls then receive that value.
        try {
            key = AesEncryptor.deriveKey(appContext);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        this.keyProvider = new AesEncryptor();
    }

    /**
     * Decrypts the file at path into a sibling temp file, measures that copy with Mp3File and
     * deletes it; returns 0 for an empty path, a missing file or a failed measurement.
     */
    private static long getAudioDuration(Context context, String path) {
        long duration = 0;

        if (!TextUtils.isEmpty(path)) {
            // The temp name simply appends "_temp", e.g. "/music/a.mp3" becomes
            // "/music/a.mp3_temp".
            File tempFile = new File(path + "_temp");
            File file = new File(path);
            if (file.exists()) {
                try {
                    DebugLog.log("getDecryptedAudioDuration Decryption_start :::::::::::: " + System.currentTimeMillis());
                    // The whole file is buffered in memory in 10240-byte reads, because
                    // AudioCipher takes the content as one byte array.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[10240];
                    FileInputStream is = new FileInputStream(file);
                    int len;
                    byte[] fileContent;
                    while ((len = is.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    is.close();
                    fileContent = bos.toByteArray();
                    FileOutputStream out = new FileOutputStream(tempFile);
                    
                    // false selects the same mode decryptFile uses; a fresh AesEncryptor is built
                    // because this static method cannot reach the instance keyProvider.
                    new AudioCipher(fileContent).process(null, new AesEncryptor(), key, false, out);
                    DebugLog.log("getDecryptedAudioDuration Decryption_end :::::::::::: " + System.currentTimeMillis());
                } catch (Mp3Exception e) {
                    DebugLog.logException(e);
                } catch (Id3Exception e) {
                    DebugLog.logException(e);
                } catch (DecryptionException e) {
                    DebugLog.logException(e);
                } catch (DownloadException e) {
                    DebugLog.logException(e);
                } catch (IOException e) {
                    DebugLog.logException(e);
                }
            }
            // Checked separately from the decryption outcome: if decryption failed but a leftover
            // temp file with this name exists, that file is still measured and then deleted.
            if (tempFile.exists()) {
                try {
                    Mp3File mp3 = new Mp3File(tempFile.getAbsolutePath());
                    duration = mp3.getLengthInSeconds();
                    DebugLog.log("Length of original mp3 is: " + duration + " seconds");

                } catch (IOException e) {
                    DebugLog.logException(e);
                } catch (Id3Exception e) {
                    DebugLog.logException(e);
                } catch (Mp3Exception e) {
                    DebugLog.logException(e);
                }
                tempFile.delete();
            }
        }
        return duration;
    }

    /**
     * Returns null when the file is missing; otherwise returns a TrackInfo that stays unfilled if
     * parsing throws, so callers get an object with no title, size or duration in that case.
     */
    static TrackInfo readTrackInfo(Context context, String path, boolean isDecrypt) {
        TrackInfo trackInfo = null;
        if (new File(path).exists()) {
            trackInfo = new TrackInfo();
            try {
                String title = "", album = "", artist = "";
                byte[] albumImageData = null;
                Mp3File mp3file = new Mp3File(path);
                DebugLog.log("Length of this mp3 is: " + mp3file.getLengthInSeconds() + " seconds");
                // Duration comes from the audio frames, so it is set even when the file has no
                // tags.
                long duration = mp3file.getLengthInSeconds();
                DebugLog.log("Bitrate: " + mp3file.getBitrate() + " kbps " + (mp3file.isVariableBitrate() ? "(VBR)" : "(CBR)"));
                DebugLog.log("Sample rate: " + mp3file.getSampleRate() + " Hz");
                DebugLog.log("Has ID3v1 tag?: " + (mp3file.hasId3v1Tag() ? "YES" : "NO"));
                DebugLog.log("Has ID3v2 tag?: " + (mp3file.hasId3v2Tag() ? "YES" : "NO"));
                DebugLog.log("Has custom tag?: " + (mp3file.hasCustomTag() ? "YES" : "NO"));

                if (mp3file.hasId3v1Tag()) {
                    ID3v1 id3v1Tag = mp3file.getId3v1Tag();
                    DebugLog.log("Track: " + id3v1Tag.getTrack());
                    DebugLog.log("Artist: " + id3v1Tag.getArtist());
                    DebugLog.log("Title: " + id3v1Tag.getTitle());
                    DebugLog.log("Album: " + id3v1Tag.getAlbum());
                    DebugLog.log("Year: " + id3v1Tag.getYear());
                    DebugLog.log("Genre: " + id3v1Tag.getGenre() + " (" + id3v1Tag.getGenreDescription() + ")");
                    DebugLog.log("Comment: " + id3v1Tag.getComment());

                    // ID3v1 values are taken first so that a file with only a v1 tag still yields
                    // a title, album and artist.
                    title = id3v1Tag.getTitle();
                    album = id3v1Tag.getAlbum();
                    artist = id3v1Tag.getArtist();

                }
                if (mp3file.hasId3v2Tag()) {
                    ID3v2 id3v2Tag = mp3file.getId3v2Tag();
                    DebugLog.log("Track: " + id3v2Tag.getTrack());
                    DebugLog.log("Artist: " + id3v2Tag.getArtist());
                    DebugLog.log("Title: " + id3v2Tag.getTitle());
                    DebugLog.log("Album: " + id3v2Tag.getAlbum());
                    DebugLog.log("Year: " + id3v2Tag.getYear());
                    DebugLog.log("Genre: " + id3v2Tag.getGenre() + " (" + id3v2Tag.getGenreDescription() + ")");
                    DebugLog.log("Comment: " + id3v2Tag.getComment());
                    DebugLog.log("Composer: " + id3v2Tag.getComposer());
                    DebugLog.log("Publisher: " + id3v2Tag.getPublisher());
                    DebugLog.log("Original artist: " + id3v2Tag.getOriginalArtist());
                    DebugLog.log("Album artist: " + id3v2Tag.getAlbumArtist());
                    DebugLog.log("Copyright: " + id3v2Tag.getCopyright());
                    DebugLog.log("URL: " + id3v2Tag.getUrl());
                    DebugLog.log("Encoder: " + id3v2Tag.getEncoder());

                    // When both tags exist, these ID3v2 values replace the v1 ones.
                    title = id3v2Tag.getTitle();
                    album = id3v2Tag.getAlbum();
                    artist = id3v2Tag.getArtist();

                    // Cover art is read only from the ID3v2 tag; a v1-only file leaves it null.
                    albumImageData = id3v2Tag.getAlbumImage();

                    if (albumImageData != null) {
                        DebugLog.log("Have album image data, length: " + albumImageData.length + " bytes");
                        DebugLog.log("Album image mime type: " + id3v2Tag.getAlbumImageMimeType());
                    }
                }

                trackInfo.setTitle(title);
                trackInfo.setAlbum(album);
                trackInfo.setArtist(artist);
                // The ID3v2 album image bytes, or null when there are none, are what this stores
                // in the encryption key field.
                trackInfo.setEncryptionKey(albumImageData);
                trackInfo.setFileSize(mp3file.getFileSize());
                trackInfo.setDuration(duration);

            } catch (IOException e) {
                DebugLog.logException(e);
            } catch (Id3Exception e) {
                DebugLog.logException(e);
            } catch (Mp3Exception e) {
                DebugLog.logException(e);
            }
        }
        return trackInfo;
    }

    // Without a track id, takes it from a file name ending in "_<id>_hun.hgm".
    private void applyTrackIdFromFilename(TrackInfo trackInfo, String name) {
        // Acts only when the track id is empty or "0"; any other existing id is left untouched.
        if (TextUtils.isEmpty(trackInfo.getTrackId()) || trackInfo.getTrackId().equals("0"))
            if (name.split("_").length > 1 && name.split("_")[name.split("_").length - 1].equals("hun.hgm")) {
                try {
                    String trackid = name.split("_")[name.split("_").length - 2];
                    DebugLog.log("TrackId from filename :::::::::::: " + trackid);
                    // Parsed only to validate the id; the number is discarded, and a non-numeric
                    // or out-of-range id such as "abc" throws and falls back to "0".
                    Long.parseLong(trackid);
                    trackInfo.setTrackId(trackid);
                    // Persists the id recovered from the file name so that later reads of this
                    // track see it.
                    TrackStore.updateAudioId(appContext, trackInfo);
                } catch (NumberFormatException e) {
                    DebugLog.logException(e);
                    trackInfo.setTrackId("0");
                }
            } else {
                // Names that do not match still get "0" written, marking the id as known-missing.
                trackInfo.setTrackId("0");
            }
    }

    /**
     * Returns true only when an active network exists and reports connected; a null active network
     * counts as offline.
     */
    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            DebugLog.warn("TunelyUtils:isConnected", "No network connection available.");
            return false;
        }
    }

    /**
     * Builds the event query string; returns null if any step throws.
     */
    private String buildPingUrl(Context context, TrackDetails trackdetail) {

        String url = null;
        // The same ANDROID_ID value is sent in both the an_id and imei parameters.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Date date = new Date();
        // The space-separated pattern is what lets the three splits below pick out date, hour and
        // minute, e.g. 09:05 gives hr=09 and min=05.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH mm");
        String curDate = dateFormat.format(date);
        String mDate = curDate.split(" ")[0];
        String mHour = curDate.split(" ")[1];
        String mMin = curDate.split(" ")[2];
        try {
            // Each parameter reads a fixed TrackDetails field, and callers pack their values to
            // fit these slots; for example cid receives getTitle, which decryptFile and
            // encryptFile set to the track id.
            url = "http://ping.tunely.example/mediaEvent.py" +
                    "?&platform=APP&property=sendora_music&ver=1.1.0&aff_id=YOUR_AFF_ID" +
                    "&date=" + mDate +
                    "&hr=" + mHour +
                    "&min=" + mMin +
                    "&uevent=" + Uri.encode(trackdetail.getDownloadPath()) +
                    "&an_id=" + Uri.encode(androidId) +
                    "&dos=android" +
                    "&dmodel=" + Uri.encode(DeviceInfo.getDeviceName()) +
                    "&build_product=" + Uri.encode(DeviceInfo.getProduct()) +
                    "&build_device=" + Uri.encode(DeviceInfo.getDevice()) +
                    "&build_model=" + Uri.encode(DeviceInfo.getModel()) +
                    "&build_id=" + Uri.encode(Build.ID) +
                    "&build_manu=" + Uri.encode(DeviceInfo.getManufacturer()) +
                    "&cid=" + Uri.encode(trackdetail.getTitle()) +
                    "&ctitle=" + Uri.encode(trackdetail.getAlbum()) +
                    "&ctype=music" +
                    "&alb_title=" + Uri.encode(trackdetail.getArtist()) +
                    "&stype=" + Uri.encode(trackdetail.getTrackId()) +
                    "&dur=0" +
                    "&ad_play=0" +
                    "&imei=" + Uri.encode(androidId);

            // The artist parameter is added only when localPath is non-empty; callers put the ID3
            // artist in that field.
            if (!TextUtils.isEmpty(trackdetail.getLocalPath())) {
                url += "&artist=" + Uri.encode(trackdetail.getLocalPath());
            }

            // Turns any literal spaces left in the assembled URL into %20.
            url = url.replace(" ", "%20");
            DebugLog.log("Ping Tunely :::: Request :: " + url);
        } catch (Exception e) {
            DebugLog.logException(e);
            // On failure a null URL is returned, and addEvent still hands it to
            // TrackStore.addPingEvent.
            url = null;
        }

        return url;
    }

    private void sendPing(Context context, String trackDetail) {
        DebugLog.log("PingTunelyEventTrack", "4");
    }

    public void addEvent(Context context, TrackDetails trackdetail) {
        // Synchronized on this manager, so concurrent events are handled one at a time and the
        // appContext swap, store and send stay together.
        synchronized (this) {
            DebugLog.warn("PingTunelyEventTrack", "DM :addEvent ");
            this.appContext = context;
            DebugLog.debug("set Name ::::::::", getClass().getSimpleName());
            if (trackdetail != null) {
                String ping_url = buildPingUrl(context, trackdetail);
                // The event is stored before the connectivity check, so it is recorded even when
                // the device is offline.
                TrackStore.addPingEvent(context, ping_url);
                if (isConnected()) {
                    sendPing(context, ping_url);
                }
            }
        }
    }

    /**
     * Returns true once the content has been deciphered into output and the play event queued;
     * returns false for an empty path, a null output, a missing file or a cipher or I/O exception.
     * The output is written but never closed here, so the caller owns it.
     */
    boolean decryptFile(String filePath, OutputStream output) {
        // read the bytes of the file
        if (!TextUtils.isEmpty(filePath) && output != null) {
            File file = new File(filePath);
            if (file.exists()) {
                try {
                    DebugLog.log("Decryption_start :::::::::::: " + System.currentTimeMillis());
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[10240];
                    FileInputStream is = new FileInputStream(file);
                    int len;
                    byte[] fileContent;
                    while ((len = is.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    is.close();
                    fileContent = bos.toByteArray();
                    // A null path and false mean decryption straight into the caller's stream.
                    new AudioCipher(fileContent).process(null, keyProvider, key, false, output);
                    DebugLog.log("Decryption_end :::::::::::: " + System.currentTimeMillis());
                    // Tags are read from the encrypted source file; the exists check above makes a
                    // non-null result likely, though the file could vanish in between.
                    TrackInfo trackInfo = readTrackInfo(appContext, filePath, true);
                    DebugLog.log("Decryption_end id :::::::::::: " + trackInfo.getTrackId());
                    // Fills the track id from a "_<id>_hun.hgm" name when the tags did not supply
                    // one.
                    applyTrackIdFromFilename(trackInfo, file.getName());
                    DebugLog.log("Decryption_end id :::::::::::: 1 " + trackInfo.getTrackId());
                    // Values are placed to suit buildPingUrl's slots: "play" becomes uevent,
                    // "offline_stream" becomes stype, the track id becomes cid, the title becomes
                    // ctitle, the album becomes alb_title and the artist becomes the artist
                    // parameter.
                    TrackDetails trackDetails = new TrackDetails();
                    trackDetails.setDownloadPath("play");
                    trackDetails.setTrackId("offline_stream");
                    trackDetails.setTitle(trackInfo.getTrackId());
                    trackDetails.setAlbum(trackInfo.getTitle());
                    trackDetails.setArtist(trackInfo.getAlbum());
                    trackDetails.setLocalPath(trackInfo.getArtist());
                    addEvent(appContext, trackDetails);
                    return true;
                } catch (Mp3Exception e) {
                    DebugLog.logException(e);
                } catch (Id3Exception e) {
                    DebugLog.logException(e);
                } catch (DecryptionException e) {
                    DebugLog.logException(e);
                } catch (DownloadException e) {
                    DebugLog.logException(e);
                } catch (IOException e) {
                    DebugLog.logException(e);
                }
            }
        }
        return false;
    }

    /**
     * Reads tags from the plain file, records the track with the given id in TrackStore, then
     * enciphers the whole file into output; returns true on success, and false for bad arguments,
     * a missing file or a caught exception.
     */
    boolean encryptFile(String filePath, OutputStream output, String trackId) {
        if (!TextUtils.isEmpty(filePath) && output != null) {
            File file = new File(filePath);
            if (file.exists()) {
                TrackInfo trackInfo = readTrackInfo(appContext, filePath, false);
                trackInfo.setTrackId(trackId);
                if (trackInfo != null) {
                    // The track is stored before encryption starts, so it stays recorded even if
                    // the cipher step then fails.
                    TrackStore.insertTrack(appContext, trackInfo);
                }
                // The path handed to AudioCipher is the source path with ".temp" appended, e.g.
                // "/music/a.mp3" becomes "/music/a.mp3.temp".
                String strNewFilePath = filePath + ".temp";
                try {
                    DebugLog.log("Encryption_start :::::::::::: " + System.currentTimeMillis());
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[10240];
                    FileInputStream is = new FileInputStream(file);
                    int len;
                    byte[] fileContent;
                    while ((len = is.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    is.close();
                    fileContent = bos.toByteArray();
                    // true selects encryption, which is the opposite of the mode decryptFile uses,
                    // with the same keyProvider and static key.
                    new AudioCipher(fileContent).process(strNewFilePath, keyProvider, key, true, output);
                    DebugLog.log("Encryption_end :::::::::::: " + System.currentTimeMillis());
                    // No event is queued for an empty id or "0", the same value
                    // applyTrackIdFromFilename uses to mark an unknown id.
                    if (!TextUtils.isEmpty(trackId) && !trackId.equals("0")) {
                        TrackDetails trackDetails = new TrackDetails();
                        // "download" and "stream" fill the uevent and stype slots, and the
                        // remaining fields shift in the same way as in decryptFile.
                        trackDetails.setDownloadPath("download");
                        trackDetails.setTrackId("stream");
                        trackDetails.setTitle(trackId);
                        trackDetails.setAlbum(trackInfo.getTitle());
                        trackDetails.setArtist(trackInfo.getAlbum());
                        trackDetails.setLocalPath(trackInfo.getArtist());
                        addEvent(appContext, trackDetails);
                    }
                    return true;
                } catch (Mp3Exception e) {
                    DebugLog.logException(e);
                } catch (Id3Exception e) {
                    DebugLog.logException(e);
                } catch (DecryptionException e) {
                    DebugLog.logException(e);
                } catch (DownloadException e) {
                    DebugLog.logException(e);
                } catch (IOException e) {
                    DebugLog.logException(e);
                }
            }
        }
        return false;
    }

}
