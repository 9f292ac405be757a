/*
 * Downloads an APK from a URL into the external storage root with a progress dialog, then opens
 * the package installer. Download stores the request in static fields, shows a dialog whose Cancel
 * button sets bStopDownload, and starts a thread. The thread either resumes a recent partial file
 * with an HTTP Range request or starts over, and it checks bStopDownload before each read. Each
 * path through the thread clears bIsDownLoading and closes the dialog, and failures are reported
 * through CoutionDlgMsg.
 */
package com.pelranor.unityandroidbase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadApk 
{
	public static void Download(String strUrl,String strTitle,Activity mainActivityIn)
	{
		// A second call during a running download is ignored, along with its URL and title.
		if(DownLoadApk.bIsDownLoading)
			return ;
		
		DownLoadApk.strDownloadURL = strUrl;
		DownLoadApk.mainActivity = mainActivityIn;
		// The file name is the text after the last '/', so ".../game.apk" gives "game.apk".
		DownLoadApk.strDownloadAppName = strDownloadURL.substring(strDownloadURL.lastIndexOf("/") + 1);
		DownLoadApk.progressDialog = new ProgressDialog(DownLoadApk.mainActivity);
		DownLoadApk.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		DownLoadApk.progressDialog.setTitle(strTitle);
		DownLoadApk.progressDialog.setMessage("正在下载"+strDownloadAppName+"，请稍候，完成后会自动跳转到安装界面");
		// The dialog can only be closed through its Cancel button.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		DownLoadApk.progressDialog.setButton("取消", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				DownLoadApk.progressDialog.cancel();
				// If the thread has already ended, only the dialog closes; otherwise the thread
				// stops at its next flag check.
				if(DownLoadApk.threadDownload!=null&&DownLoadApk.threadDownload.isAlive())
				{
					DownLoadApk.progressDialog.setMessage("正在中止下载,请稍候");
					DownLoadApk.bStopDownload = true;
				}
			}
		});
		DownLoadApk.progressDialog.show();		
		
		threadDownload = new Thread()
		{
            @Override  
            public void run()
            {                                                
                HttpURLConnection conn = null;
                InputStream inStream = null;
                FileOutputStream outputStream = null;
                try 
                {                	
                	long iLocalFileLen = 0;	
                
                	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                	{
                		// A partial file modified within the last 15 minutes is resumed
                		File fileLocal = new File(Environment.getExternalStorageDirectory(), DownLoadApk.strDownloadAppName);
                		// length() is 0 for a missing file. An older file leaves iLocalFileLen at
                		// 0, so it is overwritten.
                		if(fileLocal.length()>0)
                		{
                		    if(System.currentTimeMillis()-fileLocal.lastModified()<=1000*60*15)
                		    	iLocalFileLen = fileLocal.length();
                		}
                		
						URL url = new URL(DownLoadApk.strDownloadURL);
						conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(10000);
						// getContentLength gives -1 when the size is unknown, and that case is
						// handled like 0.
						long iTotalLen = conn.getContentLength();
						if(iTotalLen<=0)
						{
							DownLoadApk.bIsDownLoading = false;
							DownLoadApk.progressDialog.cancel();
							CoutionDlgMsg.ShowCoutionDlg("错误", "更新失败，无法获取安装包大小 ，请检查您的网络稍候再试", "确定");
						}
						else
						{
							long iHaveReadLen = 0;
							long iNeedDownLen = iTotalLen;							
							
							// Equal sizes mean the file is already complete, so no data is fetched
							// and the check below installs it at once.
							if(iTotalLen!=iLocalFileLen)
							{
								// Only a strictly shorter local file is resumed. A file larger
								// than the server size is rewritten from scratch.
								if(iLocalFileLen<=iTotalLen&&iLocalFileLen!=0)
								{
									outputStream = new FileOutputStream(fileLocal, true);	
									// The first connection only supplied the total size. The
									// reopened one asks for the rest, e.g. total 5000 with local
									// 2000 requests "bytes=2000-" and reports 3000.
									conn.disconnect();
									conn = (HttpURLConnection) url.openConnection();
									conn.setConnectTimeout(5000);
									conn.setReadTimeout(10000);
									conn.setRequestProperty("Range", "bytes=" + iLocalFileLen + "-");
									iNeedDownLen = conn.getContentLength();
									inStream = conn.getInputStream();
								}
								else
								{
									outputStream = new FileOutputStream(fileLocal, false);
									iLocalFileLen = 0;
									iNeedDownLen = iTotalLen;									
									inStream = conn.getInputStream();
								}
								
								System.out.println("ready to down iTotalLen "+iTotalLen+" iLocalFileLen "+iLocalFileLen+" iNeedDownLen "+iNeedDownLen);
								// Progress is counted in thousands of bytes so it fits an int,
								// e.g. 45,000,000 bytes gives a maximum of 45000.
								DownLoadApk.progressDialog.setMax((int)(iTotalLen/1000));
								DownLoadApk.progressDialog.setProgress((int)(iLocalFileLen/1000));
								if(inStream==null)
								{
									DownLoadApk.bIsDownLoading = false;
									DownLoadApk.progressDialog.cancel();
									outputStream.close();
									CoutionDlgMsg.ShowCoutionDlg("错误", "更新失败，无法获取数据请检查您的网络稍候再试", "确定");																		
									return ;
								}
								else
								{
									byte[] buf = new byte[1024];									
									while(true)
									{
										if(DownLoadApk.bStopDownload)
										{
											DownLoadApk.bStopDownload = false;
											DownLoadApk.bIsDownLoading = false;
											DownLoadApk.progressDialog.cancel();											
											outputStream.close();
											inStream.close();
											return ;									
										}
										
										int iRead = inStream.read(buf);
										// read returns -1 at the end of the stream.
										if(iRead<=0)
										{
											inStream.close();
											outputStream.close();
											break;
										}
										outputStream.write(buf, 0, iRead);	
										iHaveReadLen += iRead;
										DownLoadApk.progressDialog.setProgress((int)((iHaveReadLen+iLocalFileLen)/1000));
									}
								}								
							}
														
							// The bytes from this run plus the resumed bytes must equal the server
							// size, e.g. 3000 + 2000 = 5000. A short file is kept, so a retry
							// within 15 minutes resumes it.
							if(iHaveReadLen+iLocalFileLen==iTotalLen)
							{
								DownLoadApk.bIsDownLoading = false;
								DownLoadApk.progressDialog.cancel();
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), DownLoadApk.strDownloadAppName)), "application/vnd.android.package-archive");
								mainActivity.startActivity(intent);
							}
							else
							{
								DownLoadApk.bIsDownLoading = false;
								DownLoadApk.progressDialog.cancel();
								CoutionDlgMsg.ShowCoutionDlg("错误", "更新失败，请检查您的网络并重试", "确定");																		
							}																						
						}
                	}
                	else
                	{
                		DownLoadApk.bIsDownLoading = false;
                		DownLoadApk.progressDialog.cancel();
                		CoutionDlgMsg.ShowCoutionDlg("错误", "SD卡无法使用，请确定SD卡可用后重试", "确定");
                	}
				} 
                catch (Exception e) 
				{
					e.printStackTrace();
					DownLoadApk.bIsDownLoading = false;
					DownLoadApk.progressDialog.cancel();
					CoutionDlgMsg.ShowCoutionDlg("错误", "更新出现异常，请稍后再试", "确定");					
				}                                
                finally
                {
                	try {
                		if(inStream!=null) inStream.close();
                		if(outputStream!=null) outputStream.close();
                	} catch (Exception e) {;}
                	if(conn!=null) conn.disconnect();
                }
            }
        };
        
        // Clearing the stop flag before the thread starts keeps a stale Cancel from ending the new
        // download.
        DownLoadApk.bStopDownload = false;
        DownLoadApk.bIsDownLoading = true;
        threadDownload.start();
	}	
	/**
	 * These fields are static, so every call shares one download.
	 */
	private static ProgressDialog progressDialog = null;
	/**
	 * The Cancel button reads this to tell whether a download is still running.
	 */
	private static Thread threadDownload = null;
	private static boolean bStopDownload = false;
	private static String strDownloadURL = "";
	private static String strDownloadAppName = "";	
	private static Activity mainActivity = null;
	private static boolean bIsDownLoading = false;
}
