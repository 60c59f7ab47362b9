/*
 * Shows one video's details, taken from the hosting activity's intent extras, together with a
 * banner ad, and offers play and download. Play loads an interstitial ad and starts VideoView with
 * the video URL. Download opens a confirm dialog. Confirming checks the storage write permission
 * and either queues a DownloadManager request at once or asks for the permission with request code
 * 1. onRequestPermissionsResult then starts the same download once the permission is granted. Each
 * interstitial is shown by its listener as soon as it finishes loading.
 */
package com.dalrario.mmtv.pyar;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ViewerFragment extends Fragment {
    View view;
    TextView title;
    TextView vol;
    ImageView ic;
    TextView length;
    TextView size;
    Button down, play;
    /**
     * Filled in onCreateView and read later by the click listeners, so they assume that method has
     * already run.
     */
    String stitle, svol, simage, ssize, slength, video;
    /**
     * Replaced by a new instance on every loadInterstitialAd call; the ad listener reads this
     * field, so it shows the latest request's ad.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.viewer, container, false);

        // getStringExtra returns null for any key the starting intent lacks.
        stitle = getActivity().getIntent().getStringExtra("title");
        svol = getActivity().getIntent().getStringExtra("vol");
        simage = getActivity().getIntent().getStringExtra("image");
        ssize = getActivity().getIntent().getStringExtra("size");
        slength = getActivity().getIntent().getStringExtra("length");
        video = getActivity().getIntent().getStringExtra("video");
        title = (TextView) view.findViewById(R.id.title);
        vol = (TextView) view.findViewById(R.id.vol);
        ic = (ImageView) view.findViewById(R.id.ic);
        length = (TextView) view.findViewById(R.id.length);
        size = (TextView) view.findViewById(R.id.size);
        down = (Button) view.findViewById(R.id.down);
        play = (Button) view.findViewById(R.id.play);
        // Must run after inflation, because loadAds looks up the banner inside view.
        loadAds();
            Picasso.with(getActivity()).load(simage).error(R.drawable.icon).into(ic);
            // Concatenating with an empty string turns a null extra into the text "null" instead
            // of passing null to setText.
            title.setText(stitle +"");
            vol.setText("" + svol);
        // The size and length values are wrapped in fixed text before and after them.
        size.setText("\u1021\u101b\u103c\u101a\u1039\u1021\u1005\u102c\u1038-" + ssize+" \u1019\u102e\u1002\u102b\u1018\u102d\u102f\u1000\u1039");
        length.setText("\u107e\u1000\u102c\u1001\u103a\u102d\u1014\u1039-"+slength+" \u1019\u102d\u1014\u1005\u1039");
        play.setOnClickListener(new PlayClickListener());
            down.setOnClickListener(new DownloadClickListener());
        return view;
    }

    private void loadAds() {
        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The ad loads in the background, so the player starts at once and the interstitial
            // appears over it only when loading completes.
            loadInterstitialAd();
            Intent intent = new Intent(getContext(), VideoView.class);
            intent.putExtra("videofilename",video);
            startActivity(intent);
        }
    }

    private class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Passes the current field values, which the dialog captures when it is built.
            AlertDialogCreate(stitle, ssize, video);
        }
    }
    /**
     * setCancelable(false) means the dialog closes only through its two buttons, and both of them
     * load an interstitial.
     */
    public void AlertDialogCreate(String stitle, String ssize, String video) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setIcon(R.drawable.icon)
                .setTitle(stitle)
                .setMessage(ssize+" -\u1019\u102e\u1002\u102b\u1018\u102d\u102f\u1000\u1039 Download\u1006\u103c\u1032\u1019\u103d\u102c\u101c\u102c\u1038")
                .setCancelable(false)
                .setPositiveButton("Download", new DownloadConfirmListener(video))
                .setNegativeButton("Cancel", new CancelClickListener())
                .show();

    }

    private void loadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(getActivity());
        // The ad unit id comes from the string resource inter.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.inter));
        mInterstitialAd.setAdListener(new InterstitialAdListener());
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] grantPermission, int[] grantResult) {
        switch (requestCode) {
            // Request code 1 matches the one sent from DownloadConfirmListener. A grant starts
            // the confirmed download, and a denial only shows a toast.
            case 1:
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    // The fields video and stitle are used here; they hold the same values the
                    // dialog was built from, since the listener's own copy is not reachable.
                    download(video, stitle);

                } else {
                    Toast.makeText(getActivity(), "Permission \u101c\u102d\u102f\u1021\u1015\u1039\u1015\u102b\u101e\u100a\u1039\u104b", Toast.LENGTH_SHORT).show();
                }
        }
    }
    private class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            loadInterstitialAd();
            dialogInterface.dismiss();
        }
    }
    private class DownloadConfirmListener implements DialogInterface.OnClickListener {
        /**
         * Captured when the dialog is built, so a later change to the field does not affect this
         * confirmation.
         */
        private final String videoUrl;
        DownloadConfirmListener(String videoUrl) {
            this.videoUrl = videoUrl;
        }
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Without the storage permission it is asked for, and the download waits for the
            // user's answer in onRequestPermissionsResult.
            loadInterstitialAd();
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                download(videoUrl, stitle);
            } else {
                // Calling the fragment's requestPermissions routes the answer to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Shows the ad immediately on load; the check guards against showing an ad that is not
            // ready.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
        }
    }
    public void download(String url, String title) {
        try {

            // Builds external storage root, separator, app name, separator, for example
            // /storage/emulated/0/AppName/.
            String destinationDirectory = Environment.getExternalStorageDirectory()+ File.separator+getResources().getString(R.string.app_name)+File.separator;
            File folder = new File(destinationDirectory);
            if (!folder.exists()) {
                // mkdir creates only the last directory level, and its boolean result is not
                // checked.
                folder.mkdir();

            }
            String fileName = "file://" + destinationDirectory + "/" + System.currentTimeMillis() + ".mp4";
            Uri downloadUrl = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUrl);
            request.setDestinationUri(Uri.parse(fileName));
            // Keeps a notification visible while downloading and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            // The returned download id is discarded; the system service carries on the transfer
            // independently of this fragment.
            downloadManager.enqueue(request);
            Toast.makeText(getActivity(), "Download Started", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Download Failed: " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
