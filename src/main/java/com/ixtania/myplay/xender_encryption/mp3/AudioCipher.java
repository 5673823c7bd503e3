/*
 * Converts between a plain MP3 and a stored form in which the audio is encrypted and spread across
 * fixed-size frames. process locates the audio with id3v2Length and, when encrypting, with
 * audioEnd, which copies the content to a temporary file so Mp3File can find the last frame. It
 * hands the audio bytes to the given BlockCipher and writes the leading tag, then the frames, then
 * the trailing bytes to the stream, in that order. Decrypting needs no MP3 reader, because the
 * number of frames follows from the stored length.
 */
package com.ixtania.myplay.xender_encryption.mp3;

import com.ixtania.myplay.xender_encryption.BlockCipher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Encrypts the audio of an MP3 into the stored form, and decrypts that back.
 * <p>
 * Stored form: the bytes before the audio (the ID3v2 tag) as they were; then MPEG frames
 * of one fixed header (MPEG-1 Layer III, 128 kbit/s, 44.1 kHz) whose payloads carry the
 * length of the encrypted audio (4 bytes) and the encrypted audio; then the bytes after
 * the last frame (the ID3v1 tag) as they were. So the stored file still reads as an MP3
 * with the same tags, while its audio can only be played once decrypted.
 */
public class AudioCipher {

    private static final byte[] HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x00};
    /**
     * Each frame is the 4-byte header plus 413 bytes of payload.
     */
    private static final int FRAME_LENGTH = 417;
    private static final int PAYLOAD_LENGTH = FRAME_LENGTH - HEADER.length;

    /**
     * The whole file is held in memory, and both directions slice this array.
     */
    private final byte[] content;

    public AudioCipher(byte[] fileContent) {
        this.content = fileContent;
    }

    /**
     * Encrypts (the content being an MP3) or decrypts (the content being in the stored form)
     * and writes the result.
     *
     * @param tmpPath a file to put the content in for the MP3 reader; used when encrypting
     */
    public void process(String tmpPath, BlockCipher cipher, byte[] key, boolean encrypt, OutputStream out)
            throws IOException, Mp3Exception, Id3Exception, DecryptionException {
        int start = id3v2Length();
        if (encrypt) {
            int end = audioEnd(tmpPath);
            byte[] data = cipher.encrypt(key, Arrays.copyOfRange(content, start, end));
            if (data == null) {
                throw new DecryptionException("Audio could not be encrypted");
            }
            // ByteBuffer writes big-endian, so the first four payload bytes are the encrypted
            // length, most significant byte first.
            byte[] blob = ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data).array();
            // The tag bytes go out unchanged; an empty prefix when start is 0.
            out.write(content, 0, start);
            // The blob is cut into 413-byte payloads and the last one is zero-padded. For example,
            // 1000 encrypted bytes make a 1004-byte blob, which fills three frames of 413, 413 and
            // 178 bytes plus 235 zeros.
            for (int i = 0; i < blob.length; i += PAYLOAD_LENGTH) {
                byte[] payload = new byte[PAYLOAD_LENGTH];
                System.arraycopy(blob, i, payload, 0, Math.min(PAYLOAD_LENGTH, blob.length - i));
                out.write(HEADER);
                out.write(payload);
            }
            // Everything after the last audio frame, such as an ID3v1 tag, is copied as it was.
            out.write(content, end, content.length - end);
        } else {
            // Requires one whole frame after the tag, starting with the expected header; otherwise
            // the content is not in the stored form.
            if (content.length < start + FRAME_LENGTH
                    || !Arrays.equals(HEADER, Arrays.copyOfRange(content, start, start + HEADER.length))) {
                throw new DecryptionException("No encrypted audio found");
            }
            // Read from the first frame's payload, directly after its header.
            long length = ByteBuffer.wrap(content, start + HEADER.length, 4).getInt();
            // Rounds up the same way encrypting filled the frames: a length of 1000 gives (4 +
            // 1000 + 412) / 413 = 3.
            long frames = (4 + length + PAYLOAD_LENGTH - 1) / PAYLOAD_LENGTH;
            long end = start + frames * FRAME_LENGTH;
            // A negative length comes from a stored int with its top bit set. An end beyond the
            // content means frames are missing.
            if (length < 0 || end > content.length) {
                throw new DecryptionException("Encrypted audio is cut short");
            }
            // Both casts fit in an int, because the check above bounds end by the array length.
            byte[] blob = new byte[(int) frames * PAYLOAD_LENGTH];
            for (int i = 0; i < frames; i++) {
                // Skips each frame's 4-byte header and joins the payloads back into one blob.
                System.arraycopy(content, start + i * FRAME_LENGTH + HEADER.length, blob, i * PAYLOAD_LENGTH, PAYLOAD_LENGTH);
            }
            // The length prefix and the trailing zero padding are cut off before decrypting.
            byte[] data = cipher.decrypt(key, Arrays.copyOfRange(blob, 4, 4 + (int) length));
            if (data == null) {
                throw new DecryptionException("Audio could not be decrypted");
            }
            out.write(content, 0, start);
            out.write(data);
            // The bytes after the computed last frame are the original trailing bytes.
            out.write(content, (int) end, content.length - (int) end);
        }
        out.flush();
    }

    /** Length of the ID3v2 tag at the start (header, body, footer), 0 without one. */
    private int id3v2Length() {
        // An ID3v2 tag starts with "ID3" and a 10-byte header; shorter content is treated as
        // having no tag.
        if (content.length < 10 || content[0] != 'I' || content[1] != 'D' || content[2] != '3') {
            return 0;
        }
        // The size is syncsafe, seven bits per byte, 28 bits in all. Bytes 00 00 02 01 give 2 << 7
        // | 1 = 257, so the tag is 267 bytes long.
        int size = (content[6] & 0x7f) << 21 | (content[7] & 0x7f) << 14 | (content[8] & 0x7f) << 7 | (content[9] & 0x7f);
        // Flag bit 0x10 in byte 5 marks a 10-byte footer after the body.
        return 10 + size + ((content[5] & 0x10) != 0 ? 10 : 0);
    }

    /** Offset just past the last MPEG frame, as the MP3 reader finds it in a copy at tmpPath. */
    private int audioEnd(String tmpPath) throws IOException, Mp3Exception, Id3Exception {
        File tmp = new File(tmpPath);
        // Any file already at tmpPath is overwritten.
        FileOutputStream fos = new FileOutputStream(tmp);
        try {
            fos.write(content);
        } finally {
            fos.close();
        }
        try {
            // getEndOffset is the last byte of the audio, so one is added to get an exclusive end
            // for copyOfRange.
            return new Mp3File(tmpPath).getEndOffset() + 1;
        } finally {
            // The copy is deleted even when reading fails, but a failed delete goes unnoticed.
            tmp.delete();
        }
    }
}
