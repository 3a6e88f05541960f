/*
 * Shows a full-screen landscape launch screen that decides whether a newer game script dll must be
 * fetched before MainActivity starts. onCreate calls StartDownload. It reads a config line, takes
 * the server address from its first field, and reads the version trailer of the bundled
 * Assembly-CSharp.dll and of any stored Csharp_Update.dll. It then runs the update task with the
 * higher of the two. The task calls back OnDownloadResult, which checks the trailer's CRC and
 * version, stores the file, and then calls StartUnity. Without a server address MainActivity
 * starts at once.
 */
package com.lanbenia.whisper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class DownloadActivity extends Activity {
	private final String TAG = "SM-Game-DownLoad";

	/**
	 * Higher of the bundled and stored dll versions, set before the task runs. A download must
	 * exceed it to be saved.
	 */
	private long m_localVersion;

	private TextView m_downloadProcess;
	private Button   m_btnStart;
	private Button   m_btnDownload;

	private boolean  m_isDownloadFinish;
	private boolean  m_isGoogleSplashFinish; 
	/**
	 * Stays empty when the config has no second field, which skips the update check. The task
	 * reads it to build the check URL.
	 */
	public String   m_glIp = "";

	/**
	 * Called on the UI thread with each percentage the update task publishes.
	 */
	public void OnDownloadProcess(Integer percent) {
	}

	public void OnDownloadResult(CsharpCheckAndUpdateAsyncTask.CsharpCheckAndUpdateResult res,
			ByteArrayOutputStream output) {
		if (res == CsharpCheckAndUpdateAsyncTask.CsharpCheckAndUpdateResult.Download_Success) {
			// Trailer: 4 bytes little-endian version, then 4 bytes little-endian CRC32 of the payload
			byte[] data = output.toByteArray();
			// Example: trailer bytes 05 00 00 00 give version 5.
			int version = (data[data.length - 8] & 0xff) |
					((data[data.length - 7] & 0xff) << 8) |
					((data[data.length - 6] & 0xff) << 16) |
					((data[data.length - 5] & 0xff) << 24);
			int storedCrc = (data[data.length - 4] & 0xff) |
					((data[data.length - 3] & 0xff)<<8) |
					((data[data.length - 2] & 0xff)<<16) |
					((data[data.length - 1] & 0xff)<<24);
			// The mask gives the unsigned range of CRC32.getValue, so a stored CRC with its high
			// bit set still compares equal.
			long crc = storedCrc & 0xFFFFFFFFL;
			CRC32 crc32 = new CRC32();
			// The checksum covers everything except the 8-byte trailer.
			crc32.update(data, 0, data.length - 8);
			long crcUpdate = crc32.getValue();

			Log.e(TAG, "begin comp");
			// If either check fails, nothing is written and the game starts with the dll already
			// present.
			if (crcUpdate == crc && version > m_localVersion) {
				Log.e(TAG, "success comp");
				String path = this.getFilesDir() + File.separator
						+ "Csharp_Update.dll";

				FileOutputStream fos;
				try {
					File fileUpdate = new File(path);
					if (!fileUpdate.getParentFile().exists()) {
						fileUpdate.getParentFile().mkdir();
					}
					if (fileUpdate.exists()) {
						fileUpdate.delete();
					}
					fos = new FileOutputStream(fileUpdate);
					try {
						// The whole buffer is written, trailer included, so GetCsharpVersion can
						// read the version back at the next start.
						fos.write(data);
						fos.flush();
					} finally {
						fos.close();
					}
					// Updated only after the file is fully written and closed.
					MainActivity.DLL_VERSION = version;
				} catch (IOException e2) {
					e2.printStackTrace();
					// A part written file would give a wrong version at the next start
					new File(path).delete();
				}
			}
		} else if (res == CsharpCheckAndUpdateAsyncTask.CsharpCheckAndUpdateResult.Not_Need_Download) {

		}
		// Reached for every result, including Download_Failed, so the game always starts from
		// here.
		StartUnity();
	}
	void StartUnity() {
		// Launch extras are copied on, the transition animation is suppressed, and finish removes
		// this screen from the back stack.
		Intent intent = new Intent(this, MainActivity.class);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
	@Override
	protected void onResume() {
		// Landscape is forced each time the screen resumes, not only at creation.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout);

		m_isDownloadFinish = false;
		m_isGoogleSplashFinish = false;
		// The check starts straight from onCreate. Everything after it continues in the task's
		// callback.
		StartDownload(); 
	}

	private void StartDownload() {
		String config = "";
		try {
			config = GetConfigString();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		String[] strConfigs = config.split("\\|");
		String ipp = strConfigs[0];
		Log.e(TAG, "strConfigs"+config+"--->ipp"+ipp);
		if (strConfigs.length > 1) {
			m_glIp = strConfigs[0];
			Log.e(TAG, "m_glIp"+m_glIp);
		}
		if (!m_glIp.isEmpty()) {
			Log.e(TAG, "ip not null");
			// Stays 0 if the bundled asset cannot be opened or read.
			Integer localVersion = 0;
			try {
				InputStream inputReader = getResources().getAssets().open("bin/Data/Managed/Assembly-CSharp.dll");
				localVersion = GetCsharpVersion(inputReader);

				Log.e(TAG, "Local dll version:" + localVersion);
				inputReader.close();

			} catch (IOException e1) {
				e1.printStackTrace();
			}	        

			// Stays 0 when no update file has been stored yet.
			Integer updateVersion = 0;
			try {
				String path = this.getFilesDir() + File.separator + "Csharp_Update.dll";
				File fileUpdate = new File(path);
				if(fileUpdate.exists()) {
					FileInputStream fis = new FileInputStream(fileUpdate);
					updateVersion = GetCsharpVersion(fis);
					Log.e(TAG, "Update dll version:" + updateVersion);
					fis.close();
				}else {
					Log.e(TAG, path+" not exist");
				}
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}

			Integer installedVersion;
			// Example: bundled 3 and stored 7 send 7 to the task, so the server must offer at
			// least 8.
			if(updateVersion > localVersion) {
				installedVersion = updateVersion;
			} else {
				installedVersion = localVersion;
			}
			m_localVersion = installedVersion;
			CsharpCheckAndUpdateAsyncTask task = new CsharpCheckAndUpdateAsyncTask(this);
			// execute returns at once. Control comes back through OnDownloadProcess and
			// OnDownloadResult.
			task.execute(installedVersion);
		}
		else {
			Log.e(TAG, "start acvivity directily");
			StartUnity();
		}
	}

	/**
	 * Reads the first line of the raw config resource as GBK, replaces its fifth '|' field with
	 * this package's name, and joins the fields with '|' again. An empty resource returns "".
	 */
	public String GetConfigString() throws PackageManager.NameNotFoundException {
		InputStream inputStream = getResources().openRawResource(R.raw.a);
		InputStreamReader inputStreamReader = null;

		try {
			inputStreamReader = new InputStreamReader(inputStream, "gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		String line = "";

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String packageName = info.packageName;

			// The fifth field of the config line is replaced by this app's package name
			if ((line = reader.readLine()) != null) {
				// String.split drops trailing empty fields, so "a|b||" yields two parts and loses
				// its trailing separators on rejoin.
				String []strs = line.split("[|]");
				if (strs.length >= 5) {
					strs[4]=packageName;
				}
				line = "";
				for (int i = 0; i < strs.length; i++) {
					line += strs[i];
					if(i != strs.length - 1)
						line += '|';
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return line;
	}

	public static Integer bytesToInt(byte[] bytes) {
		// Little-endian: example {0x01, 0x02, 0, 0} gives 0x0201, which is 513. Bytes past the
		// fourth are ignored.
		Integer value = 0;
		int length = bytes.length <= 4 ? bytes.length : 4;
		for (int i = 0; i < length; i++) {
			value = value | ((bytes[i] & 0xff) << (i * 8));
		}
		return value;
	}

	// Reads the version stored in the last 8 bytes of the dll stream
	public Integer GetCsharpVersion(InputStream inputReader) {
		// Exceptions, including a stream shorter than 8 bytes, return 0.
		Integer version = 0;
		try {
			// The skip relies on available() reporting the whole remaining length, which holds for
			// an asset or file stream opened at its start.
			int length = inputReader.available();
			Log.e(TAG, "GetCsharpVersion" + length);
			byte []buffer = new byte[8];
			inputReader.skip(length - buffer.length);
			inputReader.read(buffer, 0, buffer.length);
			// The stream is closed here, and callers close it again afterwards.
			inputReader.close();
			// Only the first four trailer bytes, the version, count. The CRC that follows is not
			// checked here.
			version = bytesToInt(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return version;
	}
}
