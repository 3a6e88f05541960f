/*
 * Runs on a background thread and asks the server named by the activity's m_glIp, on port 81, for
 * a download URL and a script version. When that version is newer than the one passed to execute,
 * it downloads the file into memory. Progress goes through publishProgress to OnDownloadProcess.
 * The result and the buffer go to OnDownloadResult on the UI thread. A URL or I/O error ends as
 * Download_Failed, and a reply without a '|' leaves Not_Need_Download.
 */
package com.lanbenia.whisper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class CsharpCheckAndUpdateAsyncTask extends AsyncTask<Integer, Integer, CsharpCheckAndUpdateAsyncTask.CsharpCheckAndUpdateResult>
{
	private DownloadActivity m_cbView;
	private final String TAG = "SM-Game-DownLoad-CSharp";
	/**
	 * Installed version, taken from the first execute argument and used by IsNeedUpdateCsharp.
	 */
	private Integer m_localVersion;
	private Integer m_updatedVersion;
	/**
	 * Stays null unless a download began, so OnDownloadResult can receive null with
	 * Not_Need_Download or Download_Failed.
	 */
	ByteArrayOutputStream m_outputStream;
	
	CsharpCheckAndUpdateAsyncTask(DownloadActivity view)
	{
		m_cbView = view;
	}
	enum CsharpCheckAndUpdateResult
	{
		Not_Need_Download,
		Download_Success,
		Download_Failed
    }
	
    @Override
    protected CsharpCheckAndUpdateResult doInBackground(Integer... params)
    {
    	CsharpCheckAndUpdateResult bRet = CsharpCheckAndUpdateResult.Not_Need_Download;
    	HttpURLConnection connCheck = null;
    	HttpURLConnection conn = null;
    	try
		{
			m_localVersion = params[0];
			// The shared version is set to the installed one before any network call, so it holds
			// even when the check fails.
			MainActivity.DLL_VERSION = m_localVersion;
			String strCheckUrl = "http://" + m_cbView.m_glIp + ":81/yunyin?ins=GetScriptVersion";
			URL checkUrl = new URL(strCheckUrl);
			
			connCheck = (HttpURLConnection) checkUrl.openConnection();
			connCheck.setRequestMethod("GET");
			connCheck.connect();
			
			InputStream inCheck = connCheck.getInputStream();
			byte[] buffCheck = new byte[1024];
			ByteArrayOutputStream checkOutputStream = new ByteArrayOutputStream();
			int length;
			// read returns -1 at end of stream, which ends the loop. A buffer of nonzero size
			// never yields 0.
			while((length = inCheck.read(buffCheck)) > 0 )
			{
				checkOutputStream.write(buffCheck , 0 , length);
			}
			inCheck.close();
			
			// Response format: "<download url>|<script version>"
			String [] strParts = checkOutputStream.toString().split("\\|");
			Log.e(TAG, "checkOutputStream.toString():" + checkOutputStream.toString());
			bRet = CsharpCheckAndUpdateResult.Not_Need_Download;
			
			// A reply such as "x" splits into one part, so the result stays Not_Need_Download.
			if(strParts.length > 1)
			{
				m_updatedVersion = Integer.parseInt(strParts[1]);
				
				Log.e(TAG, "Local Version:" + m_localVersion + " Update Version:" + m_updatedVersion);
				if(IsNeedUpdateCsharp(m_updatedVersion))
				{
					URL url = new URL(strParts[0]);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.connect();
					int fileLength = conn.getContentLength();
					int totalLength = 0;
					m_outputStream = new ByteArrayOutputStream();
					InputStream in = conn.getInputStream();
					byte[] buff = new byte[1024*1024];
					while ((length = in.read(buff)) > 0)
					{
						totalLength += length;
						// Without a content length (-1) no share can be told
						int percent = fileLength > 0 ? totalLength * 100 / fileLength : 0;
						
						// Published once per chunk read. The UI thread receives it in
						// onProgressUpdate.
						publishProgress(percent);
											
						m_outputStream.write(buff , 0 , length);
					}
					in.close();
					m_outputStream.flush();
					bRet = CsharpCheckAndUpdateResult.Download_Success;
				}
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			bRet = CsharpCheckAndUpdateResult.Download_Failed;
		} catch (IOException e)
		{
			e.printStackTrace();
			bRet = CsharpCheckAndUpdateResult.Download_Failed;
		} finally
		{
			// Disconnecting also closes a stream left open by an error
			if (connCheck != null) connCheck.disconnect();
			if (conn != null) conn.disconnect();
		}

      return bRet;
    }
    
    boolean IsNeedUpdateCsharp(long version)
    {
    	// Strictly greater: with local 5 and server 5 nothing is downloaded, while server 6
    	// downloads.
    	if(version > m_localVersion)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }

    @Override
    protected void onPreExecute()
    {
    	super.onPreExecute();
    }

    @Override
    protected void onPostExecute(CsharpCheckAndUpdateResult result)
    {
    	super.onPostExecute(result);
    	// Runs on the UI thread after doInBackground and passes the same buffer the task filled.
    	m_cbView.OnDownloadResult(result, m_outputStream);
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
    	// Only the first value is forwarded, since each publishProgress call sends one percentage.
    	m_cbView.OnDownloadProcess(values[0]);
    }
  }
