// Stand-in for pocketsphinx (model files): its decoder is native and cannot run here. Copies the
// app's assets/sync folder, if it has one, into the app's files dir.
package edu.cmu.pocketsphinx;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Assets {

    private static final String SYNC_DIR = "sync";

    private final Context context;

    public Assets(Context context) {
        this.context = context;
    }

    /** Copies assets/sync to files/sync and returns that folder. */
    public File syncAssets() throws IOException {
        File target = new File(context.getFilesDir(), SYNC_DIR);
        copy(context.getAssets(), SYNC_DIR, target);
        return target;
    }

    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] names = assets.list(path);
        if (names != null && names.length > 0) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Cannot create " + target);
            }
            for (String name : names) {
                copy(assets, path + "/" + name, new File(target, name));
            }
            return;
        }
        if (path.equals(SYNC_DIR)) {
            // no such folder in the app's assets: an empty one
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Cannot create " + target);
            }
            return;
        }
        InputStream in = assets.open(path);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
