/*
 * Activity for picking a music track, with two tabs, "My music" and "My library", over a ViewPager
 * whose pages come from MusicPagerAdapter. Tabs and pager stay in step both ways: tapping a tab
 * changes the page, and changing the page recolours the tabs. startDownload records the target
 * paths in fields and runs MusicDownloadTask behind a progress dialog. Once the file is saved and
 * media-scanned, the activity returns the selected path and name as its result and finishes.
 */
package com.android.effctsphotovideoaudio.audiorelated;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.jalvomex.love.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class EffctsMusicSelect extends AppCompatActivity {

	Context context;

	/**
	 * Page control related
	 */
	FrameLayout tabFrame;
	TextView firstTab, secondTab;
	View firstUnderline, secondUnderline;
	ViewPager viewPager;
	MusicPagerAdapter pagerAdapter;
	/**
	 * Number of pages given to the pager adapter; the tab and page listeners handle only positions
	 * 0 and 1.
	 */
	int pageCount = 2;
	ImageButton backButton;

	/** File download related */
	private ProgressDialog downloadDialog;
	Boolean connected = false;
	ConnectionChecker connectionChecker;

	/**
	 * Set by startDownload and read later by MusicDownloadTask; a new startDownload call replaces
	 * them.
	 */
	String downloadUrl, localPath, selectedPath, selectedName;

	/**
	 * Must run before initViewPager, which colours firstTab and firstUnderline and so needs these
	 * views already found.
	 */
	private void initTabs() {

		tabFrame = (FrameLayout) findViewById(R.id.flTab);
		firstTab = (TextView) findViewById(R.id.tvTabFirst);
		firstTab.setOnClickListener(firstTabListener);

		secondTab = (TextView) findViewById(R.id.tvTabSecond);
		secondTab.setOnClickListener(secondTabListener);

		firstUnderline = findViewById(R.id.vFirstUnderline);
		secondUnderline = findViewById(R.id.vSecondUnderline);

		firstTab.setText("My music");
		secondTab.setText("My library");
	}

	/**
	 * Each tab listener greys both tabs first and then highlights its own, so exactly one tab
	 * shows the primary colour and underline.
	 */
	View.OnClickListener secondTabListener = new View.OnClickListener() {
		public void onClick(View v) {
			resetTabColors();

			secondTab.setTextColor(getResources().getColor(R.color.primary_color));
			secondUnderline.setVisibility(View.VISIBLE);

			// Changing the page also fires onPageSelected, which applies the same recolouring
			// again.
			viewPager.setCurrentItem(1);
		}
	};

	View.OnClickListener firstTabListener = new View.OnClickListener() {
		public void onClick(View v) {
			resetTabColors();

			firstTab.setTextColor(getResources().getColor(R.color.primary_color));
			firstUnderline.setVisibility(View.VISIBLE);

			viewPager.setCurrentItem(0);
		}
	};

	private void resetTabColors() {

		firstTab.setTextColor(Color.GRAY);
		firstUnderline.setVisibility(View.INVISIBLE);

		secondTab.setTextColor(Color.GRAY);
		secondUnderline.setVisibility(View.INVISIBLE);
	}

	/**
	 * Starts on page 0 with the first tab highlighted, the same state onPageSelected sets for
	 * position 0.
	 */
	private void initViewPager() {

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager(), pageCount, context);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		resetTabColors();

		firstTab.setTextColor(getResources().getColor(R.color.primary_color));
		firstUnderline.setVisibility(View.VISIBLE);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	}

			@Override
			public void onPageScrollStateChanged(int state) {	}

			// Keeps the tabs in step when the user swipes; positions other than 0 and 1 leave both
			// tabs grey.
			@Override
			public void onPageSelected(int position) {
				resetTabColors();
				switch (position) {
				case 0:
					firstTab.setTextColor(getResources().getColor(R.color.primary_color));
					firstUnderline.setVisibility(View.VISIBLE);
					break;
				case 1:
					secondTab.setTextColor(getResources().getColor(R.color.primary_color));
					secondUnderline.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
	}






	/**
	 * Shows a one-button dialog; the OK handler does nothing beyond the default dismissal.
	 */
	public void showAlert(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	/**
	 * The URL and paths are built and the task started only when the connection check passes;
	 * otherwise a no-connection alert appears and the fields stay unchanged.
	 */
	public void startDownload(String fileSaveName, String location, String name){

		connected = connectionChecker.isConnected();
		if (connected) {
			// The server base comes from the music.server.url system property, with a built-in
			// fallback. For fileSaveName "song.mp3", the URL is base + "song.mp3" and the file is
			// saved to <external storage>/<app folder name>/music/song.mp3.
			String baseUrl = System.getProperty("music.server.url", "http://music.example/MovieMaker/");
			downloadUrl = baseUrl + fileSaveName;
			localPath = Environment.getExternalStorageDirectory().getPath() + "/"
					+ getResources().getString(R.string.app_folder_name) + "/music/" + fileSaveName;
			// The result intent returns the caller's location and name, not localPath.
			selectedPath = location;
			selectedName = name;
			new MusicDownloadTask().execute(downloadUrl);
		} else {
			showAlert(this, "No Internet Connection",
					"You don't have internet connection.", false);
		}
	}

	class MusicDownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dialog id 0 makes onCreateDialog build downloadDialog, which onProgressUpdate
			// depends on.
			showDialog(0);
		}

		@Override
		protected String doInBackground(String... urls) {
			int count;
			try {
				URL url = new URL(urls[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				// Used only to turn the bytes read into a percentage.
				int lengthOfFile = connection.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				// Creates the music folder if needed so that FileOutputStream can open the file.
				new File(localPath).getParentFile().mkdirs();
				// Both streams close when the block ends, including after a read or write failure.
				try (input; OutputStream output = new FileOutputStream(new File(localPath))) {

					byte data[] = new byte[1024];

					long total = 0;

					while ((count = input.read(data)) != -1) {
						total += count;
						// Example: after 512000 bytes of a 1024000-byte file, "50" is published;
						// the value travels as a string and is parsed back in onProgressUpdate.
						publishProgress("" + (int) ((total * 100) / lengthOfFile));
						output.write(data, 0, count);
					}

					output.flush();
				}
				// Returning the URL signals success; any exception is logged, and the null return
				// signals failure to onPostExecute.
				return urls[0];

			} catch (Exception e) {
				Log.e("Error: ", "" + e.getMessage());
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			downloadDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String fileUrl) {
			dismissDialog(0);
			// On failure, the partly written file is deleted and an alert is shown, and the
			// activity stays open.
			if (fileUrl == null) {
				new File(localPath).delete();
				showAlert(EffctsMusicSelect.this, "Download Failed",
						"The music could not be downloaded.", false);
				return;
			}

			// Announces the new file to the media store both by broadcast and by a direct scan;
			// the result is set and the activity closed only in the scan callback.
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(localPath);
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);

			MediaScannerConnection.scanFile(EffctsMusicSelect.this,
					new String[] { localPath }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);

							Intent output = new Intent();
			    			output.putExtra("audiopath", "" + selectedPath);
			    			output.putExtra("audioname", "" + selectedName);
			    			setResult(RESULT_OK, output);
			    			finish();
						}
					});
		}
	}

	@Override
	public void onBackPressed() {

		// Finishes without setting a result, so the caller receives a cancelled result.
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_custom_audio_select);

		/** Prevent screen lock up */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Created before any download can start, since startDownload calls isConnected on it.
		connectionChecker = new ConnectionChecker(getApplicationContext());

		// Assigned before initViewPager, which passes context to the pager adapter.
		context = this;
		/** header initializations */
		initTabs();
		initViewPager();
		backButton = (ImageButton) findViewById(R.id.ivBtnBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Only id 0 is handled. The dialog cannot be cancelled and runs from 0 to 100, so the task's
	 * percentages fill it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			downloadDialog = new ProgressDialog(this);
			downloadDialog.setMessage("Downloading file. Please wait...");
			downloadDialog.setIndeterminate(false);
			downloadDialog.setMax(100);
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setCancelable(false);
			downloadDialog.show();
			return downloadDialog;
		default:
			return null;
		}
	}

}
