// Part of the API server stand-in (stubs/server): media made in code and served under /media/ — a short silent
// MP3 for every audio id, a stand-in "video" for every video id (only an ISO-BMFF ftyp box and a free box: it
// has the MP4 signature and content type video/mp4 but no playable track), and a small PNG of one colour per kind.
package com.ixtania.stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/** Serves {@code GET /media/audio/<id>.mp3}, {@code /media/video/<id>.mp4}, {@code /media/image/<kind>/<id>.png}. */
public final class Media {

    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, joint stereo, no CRC, no padding. */
    private static final int FRAME_HEADER = 0xFFFB9064;

    /** 144 * 128000 / 44100, rounded down. */
    private static final int FRAME_LENGTH = 417;

    /** About one second (1152 samples per frame). */
    private static final int FRAME_COUNT = 40;

    private static final byte[] MP3 = mp3();

    private static final byte[] MP4 = mp4();

    private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

    private Media() {
    }

    public static String audioUrl(String base, String id) {
        return base + "media/audio/" + id + ".mp3";
    }

    public static String videoUrl(String base, String id) {
        return base + "media/video/" + id + ".mp4";
    }

    public static String imageUrl(String base, String kind, String id) {
        return base + "media/image/" + kind + "/" + id + ".png";
    }

    /** The Route of "/media/". */
    public static Reply serve(Call call) throws IOException {
        String[] parts = call.path().substring("/media/".length()).split("/");
        if (parts.length == 2 && parts[0].equals("audio") && parts[1].endsWith(".mp3"))
            return Reply.bytes("audio/mpeg", MP3);
        if (parts.length == 2 && parts[0].equals("video") && parts[1].endsWith(".mp4"))
            return Reply.bytes("video/mp4", MP4);
        if (parts.length == 3 && parts[0].equals("image") && parts[2].endsWith(".png"))
            return Reply.bytes("image/png", png(parts[1]));
        return Reply.status(404, "no media at " + call.path());
    }

    private static byte[] mp3() {
        ByteBuffer buffer = ByteBuffer.allocate(FRAME_LENGTH * FRAME_COUNT);
        for (int i = 0; i < FRAME_COUNT; i++) {
            buffer.putInt(i * FRAME_LENGTH, FRAME_HEADER);   // side info and main data stay zero: silence
        }
        return buffer.array();
    }

    private static byte[] mp4() {
        ByteBuffer buffer = ByteBuffer.allocate(28 + 16);
        buffer.putInt(28).put(ascii("ftyp")).put(ascii("isom")).putInt(0x200)
                .put(ascii("isom")).put(ascii("iso2")).put(ascii("mp41"));
        buffer.putInt(16).put(ascii("free"));                  // 8 zero bytes of free space follow
        return buffer.array();
    }

    private static byte[] png(String kind) throws IOException {
        byte[] cached = PNGS.get(kind);
        if (cached != null)
            return cached;
        System.setProperty("java.awt.headless", "true");
        // a promo unit's image is a 4:1 banner, the others square
        BufferedImage image = new BufferedImage(kind.equals("promo") ? 256 : 64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = colour(kind).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++)
                image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        byte[] bytes = out.toByteArray();
        PNGS.put(kind, bytes);
        return bytes;
    }

    private static Color colour(String kind) {
        switch (kind) {
            case "track": return new Color(0xE5, 0x39, 0x35);
            case "album": return new Color(0x1E, 0x88, 0xE5);
            case "playlist": return new Color(0x43, 0xA0, 0x47);
            case "artist": return new Color(0x8E, 0x24, 0xAA);
            case "video": return new Color(0xFB, 0x8C, 0x00);
            case "video_playlist": return new Color(0x00, 0x89, 0x7B);
            case "live_station": return new Color(0xD8, 0x1B, 0x60);
            default: return Color.getHSBColor((kind.hashCode() & 0xFF) / 255f, 0.6f, 0.8f);
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
