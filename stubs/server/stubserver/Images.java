// Stand-in for the app's backend: its image host. Uploads are kept in memory and served under
// /images/<path>, an uploaded N.jpg also as its 200x200 thumbnail N-200x200.jpg; paths the
// operators' data names (and nothing uploaded) get a solid placeholder.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Images {
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static int seq;

    static void clear() { files.clear(); }

    /** Keeps an uploaded file; returns its path relative to the image URL, e.g. "uploads/3.jpg". */
    static String save(Multipart.Part p) {
        String name = p.filename == null ? "" : p.filename, ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        if (ext.isEmpty() && p.type.startsWith("image/")) ext = p.type.substring(6);
        String path = "uploads/" + (++seq) + "." + (ext.isEmpty() ? "jpg" : ext);
        files.put(path, p.data);
        return path;
    }

    static boolean exists(String path) { return files.containsKey(path); }

    static Object serve(String path) throws Exception {
        byte[] b = files.get(path);
        if (b == null && path.endsWith("-200x200.jpg") && files.containsKey(path.replace("-200x200.jpg", ".jpg"))) b = thumbnail(files.get(path.replace("-200x200.jpg", ".jpg")));
        if (b == null) {
            if (path.startsWith("uploads/")) return new StubServer.Reply(HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "no such image".getBytes());
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            Color c = new Color(path.hashCode() & 0xffffff);
            for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new StubServer.Reply(HttpURLConnection.HTTP_OK, "image/png", out.toByteArray());
        }
        String ext = path.substring(path.lastIndexOf('.') + 1);
        return new StubServer.Reply(HttpURLConnection.HTTP_OK, "image/" + (ext.equals("jpg") ? "jpeg" : ext), b);
    }

    /** The image scaled to 200x200, as JPEG; null when it is no image. */
    static byte[] thumbnail(byte[] image) throws Exception {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(image)), thumb = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        if (src == null) return null;
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, 200, 200, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }
}
