/*
 * Downloads a guideline zip in the background and unpacks it into a per-guideline folder on
 * external storage. The URL, passed as the first task parameter, is streamed to guidelines.zip at
 * the storage root, which is then reread as a zip. Each entry is written under mimsmobile/CHINA/
 * followed by the guideline key with slashes removed, and entries that would land outside that
 * folder are skipped. The names of the extracted files go into a map in CacheStore slot 12 under
 * the guideline key. Any exception is printed and swallowed, and onPostExecute still runs.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ResultHolder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class GuidelinesDownloadTask extends AsyncTask implements Iterator {
    private Activity activity;
    private GuidelinesActivity guidelinesActivity;
    private String guidelineKey;
    private InputStream downloadedFileStream;
    private ZipInputStream zipStream;
    private ZipEntry currentEntry;
    public GuidelinesDownloadTask(GuidelinesActivity guidelinesActivity, Activity activity, String guidelineKey) {
        this.guidelinesActivity = guidelinesActivity;
        this.activity = activity;
        this.guidelineKey = guidelineKey;
    }

    /**
     * Runs on the worker thread. It returns the zip stream, which is closed by then, or null if an
     * exception came before the stream was opened.
     */
    private ZipInputStream downloadGuidelines(String... params) {
        String downloadUrl = params[0];
        String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
        try {
            URL url = new URL(downloadUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            connection.getContentLength();
            InputStream input = new BufferedInputStream(url.openStream());
            String guidelineFileLocation = sdCardRoot + "/" + "guidelines.zip";
            try {
                OutputStream output = new FileOutputStream(guidelineFileLocation);
                try {
                    byte buffer[] = new byte[4096];
                    int count;
                    // Copies 4096 bytes at a time until read returns -1 at the end of the stream.
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }
                    output.flush();
                } finally {
                    // The nested finally blocks close the output file first and the input stream
                    // second, even when the copy fails.
                    output.close();
                }
            } finally {
                input.close();
            }
            downloadedFileStream = new FileInputStream(guidelineFileLocation);
            zipStream = new ZipInputStream(new BufferedInputStream(
                    downloadedFileStream));
            CacheStore store = new CacheStore(activity.getApplicationContext(), 12);
            ResultHolder storeValue = store.getContent();
            ArrayList fileNamesList;
            // With no saved store, a fresh map and list are made. Otherwise the names are appended
            // to the list already saved for this key.
            if (storeValue == null) {
                storeValue = new ResultHolder();
                storeValue.map = new HashMap<String, ArrayList<String>>();
                fileNamesList = new ArrayList<String>();
            } else {
                if (storeValue.map.containsKey(guidelineKey)) {
                    fileNamesList = (ArrayList) storeValue.map.get(guidelineKey);
                    String s = "size guideMap:";
                    s += Integer.toString(storeValue.map.size());
                } else {
                    fileNamesList = new ArrayList<String>();
                }
            }
            // mkdirs creates both mimsmobile and the CHINA folder in one call when neither exists.
            File f = new File(sdCardRoot + String.format("/mimsmobile/%s", "CHINA"));
            if (!f.exists()) {
                f.mkdirs();
                //prevent indexing
                File nomedia = new File(sdCardRoot + "/mimsmobile" + "/.nomedia");
                nomedia.createNewFile();
            } else {
                File nomedia = new File(sdCardRoot + String.format("/mimsmobile" + "/.nomedia"));
                if (!nomedia.exists()) {
                    nomedia = new File(sdCardRoot + "/mimsmobile" + "/.nomedia");
                    nomedia.mkdir();
                    nomedia.createNewFile();
                }
            }
            // Slashes are stripped from the key so that it names a single folder. For example, a
            // key of a/b gives ab.
            File f1 = new File(sdCardRoot + String.format("/mimsmobile/%s/%s", "CHINA", guidelineKey.replace("/", "")));
            if (!f1.exists()) {
                f1.mkdir();
                //prevent indexing
                File nomedia = new File(sdCardRoot + "/mimsmobile" + "/.nomedia");
                nomedia.createNewFile();
            } else {
                File nomedia = new File(sdCardRoot + String.format("/mimsmobile" + "/.nomedia"));
                if (!nomedia.exists()) {
                    nomedia = new File(sdCardRoot + "/mimsmobile" + "/.nomedia");
                    nomedia.mkdir();
                    nomedia.createNewFile();
                }
            }
            while ((currentEntry = zipStream.getNextEntry()) != null
                    ) {
                ByteArrayOutputStream bis = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                String unzipFile = currentEntry.getName();
                File guidelineDir = new File(sdCardRoot + String.format("/mimsmobile/%s/%s/", "CHINA", guidelineKey.replace("/", "")));
                File fileSave = new File(guidelineDir, unzipFile);
                // Entries whose resolved path escapes the guideline folder, such as ../x.pdf, are
                // skipped and not recorded.
                if (!isInsideDirectory(guidelineDir, fileSave)) {
                    zipStream.closeEntry();
                    continue;
                }
                // Directory entries only create the folder and are not added to the name list.
                if (currentEntry.isDirectory()) {
                    fileSave.mkdirs();
                    zipStream.closeEntry();
                    continue;
                }
                if (fileSave.exists()) {
                    fileSave.delete();
                }
                fileSave.getParentFile().mkdirs();
                //extract file and save to sdCard
                FileOutputStream unzipStream = new FileOutputStream(fileSave);
                try {
                    // Each chunk read from the current entry is written to the file at once. Here
                    // read returns -1 at the end of the entry, not the end of the archive.
                    while ((len = zipStream.read(buf)) != -1) {
                        bis.write(buf, 0, len);
                        unzipStream.write(bis.toByteArray());
                        bis.reset();
                    }
                } finally {
                    unzipStream.close();
                }
                fileNamesList.add(unzipFile);
                zipStream.closeEntry();
            }
            // The list is saved only after every entry has been read, so an exception inside the
            // loop skips this save.
            storeValue.map.put(guidelineKey, fileNamesList);
            store.saveContent(storeValue);
            zipStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        } finally {
            try {
                // Closing the zip stream also closes the file stream it wraps, so only one of the
                // two needs closing.
                if (zipStream != null) {
                    zipStream.close();
                } else if (downloadedFileStream != null) {
                    downloadedFileStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return zipStream;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The separator added to the
     * folder path stops a sibling such as /a/bc/f from matching the folder /a/b. The folder itself
     * does not count as inside.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    @Override
    protected Object doInBackground(Object[] params) {

        return downloadGuidelines((String[]) params);
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Object next() {
        return null;
    }

    @Override
    public void remove() {

    }

    @Override
    protected void onPostExecute(Object o) {
        guidelinesActivity.saveAdIndex();
        if (guidelinesActivity.progressDialog != null) {
            guidelinesActivity.progressDialog.dismiss();
        }
    }
}
