/*
 * Shows a PDF in a PDFView. The PDF comes either straight from an "AttachmentUrl" extra, or, when
 * only "NAME" is given, from a URL first fetched as text from AppConfig.uploadDownloadAuthUrl with
 * the access token header. displayPdf saves the file into AppConfig.downloadDirectory and refuses
 * any name that resolves outside that directory, then renders the saved file. A loading dialog is
 * shown from loadDocument until the download finishes or fails. Cancelling the dialog or pressing
 * back cancels both futures and closes the screen.
 */
package app.bridarix.com.e4e;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.dialog.LoadingDialog;
import app.bridarix.com.e4e.utils.SnackbarHelper;

import com.bridarix.roboto.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.ScrollBar;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;

public class PDFViewer extends AppCompatActivity{
    /**
     * Holds this same activity, used as the context inside callbacks and for reading the intent.
     */
    Activity activity;
    PDFView pdfView;
    LoadingDialog loadingDialog;

    /**
     * The two pending loads: the URL lookup and the file download. Either may still be null when
     * the cancel paths run, hence the null checks.
     */
    private Future<String> urlFuture;
    private Future<File> fileDownloadFuture;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        activity=this;
        loadingDialog = new LoadingDialog(this, "Loading...");
       // Cancelling the dialog is treated as leaving: both loads are cancelled and the activity
       // closes.
       loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
           @Override
           public void onCancel(DialogInterface dialog) {
               if(urlFuture != null)
               urlFuture.cancel(true);
               if(fileDownloadFuture != null)
               fileDownloadFuture.cancel(true);
               finish();
           }
       });

        pdfView = (PDFView) findViewById(R.id.pdfView);
        ScrollBar scrollBar = (ScrollBar) findViewById(R.id.scrollBar);
        pdfView.setScrollBar(scrollBar);

        loadDocument();
    }

    public void loadDocument(){
        loadingDialog.show();
        final String attachmentUrl=getIntent().getStringExtra("AttachmentUrl");
        // A non-null "AttachmentUrl" wins over "NAME" when both are present.
        if(attachmentUrl!= null){
            displayPdf(attachmentUrl);
        }else if(!TextUtils.isEmpty(getIntent().getStringExtra("NAME"))){
            fetchNamedPdf();
        }
    }

    private void fetchNamedPdf(){
        // Whitespace is stripped from the name before it is appended to the base URL, so "My
        // File.pdf" becomes "MyFile.pdf". The timeout is 60000 ms, which is 60 seconds. The
        // response body itself is taken as the download URL.
        urlFuture = Ion.with(this)
                .load(AppConfig.uploadDownloadAuthUrl+getIntent().getStringExtra("NAME").replaceAll("\\s+",""))
                .setTimeout(60000)
                .setHeader("Authorization", AppConfig.accessToken)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A null result counts as failure whether or not an exception came with
                        // it. Only a present exception is logged.
                        if(result == null){
                            if(e != null){
                                timber.log.Timber.d(e);
                            }
                            loadingDialog.dismiss();
                            SnackbarHelper.showSnackbar("Failed to load PDF",activity);
                        }else {
                            displayPdf(result);
                        }
                    }
                });
    }

    public void displayPdf(final String url){
        // On first use the download directory is created and handed to the media scanner.
        File dir = new File(AppConfig.downloadDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
            MediaScannerConnection.scanFile(activity, new String[]{dir.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        public void onScanCompleted(String path, Uri uri) {
                            timber.log.Timber.i("ExternalStorage", "Scanned " + path + ":");
                            timber.log.Timber.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }
        if (!dir.exists())
            dir.mkdirs();
        String name;

        // "NAME_TO_BE_SAVED" sets only the local file name and overrides "NAME". One of the two
        // must be non-null, because name is dereferenced below.
        if(activity.getIntent().hasExtra("NAME_TO_BE_SAVED")) {

            name = activity.getIntent().getStringExtra("NAME_TO_BE_SAVED");

        }else{
            name = activity.getIntent().getStringExtra("NAME");
        }
        // Whitespace is stripped here as well, matching the name used for the URL lookup.
        File targetFile = new File(AppConfig.downloadDirectory+"/"+name.replaceAll("\\s+",""));
        // Compares canonical paths, so a name such as "../x.pdf" resolves to the parent directory
        // and is refused, with the same message as a failed load.
        if (!isInsideDirectory(new File(AppConfig.downloadDirectory+"/"), targetFile)) {
            loadingDialog.dismiss();
            SnackbarHelper.showSnackbar("Failed to load PDF",activity);
            return;
        }
        fileDownloadFuture = Ion.with(this)
                .load(url)
                .write(targetFile)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        // The dialog is dismissed whether the download succeeded or failed.
                        loadingDialog.dismiss();
                        if(result != null){
                        pdfView.fromFile(result)
                                .enableSwipe(true)
                                .enableDoubletap(true)
                                .swipeVertical(false)
                                .defaultPage(1)
                                .showPageWithAnimation(false)
                                .onLoad(new OnLoadCompleteListener() {
                                    @Override
                                    public void loadComplete(int page) {

                                    }
                                })
                                .onPageChange(new OnPageChangeListener() {
                                    @Override
                                    public void onPageChanged(int page, int pageCount) {

                                    }
                                })
                                .onError(new OnErrorListener() {
                                    @Override
                                    public void onError(Throwable t) {
                                        timber.log.Timber.d(t);
                                        SnackbarHelper.showSnackbar("Failed to load PDF",activity);
                                    }
                                })
                                .showMinimap(false)
                                .password((String) null)
                                .enableAnnotationRendering(true)
                                .load();
                        }else{
                            if(e != null){
                                SnackbarHelper.showSnackbar("Failed to load PDF",activity);
                            }
                        }
                    }
                });
    }

    /**
     * Adds a trailing separator to the base before the prefix test, so a sibling such as
     * ".../downloads2/a.pdf" does not pass as inside ".../downloads". A path that cannot be
     * resolved counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        if(urlFuture != null)
            urlFuture.cancel(true);
        if(fileDownloadFuture != null)
            fileDownloadFuture.cancel(true);
        finish();
    }
}
