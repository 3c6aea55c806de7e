/*
 * Shows one item from a downloads, study-material or events list in a dialog, and for the first
 * two it can save the item's file into the public Downloads folder. The caller's strings go into
 * the fragment arguments through the constructor, and onCreateView unpacks them, with "check"
 * choosing how they are labelled. The Download button starts downloadTask, which fetches downLink
 * off the main thread and names the file from book plus an extension taken from the content type.
 * It reports through toasts, and two static flags shared by every instance record how the last
 * download ended.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.Permissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

@SuppressLint("ValidFragment")
public class DialogAssignment extends DialogFragment implements View.OnClickListener {

    /**
     * Set true after a complete download and false after a short one. While it is true, an
     * existing file of the same name is deleted before writing.
     */
    static boolean _fileCompletelyDownloaded;
    /**
     * True from the start of a download until it completes; onPostExecute shows the success toast
     * only when it is false again.
     */
    static boolean isFileDownloading;
    private Button buttonDownload, buttonClose;
    private String book, author, subject, downLink, check;
    private CustomTextView textViewBook, textViewAuthor, textViewSubjet;
    private Context context;
    private View view;
    private AppUtills appUtills;
    private Permissions permissions;

    public DialogAssignment() {
    }

    /**
     * Values go into the arguments Bundle so onCreateView can read them back through getArguments;
     * appUtills and permissions are set only on this path.
     */
    public DialogAssignment(Context context, String book, String author, String subject, String downLink, String check) {
        Bundle arguments = new Bundle();
        arguments.putString("book", book);
        arguments.putString("author", author);
        arguments.putString("subject", subject);
        arguments.putString("downLink", downLink);
        arguments.putString("check", check);
        setArguments(arguments);
        appUtills = new AppUtills(context);
        permissions = new Permissions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        book = getArguments().getString("book");
        author = getArguments().getString("author");
        subject = getArguments().getString("subject");
        downLink = getArguments().getString("downLink");
        check = getArguments().getString("check");
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.fragment_assignment_dialog, container);
        initializeUIElements();
        textViewBook.setText(book);
        // "downloads" shows author as the upload time and hides the subject, and "assignments"
        // shows uploader and subject. "events" reuses the fields, showing subject as the
        // description, downLink as the venue and author in the subject line, and hides Download.
        // Any other value leaves the layout text for those two views.
        if (check.equals("downloads")) {
            textViewAuthor.setText("Uploaded at: " + author);
            textViewSubjet.setVisibility(View.GONE);
        } else if (check.equals("assignments")) {
            textViewAuthor.setText("Uploaded by: " + author);
            textViewSubjet.setText("Subject: " + subject);
        } else if (check.equals("events")) {
            textViewAuthor.setText(subject + "\nVenue: " + downLink);
            textViewSubjet.setText(author);
            buttonDownload.setVisibility(View.GONE);
        }
        buttonDownload.setOnClickListener(this);
        buttonClose.setOnClickListener(this);
        return view;
    }

    private void initializeUIElements() {
        textViewBook = (CustomTextView) view.findViewById(R.id.bookTitleDialogAss);
        textViewAuthor = (CustomTextView) view.findViewById(R.id.authorDialogAss);
        textViewSubjet = (CustomTextView) view.findViewById(R.id.subjectDialogAss);
        buttonDownload = (Button) view.findViewById(R.id.buttonDownloadDialogAss);
        buttonClose = (Button) view.findViewById(R.id.buttonCloseDialogAss);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCloseDialogAss:
                dismiss();
                break;
            case R.id.buttonDownloadDialogAss:
                // Each tap while online starts a new task; offline, only a toast is shown.
                if (!AppUtills.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.noInternet, Toast.LENGTH_SHORT).show();
                } else {
                    new downloadTask(context).execute();
                }

                break;
            default:
                break;
        }

    }


    /**
     * onPreExecute shows a progress dialog, doInBackground does the network and file work on a
     * background thread, and onPostExecute dismisses the dialog and reports success.
     */
    private class downloadTask extends AsyncTask<Void, String, Void> {
        private ProgressDialog pd;
        private Context context;
        int total;

        public downloadTask(Context context) {
            this.context = context;
            // Storage permission is requested when the task is built, before execute runs; the
            // context must be an Activity for this cast.
            Permissions.verifyStoragePermissions((Activity) context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(getActivity(), "Downloading", "Please wait...", true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            connectAndGetFile();
            return null;
        }

        /**
         * Streams downLink into a file in 4096-byte chunks. total counts the bytes written and is
         * compared with the Content-Length to decide success. Each IOException, including the two
         * more specific kinds caught first, ends in an "Error downloading file" toast.
         */
        public void connectAndGetFile() {
            total = 0;

            try {
                isFileDownloading = true;

                URL url = new URL(downLink);
                HttpURLConnection conection = (HttpURLConnection) url.openConnection();
                conection.setRequestMethod("GET");
                conection.setInstanceFollowRedirects(true);

                conection.connect();

                int fileLength = conection.getContentLength();
                String contentType = conection.getContentType();

                // content type is "type/subtype; parameters"; the subtype becomes the file extension,
                // and a file sent without a content type keeps the book's name
                String extension = "";
                if (contentType != null) {
                    // For "application/pdf; charset=binary" the tokens are "application", "pdf"
                    // and so on, so the file is named book + ".pdf".
                    StringTokenizer stringTokenizer = new StringTokenizer(contentType, "/; ");
                    stringTokenizer.nextToken();
                    extension = "." + stringTokenizer.nextToken();
                }

                Log.d("DOWNLINK", downLink);
                Log.d("TYPE", extension);
                Log.d("BOOK", book);

                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(downloadDir, book + extension);
                if (!isInsideDirectory(downloadDir, file)) {
                    throw new IOException("File name outside download folder: " + file.getPath());
                }

                // The old file is cleared only when the last download, of any item, completed.
                // Otherwise createNewFile leaves an existing file in place, and the default
                // FileOutputStream truncates it before writing.
                if (file.exists() && _fileCompletelyDownloaded) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    file.delete();
                }
                file.createNewFile();

                InputStream input = conection.getInputStream(); // input stream from the internet
                FileOutputStream output = new FileOutputStream(file); // creates a file and writes the data from input stream to that file

                byte data[] = new byte[4096];

                int count;

                // read returns -1 at end of stream, which ends the loop. With a length of 8192,
                // the first full chunk publishes "50".
                while ((count = input.read(data)) > 0) {
                    total += count;
                    publishProgress(total * 100 / fileLength + "");

                    output.write(data, 0, count);
                }

                output.close();

                // A length of -1 means the server sent none (chunked): the file ends with the stream.
                if (fileLength < 0 || total == fileLength) {
                    _fileCompletelyDownloaded = true;
                    isFileDownloading = false;
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);

                } else if (total < fileLength) {
                    _fileCompletelyDownloaded = false;
                    file.delete();
                    throw new IOException("Download incomplete: " + total + " of " + fileLength + " bytes");
                }

            } catch (FileNotFoundException ex) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This method runs off the main thread, so each handler posts its toast
                        // through runOnUiThread.
                        Toast.makeText(context, "Error downloading file", Toast.LENGTH_SHORT).show();
                    }
                });
                ex.printStackTrace();

            } catch (MalformedURLException ex) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Error downloading file", Toast.LENGTH_SHORT).show();
                    }
                });
                ex.printStackTrace();
            } catch (IOException ex) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Error downloading file", Toast.LENGTH_SHORT).show();
                    }
                });
                ex.printStackTrace();
            }
        }

        /**
         * Compares canonical paths, so ".", ".." and symbolic links are resolved first. The added
         * trailing separator stops a sibling such as ".../Download2" from matching ".../Download".
         * For example, a book of "../x" resolves into the parent folder, the check returns false,
         * and connectAndGetFile throws.
         */
        private boolean isInsideDirectory(File directory, File file) throws IOException {
            String basePath = directory.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        }

        /**
         * Runs on the UI thread, so the progress dialog is dismissed here whatever the outcome,
         * and the posted toast runs at once.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            // Only a complete download clears isFileDownloading; a failure has already told the user.
            if (isFileDownloading) {
                return;
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "File downloaded in download folder", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

}
