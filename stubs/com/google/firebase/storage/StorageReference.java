// Local stand-in for com.google.firebase.storage.StorageReference (Firebase Storage, not on Maven Central): a file path in the local folder.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String ruta;

    StorageReference(String ruta) {
        this.ruta = ruta;
    }

    /** The path may have leading, trailing or doubled slashes and several segments. */
    public StorageReference child(String path) {
        StringBuilder sb = new StringBuilder(ruta);
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return new StorageReference(sb.toString());
    }

    /** Copies the stored file to destinationFile; the task then tells its listeners how it went. */
    public FileDownloadTask getFile(File destinationFile) {
        // The copy runs at once on the caller's thread, unlike Firebase, which downloads in the
        // background.
        File origen = new File(FirebaseStorage.carpeta(), ruta);
        if (ruta.isEmpty() || !origen.isFile()) {
            return new FileDownloadTask(new FileNotFoundException("Object does not exist at location: " + ruta));
        }
        try {
            Files.copy(origen.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask(null);
        } catch (IOException e) {
            return new FileDownloadTask(e);
        }
    }
}
