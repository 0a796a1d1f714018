/*
 * Shows one attachment on a pager page. An attachment whose type is "IMAGE" loads into a card, and
 * tapping the card opens a full-screen gallery of every image in the attachments list. Other types
 * get an icon, the display name and a button. On Android 6.0 and later the button first needs
 * write-storage permission. A PDF then goes to PDFViewer. Any other type is either downloaded, by
 * fetching an authorized link as a string and then writing the file under the progress dialog, or
 * opened from disk. The file path is built the same way in openAttachment and downloadFile: the
 * download directory plus getFileName (or the plain name) with whitespace stripped.
 */
package app.bridarix.com.e4e.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.bridarix.com.e4e.FullScreenGalleryPagerActivity;
import app.bridarix.com.e4e.PDFViewer;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.notification.AttachmentItem;
import app.bridarix.com.e4e.utils.FileHelper;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.utils.StringUtils;

import com.bridarix.roboto.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ProgressCallback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentFragment extends Fragment {

	/**
	 * The item this page shows. It is set only by the three-argument constructor and cleared in
	 * onDestroy.
	 */
	private AttachmentItem attachment;
	private ImageView attachmentImage;
	private TextView attachmentName;
	private Button downloadButton;
	/**
	 * The full attachment list. It is read only to build the gallery's image list.
	 */
	private List<AttachmentItem> attachments;
	/**
	 * The host activity as passed in. It is used for permission checks, intents and snackbars,
	 * while some other calls use getActivity() instead.
	 */
	private Activity activity;
	private ProgressDialog progressDialog;
	/**
	 * The pending link lookup from fetchDownloadUrl, kept so onDestroy can cancel it.
	 */
	private com.koushikdutta.async.future.Future<String> stringRequest;
	/**
	 * The pending file write from downloadFile, kept so onDestroy can cancel it.
	 */
	private com.koushikdutta.async.future.Future<File> fileDownload;
	private ImageView cardImage;
	/**
	 * Set in onCreateView for PDFs. It makes the button read "Open", because a PDF is handed to
	 * PDFViewer instead of being downloaded here.
	 */
	boolean isPdf;

	/**
	 * Leaves attachment, activity and attachments null. onCreateView then inflates the download
	 * layout but fills nothing in and sets no listeners.
	 */
	public AttachmentFragment(){
		super();
	}

	@SuppressLint("ValidFragment")
	public AttachmentFragment(AttachmentItem attachment, Activity activity,
			List<AttachmentItem> attachments) {
		super();
		this.attachment = attachment;
		this.activity = activity;
		this.attachments = attachments;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment. fetchDownloadUrl shows it, downloadFile hands it to Ion and
		// updates its percentage, and both completion paths dismiss it. It is not cancelable, so
		// the user cannot back out of it while it is showing.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("Downloading ...");
		progressDialog.setProgressStyle(progressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView;

		// Only the exact type "IMAGE" gets the card layout. A null attachment or null type falls
		// through to the download layout.
		if(attachment != null && attachment.getType() != null && attachment.getType().equals("IMAGE")){
			rootView = inflater.inflate(R.layout.fragment_notification_pager, container, false);
			cardImage = (ImageView) rootView.findViewById(R.id.ivCard);
		} else {
			rootView = inflater.inflate(R.layout.notification_pager_item_download, container, false);
			attachmentImage = (ImageView) rootView.findViewById(R.id.imageview_attachment_image);
			attachmentName = (TextView) rootView.findViewById(R.id.textView_attachment_name);
			downloadButton = (Button) rootView.findViewById(R.id.button_attachment_download);
		}

		// One listener serves both layouts and branches on the clicked view's id. ivCard exists
		// only in the image layout and the download button only in the other layout.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.button_attachment_download:
					// Below API 23 (M), storage permission is granted at install time, so the else
					// branch skips the runtime check.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

							if ("PDF".equals(attachment.getType())) {
								Intent intent = new Intent(activity,
										PDFViewer.class);
								String nameToSave = getFileName();
								// getFileName returns "" when the URL lacks "%2F" or "?", or is
								// null. In that case the attachment's raw name is used.
								nameToSave = nameToSave.length() == 0 ? attachment.getName() : nameToSave;

								intent.putExtra("NAME", attachment.getName());
								intent.putExtra("NAME_TO_BE_SAVED", nameToSave);
								intent.putExtra("REAL_NAME", attachment.getDisplayName());
								if (attachment.getUrl() != null) {
									intent.putExtra("AttachmentUrl",
											attachment.getUrl());
								}
								startActivity(intent);
							} else {
								openAttachment();
							}

						} else {
							// Nammu asks the user for permission, and its answer reaches the
							// callback through onRequestPermissionsResult below. A refusal does
							// nothing.
							pl.tajchert.nammu.Nammu.askForPermission(activity,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									new pl.tajchert.nammu.PermissionCallback() {

										@Override
										public void permissionRefused() {
										}

										@Override
										public void permissionGranted() {
											// Runs the same PDF-or-open choice once the user
											// grants the permission.
											if ("PDF".equals(attachment.getType())) {
												Intent intent = new Intent(
														activity,
														PDFViewer.class);
												String nameToSave = getFileName();
												nameToSave = nameToSave.length() == 0 ? attachment.getName() : nameToSave;
												intent.putExtra("NAME_TO_BE_SAVED", nameToSave);
												intent.putExtra("NAME",
														attachment.getName());
												if (attachment.getUrl() != null) {
													intent.putExtra(
															"AttachmentUrl",
															attachment.getUrl());
												}
												startActivity(intent);
											} else {
												openAttachment();
											}
										}
									});
						}
					} else {
						// The pre-M path passes only the two name extras to PDFViewer.
						if ("PDF".equals(attachment.getType())) {
							Intent intent = new Intent(activity,
									PDFViewer.class);
							String nameToSave = getFileName();
							nameToSave = nameToSave.length() == 0 ? attachment.getName() : nameToSave;

							intent.putExtra("NAME_TO_BE_SAVED", nameToSave);
							intent.putExtra("NAME", attachment.getName());
							startActivity(intent);
						} else {
							openAttachment();
						}

					}
					break;
				
				case R.id.ivCard:
					openImageGallery();
					break;
				default:
					break;
				}

			}
		};

		if(attachment != null && attachment.getType() != null && attachment.getType().equals("IMAGE")){
			// NO_CACHE skips Picasso's memory cache for this load. The loading_page drawable is
			// shown both while loading and on error.
			Picasso.with(getActivity()).load(attachment.getUrl ())
			.memoryPolicy(MemoryPolicy.NO_CACHE)
			.placeholder(R.drawable.loading_page)
			.error(R.drawable.loading_page)
			.into(cardImage);
			cardImage.setOnClickListener(clickListener);
		} else if(attachment != null){
			// Maps the type to an icon. An unrecognized type keeps whatever image the layout
			// already has.
			if ("PDF".equals(attachment.getType())) {
				isPdf = true;
				attachmentImage.setImageResource(R.drawable.pdf);
			} else if ("WORD".equals(attachment.getType())) {
				attachmentImage.setImageResource(R.drawable.doc);
			} else if ("EXCEL".equals(attachment.getType())) {
				attachmentImage.setImageResource(R.drawable.excel);
			} else if ("POWERPOINT".equals(attachment.getType())) {
				attachmentImage.setImageResource(R.drawable.ppt);
			} else if ("TXT".equals(attachment.getType())) {
				attachmentImage.setImageResource(R.drawable.txt);
			} else if ("VIDEO".equals(attachment.getType())) {
				attachmentImage.setImageResource(R.drawable.vidoe);
			} else if ("AUDIO".equals(attachment.getType())) {
				attachmentImage.setImageResource(R.drawable.audio);
			}
			attachmentName.setText(attachment.getDisplayName());
			if(isPdf){
				downloadButton.setText("Open");
			}else{
				// The download status doubles as the button label. openAttachment compares it with the
				// download string to decide whether to fetch first, and a finished download
				// replaces it with the open string.
				downloadButton.setText(attachment.getDownloadStatus());
			}
			downloadButton.setOnClickListener(clickListener);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Cancels the link lookup and the file write if either is still held, then drops view
		// references and the attachment.
		SnackbarHelper.dismissSnackbar();

		if (stringRequest != null) {
			stringRequest.cancel();
			stringRequest = null;
		}

		if (fileDownload != null) {
			fileDownload.cancel(true);
			fileDownload = null;
		}
		attachmentImage = null;
		attachmentName = null;
		downloadButton = null;
		attachment = null;

	}

	/**
	 * Uses the download status as the state. If it equals the download string, the file has not
	 * been fetched yet, so the download starts. Any other value means the file is expected on disk
	 * at the shared path.
	 */
	public void openAttachment() {

		if (attachment.getDownloadStatus().equals(
				getActivity().getResources().getString(R.string.download))) {
			fetchDownloadUrl();
		} else {

			String nameToSave = getFileName();

			nameToSave = nameToSave.length() == 0 ? attachment.getName()
					: nameToSave;

			// Whitespace is stripped to match the path downloadFile wrote, for example "my
			// report.docx" becomes "myreport.docx".
			File file = new File(AppConfig.downloadDirectory
					+ nameToSave.replaceAll("\\s+", ""));
			try {
				FileHelper.openFile(activity, file);
			} catch (ActivityNotFoundException e) {
				SnackbarHelper.showSnackbar("Cannot open file", activity);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Collects the URLs of IMAGE items in list order and finds this attachment's index among them.
	 * For example, with [PDF, IMAGE a, IMAGE b] and this page being b, images is [a, b] and
	 * position is 1. If no URL matches, position stays 0, and if the URL repeats, the last match
	 * wins.
	 */
	public void openImageGallery() {
		if (StringUtils.isNotBlank(attachment.getUrl())) {
			ArrayList<String> images = new ArrayList<String>();
			int position = 0;

			for (AttachmentItem item : attachments) {
				if ("IMAGE".equals(item.getType())) {
					images.add(item.getUrl());
					if (item.getUrl().equals(attachment.getUrl())) {
						position = images.size() - 1;
					}
				}
			}
			Intent intent = new Intent(getActivity(),
					FullScreenGalleryPagerActivity.class);
			intent.putStringArrayListExtra("IMAGES", images);
			intent.putExtra("POSITION", position);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Shows the dialog, then requests uploadDownloadAuthUrl plus the attachment name with the
	 * access token and a 60 000 ms timeout. The response body is treated as the real download
	 * link.
	 */
	public void fetchDownloadUrl() {

		progressDialog.show();

		stringRequest = com.koushikdutta.ion.Ion.with(getActivity())
				.load(AppConfig.uploadDownloadAuthUrl + attachment.getName())
				.setTimeout(60000).setHeader("Authorization", AppConfig.accessToken)
				.asString().setCallback(new FutureCallback<String>() {
					@Override
					public void onCompleted(Exception e, String result) {

						if (result != null) {
							downloadFile(result);
						} else if (e != null) {
							progressDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Writes the linked file to the download directory under the same whitespace-stripped name
	 * that openAttachment reads. On success it flips the status to the open string, so later
	 * clicks open the file instead of downloading it again.
	 */
	public void downloadFile(String url) {

		File root = new File(AppConfig.downloadDirectory);
		if (!root.exists()) {
			root.mkdirs();
			// Runs a media scan only when the directory was just created, and the scan result is
			// only logged.
			MediaScannerConnection.scanFile(getActivity(),
					new String[] { root.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							timber.log.Timber.i("ExternalStorage", "Scanned " + path
									+ ":");
							timber.log.Timber.i("ExternalStorage", "-> uri=" + uri);
						}
					});
		}

		if (!root.exists()) {

			root.mkdirs();
		}

		String nameToSave = getFileName();

		nameToSave = nameToSave.length() == 0 ? attachment.getName() : nameToSave;

		String filePath = AppConfig.downloadDirectory
				+ nameToSave.replaceAll("\\s+", "");

		fileDownload = com.koushikdutta.ion.Ion.with(getActivity()).load(url)
				.progressDialog(progressDialog)
				.progressHandler(new ProgressCallback() {
					@Override
					public void onProgress(long downloaded, long total) {
						// Converts bytes to a whole percentage, for example 512 of 2048 gives 0.25
						// × 100 = 25.
						progressDialog
								.setProgress((int) (((double) downloaded / total) * 100));
					}
				}).write(new File(filePath)).setCallback(new FutureCallback<File>() {
					@Override
					public void onCompleted(Exception e, File result) {
						if (result != null) {
							SnackbarHelper.showSnackbar("File downloaded", getActivity());
							// After this, openAttachment's comparison with the download string
							// fails, so the next click opens the saved file.
							attachment.setDownloadStatus(getActivity().getResources().getString(R.string.open));
							downloadButton.setText(getActivity().getResources()
									.getString(R.string.open));
						} else if (e != null) {
							SnackbarHelper.showSnackbar("Download failed", getActivity());
						}

						// Runs on success and on failure alike, closing the dialog that
						// fetchDownloadUrl opened.
						progressDialog.dismiss();
					}
				});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passing the result on to Nammu is what lets the permissionGranted callback in
		// onCreateView run.
		pl.tajchert.nammu.Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Takes the text between the first "%2F" (plus its 3 characters) and the first "?", and
	 * replaces each '*' with '_'. For example, ".../o/docs%2Fmy*file.pdf?alt=media" gives
	 * "my_file.pdf". It returns "" when the URL is null or either marker is missing.
	 */
	public String getFileName() {

		String nameToSave = "";

		if (attachment.getUrl() != null) {

			int documentStart = attachment.getUrl().indexOf("%2F");

			int nonPermanentTokenStart = attachment.getUrl().indexOf("?");

			if (nonPermanentTokenStart != -1 && documentStart != -1
					&& nonPermanentTokenStart < attachment.getUrl().length()) {

				nameToSave = attachment.getUrl()
						.substring(documentStart + 3, nonPermanentTokenStart)
						.replace('*', '_');

				if (nameToSave.contains("/")) {

					// Keeps only the second segment, for example "b/c.pdf" becomes "c.pdf" and
					// "a/b/c" becomes "b".
					nameToSave = nameToSave.split("/")[1];
				}
			}
		}

		return nameToSave;
	}

}
