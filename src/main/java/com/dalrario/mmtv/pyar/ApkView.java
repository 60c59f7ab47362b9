/*
 * Shows one item passed in through the host activity's intent extras and lets the user play it or
 * download it. onCreateView copies the title, vol, image, size, length and video extras into
 * fields, and the click listeners read those fields later, at click time. Play opens the "length"
 * value as a URI. Download first shows a confirmation dialog, and both of its buttons start an
 * interstitial ad load. Its positive button then hands the file to DownloadManager, saved as
 * "<title>.apk" in a folder on external storage.
 */
package com.dalrario.mmtv.pyar;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ApkView extends Fragment
{

	View v;
	TextView title;
	TextView vol;
	TextView size;
	TextView length;
	ImageView ic;
	Button down, play;
	String simage;
	String ssize;
	String stitle;
	String slength;
	String svol;
	private InterstitialAd mInterstitialAd;
	
	String video;
	
    /**
     * The extras must be read before the listeners are set, because the listeners read only the
     * fields and never read the intent again.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup 
container, Bundle bundle)
	{
		v = inflater.inflate(R.layout.apkview, container, false);
		
		stitle = getActivity().getIntent().getStringExtra("title");
		
		svol = getActivity().getIntent().getStringExtra("vol");
		simage = getActivity().getIntent().getStringExtra("image");
		
		ssize = getActivity().getIntent().getStringExtra("size");
		slength = getActivity().getIntent().getStringExtra("length");
		video = getActivity().getIntent().getStringExtra("video");
		
		vol = (TextView)v.findViewById(R.id.vol);
		ic = (ImageView)v.findViewById(R.id.ic);
		down = (Button)v.findViewById(R.id.down);
		play = (Button)v.findViewById(R.id.play);
		
		// If the image fails to load, the ImageView falls back to R.drawable.icon.
		Picasso.with(getActivity())
			   .load(simage)
			   .error(R.drawable.icon)
			   .into(ic);
		
		// Concatenating with "" turns a missing extra into the text "null" rather than passing
		// null to setText.
		vol.setText("" + svol);

		play.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
				Intent he = new Intent(Intent.ACTION_VIEW);
				// Which app opens the link depends on the URI's scheme, and no check is made that
				// any app can handle it.
				he.setData(Uri.parse(slength));
				startActivity(he);
			}

		});

		     down.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View view) {
				 AlertDialogCreate(stitle, ssize, video);
			}

		});
		
		return v;
	}

	public void AlertDialogCreate(String name, String url, String apk){

		AlertDialog.Builder a = new AlertDialog.Builder(getActivity());

		// Because the dialog is not cancelable, it can only be closed through its two buttons.
		a.setIcon(R.drawable.icon)
			.setTitle(name)
			.setMessage("Download \u1006\u103c\u1032\u1019\u103d\u102c\u101c\u102c\u1038")
			.setCancelable(false)
			.setPositiveButton("Download",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					loadInterstitialAd();
					// The download is started from the fields ssize and stitle, which hold the
					// "size" and "title" extras.
					download(ssize,stitle);
				}

			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					loadInterstitialAd();
					dialog.dismiss();
				}

			})
			.show();

	}

	public void download(String url, String stitle)
	{
		try
		{
			String destination = Environment.getExternalStorageDirectory() + File.separator + "MyanmarMiniSeriesApp" + File.separator;

			File folder = new File(destination);

			// mkdir creates only the last folder level, so the external storage root must already
			// exist.
			if (!folder.exists()) {folder.mkdir();}

			File target = new File(folder, stitle + ".apk");
			// This stops the title from escaping the folder. With folder
			// /sdcard/MyanmarMiniSeriesApp, the title "../x" resolves to /sdcard/x.apk, which
			// fails the prefix test and throws. Adding the separator also rejects a sibling path
			// such as /sdcard/MyanmarMiniSeriesAppX.apk.
			if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
				throw new IllegalArgumentException("Invalid file name: " + stitle);
			}

			// url is the "size" extra, the address that gets downloaded.
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setDestinationUri(Uri.fromFile(target));
			// The notification stays visible while the download runs and after it completes.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //For Showing Notification

			DownloadManager manager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
			
			Toast.makeText(getActivity(), "Download Started", Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			// Every failure ends here, including the name check and a bad URI, and in that case
			// nothing is enqueued.
			Toast.makeText(getActivity(), "Download Failed: " + e.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Each call replaces the field with a new ad object. The ad is shown from the onAdLoaded
	 * callback, so it can appear after the dialog has already closed.
	 */
	private void loadInterstitialAd(){

		mInterstitialAd = new InterstitialAd(getActivity());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.inter));
		mInterstitialAd.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded(){
					super.onAdLoaded();
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode){
					// A failed load only calls the superclass, so the user sees no message.
					super.onAdFailedToLoad(errorCode);
				}
			});

		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	
}
