/*
 * Part of the stand-in for the app's backend server (see BackendServer); not the real server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Uploads (UploadTask posts the multipart field "file"): the file is kept and served back under
 * /files/NAME on this server, and its address is the reply. fileUsage userHead / userBackgroud
 * make it the owner's picture / background, workSheetPhoto the sheet's share picture.
 */
final class FileRoutes {
    private FileRoutes() {
    }

    static void register(Router r, Store store) {
        r.add("POST", "/s3storages/{container}/upload", req -> {
            Part file = filePart(req);
            if (file == null) {
                throw new ApiError(400, "file missing");
            }
            Store.StoredFile f = new Store.StoredFile();
            String ext = file.filename != null && file.filename.contains(".")
                    ? file.filename.substring(file.filename.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
            f.name = Store.newId() + ext.replaceAll("[^.a-z0-9]", "");
            f.contentType = file.contentType == null ? "application/octet-stream" : file.contentType;
            f.data = file.data;
            f.ownerId = req.q("ownerId");
            store.files.put(f.name, f);
            String url = req.baseUrl + "/files/" + f.name;

            String usage = req.q("fileUsage");
            Store.Account owner = store.find(req.q("ownerId"));
            if ("userHead".equals(usage) && owner != null) {
                owner.imageUrl = url;
            } else if ("userBackgroud".equals(usage) && owner != null) {
                owner.backgroundUrl = url;
            } else if ("workSheetPhoto".equals(usage) && store.ws(req.q("workSheetId")) != null) {
                store.ws(req.q("workSheetId")).addProperty("shareImageUrl", url);
            }

            JsonObject provider = J.obj();
            provider.addProperty("location", url);
            JsonObject image = J.obj();
            image.add("providerResponse", provider);
            JsonArray images = new JsonArray();
            images.add(image);
            JsonObject files = J.obj();
            files.add("image", images);
            JsonObject result = J.obj();
            result.add("files", files);
            JsonObject o = J.obj();
            o.add("result", result);
            return o;
        });
    }

    private static final class Part {
        String filename;
        String contentType;
        byte[] data;
    }

    /** The part named "file" of a multipart/form-data body, or null. */
    private static Part filePart(Req req) {
        String type = req.contentType == null ? "" : req.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0 || req.raw == null) {
            return null;
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] body = req.raw;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return null;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                return null;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                return null;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                Part p = new Part();
                p.filename = value(headers, "filename=\"");
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        p.contentType = line.substring("content-type:".length()).trim();
                    }
                }
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2;
                p.data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, p.data, 0, p.data.length);
                return p;
            }
            pos = next;
        }
        return null;
    }

    private static String value(String headers, String prefix) {
        int i = headers.indexOf(prefix);
        if (i < 0) {
            return null;
        }
        int end = headers.indexOf('"', i + prefix.length());
        return end < 0 ? null : headers.substring(i + prefix.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
