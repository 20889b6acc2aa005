// Part of the replacement for the app's backend (see Backend.java): the picture storage, in memory,
// read back by relative path under /files/.
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

final class Files {
	private final ConcurrentHashMap<String, byte[]> store = new ConcurrentHashMap<>();

	Files() {
		// the cover every new group starts with (GroupFragment shows it before any upload)
		put(Api.DEFAULT_GROUP_COVER, solidJpeg(64, 64, new Color(0x4A90D9)));
		// the picture of every user who has none of their own
		put(Api.DEFAULT_AVATAR, solidJpeg(64, 64, new Color(0x9B9B9B)));
		// the cover every new story starts with (the story page's header shows it until one is chosen)
		put(Api.DEFAULT_EVENT_COVER, solidJpeg(64, 48, new Color(0xF2E3C6)));
	}

	/** Stores data under a relative path and returns that path. */
	String put(String path, byte[] data) {
		store.put(path, data.clone());
		return path;
	}

	/**
	 * The stored bytes; for "name_WxH.jpg" or "name_Wx.jpg" (with an optional "_n" after the size), as the file
	 * server answers the app's sized URLs, the stored "name.jpg" scaled to that size (a missing H keeps the ratio).
	 */
	byte[] get(String path) {
		byte[] data = store.get(path);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+)_(\\d+)x(\\d*)(_-?\\d+)?\\.jpg").matcher(path);
		if (data != null || !m.matches() || !store.containsKey(m.group(1) + ".jpg")) {
			return data;
		}
		try {
			BufferedImage src = ImageIO.read(new java.io.ByteArrayInputStream(store.get(m.group(1) + ".jpg")));
			int w = Math.max(1, Integer.parseInt(m.group(2)));
			int h = m.group(3).isEmpty() ? Math.max(1, src.getHeight() * w / src.getWidth()) : Math.max(1, Integer.parseInt(m.group(3)));
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			img.createGraphics().drawImage(src, 0, 0, w, h, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	static String contentType(String path, byte[] data) {
		if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
			return "image/png";
		}
		if (data.length > 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) {
			return "image/jpeg";
		}
		return path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
	}

	/** Width and height of a PNG or JPEG, or null. */
	static int[] imageSize(byte[] d) {
		if (d.length > 24 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return new int[]{be32(d, 16), be32(d, 20)};
		}
		if (d.length > 4 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) {
			int i = 2;
			while (i + 9 < d.length) {
				if ((d[i] & 0xff) != 0xFF) {
					return null;
				}
				int marker = d[i + 1] & 0xff;
				int len = ((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff);
				boolean sof = marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
				if (sof) {
					int h = ((d[i + 5] & 0xff) << 8) | (d[i + 6] & 0xff);
					int w = ((d[i + 7] & 0xff) << 8) | (d[i + 8] & 0xff);
					return new int[]{w, h};
				}
				i += 2 + len;
			}
		}
		return null;
	}

	private static int be32(byte[] d, int o) {
		return ((d[o] & 0xff) << 24) | ((d[o + 1] & 0xff) << 16) | ((d[o + 2] & 0xff) << 8) | (d[o + 3] & 0xff);
	}

	static byte[] solidJpeg(int w, int h, Color color) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
