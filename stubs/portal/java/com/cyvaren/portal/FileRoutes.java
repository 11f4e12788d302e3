package com.cyvaren.portal;

import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/** The portal stand-in's files (avatars, attachments, receipts), from stubs/portal/files. */
class FileRoutes {

    static void register(Portal portal) {
        portal.route("GET files/{name}", FileRoutes::file);
    }

    static MockResponse file(Portal.Exchange ex) throws Exception {
        Path file = Path.of("stubs/portal/files").resolve(ex.params.get("name")).normalize();
        if (!file.startsWith(Path.of("stubs/portal/files")) || !Files.isRegularFile(file)) {
            return null;
        }
        String type = file.toString().endsWith(".png") ? "image/png"
                : file.toString().endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(Files.readAllBytes(file)));
    }
}
