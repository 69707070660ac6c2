/*
 * Downloads one URL into a file in the public Downloads folder on a background thread and shows
 * its progress in a single notification. The constructor strips spaces from the file name and
 * creates the notification builder that all three UI callbacks share. onPreExecute shows an
 * indeterminate bar. doInBackground attaches a view intent for the target file, then streams the
 * bytes while sending percentages to onProgressUpdate. The "OK" or "ERROR" string it returns
 * decides the final text that onPostExecute shows.
 */
package mx.velvatec.interschool.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mx.velvatec.interschool.R;
import mx.velvatec.interschool.SessionManager;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    /**
     * Target folder, resolved when the task is created; every download is written directly inside
     * it.
     */
    private File PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private File file;
    private Context context;
    private String fileName;

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder notification;

    private SessionManager session;

    public DownloadTask(Context context, String fileName) {
        this.context = context;
        // Spaces are removed, so a name like "Mi tarea.pdf" becomes "Mitarea.pdf".
        this.fileName = fileName.replace(" ", "");

        session = new SessionManager(context);

        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new NotificationCompat.Builder(context);
    }

    @Override
    protected String doInBackground(String... Url) {

        // Declared here so that finally releases them, whether the download ends well or not.
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {

            URL url;

            String urlArchivo = Url[0].replace(" ", "%20");
            String extensionFile = MimeTypeMap.getFileExtensionFromUrl(urlArchivo);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionFile);

            file = new File(PATH + "/" + fileName);

            // Canonical paths resolve ".." and links, so a name such as "../x" that would leave
            // the Downloads folder is refused before anything is written; the trailing separator
            // keeps a sibling folder like "Downloads2" from passing the prefix test.
            String basePath = PATH.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid file name: " + fileName);
            }

            // Needs a FileProvider declared under the authority "<package>.provider"; the URI is
            // built on every version but only used from Android N.
            Uri apkURI = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext()
                            .getPackageName() + ".provider", file);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setDataAndType(apkURI, mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(file), mimeType);
            }

            // The intent is set before the download so that tapping the finished notification
            // opens the file; onPostExecute removes it on failure.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            notification.setContentIntent(pendingIntent);

            url = new URL(urlArchivo);

            connection = (HttpURLConnection) url.openConnection();

            connection.connect();

            // Length in bytes as reported by the server, or -1 when it sends none.
            int tamFile = connection.getContentLength();

            input = connection.getInputStream();

            // Opening with append false overwrites any earlier file of the same name.
            output = new FileOutputStream(file, false);

            byte data[] = new byte[1024];

            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                total += count;
                // With 2048 of 8192 bytes read, 2048 * 100 / 8192 gives 25.
                int av = (int) (total * 100) / tamFile;
                publishProgress(av);
                output.write(data, 0, count);
            }

            output.flush();

            return "OK";

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null)
                connection.disconnect();
        }

        // The download failed: onPostExecute tells it, and nothing is opened
        return "ERROR";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate bar until the first byte count arrives.
        notification.setProgress(0, 0, true);
        notification.setContentTitle("Archivo Adjunto");
        notification.setContentText("Descargando...");
        notification.setSmallIcon(R.drawable.downloading);
        notification.setAutoCancel(true);
        // All three callbacks use id 1, so each call replaces the same notification instead of
        // adding another.
        mNotifyManager.notify(1, notification.build());
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // A maximum of 100 matches the percentage computed in doInBackground.
        notification.setProgress(100, values[0], false);
        notification.setContentText("Descargando..." + values[0] + "%");
        mNotifyManager.notify(1, notification.build());
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            super.onPostExecute(s);
            if ("OK".equals(s)) {
                notification.setContentText("Descarga Completa");
            } else {
                notification.setContentText("Error en la descarga");
                // Dropping the intent keeps a tap from opening a missing or partial file.
                notification.setContentIntent(null);
            }
            // A maximum of zero with indeterminate off removes the progress bar.
            notification.setProgress(0, 0, false);
            notification.setSmallIcon(R.drawable.static_download);
            mNotifyManager.notify(1, notification.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
